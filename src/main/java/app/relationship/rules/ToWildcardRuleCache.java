/*
 * Answers which relationship types may end at a given type through rules whose to end is the
 * wildcard '*'. The first getCompatibleTypes call reads each such rule and its except-to rows into
 * typeCache, keyed by relationship type, and every later call answers from that map without
 * touching the database. A relationship type counts as compatible unless the given type is among
 * its exceptions. The shared instance holds whichever connection and schema the first getInstance
 * call passed.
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
 * relationships that have "to" part as an wildcard ("*")
 * and checks if a specific model type was not in the excludeToModelType list.
 */
public class ToWildcardRuleCache {

    private static ToWildcardRuleCache instance = null;
    private final Connection connection;
    private final String schemaName;
    // typeCache contains types excluded for a given key
    private final Map<String, Set<String>> typeCache = new HashMap<>();
    /**
     * Becomes true only once all rows are read; if the query fails it stays false and the next
     * call loads again.
     */
    private boolean loaded = false;

    public ToWildcardRuleCache(Connection conn, String schemaName) {
        this.connection = conn;
        this.schemaName = schemaName;
    }

    public static synchronized ToWildcardRuleCache getInstance(Connection conn, String schemaName) {
        if (instance == null) {
            instance = new ToWildcardRuleCache(conn, schemaName);
        }
        return instance;
    }

    /**
     * For example, with typeCache {Association: {Note}, Flow: {}}, "Note" yields {Flow} and
     * "Class" yields {Association, Flow}.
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
        // A LEFT JOIN, so that a rule with no exceptions still returns a row with a null modelType
        // and enters the map with an empty exclusion set.
        sqlBuilder.append(" r LEFT JOIN ");
        sqlBuilder.append(exceptTable());
        sqlBuilder.append(" e ON e.\"relationshipConnectionRuleId\" = r.");
        sqlBuilder.append("\"id\" WHERE r.\"toModelType\" = '*';");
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
        return qualifyTable("relationship_connection_rule_except_to_model_type");
    }

    private String ruleTable() {
        return qualifyTable("relationship_connection_rule");
    }
}
