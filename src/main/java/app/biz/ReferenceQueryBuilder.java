/*
 * Builds the SELECT text in pieces: the constructor quotes the table and turns each where column
 * into an equality condition, the fluent methods append further conditions, and build joins them
 * all with AND. Parameters bind in condition order, with the constructor's columns first. A
 * parenthesised group grows separately through addCondition and joins the list only when
 * closeConditions runs.
 */
package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.jdbc.SqlUtil;

/**
 * Builds a SELECT of one table: SELECT "a", "b" FROM "s"."t" WHERE "c1" = ? AND .. Further
 * conditions follow in the order they are added, and their parameters are bound in that order.
 */
public class ReferenceQueryBuilder {
    private final String table;
    private final String[] columns;
    private final List<String> conditions = new ArrayList<>();
    /**
     * Text of the group that addCondition is still collecting; null while no group is open.
     */
    private StringBuilder group;

    public ReferenceQueryBuilder(String schema, String table, String[] columns, String[] whereColumns) {
        this.table = SqlUtil.qualifiedName(schema, table);
        this.columns = columns;
        for (String column : whereColumns) {
            conditions.add(SqlUtil.quote(column) + " = ?");
        }
    }

    /** Keeps rows whose column is in the array bound here. */
    public ReferenceQueryBuilder whereAny(String column) {
        conditions.add(SqlUtil.quote(column) + " = ANY(?)");
        return this;
    }

    public ReferenceQueryBuilder whereIn(String column) { return whereAny(column); }

    public ReferenceQueryBuilder referenceColumn(String column) { return whereAny(column); }

    /** Leaves out rows whose column is in the array bound here. */
    public ReferenceQueryBuilder filterAny(String column) {
        conditions.add(SqlUtil.quote(column) + " <> ALL(?)");
        return this;
    }

    public ReferenceQueryBuilder ownerColumn(String column) { return filterAny(column); }

    public ReferenceQueryBuilder whereLike(String column) {
        conditions.add(SqlUtil.quote(column) + " LIKE ?");
        return this;
    }

    /**
     * Adds a condition to a parenthesised group; the connector joins it to the previous condition
     * of the group (the first one's connector is ignored, the group joins the others with AND).
     */
    public ReferenceQueryBuilder addCondition(String column, String operator, String connector) {
        // Example: addCondition("a", "=", "AND") then addCondition("b", "<", "OR") then
        // closeConditions adds ("a" = ? OR "b" < ?) as one condition.
        if (group == null) {
            group = new StringBuilder("(");
        } else {
            group.append(' ').append(connector).append(' ');
        }
        group.append(SqlUtil.quote(column)).append(' ').append(operator).append(" ?");
        return this;
    }

    /**
     * Needs a group opened by addCondition; afterwards the next addCondition starts a fresh group.
     */
    public ReferenceQueryBuilder closeConditions() {
        conditions.add(group.append(')').toString());
        group = null;
        return this;
    }

    /**
     * A group that was never closed is not included. Example: columns {"a", "b"}, where columns
     * {"c"}, then whereAny("x") gives SELECT "a", "b" FROM "s"."t" WHERE "c" = ? AND "x" = ANY(?);
     * with no conditions the WHERE clause is left out.
     */
    public String build() {
        List<String> items = new ArrayList<>();
        for (String column : columns) {
            items.add(SqlUtil.quote(column));
        }
        return "SELECT " + String.join(", ", items) + " FROM " + table
                + (conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions));
    }

    public String toSql() { return build(); }
}
