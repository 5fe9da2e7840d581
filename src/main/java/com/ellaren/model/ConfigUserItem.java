/*
 * A list row that wraps a User, set after construction and null until then. It renders with the
 * adapter_config_user layout.
 */
package com.ellaren.model;

import app.holder.item.HolderItem;

import com.ellaren.grupoft.R;

public class ConfigUserItem implements HolderItem {

    public User getUser() {
        return user;
    }

    private User user;

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int getLayoutId(int p) {
        return R.layout.adapter_config_user;
    }
}
