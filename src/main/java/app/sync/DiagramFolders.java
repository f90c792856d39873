/*
 * Builds the path string from a root setting plus organization, project and branch, falling back
 * to a projectquery-diagrams folder under the system temp folder.
 */
package app.sync;

import java.io.File;

import app.biz.Database;
import app.jdbc.Environment;

/**
 * The folder a project's diagram files are written to, one per organization, project and branch,
 * under the folder the "diagram.folder" setting names.
 */
public class DiagramFolders {
    /**
     * A null branch is the default branch, so the worker and the command line use one folder.
     */
    public static String folderFor(int orgId, String projectId, String branchId) {
        String root = Environment.getSystemOrEnv("diagram.folder");
        if (root == null) {
            root = new File(System.getProperty("java.io.tmpdir"), "projectquery-diagrams").getPath();
        }
        // For example root "/data", organization 7 and project "p" give "/data/7/p/" followed by
        // whatever Database.defaultBranch returns for the branch.
        return root + "/" + orgId + "/" + projectId + "/" + Database.defaultBranch(branchId);
    }
}
