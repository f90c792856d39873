/*
 * ON DELETE actions for foreign keys, each paired with its SQL keyword.
 */
package core.biz;

/**
 * The ON DELETE action of a foreign key.
 */
public enum ReferentialAction {
    Cascade("CASCADE");

    /**
     * Read by CreateTableBuilder.foreignKey.
     */
    final String sql;

    ReferentialAction(String sql) {
        this.sql = sql;
    }
}
