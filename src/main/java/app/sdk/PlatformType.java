/*
 * Platform kinds, each with a fixed int; SdkContext starts at EZPlatformTypeNULL.
 */
package app.sdk;

public enum PlatformType {
    EZPlatformTypeNULL(0),
    EZPlatformTypeOPENSDK(1),
    EZPlatformTypeGLOBALSDK(2);

    private int value;


    PlatformType(int i) {
        this.value = i;
    }
}
