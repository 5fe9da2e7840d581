/*
 * List item holding a single name, read from and written to JSON under the key nome; equality and
 * hashing both use only the name.
 */
package com.ellaren.model;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.holder.item.HolderItem;

public class NamedItem implements HolderItem {
    @JsonProperty("nome")
    String name = "";

    public NamedItem() {

    }

    public NamedItem(int id, String value) {
        this.name = value;
    }

    /**
     * Layout id 0 is returned for every position.
     */
    @Override
    public int getLayoutId(int position) {
        return 0;
    }

    public String getName() {

        return name;

    }

    @Override
    public boolean equals(Object o) {
        NamedItem namedItem = (NamedItem) o;
        return getName().equals(namedItem.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
