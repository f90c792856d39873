// Stand-in for the modelling tool's engine: one shape of a diagram (also called
// core.model.MirrorSource by the callers). getType() is the owning diagram's id.
package app.model;

import org.json.JSONObject;

import app.text.Text;

public class MirrorSource {
    private final JSONObject json;

    MirrorSource(JSONObject json) {
        this.json = json;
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

    public String getEncodedName() {
        return json.optString("encodedName", null);
    }

    /** The name a shape without one shows: its type, e.g. "Association". */
    public String getDefaultName() {
        return getTypeId();
    }

    /** The id of the diagram the shape is on. */
    public String getType() {
        return json.optString("diagramId", null);
    }

    public String getTypeId() {
        return json.optString("shapeType", null);
    }

    public String getParentId() {
        return json.optString("parentId", null);
    }

    /** The id of the model element the shape shows. */
    public String getPath() {
        return json.optString("model-address", null);
    }

    public String getLabel() {
        String name = getName() != null ? getName() : Text.encode(getEncodedName());
        return name != null ? name : getDefaultName();
    }
}
