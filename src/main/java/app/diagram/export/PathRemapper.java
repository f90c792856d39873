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
 * org/branch/project prefix that carries an id part is mapped onto a new
 * prefix built from the diagram id and a suffix.
 */
public class PathRemapper {
    private final String orgId;
    private final String branchId;
    private final String projectId;
    private final String diagramId;
    /**
     * This stays null until remap() sets it.
     */
    private String pathPrefix;
    private final Connection connection;
    private final int modelKind;
    private final String elementId;
    private final String elementPath;
    private final PropertyValueWriter pathStore;
    private final String suffix;

    public PathRemapper(Connection dbConnection, int schemaId,
                  String elementBranch, String path,
                  String organization, String branch, String project, String diagram,
                  PropertyValueWriter store, String pathSuffix) {
        this.connection = dbConnection;
        this.modelKind = schemaId;
        this.elementId = elementBranch;
        this.elementPath = path;
        this.orgId = organization;
        this.branchId = branch;
        this.projectId = project;
        this.diagramId = diagram;
        this.pathStore = store;
        this.suffix = pathSuffix;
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
        // For example, "o/b/p/".
        pathPrefix = buildPathPrefix();
        try (ParamBinder stmt = new ParamBinder(prepare(pathQuery))) {
            stmt.resetIndex();
            // The binding is positional: modelKind, the default branch of elementId, elementPath
            // (empty if null), then suffix.
            stmt.setInt(modelKind);
            stmt.setString(Database.defaultBranch(elementId));
            stmt.setString(Database.emptyIfNull(elementPath));
            stmt.setString(suffix);
            stmt.execute();
            try (ResultSet rs = stmt.getResultSet()) {
                String diagramIdSegment = IdentifierUtil.encode(diagramId);
                // For example, "o/b/p/" + encoded diagram id + "$$" + suffix.
                String newPrefix = pathPrefix + diagramIdSegment + "$$" + suffix;
                while (rs.next()) {
                    String oldPath = rs.getString("path");
                    if (!oldPath.startsWith(pathPrefix)) {
                        continue;
                    }
                    // The search starts after the prefix. Everything before "/#id=" is replaced,
                    // e.g. "o/b/p/x/#id=5" becomes newPrefix + "/#id=5".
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
        return orgId + "/" + branchId + "/" + projectId + "/";
    }
}
