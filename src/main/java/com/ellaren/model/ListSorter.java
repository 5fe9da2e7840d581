/*
 * Copies two camera sets into lists and sorts them by title, one A to Z and the other Z to A. The
 * other three set parameters are not read.
 */
package com.ellaren.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ListSorter {
    List<Camera2> ascending = new ArrayList();
    List<Camera2> descending = new ArrayList();

    public ListSorter(HashSet<Camera2> cameras, HashSet<Camera2> enabled, HashSet<ListItemLabel> items, HashSet<NamedItem> namedItems, HashSet<ListItemName> nameItems) {
        this.ascending.addAll(cameras);
        this.descending.addAll(enabled);
        // Titles must be non-null. For example, titles B, A, C become A, B, C here.
        Collections.sort(this.ascending, new Comparator<Camera2>() {
            public int compare(Camera2 c, Camera2 o) {
                return c.getTitle().compareTo(o.getTitle());
            }
        });
        Collections.sort(this.descending, new Comparator<Camera2>() {
            // Swapping the parameter names reverses the comparison, so the same titles become C,
            // B, A.
            public int compare(Camera2 o, Camera2 c) {
                return c.getTitle().compareTo(o.getTitle());
            }
        });
    }
}
