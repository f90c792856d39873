/*
 * Writes the tab and field ordering for each model type from modeltype_tabs_fields.json. Each
 * top-level key is a model type mapped to an array of tab objects, and each tab has a "name" and a
 * "fields" array of strings. For every tab it writes one tab row with its 1-based position, then
 * one row per field with that field's 1-based position inside the tab. The stored order therefore
 * follows array order in the file.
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

public class ModelPaneMappingLoader {
    private final PaneSchemaWriter store;
    /**
     * Set by load; the helpers read it without checking.
     */
    private JSONObject modelTypeTabsJson;

    public ModelPaneMappingLoader(PaneSchemaWriter batchStore) {this.store = batchStore;}

    public void load() throws IOException, ParseException {
        modelTypeTabsJson = readModelTypeTabsJson();
        Iterator<String> modelKeys = modelTypeKeys();
        while (modelKeys.hasNext()) loadModelType(modelKeys.next());
    }

    /**
     * Every key is written here, with no cross-check against model.json as the model pane loader
     * does.
     */
    private void loadModelType(String modelType) throws NoSuchElementException {
        JSONArray tabs = getTabArray(modelType);
        int numTabs = tabs.length();
        for (int i = 0; i < numTabs; ++i) {
            JSONObject tab = tabs.getJSONObject(i);
            // The tab's "name" entry is what gets stored in the tabCaption column of both tables.
            String captionName = tab.getString("name");
            writeTab(modelType, captionName, i);
            loadField(tab, modelType, captionName);
        }
    }

    private void loadField(JSONObject tab, String modelType, String captionName) throws NoSuchElementException {
        JSONArray fields = tab.getJSONArray("fields");
        int numFields = fields.length();
        for (int i = 0; i < numFields; ++i)
            writeField(modelType, captionName, fields.getString(i), i);
    }

    private void writeField(String modelType, String tab, String fieldName, int fieldOrd) {
        SqlParams statement = store.query(modelPaneMappingTabFieldTable);
        statement.addString(modelType);
        statement.addString(tab);
        statement.addString(fieldName);
        // Positions are stored from 1: the third field, at array index 2, gets fieldOrder 3.
        statement.addInt(fieldOrd+1);
    }

    private void writeTab(String modelType, String tabName, int tabOrd) {
        SqlParams statement = store.query(modelPaneMappingTabTable);
        statement.addString(modelType);
        statement.addString(tabName);
        // Same 1-based rule for tabs: index 0 becomes tabOrder 1.
        statement.addInt(tabOrd+1);
    }

    private JSONArray getTabArray(String key) {return modelTypeTabsJson.getJSONArray(key);}

    private Iterator<String> modelTypeKeys() {return modelTypeTabsJson.keys();}

    private static final String modelPaneMappingTabTable;
    private static final String modelPaneMappingTabFieldTable;

    static {
        // Column arrays are passed explicitly here; their order matches the add calls in writeTab
        // and writeField.
        modelPaneMappingTabTable = new InsertQueryBuilder("vpp", "model_pane_mapping_tab",
                                                      new String[]{"modelType", "tabCaption", "tabOrder"}).getStatement();
        modelPaneMappingTabFieldTable = new InsertQueryBuilder("vpp", "model_pane_mapping_tab_field",
                                                           new String[]{"modelType", "tabCaption", "fieldName", "fieldOrder"}).getStatement();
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
