/*
 * Names the device channel to play and refuses, through verify, parameters that carry no device
 * serial.
 */
package app.stream.player;

import android.text.TextUtils;

import app.data.ApiException;
import app.sdk.bean.StreamSource;

/**
 * The device channel a StreamPlayer plays.
 */
public class StreamParams {
    public int channelNo;
    public String deviceSerial;
    public StreamSource source;
    public int clientType;

    public boolean isPlayable() {
        // Null and empty serials both count as not playable.
        return !TextUtils.isEmpty(deviceSerial);
    }

    public int getClientType() {
        return clientType;
    }

    /**
     * Throws when the parameters name no device to play.
     */
    public void verify(int playType) throws ApiException {
        if (!isPlayable()) {
            // The play type appears only in the message text, and no cause is attached.
            throw new ApiException("No device to play, play type " + playType, null);
        }
    }
}
