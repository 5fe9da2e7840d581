/*
 * Lazily creates one shared reporter and forwards each event unchanged to the log manager's
 * submit.
 */
package app.player.stats;

import app.log.LogManager;

/**
 * Hands stream error events on to the log manager.
 */
public class StatsReporter {

    private static StatsReporter instance;

    /**
     * Synchronized, so two threads asking at once still get the same instance.
     */
    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void report(StatsEvent event) {
        LogManager.getInstance().submit(event);
    }
}
