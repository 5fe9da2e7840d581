/*
 * A list header that carries a title and uses the adapter_config_header layout for every position.
 */
package com.ellaren.model;

import app.holder.item.HolderItem;

import com.ellaren.grupoft.R;

public class ConfigHeader implements HolderItem {
    private String title;

    public ConfigHeader() {

    }

    public ConfigHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getLayoutId(int p) {
        return R.layout.adapter_config_header;
    }
}
