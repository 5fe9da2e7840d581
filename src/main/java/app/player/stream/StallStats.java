/*
 * Package-private counters of one live player's stall state: frame timing, idle ticks and the
 * summed short, medium and long stall times.
 */
package app.player.stream;

/**
 * Stall times of one live player, in ms, counted by EZMediaPlayer's monitor thread.
 */
class StallStats {
    long startTime;
    long lastFrameTime;
    int idleTicks;
    long shortStall;
    long mediumStall;
    long longStall;
}
