package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.batch.BatchExecutor;
import app.batch.SqlParams;
import app.biz.UpdateQueryBuilder;
import app.biz.KeyColumn;
import app.biz.ValueColumn;
import app.jdbc.ParamBinder;
import app.migrate.Migration;
import app.migrate.Schema;

/**
 * Rewrites {@code property_value.path} of the given schema for diagrams and models whose names
 * contain '/', '?' or '%'.
 *
 * The name embedded in each matching path is replaced by a copy of the name in which every
 * '/', '?' and '%' is turned into '_'.
 *
 * Two sources are handled:
 *   Diagrams: the part after the third '/' is the diagram name, optionally followed by "/rest";
 *             it becomes sanitized(name)$$diagramId[/rest]
 *   Models:   the part after the fifth '/' starts with the model name;
 *             the name is replaced by sanitized(name), the rest is kept
 */
public class PropertyPathMigration implements Migration {

    private Connection connection;
    private String schema;
    private BatchExecutor batch;

    @Override
    public String getVersion() { return "20260821"; }

    // ---- Database reads ----

    private ModelRow[] loadModels() throws SQLException {
        List<ModelRow> rows = new ArrayList<ModelRow>();
        String sql = "SELECT \"id\", \"orgId\", \"projectId\", \"branchId\", \"name\" FROM \""
                + schema + "\".\"model\" WHERE \"name\" LIKE ? "
                + "   OR \"name\" LIKE ? "
                + "   OR \"name\" LIKE ? ESCAPE '\\'";
        try (ParamBinder b = new ParamBinder(connection.prepareStatement(sql))) {
            b.setString("%/%");
            b.setString("%?%");
            b.setString("%\\%%");
            b.complete();
            try (ResultSet r = b.execute()) {
                while (r.next()) {
                    String id = r.getString("id");
                    int orgRef = r.getInt("orgId");
                    String projectRef = r.getString("projectId");
                    String branchRef = r.getString("branchId");
                    String nm = r.getString("name");
                    rows.add(new ModelRow(id, orgRef, projectRef, branchRef, nm));
                }
            }
        }
        return rows.toArray(new ModelRow[rows.size()]);
    }

    private DiagramRow[] loadDiagrams() throws SQLException {
        List<DiagramRow> rows = new ArrayList<DiagramRow>();
        String sql = "SELECT \"id\", \"orgId\", \"projectId\", \"branchId\", \"name\" FROM \""
                + schema + "\".\"diagram\" WHERE \"name\" LIKE ? "
                + "   OR \"name\" LIKE ? "
                + "   OR \"name\" LIKE ? ESCAPE '\\'";
        try (ParamBinder b = new ParamBinder(connection.prepareStatement(sql))) {
            b.setString("%/%");
            b.setString("%?%");
            b.setString("%\\%%");
            b.complete();
            try (ResultSet r = b.execute()) {
                while (r.next()) {
                    String id = r.getString("id");
                    int orgRef = r.getInt("orgId");
                    String projectRef = r.getString("projectId");
                    String branchRef = r.getString("branchId");
                    String nm = r.getString("name");
                    rows.add(new DiagramRow(id, orgRef, projectRef, branchRef, nm));
                }
            }
        }
        return rows.toArray(new DiagramRow[rows.size()]);
    }

