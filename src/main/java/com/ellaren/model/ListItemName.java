/*
 * A list item bound from the JSON key "nome", identified by that name alone. Its layout id is 0
 * for every position.
 */
package com.ellaren.model;

import app.holder.item.HolderItem;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ListItemName implements HolderItem {

    @JsonProperty("nome")
    public String name = "";

    public ListItemName() {

    }
    /**
     * The id and cameraId arguments are not stored; only the name is kept.
     */
    public ListItemName(int id, int cameraId, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Two items are equal when their names match. obj must be a ListItemName with a non-null name
     * on this side.
     */
    public boolean equals(Object obj) {
        return this.getName().equals(((ListItemName)obj).getName());
    }

    @Override
    public int hashCode() {
        return getName() == null ? 0 : getName().hashCode();
    }

    @Override
    public int getLayoutId(int p) {
        return 0;
    }
}
