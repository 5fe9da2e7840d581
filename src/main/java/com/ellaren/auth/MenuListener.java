/*
 * Single callback, fired after the bottom navigation menu has been rebuilt.
 */
package com.ellaren.auth;

public interface MenuListener {
    void onMenuBuilt();
}
