/*
 * Loads element records for a diagram's children. loadModels first reads the diagram's "Child"
 * array and turns each resolvable model address into either a path or, when the resolved info has
 * no path, a normalized name. The paths are bound as the id list of a model-table query, and each
 * row becomes an ElementRecord. A handler registered for that model type may relabel the record;
 * otherwise a relationship row gets a description as its label. The names are then bound as the id
 * list of a composite_model query, and those rows are recorded with no further processing.
 */
package app.diagram.export;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.postgresql.util.PGobject;

import app.jdbc.ParamBinder;
import app.jdbc.RelationshipKinds;
import app.diagram.DiagramInfo;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramSource;
import app.log.Logger;
import app.biz.Database;
import app.biz.ReferenceQueryBuilder;

/**
 * Loads the element records referenced by a diagram's "Child" array from the
 * model and composite_model tables. Instance specifications get their
 * classifier names attached via a handler.
 */
public class ModelLoader {

    private final int orgId;
    private final String projectId;
    private final String branchId;
    private final Connection con;
    private final String schema;
    /**
     * Set at the start of each loadModels call, before either query runs; null until the first
     * call.
     */
    private ChildAddressCollector collector;
    /**
     * Every row read by either query is appended here in result order; the list is never cleared
     * between calls.
     */
    private final List<ElementRecord> models = new ArrayList<>();
    private final JSONObject diag;
    /**
     * Resolves child model addresses into shape info while the children are collected.
     */
    private final DiagramInfoSource diagramSourcePart;
    /**
     * Backs the ModelSource given to each handler for its own lookups.
     */
    private final DiagramSource diagramSource;

    public ModelLoader(int orgId, String projectId, String branchId, Connection con, String schema, JSONObject diag,
                       DiagramInfoSource dsp, DiagramSource ds) {
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.con = con;
        this.schema = schema;
        this.diag = diag;
        this.diagramSourcePart = dsp;
        this.diagramSource = ds;
    }

    /**
     * Entries with no model address, or whose address does not resolve, are skipped. A resolved
     * entry contributes its path if that is non-null, else its name if that is non-null, never
     * both. Duplicates collapse because the collector keeps sets.
     */
    private ChildAddressCollector collectChildren() throws SQLException {
        ChildAddressCollector cac = new ChildAddressCollector();
        JSONArray child = diag.optJSONArray("Child");
        if (child != null) {
            int ln = child.length();
            for (int i = 0; i < ln; i++) {
                JSONObject co = child.getJSONObject(i);
                String address = co.optString("model-address", null);
                if (address != null) {
                    DiagramInfo info = diagramSourcePart.resolve(address);
                    if (info != null) {
                        String ia = info.getPath();
                        if (ia != null) {
                            cac.addChildAddress(ia);
                        } else {
                            String nm = info.getName();
                            if (nm != null) {
                                cac.addChildName(nm);
                            }
                        }
                    }
                }
            }
        }
        return cac;
    }

    /**
     * Maps a model type to the handler class instantiated for each matching row; only
     * InstanceSpecification is registered.
     */
    private static final Map<String, Class<? extends ModelHandler>> handlersByType;

    static {
        Map<String, Class<? extends ModelHandler>> m = new HashMap<>();
        m.put("InstanceSpecification", ClassifierNameHandler.class);
        handlersByType = m;
    }

    private ReferenceQueryBuilder newBuilder(String table, String[] columns, String[] keyColumns) {
        return new ReferenceQueryBuilder(schema, table, columns, keyColumns);
    }

    private PreparedStatement prepare(String sql) throws SQLException {
        return con.prepareStatement(sql);
    }

