/*
 * Collects one player's statistics: fields for its first successful play, plus one list per play
 * path and per record kind. Every list is final and starts empty, so callers add to it but never
 * replace it. The sentinel starting values let a reader tell an untouched field from a recorded
 * zero.
 */
package app.player.stats;

import java.util.ArrayList;

/**
 * All statistics of one player: the first successful play and the records of every attempt.
 */
public class StreamStats extends StatsItem {
    public String streamId;
    /** -1 until a play has started. */
    public long playStartTime = -1;
    /** -1 until a first frame was shown. */
    public int PlayType = -1;
    public long streamBeginTime;
    public long firstFrameTime;
    public long firstStreamTime;
    public long displayTime;
    public int firstVIAOk;
    /** -2 until the first error is recorded. */
    public int error = -2;

    /**
     * Typed lists: preview paths hold PreviewStats or DirectPreviewStats, playback paths hold
     * PlayStats.
     */
    public final ArrayList<PreviewStats> privatePreviewList = new ArrayList<>();
    public final ArrayList<DirectPreviewStats> directPreviewList = new ArrayList<>();
    public final ArrayList<PreviewStats> p2pPreviewList = new ArrayList<>();
    public final ArrayList<PlayStats> directPlaybackList = new ArrayList<>();
    public final ArrayList<PlayStats> cloudPlaybackList = new ArrayList<>();
    public final ArrayList<PlayStats> privatePlaybackList = new ArrayList<>();

    /**
     * These accept any StatsItem, so records of different kinds can share one list.
     */
    public final ArrayList<StatsItem> records = new ArrayList<>();
    public final ArrayList<StatsItem> connectRecords = new ArrayList<>();
    public final ArrayList<StatsItem> directRecords = new ArrayList<>();
    public final ArrayList<StatsItem> p2pRecords = new ArrayList<>();
    public final ArrayList<StatsItem> relayRecords = new ArrayList<>();
    public final ArrayList<StatsItem> cloudRecords = new ArrayList<>();
    public final ArrayList<StatsItem> downloadRecords = new ArrayList<>();
    public final ArrayList<StatsItem> errorRecords = new ArrayList<>();
}
