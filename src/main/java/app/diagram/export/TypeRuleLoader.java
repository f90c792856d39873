/*
 * Finds which model types a diagram type shows and keeps the answer per schema and diagram type.
 * findRules checks the shared cache, then queries diagram_type_model_type with the diagram type as
 * the only parameter, gathers the modelType column and caches an unmodifiable list. An empty
 * result from a read that worked is cached like any other, so a later change to the table is not
 * seen while this cache holds the key.
 */
package app.diagram.export;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.biz.ReferenceQueryBuilder;
import app.jdbc.ParamBinder;
import app.log.Logger;

/**
 * The model types a diagram type shows (diagram_type_model_type), cached per schema and diagram
 * type. A diagram type has export rules when it shows at least one model type. A failed read is
 * logged, gives an empty collection and is not cached.
 */
public enum TypeRuleLoader {
    INSTANCE;

    private final Map<String, List<String>> cache = new ConcurrentHashMap<>();

    public Collection<String> findRules(Connection connection, String schema, String diagramType) {
        // For example schema "s" and diagram type "t" give the key "s/t".
        String key = schema + "/" + diagramType;
        List<String> types = cache.get(key);
        if (types != null) {
            return types;
        }
        String sql = new ReferenceQueryBuilder(schema, "diagram_type_model_type", new String[]{"modelType"},
                new String[]{"diagramType"}).build();
        List<String> list = new ArrayList<>();
        try (ParamBinder stmt = new ParamBinder(connection.prepareStatement(sql))) {
            stmt.setString(diagramType);
            stmt.execute();
            try (ResultSet rs = stmt.getResultSet()) {
                while (rs.next()) {
                    list.add(rs.getString("modelType"));
                }
            }
        } catch (SQLException e) {
            Logger.error(e);
            return Collections.emptyList();
        }
        // Wrapped before caching so callers cannot change the shared list.
        types = Collections.unmodifiableList(list);
        cache.put(key, types);
        return types;
    }
}
