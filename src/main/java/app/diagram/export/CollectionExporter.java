/*
 * Finds the shape-list collection items whose stored value refers to one of the given ids, and
 * writes each item's JSON back with a "name" key holding that element's stored name. The flow has
 * three steps. ItemReader returns the rows and the ids inside their values, ValuesLoader maps
 * those ids to names, and each row is then parsed, given its name and queued as one parameterized
 * statement on the shared PropertyValueWriter. The rows and the name map are kept in fields
 * between these steps, so the steps must run in this order.
 */
package app.diagram.export;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import org.json.JSONObject;
import org.postgresql.util.PGobject;

import app.batch.PropertyValueWriter;
import app.batch.SqlParams;
import app.jdbc.SqlUtil;
import app.biz.Database;
import app.biz.UpdateQueryBuilder;
import app.biz.KeyColumn;
import app.biz.ValueColumn;
import app.log.Logger;

/**
 * Queues inserts of shape-list collection items, each with the name of
 * the element it refers to filled in. Rows are read by {@link ItemReader},
 * names are loaded by {@link ValuesLoader}.
 */
public class CollectionExporter {
    private final PropertyValueWriter store;
    private ItemReader itemReader;
    private final Connection connection;
    private final int orgId;
    private final String branchId;
    private final String[] referencedIds;
    private final String[] excludedOwnerIds;
    private final String[] moreExcludedOwnerIds;
    private final String schema;
    private final String projectId;
    private String[] itemIds;
    private Map<String, String> namesById;

    public CollectionExporter(Connection dbConnection, String schema,
            int orgId, String projectId,
            String branchId, String[] referencedIds, String[] excludedOwnerIds,
            String[] moreExcludedOwnerIds, PropertyValueWriter store) {
        this.connection = dbConnection;
        this.schema = schema;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.referencedIds = referencedIds;
        this.excludedOwnerIds = excludedOwnerIds;
        this.moreExcludedOwnerIds = moreExcludedOwnerIds;
        this.store = store;
    }

    /**
     * Returns quietly when nothing matches. An SQLException from the flush, the read or the name
     * load propagates to the caller, but one raised while queuing a single row is only logged.
     */
    public void export() throws SQLException {
        // The queued name rows of the updated models are written first, so the reads below see them.
        store.flush();
        itemReader = new ItemReader(connection, schema, orgId, projectId,
                branchId, referencedIds, excludedOwnerIds, moreExcludedOwnerIds);
        itemReader.load();
        // getItemIds holds one entry per row, so an empty read also means there are no ids to look
        // up.
        if (!itemReader.hasRows()) {
            return;
        }
        itemIds = itemReader.getItemIds();
        if (itemIds.length == 0) {
            return;
        }
        // This must be set before forEachRow, because exportRow reads it through nameFor for every
        // row.
        namesById = loadNames();
        // Each row's SQLException is caught here, so one row that fails to queue does not stop the
        // rest.
        itemReader.forEachRow(new RowHandler() {
            @Override
            public void handle(PropertyRow row) {
                try {
                    exportRow(row);
                } catch (SQLException e) {
                    Logger.error(e);
                }
            }
        });
    }

    private Map<String, String> loadNames() throws SQLException {
        ValuesLoader v = new ValuesLoader(connection, schema, orgId, projectId,
                branchId, itemIds);
        return v.loadValues();
    }

    private String nameFor(String itemId) {
        return namesById.get(itemId);
    }

    private void exportRow(PropertyRow row) throws SQLException {
        String prop = row.getPropertyName();
        String ownerId = row.getOwnerId();
        Object value = row.getValue();
        int index = row.getItemIndex();
        // Only values that the driver returns as PGobject (the jsonb column) are handled; a null
        // or any other type skips the row.
        if (!(value instanceof PGobject)) {
            return;
        }
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(((PGobject) value).getValue());
        } catch (org.json.JSONException e) {
            Logger.error(e);
        }
        // A value that is not valid JSON was logged above and leaves dataObj null, so that row is
        // skipped.
        if (dataObj == null) {
            return;
        }
        String itemId = dataObj.getString("id");
        // Returns null when no name row was loaded for this id.
        String name = nameFor(itemId);
        dataObj.put("name", name);
        // The parameters are positional and follow the builder's column order: the JSON value
        // first, then orgId, projectId, branch, ownerId, propertyName and itemIndex as keys.
        SqlParams stmt = store.query(itemInsertSql);
        stmt.addObject(SqlUtil.jsonbObject(dataObj));
        stmt.addInt(orgId);
        stmt.addString(projectId);
        // The branch goes through defaultBranch here, as it does in the reads, so the write
        // matches the same rows.
        stmt.addString(Database.defaultBranch(branchId));
        stmt.addString(ownerId);
        stmt.addString(prop);
        stmt.addInt(index);
    }

    /**
     * Built once per class: value is the single ValueColumn, and the six KeyColumns come after it
     * in the order the parameters are added in exportRow.
     */
    private static final String itemInsertSql = new UpdateQueryBuilder("vpp",
            "property_value_collection_item")
            .add(new ValueColumn("value"))
            .add(new KeyColumn("orgId"))
            .add(new KeyColumn("projectId"))
            .add(new KeyColumn("branchId"))
            .add(new KeyColumn("ownerId"))
            .add(new KeyColumn("propertyName"))
            .add(new KeyColumn("itemIndex"))
            .build();
}
