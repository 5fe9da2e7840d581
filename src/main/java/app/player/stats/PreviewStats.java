/*
 * Adds the stream level to the play statistics of a preview.
 */
package app.player.stats;

/**
 * Statistics of a live preview, with the stream level.
 */
public class PreviewStats extends PlayStats {
    public int level;
}
