/*
 * Locates the .vpp file of one project revision by joining the repository root, domain, project
 * directory and revision number, and fails when no regular file is there. The constructor only
 * stores its inputs; resolve reads the root setting again on every call.
 */
package app.sync;

import java.io.File;
import java.io.FileNotFoundException;

import app.jdbc.Environment;

/**
 * Finds the project file of one revision in the team server's repository: the file
 * <projectName>.vpp in the folder <root>/<domain>/<projectDirectory>/<revision>, where root is the
 * "vpserver.repository" setting (default "repository"). The revision's time (dateTime) is not part
 * of the path.
 */
class ProjectFolder {
    private final String domain;
    private final String projectDirectory;
    private final String projectName;
    private final int revision;

    ProjectFolder(String domain, String projectDirectory, String projectName, int revision, long dateTime) {
        this.domain = domain;
        this.projectDirectory = projectDirectory;
        this.projectName = projectName;
        this.revision = revision;
    }

    File resolve() throws FileNotFoundException {
        String root = Environment.getSystemOrEnv("vpserver.repository");
        if (root == null) {
            root = "repository";
        }
        // For root "repository", domain "d", directory "p", revision 3 and name "n", the file is
        // repository/d/p/3/n.vpp.
        File file = new File(new File(new File(new File(root, domain), projectDirectory), String.valueOf(revision)),
                projectName + ".vpp");
        // isFile is false both for a missing path and for a folder, so either throws.
        if (!file.isFile()) {
            throw new FileNotFoundException("No project file " + file);
        }
        return file;
    }
}
