// Stand-in for the modelling tool's engine: one diagram of a project (also called
// app.model.DiagramElement and core.model.TemplateLocator by the callers).
package app.model;

import org.json.JSONObject;

public class DiagramEntry {
    private final JSONObject json;

    DiagramEntry(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getParentId() {
        return json.optString("parentId", null);
    }

    public String getJson() {
        return json.toString();
    }

    public String getName() {
        return json.optString("name", null);
    }

    /** A diagram is addressed by its id. */
    public String getPath() {
        return getId();
    }

    public String getType() {
        return json.optString("diagramType", null);
    }
}
