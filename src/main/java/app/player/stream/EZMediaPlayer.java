/*
 * Plays one stream or local file through a Player decoder port. openSource binds a stream client
 * and adds the instance to a static list. start either opens filePath directly or starts the
 * stream, and stream data then arrives in onDataCallBack: a header opens a port and later data is
 * fed to it. Timeouts are delayed Handler messages (what 100 to 103) read by handleMessage, which
 * hands failures to retryForError on a new thread; retries stop once retryCount reaches 2. One
 * static thread polls every registered player about every 10 ms to classify stalls, and
 * cleanupPlayback folds the timings and stall totals into playStats and stats.
 */
package app.player.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.ezviz.stream.DownloadCloudParam;
import com.ezviz.stream.EZStreamCallback;
import com.ezviz.stream.EZStreamClientManager;
import com.ezviz.stream.InitParam;
import com.ezviz.stream.c_2;
import com.ezviz.stream.d_2;
import com.ezviz.stream.e_2;

import app.player.stats.PlayStats;
import app.player.stats.StatsEvent;
import app.player.stats.StatsItem;
import app.player.stats.StatsReporter;
import app.player.stats.StreamStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public class EZMediaPlayer implements Handler.Callback, EZStreamCallback {
    /**
     * Guards players, the static list that openSource adds this instance to and
     * releaseStreamClient removes it from.
     */
    static ReentrantLock playersLock = new ReentrantLock();
    static ArrayList<EZMediaPlayer> players = new ArrayList<>();
    /**
     * Per-player stall counters keyed by instance. startTiming adds an entry unless downloadParam
     * is set, cleanupPlayback removes it, and the monitor thread keeps running while the map is
     * not empty.
     */
    static Map<EZMediaPlayer, StallStats> stallStatsMap = new HashMap<>();
    static ReentrantLock stallStatsLock = new ReentrantLock();
    /**
     * One monitor thread shared by every player; startTiming creates a new one only when this is
     * null or no longer alive.
     */
    static Thread stallMonitorThread = null;
    private StatusListener statusListener;
    private InfoListener infoListener;
    PlayTimeListener playTimeListener;
    EZStreamClientManager clientManager = null;
    /**
     * Set by openSource and cleared by releaseStreamClient; tryStartStream reports error 4001
     * while it is null.
     */
    c_2 streamClient;
    /**
     * Held by releaseStreamClient while it drops the client and by a retry thread while it stops
     * and restarts the stream, so the two don't overlap.
     */
    ReentrantLock streamLock = new ReentrantLock();
    /**
     * A non-null startTime or cloudId makes startStream use the time-range call and stopStream use
     * streamClient.i(); all three are cleared by openSource.
     */
    String startTime = null;
    String stopTime = null;
    String cloudId = null;
    /**
     * Either a SurfaceHolder or a SurfaceTexture; attachSurface picks the Player call by its
     * runtime type, and handleMessage treats message 101 as a timeout only while this is non-null.
     */
    Object surface;
    int width = 0;
    int height = 0;
    String secretKey = null;
    /**
     * Reset to 0 by openSource, start and syncStartTime and raised by one at the end of each
     * retry; retryForError gives up once it is 2 or more.
     */
    volatile int retryCount = 0;
    InitParam initParam = null;
    String filePath = null;
    DownloadCloudParam downloadParam = null;
    boolean enableFec = false;
    volatile boolean checkSecretKey = false;
    volatile boolean isStartPlaying = false;
    volatile boolean isPaused = false;
    Handler handler = null;
    /**
     * -1 means no decoder port is open; freePlayer and the failure paths of openFile put it back
     * to -1.
     */
    volatile int port = -1;
    /**
     * Delay in ms for timeout message 101; startWithParam may replace it with a positive param.g.
     */
    int playTimeout = 15000;
    StreamStats stats = new StreamStats();
    ErrorListener errorListener;
    /**
     * Replaced by a fresh instance in each startStream, so its timestamps describe only the
     * current attempt.
     */
    PlayTiming timing = new PlayTiming();
    AtomicBoolean streamReady = new AtomicBoolean(false);
    PlayerCallBack.PlayerDisplayCBEx displayCallback = new PlayerCallBack.PlayerDisplayCBEx() {};
    PlayerCallBack.PlayerPlayEndCB playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {};
    PlayerCallBack.PlayerEncryptTypeCB encryptTypeCallback = new PlayerCallBack.PlayerEncryptTypeCB() {};
    ReentrantLock errorListenerLock = new ReentrantLock();
    boolean hardDecode = false;
    /**
     * Set the first time shouldRetry grants the one extra retry for errors 10355 to 10357, so the
     * extra retry is given once per instance.
     */
    volatile boolean extraRetryGranted = false;
    volatile boolean timeoutRetried;
    PlayStats playStats = null;
    /**
     * Used as the stallStatsMap key by startTiming and cleanupPlayback.
     */
    EZMediaPlayer self;
    com.ezviz.stream.b taskMgr = null;
    Player player;

    public enum InfoCode {
        MEDIA_INFO_VIDEO_SIZE_CHANGED,
        MEDIA_INFO_NEED_TOKENS,
        MEDIA_INFO_SWITCH_TO_DIRECT_INNER,
        MEDIA_INFO_SWITCH_TO_DIRECT_OUTER,
        MEDIA_INFO_SWITCH_TO_P2P,
        MEDIA_INFO_SWITCH_TO_PRIVATE_STREAM,
        MEDIA_INFO_SWITCH_TO_DIRECT_REVERSE,
        MEDIA_INFO_PLAY_PREPARED,
        MEDIA_INFO_RETRY_PLAYING
    }

    /**
     * start reports MEDIA_ERROR_SECRET_KEY when canStart fails, handleStreamError reports
     * MEDIA_ERROR_INVALID_TOKEN for errors 7 and 8, and retryForError uses MEDIA_ERROR_TIMEOUT
     * when it gives up on error 15.
     */
    public enum ErrorCode {
        MEDIA_ERROR_UNKNOWN,
        MEDIA_ERROR_INVALID_TOKEN,
        MEDIA_ERROR_OUTOF_MEMORY,
        MEDIA_ERROR_SECRET_KEY,
        MEDIA_ERROR_TIMEOUT,
        MEDIA_ERROR_NO_SURFACE
    }

    public interface PlayTimeListener {
        void onPlayTime(EZMediaPlayer ezMediaPlayer, float playTime);
    }

    public interface PlaybackCallback {
    }

    public interface ErrorListener {
        boolean onError(EZMediaPlayer ezMediaPlayer, ErrorCode errorCode, int errorCodeDetail);
    }

    public interface InfoListener {
        boolean onInfo(EZMediaPlayer ezMediaPlayer, InfoCode infoCode);
    }

    public interface StatusListener {
    }

    /**
     * Built by getSystemTime from the player's clock; syncStartTime and retryForError format its
     * fields into startTime. The millisecond argument is not stored.
     */
    public static class DateTime {
        public int second;
        public int minute;
        public int hour;
        public int day;
        public int month;
        public int year;

        DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }
    }

    /**
     * Millisecond timestamps for one start attempt; updateStats treats 0 as not reached and
     * subtracts startTime to get the costs.
     */
    static class PlayTiming {
        long dataSize;
        long connectTime = 0;
        long startTime = 0;
        long headerTime = 0;
        long firstFrameTime = 0;
        long streamBeginTime = 0;
        long streamEndTime = 0;

        PlayTiming() {
        }
    }

    // Parsed from the stream client's attribute string; the field names are part of that format.
    static class TimeRange {
        /**
         * fetchTimeRange divides b and c by 1000, and updateStats copies them to the stream begin
         * and end times; a is rounded up to kilobytes as a byte count.
         */
        long a;
        long b;
        long c;

        TimeRange() {
        }
    }

    /**
     * Only the first argument is kept; startStream uses it as the delay of header-timeout message
     * 102.
     */
    static class TimeoutConfig {
        int headerTimeout = -1;

        TimeoutConfig(int headerTimeout, int totalTimeout) {
            this.headerTimeout = headerTimeout;
        }
    }

    /**
     * The Handler is built on what taskMgr.a() returns, with this instance as its callback, so the
     * timeout messages and every posted listener call run through it.
     */
    public EZMediaPlayer(EZStreamClientManager parent) {
        new SimpleDateFormat("HH:mm:ss:SSS", Locale.ENGLISH);
        clientManager = parent;
        taskMgr = parent.i();
        // Checked before the Handler is built, since building it needs taskMgr.
        if (taskMgr == null) {
            throw new RuntimeException("EZTaskMgr cannot be null");
        }
        handler = new Handler(taskMgr.a(), this);
        player = Player.f();
        self = this;
    }

    public void setPlaybackCallback(PlaybackCallback listener) {
    }

    /**
     * Any earlier client is released first, which also stops playback and removes this instance
     * from players. The add below therefore pairs with that removal, and repeated calls don't grow
     * the list. Source parameters and retryCount are cleared, so setCloudParams or startWithParam
     * have to run again after each call.
     */
    public void openSource(String streamId, boolean checkSecretKey) {
        releaseStreamClient();
        try {
            playersLock.lock();
            downloadParam = null;
            initParam = null;
            filePath = null;
            retryCount = 0;
            streamClient = clientManager.f(streamId);
            streamClient.l(this);
            startTime = null;
            stopTime = null;
            cloudId = null;
            this.checkSecretKey = checkSecretKey;
            players.add(this);
            e_2.a("EZMediaPlayer", "add player playerCount = " + players.size() + ",this = " + this);
        } finally {
            playersLock.unlock();
        }
    }

    /**
     * bAttach is true only when a surface appears where there was none. A holder is handed to the
     * player only while a port is open. Message 101 counts as a timeout only while a surface is
     * set, so the timer is armed again when the first surface arrives during playback. Passing
     * null leaves surface null, so a later 101 no longer times out.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        boolean bAttach = false;
        if (surface == null && holder != null) {
            bAttach = true;
        }
        surface = holder;
        if (port != -1) {
            if (player != null) {
                player.z(port, 0, holder);
                if (bAttach && isStartPlaying) {
                    handler.sendEmptyMessageDelayed(101, (long) playTimeout);
                }
            }
        }
    }

    /**
     * Same steps as setSurfaceHolder, with player.A taking the texture.
     */
    public void setSurfaceTexture(SurfaceTexture st) {
        boolean bAttach = false;
        if (surface == null && st != null) {
            bAttach = true;
        }
        surface = st;
        if (port != -1) {
            if (player != null) {
                player.A(port, 0, st);
                if (bAttach && isStartPlaying) {
                    handler.sendEmptyMessageDelayed(101, (long) playTimeout);
                }
            }
        }
    }

    /**
     * Each caller passes an error code: 11, 15, or a failed startStream result. Once the play has
     * a first frame or a totalCost, the code goes into playError if that is still 0. Otherwise it
     * goes into startError unless startError is already positive. For example, a timeout before
     * any frame turns startError 0 or -2 into 15, and a second timeout leaves it at 15.
     */
    void recordLatency(int latency) {
        if (playStats != null) {
            if (timing.firstFrameTime > 0 || playStats.totalCost > 0) {
                if (playStats.playError == 0) {
                    playStats.playError = latency;
                }
            } else if (playStats.startError <= 0) {
                playStats.startError = latency;
            }
        }
    }

    /**
     * Takes the same lock that the posted callback in notifyError holds, so swapping the listener
     * can't interleave with a call to it.
     */
    public void setErrorListener(ErrorListener listener) {
        try {
            errorListenerLock.lock();
            errorListener = listener;
        } finally {
            errorListenerLock.unlock();
        }
    }

    /**
     * Not locked; notifyInfo checks the field again when its posted runnable runs.
     */
    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    /**
     * Called at the end of freePlayer.
     */
    void releasePort() {
        if (streamClient != null) {
            streamClient.k(port);
        }
    }

    /**
     * Any non-null startTime or cloudId switches startStream, stopStream and the retry path away
     * from the default source.
     */
    public void setCloudParams(String startTime, String stopTime, String cloudId) {
        this.cloudId = cloudId;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * The key length is given in bits: a 16-byte key is passed as 128.
     */
    boolean setDecryptKey(byte[] key) {
        if (player.x(port, 1, key, key.length * 8)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing while already playing. playStartTime is set only while it is still negative, so
     * the first start is kept. isStartPlaying must be true before startTiming runs, because
     * tryStartStream refuses with error 4002 otherwise. A failed canStart reports
     * MEDIA_ERROR_SECRET_KEY with detail 21 and leaves isStartPlaying false.
     */
    public synchronized void start() {
        if (!isStartPlaying) {
            if (stats.playStartTime < 0) {
                stats.playStartTime = System.currentTimeMillis();
            }
            retryCount = 0;
            boolean proceed = canStart();
            if (proceed) {
                isStartPlaying = true;
                removePendingMessages();
                if (filePath != null) {
                    if (!openFile(filePath)) {
                        isStartPlaying = false;
                    }
                } else {
                    startTiming();
                }
            } else {
                notifyError(ErrorCode.MEDIA_ERROR_SECRET_KEY, 21);
            }
        }
    }

    /**
     * The flags are cleared first, so a retry thread that checks isStartPlaying later takes its
     * give-up path or skips the restart. A file source only frees the player; a stream also has
     * its stats and stall entry settled and its stream stopped.
     */
    public synchronized void stop() {
        isStartPlaying = false;
        isPaused = false;
        removePendingMessages();
        if (filePath != null) {
            stopFile();
        } else {
            cleanupPlayback();
        }
    }

    void stopFile() {
        width = 0;
        height = 0;
        removePendingMessages();
        freePlayer();
    }

    /**
     * Each ratio is stalled milliseconds over elapsed milliseconds since the stall entry was
     * created. For example, 300 ms of short stalls in 60000 ms gives 0.005. The ratios are
     * computed only when both the stall entry and playStats exist.
     */
    private void cleanupPlayback() {
        width = 0;
        height = 0;
        removePendingMessages();
        updateStats();
        StallStats stallStats = stallStatsMap.get(this);
        if (!(stallStats == null || playStats == null)) {
            long cur = System.currentTimeMillis();
            long total = cur - stallStats.startTime;
            if (total > 0) {
                playStats.shortStallRatio = ((float) stallStats.shortStall) / ((float) total);
                playStats.mediumStallRatio = ((float) stallStats.mediumStall) / ((float) total);
                playStats.longStallRatio = ((float) stallStats.longStall) / ((float) total);
            }
        }
        stallStatsLock.lock();
        // The loop breaks right after remove, so the iterator is not advanced over the changed
        // HashMap, which would throw ConcurrentModificationException. Once the map is empty, the
        // monitor thread ends its loop.
        Iterator<EZMediaPlayer> it = stallStatsMap.keySet().iterator();
        while (it.hasNext()) {
            EZMediaPlayer target = it.next();
            if (target == self) {
                stallStatsMap.remove(target);
                break;
            }
        }
        stallStatsLock.unlock();
        freePlayer();
        stopStream();
    }

    /**
     * Used by retries and syncStartTime. Unlike cleanupPlayback, it leaves the decoder port and
     * the stall entry in place.
     */
    void resetStatsAndStream() {
        updateStats();
        stopStream();
    }

    /**
     * The branches follow those in startStream: download uses j(), a source with no cloud id and
     * no start time uses e(), and a time range uses i().
     */
    private void stopStream() {
        if (streamClient == null) {
            return;
        }
        if (downloadParam != null) {
            streamClient.j();
        } else if (cloudId == null && startTime == null) {
            streamClient.e();
        } else {
            streamClient.i();
        }
    }

    /**
     * getAndSet(true) lets only the first call for a given playStats object fill it. Later calls,
     * such as those made on further retries, return at once.
     */
    private void updateStats() {
        if (playStats != null && !playStats.reported.getAndSet(true)) {
            TimeRange timeRange = fetchTimeRange();
            if (timeRange != null) {
                timing.streamBeginTime = timeRange.b;
                timing.streamEndTime = timeRange.c;
                timing.dataSize = timeRange.a;
            }
            playStats.streamBeginTime = timing.streamBeginTime;
            playStats.streamEndTime = timing.streamEndTime;
            // + binds tighter than >>, so this is (dataSize + 1023) >> 10, which rounds up. 1 byte
            // gives 1, 1024 gives 1 and 1025 gives 2.
            playStats.dataSizeKb = timing.dataSize + 1023L >> 10;
            int playType = playStats.playType;
            // Play types 8, 23 and 26 get -1 for every cost instead of measured values.
            if (!(playType == 8 || playType == 23 || playType == 26)) {
                if (timing.startTime > 0) {
                    if (timing.connectTime > 0) {
                        playStats.connectCost = (int) (timing.connectTime - timing.startTime);
                    }
                    if (timing.headerTime > 0) {
                        playStats.headerCost = (int) (timing.headerTime - timing.startTime);
                    }
                    if (timing.firstFrameTime > 0) {
                        // frameCost counts from streamBeginTime and the other costs count from
                        // startTime. With start 1000, begin 1300 and first frame 1800, frameCost
                        // is 500, totalCost 800 and streamCost 300.
                        playStats.frameCost = (int) (timing.firstFrameTime - timing.streamBeginTime);
                        playStats.totalCost = (int) (timing.firstFrameTime - timing.startTime);
                    }
                    if (timing.streamBeginTime > 0) {
                        playStats.streamCost = (int) (timing.streamBeginTime - timing.startTime);
                    }
                }
            } else {
                playStats.connectCost = -1;
                playStats.headerCost = -1;
                playStats.frameCost = -1;
                playStats.streamCost = -1;
                playStats.totalCost = -1;
            }
            // stats.PlayType -1 means no play with a first frame has been recorded; the first such
            // update records it. If it is still -1, startError becomes -2 unless an error code is
            // already there.
            if (stats.PlayType == -1 && timing.firstFrameTime > 0) {
                stats.PlayType = playType;
                stats.streamBeginTime = timing.streamBeginTime;
                stats.firstFrameTime = timing.firstFrameTime;
                stats.error = 0;
            }
            if (stats.PlayType == -1) {
                if (playStats.startError == 0) {
                    playStats.startError = -2;
                }
            } else {
                stats.error = 0;
            }
        }
    }

    /**
     * On success, message 101 is re-armed with playTimeout even if startStream queued message 102
     * instead, so both timers can be pending. A non-download stream gets a fresh stall entry
     * stamped with the current time. A non-zero result returns false and arms nothing here,
     * because startStream has already passed it to handleStreamError.
     */
    private boolean startTiming() {
        int result = tryStartStream();
        if (result == 0) {
            handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, (long) playTimeout);
            if (downloadParam == null) {
                stallStatsLock.lock();
                StallStats stallStats = new StallStats();
                stallStats.startTime = System.currentTimeMillis();
                stallStatsMap.put(self, stallStats);
                stallStatsLock.unlock();
            }
            // The emptiness check keeps a thread from starting when the only source is a download,
            // which adds no entry.
            if (stallMonitorThread == null || !stallMonitorThread.isAlive()) {
                if (!stallStatsMap.isEmpty()) {
                    stallMonitorThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!EZMediaPlayer.stallStatsMap.isEmpty()) {
                                EZMediaPlayer.stallStatsLock.lock();
                                Iterator<EZMediaPlayer> it = EZMediaPlayer.stallStatsMap.keySet().iterator();
                                while (it.hasNext()) {
                                    EZMediaPlayer target = it.next();
                                    StallStats stallStats = EZMediaPlayer.stallStatsMap.get(target);
                                    // A positive result from player.e on the player's port counts
                                    // as progress. Gaps are only measured from the second progress
                                    // onward, since idleTicks grows only after lastFrameTime is
                                    // set.
                                    if (target.player.e(target.port, 5) > 0) {
                                        long cur = System.currentTimeMillis();
                                        // A wait of 15 or more idle ticks counts as a stall, sorted by its length.
                                        if (stallStats.idleTicks >= 15) {
                                            // The gap goes into a bucket by idleTicks: 15 to 29 is
                                            // short, 30 to 99 is medium, and 100 or more is long.
                                            // For example, 40 idle ticks and a 420 ms gap add 420
                                            // to mediumStall. Short and medium gaps are also
                                            // reported as play time when startTime, downloadParam
                                            // and cloudId are null.
                                            float delta = cur - stallStats.lastFrameTime;
                                            if (stallStats.idleTicks < 30) {
                                                stallStats.shortStall = (long) (stallStats.shortStall + delta);
                                                if (startTime == null && downloadParam == null && cloudId == null) {
                                                    target.notifyPlayTime(delta);
                                                }
                                            } else if (stallStats.idleTicks >= 100) {
                                                stallStats.longStall = (long) (stallStats.longStall + delta);
                                            } else {
                                                stallStats.mediumStall = (long) (stallStats.mediumStall + delta);
                                                if (startTime == null && downloadParam == null && cloudId == null) {
                                                    target.notifyPlayTime(delta);
                                                }
                                            }
                                        }
                                        stallStats.idleTicks = 0;
                                        stallStats.lastFrameTime = cur;
                                    } else if (stallStats.lastFrameTime > 0) {
                                        stallStats.idleTicks++;
                                        // While no progress comes, every 100th idle tick reports
                                        // 1000 as play time, under the same null-source condition.
                                        if (stallStats.idleTicks % 100 == 0 && startTime == null && downloadParam == null && cloudId == null) {
                                            target.notifyPlayTime(1000.0f);
                                        }
                                    }
                                }
                                EZMediaPlayer.stallStatsLock.unlock();
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    // An interrupt clears every player's stall entry and ends the
                                    // thread, so monitoring stops for all players until a later
                                    // startTiming starts a new one.
                                    EZMediaPlayer.stallStatsLock.lock();
                                    EZMediaPlayer.stallStatsMap.clear();
                                    EZMediaPlayer.stallStatsLock.unlock();
                                    break;
                                }
                            }
                        }
                    });
                    stallMonitorThread.start();
                }
            }
        }
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * Both refusals report MEDIA_ERROR_UNKNOWN, 4001 when there is no client and 4002 when start
     * has not been called, and return 2, which startTiming treats as failure.
     */
    private int tryStartStream() {
        if (streamClient == null || !isStartPlaying) {
            if (streamClient == null) {
                e_2.c("EZMediaPlayer", "mStreamClient = null");
                notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, 4001);
            } else {
                e_2.c("EZMediaPlayer", "mIsStartPlaying = false");
                notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, 4002);
            }
            return 2;
        }
        streamClient.n(statusListener != null);
        return startStream();
    }

    private int startStream() {
        int result;
        // timing is replaced below, so headerTime can be positive at the check further down only
        // if it was set while the client call ran.
        streamReady.set(false);
        if (streamClient == null) {
            // Error 4000 is at most 20000, so shouldRetry refuses it and it is reported as
            // MEDIA_ERROR_UNKNOWN 4000.
            result = 4000;
            handleStreamError(4000);
        } else {
            timing = new PlayTiming();
            e_2.c("EZMediaPlayer", "streamtime_log startStream begin");
            // The call follows the source kind: download parameters first, then a time range when
            // cloudId or startTime is set, otherwise streamClient.m().
            if (downloadParam != null) {
                result = streamClient.o(downloadParam);
            } else if (cloudId != null || startTime != null) {
                result = streamClient.f(startTime, stopTime, cloudId);
            } else {
                result = streamClient.m();
            }
            e_2.c("EZMediaPlayer", "streamtime_log startStream leave ret = " + result);
            if (result == 0) {
                TimeoutConfig config = getTimeoutConfig();
                handler.removeMessages(102);
                // Message 102 replaces 101 only when getTimeoutConfig returns a config and a
                // header time is already recorded. Otherwise message 101 with playTimeout is used.
                if (config == null || timing.headerTime <= 0) {
                    handler.sendEmptyMessageDelayed(101, (long) playTimeout);
                } else {
                    handler.sendEmptyMessageDelayed(102, (long) config.headerTimeout);
                    e_2.c("EZMediaPlayer", "send msg for header  timeout = " + config.headerTimeout);
                }
            } else {
                // A failed start records the code in playStats before handleStreamError decides
                // between retrying and reporting.
                recordLatency(result);
                handleStreamError(result);
            }
        }
        return result;
    }

    /**
     * handleMessage turns message 100 into error 11, so error 11 from the stream is retried after
     * a 500 ms delay instead of at once.
     */
    private void scheduleStallCheck() {
        handler.sendEmptyMessageDelayed(100, 500);
    }

    /**
     * Runs in retryForError after the stream is reset and before it restarts; it calls player.q on
     * the current port for values 1 through 6.
     */
    private void resetPlayerFlags() {
        if (port == -1 || player != null) {
            player.q(port, 1);
            player.q(port, 2);
            player.q(port, 3);
            player.q(port, 4);
            player.q(port, 5);
            player.q(port, 6);
        }
    }

    /**
     * Routing by code: 0 does nothing, 11 schedules a delayed retry, 10423 is not reported, and 7
     * or 8 become MEDIA_ERROR_INVALID_TOKEN. Every other code goes to shouldRetry. For example,
     * 20010 is retried, while 20003 is reported as MEDIA_ERROR_UNKNOWN 20003.
     */
    private void handleStreamError(int error) {
        if (error != 0) {
            if (error == 11) {
                scheduleStallCheck();
            } else if (error != 10423) {
                boolean missingToken;
                switch (error) {
                    case 7:
                    case 8:
                        missingToken = true;
                        break;
                    default:
                        missingToken = false;
                        String token;
                        // These errors are also reported through StatsReporter when a token is set.
                        switch (error) {
                            case 20001:
                            case 21008:
                            case 21009:
                            case 21208:
                            case 21209:
                                if (initParam != null) {
                                    token = initParam.f;
                                    // The event is sent only when initParam.f is a non-empty
                                    // string, and it carries that string as its session tag.
                                    if (token != null && token.length() > 0) {
                                        StatsEvent event = new StatsEvent();
                                        event.streamId = stats.streamId;
                                        event.timestamp = System.currentTimeMillis();
                                        event.sessionTag = initParam.f;
                                        event.errorCode = error;
                                        StatsReporter.getInstance().report(event);
                                    }
                                }
                                break;
                        }
                        if (shouldRetry(error)) {
                            retryForError(error);
                        } else {
                            notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error);
                        }
                        break;
                }
                if (missingToken) {
                    notifyError(ErrorCode.MEDIA_ERROR_INVALID_TOKEN, error);
                }
            } else if (isStartPlaying && isPaused && initParam != null) {
                int i = initParam.a;
            }
        }
    }

    /**
     * The listener is read again inside the posted runnable, so clearing it before the runnable
     * runs suppresses the call.
     */
    private void notifyPlayTime(final float time) {
        if (playTimeListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayTimeListener listener = playTimeListener;
                    if (listener != null) {
                        listener.onPlayTime(EZMediaPlayer.this, time);
                    }
                }
            });
        }
    }

    private void notifyError(final ErrorCode code, final int errorCode) {
        if (initParam != null) {
            e_2.a("EZMediaPlayer", "onError sn = " + initParam.d + "_" + initParam.c + ",error = " + code + "_" + errorCode);
        }
        // stats.error takes the code only while it holds -2; updateStats sets it to 0 once a play
        // has succeeded.
        if (stats.error == -2) {
            stats.error = errorCode;
        }
        // The listener runs on the Handler's thread while holding errorListenerLock, so
        // setErrorListener waits for a running callback to finish.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    errorListenerLock.lock();
                    if (errorListener != null) {
                        errorListener.onError(EZMediaPlayer.this, code, errorCode);
                    }
                } finally {
                    errorListenerLock.unlock();
                }
            }
        });
    }

    /**
     * Posted only if a listener is set when this is called, then checked again when the runnable
     * runs.
     */
    private void notifyInfo(final InfoCode code) {
        if (infoListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(EZMediaPlayer.this, code);
                    }
                }
            });
        }
    }

    @Deprecated
    public Bitmap captureFrame() {
        // Returns null when there is no port, the size is unknown, the grab fails, or the buffer
        // can't be allocated. The buffer holds width times height times 3/2 bytes, so 1920 by 1080
        // needs 3110400 bytes, and only intp.a bytes of it are decoded.
        Bitmap bitmap = null;
        if (!(player == null || port == -1 || width <= 0 || height <= 0)) {
            int bufLen = ((width * height) * 3) / 2;
            try {
                byte[] buf = new byte[bufLen];
                Player.MPInteger intp = new Player.MPInteger();
                if (player.g(port, buf, bufLen, intp)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeByteArray(buf, 0, intp.a, options);
                }
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    /**
     * Every path returns true. Message 100 becomes error 11. Messages 101, 102 and 103 become
     * timeout error 15 only when, in turn, a surface is set, no header time is recorded, or no
     * stream begin time is recorded. Any other message is consumed with no effect.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        e_2.c("EZMediaPlayer", "handleMessage = " + what);
        boolean timedOut;
        switch (what) {
            case 100:
                recordLatency(11);
                retryForError(11);
                return true;
            case 101:
                timedOut = surface != null;
                break;
            case 102:
                timedOut = timing.headerTime == 0;
                break;
            case 103:
                timedOut = timing.streamBeginTime == 0;
                break;
            default:
                return true;
        }
        if (timedOut) {
            recordLatency(15);
            retryForError(15);
        }
        return true;
    }

    /**
     * Clears all four timers. Called on start, stop, retries and syncStartTime, and by
     * onDataCallBack once the first picture size is known, which ends the timeout watch for that
     * attempt.
     */
    void removePendingMessages() {
        handler.removeMessages(101);
        handler.removeMessages(100);
        handler.removeMessages(102);
        handler.removeMessages(103);
    }

    /**
     * Fails only when checkSecretKey is set, initParam exists and no secretKey has been given.
     * With checkSecretKey set but initParam null, start goes ahead.
     */
    boolean canStart() {
        if (!checkSecretKey || initParam == null || secretKey != null) {
            return true;
        }
        return false;
    }

    /**
     * The header timeout is used only when clientManager.b is set and the source is live. Stream
     * states not listed here get no config, which falls back to playTimeout.
     */
    TimeoutConfig getTimeoutConfig() {
        TimeoutConfig config = null;
        if (clientManager.b && downloadParam == null && cloudId == null && startTime == null) {
            int state = getStreamState();
            // Header timeouts by stream state: 0 gets 10000 ms, 1 gets 5000 ms, and 2, 3 and 7 get
            // 3000 ms. The second argument is dropped by the constructor.
            if (state == 0) {
                config = new TimeoutConfig(10000, 15000);
            } else if (state == 1) {
                config = new TimeoutConfig(5000, 4000);
            } else if (state == 2) {
                config = new TimeoutConfig(3000, 4000);
            } else if (state == 3) {
                config = new TimeoutConfig(3000, 4000);
            } else if (state == 7) {
                config = new TimeoutConfig(3000, 4000);
            }
        }
        return config;
    }

    void freePlayer() {
        // The port teardown runs only with an open port. filePath picks player.a for files and
        // player.b for streams. port becomes -1 either way.
        if (port != -1 && player != null) {
            e_2.a("EZMediaPlayer", "freePlayer:" + port);
            player.B(port);
            player.w(port, 0);
            if (filePath != null) {
                player.a(port);
            } else {
                player.b(port);
            }
            player.d(port);
        }
        port = -1;
        releasePort();
    }

    /**
     * The -1 returned without a client matches no case in getTimeoutConfig or in the retry switch,
     * so it gets no header config and no parameter change.
     */
    public int getStreamState() {
        if (streamClient != null) {
            return streamClient.h();
        }
        return -1;
    }

    TimeRange fetchTimeRange() {
        if (streamClient == null) {
            return null;
        }
        // A null attribute or a null result from d_2.a gives null, and updateStats then keeps the
        // timing values it already has.
        String attribute = streamClient.d();
        if (attribute == null) {
            return null;
        }
        TimeRange timeRange = d_2.a(attribute, TimeRange.class);
        if (timeRange == null) {
            return timeRange;
        }
        // Integer division: 1999 becomes 1.
        timeRange.b /= 1000;
        timeRange.c /= 1000;
        return timeRange;
    }

    public DateTime getSystemTime() {
        Player.MPSystemTime ts = new Player.MPSystemTime();
        // The fields of ts go to the constructor in its order: year, month, day, hour, minute,
        // second, millisecond.
        if (port == -1 || !player.k(port, ts)) {
            return null;
        }
        return new DateTime(ts.a, ts.b, ts.c, ts.d, ts.e, ts.f, ts.g);
    }

    public StreamStats getStats() {
        return stats;
    }

    public String getStatsId() {
        return stats.streamId;
    }

    public synchronized void syncStartTime() {
        // Applies only when the source has a start time, download, cloud id or file, and only
        // while playing and not already paused. A second call before playback restarts does
        // nothing, because isPaused is set.
        if (!(startTime == null && downloadParam == null && cloudId == null && filePath == null)) {
            if (isStartPlaying && !isPaused) {
                isPaused = true;
                if (filePath != null) {
                    player.m(port, 1);
                } else {
                    DateTime currentTime = getSystemTime();
                    if (currentTime != null) {
                        // Zero-padded with a four-digit year followed by two-digit fields,
                        // matching the format retryForError writes. The stream is then stopped
                        // with its stats settled; nothing here starts it again.
                        startTime = String.format("%04d%02d%02dT%02d%02d%02dZ", new Object[]{Integer.valueOf(currentTime.year), Integer.valueOf(currentTime.month), Integer.valueOf(currentTime.day), Integer.valueOf(currentTime.hour), Integer.valueOf(currentTime.minute), Integer.valueOf(currentTime.second)});
                        retryCount = 0;
                        player.m(port, 1);
                        removePendingMessages();
                        resetStatsAndStream();
                    }
                }
            }
        }
    }

    public int getVideoWidth() {
        // The first call with an open port fills both cached dimensions; each value stays 0 while
        // there is no port or the player reports 0.
        if (width == 0 && port != -1) {
            Player.MPInteger widthValue = new Player.MPInteger();
            Player.MPInteger heightValue = new Player.MPInteger();
            player.i(port, widthValue, heightValue);
            height = heightValue.a;
            width = widthValue.a;
        }
        return width;
    }

    public int getVideoHeight() {
        if (height == 0 && port != -1) {
            Player.MPInteger widthValue = new Player.MPInteger();
            Player.MPInteger heightValue = new Player.MPInteger();
            player.i(port, widthValue, heightValue);
            height = heightValue.a;
            width = widthValue.a;
        }
        return height;
    }

    /**
     * A positive param.g replaces playTimeout only when clientManager.b is not set. Returns 2 when
     * there is no parameter or client.
     */
    int startWithParam(InitParam param) {
        if (param == null || streamClient == null) {
            return 2;
        }
        // Kept so retryForError can change its fields and send it again.
        initParam = param;
        if (param.g > 0 && !clientManager.b) {
            playTimeout = param.g;
        }
        return streamClient.g(param);
    }

    void releaseStreamClient() {
        // stop runs first, so timers and the player are torn down before the client is dropped
        // under streamLock.
        stop();
        try {
            streamLock.lock();
            if (streamClient != null) {
                streamClient.c();
                streamClient = null;
            }
        } finally {
            streamLock.unlock();
        }
        try {
            playersLock.lock();
            int size = players.size();
            for (int i = 0; i < size; i++) {
                if (players.get(i) == this) {
                    players.remove(i);
                    e_2.a("EZMediaPlayer", "remove player playerCount = " + players.size() + ",this = " + this);
                    // Returning from inside try still runs the finally block, so the lock is
                    // released; only the first match is removed.
                    return;
                }
            }
        } finally {
            playersLock.unlock();
        }
    }

    void retryForError(final int result) {
        // The string names the retry thread. The work runs on a new thread so the Handler thread
        // is not blocked while the stream stops and restarts.
        StringBuilder desc = new StringBuilder();
        desc.append("retryForError");
        if (initParam != null) {
            desc.append("_").append(initParam.d).append("_").append(initParam.c).append("_").append(result);
            e_2.a("EZMediaPlayer", "retry sn = " + initParam.d + "_" + initParam.c + ",mRetryCount = " + retryCount + ",result = " + result);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With retryCount starting at 0, the first two failures are retried and the third
                // gives up. Giving up tears playback down and reports MEDIA_ERROR_TIMEOUT for
                // error 15, or MEDIA_ERROR_UNKNOWN otherwise.
                if (retryCount >= 2 || !isStartPlaying) {
                    cleanupPlayback();
                    ErrorCode error = ErrorCode.MEDIA_ERROR_UNKNOWN;
                    if (result == 15) {
                        error = ErrorCode.MEDIA_ERROR_TIMEOUT;
                    }
                    notifyError(error, result);
                    return;
                }
                if (result == 15) {
                    e_2.c("EZMediaPlayer", "timeout");
                    int state = getStreamState();
                    if (initParam != null) {
                        timeoutRetried = true;
                        // On a timeout, the parameters sent again depend on the stream state:
                        // states 1, 2, 3 and 6 OR bits 4, 1, 2 and 8 into initParam.b. States 0
                        // and 7 clear h, and 7 also sets i to -1.
                        switch (state) {
                            case 0:
                                if (initParam.h != 0) {
                                    initParam.h = 0;
                                }
                                break;
                            case 1:
                                initParam.b |= 4;
                                break;
                            case 2:
                                initParam.b |= 1;
                                break;
                            case 3:
                                initParam.b |= 2;
                                break;
                            case 6:
                                initParam.b |= 8;
                                break;
                            case 7:
                                initParam.i = -1;
                                if (initParam.h != 0) {
                                    initParam.h = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        startWithParam(initParam);
                    }
                } else if (result >= 10355 && result <= 10357 && initParam != null) {
                    // For errors 10355 to 10357, b is set to -1 before the parameters are sent
                    // again.
                    initParam.b = -1;
                    startWithParam(initParam);
                }
                // For any non-default source, startTime is replaced with the player's current
                // time, if there is one, before the stream restarts.
                if (!(startTime == null && downloadParam == null && cloudId == null)) {
                    DateTime system = getSystemTime();
                    if (system != null) {
                        startTime = String.format("%04d%02d%02dT%02d%02d%02dZ", new Object[]{Integer.valueOf(system.year), Integer.valueOf(system.month), Integer.valueOf(system.day), Integer.valueOf(system.hour), Integer.valueOf(system.minute), Integer.valueOf(system.second)});
                    }
                }
                // Zero sizes let onDataCallBack see the first picture of the restarted stream and
                // clear the timers again.
                width = 0;
                height = 0;
                player.m(port, 1);
                removePendingMessages();
                try {
                    streamLock.lock();
                    resetStatsAndStream();
                    resetPlayerFlags();
                    notifyInfo(InfoCode.MEDIA_INFO_RETRY_PLAYING);
                    // Checked again under the lock, so a stop that arrived during the retry
                    // doesn't restart the stream.
                    if (isStartPlaying) {
                        startStream();
                    }
                } finally {
                    streamLock.unlock();
                }
                handler.removeMessages(101);
                handler.sendEmptyMessageDelayed(101, (long) playTimeout);
                player.m(port, 0);
                // Raised only after the restart, so a failure reported during startStream may
                // still see the old count.
                retryCount++;
            }
        }, desc.toString()).start();
    }

    /**
     * Errors 10355 to 10357 are always retried for the default source. Once the count has reached
     * 2, it is lowered by one a single time per instance, giving one extra attempt. Codes outside
     * 20001 to 29999, such as 4000 or 11, are never retried.
     */
    boolean shouldRetry(int result) {
        if (!isCloudSource() && result >= 10355 && result <= 10357) {
            // Grant one extra retry for these errors.
            if (retryCount >= 2 && !extraRetryGranted) {
                retryCount--;
                extraRetryGranted = true;
            }
            return true;
        } else if (result <= 20000 || result >= 30000) {
            return false;
        } else {
            // The switch is on result minus 20000, so case 5402 means error 25402, and 25410 is
            // retried only for a source with a start time.
            switch (result - 20000) {
                case 0:
                case 3:
                case 5400:
                case 5402:
                case 5404:
                case 5407:
                case 5409:
                case 5415:
                case 5451:
                case 5452:
                case 5454:
                case 5503:
                case 5544:
                case 5545:
                case 5546:
                case 5600:
                    return false;
                case 5410:
                    return startTime != null;
                default:
                    return true;
            }
        }
    }

    /**
     * Anything that is not a SurfaceHolder is cast to SurfaceTexture, so a null surface reaches
     * player.o as null.
     */
    boolean attachSurface() {
        if (surface instanceof SurfaceHolder) {
            return player.n(port, (SurfaceHolder) surface);
        }
        return player.o(port, (SurfaceTexture) surface);
    }

    /**
     * The stream client's data: the header opens a decoder port for the stream on the surface and
     * the data goes to it; the first picture size it reports is the play's success.
     */
    @Override
    public void onDataCallBack(int dataType, byte[] data, int length) {
        // A header first frees any open port, so each header starts on a fresh port.
        if (dataType == 1) {
            if (port != -1) {
                freePlayer();
            }
            port = player.j();
            // A failure is reported as player.h(port) plus 8000, the same offset openFile uses for
            // a surface failure; the port stays set.
            if (port != -1 && !(player.openStream(port, data, length) && attachSurface())) {
                notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, player.h(port) + 8000);
            }
        } else if (port != -1 && player.inputData(port, data, length) && width == 0 && getVideoWidth() > 0) {
            removePendingMessages();
            notifyInfo(InfoCode.MEDIA_INFO_VIDEO_SIZE_CHANGED);
        }
    }

    /**
     * True when any of startTime, downloadParam, cloudId or filePath is set; shouldRetry uses it
     * to limit the extra retry to the default source.
     */
    boolean isCloudSource() {
        return (startTime == null && downloadParam == null && cloudId == null && filePath == null) ? false : true;
    }

    boolean openFile(String filePath) {
        // Returning false here sends no error, while start still clears isStartPlaying.
        port = player.j();
        if (-1 == port) {
            return false;
        }
        player.v(port, new PlayerCallBack.PlayerFileRefCB() {});
        // The key bytes come from getBytes with the platform default charset, and a failed key is
        // reported as MEDIA_ERROR_SECRET_KEY.
        if (checkSecretKey && secretKey != null && secretKey.length() > 0 && !setDecryptKey(secretKey.getBytes())) {
            int error = player.h(port);
            player.d(port);
            port = -1;
            notifyError(ErrorCode.MEDIA_ERROR_SECRET_KEY, error);
            return false;
        }
        // Each failure below frees the port, resets it to -1 and reports player.h(port) plus an
        // offset: none for opening, 6000 for the display callback, 9000 for the end callback, 5000
        // for the encrypt callback and 8000 for the surface. An error code of 12 at the display
        // callback is reported as 6012.
        if (!player.l(port, filePath)) {
            int error = player.h(port);
            e_2.b("EZMediaPlayer", "openFile is failed with: " + error);
            player.d(port);
            port = -1;
            notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error);
            return false;
        }
        if (!player.s(port, displayCallback)) {
            int error = player.h(port);
            player.d(port);
            port = -1;
            e_2.c("EZMediaPlayer", "mPlayer.setDisplayCB error");
            notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error + 6000);
            return false;
        }
        if (!player.u(port, playEndCallback)) {
            int error = player.h(port);
            player.d(port);
            port = -1;
            e_2.c("EZMediaPlayer", "mPlayer.setFileEndCB error");
            notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error + 9000);
            return false;
        }
        player.y(port, 1);
        // hardDecode chooses the argument of player.w; freePlayer calls player.w with 0 on
        // teardown.
        if (hardDecode) {
            player.w(port, 1);
        } else {
            player.w(port, 0);
        }
        player.p(port, 1, 0);
        player.p(port, 2, 0);
        player.p(port, 4, 0);
        player.p(port, 8, 0);
        player.p(port, 16, 0);
        player.p(port, 32, 0);
        if (!player.t(port, 1, encryptTypeCallback)) {
            int result = player.h(port);
            e_2.c("EZMediaPlayer", "mPlayer.setEncryptTypeCallBack error = " + result);
            notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, result + 5000);
            player.d(port);
            port = -1;
            return false;
        }
        if (!attachSurface()) {
            int result = player.h(port);
            player.a(port);
            player.d(port);
            port = -1;
            e_2.c("EZMediaPlayer", "mPlayer.play error");
            notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, result + 8000);
            return false;
        }
        notifyInfo(InfoCode.MEDIA_INFO_PLAY_PREPARED);
        // A failure here is only logged; the file still counts as opened.
        if (enableFec && !player.c(port)) {
            e_2.b("EZMediaPlayer", "enableFEC is failed with: " + player.h(port));
        }
        return true;
    }

    void logStatistics() {
        e_2.a("EZMediaPlayer", "statistics begin");
        e_2.a("EZMediaPlayer", stats.describe());
        logItems(stats.records);
        // Each record list is cast to a raw ArrayList to fit the logItems parameter type.
        logItems((ArrayList) stats.connectRecords);
        logItems((ArrayList) stats.directRecords);
        logItems((ArrayList) stats.p2pRecords);
        logItems((ArrayList) stats.relayRecords);
        logItems((ArrayList) stats.cloudRecords);
        logItems((ArrayList) stats.downloadRecords);
        logItems((ArrayList) stats.errorRecords);
        e_2.a("EZMediaPlayer", "statistics end");
    }

    void logItems(ArrayList<? extends StatsItem> items) {
        Iterator<? extends StatsItem> it = items.iterator();
        while (it.hasNext()) {
            e_2.a("EZMediaPlayer", it.next().describe());
        }
    }

    public void release() {
        // The client is released and playback stopped before the stats are logged. The listeners
        // are cleared last, so an error runnable posted earlier that runs afterwards finds no
        // listener and does nothing.
        releaseStreamClient();
        logStatistics();
        errorListener = null;
        infoListener = null;
    }
}
