/*
 * Answers which relationship types may start from a given type through rules whose from end is the
 * wildcard '*'. The first getCompatibleTypes call loads every such rule, with its except-from
 * rows, into typeCache keyed by relationship type; later calls reuse the map without querying
 * again. A relationship type is compatible unless the given type is among its exceptions. The
 * shared instance keeps the connection and schema passed to the first getInstance call.
 */
package app.relationship.rules;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.jdbc.SqlUtil;

/**
 * A Singleton class that loads first a cache with all the
 * relationships that have "from" part as an wildcard ("*")
 * and checks if a specific model type was not in the excludeFromModelType list.
 */
public class FromWildcardRuleCache {

    private static FromWildcardRuleCache instance = null;
    private final Connection connection;
    private final String schemaName;
    // typeCache contains types excluded for a given key
    private final Map<String, Set<String>> typeCache = new HashMap<>();
    /**
     * Set only after every row has been read, so a failed query leaves it false and the next call
     * queries again.
     */
    private boolean loaded = false;

    public FromWildcardRuleCache(Connection conn, String schemaName) {
        this.connection = conn;
        this.schemaName = schemaName;
    }

    public static synchronized FromWildcardRuleCache getInstance(Connection conn, String schemaName) {
        if (instance == null) {
            instance = new FromWildcardRuleCache(conn, schemaName);
        }
        return instance;
    }

    /**
     * For example, with typeCache {Association: {}, Dependency: {Note}}, "Note" yields
     * {Association} and "Class" yields both types.
     */
    public synchronized Set<String> getCompatibleTypes(String diagramType) throws SQLException {
        loadRules();
        Set<String> compatibleTypes = new HashSet<>();
        for (String relationshipType : typeCache.keySet()) {
            Set<String> currentTypeExceptions = typeCache.get(relationshipType);
            if (currentTypeExceptions.contains(diagramType)) {
                continue;  // diagram Type is also in exception list, so not actually a compatible type
            } else {
                compatibleTypes.add(relationshipType);
            }
        }
        return compatibleTypes;
    }

    private synchronized void loadRules() throws SQLException {
        if (loaded) return;
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT e.");
        sqlBuilder.append("\"modelType\", r.\"relationshipModelType\" FROM ");
        sqlBuilder.append(ruleTable());
        // The LEFT JOIN keeps rules that have no exceptions: each returns one row with a null
        // modelType and enters the map with an empty set, which matches every type.
        sqlBuilder.append(" r LEFT JOIN ");
        sqlBuilder.append(exceptTable());
        sqlBuilder.append(" e ON e.\"relationshipConnectionRuleId\" = r.");
        sqlBuilder.append("\"id\" WHERE r.\"fromModelType\" = '*';");
        String sql = sqlBuilder.toString();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.execute();
            ResultSet rs = ps.getResultSet();
            while (rs.next()) {
                String relationshipModelType = rs.getString("relationshipModelType");
                String modelType = rs.getString("modelType");
                Set<String> values = typeCache.get(relationshipModelType);
                if (values == null) {
                    values = new HashSet<>();
                    typeCache.put(relationshipModelType, values);
                }
                if (modelType != null) { // else rule is wildcard * for all, no token exceptions
                    values.add(modelType);
                }
            }
            loaded = true;
        }
    }

    private String qualifyTable(String name) {
        return SqlUtil.qualifiedName(schemaName, name);
    }

    private String exceptTable() {
        return qualifyTable("relationship_connection_rule_except_from_model_type");
    }

    private String ruleTable() {
        return qualifyTable("relationship_connection_rule");
    }
}
