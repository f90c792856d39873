/*
 * Renders the full ON CONFLICT clause of an upsert: the quoted key columns in the order given,
 * then the action's own text.
 */
package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.jdbc.SqlUtil;

/**
 * The ON CONFLICT clause of an upsert: the unique key columns and the action.
 */
public class ConflictTarget {
    /** Skips a row that is already stored. */
    public static final ConflictAction DEFAULT_ACTION = new ConflictAction(new ColumnRef[0]);

    private final String[] columns;
    private final ConflictAction action;

    public ConflictTarget(String[] columns, ConflictAction action) {
        this.columns = columns;
        this.action = action;
    }

    String build() {
        List<String> keys = new ArrayList<>();
        for (String column : columns) {
            keys.add(SqlUtil.quote(column));
        }
        // For example, columns {"id"} with DEFAULT_ACTION give ON CONFLICT ("id") DO NOTHING.
        return "ON CONFLICT (" + String.join(", ", keys) + ") " + action.build();
    }
}
