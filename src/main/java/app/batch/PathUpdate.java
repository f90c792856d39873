/*
 * Holds an immutable old and new path pair. Each pair becomes one VALUES row in
 * PropertyValueWriter.flushPathUpdates.
 */
package app.batch;

class PathUpdate {
    public final String oldPath;
    public final String newPath;

    public PathUpdate(String oldPath, String newPath) {
        this.oldPath = oldPath;
        this.newPath = newPath;
    }
}
