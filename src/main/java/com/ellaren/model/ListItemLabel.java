/*
 * A Jackson-bound list label whose identity is its "name". Its layout id is 0 for every position.
 */
package com.ellaren.model;

import app.holder.item.HolderItem;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ListItemLabel implements HolderItem {

    @JsonProperty("name")
    public String name;

    public ListItemLabel() {

    }

    public ListItemLabel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getLayoutId(int p) {
        return 0;
    }

    /**
     * Equality compares names only. obj must be a ListItemLabel, and this name must be non-null.
     */
    public boolean equals(Object obj) {
        return this.getName().equals(((ListItemLabel)obj).getName());
    }

    @Override
    public int hashCode() {
        // Hashes the name so it matches equals, using 0 for a null name.
        return name == null ? 0 : name.hashCode();
    }
}
