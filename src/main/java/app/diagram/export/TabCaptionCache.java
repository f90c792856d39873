/*
 * Reads the pane properties of one diagram type or model type from its table and keeps the result
 * per schema, table and type in one map shared by all callers. Both public methods go through
 * load, which first checks the cache, then builds a query on the type column with the type as its
 * only parameter, turns each row into a RuleEntry and stores an unmodifiable list. Only the model
 * table is read with a collection column, so diagram rules always carry false there.
 */
package app.diagram.export;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.biz.ReferenceQueryBuilder;
import app.jdbc.ParamBinder;
import app.log.Logger;

/**
 * Pane properties of a diagram type (diagram_pane_tab_property) or of a model type
 * (model_pane_tab_property), cached per schema and type. A failed read is logged, gives an empty
 * list and is not cached.
 */
public enum TabCaptionCache {
    INSTANCE;

    /**
     * Keys look like "schema/table/type"; the map is concurrent, so threads share it without
     * locks, though two first calls for one key may both query and the later put wins.
     */
    private final Map<String, List<RuleEntry>> cache = new ConcurrentHashMap<>();

    public List<RuleEntry> loadTabCaptions(Connection connection, String schema, String diagramType) {
        return load(connection, schema, "diagram_pane_tab_property", "diagramType", diagramType);
    }

    public List<RuleEntry> loadModelTabCaptions(Connection connection, String schema, String modelType) {
        return load(connection, schema, "model_pane_tab_property", "modelType", modelType);
    }

    private List<RuleEntry> load(Connection connection, String schema, String table, String typeColumn,
                                 String type) {
        String key = schema + "/" + table + "/" + type;
        List<RuleEntry> rules = cache.get(key);
        if (rules != null) {
            return rules;
        }
        // The table is chosen by the type column, so this flag tells the two callers apart and
        // decides whether the collection column is read.
        boolean model = "modelType".equals(typeColumn);
        String[] columns = model ? new String[]{"propertyName", "caption", "tabCaption", "collection"}
                : new String[]{"propertyName", "caption", "tabCaption"};
        String sql = new ReferenceQueryBuilder(schema, table, columns, new String[]{typeColumn}).build();
        List<RuleEntry> list = new ArrayList<>();
        try (ParamBinder stmt = new ParamBinder(connection.prepareStatement(sql))) {
            stmt.setString(type);
            stmt.execute();
            try (ResultSet rs = stmt.getResultSet()) {
                while (rs.next()) {
                    list.add(new RuleEntry(rs.getString("propertyName"), rs.getString("caption"),
                            rs.getString("tabCaption"), model && rs.getBoolean("collection")));
                }
            }
        } catch (SQLException e) {
            Logger.error(e);
            return Collections.emptyList();
        }
        // Wrapped before caching so no caller can change the list later callers receive.
        rules = Collections.unmodifiableList(list);
        cache.put(key, rules);
        return rules;
    }
}