    /**
     * Loads the property values of the given diagrams whose path, after its third '/',
     * is the diagram name or starts with the diagram name followed by '/'.
     * The new path uses the sanitized name followed by "$$" and the diagram id.
     */
    private PathUpdate[] loadDiagramProperties(DiagramRow[] diagrams) throws SQLException {
        List<PathUpdate> rows = new ArrayList<PathUpdate>();
        // Returning early keeps the query from being built with an empty IN list, which is not
        // valid SQL.
        if (diagrams.length == 0) return new PathUpdate[0];

        // Build a lookup map from diagram id + org/project/branch -> diagram info
        Map<String, DiagramRow> diagramMap = new HashMap<String, DiagramRow>();
        for (DiagramRow d : diagrams) {
            // The same diagram id may exist in other branches or projects, each with its own name.
            diagramMap.put(rowKey(d.id, d.orgRef, d.projectRef, d.branchRef), d);
        }

        // Build IN clause
        StringBuilder diagIn = new StringBuilder();
        for (int i = 0; i < diagrams.length; i++) {
            if (i > 0) diagIn.append(",");
            diagIn.append("?");
        }

        // Query all property values that belong to one of the given diagrams
        String sql = "SELECT pv.\"path\", pv.\"ownerId\", pv.\"propertyName\", "
                + "pv.\"diagramId\", d.\"orgId\", d.\"projectId\", d.\"branchId\", "
                + "d.\"name\" as diagram_name "
                + "FROM \"" + schema + "\".\"property_value\" pv "
                + "JOIN \"" + schema + "\".\"diagram\" d ON pv.\"diagramId\" = d.\"id\" AND pv.\"orgId\" = d.\"orgId\" "
                + "AND pv.\"projectId\" = d.\"projectId\" AND pv.\"branchId\" = d.\"branchId\" "
                + "WHERE d.\"id\" IN (" + diagIn.toString() + ")";

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < diagrams.length; i++) {
                ps.setString(i + 1, diagrams[i].id);
            }
            ps.execute();
            try (ResultSet r = ps.getResultSet()) {
                while (r.next()) {
                    String diagramId = r.getString("diagramId");
                    DiagramRow dr = diagramMap.get(rowKey(diagramId, r.getInt("orgId"), r.getString("projectId"),
                            r.getString("branchId")));
                    if (dr == null) continue;

                    String nameStr = dr.name;
                    String path = r.getString("path");

                    // The name itself may contain '/', so only the first three '/' are located and
                    // the rest is compared against the stored name instead of being split further.
                    int fsIdx1 = path.indexOf('/');
                    int fsIdx2 = path.indexOf('/', fsIdx1 + 1);
                    int fsIdx3 = path.indexOf('/', fsIdx2 + 1);
                    if (fsIdx3 < 0) continue;

                    // Last segment is everything after the third '/'
                    String lastSeg = path.substring(fsIdx3 + 1);

                    // Either the whole segment is the diagram name, or it is the name followed by '/'
                    boolean exactMatch = lastSeg.equals(nameStr);
                    // Requiring the '/' after the name keeps a longer name that merely starts with
                    // this one from matching; for name "x/y", "x/y/p" matches but "x/yz" does not.
                    boolean prefixMatch = lastSeg.startsWith(nameStr + "/");
                    if (!exactMatch && !prefixMatch) continue;

                    // Replace '/', '?' and '%' in the name with '_'
                    String encodedName = nameStr.replaceAll("[/?%]", "_");

                    String pathPrefix = path.substring(0, fsIdx3 + 1);

                    // Reconstruct path: {prefix up to third '/'}{sanitizedName}$${diagramId}[/{rest}]
                    String newPath;
                    String idSuffix = "$$" + diagramId;
                    // With prefix "a/b/c/", name "x/y" and id D1, "a/b/c/x/y" becomes
                    // "a/b/c/x_y$$D1" and "a/b/c/x/y/p" becomes "a/b/c/x_y$$D1/p".
                    if (exactMatch) {
                        newPath = pathPrefix + encodedName + idSuffix;
                    } else {
                        String propPath = lastSeg.substring(nameStr.length() + 1);
                        newPath = pathPrefix + encodedName + idSuffix + "/" + propPath;
                    }

                    String ownerId = r.getString("ownerId");
                    String propertyName = r.getString("propertyName");
                    rows.add(new PathUpdate(path, newPath, dr.orgRef, diagramId,
                            dr.projectRef, dr.branchRef, ownerId, propertyName));
                }
            }
        }

        return rows.toArray(new PathUpdate[rows.size()]);
    }

    /**
     * Loads the property values owned (directly or non-compositely) by the given models
     * whose path, after its fifth '/', starts with the model name.
     * The name in the path is replaced by the sanitized name.
     */
    private PathUpdate[] loadModelProperties(ModelRow[] models) throws SQLException {
        List<PathUpdate> rows = new ArrayList<PathUpdate>();

        // Returning early keeps the query from being built with two empty IN lists, which is not
        // valid SQL.
        if (models.length == 0) return new PathUpdate[0];

        // Build map of model id + org/project/branch for Java-side matching
        Map<String, ModelRow> modelIdMap = new HashMap<String, ModelRow>();
        for (ModelRow m : models) {
            // The key joins id, org, project and branch, so a property row only maps to a model
            // from the same org/project/branch. If two models share all four values, the later one
            // wins.
            modelIdMap.put(rowKey(m.id, m.orgRef, m.projectRef, m.branchRef), m);
        }

        // Collect all model IDs for SQL IN clause
        StringBuilder modelIdIn = new StringBuilder();
        StringBuilder modelIdIn2 = new StringBuilder();
        for (int i = 0; i < models.length; i++) {
            if (i > 0) { modelIdIn.append(","); modelIdIn2.append(","); }
            modelIdIn.append("?");
            modelIdIn2.append("?");
        }

        // Query all property values whose owner or non-composite owner is one of the models
        String sql = "SELECT pv.\"path\", pv.\"propertyName\", "
                + "pv.\"diagramId\", pv.\"ownerId\", pv.\"orgId\", pv.\"projectId\", pv.\"branchId\", "
                + "pv.\"nonCompositeOwnerId\" "
                + "FROM \"" + schema + "\".\"property_value\" pv "
                + "WHERE (pv.\"ownerId\" IN (" + modelIdIn.toString() + ") "
                + "   OR pv.\"nonCompositeOwnerId\" IN (" + modelIdIn2.toString() + "))";

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < models.length; i++) {
                String mid = models[i].id;
                ps.setString(i + 1, mid);
                // The second IN list starts right after the first; with 3 models, ownerId takes
                // parameters 1-3 and nonCompositeOwnerId takes 4-6.
                ps.setString(models.length + i + 1, mid);
            }
            ps.execute();
            try (ResultSet r = ps.getResultSet()) {
                while (r.next()) {
                    int orgRef = r.getInt("orgId");
                    String projectRef = r.getString("projectId");
                    String branchRef = r.getString("branchId");

                    // Match the owner id within the row's org/project/branch;
                    // fall back to the non-composite owner id.
                    String ownerId = r.getString("ownerId");
                    ModelRow model = modelIdMap.get(rowKey(ownerId, orgRef, projectRef, branchRef));
                    // The ownerId match is tried first, so a row owned by one listed model and
                    // non-compositely owned by another is rewritten with the owner's name.
                    if (model == null) {
                        String ncId = r.getString("nonCompositeOwnerId");
                        model = modelIdMap.get(rowKey(ncId, orgRef, projectRef, branchRef));
                    }
                    if (model == null) continue;

                    String nameStr = model.name;
                    String path = r.getString("path");

                    // Find the fifth '/' character
                    int fsIdx1 = path.indexOf('/');
                    int fsIdx2 = path.indexOf('/', fsIdx1 + 1);
                    int fsIdx3 = path.indexOf('/', fsIdx2 + 1);
                    int fsIdx4 = path.indexOf('/', fsIdx3 + 1);
                    int fsIdx5 = path.indexOf('/', fsIdx4 + 1);
                    if (fsIdx5 < 0) continue;

                    String lastSeg = path.substring(fsIdx5 + 1);
                    if (!lastSeg.startsWith(nameStr)) continue;

                    // Replace '/', '?' and '%' in the name with '_'
                    String encodedName = nameStr.replaceAll("[/?%]", "_");

                    String pathPrefix = path.substring(0, fsIdx5 + 1);

                    // Whatever follows the name is kept verbatim; with prefix "1/2/3/4/5/" and
                    // name "x/y", "1/2/3/4/5/x/y.p" becomes "1/2/3/4/5/x_y.p".
                    String restAfterName = lastSeg.substring(nameStr.length());

                    String newPath = pathPrefix + encodedName + restAfterName;

                    String propertyName = r.getString("propertyName");
                    String diagramId = r.getString("diagramId");

                    rows.add(new PathUpdate(path, newPath, orgRef, diagramId, projectRef, branchRef,
                            ownerId, propertyName));
                }
            }
        }

        return rows.toArray(new PathUpdate[rows.size()]);
    }

    /** The map key of a diagram or model row: its id with its org, project and branch. */
    private static String rowKey(String id, int orgRef, String projectRef, String branchRef) {
        return id + "|" + orgRef + "|" + projectRef + "|" + branchRef;
    }

    // ---- Execution ----

    private static final String[] updateSql = {
            "UPDATE \"vpp\".\"property_value\" SET \"path\" ="
    };

    @Override
    public void apply(Schema sch, Connection conn) throws Exception {
        this.connection = conn;
        this.schema = sch.schema;
        this.batch = new BatchExecutor(conn, updateSql);

        // Diagrams are migrated before models, and each phase flushes its own updates.
        migrateDiagrams();
        migrateModels();

        batch.flush();
    }

    private void migrateDiagrams() throws SQLException {
        DiagramRow[] diagrams = loadDiagrams();
        if (diagrams.length > 0) {
            PathUpdate[] pending = loadDiagramProperties(diagrams);
            if (pending.length > 0) {
                updatePaths(pending);
            }
        }
        // Flushing here sends the diagram rewrites before the model phase reads property_value.
        // Updates match on the path as read, so the model phase must see the already-rewritten
        // paths.
        batch.flush();
    }

    private void updatePaths(PathUpdate[] updates) {
        String updSql = new UpdateQueryBuilder(
                schema, "property_value").set(new ValueColumn("path")).where(new KeyColumn("orgId")).where(
                new KeyColumn("projectId")).where(new KeyColumn("branchId")).where(new KeyColumn(
                "path")).where(new KeyColumn("diagramId")).where(new KeyColumn("ownerId")).where(new KeyColumn(
                "propertyName")).build();

        // Values must be added in the builder's column order: the new path first, then the keys
        // orgId, projectId, branchId, path, diagramId, ownerId, propertyName. Each row is matched
        // on its old path as it was read.
        for (PathUpdate u : updates) {
            SqlParams p = batch.paramsFor(updSql);
            p.addString(u.newPath);
            p.addInt(u.orgRef);
            p.addString(u.projectRef);
            p.addString(u.branchRef);
            p.addString(u.oldPath);
            p.addString(u.diagramId);
            p.addString(u.ownerId);
            p.addString(u.propertyName);
            batch.autoFlushIfNeeded();
        }
    }

    private void migrateModels() throws SQLException {
        ModelRow[] models = loadModels();
        if (models.length > 0) {
            PathUpdate[] pending = loadModelProperties(models);
            if (pending.length > 0) {
                updatePaths(pending);
            }
        }
        batch.flush();
    }
}
