/*
 * Names four clock styles for chat timestamps, 24-hour or 12-hour, with or without seconds. Each
 * formats a time inside square brackets, so 14:05 appears as [14:05] in MILITARY.
 */
package mnm.mods.tabbychat.util;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * Timestamp styles for chat lines.
 */
public enum TimeStamps {

    MILITARY("HH:mm"),
    MILITARY_SECONDS("HH:mm:ss"),
    STANDARD("hh:mm a"),
    STANDARD_SECONDS("hh:mm:ss a");

    private final DateTimeFormatter format;

    TimeStamps(String pattern) {
        // Locale.ROOT keeps the AM/PM text the same whatever the player's locale is.
        this.format = DateTimeFormatter.ofPattern(pattern, Locale.ROOT);
    }

    public String format(TemporalAccessor time) {
        return "[" + format.format(time) + "]";
    }

    /** The current time in this style. */
    public String translate() {
        return format(LocalTime.now());
    }
}
