package com.ellaren.model;

import com.ellaren.grupoft.R;

/**
 * Wraps a User for the settings list. user stays null until setUser is called.
 */
public class ConfigUserItem implements g.c.a.a.c.b {

    public User getUser() {
        return user;
    }

    private User user;

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int f(int p) {
        return R.layout.adapter_config_user;
    }
}
