// Stand-in for the modelling tool's engine: a link to another project file, opened on first use.
package core.reference;

import java.io.File;

import app.content.ProjectContent;
import app.workspace.Workspace;
import core.session.Session;

public class Reference {
    private final String path;
    private Workspace linked;

    Reference(String path) {
        this.path = path;
    }

    /** The linked project (its path is relative to the project file of from), or null when it cannot be opened. */
    public Workspace resolve(Workspace from, Object monitor, boolean open) {
        File file = new File(from.getFile().getAbsoluteFile().getParentFile(), path);
        if (linked == null && open && file.isFile()) {
            Workspace workspace = Session.open();
            workspace.load(file, new ProjectContent(workspace, null), false, null).finish();
            linked = workspace;
        }
        return linked;
    }
}
