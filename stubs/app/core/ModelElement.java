// Stand-in for the modelling tool's engine: a diagram or shape handed to a plugin, with the child
// shapes the plugin runner filled in.
package app.core;

import org.json.JSONObject;

public class ModelElement {
    private final JSONObject json;
    private ModelElement[] children = new ModelElement[0];

    ModelElement(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public JSONObject getJson() {
        return json;
    }

    public ModelElement[] getChildren() {
        return children;
    }

    public void setChildren(ModelElement[] children) {
        this.children = children;
    }
}
