/*
 * Reads the collection items whose property name starts with "shape_list:" and whose value's id is
 * one of the referenced ids, skipping the excluded owners. load keeps the rows and their value ids
 * in two arrays that line up one to one. The other methods only read those arrays, so load must
 * run before hasRows, forEachRow or getItemIds.
 */
package app.diagram.export;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.jdbc.ParamBinder;
import app.biz.Database;
import app.biz.ReferenceQueryBuilder;

/**
 * Loads shape-list collection items from the vpp schema.
 * Keeps the rows and the ids stored in their values for
 * downstream processing.
 */
class ItemReader {
    private final Connection connection;
    private final String schema;
    private final int orgId;
    private final String projectId;
    private final String branchId;
    private final String[] referencedIds;
    private final String[] excludedOwnerIds;
    private final String[] moreExcludedOwnerIds;
    /**
     * This stays null until load runs, so hasRows and forEachRow depend on load having been called
     * first.
     */
    private PropertyRow[] rows = null;
    private String[] itemIds;

    public ItemReader(Connection dbConnection, String schema,
            int orgId, String projectId,
            String branchId, String[] referencedIds, String[] excludedOwnerIds,
            String[] moreExcludedOwnerIds) {
        this.connection = dbConnection;
        this.schema = schema;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.referencedIds = referencedIds;
        this.excludedOwnerIds = excludedOwnerIds;
        this.moreExcludedOwnerIds = moreExcludedOwnerIds;
    }

    /**
     * The query is fixed to the "vpp" schema, and the schema field is not used. The parameters are
     * bound in this order: the three equality columns, then the LIKE pattern, the ANY array, and
     * the two owner filters.
     */
    private static final String rowQuery = new ReferenceQueryBuilder(
            "vpp",
            "property_value_collection_item",
            new String[]{
                    "propertyName",
                    "ownerId",
                    "value",
                    "value->>'id' AS value_id",
                    "itemIndex"
            },
            new String[]{
                    "orgId",
                    "projectId",
                    "branchId"
            }
    )
            .whereLike("propertyName")
            .whereAny("value->>'id'")
            .filterAny("ownerId")
            .filterAny("ownerId")
            .build();

    /**
     * Each call replaces both arrays with a new result. A JDBC error propagates, and the statement
     * and result set are closed either way.
     */
    public void load() throws SQLException {
        List<String> idList = new ArrayList<>();
        List<PropertyRow> rowList = new ArrayList<>();
        try (ParamBinder stmt = new ParamBinder(connection.prepareStatement(rowQuery))) {
            stmt.setInt(orgId);
            stmt.setString(projectId);
            stmt.setString(Database.defaultBranch(branchId));
            // The trailing % matches every property name that begins with "shape_list:".
            stmt.setString("shape_list:%");
            stmt.setArray(connection.createArrayOf("VARCHAR", referencedIds));
            stmt.setArray(connection.createArrayOf("VARCHAR", excludedOwnerIds));
            // A null list excludes nothing; bound as SQL NULL it would exclude every row.
            stmt.setArray(connection.createArrayOf("VARCHAR", moreExcludedOwnerIds == null ? new String[0] : moreExcludedOwnerIds));
            stmt.execute();
            try (ResultSet rs = stmt.getResultSet()) {
                while (rs.next()) {
                    String itemId = rs.getString("value_id");
                    String propertyName = rs.getString("propertyName");
                    String owner = rs.getString("ownerId");
                    Object value = rs.getObject("value");
                    int itemIndex = rs.getInt("itemIndex");
                    // This is added in step with the row, so itemIds[i] is the id inside rows[i]'s
                    // value. It is null when that value has no "id" key.
                    idList.add(itemId);
                    rowList.add(new PropertyRow(propertyName, owner, value, itemIndex));
                }
            }
        }
        itemIds = idList.toArray(new String[0]);
        rows = rowList.toArray(new PropertyRow[0]);
    }

    /**
     * Returns false after a load that found nothing.
     */
    public boolean hasRows() {
        return rows.length > 0;
    }

    /**
     * Handlers are called in the order the rows came back, on the calling thread.
     */
    public void forEachRow(RowHandler h) {
        if (!hasRows()) {
            return;
        }
        for (PropertyRow row : rows) {
            h.handle(row);
        }
    }

    public String[] getItemIds() {
        return itemIds;
    }
}
