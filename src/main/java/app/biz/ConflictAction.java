/*
 * Renders the action part of an ON CONFLICT clause from column refs; ConflictTarget appends this
 * text after its key list.
 */
package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.jdbc.SqlUtil;

/**
 * What an upsert does on a conflict: DO UPDATE SET "x" = EXCLUDED."x", .. for the given columns, or
 * DO NOTHING when there are none.
 */
public class ConflictAction {
    private final ColumnRef[] columns;

    public ConflictAction(ColumnRef[] columns) {
        this.columns = columns;
    }

    String build() {
        if (columns.length == 0) {
            return "DO NOTHING";
        }
        List<String> sets = new ArrayList<>();
        for (ColumnRef column : columns) {
            // EXCLUDED is the row that failed to insert, so each listed column takes the incoming
            // value; column name gives "name" = EXCLUDED."name".
            String c = SqlUtil.quote(column.name);
            sets.add(c + " = EXCLUDED." + c);
        }
        return "DO UPDATE SET " + String.join(", ", sets);
    }
}
