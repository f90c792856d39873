/*
 * Builds the set of searchable property names, each with a collection flag and a relationship
 * flag, and writes one row per name. load gathers tab names and case-insensitively unique field
 * names from the tab/field mapping file. It gathers relationship names and single-collection tab
 * captions from model.json, then intersects the tab names with those captions. Finally it merges
 * everything into searchableNames, removes two fixed names and writes the result. The steps share
 * the instance's sets, so their order in load matters.
 */
package explorer.schema;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.batch.PaneSchemaWriter;
import app.batch.SqlParams;
import app.jdbc.Pluralizer;
import app.jdbc.RelationshipKinds;
import app.jdbc.TextReader;

import app.biz.InsertQueryBuilder;
import core.text.DisplayNameFormatter;

public class SearchablePropertyLoader {
    /**
     * Display form of each relationship model type, formatted and then pluralized; a name found
     * here is written with both flags set.
     */
    private final Set<String> relationshipNames = new HashSet<>();
    private final PaneSchemaWriter store;

    public SearchablePropertyLoader(PaneSchemaWriter store) {
        this.store = store;
    }

    private JSONObject readModelTypeTabsFields() throws IOException, ParseException {
        return readJson("explorer_ui_schema/modeltype_tabs_fields.json");
    }

    private JSONObject readModelJson() throws IOException, ParseException {
        return readJson("explorer_ui_schema/model.json");
    }

    private JSONObject readJson(String resource) throws IOException, ParseException {
        try (InputStream jsonIn = openResource(resource)) {
            String json = new TextReader(jsonIn).readAll();
            return new JSONObject(json);
        }
    }

    /**
     * Tab "name" values from the mapping file; see collectNames.
     */
    private final Set<String> modelTypeNames = new HashSet<>();
    private final Set<String> propertyNames = new HashSet<>();
    /**
     * Lower-cased copy of every field name seen, used only to drop later case variants.
     */
    private final Set<String> lowerFieldNames = new HashSet<>();
    /**
     * Captions of tabs in model.json whose only property is a collection.
     */
    private final Set<String> collectionCaptions = new HashSet<>();
    /**
     * Tab names present in both modelTypeNames and collectionCaptions.
     */
    private final Set<String> collectionModelTypes = new HashSet<>();
    private final Set<String> searchableNames = new HashSet<>();

    private static InsertQueryBuilder newTable(String table, String... columns) {
        return new InsertQueryBuilder("vpp", table, columns);
    }

    /**
     * Seeding "Model Type" first puts that exact spelling in propertyNames and blocks any case
     * variant of it from the mapping file. collectCollectionModelTypes needs both earlier collect
     * steps, and the merge must come after all of them. The sets are never cleared, so a second
     * load on the same instance keeps the first run's names.
     */
    public void load() throws IOException, ParseException, SQLException {
        addFieldName("Model Type");
        collectNames();
        collectTabCollections();
        collectCollectionModelTypes();
        addAllSearchableNames();
        writeSearchableNames();
    }

    private void writeSearchableNames() throws SQLException {
        // HashSet iteration, so rows are written in no particular order.
        for (String name : searchableNames) {
            boolean relationship = relationshipNames.contains(name);
            // A relationship name is always flagged as a collection too. Example: a name in
            // relationshipNames writes (name, true, true), while a name only in propertyNames
            // writes (name, false, false).
            boolean collection = relationship || collectionModelTypes.contains(name);
            SqlParams params = store.query(searchablePropertyNameTable);
            params.addString(name);
            params.addBoolean(collection);
            params.addBoolean(relationship);
        }
    }

    private static final String searchablePropertyNameTable =
            newTable("searchable_property_name", "propertyName", "collection", "relationships").getStatement();

    private void addAllSearchableNames() {
        searchableNames.addAll(collectionModelTypes);
        searchableNames.addAll(propertyNames);
        searchableNames.addAll(relationshipNames);
        // Exclusions run after the merge, so they remove the names whichever source added them;
        // matching is exact and case-sensitive.
        addDefaultExclusions();
    }

    private void addDefaultExclusions() {
        removeSearchableName("Create date time");
        removeSearchableName("Last modified");
    }

    private boolean removeSearchableName(String name) {
        return searchableNames.remove(name);
    }

    private void collectCollectionModelTypes() {
        for (String modelType : modelTypeNames) {
            if (collectionCaptions.contains(modelType)) collectionModelTypes.add(modelType);
        }
    }

    private void collectTabCollections() throws IOException, ParseException {
        JSONObject json = readModelJson();
        // Every top-level key is offered to addRelationshipName, but only keys that
        // RelationshipKinds reports as relationships are kept.
        for (Iterator keys = json.keys(); keys.hasNext(); ) {
            String name = (String) keys.next();
            addRelationshipName(name);
            JSONArray tabs = json.getJSONObject(name).getJSONArray("tabs");
            int numTabs = tabs.length();
            for (int i = 0; i < numTabs; ++i) {
                JSONObject tab = tabs.getJSONObject(i);
                String tabName = tab.getString("caption");
                JSONArray properties = tab.getJSONArray("properties");
                // a tab holding a single collection property marks its caption as a collection
                if (properties.length() == 1 && properties.getJSONObject(0).getBoolean("collection")) {
                    addCollectionCaption(tabName);
                }
            }
        }
    }

    private void addRelationshipName(String name) {
        if (!RelationshipKinds.INSTANCE.isRelationship(name)) return;
        // The stored form is the formatted, pluralized name, not the raw key.
        name = Pluralizer.pluralize(DisplayNameFormatter.getInstance().format(name));
        relationshipNames.add(name);
    }

    private boolean addModelTypeName(String name) {
        return modelTypeNames.add(name);
    }

    private boolean addCollectionCaption(String tabName) {
        return collectionCaptions.add(tabName);
    }

    private void addFieldName(String name) {
        if (!isDuplicateField(name))
            addPropertyName(name);
    }

    /**
     * Returns false and records the lower-cased name the first time; later names differing only in
     * case return true. Example: "Name" then "NAME" keeps only "Name".
     */
    private boolean isDuplicateField(String fieldName) {
        String lcName = fieldName.toLowerCase();
        if (!lowerFieldNames.contains(lcName)) {
            lowerFieldNames.add(lcName);
            return false;
        } else return true;
    }

    private boolean addPropertyName(String name) {
        return propertyNames.add(name);
    }

    private void collectNames() throws NoSuchElementException, IOException, ParseException {
        JSONObject allTabs = readModelTypeTabsFields();
        for (Iterator elemKeys = allTabs.keys(); elemKeys.hasNext(); ) {
            JSONArray tabs = allTabs.getJSONArray((String) elemKeys.next());
            int numTabs = tabs.length();
            for (int i = 0; i < numTabs; ++i) {
                JSONObject candidate = tabs.getJSONObject(i);
                // The tab's "name" is recorded as a model type name, which
                // collectCollectionModelTypes later matches against tab captions from model.json.
                String candidateElemName = candidate.getString("name");
                addModelTypeName(candidateElemName);
                JSONArray fields = candidate.getJSONArray("fields");
                int numFields = fields.length();
                for (int j = 0; j < numFields; ++j) {
                    addFieldName(fields.getString(j));
                }
            }
        }
    }

    private static InputStream openResource(String resourceName) {
        return SearchablePropertyLoader.class.getClassLoader().getResourceAsStream(resourceName);
    }
}
