/*
 * The column types that the DDL builders accept, each carrying the SQL type text they emit.
 */
package core.biz;

/**
 * Column types of the DDL builders, with their SQL names.
 */
public enum ColumnType {
    STRING("text"),
    INT("integer");

    /**
     * Package-private, so only the core.biz builders read it.
     */
    final String sqlType;

    ColumnType(String sqlType) {
        this.sqlType = sqlType;
    }
}
