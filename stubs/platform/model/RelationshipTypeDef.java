// Stand-in for the modelling tool's relationship type: an element type with connection rules (ends).
package platform.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class RelationshipTypeDef extends ModelElement {
    private final RelationshipEnd[] ends;

    protected RelationshipTypeDef(String modelType, JsonObject def) {
        super(modelType, def);
        JsonArray a = def.has("ends") ? def.getAsJsonArray("ends") : new JsonArray();
        ends = new RelationshipEnd[a.size()];
        int i = 0;
        for (JsonElement e : a) {
            ends[i++] = new RelationshipEnd(e.getAsJsonObject());
        }
    }

    public RelationshipEnd[] getEnds() {
        return ends;
    }
}
