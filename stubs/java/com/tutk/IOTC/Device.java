// Stand-in for the smart cameras the TUTK SDK reaches (devices, not code to be had): one per UID, with what a camera
// keeps. It is on a network once installed (the app reaches only cameras it has installed through MyCamera) or once it
// heard Wi-Fi credentials handed over while in setup (the Elian stand-in broadcasts them); it holds a password, the
// factory "admin" until the app sets another, its settings as last set and its firmware version (2.0.0.0).
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class Device {
    private static final Map<String, Device> DEVICES = new HashMap<>();
    /** For each request that sets a value, the request that reads it. */
    private static final Map<Integer, Integer> SETTERS = Map.of(804, 806, 880, 882, 38402, 38400, 38406, 38404,
            38429, 38427, 38434, 38432);
    /** Whether Wi-Fi credentials are being handed over to cameras in setup. */
    private static volatile boolean broadcasting;

    private final String uid;
    private boolean online;
    private String password = "admin";
    /** Settings by the request that reads them: audio on, 15 fps, the others 0. */
    private final Map<Integer, Integer> settings = new HashMap<>(Map.of(38427, 1, 38432, 15));

    private Device(String uid) {
        this.uid = uid;
    }

    static synchronized Device of(String uid) {
        return DEVICES.computeIfAbsent(uid, Device::new);
    }

    /** Starts (true) or stops handing Wi-Fi credentials over to the cameras in setup. */
    public static void broadcast(boolean on) {
        broadcasting = on;
    }

    /** The camera is installed, so on its network. */
    synchronized void install() {
        online = true;
    }

    /** Whether the camera is on a network; one in setup joins while credentials are handed over. */
    synchronized boolean online() {
        online |= broadcasting;
        return online;
    }

    synchronized boolean accepts(String password) {
        return this.password.equals(password);
    }

    /** Answers an IO control request with the replies the camera sends back (type and data). */
    synchronized void answer(int type, byte[] request, BiConsumer<Integer, byte[]> reply) {
        if (type == 816) {
            // Serial (16 bytes) at 0, firmware version at 32, total and free disk at 40 and 44: no card.
            byte[] info = new byte[48];
            byte[] serial = uid.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(serial, 0, info, 0, Math.min(16, serial.length));
            System.arraycopy(Packet.ints(2 << 24), 0, info, 32, 4);
            reply.accept(817, info);
        } else if (type == 818) {
            boolean changed = text(request, 0).equals(password);
            if (changed) {
                password = text(request, 32);
            }
            reply.accept(819, Packet.ints(changed ? 0 : -1));
        } else if (type == 38423) {
            // A firmware update: started, fetched (100%) and installed, each with its status at 4.
            reply.accept(38424, Packet.ints(0, 0));
            reply.accept(38425, Packet.ints(0, 100));
            reply.accept(38426, Packet.ints(0, 0));
        } else if (SETTERS.containsKey(type)) {
            settings.put(SETTERS.get(type), Packet.a(request, 4));
            reply.accept(type + 1, Packet.ints(0, 0));
        } else {
            // A read: the request's layout with the value at 4.
            byte[] value = request.clone();
            System.arraycopy(Packet.ints(settings.getOrDefault(type, 0)), 0, value, 4, 4);
            reply.accept(type + 1, value);
        }
    }

    private static String text(byte[] data, int offset) {
        int end = offset;
        while (end < offset + 32 && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
