/*
 * Turns one model element's JSON into property_value rows through UpdateBuilder and the shared
 * store. The constructor only stores its collaborators. build() must run before run(): it loads
 * the type's pane rules and works out id, name, diagramId and basePath, which every write reads.
 * run() then walks the rules and sends each value through toValue or the view and relationship
 * writers. Every address looked up goes through resolve, which logs the reference with the mapper.
 */
package core.export;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.biz.DiagramReferenceHandler;
import app.biz.Mapper;
import app.biz.ModelViewRef;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramRecord;
import app.diagram.DiagramSource;
import app.diagram.export.ArraySink;
import app.diagram.export.EmptyArrayFiller;
import app.diagram.export.EntityKind;
import app.diagram.export.IdentifierUtil;
import app.diagram.export.Labeled;
import app.diagram.export.ModelViewCollector;
import app.diagram.export.PathUpdate;
import app.diagram.export.ReferenceResolver;
import app.diagram.export.RuleEntry;
import app.diagram.export.StepTreeFormatter;
import app.diagram.export.TabCaptionCache;
import app.diagram.export.UpdateBuilder;
import app.diagram.export.ValueHolder;
import app.jdbc.PathBuilder;
import app.jdbc.Pluralizer;
import app.log.Logger;
import app.relationship.rules.RelationshipTypeQuery;
import app.model.ModelContext;
import core.text.DisplayNameFormatter;

/**
 * Exports one model element as batched property_value rows: its name, then one row per pane
 * property of its model type (model_pane_tab_property). Views and relationships become
 * collections; a reference to another model is written with its name and a second "ModelAddress"
 * row. The model and diagram references met on the way go to the two collectors. Lookups,
 * collectors and context may be null (the root model, team-server records): what needs them is
 * then left out.
 */
public class ModelExporter {
    /**
     * Keys in the element JSON that match rule keys; name, views and relationships bypass toValue
     * and are written by their own code.
     */
    private static final String NAME_KEY = "name";
    private static final String VIEWS_KEY = "views";
    private static final String RELATIONSHIPS_KEY = "relationships";
    private static final String DOCUMENTATION_KEY = "documentation";
    /**
     * An object holding this key points at another model, and its string value is the address that
     * modelLookup resolves.
     */
    private static final String ADDRESS_KEY = "model-address";
    /**
     * The fields of each list item built by toItems: references and nested elements carry a name,
     * and plain values carry a value.
     */
    private static final String[] ITEM_COLUMNS = new String[]{"name", "value"};

    private final Connection connection;
    private final String schema;
    private final int orgId;
    private final String projectId;
    private final String branchId;
    private final JSONObject element;
    private final DiagramLookup diagramLookup;
    private final String workspaceId;
    private final String projectName;
    private final DiagramSource modelLookup;
    private final DiagramInfoSource shapeLookup;
    private final Mapper mapper;
    private final DiagramReferenceHandler handler;
    private final app.batch.PropertyValueWriter store;
    private final ModelContext context;
    /**
     * Set by build(); a null id makes run() write nothing at all.
     */
    private String id;
    private String name;
    private String modelType;
    private List<RuleEntry> rules;
    private String diagramId;
    private String basePath;

    public ModelExporter(Connection connection, String schema, int orgId, String projectId, String branchId,
                         JSONObject element, DiagramLookup diagramLookup, String workspaceId, String projectName,
                         Integer version, DiagramSource modelLookup, DiagramInfoSource shapeLookup, Mapper mapper,
                         DiagramReferenceHandler handler, app.batch.PropertyValueWriter store, ModelContext context) {
        this.connection = connection;
        this.schema = schema;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.element = element;
        this.diagramLookup = diagramLookup;
        this.workspaceId = workspaceId;
        this.projectName = projectName;
        this.modelLookup = modelLookup;
        this.shapeLookup = shapeLookup;
        this.mapper = mapper;
        this.handler = handler;
        this.store = store;
        this.context = context;
    }

    /**
     * Reads the pane properties of the model type and places the element under its master view:
     * "ws/project/Type/Diagram$$diagramId/#id=modelId", or "ws/project/model/root/#id=modelId" when
     * it has none.
     */
    public ModelExporter build() {
        // optString with a null default gives null when the id is missing, which run() takes as a
        // reason to skip the element.
        id = element.optString("id", null);
        name = element.optString("name", "");
        modelType = element.optString("modelType", null);
        // With no model type there are no pane rules, so only the name row is written.
        rules = modelType == null ? Collections.<RuleEntry>emptyList()
                : TabCaptionCache.INSTANCE.loadModelTabCaptions(connection, schema, modelType);
        String viewId = element.optString("_masterViewId", null);
        PathUpdate view = null;
        // The master view is resolved only when both lookups exist; otherwise the element is
        // placed under the root path.
        if (viewId != null && shapeLookup != null && diagramLookup != null) {
            view = new ReferenceResolver(viewId, shapeLookup, diagramLookup).resolve();
        }
        // Kept for every row written and logged as a diagram reference in run().
        diagramId = view == null ? null : view.diagramId;
        String place = view == null ? PathBuilder.MODEL_SEGMENT + "/" + PathBuilder.ROOT_SEGMENT
                : view.diagramType + "/" + IdentifierUtil.encode(view.diagramName) + "$$" + view.diagramId;
        // For example, workspace "ws", project "p", a view of type "Class" with id "d9" and
        // element id "m1" give "ws/p/Class/" + encoded view name + "$$d9/#id=m1".
        basePath = workspaceId + "/" + projectName + "/" + place + "/#id=" + id;
        return this;
    }

