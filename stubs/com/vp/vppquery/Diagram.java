// Stand-in for the modelling tool's project reader: one diagram of a project file as listed.
package com.vp.vppquery;

import org.json.JSONObject;

public class Diagram {
    final JSONObject json;

    Diagram(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getType() {
        return json.optString("diagramType", null);
    }

    public Long getPmCreateDateTime() {
        return json.has("pmCreateDateTime") ? json.getLong("pmCreateDateTime") : null;
    }

    public Long getPmLastModified() {
        return json.has("pmLastModified") ? json.getLong("pmLastModified") : null;
    }
}
