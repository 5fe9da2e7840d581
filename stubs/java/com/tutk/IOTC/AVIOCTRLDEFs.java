// Stand-in for the TUTK SDK's AVIOCTRLDEFs request builders (not served; a device SDK). Each a(...) packs its
// arguments into the request's bytes: ints little-endian, texts as fixed 32-byte fields.
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

public class AVIOCTRLDEFs {
    static byte[] text(String... values) {
        byte[] out = new byte[values.length * 32];
        for (int i = 0; i < values.length; i++) {
            byte[] bytes = values[i] == null ? new byte[0] : values[i].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, out, i * 32, Math.min(bytes.length, 31));
        }
        return out;
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] a() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlTimeZone {
        public static byte[] a() {
            return new byte[268];
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] a() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlGetEnableAudioReq {
        public static byte[] a(int channel) {
            return Packet.ints(channel, 0);
        }
    }

    public static class SMsgAVIoctrlGetFpsReq {
        public static byte[] a(int channel) {
            return Packet.ints(channel, 0);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] a(int channel) {
            return Packet.ints(channel, 0);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] a(int channel) {
            return Packet.ints(channel, 0);
        }
    }

    public static class SMsgAVIoctrlSetEnableAudioReq {
        public static byte[] a(int channel, int enable) {
            return Packet.ints(channel, enable);
        }
    }

    public static class SMsgAVIoctrlSetFpsReq {
        public static byte[] a(int channel, int fps) {
            return Packet.ints(channel, fps);
        }
    }

    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] a(int channel, int sensitivity) {
            return Packet.ints(channel, sensitivity);
        }
    }

    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] a(int channel, byte mode) {
            return Packet.ints(channel, mode);
        }
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] a(String oldPassword, String newPassword) {
            return text(oldPassword, newPassword);
        }
    }

    public static class SMsgAVIoctrlUpdateReq {
        public static byte[] a(int channel, String address) {
            byte[] head = Packet.ints(channel);
            byte[] body = text(address);
            byte[] out = new byte[head.length + body.length];
            System.arraycopy(head, 0, out, 0, head.length);
            System.arraycopy(body, 0, out, head.length, body.length);
            return out;
        }
    }
}
