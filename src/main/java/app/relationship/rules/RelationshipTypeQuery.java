/*
 * Finds the relationship types usable with a diagram type as the union of three sources: rules
 * naming the type in the from or to column, plus wildcard-from and wildcard-to rules that do not
 * exclude it. readRules, collectFromTypes and collectToTypes all add into the types set, which
 * queryTypes creates first. reader and resultSet are meaningful only while readRules runs.
 * Duplicate types collapse in the set.
 */
package app.relationship.rules;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.biz.ReferenceQueryBuilder;
import app.jdbc.ParamBinder;
import app.registry.ModelRegistry;

/**
 * Queries the database to get the relationship types that are compatible
 * for the model type.
 * Returns a Set<String> which contains the compatible types. Returns an empty
 * set if the model type does not support relationships.
 */
public class RelationshipTypeQuery {

    private final Connection connection;
    private final String schemaName;
    private final String diagramType;
    private ParamBinder reader;
    private Set<String> types;
    private ResultSet resultSet;

    public RelationshipTypeQuery (Connection connection, String schemaName, String diagramType) {
        this.connection = connection;
        this.schemaName = schemaName;
        this.diagramType = diagramType;
    }

    public Set<String> queryTypes() throws SQLException {
        // Types the registry marks as not supporting relationships skip every query and get the
        // shared empty set.
        if (!ModelRegistry.getInstance().getElement(diagramType).supportsRelationships()) {
            return Collections.emptySet();
        }
        types = new HashSet<>();
        readRules();
        collectFromTypes();
        collectToTypes();
        // Callers get a read-only view and cannot change the set.
        return Collections.unmodifiableSet(types);
    }

    private void collectFromTypes() throws SQLException {
        // The wildcard caches are shared process-wide and load once, so only the first call here
        // runs their queries.
        addAllTypes(FromWildcardRuleCache.getInstance(this.connection, this.schemaName)
                .getCompatibleTypes(this.diagramType));
    }

    private void collectToTypes() throws SQLException {
        addAllTypes(ToWildcardRuleCache.getInstance(this.connection, this.schemaName)
                .getCompatibleTypes(this.diagramType));
    }

    private boolean addAllTypes(Set<String> otherTypes) {
        return this.types.addAll(otherTypes);
    }

    private void readRules() throws SQLException {
        String sql = buildQuery();
        try (ParamBinder rdr = new ParamBinder(prepare(sql))) {
            this.reader = rdr;
            // The same type is bound twice, once for the fromModelType condition and once for
            // toModelType, in the order buildQuery adds them.
            this.reader.setString(this.diagramType);
            this.reader.setString(this.diagramType);
	        executeQuery();
            this.resultSet = openResultSet();
	        collectResults();
        }
    }

	private void collectResults() throws SQLException {
		while (this.resultSet.next()) {
            // Each row adds its relationshipModelType; a type already found is not added twice.
            addType(this.resultSet.getString("relationshipModelType"));
        }
	}

	private boolean addType(String value) {
        return this.types.add(value);
    }

    private ResultSet openResultSet() throws SQLException {
        return this.reader.getResultSet();
    }

	private String buildQuery() {
        return createRuleQuery("relationship_connection_rule", new String[]{
            "relationshipModelType"}, new String[]{
        }).addCondition("fromModelType", "=", "AND").addCondition("toModelType", "=", "OR").closeConditions().toSql();
	}

	private void executeQuery() throws SQLException {
        this.reader.execute();
    }

    private PreparedStatement prepare(String sql) throws SQLException {
        return this.connection.prepareStatement(sql);
    }

    private ReferenceQueryBuilder createRuleQuery(String table, String[] columns, String[] extraColumns) {
        return new ReferenceQueryBuilder(this.schemaName, table, columns,
                new String[]{});
    }
}
