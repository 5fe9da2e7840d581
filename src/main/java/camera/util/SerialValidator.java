package camera.util;

import android.text.TextUtils;

public class SerialValidator {

    /**
     * Validate a camera serial number.
     *
     * @return an error code or 0 if no error occurs
     */
    public int validateSerialNo(String serialNo) {

        // Stays 0 when the serial passes both checks; only the first failing check sets a code.
        int error_code = 0;

        // Null and empty strings both fail here with 410026 before the length is checked.
        if (TextUtils.isEmpty(serialNo)) {

            Logger.logWarning("LocalValidate", "localValidatSerialNo->camera serial no is null");

            error_code = 410026;

        } else if (serialNo.length() != 9) {

            Logger.logWarning("LocalValidate", "localValidatSerialNo->deviceSerial length must 9 :  " + serialNo);

            error_code = 410030;

        }

        return error_code;
    }

}
