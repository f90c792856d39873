/*
 * Copies the model property-pane layout from model.json into pane, tab and property tables, in the
 * same shape as the diagram pane loader but with an extra collection flag per property. load reads
 * both model.json and the tab/field mapping file; the second serves only as a filter on which
 * model types get written. For each kept model type it writes a pane row, then a row per tab, then
 * a row per property inside that tab, carrying the model type and tab caption down into the child
 * rows.
 */
package explorer.schema;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.batch.PaneSchemaWriter;
import app.batch.SqlParams;

import app.biz.InsertQueryBuilder;
import app.jdbc.TextReader;

public class ModelPaneLoader {
    private final PaneSchemaWriter store;
    /**
     * Parsed model.json keyed by model type; set by load before any helper uses it.
     */
    private JSONObject modelJson;
    /**
     * Read only for its keys; has() on it decides which model types are skipped.
     */
    private JSONObject modelTypeTabsJson;

    public ModelPaneLoader(PaneSchemaWriter batchStore) {this.store = batchStore;}

    private static InsertQueryBuilder newTable(String table, String... columns) {return new InsertQueryBuilder("vpp", table, columns);}

    private JSONObject getModel(String key) {return modelJson.getJSONObject(key);}

    public void load() throws IOException, ParseException {
        modelJson = readModelJson();
        modelTypeTabsJson = readModelTypeTabsJson();

        // modelTypeKeys returns a raw Iterator, so this assignment compiles with an unchecked
        // warning; the keys are strings at run time.
        for (Iterator<String> modelKeys = modelTypeKeys(); modelKeys.hasNext();) {
            String modelType = modelKeys.next();
            // only model types that also have a tab/field mapping are written
            if (!modelTypeTabsJson.has(modelType)) continue;
            loadModelType(modelType);
        }
    }

    private void loadModelType(String modelType) throws NoSuchElementException {
        writePane(modelType);
        // Each kept key must map to an object with a "tabs" array, or org.json throws a
        // JSONException.
        JSONArray tabs = getModel(modelType).getJSONArray("tabs");
        int numTabs = tabs.length();
        for (int i = 0; i < numTabs; ++i) loadTab(tabs.getJSONObject(i), modelType);
    }

    private void loadTab(JSONObject tab, String modelType) throws NoSuchElementException {
        String captionName = tab.getString("caption");
        writePaneTab(modelType, captionName);
        JSONArray properties = tab.getJSONArray("properties");
        int numProperties = properties.length();
        for (int i = 0; i < numProperties; ++i) loadProperty(properties.getJSONObject(i), modelType, captionName);
    }

    private void loadProperty(JSONObject property, String modelType, String tab) throws NoSuchElementException {
        String propName = property.getString("propertyName");
        String caption = property.getString("caption");
        // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case and
        // throws for anything else, so every property needs a "collection" entry.
        boolean collection = property.getBoolean("collection");
        // Five values bound in column order: model type, tab caption, property name, caption,
        // collection.
        SqlParams statement = store.query(modelPaneTabPropertyTable);
        statement.addString(modelType);
        statement.addString(tab);
        statement.addString(propName);
        statement.addString(caption);
        statement.addBoolean(collection);
    }

    private void writePaneTab(String paneName, String tabName) {
        SqlParams statement = store.query(modelPaneTabTable);
        statement.addString(paneName);
        statement.addString(tabName);

    }

    /**
     * Single-column row holding only the model type.
     */
    private void writePane(String paneName) {store.query(modelPaneTable).addString(paneName);}

    private Iterator modelTypeKeys() {return modelJson.keys();}

    private static final String modelPaneTabTable;
    private static final String modelPaneTabPropertyTable;
    private static final String modelPaneTable;

    static {
        // The collection column is the one the diagram tables lack; its last position matches the
        // addBoolean call that ends loadProperty.
        modelPaneTabPropertyTable = newTable("model_pane_tab_property", "modelType", "tabCaption", "propertyName",
                                             "caption", "collection").getStatement();
        modelPaneTabTable = newTable("model_pane_tab", "modelType", "caption").getStatement();
        modelPaneTable = newTable("model_pane", "modelType").getStatement();
    }

    private JSONObject readModelJson() throws
            IOException, ParseException {
        try (InputStream jsonIn = openResource("explorer_ui_schema/model.json")) {
            String json = new TextReader(jsonIn).readAll();
            return new JSONObject(json);
        }
    }

    private JSONObject readModelTypeTabsJson() throws IOException, ParseException {
        try (InputStream jsonIn = openResource("explorer_ui_schema/modeltype_tabs_fields.json")) {
            String json = new TextReader(jsonIn).readAll();
            return new JSONObject(json);
        }
    }

    private static InputStream openResource(String resourceName) {
        return ModelPaneLoader.class.getClassLoader().getResourceAsStream(resourceName);
    }
}
