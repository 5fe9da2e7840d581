/*
 * Mutable bean of four strings. Each starts null and is read and written only through its getter
 * and setter, with no checks, until a parser fills it.
 */
package app.device.cloud;

/**
 * A camera's cloud identity, parsed from its stream name or QR payload by DeviceInfoParser.
 */
public class CameraSource {

    private String serial;
    private String validateCode;
    private String code;
    private String suffix;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
