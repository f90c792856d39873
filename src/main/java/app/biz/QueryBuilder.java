/*
 * Renders a DELETE whose conditions are all joined with AND, built from the constructor's columns
 * and an optional array condition.
 */
package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.jdbc.SqlUtil;

/**
 * Builds a DELETE of one table: DELETE FROM "s"."t" WHERE "c1" = ? AND .., with an optional
 * "k" = ANY(?) condition bound last as an array.
 */
public class QueryBuilder {
    private final String table;
    private final List<String> conditions = new ArrayList<>();

    public QueryBuilder(String schema, String table, String[] columns) {
        this.table = SqlUtil.qualifiedName(schema, table);
        // Each column adds an equality test; orgId and projectId give "orgId" = ? AND "projectId"
        // = ?.
        for (String column : columns) {
            conditions.add(SqlUtil.quote(column) + " = ?");
        }
    }

    public QueryBuilder keyColumn(String column) {
        // Added after the constructor's conditions, so its array parameter binds after their
        // values.
        conditions.add(SqlUtil.quote(column) + " = ANY(?)");
        return this;
    }

    public String build() {
        // With no columns and no key column, no WHERE clause is written.
        return "DELETE FROM " + table + (conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions));
    }
}
