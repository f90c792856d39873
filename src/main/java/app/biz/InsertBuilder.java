package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.jdbc.SqlUtil;

/**
 * Builds an UPDATE of one table: UPDATE "s"."t" SET "v1" = ?, .. WHERE "k1" = ? AND .. The values
 * are bound first, then the keys, each in the order added.
 */
public class InsertBuilder {
    private final String table;
    private final List<String> values = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();

    public InsertBuilder(String schema, String table) {
        this.table = SqlUtil.qualifiedName(schema, table);
    }

    public InsertBuilder add(ValueColumn column) {
        values.add(SqlUtil.quote(column.name) + " = ?");
        return this;
    }

    public InsertBuilder add(KeyColumn column) {
        keys.add(SqlUtil.quote(column.name) + " = ?");
        return this;
    }

    public InsertBuilder addValue(ValueColumn column) { return add(column); }

    public InsertBuilder set(ValueColumn column) { return add(column); }

    public InsertBuilder addKey(KeyColumn column) { return add(column); }

    public InsertBuilder where(KeyColumn column) { return add(column); }

    public String build() {
        return "UPDATE " + table + " SET " + String.join(", ", values)
                + (keys.isEmpty() ? "" : " WHERE " + String.join(" AND ", keys));
    }
}
