package app.diagram.export;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import app.batch.PropertyValueWriter;
import app.jdbc.ParamBinder;
import app.biz.Database;
import app.biz.ReferenceQueryBuilder;

/**
 * Collects path rewrites for stored property values: each path under the
 * workspace/project/diagram type prefix that carries an id part is mapped onto a new
 * prefix built from the new diagram name and the diagram id.
 */
public class PathRemapper {
    private final String workspaceId;
    private final String projectName;
    private final String diagramType;
    private final String diagramName;
    /**
     * This stays null until remap() sets it.
     */
    private String pathPrefix;
    private final Connection connection;
    private final int orgId;
    private final String branchId;
    private final String projectId;
    private final PropertyValueWriter pathStore;
    private final String diagramId;

    public PathRemapper(Connection dbConnection, int orgId,
                  String branchId, String projectId,
                  String workspaceId, String projectName, String diagramType, String diagramName,
                  PropertyValueWriter store, String diagramId) {
        this.connection = dbConnection;
        this.orgId = orgId;
        this.branchId = branchId;
        this.projectId = projectId;
        this.workspaceId = workspaceId;
        this.projectName = projectName;
        this.diagramType = diagramType;
        this.diagramName = diagramName;
        this.pathStore = store;
        this.diagramId = diagramId;
    }

    private static ReferenceQueryBuilder buildQuery(String tableName, String[] cols, String[] where) {
        return new ReferenceQueryBuilder("vpp", tableName, cols, where);
    }

    /**
     * The query is built once. remap() binds its four where parameters positionally, in this
     * column order.
     */
    private static final String pathQuery = buildQuery(
            "property_value",
            new String[]{"path"},
            new String[]{"orgId", "branchId", "projectId", "diagramId"}
    ).build();

    /**
     * Rewrites paths from the old location to the new diagram location.
     * Only paths under the old prefix that contain {@code /#id=} are rewritten.
     */
    public void remap() throws SQLException {
        // For example, "w/p/t/".
        pathPrefix = buildPathPrefix();
        try (ParamBinder stmt = new ParamBinder(prepare(pathQuery))) {
            stmt.resetIndex();
            // The binding is positional: orgId, the default branch of branchId, projectId
            // (empty if null), then diagramId.
            stmt.setInt(orgId);
            stmt.setString(Database.defaultBranch(branchId));
            stmt.setString(Database.emptyIfNull(projectId));
            stmt.setString(diagramId);
            stmt.execute();
            try (ResultSet rs = stmt.getResultSet()) {
                String diagramNameSegment = IdentifierUtil.encode(diagramName);
                // For example, "w/p/t/" + encoded diagram name + "$$" + diagramId.
                String newPrefix = pathPrefix + diagramNameSegment + "$$" + diagramId;
                while (rs.next()) {
                    String oldPath = rs.getString("path");
                    if (!oldPath.startsWith(pathPrefix)) {
                        continue;
                    }
                    // The search starts after the prefix. Everything before "/#id=" is replaced,
                    // e.g. "w/p/t/x/#id=5" becomes newPrefix + "/#id=5".
                    int offset = oldPath.indexOf("/#id=", pathPrefix.length());
                    if (offset < 0) {
                        continue;
                    }
                    // Value path matches up to the id tag, store the update
                    String suffixPath = oldPath.substring(offset);
                    String newPath = newPrefix + suffixPath;
                    // Updates are only handed to pathStore here.
                    storePath(oldPath, newPath);
                }
            }
        }
    }

    private void storePath(String oldPath, String newPath) {
        pathStore.addPathUpdate(oldPath, newPath);
    }

    private PreparedStatement prepare(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    private String buildPathPrefix() {
        return workspaceId + "/" + projectName + "/" + diagramType + "/";
    }
}
