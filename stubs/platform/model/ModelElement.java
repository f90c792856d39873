// Stand-in for the modelling tool's element type (one entry of the metamodel registry), built from
// one entry of app/registry/model-types.json.
package platform.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.model.element.EndRelationshipElement;
import app.registry.ModelRegistry;

public class ModelElement {
    private final String modelType;
    private final JsonObject def;
    private final Map<String, Property> properties = new LinkedHashMap<>();

    protected ModelElement(String modelType, JsonObject def) {
        this.modelType = modelType;
        this.def = def;
        JsonObject props = def.has("properties") ? def.getAsJsonObject("properties") : new JsonObject();
        for (String name : props.keySet()) {
            JsonObject p = props.getAsJsonObject(name);
            properties.put(name, p.has("referenceKind")
                    ? new ReferenceProperty(name, p.get("referenceKind").getAsInt(), strings(p, "allowedModelTypes", null))
                    : new Property(name));
        }
    }

    /** "relationship": "simple" gives a MultiReferenceProperty, "end" an EndRelationshipElement. */
    public static ModelElement create(String modelType, JsonObject def) {
        String relationship = def.has("relationship") ? def.get("relationship").getAsString() : "";
        switch (relationship) {
            case "simple": return new MultiReferenceProperty(modelType, def);
            case "end": return new EndRelationshipElement(modelType, def);
            default: return new ModelElement(modelType, def);
        }
    }

    public String getModelType() {
        return modelType;
    }

    /** 1 for a composite type. */
    public int getKind() {
        return integer("kind");
    }

    public Property getProperty(String name) {
        return properties.get(name);
    }

    /** True when an end of some relationship type names this type, or is "*" without excluding it. */
    public boolean supportsRelationships() {
        for (String type : ModelRegistry.getInstance().getModelTypes()) {
            ModelElement e = ModelRegistry.getInstance().getElement(type);
            if (!(e instanceof RelationshipTypeDef)) {
                continue;
            }
            for (RelationshipEnd end : ((RelationshipTypeDef) e).getEnds()) {
                if (end.accepts(end.getFromType(), end.getExceptFrom(), modelType)
                        || end.accepts(end.getToType(), end.getExceptTo(), modelType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String[] getAllowContainModelTypes() {
        return strings(def, "allowContainModelTypes", new String[0]);
    }

    public String getDefaultStereotype() {
        return text("defaultStereotype");
    }

    public String[] getAllowSubDiagramTypes() {
        return strings(def, "allowSubDiagramTypes", new String[0]);
    }

    public String[] getPreferredSubDiagramTypes() {
        return strings(def, "preferredSubDiagramTypes", new String[0]);
    }

    public String getDefaultName() {
        return text("defaultName");
    }

    /** 0 allow, 1 not allow. */
    public int getAddToRepository() {
        return integer("addToRepository");
    }

    /** 0 allow, 1 not allow, 2 not allow in the same level. */
    public int getAllowDuplicateName() {
        return integer("allowDuplicateName");
    }

    protected JsonObject definition() {
        return def;
    }

    private int integer(String key) {
        return def.has(key) ? def.get(key).getAsInt() : 0;
    }

    private String text(String key) {
        return def.has(key) ? def.get(key).getAsString() : null;
    }

    static String[] strings(JsonObject o, String key, String[] absent) {
        if (!o.has(key)) {
            return absent;
        }
        JsonArray a = o.getAsJsonArray(key);
        String[] result = new String[a.size()];
        int i = 0;
        for (JsonElement e : a) {
            result[i++] = e.getAsString();
        }
        return result;
    }
}
