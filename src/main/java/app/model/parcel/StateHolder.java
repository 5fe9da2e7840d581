/*
 * Holds one boolean flag with a getter; nothing in the class sets it.
 */
package app.model.parcel;

public class StateHolder {
    private boolean enabled;

    public boolean getEnabled(){
        return enabled;
    }
}
