// Stand-in for the modelling tool's engine: its tracker of the projects a user opens; a headless
// run keeps no such list, so starting it only logs.
package app.tracking;

import app.log.Logger;

public class ProjectTracker {
    public static void start() {
        Logger.debug("project tracking off in headless runs");
    }
}
