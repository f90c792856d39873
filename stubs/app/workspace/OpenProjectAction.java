// Stand-in for the modelling tool's engine: a pending load of a project file into a workspace;
// run() (also called finish()) does the load.
package app.workspace;

import java.io.File;

import app.content.ProjectContent;

public class OpenProjectAction {
    private final Workspace workspace;
    private final File file;
    private final ProjectContent content;

    OpenProjectAction(Workspace workspace, File file, ProjectContent content) {
        this.workspace = workspace;
        this.file = file;
        this.content = content;
    }

    public void run() {
        workspace.open(file, content);
    }

    public void finish() {
        run();
    }
}
