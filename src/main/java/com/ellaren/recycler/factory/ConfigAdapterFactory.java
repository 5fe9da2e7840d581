/*
 * Maps a layout id to its holder factory. The config layout gets a ConfigAdapter wired to the
 * presenter, and the header layout gets a HeaderAdapter with no listener. Other ids return null.
 */
package com.ellaren.recycler.factory;

import com.ellaren.grupoft.R;
import com.ellaren.control.callback.ActionListener;
import com.ellaren.recycler.adapter.ConfigAdapter;
import com.ellaren.recycler.adapter.HeaderAdapter;

import app.holder.factory.HolderFactory;
import app.holder.factory.HolderFactoryProvider;

public class ConfigAdapterFactory implements HolderFactoryProvider {

    ActionListener presenter;

    public ConfigAdapterFactory(ActionListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public HolderFactory createFactory(int viewId) {
        switch (viewId)
        {
            case R.layout.adapter_config:
                return new ConfigAdapter(presenter);
            case R.layout.adapter_config_header:
                return new HeaderAdapter();
        }
        return null;
    }
}
