/*
 * Fetches the "name" property of model elements whose owner id is in the given list, in one query,
 * and returns them as a map from owner id to value. CollectionExporter uses this to fill in the
 * names of collection items.
 */
package app.diagram.export;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import app.jdbc.ParamBinder;
import app.biz.Database;
import app.biz.ReferenceQueryBuilder;

/**
 * Loads the "name" property values of the given model elements from
 * the vpp schema, returning a map of ownerId to name.
 */
class ValuesLoader {
    private final Connection connection;
    private final String schema;
    private final int orgId;
    private final String projectId;
    private final String branchId;
    private final String[] ownerIds;

    public ValuesLoader(Connection dbConnection, String schema,
            int orgId, String projectId,
            String branchId, String[] ownerIdList) {
        this.connection = dbConnection;
        this.schema = schema;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.ownerIds = ownerIdList;
    }

    /**
     * The parameters are positional: the five equality columns in this order, then the ANY array
     * of owner ids last. The schema field is not used in this query.
     */
    private static final String valuesQuery = new ReferenceQueryBuilder(
            "vpp", "property_value",
            new String[]{"ownerId", "value"},
            new String[]{"orgId", "projectId",
                    "branchId", "ownerKind", "propertyName"}
    )
            .whereAny("ownerId")
            .build();

    /**
     * Returns a new HashMap each call, empty when no rows match. A JDBC error propagates, and the
     * statement is closed either way.
     */
    public Map<String, String> loadValues() throws SQLException {
        Map<String, String> values = new HashMap<>();
        try (ParamBinder stmt = new ParamBinder(connection.prepareStatement(valuesQuery))) {
            stmt.setInt(orgId);
            stmt.setString(projectId);
            stmt.setString(Database.defaultBranch(branchId));
            // These two constants fill the ownerKind and propertyName filters, so only model
            // element name rows are read.
            stmt.setString("model_element");
            stmt.setString("name");
            stmt.setArray(connection.createArrayOf("VARCHAR", ownerIds));
            stmt.execute();
            try (ResultSet rs = stmt.getResultSet()) {
                while (rs.next()) {
                    String owner = rs.getString("ownerId");
                    String value = rs.getString("value");
                    // If one owner has several rows, the last one returned overwrites the earlier
                    // ones.
                    values.put(owner, value);
                }
            }
        }
        return values;
    }
}
