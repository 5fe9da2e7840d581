/*
 * A configuration list row with an id, a label, a sort order and an enabled flag. The fields are
 * set only in the constructors and read through getters, and every position renders with
 * adapter_config.
 */
package com.ellaren.model;

import app.holder.item.HolderItem;

import com.ellaren.grupoft.R;

public class ConfigItem implements HolderItem {
    private int id;
    private String label;
    private int sortOrder;
    private boolean enabled;

    /**
     * This form leaves the item disabled; use the four-argument constructor to set the flag.
     */
    public ConfigItem(int id, String label, int sortOrder) {
        this.id = id;
        this.label = label;
        this.sortOrder = sortOrder;
        this.enabled = false;
    }

    public ConfigItem(int id, String label, int sortOrder, boolean enabled) {
        this.id = id;
        this.label = label;
        this.sortOrder = sortOrder;
        this.enabled = enabled;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getLayoutId(int p) {
        return R.layout.adapter_config;
    }
}
