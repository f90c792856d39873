/*
 * Keeps a running total in an AtomicLong, so several threads can add at once without losing
 * counts.
 */
package app.io;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Adds up the bytes a task writes to disk.
 */
public class DiskUsageCounter {
    private final AtomicLong bytes = new AtomicLong();

    public void add(long count) {
        bytes.addAndGet(count);
    }

    public long total() {
        return bytes.get();
    }
}
