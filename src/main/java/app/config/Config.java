package app.config;

/**
 * SDK configuration shared by the process.
 */
public class Config {

    /**
     * Debug logging of the stream SDK; off unless set.
     */
    public static boolean debugMode;
}
