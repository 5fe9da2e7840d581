package com.ellaren.control.callback;

import com.ellaren.model.CameraSetting;

/**
 * Configure list listener
 */
public interface ConfigItemListener {

    /**
     * On item click.
     * @param cameraSetting the item
     */
    void onItemClick(CameraSetting cameraSetting);
    /**
     * Called when an item's switch or seek value changes.
     */
    void onToggleChanged(CameraSetting cameraSetting);
}
