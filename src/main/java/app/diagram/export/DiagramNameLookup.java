/*
 * Reads one diagram's name from the schema's diagram table, filtering by org, branch, project and
 * diagram id. Any SQL failure is logged and comes back as a null name.
 */
package app.diagram.export;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import app.jdbc.ParamBinder;
import app.biz.Database;
import app.biz.ReferenceQueryBuilder;
import app.log.Logger;

/**
 * Looks up a diagram name by org, branch, project and diagram id.
 */
public class DiagramNameLookup {
    private final Connection connection;
    private final int orgId;
    private final String branchId;
    private final String projectId;
    private final String schema;
    private final String diagramId;

    public DiagramNameLookup(Connection dbConnection, String schema,
                          int orgId,
                          String project, String branch, String diagram) {
        this.connection = dbConnection;
        this.schema = schema;
        this.orgId = orgId;
        this.projectId = project;
        this.branchId = branch;
        this.diagramId = diagram;
    }

    /**
     * Uses the schema given to the constructor, not a fixed one.
     */
    private ReferenceQueryBuilder selectQuery(String tableName, String[] cols, String[] where) {
        return new ReferenceQueryBuilder(schema, tableName, cols, where);
    }
    /**
     * The filter columns are listed in this order, and the binding in findName has to follow the
     * same order.
     */
    private String buildNameQuery() {
        String[] selectCols = new String[]{"name"};
        String[] filterCols = new String[]{"orgId", "branchId",
                "projectId", "id"};
        return selectQuery("diagram", selectCols, filterCols).build();
    }

    /** Returns the diagram name, or null if there is none or the query fails. */
    public String findName() {
        String name = null;
        // The query string is rebuilt on every call, and the statement is closed by
        // try-with-resources.
        String query = buildNameQuery();
        try (ParamBinder stmt = new ParamBinder(prepare(query))) {
            // The binding is positional: orgId, the default branch of branchId, projectId
            // (empty if null), then the diagram id.
            stmt.setInt(orgId);
            stmt.setString(Database.defaultBranch(branchId));
            stmt.setString(Database.emptyIfNull(projectId));
            stmt.setString(diagramId);
            stmt.execute();
            try (ResultSet rs = stmt.getResultSet()) {
                // The break stops after the first row, so if several rows match, the first one the
                // database returns wins.
                while (rs.next()) {
                    name = rs.getString("name");
                    break;
                }
            }
        } catch (SQLException e) {
            // A failure is logged rather than thrown, so callers cannot tell a failed query from a
            // diagram that has no row.
            Logger.error(e);
        }
        return name;
    }

    private PreparedStatement prepare(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }
}
