// Stand-in for the modelling tool's diagram type registry: the names of the diagram types in
// app/registry/model-types.json.
package platform.diagram;

import com.google.gson.JsonObject;

import app.registry.ModelRegistry;

public class DiagramTypeRegistry {
    private static DiagramTypeRegistry instance;

    private final JsonObject types = ModelRegistry.readTypes().getAsJsonObject("diagramTypes");

    public static synchronized DiagramTypeRegistry getInstance() {
        if (instance == null) {
            instance = new DiagramTypeRegistry();
        }
        return instance;
    }

    /** Null for a diagram type it does not know. */
    public String getName(String diagramType) {
        return types.has(diagramType) ? types.getAsJsonObject(diagramType).get("name").getAsString() : null;
    }
}
