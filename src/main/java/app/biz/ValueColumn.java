/*
 * Names a column for the SET list; UpdateQueryBuilder reads name directly.
 */
package app.biz;

/**
 * A column of an {@link UpdateQueryBuilder} statement that goes into the SET list.
 */
public class ValueColumn {
    final String name;

    public ValueColumn(String name) {
        this.name = name;
    }
}
