// Stand-in for the TUTK SDK's Packet helper (not served; a device SDK). Member names are the app's bundled copy's.
package com.tutk.IOTC;

public class Packet {
    /** Reads a little-endian int at the offset. */
    public static int a(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }

    static byte[] ints(int... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) {
                out[i * 4 + b] = (byte) (values[i] >>> (8 * b));
            }
        }
        return out;
    }
}
