/*
 * Loads relationship connection rules from the model registry into the database. importAll walks
 * every registered model type, keeps only relationship type definitions, and for each of their
 * ends writes one rule row with its from and to types, then its except-from and except-to rows
 * through the PaneSchemaWriter. The id returned by each rule insert becomes the foreign key of its
 * exception rows, so a rule must be written before its exceptions.
 */
package app.relationship.rules;

import java.sql.Connection;
import java.sql.SQLException;

import app.batch.PaneSchemaWriter;
import app.batch.SqlParams;
import app.biz.InsertQueryBuilder;
import platform.model.ModelElement;
import platform.model.RelationshipEnd;
import platform.model.RelationshipTypeDef;
import app.registry.ModelRegistry;

public class RuleSetImporter {

    private final Connection connection;
    private final PaneSchemaWriter store;
    private final String schemaName;

    public RuleSetImporter(Connection connection, PaneSchemaWriter store, String schemaName) {
        this.connection = connection;
        this.store = store;
        this.schemaName = schemaName;
    }

    public void importAll() throws SQLException {
        String[] modelTypes = ModelRegistry.getInstance().getModelTypes();
        // A SQLException from any insert ends the whole import.
        for (String modelType : modelTypes) {
            importModelType(modelType);
        }
    }

    private void importModelType(String modelType) throws SQLException {
        ModelElement modelEntity = ModelRegistry.getInstance().getElement(modelType);
        // Model types that are not relationship definitions carry no connection rules and are
        // skipped.
        if (!(modelEntity instanceof RelationshipTypeDef)) {
            return;
        }
        importModelRules((RelationshipTypeDef)modelEntity);
    }

    private void importModelRules(RelationshipTypeDef rel) throws SQLException {
        RelationshipEnd[] rules = rel.getEnds();
        // A relationship type without ends writes nothing.
        if (rules == null || rules.length == 0) {
            return;
        }
        for (RelationshipEnd rule : rules) {
            importRule(rule, rel);
        }
    }

    /**
     * Each rule row is inserted before its exceptions, because those exceptions reference its
     * returned id. A bidirectional rule with distinct ends also writes the reversed pair, for
     * example A to B plus B to A, and gives it the exception lists swapped. When both ends
     * are equal, the reversed row would repeat the original, so only one is written.
     */
    private void importRule(RelationshipEnd rule, RelationshipTypeDef relType) throws SQLException {
        String relationshipGroup = relType.getModelType();
        String from = rule.getFromType();
        String to = rule.getToType();
        long ruleId = insertRuleRecord(relationshipGroup, from, to);
        if (rule.isBidirectional()) {
            if (!from.equals(to)) {
                long bidiRuleId = insertRuleRecord(relationshipGroup, to, from);
                // The reversed rule starts at the original to end, so the original except-to list
                // becomes its except-from list, and the other way round.
                importExceptFrom(rule.getExceptTo(), bidiRuleId);
                importExceptTo(rule.getExceptFrom(), bidiRuleId);
            }
        }
        importExceptFrom(rule.getExceptFrom(), ruleId);
        importExceptTo(rule.getExceptTo(), ruleId);
    }

    private void importExceptFrom(String[] excludeFrom, long ruleId) throws SQLException {
        // A null or empty list writes no rows; otherwise each listed type gets one row, duplicates
        // included.
        if (excludeFrom == null || excludeFrom.length == 0) {
            return;
        }
        for (String fromType : excludeFrom) {
            insertExceptFrom(fromType, ruleId);
        }
    }

    private void importExceptTo(String[] excludeTo, long ruleId) throws SQLException {
        if (excludeTo == null || excludeTo.length == 0) {
            return;
        }
        for (String toType : excludeTo) {
            insertExceptTo(toType, ruleId);
        }
    }

    private void insertExceptFrom(String modelType, long ruleId) throws SQLException {
        String sql = new InsertQueryBuilder(this.schemaName, "relationship_connection_rule_except_from_model_type", new String[] {
            "relationshipConnectionRuleId", "modelType"
        }).toSql();
        // A fresh parameter set per insert, filled in column order: rule id, then model type.
        SqlParams params = SqlParams.obtain();
        // The rule id is narrowed to int and must fit that range.
        params.addInt((int)ruleId);
        params.addString(modelType);
        this.store.insert(sql, params);
    }

    private void insertExceptTo(String modelType, long ruleId) throws SQLException {
        String sql = new InsertQueryBuilder(this.schemaName, "relationship_connection_rule_except_to_model_type", new String[] {
            "relationshipConnectionRuleId", "modelType"
        }).toSql();
        SqlParams params = SqlParams.obtain();
        params.addInt((int) ruleId);
        params.addString(modelType);
        this.store.insert(sql, params);
    }

    /**
     * Values are added in column order: relationship type, from type, to type. The long returned
     * by store.insert is taken as the new row's id.
     */
    private long insertRuleRecord(String relationshipGroup, String from, String to) throws SQLException {
        String sql = new InsertQueryBuilder(schemaName, "relationship_connection_rule", new String[] {
            "relationshipModelType", "fromModelType", "toModelType"
        }).toSql();
        SqlParams params = SqlParams.obtain();
        params.addString(relationshipGroup);
        params.addString(from);
        params.addString(to);
        return this.store.insert(sql, params);
    }

}
