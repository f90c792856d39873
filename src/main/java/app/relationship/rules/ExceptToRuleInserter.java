/*
 * Inserts one row into the except-to table linking a relationship connection rule id to a model
 * type; ToWildcardRuleCache reads these rows as types excluded from the rule's to end.
 */
package app.relationship.rules;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.biz.InsertQueryBuilder;
import app.jdbc.ParamBinder;

public class ExceptToRuleInserter {

    private final Connection connection;
    private final String schemaName;
    private final String modelType;
    private final long ruleId;
    private ParamBinder writer;

    public ExceptToRuleInserter(Connection connection, String schemaName, String modelType, long ruleId) {
        this.connection = connection;
        this.schemaName = schemaName;
        this.modelType = modelType;
        this.ruleId = ruleId;
    }

    /**
     * One row per call. Binding follows the column order, rule id then model type, and closing the
     * binder at the end of the try block releases the statement.
     */
    public void insertRules() throws SQLException {
        String sql = createInsert("relationship_connection_rule_except_to_model_type", new String[] {
            "relationshipConnectionRuleId", "modelType"
        }).toSql();
        try (ParamBinder wtr = new ParamBinder(prepare(sql))) {
            writer = wtr;
            // The id is narrowed to int and must fit that range.
            writer.setInt((int) ruleId);
            writer.setString(modelType);
            executeInsert();
        }
    }

    private void executeInsert() throws SQLException {
        writer.execute();
    }

    private InsertQueryBuilder createInsert(String table, String[] columns) {
        return new InsertQueryBuilder(this.schemaName, table, columns);
    }

    private PreparedStatement prepare(String sql) throws SQLException {
        return this.connection.prepareStatement(sql);
    }
}
