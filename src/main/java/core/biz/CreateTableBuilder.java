/*
 * Accumulates column, primary-key and foreign-key clauses and assembles them into one CREATE TABLE
 * statement. Columns are emitted first, then the PRIMARY KEY clause, then the constraints. The
 * static quote helper is also used by StatementFactory for its column lists.
 */
package core.biz;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds CREATE TABLE "s"."t" (columns, PRIMARY KEY (..), CONSTRAINT .. FOREIGN KEY ..). Columns keep
 * the order they are added in; primary key columns are NOT NULL.
 */
public class CreateTableBuilder {
    private final String schema;
    private final String table;
    private final List<String> columns = new ArrayList<>();
    private final List<String> primaryKey = new ArrayList<>();
    private final List<String> constraints = new ArrayList<>();

    public CreateTableBuilder(String schema, String table) {
        this.schema = schema;
        this.table = table;
    }

    public CreateTableBuilder primaryKey(String name, ColumnType type) {
        // A key column is also a column, so it takes its place in the column list in call order,
        // followed by NOT NULL.
        columns.add("\"" + name + "\" " + type.sqlType + " NOT NULL");
        // Key columns are kept separately as well, in call order, and that order becomes the order
        // of the PRIMARY KEY clause.
        primaryKey.add("\"" + name + "\"");
        return this;
    }

    public CreateTableBuilder column(String name, ColumnType type) {
        columns.add("\"" + name + "\" " + type.sqlType);
        return this;
    }

    public CreateTableBuilder foreignKey(String name, String[] columns, String refSchema, String refTable, String[] refColumns, ReferentialAction onDelete) {
        // For example, foreignKey("fk", {"a"}, "s", "r", {"id"}, Cascade) gives CONSTRAINT "fk"
        // FOREIGN KEY ("a") REFERENCES "s"."r" ("id") ON DELETE CASCADE.
        constraints.add("CONSTRAINT \"" + name + "\" FOREIGN KEY (" + quote(columns) + ") REFERENCES \"" + refSchema + "\".\""
                + refTable + "\" (" + quote(refColumns) + ") ON DELETE " + onDelete.sql);
        return this;
    }

    public String build() {
        // The columns are copied into a new list, so build() can be called more than once without
        // adding the key clause twice.
        List<String> parts = new ArrayList<>(columns);
        // A table with no key column gets no PRIMARY KEY clause.
        if (!primaryKey.isEmpty()) {
            parts.add("PRIMARY KEY (" + String.join(", ", primaryKey) + ")");
        }
        parts.addAll(constraints);
        return "CREATE TABLE \"" + schema + "\".\"" + table + "\" (" + String.join(", ", parts) + ")";
    }

    /**
     * Wraps each name in double quotes and joins them with ", "; {"a", "b"} gives "a", "b", and an
     * empty array gives an empty string.
     */
    static String quote(String[] names) {
        List<String> quoted = new ArrayList<>();
        for (String name : names) {
            quoted.add("\"" + name + "\"");
        }
        return String.join(", ", quoted);
    }
}
