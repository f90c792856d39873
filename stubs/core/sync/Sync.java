// Stand-in for the modelling tool's engine: readies a loaded project for rendering by loading all
// of its diagrams and shapes.
package core.sync;

import app.workspace.Workspace;

public class Sync {
    public static void run(Workspace workspace) {
        workspace.loadAll();
    }
}
