/*
 * Inserts one row into the except-from table linking a relationship connection rule id to a model
 * type; FromWildcardRuleCache reads these rows as types excluded from the rule's from end.
 */
package app.relationship.rules;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.biz.InsertQueryBuilder;
import app.jdbc.ParamBinder;

public class ExceptFromRuleInserter {

    private final Connection connection;
    private final String schemaName;
    private final String modelType;
    private final long ruleId;
    private ParamBinder writer;

    public ExceptFromRuleInserter(Connection connection, String schemaName, String modelType, long ruleId) {
        this.connection = connection;
        this.schemaName = schemaName;
        this.modelType = modelType;
        this.ruleId = ruleId;
    }

    /**
     * Writes a single row per call. Parameters are bound in column order, rule id then model type,
     * and the binder and its statement are closed when the try block ends.
     */
    public void insertRules() throws SQLException {
        String sql = createInsert("relationship_connection_rule_except_from_model_type", new String[]{
            "relationshipConnectionRuleId", "modelType"
        }).toSql();
        try (ParamBinder wtr = new ParamBinder(prepare(sql))) {
            this.writer = wtr;
            // The id is narrowed to int, so it must lie within int range.
            this.writer.setInt((int) this.ruleId);
            this.writer.setString(this.modelType);
            executeInsert();
        }
    }

    private void executeInsert() throws SQLException {
        this.writer.execute();
    }

    private InsertQueryBuilder createInsert(String table, String[] columns) {
        return new InsertQueryBuilder(this.schemaName, table, columns);
    }

    private PreparedStatement prepare(String sql) throws SQLException {
        return this.connection.prepareStatement(sql);
    }
}
