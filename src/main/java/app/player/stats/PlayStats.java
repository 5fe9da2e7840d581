/*
 * Mutable record of one play attempt's timings, errors, data size and stall ratios, which
 * StatsItem.describe() can render for the log.
 */
package app.player.stats;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Costs and outcome of one play attempt; times in ms, ratios of stall time to play time.
 */
public class PlayStats extends StatsItem {
    public int code;
    public int count;
    public int type;
    public int playType;
    public int connectCost;
    public int headerCost;
    public int frameCost;
    public int streamCost;
    public int totalCost;
    public int startError;
    public int playError;
    public long streamBeginTime;
    public long streamEndTime;
    public long dataSizeKb;
    public float shortStallRatio;
    public float mediumStallRatio;
    public float longStallRatio;
    /**
     * Final and starting false, so every holder of the record shares one flag that can be set
     * atomically, for example by compareAndSet(false, true), to report the attempt once.
     */
    public final AtomicBoolean reported = new AtomicBoolean(false);
}
