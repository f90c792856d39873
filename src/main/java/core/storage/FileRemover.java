/*
 * Deletes a folder tree depth-first, logging anything it cannot remove instead of throwing.
 */
package core.storage;

import java.io.File;

import app.log.Logger;

/**
 * Removes a folder of diagram files with everything in it. A missing folder is nothing to remove.
 */
public class FileRemover {
    private final File folder;

    public FileRemover(String path) {
        this.folder = new File(path);
    }

    public void remove() {
        delete(folder);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because File.delete fails on a non-empty folder; the exists check
        // keeps a missing path from being warned about.
        if (file.exists() && !file.delete()) {
            Logger.warn("cannot remove " + file);
        }
    }
}
