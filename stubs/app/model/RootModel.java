// Stand-in for the modelling tool's engine: the project's root element.
package app.model;

import org.json.JSONObject;

public class RootModel {
    private final JSONObject json;

    RootModel(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getJson() {
        return json.toString();
    }

    /** The root's child of the given id, e.g. "linkprojects"; null when there is none. */
    public JSONObject findChild(String id) {
        org.json.JSONArray children = json.optJSONArray("Child");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child != null && id.equals(child.optString("id"))) {
                return child;
            }
        }
        return null;
    }
}