    /**
     * The name row is written for every element with an id, under its pane caption when the type
     * lists it. A property that fails to write is logged and the others still run.
     */
    public void run() throws SQLException {
        // An element with no id writes no rows and logs no references.
        if (id == null) {
            return;
        }
        // Default caption and tab for the name; if the type lists a name rule, that rule replaces
        // them, and with duplicates the last one wins.
        RuleEntry nameRule = new RuleEntry(NAME_KEY, "Name", "General", false);
        for (RuleEntry rule : rules) {
            if (NAME_KEY.equals(rule.key)) {
                nameRule = rule;
            }
        }
        write(NAME_KEY, nameRule.name, nameRule.tab, new ValueHolder(name));
        // The master view's diagram is logged after the name row and before any other property.
        if (diagramId != null) {
            logDiagram(diagramId);
        }
        for (RuleEntry rule : rules) {
            if (NAME_KEY.equals(rule.key)) {
                // The name has already been written above, so a second name row is avoided.
                continue;
            }
            if (VIEWS_KEY.equals(rule.key)) {
                writeViews(rule);
            } else if (RELATIONSHIPS_KEY.equals(rule.key)) {
                writeRelationships(rule);
            } else {
                // opt returns null when the element lacks the property; toValue turns that into
                // NULL or an empty list.
                write(rule.key, rule.name, rule.tab, toValue(rule, element.opt(rule.key)));
            }
        }
    }

    /**
     * A missing value is written as NULL, or as an empty list for a collection. For documentation
     * the plain text becomes the search text, and a blank plain text empties the value, as for
     * diagrams.
     */
    private ValueHolder toValue(RuleEntry rule, Object value) {
        if (value == null || JSONObject.NULL.equals(value)) {
            // For a single value the holder itself is null, and write passes it on to
            // UpdateBuilder unchanged.
            return rule.collection ? new ValueHolder(new JSONArray(), ITEM_COLUMNS) : null;
        }
        // An array becomes a list whether or not the rule is marked as a collection.
        if (value instanceof JSONArray) {
            return new ValueHolder(toItems((JSONArray) value), ITEM_COLUMNS);
        }
        if (value instanceof JSONObject) {
            JSONObject jo = (JSONObject) value;
            String address = jo.optString(ADDRESS_KEY, null);
            // Building the reference resolves the address, which logs a model reference even when
            // the lookup fails.
            if (address != null) {
                return new ValueHolder(reference(address));
            }
            // Any other object without a steps array falls through to toString and is stored as
            // its JSON text.
            if (jo.optJSONArray("steps") != null) {
                return new ValueHolder(new StepTreeFormatter(jo).format());
            }
        }
        ValueHolder holder = new ValueHolder(value.toString());
        if (DOCUMENTATION_KEY.equals(rule.key)) {
            String text = element.optString("documentation_plain", "");
            // A blank plain text discards the rich value entirely; otherwise the rich value is
            // kept and only the label comes from the plain text.
            if (text.trim().length() == 0) {
                return new ValueHolder("");
            }
            holder.setLabel(text);
        }
        return holder;
    }

