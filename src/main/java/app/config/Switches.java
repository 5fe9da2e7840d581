/*
 * Keeps a single static, process-wide boolean flag that starts false.
 */
package app.config;

public class Switches {

    public static boolean enabled;

}
