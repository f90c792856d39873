/*
 * Renders a one-row INSERT for a schema-qualified table and a fixed column list.
 */
package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.jdbc.SqlUtil;

/**
 * Builds a plain INSERT of one row: INSERT INTO "s"."t" ("c1", ..) VALUES (?, ..).
 */
public class InsertQueryBuilder {
    private final String table;
    private final String[] columns;

    public InsertQueryBuilder(String schema, String table, String... columns) {
        this.table = SqlUtil.qualifiedName(schema, table);
        this.columns = columns;
    }

    public String toSql() {
        List<String> names = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        // Names and marks grow together, so there is one ? per column; columns a and b give ("a",
        // "b") VALUES (?, ?).
        for (String column : columns) {
            names.add(SqlUtil.quote(column));
            marks.add("?");
        }
        return "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", marks) + ")";
    }

    /**
     * Gives the same text as toSql and rebuilds it on each call.
     */
    public String getStatement() { return toSql(); }
}
