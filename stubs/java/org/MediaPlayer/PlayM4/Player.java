// Stand-in for the Hikvision PlayM4 decoder (not served; a native renderer). No decoder port can be opened here:
// getPort gives -1 and every port call fails.
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public class Player {

    private static final Player INSTANCE = new Player();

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
        return -1;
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

    public boolean n(int port, SurfaceHolder holder) {
        return false;
    }

    public boolean o(int port, SurfaceTexture texture) {
        return false;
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

    public void i(int port, MPInteger width, MPInteger height) {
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

    public void d(int port) {
    }
}
