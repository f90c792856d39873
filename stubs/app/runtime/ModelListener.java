// Stand-in for the modelling tool's engine: the listener the programs register for project loads;
// it logs each load.
package app.runtime;

import app.log.Logger;
import app.workspace.Workspace;

public class ModelListener {
    public void projectLoaded(Workspace workspace) {
        Logger.debug("project loaded: " + workspace.getFile() + ", " + workspace.getStats().getSize() + " elements");
    }
}
