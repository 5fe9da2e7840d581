/*
 * Parameter record of one stream error: its stream, time, session tag and code. StatsReporter
 * submits it to the log manager.
 */
package app.player.stats;

import app.log.params.BaseParams;

/**
 * A stream error reported for a session token.
 */
public class StatsEvent extends BaseParams {
    public String streamId;
    public long timestamp;
    public String sessionTag;
    public int errorCode;
}
