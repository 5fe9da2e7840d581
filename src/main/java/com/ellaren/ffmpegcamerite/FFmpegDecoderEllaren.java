package com.ellaren.ffmpegcamerite;

import java.nio.ByteBuffer;

/**
 * Libera recursos para decoder a imagem
 * interfaces implementadas pela biblioteca nativa
 */
@SuppressWarnings("JniMissingFunction")
public class FFmpegDecoderEllaren {
    /**
     * instancia de {@link UnsatisfiedLinkError}, todo erro eh retornado atraves dela
     */
    public static UnsatisfiedLinkError loadError;
    /**
     * Caso tenha se carregado com sucesso
     */
    public static boolean isLoaded = false;
    //Esse codigo é usado para carregar a biblioteca nativa do ffmpeg
    static {
        // The native library is loaded once when the class is first used; a failed load is kept
        // instead of thrown.
        try {
            System.loadLibrary("ffmpeg-ellaren");
            // Callers must check isLoaded before calling a native method, or they get an
            // UnsatisfiedLinkError.
            isLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            isLoaded = false;
            // loadError stays null when the load succeeds.
            loadError = e;
        }
    }

    /**
     * Abre o contexto do video
     * @return eh a representacao do contexto do video
     */
    public native long startVContext();
    /**
     * Abre o frame do video
     * @return um frame do video
     */
    public native long startVFrame();
    /**
     * Abre o Packet do video
     * @return Um packet do video
     */
    public native long startVPacket();
    /**
     * recebe e decodifica um frame do video
     * @param ctxPtr eh o contexto para receber os dados do frame
     * @param pktPtr eh o packet usado para pegar o frame
     * @param frmPtr eh o frame usaddo para obter a imagem
     * @param bufPtr eh o bufferPointer para receber os bytes do frame
     * @param size eh o valor total da imagem
     * @param outBuf eh o array do byte de saida
     * @param width eh a largura do buffer
     * @param height eh o tamanho do buffer
     */
    public native boolean receivedRawVFrame(long ctxPtr, long pktPtr, long frmPtr,
                                            long bufPtr, ByteBuffer byteBuffer, int size, byte[]
                                                    outBuf, int[] width, int[] height);
    /**
     * Libera contexto do video
     * @param ctxPtr eh o contexto do video usado como parametro para ser liberado
     */
    public native void finishFFmpeg(long ctxPtr);
    /**
     * Libera o packet do video
     * @param pktPtr eh o Ponteiro do packet do video
     */
    public native void freePacket(long pktPtr);
    /**
     * Finaliza os Frames do video
     * @param frmPtr eh o frame do video que sera usado para ser liberado
     */
    public native void finishVFrame(long frmPtr);
}
