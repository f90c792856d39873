/*
 * A single enum instance shares one DateTimeFormatter, which is immutable and thread-safe, so
 * concurrent callers can use it.
 */
package app.diagram.export;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Formats stored timestamps (epoch milliseconds) as UTC date and time, e.g. "2024-03-01 12:30:00".
 */
public enum DateFormatter {
    INSTANCE;

    private final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC);

    /**
     * Milliseconds are dropped, and 0 gives "1970-01-01 00:00:00".
     */
    public String format(long epochMillis) {
        return format.format(Instant.ofEpochMilli(epochMillis));
    }
}
