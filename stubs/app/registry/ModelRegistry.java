// Stand-in for the modelling tool's metamodel registry: the element types it knows, read from
// model-types.json beside this class (a small sample vocabulary).
package app.registry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import platform.model.ModelElement;

public class ModelRegistry {
    private static final ModelRegistry instance = new ModelRegistry();

    /** Type id to element type, in the order of the file; empty until start(). */
    private final Map<String, ModelElement> elements = new LinkedHashMap<>();

    public static ModelRegistry getInstance() {
        return instance;
    }

    /** Reads the types once; later calls change nothing. */
    public synchronized void start() {
        if (!elements.isEmpty()) {
            return;
        }
        JsonObject types = readTypes().getAsJsonObject("modelTypes");
        for (String type : types.keySet()) {
            elements.put(type, ModelElement.create(type, types.getAsJsonObject(type)));
        }
    }

    public String[] getModelTypes() {
        return elements.keySet().toArray(new String[0]);
    }

    /** Null for a type the registry does not know. */
    public ModelElement getElement(String type) {
        return elements.get(type);
    }

    /** The whole file, keys in the file's order. */
    public static JsonObject readTypes() {
        try (InputStream in = ModelRegistry.class.getResourceAsStream("model-types.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
