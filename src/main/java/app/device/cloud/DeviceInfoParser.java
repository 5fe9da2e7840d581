package app.device.cloud;

import com.ellaren.util.BreadcrumbLogger;

public class DeviceInfoParser {

    /**
     * Expects exactly four '_'-separated fields, with CRLF counted as a separator: brand, serial,
     * validation code and model, e.g. "Intelbras_SERIAL123_ABCDEF_iC3" parses.
     */
    public static CameraSource parse(String streamName) {
        CameraSource deviceInfo = null;
        try {
            streamName = streamName.replace("\r\n", "_");
            String[] values = streamName.split("_");
            if (values.length != 4) {
                return null;
            }
            // Minimum lengths are checked before trimming: 9 for brand and serial, 6 for the
            // validation code; shorter input returns null.
            if (values[0].length() >= 9 && values[1].length() >= 9 && values[2].length() >= 6) {
                deviceInfo = new CameraSource();
                deviceInfo.setSerial(values[1].trim());
                deviceInfo.setValidateCode(values[2].trim());
                deviceInfo.setCode(values[2].trim());
                deviceInfo.setSuffix(values[3].trim());
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureFatal("Error dismount values intelbras", e);
        }
        return deviceInfo;
    }

}
