/*
 * Log parameters that carry a device name; AppManager fills it from Build.MODEL.
 */
package app.log.params;

public class DeviceParams extends BaseParams {
    public String name;
}
