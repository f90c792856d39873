/*
 * Wraps a column name for ConflictAction, which reads the field directly within the package.
 */
package app.biz;

/**
 * A column named in a {@link ConflictAction}.
 */
public class ColumnRef {
    final String name;

    private ColumnRef(String name) {
        this.name = name;
    }

    public static ColumnRef of(String name) {
        return new ColumnRef(name);
    }
}
