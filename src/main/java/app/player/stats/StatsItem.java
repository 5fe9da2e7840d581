/*
 * describe() gives the runtime class's simple name, a space, and then the string d_2.c returns for
 * the record, so every subclass shares it.
 */
package app.player.stats;

import com.ezviz.stream.d_2;

/**
 * A statistics record that can describe itself for the log.
 */
public class StatsItem {

    public String describe() {
        return getClass().getSimpleName() + " " + d_2.c(this);
    }
}
