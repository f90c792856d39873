// Stand-in for the modelling tool's engine: opens a fresh, empty workspace and closes its project
// (server.session.ModelFactory.create() is the same opening).
package core.session;

import app.workspace.Workspace;

public class Session {
    public static Workspace open() {
        return new Workspace();
    }

    public static void close(Workspace workspace) {
        workspace.close();
    }
}
