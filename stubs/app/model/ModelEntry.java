// Stand-in for the modelling tool's engine: one model element of a project (also called
// app.model.ModelElement and core.model.DiagramRow by the callers).
package app.model;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class ModelEntry {
    private final JSONObject json;
    private final String parentId;
    private final String source;

    ModelEntry(JSONObject json, String parentId, String source) {
        this.json = json;
        this.parentId = parentId;
        this.source = source;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getJson() {
        return json.toString();
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getType() {
        return json.optString("modelType", null);
    }

    /** The name of the project file the element was read from. */
    public String getSource() {
        return source;
    }

    /** The owning model as indexed: the element's parentId, or the root for a top-level model. */
    public String getParentId() {
        return parentId;
    }

    /** The properties the engine keeps beside the element's JSON. */
    public Map<String, String> getProperties() {
        return Collections.singletonMap("parentId", parentId);
    }
}