    /**
     * References and nested elements become {id, name, modelType}, other objects stay as they are
     * and plain values become {value}.
     */
    private JSONArray toItems(JSONArray values) {
        JSONArray items = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            Object v = values.get(i);
            JSONObject item;
            // The address serves as the id; when it does not resolve, the address also serves as
            // the name, and org.json's put with a null value leaves modelType out of the item.
            if (v instanceof JSONObject && ((JSONObject) v).has(ADDRESS_KEY)) {
                String address = ((JSONObject) v).getString(ADDRESS_KEY);
                DiagramRecord record = resolve(address);
                item = new JSONObject();
                item.put("id", address);
                item.put("name", record == null ? address : record.getName());
                item.put("modelType", record == null ? null : record.getType());
            } else if (v instanceof JSONObject && ((JSONObject) v).has("modelType")) {
                JSONObject child = (JSONObject) v;
                item = new JSONObject();
                item.put("id", child.optString("id"));
                item.put("name", child.optString("name"));
                item.put("modelType", child.getString("modelType"));
            } else if (v instanceof JSONObject) {
                // The object goes into the list itself, not a copy.
                item = (JSONObject) v;
            } else {
                // A plain value is wrapped, so "x" becomes {"value":"x"}.
                item = new JSONObject();
                item.put("value", v);
            }
            items.put(item);
        }
        return items;
    }

    /**
     * The referenced model's name is the value; its address goes to the "ModelAddress" row.
     */
    private Labeled reference(final String address) {
        // Resolved once when the holder is built, so the label is fixed even if the lookup changes
        // later.
        DiagramRecord record = resolve(address);
        final String label = record == null ? address : record.getName();
        return new Labeled() {
            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public String getDetail() {
                return address;
            }
        };
    }

    /**
     * One item per diagram the element appears in; each is a model-to-diagram reference.
     */
    private void writeViews(RuleEntry rule) {
        JSONArray items = new JSONArray();
        // Without a diagram lookup, an empty list is still written so the views row exists.
        if (diagramLookup != null) {
            for (ModelViewRef view : new ModelViewCollector(element, diagramLookup, context).collect()) {
                JSONObject item = new JSONObject();
                item.put("diagramId", view.diagramId);
                item.put("diagramName", view.name);
                item.put("diagramType", view.type);
                item.put("pageLink_name", PathBuilder.buildPath(workspaceId, projectName, view.type, view.name,
                        view.diagramId));
                items.put(item);
                // Every diagram in the list is logged as a reference of this element.
                logDiagram(view.diagramId);
            }
        }
        // Only diagramName is given as the column shown for each item.
        write(rule.key, rule.name, rule.tab, new ValueHolder(items, new String[]{"diagramName"}));
    }

    /**
     * The element's relationships ({"model-address"} entries) are grouped by type; every
     * relationship type the model type allows gets its own list, empty when it has none.
     */
    private void writeRelationships(final RuleEntry rule) throws SQLException {
        JSONArray items = new JSONArray();
        JSONArray refs = element.optJSONArray(rule.key);
        // A missing array ends the loop at once; entries that are not objects or do not resolve
        // produce no item.
        for (int i = 0; refs != null && i < refs.length(); i++) {
            JSONObject ref = refs.optJSONObject(i);
            DiagramRecord relationship = ref == null ? null : resolve(ref.optString(ADDRESS_KEY, null));
            if (relationship == null) {
                continue;
            }
            JSONObject json = relationship.getJson();
            JSONObject item = new JSONObject();
            item.put("type", relationship.getType());
            // The item id is the relationship record's path, not the address it was reached by.
            item.put("id", relationship.getPath());
            item.put("name", relationship.getName() == null ? "" : relationship.getName());
            item.put("begins", endName(json, "fromModel"));
            item.put("ends", endName(json, "toModel"));
            items.put(item);
        }
        // Each relationship type the model type allows is written as its own row under the key
        // rule.key + ":" + type, for example "relationships:Association", with the type name
        // formatted and pluralized as the caption.
        new EmptyArrayFiller(new ArraySink() {
            @Override
            public void accept(String type, JSONArray ar) {
                String caption = Pluralizer.pluralize(DisplayNameFormatter.getInstance().format(type));
                write(rule.key + ":" + type, caption, rule.tab, new ValueHolder(ar, new String[]{"name", "begins",
                        "ends"}));
            }
        }, new RelationshipTypeQuery(connection, schema, modelType).queryTypes(), items).fillAll();
    }

    private String endName(JSONObject relationship, String end) {
        // A missing end, an address that does not resolve, or a model with no name all give "",
        // and resolving the end also logs it as a model reference.
        JSONObject ref = relationship == null ? null : relationship.optJSONObject(end);
        DiagramRecord record = ref == null ? null : resolve(ref.optString(ADDRESS_KEY, null));
        return record == null || record.getName() == null ? "" : record.getName();
    }

    /**
     * Every model this element names is a model-to-model reference, resolved or not.
     */
    private DiagramRecord resolve(String address) {
        // A null address is neither logged nor looked up.
        if (address == null) {
            return null;
        }
        if (mapper != null) {
            // Logging happens before the lookup, and it is skipped only when there is no mapper.
            mapper.log(id, address);
        }
        return modelLookup == null ? null : modelLookup.resolve(address);
    }

    private void logDiagram(String diagram) {
        if (handler != null) {
            // Without a handler, diagram references are simply not recorded.
            handler.log(id, diagram);
        }
    }

    /**
     * The path ends in the property and its pane place, e.g.
     * ".../#id=c1/Order$$documentation&spec=General/Documentation".
     */
    private void write(String key, String caption, String tab, ValueHolder value) {
        // Only the element name is encoded; key, tab and caption go in as they are, so a
        // relationship row's key keeps its ":" and type.
        String path = basePath + "/" + IdentifierUtil.encode(name) + "$$" + key + "&spec=" + tab + "/" + caption;
        try {
            new UpdateBuilder(connection, schema, orgId, projectId, branchId, id, EntityKind.MODEL_ELEMENT.toString(),
                    modelType, key, path, tab, diagramId, caption, value, store).build().write();
        } catch (SQLException x) {
            // Only SQLException is caught, so one failed row does not stop the others; runtime
            // exceptions still propagate.
            Logger.error(x);
        }
    }
}
