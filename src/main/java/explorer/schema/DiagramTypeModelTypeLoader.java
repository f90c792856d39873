/*
 * Records which model types each diagram type can hold, from a bundled JSON object whose keys are
 * diagram types and whose values are arrays of model type names. load parses it into diagramJson
 * and then writes one row per diagram type and model type pair through the shared schema writer; a
 * diagram type with an empty array writes nothing.
 */
package explorer.schema;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.batch.PaneSchemaWriter;
import app.batch.SqlParams;

import app.biz.InsertQueryBuilder;
import app.jdbc.TextReader;

public class DiagramTypeModelTypeLoader {
    /**
     * Filled by load before any key or array lookup runs.
     */
    private JSONObject diagramJson;
    private PaneSchemaWriter store;

    public DiagramTypeModelTypeLoader(PaneSchemaWriter store) {
        this.store = store;
    }

    public void load() throws IOException, ParseException, SQLException {
        diagramJson = readDiagramTypeJson();
        for (Iterator<String> diagramTypes = diagramTypeKeys(); diagramTypes.hasNext();)
            loadDiagramType(diagramTypes.next());
    }

    private void loadDiagramType(String diagramType) {
        JSONArray modelTypes = getModelTypes(diagramType);
        int numTypes = modelTypes.length();
        // Example: "A": ["x","y"] produces two rows, ("A","x") and ("A","y"); getString throws a
        // JSONException if an element is not a string.
        for (int i = 0; i < numTypes; ++i)
            writeDiagramModelType(diagramType, modelTypes.getString(i));
    }

    private void writeDiagramModelType(String diagramType, String modelType) {
        SqlParams statement = store.query(diagramModelTypeTable);
        statement.addString(diagramType);
        statement.addString(modelType);
    }

    /**
     * Unlike the pane loaders, each value is read as an array directly, not as an object with a
     * "tabs" member.
     */
    private JSONArray getModelTypes(String diagramType) {return diagramJson.getJSONArray(diagramType);}

    private static InsertQueryBuilder newTable(String table, String... columns) {return new InsertQueryBuilder("vpp", table, columns);}

    private static final String diagramModelTypeTable;

    static {diagramModelTypeTable = newTable("diagram_type_model_type", "diagramType", "modelType").getStatement();}

    private Iterator<String> diagramTypeKeys() {return diagramJson.keys();}

    private JSONObject readDiagramTypeJson() throws IOException, ParseException {
        try (InputStream json = openResource("explorer_ui_schema/diagramType_modelTypes.json")) {
            return new JSONObject(new TextReader(json).readAll());
        }
    }

    private static InputStream openResource(String resourceName) {
        return DiagramTypeModelTypeLoader.class.getClassLoader().getResourceAsStream(resourceName);
    }
}