    public List<ElementRecord> loadModels() throws SQLException {
        collector = collectChildren();
        String query = modelQuerySql();
        String query2 = compositeQuerySql();
        // Both statements are prepared up front and closed in reverse order by try-with-resources;
        // the second is bound and run only if names were collected.
        try (ParamBinder s = new ParamBinder(prepare(query))) {
            try (ParamBinder s2 = new ParamBinder(prepare(query2))) {
                // The binding order must match the builder's key columns orgId, projectId,
                // branchId, followed by the id array; a null project is bound as an empty string.
                s.setInt(orgId);
                s.setString(Database.emptyIfNull(projectId));
                s.setString(Database.defaultBranch(branchId));
                // The collected path set becomes a SQL VARCHAR array for the IN condition.
                s.setArray(con.createArrayOf("VARCHAR", collector.getChildAddresses()));
                s.finishBinding();
                ResultSet rs = s.execute();
                try (ResultSet _rs = rs) {
                    while (rs.next()) {
                        ElementRecord mp = readModel(rs);
                        // Dispatch a registered handler for this model type, if any.
                        String type = mp.modelType;
                        Class<? extends ModelHandler> hCls = handlersByType.get(type);
                        if (hCls != null) {
                            try {
                                // A new source and handler are created for each row through the
                                // one-argument ModelSource constructor. Reflection failures are
                                // logged, and the record, already added by readModel, stays in the
                                // list unlabelled.
                                ModelSource src = new ModelSource(diagramSource);
                                hCls.getDeclaredConstructor(ModelSource.class).newInstance(src).handle(mp);
                            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                                    | InvocationTargetException e) {
                                Logger.error(e);
                            }
                            // Rows taken by a registered handler skip the relationship labelling
                            // below.
                            continue;
                        }
                        if (RelationshipKinds.INSTANCE.isRelationship(type)) {
                            // Attach the relationship description built from the stored data.
                            Object data = rs.getObject("data");
                            // Only a data value that arrives as a PostgreSQL PGobject is parsed.
                            // Any other value, including null, leaves the label unset, and
                            // unparsable JSON is logged.
                            if (data instanceof PGobject) {
                                try {
                                    JSONObject jo = new JSONObject(((PGobject) data).getValue());
                                    String name = mp.name;
                                    mp.setLabel(new RelationDescriber(jo, name, type).describe());
                                } catch (org.json.JSONException e) {
                                    Logger.error(e);
                                }
                            }
                        }
                    }
                }
                // Names are queried only after the first result set has closed, so the two cursors
                // are never open together.
                String[] childNames = collector.getChildNames();
                if (childNames.length > 0) {
                    loadChildrenOf(s2, childNames);
                }
            }
        }
        return Collections.unmodifiableList(models);
    }

    /**
     * Binds the same key values as the first query, with the names array as the id list. Each row
     * is only recorded, with no handler and no relationship label.
     */
    private void loadChildrenOf(ParamBinder s2, String[] childNames) throws SQLException {
        s2.setInt(orgId);
        s2.setString(Database.emptyIfNull(projectId));
        s2.setString(Database.defaultBranch(branchId));
        s2.setArray(con.createArrayOf("VARCHAR", childNames));
        s2.finishBinding();
        ResultSet rs = s2.execute();
        try (ResultSet _rs = rs) {
            while (rs.next()) {
                readModel(rs);
            }
        }
    }

    /**
     * The column labels read here must match the select lists built in modelQuerySql and
     * compositeQuerySql.
     */
    private ElementRecord readModel(ResultSet rs) throws SQLException {
        String id = rs.getString("id");
        String type = rs.getString("modelType");
        String name = rs.getString("name");
        ElementRecord mp = new ElementRecord(id, type, name);
        addModel(mp);
        return mp;
    }

    private boolean addModel(ElementRecord mp) {
        return models.add(mp);
    }

    /**
     * Selects from the model table in the configured schema, filtered by the three key columns and
     * an id list; data is selected because relationship labels are built from it.
     */
    private String modelQuerySql() {
        return newBuilder("model", new String[]{"modelType", "id", "name", "data"}, new String[]{"orgId", "projectId", "branchId"})
                .whereIn("id").build();
    }

    /**
     * Same shape as the model query but without data, since composite rows are never labelled.
     */
    private String compositeQuerySql() {
        return newBuilder("composite_model", new String[]{"modelType", "id", "name"},
                new String[]{"orgId", "projectId", "branchId"}).whereIn("id").build();
    }

}
