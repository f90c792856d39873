/*
 * Upserts one property value and its collection items through a batch statement factory. write
 * binds one or two property_value rows, then one collection-item row per array element, and
 * finally resets the factory. For each SQL string the factory hands out a parameter sink that
 * receives values positionally. Both SQL strings are built once in the static block as upserts,
 * each with a conflict target and a set of columns to act on, so the binding order in this class
 * is tied to the column lists defined there.
 */
package app.diagram.export;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.batch.SqlParams;
import app.biz.Database;
import app.jdbc.SqlUtil;
import app.biz.ColumnRef;
import app.biz.ConflictAction;
import app.biz.ConflictTarget;
import app.biz.UpsertBuilder;

/**
 * Writes one property value into the property_value tables:
 * <ul>
 *   <li>a property_value row, plus a second row carrying the model address
 *       when the value has a source;</li>
 *   <li>when the value is a collection, one property_value_collection_item
 *       row per item.</li>
 * </ul>
 * All rows go through the supplied batch store.
 */
public class PropertyValueWriter {

    private final Connection con;
    private final int orgId;
    private final String projectId;
    private final String branchId;
    private final String ownerId;
    private final String ownerKind;
    private final String ownerElementType;
    private final String propertyName;
    private final String path;
    private final String category;
    private final String diagramId;
    private final String safeDiagramId;
    private final String propertyDisplayName;
    /**
     * May be null. In that case only the first property row is written, with SQL nulls for value,
     * label, count and searchable fields, and no items are written.
     */
    private final ValueHolder propertyValue;
    private final String nonCompositeOwnerId;
    /**
     * Hands out a parameter sink per SQL string; write resets it once all rows are bound.
     */
    private final app.batch.PropertyValueWriter statementFactory;
    private static final String propertyValueSql;
    private static final String collectionItemSql;

    PropertyValueWriter(Connection con, int orgId, String projectId, String branchId, String ownerId, String ownerKind,
                        String ownerElementType, String propertyName, String path, String category, String diagramId,
                        String propertyDisplayName, ValueHolder propertyValue, String nonCompositeOwnerId,
                        app.batch.PropertyValueWriter statementFactory) {
        this.con = con;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.ownerId = ownerId;
        this.ownerKind = ownerKind;
        this.ownerElementType = ownerElementType;
        this.propertyName = propertyName;
        this.path = path;
        this.category = category;
        this.diagramId = diagramId;
        // A null diagramId is bound as "" in every row.
        this.safeDiagramId = diagramId == null ? "" : diagramId;
        this.propertyDisplayName = propertyDisplayName;
        this.propertyValue = propertyValue;
        this.nonCompositeOwnerId = nonCompositeOwnerId;
        this.statementFactory = statementFactory;
    }

    /**
     * Both statements share the builder's first argument "vpp" and pass their table name as the
     * second argument.
     */
    private static UpsertBuilder createUpsert(String alias, String[] columns) {
        return new UpsertBuilder("vpp", alias, columns);
    }

    /**
     * Order: property rows first, then collection items, then reset. Each row takes its own
     * statement from the factory.
     */
    public void write() throws SQLException {
        writePropertyRows();
        writeCollectionItems();
        statementFactory.reset();
    }

    /**
     * Nothing is written when the value is missing or holds no array, and an empty array also
     * writes nothing. Every element must be a JSON object, because getJSONObject is used.
     */
    private void writeCollectionItems() throws SQLException, NoSuchElementException, IllegalArgumentException {
        boolean isArr = propertyValue != null && propertyValue.hasArray();
        if (!isArr) {
            return;
        }
        JSONArray jsonArray = propertyValue.getArray();
        int ln = jsonArray.length();
        for (int i = 0; i < ln; i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            writeItem(i, jo);
        }
    }

    private void writeItem(int ix, JSONObject jo) throws SQLException {
        SqlParams s = statementFactory.query(collectionItemSql);
        bindItem(s, ix, jo);
    }

    /**
     * Eight bindings in collectionItemSql column order. The index is the element's position, so
     * the third element gets 2, and that index together with the six key values forms the conflict
     * target.
     */
    private void bindItem(SqlParams s, int ix, JSONObject jo) throws SQLException {
        s.addInt(orgId);
        s.addString(Database.emptyIfNull(projectId));
        s.addString(Database.defaultBranch(branchId));
        s.addString(ownerId);
        s.addString(propertyName);
        s.addString(safeDiagramId);
        s.addInt(ix);
        s.addObject(SqlUtil.jsonbObject(jo));
    }

    /**
     * The second row reuses every binding but three. For property name "d1" and display name "Size"
     * it gets "d1ModelAddress" and "Size model address", and its value slot takes the source detail
     * instead of the label.
     */
    private void writePropertyRows() throws SQLException {
        // First row: the property itself and its value.
        bindRow(propertyValueStatement(), false);
        // Second row: present only when the value has a source, recording
        // its model address.
        if (propertyValue != null && propertyValue.hasSource()) {
            bindRow(propertyValueStatement(), true);
        }
    }

    private SqlParams propertyValueStatement() {
        return statementFactory.query(propertyValueSql);
    }

