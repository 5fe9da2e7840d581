/*
 * Base listener whose int callback does nothing unless a subclass overrides it.
 */
package com.ellaren.auth;

public abstract class AbstractIntListener {

    public void onIntValue(int aValue){

    }
}
