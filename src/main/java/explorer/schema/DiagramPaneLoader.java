/*
 * Copies the diagram property-pane layout from a bundled JSON resource into three tables through
 * the shared schema writer. load parses the resource once into diagramJson and then walks it
 * top-down. Each top-level key is a diagram type and gets one pane row. Each entry of its "tabs"
 * array gets one tab row, and each entry of that tab's "properties" array gets one property row.
 * The diagram type and tab caption are repeated in the child rows, which ties the three tables
 * together.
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

public class DiagramPaneLoader {
    /**
     * Parsed resource, set only by load; every helper that reads it assumes load has already
     * filled it.
     */
    private JSONObject diagramJson;
    private final PaneSchemaWriter store;

    public DiagramPaneLoader(PaneSchemaWriter store) {
        this.store = store;
    }

    public void load() throws IOException, ParseException {
        diagramJson = readDiagramJson();
        // Diagram types are processed in whatever order the JSON object's key iterator yields
        // them.
        for (Iterator<String> diagramTypes = diagramTypeKeys(); diagramTypes.hasNext();) loadDiagramType(diagramTypes.next());
    }

    private void loadDiagramType(String diagramType) throws NoSuchElementException {
        writePane(diagramType);
        // Each diagram type's value must be an object holding a "tabs" array; org.json throws a
        // JSONException if either is missing or of another type.
        JSONArray tabs = getDiagramTabs(diagramType).getJSONArray("tabs");
        int numTabs = tabs.length();
        for (int i = 0; i < numTabs; ++i) loadTab(tabs.getJSONObject(i), diagramType);
    }

    private void loadTab(JSONObject tab, String diagramType) throws NoSuchElementException {
        String captionName = tab.getString("caption");
        writePaneTab(diagramType, captionName);
        JSONArray properties = tab.getJSONArray("properties");
        int numProperties = properties.length();
        for (int i = 0; i < numProperties; ++i) loadProperty(properties.getJSONObject(i), diagramType, captionName);
    }

    private JSONObject getDiagramTabs(String key) {return diagramJson.getJSONObject(key);}

    /**
     * Binds four values in the same order as the columns declared for paneTabPropertyTable:
     * diagram type, tab caption, property name, caption.
     */
    private void loadProperty(JSONObject property, String diagramType, String tab) throws NoSuchElementException {
        String propName = property.getString("propertyName");
        String caption = property.getString("caption");
        SqlParams statement = store.query(paneTabPropertyTable);
        statement.addString(diagramType);
        statement.addString(tab);
        statement.addString(propName);
        statement.addString(caption);
    }

    private void writePaneTab(String paneName, String tabName) {
        SqlParams statement = store.query(paneTabTable);
        statement.addString(paneName);
        statement.addString(tabName);

    }

    private void writePane(String paneName) {
        SqlParams statement = store.query(paneTable);
        statement.addString(paneName);
    }

    private Iterator<String> diagramTypeKeys() {return diagramJson.keys();}

    private static InsertQueryBuilder newTable(String table, String... columns) {return new InsertQueryBuilder("vpp", table, columns);}

    private static final String paneTabTable;
    private static final String paneTable;
    private static final String paneTabPropertyTable;

    static {
        // These column lists fix the order in which writePane, writePaneTab and loadProperty must
        // add their values.
        paneTabPropertyTable = newTable("diagram_pane_tab_property", "diagramType", "tabCaption", "propertyName", "caption").getStatement();
        paneTabTable = newTable("diagram_pane_tab", "diagramType", "caption").getStatement();
        paneTable = newTable("diagram_pane", "diagramType").getStatement();
    }

    private JSONObject readDiagramJson() throws IOException, ParseException {
        // try-with-resources closes the stream even when reading or parsing fails.
        try (InputStream jsonIn = openResource("explorer_ui_schema/diagram.json")) {
            String json = new TextReader(jsonIn).readAll();
            return new JSONObject(json);
        }
    }

    private static InputStream openResource(String resourceName) {
        return DiagramPaneLoader.class.getClassLoader().getResourceAsStream(resourceName);
    }
}
