// Stand-in for the Hikvision PlayM4 decoder (not served; a native renderer). A port opens for a stream and shows it
// on a surface: it reads the picture size from the stream's header and decodes no picture. Files don't open here.
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Player {

    private static final Player INSTANCE = new Player();

    private final AtomicInteger nextPort = new AtomicInteger();
    /** The header of each port's stream. */
    private final Map<Integer, ByteBuffer> headers = new ConcurrentHashMap<>();

    public static class MPInteger {
        public int a;
    }

    public static class MPSystemTime {
        public int a;
        public int b;
        public int c;
        public int d;
        public int e;
        public int f;
        public int g;
    }

    /** The decoder instance. */
    public static Player f() {
        return INSTANCE;
    }

    /** Opens a port; -1 means none. */
    public int j() {
        // Never gives -1 here: ports count up from 0 and freed ones are not reused, whereas PlayM4
        // hands ports out of a fixed pool.
        return nextPort.getAndIncrement();
    }

    /** Opens the port for a stream with its header. */
    public boolean openStream(int port, byte[] header, int length) {
        headers.put(port, ByteBuffer.wrap(header, 0, length));
        return length >= 8;
    }

    /** Takes the stream's data. */
    public boolean inputData(int port, byte[] data, int length) {
        return headers.containsKey(port);
    }

    /** Last error of the port. */
    public int h(int port) {
        return 0;
    }

    /** Decoded frame count of the given kind. */
    public int e(int port, int kind) {
        return 0;
    }

    public boolean l(int port, String filePath) {
        return false;
    }

    /** Plays on the surface. */
    public boolean n(int port, SurfaceHolder holder) {
        return true;
    }

    public boolean o(int port, SurfaceTexture texture) {
        return true;
    }

    public boolean s(int port, PlayerCallBack.PlayerDisplayCBEx callback) {
        return false;
    }

    public boolean u(int port, PlayerCallBack.PlayerPlayEndCB callback) {
        return false;
    }

    public boolean t(int port, int type, PlayerCallBack.PlayerEncryptTypeCB callback) {
        return false;
    }

    public boolean x(int port, int type, byte[] key, int keyBits) {
        return false;
    }

    public boolean g(int port, byte[] buffer, int length, MPInteger size) {
        return false;
    }

    public boolean k(int port, MPSystemTime time) {
        return false;
    }

    public boolean c(int port) {
        return false;
    }

    /** The picture size, once the stream's header is known. */
    public void i(int port, MPInteger width, MPInteger height) {
        ByteBuffer header = headers.get(port);
        if (header != null) {
            // Reads the header's first two ints big-endian as the size, and throws
            // IndexOutOfBoundsException on a header under 8 bytes; PlayM4 reports the decoded
            // picture's size instead.
            width.a = header.getInt(0);
            height.a = header.getInt(4);
        }
    }

    public void v(int port, PlayerCallBack.PlayerFileRefCB callback) {
    }

    public void z(int port, int region, SurfaceHolder holder) {
    }

    public void A(int port, int region, SurfaceTexture texture) {
    }

    public void m(int port, int pause) {
    }

    public void q(int port, int kind) {
    }

    public void p(int port, int kind, int value) {
    }

    public void w(int port, int hardDecode) {
    }

    public void y(int port, int mode) {
    }

    public void B(int port) {
    }

    public void a(int port) {
    }

    public void b(int port) {
    }

    /** Frees the port. */
    public void d(int port) {
        headers.remove(port);
    }
}