    /**
     * Binds sixteen values in propertyValueSql column order. Adding or reordering a column in the
     * static block needs the same change here.
     */
    private void bindRow(SqlParams s2, boolean isModelRef) throws SQLException {
        s2.addInt(orgId);
        s2.addString(Database.emptyIfNull(projectId));
        s2.addString(Database.defaultBranch(branchId));
        s2.addString(ownerId);
        String rowPropertyName = isModelRef ? propertyName + "ModelAddress" : propertyName;
        s2.addString(rowPropertyName);
        s2.addString(safeDiagramId);
        s2.addString(ownerKind);
        s2.addString(ownerElementType);
        s2.addString(path);
        s2.addString(category);
        String dpName = isModelRef ? (propertyDisplayName + " model address") : propertyDisplayName;
        s2.addString(dpName);
        // The value slot, label text, item count, searchable fields and non-composite owner follow
        // in the same order for both rows.
        bindValueSlot(s2, isModelRef);
        bindValueText(s2);
        bindCount(s2);
        bindValueArray(s2);
        s2.addString(nonCompositeOwnerId);
    }

    /**
     * Binds a text array of searchable fields, or a SQL null array when searchableFields returns
     * null.
     */
    private void bindValueArray(SqlParams s2) throws SQLException {
        String[] sfs = searchableFields();
        if (sfs != null) {
            s2.addArray(con.createArrayOf("text", sfs));
        } else {
            s2.addArray((Array) null);
        }
    }

    /**
     * Columns come only from a non-empty array value. A missing value, a value without an array,
     * or an array of zero items yields null. An array of three items yields its getColumns result.
     */
    private String[] searchableFields() {
        String[] sfs = null;
        boolean is = propertyValue != null && propertyValue.hasArray();
        if (is) {
            int l = propertyValue.getArray().length();
            if (l == 0) {
                return sfs;
            } else {
                sfs = propertyValue.getColumns();
            }
        }
        return sfs;
    }

    /**
     * The label text fills the valueForSearch column, or a VARCHAR null when there is no value or
     * no label.
     */
    private void bindValueText(SqlParams s2) {
        String vt = valueText();
        if (vt != null) {
            s2.addString(vt);
        } else {
            s2.addNull(Types.VARCHAR);
        }
    }

    private String valueText() {
        if (propertyValue == null) {
            return null;
        }
        return propertyValue.getLabel();
    }

    /**
     * Binds the array length, so an empty array binds 0 even though its searchable fields are
     * null; a value without an array binds an INTEGER null.
     */
    private void bindCount(SqlParams s) {
        boolean is = propertyValue != null && propertyValue.hasArray();
        if (is) {
            s.addInt(propertyValue.getArray().length());
        } else {
            s.addNull(Types.INTEGER);
        }
    }

    /**
     * A plain value takes precedence over a source, and then the same string goes into both rows.
     * Only a source-only value differs between rows: its label goes into the first row and its
     * detail into the second.
     */
    private void bindValueSlot(SqlParams s2, boolean isModelRef) {
        if (propertyValue == null) {
            s2.addNull(Types.VARCHAR);
            return;
        }
        if (propertyValue.hasValue()) {
            s2.addString(propertyValue.getValue());
        } else if (propertyValue.hasSource()) {
            Labeled ml = propertyValue.getSource();
            String fl = isModelRef ? ml.getDetail() : ml.getLabel();
            s2.addString(fl);
        } else {
            s2.addNull(Types.VARCHAR);
        }
    }

    /**
     * Columns the property_value upsert acts on when a row with the same org, project, branch,
     * owner, property name and diagram id exists.
     */
    private static ConflictAction buildKeyColumns() {
        return new ConflictAction(new ColumnRef[]{
                ColumnRef.of("ownerKind"),
                ColumnRef.of("ownerElementType"),
                ColumnRef.of("path"),
                ColumnRef.of("category"),
                ColumnRef.of("propertyDisplayName"),
                ColumnRef.of("value"),
                ColumnRef.of("collectionItemCount"),
                ColumnRef.of("nonCompositeOwnerId")
            });
    }

    /**
     * On a conflict, the collection item upsert acts only on the value column.
     */
    private static ConflictAction buildValueColumns() {
        return new ConflictAction(new ColumnRef[]{
                ColumnRef.of("value")
            });
    }

    static {
        // These column lists fix the binding order used by bindRow (sixteen columns) and bindItem
        // (eight).
        ConflictAction keyColumns = buildKeyColumns();
        propertyValueSql = createUpsert("property_value", new String[]{"orgId", "projectId", "branchId", "ownerId",
            "propertyName", "diagramId", "ownerKind", "ownerElementType", "path", "category",
            "propertyDisplayName", "value", "valueForSearch", "collectionItemCount",
            "collectionItemSearchableFields", "nonCompositeOwnerId"})
            .onConflict(new ConflictTarget(new String[]{"orgId", "projectId", "branchId", "ownerId", "propertyName",
                "diagramId"}, keyColumns)).build();
        ConflictAction valueColumns = buildValueColumns();
        collectionItemSql = createUpsert("property_value_collection_item", new String[]{"orgId", "projectId",
            "branchId", "ownerId", "propertyName", "diagramId", "itemIndex", "value"})
            .onConflict(new ConflictTarget(new String[]{"orgId", "projectId", "branchId", "ownerId", "propertyName",
                "diagramId", "itemIndex"}, valueColumns)).build();
    }

}
