/*
 * Base class for stream players. It wraps an EZMediaPlayer, created from the SDK's stream client
 * manager, and registers itself as that player's playback, error and info listener. Player errors
 * become MessageData for the subclass's onPlayError, and the first video-size change is reported
 * once as success through onPlaySuccess. Token problems trigger a refresh of the device list.
 * Surfaces, the handler and the key in url are passed on to the media player while it exists.
 * release clears the player, after which the methods that check for it do nothing.
 * finishStatistics stops the player, reports each recorded statistics entry, then submits and
 * clears the lazily built ReportData.
 */
package app.stream.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ezviz.stream.EZStreamClientManager;
import com.ezviz.stream.InitParam;

import app.data.ApiException;
import app.log.LogManager;
import app.log.params.AlarmReportParams;
import app.log.params.ErrorReportParams;
import app.log.params.LoginReportParams;
import app.log.params.PlayReportParams;
import app.sdk.log.params.ReportData;
import app.log.params.ReportParams;
import app.log.params.StopReportParams;
import app.player.stream.EZMediaPlayer;
import app.sdk.bean.StreamSource;
import app.sdk.SdkContext;
import app.stream.callback.StreamCallbackAdapter;
import camera.util.Logger;
import app.player.stats.DirectPreviewStats;
import app.player.stats.PlayStats;
import app.player.stats.PreviewStats;
import app.player.stats.StreamStats;
import app.message.MessageData;
import app.message.MessageFactory;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class StreamPlayer implements EZMediaPlayer.PlaybackCallback, EZMediaPlayer.ErrorListener, EZMediaPlayer.InfoListener {

    /**
     * Set to null by release; most methods check for null before use.
     */
    protected EZMediaPlayer mediaPlayer;
    /**
     * Set by setUrl, which also hands it to the player as its secret key; checkPlayType compares
     * it against initParam for play type 3.
     */
    String url;



    /**
     * While true, postMessage drops every message.
     */
    protected boolean stopped = false;
    /**
     * Starts at 0. Value 3 selects the key-comparison branch of checkPlayType, and restart passes
     * it to config.verify.
     */
    protected int playType ;
    protected StreamParams config ;
    protected InitParam initParam;
    /**
     * Built on first call to getPlayStatistics and reset to null once finishStatistics has
     * submitted it.
     */
    public ReportData playStatistics ;

    SurfaceHolder surfaceHolder ;
    SurfaceTexture surfaceTexture;
    Handler handler;


    /**
     * Set true on the first video-size change and never reset here, so onPlaySuccess fires at most
     * once per instance.
     */
    private boolean playing ;


    public StreamPlayer(StreamParams config) {
        Calendar startTime = new GregorianCalendar();
        this.playType = 0;
        this.surfaceHolder = null;
        this.surfaceTexture = null;
        this.handler = null;
        this.playing = false;
        StreamCallbackAdapter mStreamClientCallback = new StreamCallbackAdapter();
        // The listeners are registered right after the player is created, so its errors, info
        // events and playback callbacks reach this object's overrides.
        mediaPlayer = new EZMediaPlayer(EZStreamClientManager.c(SdkContext.application.getApplicationContext()));
        mediaPlayer.setPlaybackCallback(this);
        mediaPlayer.setErrorListener(this);
        mediaPlayer.setInfoListener(this);
    }

    @Override
    public boolean onError(EZMediaPlayer ezMediaPlayer, EZMediaPlayer.ErrorCode errorCode, int i) {
        Logger.logInfo("EZStreamBase", "mediaplayer onError. error is " + errorCode + ", error code is " + i);
        MessageData message;
        // An invalid token, or raw code 8, calls b() on the client manager and then refreshes the
        // device list. If that refresh throws ApiException, the exception's own response is passed
        // to onPlayError instead of a built message.
        if (EZMediaPlayer.ErrorCode.MEDIA_ERROR_INVALID_TOKEN == errorCode || i == 8) {
            EZStreamClientManager.c(SdkContext.application).b();
            try {
                handleTokenFailure();
                return true;
            } catch (ApiException e) {
                onPlayError(e.getResponse());
                Logger.logStackTrace("EZStreamBase", e.fillInStackTrace());
                return true;
            }
        } else if (EZMediaPlayer.ErrorCode.MEDIA_ERROR_SECRET_KEY == errorCode) {
            message = MessageFactory.create(2, 400036);
        } else if (EZMediaPlayer.ErrorCode.MEDIA_ERROR_OUTOF_MEMORY == errorCode) {
            message = MessageFactory.create(2, 400300);
        } else if (EZMediaPlayer.ErrorCode.MEDIA_ERROR_TIMEOUT == errorCode) {
            message = MessageFactory.create(2, 400034);
        } else if (i == 17101 || i == 17102 || i == 18101 || i == 18102 || i == 19101 || i == 19102) {
            return true;
        } else {
            // Any other error is reported as category 31 with the raw code unchanged.
            message = MessageFactory.create(31, i);
        }
        onPlayError(message);
        return true;
    }

    /**
     * Refreshes the device list through SdkContext. It either returns true or throws ApiException,
     * and callers ignore the return value.
     */
    private boolean handleTokenFailure() throws ApiException {
        SdkContext.getInstance().getDeviceList();
        return true;
    }

    @Override
    public boolean onInfo(EZMediaPlayer ezMediaPlayer, EZMediaPlayer.InfoCode infoCode) {
        Logger.logInfo("EZStreamBase", "mediaplayer onInfo. info is " + infoCode);
        if (mediaPlayer == null) {
            Logger.logInfo("EZStreamBase", "mediaplayer onInfo. mediaPlayer is null");
            return false;
        }
        if (EZMediaPlayer.InfoCode.MEDIA_INFO_PLAY_PREPARED == infoCode) {
            return true;
        } else if (EZMediaPlayer.InfoCode.MEDIA_INFO_VIDEO_SIZE_CHANGED == infoCode) {
            // Only the first size change counts as play success; later ones just log.
            if (!playing) {
                playing = true;
                Logger.logDebug("EZStreamBase", "play success. current playtype is " + playType + ". stream type is " + mediaPlayer.getStreamState());
                onPlaySuccess();
            } else {
                Logger.logDebug("EZStreamBase", "EZPlayback. Has been playing a success");
            }
            // The new video size is forwarded on every size change, including the first one.
            onVideoSizeChanged(ezMediaPlayer.getVideoWidth(), ezMediaPlayer.getVideoHeight());
        } else if (EZMediaPlayer.InfoCode.MEDIA_INFO_NEED_TOKENS == infoCode) {
            // Unlike the token path in onError, a failed refresh here is only logged and the
            // subclass hears nothing.
            try {
                handleTokenFailure();
            } catch (ApiException e) {
                Logger.logStackTrace("EZStreamBase", e.fillInStackTrace());
            }
            return true;
        }
        return true;
    }

    /**
     * Returns null once release has run.
     */
    public Bitmap captureBitmap() {
        if (mediaPlayer == null)
            return null;
        return mediaPlayer.captureFrame();
    }

    /**
     * For play type 3 with a non-empty initParam.e, url must be non-null and, after passing
     * through f_2.d twice, must equal initParam.e ignoring case; with an empty or missing
     * initParam the check passes. Other play types defer to config.isPlayable, or pass when config
     * is null.
     */
    boolean checkPlayType() {
        if (playType == 3) {
            // the double-hashed key has to match the one the stream was initialised with
            if (initParam != null && !TextUtils.isEmpty(initParam.e)) {
                if (url == null)
                    return false;
                String doEncrypt = com.ezviz.stream.f_2.d(com.ezviz.stream.f_2.d(url));
                if (initParam.e.compareToIgnoreCase(doEncrypt) != 0)
                    return false;
            }
            return true;
        } else {
            if (config!=null) {
                return config.isPlayable();
            }
            return true;
        }
    }

    /**
     * Lazy getter that returns the same instance until setPlayStatistics replaces it. It needs
     * config to be non-null on first use. It loads the stream source when there is one, and copies
     * the client type only when initParam is set.
     */
    public ReportData getPlayStatistics() {
        if (playStatistics == null) {
            playStatistics = new ReportData();
            int channelNo = config.channelNo;
            String deviceSerial = config.deviceSerial;
            StreamSource source = config.source;
            if (source != null)
                source.load();
            if (this.initParam != null)
                playStatistics.clientType = config.getClientType();
        }
        return playStatistics;
    }

    protected abstract void onPlaySuccess();

    protected abstract void onPlayError(MessageData message);

    protected abstract void onVideoSizeChanged(int width, int height);

    /**
     * The player is released first, and its surface holder is cleared before the field is nulled.
     * Because setSurfaceHolder(null) runs while mediaPlayer is still set, null is passed to the
     * player a second time. A second call to release does nothing.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer.setSurfaceHolder(null);
            setHandler(null);
            setSurfaceHolder(null);
            mediaPlayer = null;
        }
    }

    /**
     * The message is dropped silently when there is no handler or the player is stopped.
     * Message.obtain reuses a pooled message instead of allocating a new one.
     */
    protected void postMessage(int what, int arg1, Object obj) {
        if (handler != null && !stopped) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    public void setPlayStatistics(ReportData statistics) {
        playStatistics = statistics;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns false only after release. Otherwise it returns true whether config.verify succeeds
     * or throws ApiException, which is only logged.
     */
    protected boolean restart() {
        if (mediaPlayer == null)
            return false;
        try {
            config.verify(playType);
            return true;
        } catch (ApiException e) {
            Logger.logStackTrace("EZStreamBase", e.fillInStackTrace());
        }
        return true;
    }

    /**
     * The url is stored even after release, so checkPlayType still sees it, but the player
     * receives it only while it exists.
     */
    public void setUrl(String url) {
        this.url = url;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setSecretKey(url);
    }


    /**
     * Passing the same texture again does nothing. Null always passes the check, so clearing
     * reaches the player even when the field is already null.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null || this.surfaceTexture != surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            if (mediaPlayer != null) {
                mediaPlayer.setSurfaceTexture(surfaceTexture);
            }
        }
    }

    /**
     * Same rule as setSurfaceTexture: repeats are ignored and null is always forwarded.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null || this.surfaceHolder != surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
            if (mediaPlayer != null) {
                mediaPlayer.setSurfaceHolder(surfaceHolder);
            }
        }
    }

    public abstract boolean isReady();

    /**
     * The player is stopped before its stats are read, so they cover the whole session. The report
     * is submitted only when its url is non-empty; it is then cleared, so the next
     * getPlayStatistics call starts a fresh ReportData. With an empty url the data is kept and
     * nothing is sent.
     */
    public void finishStatistics() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        StreamStats streamStats = mediaPlayer.getStats();
        logStatistics(streamStats);
        if (!TextUtils.isEmpty(getPlayStatistics().url)) {
            getPlayStatistics().firstVIAOk = streamStats.firstVIAOk;
            LogManager.getInstance().submit(getPlayStatistics());
            setPlayStatistics(null);
        }
    }

    /**
     * Walks six stat lists in a fixed order (private, direct and P2P preview, then direct, cloud
     * and private playback), logging each entry through d_2.c and passing it to reportStatistic.
     */
    public void logStatistics(StreamStats rootStatistics) {
        Logger.logVerbose("EZStreamBase", "statistics begin");
        Logger.logVerbose("EZStreamBase", "mRootStatistics.mFirstVIA_OK = " + rootStatistics.firstVIAOk + ",mRootStatistics.mFirstStreamTime = "+ rootStatistics.firstStreamTime + ",mRootStatistics.mDisplayTime = " + rootStatistics.displayTime);
        PreviewStats previewStatistics;
        if (rootStatistics.privatePreviewList.size() != 0) {
            for (int i = 0; i < rootStatistics.privatePreviewList.size(); i++) {
                previewStatistics = (PreviewStats) rootStatistics.privatePreviewList.get(i);
                Logger.logVerbose("EZStreamBase", "mPrivateStreamPreviewStatisticsList   " + com.ezviz.stream.d_2.c(previewStatistics));
                reportStatistic(previewStatistics);
            }
        }
        DirectPreviewStats directPreviewStats;
        if (rootStatistics.directPreviewList.size() != 0) {
            for (int i = 0; i < rootStatistics.directPreviewList.size(); i++) {
                directPreviewStats = rootStatistics.directPreviewList.get(i);
                Logger.logVerbose("EZStreamBase", "mDirectPreviewStatisticsList   " +com.ezviz.stream.d_2.c(directPreviewStats));
                reportStatistic(directPreviewStats);
            }
        }
        if (rootStatistics.p2pPreviewList.size() != 0) {
            for (int i = 0; i < rootStatistics.p2pPreviewList.size(); i++) {
                previewStatistics = (PreviewStats) rootStatistics.p2pPreviewList.get(i);
                Logger.logVerbose("EZStreamBase", "mP2PPreviewStatisticsList   " + com.ezviz.stream.d_2.c(previewStatistics));
                reportStatistic(previewStatistics);
            }
        }
        PlayStats playbackStatistics;

        if (rootStatistics.directPlaybackList.size() != 0) {
            for (int i = 0; i < rootStatistics.directPlaybackList.size(); i++) {
                playbackStatistics = (PlayStats) rootStatistics.directPlaybackList.get(i);
                Logger.logVerbose("EZStreamBase", "mDirectPlaybackStatisticsList   " + com.ezviz.stream.d_2.c(playbackStatistics));
                reportStatistic(playbackStatistics);
            }
        }
        if (rootStatistics.cloudPlaybackList.size() != 0) {
            for (int i = 0; i < rootStatistics.cloudPlaybackList.size(); i++) {
                playbackStatistics = (PlayStats) rootStatistics.cloudPlaybackList.get(i);
                Logger.logVerbose("EZStreamBase", "mCloudPlaybackStatisticsMaps   " + com.ezviz.stream.d_2.c(playbackStatistics));
                reportStatistic(playbackStatistics);
            }
        }
        if (rootStatistics.privatePlaybackList.size() != 0) {
            for (int i = 0; i < rootStatistics.privatePlaybackList.size(); i++) {
                playbackStatistics = (PlayStats) rootStatistics.privatePlaybackList.get(i);
                Logger.logVerbose("EZStreamBase", "mPrivateStreamPlaybackStatisticsList   " + com.ezviz.stream.d_2.c(playbackStatistics));
                reportStatistic(playbackStatistics);
            }
        }
        Logger.logVerbose("EZStreamBase", "statistics end");

    }


    /**
     * Picks a report type from the stat code, for example 21 gives PlayReportParams and 26 gives
     * StopReportParams. A code outside the listed cases, such as 3, produces no report.
     */
    public void reportStatistic(PlayStats playStats) {
        ReportParams reportParams;
        switch (playStats.code) {
            case 2:
            case 12:
                reportParams = new AlarmReportParams();
                break;
            case 0:
            case 21:
            case 10:
                reportParams = new PlayReportParams();
                break;

            case 7:
            case 25:
            case 8:
            case 26:
                reportParams = new StopReportParams();
                break;

            case 1:
            case 22:
            case 11:
                reportParams = new ErrorReportParams();
                break;

            case 14:
                reportParams = new LoginReportParams();
                break;
            default:
                reportParams = null;
                break;
        }

        if (reportParams != null) {
            // Reads the stats id from mediaPlayer, so this must run before release clears the
            // player.
            reportParams.content = mediaPlayer.getStatsId();
            reportParams.count = playStats.count;
            reportParams.type = playStats.type;
            // Only preview entries carry a level; playback entries leave it unset.
            if (playStats instanceof PreviewStats) {
                reportParams.level = ((PreviewStats) playStats).level;
            }
            reportParams.code = playStats.code;
            LogManager.getInstance().submitWithExtra(reportParams, playStats);
        }
    }
}
