/*
 * Holds a column name in a field readable only within the package.
 */
package app.biz;

/**
 * A column of an {@link UpdateQueryBuilder} statement that goes into the WHERE clause.
 */
public class KeyColumn {
    final String name;

    public KeyColumn(String name) {
        this.name = name;
    }
}
