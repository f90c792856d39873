/*
 * Collects writes to the pane and meta-model schema tables through one BatchExecutor. That
 * executor is built over twelve INSERT prefixes, one per table. Each public method hands its call
 * straight to the executor. As a result, parameter handling, batching and flush order are decided
 * entirely by BatchExecutor, and this class adds no state of its own.
 */
package app.batch;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Accumulates prepared statements and batches them. Used for the meta-model schema and
 * pane objects writes (model_pane, model_pane_tab, etc.).
 */
public class PaneSchemaWriter {
    private final BatchExecutor statements;

    /**
     * Each entry names only the start of an INSERT, with its schema and table, not a complete
     * statement; the whole array goes to the BatchExecutor constructor.
     */
    private static final String[] SQL_STATEMENTS = {
        "INSERT INTO \"vpp\".\"model_pane\"",
        "INSERT INTO \"vpp\".\"model_pane_tab\"",
        "INSERT INTO \"vpp\".\"model_pane_tab_property\"",
        "INSERT INTO \"vpp\".\"diagram_pane\"",
        "INSERT INTO \"vpp\".\"diagram_pane_tab\"",
        "INSERT INTO \"vpp\".\"diagram_pane_tab_property\"",
        "INSERT INTO \"vpp\".\"diagram_type_model_type\"",
        "INSERT INTO \"vpp\".\"model_pane_mapping_tab\"",
        "INSERT INTO \"vpp\".\"model_pane_mapping_tab_field\"",
        "INSERT INTO \"vpp\".\"searchable_property_name\"",
        "INSERT INTO \"vpp\".\"relationship_model_type\"",
        "INSERT INTO \"vpp\".\"meta_model_element_schema\"",
    };

    public PaneSchemaWriter(Connection conn) {
        this.statements = new BatchExecutor(conn, SQL_STATEMENTS);
    }

    public SqlParams query(String sql) {
        return statements.paramsFor(sql);
    }

    public void reset() {
        statements.autoFlushIfNeeded();
    }

    public void flush() throws SQLException {
        statements.flush();
    }

    /**
     * Passes the sql and bound params to executeInsert and returns its long result unchanged.
     */
    public long insert(String sql, SqlParams params) throws SQLException {
        return statements.executeInsert(sql, params);
    }
}
