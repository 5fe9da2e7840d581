// Stand-in for the Hikvision PlayM4 decoder's callback types (not served); the decoder never calls back here.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    public interface PlayerDisplayCBEx {
    }

    public interface PlayerPlayEndCB {
    }

    public interface PlayerEncryptTypeCB {
    }

    public interface PlayerFileRefCB {
    }
}
