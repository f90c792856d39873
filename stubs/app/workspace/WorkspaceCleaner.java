// Stand-in for the modelling tool's engine: readies the engine's scratch folder at start-up, removing
// what an earlier run left in it.
package app.workspace;

import java.io.File;

public class WorkspaceCleaner {
    public static void clean(File folder) {
        delete(folder);
        folder.mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
