/*
 * Runs an ExportTask synchronously on the calling thread and stops its runtime failures at this
 * point.
 */
package core.task;

import app.log.Logger;

/**
 * Runs export tasks. A task shares its caller's connection and store, which are not thread-safe,
 * so it runs at once on the caller's thread; a failure is logged and does not reach the caller.
 */
public class ExportRunner {

    public static void submit(ExportTask task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(e);
        }
    }
}
