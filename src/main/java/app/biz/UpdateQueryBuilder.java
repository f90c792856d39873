/*
 * Collects SET and WHERE parts in separate lists, each add overload choosing the list by its
 * argument type, and build joins them into one UPDATE text.
 */
package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.jdbc.SqlUtil;

/**
 * Builds an UPDATE of one table: UPDATE "s"."t" SET "v1" = ?, .. WHERE "k1" = ? AND .. The values
 * are bound first, then the keys, each in the order added.
 */
public class UpdateQueryBuilder {
    private final String table;
    private final List<String> values = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();

    public UpdateQueryBuilder(String schema, String table) {
        this.table = SqlUtil.qualifiedName(schema, table);
    }

    public UpdateQueryBuilder add(ValueColumn column) {
        values.add(SqlUtil.quote(column.name) + " = ?");
        return this;
    }

    public UpdateQueryBuilder add(KeyColumn column) {
        keys.add(SqlUtil.quote(column.name) + " = ?");
        return this;
    }

    public UpdateQueryBuilder addValue(ValueColumn column) { return add(column); }

    public UpdateQueryBuilder set(ValueColumn column) { return add(column); }

    public UpdateQueryBuilder addKey(KeyColumn column) { return add(column); }

    public UpdateQueryBuilder where(KeyColumn column) { return add(column); }

    /**
     * Values bind before keys whatever the call order: where(k) then set(v) still gives SET "v" =
     * ? WHERE "k" = ?, with v at index 1 and k at 2. With no keys there is no WHERE clause, so
     * every row is updated.
     */
    public String build() {
        return "UPDATE " + table + " SET " + String.join(", ", values)
                + (keys.isEmpty() ? "" : " WHERE " + String.join(" AND ", keys));
    }
}
