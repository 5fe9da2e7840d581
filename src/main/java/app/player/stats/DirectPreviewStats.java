package app.player.stats;

/**
 * Statistics of a live preview streamed directly from the device.
 */
public class DirectPreviewStats extends PreviewStats {
}
