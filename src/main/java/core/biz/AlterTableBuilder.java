/*
 * Collects column additions for one table and joins them into a single ALTER TABLE statement.
 */
package core.biz;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds ALTER TABLE "s"."t" ADD COLUMN "c" type, ..
 */
public class AlterTableBuilder {
    private final String schema;
    private final String table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableBuilder(String schema, String table) {
        this.schema = schema;
        this.table = table;
    }

    public AlterTableBuilder addColumn(String name, ColumnType type) {
        // The name goes between double quotes exactly as given.
        columns.add("ADD COLUMN \"" + name + "\" " + type.sqlType);
        return this;
    }

    public String build() {
        // For example, addColumn("c", INT) on "s"."t" gives ALTER TABLE "s"."t" ADD COLUMN "c"
        // integer; with no columns the statement ends after the table name.
        return "ALTER TABLE \"" + schema + "\".\"" + table + "\" " + String.join(", ", columns);
    }
}
