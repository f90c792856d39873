/*
 * Pairs an old and a new path with the columns that pick out its property_value row: organization,
 * diagram, project, branch, owner and property name. All fields are package-private and final, set
 * once by the constructor.
 */
package app.diagram.pagelink;

/**
 * One property_value path to rewrite, with the key columns of its row.
 */
class PathUpdate {
    final String oldPath;
    final String newPath;
    final int orgRef;
    final String diagramId;
    final String projectRef;
    final String branchRef;
    final String ownerId;
    final String propertyName;

    PathUpdate(String oldPath, String newPath, int orgRef, String diagramId, String projectRef, String branchRef,
            String ownerId, String propertyName) {
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.orgRef = orgRef;
        this.diagramId = diagramId;
        this.projectRef = projectRef;
        this.branchRef = branchRef;
        this.ownerId = ownerId;
        this.propertyName = propertyName;
    }
}
