// Stand-in for the modelling tool's classification of type ids, answered from the metamodel
// registry stand-in (app.registry.ModelRegistry).
package app;

import java.util.ArrayList;
import java.util.List;

import app.registry.ModelRegistry;
import platform.model.RelationshipTypeDef;

public class ModelTypeRegistry {
    public static final ModelTypeRegistry instance = new ModelTypeRegistry();

    /** A shape of a relationship type is drawn as a connector. */
    public boolean isConnector(String typeId) {
        return ModelRegistry.getInstance().getElement(typeId) instanceof RelationshipTypeDef;
    }

    public List<String> getAllRelationshipModelTypes() {
        List<String> result = new ArrayList<>();
        for (String type : ModelRegistry.getInstance().getModelTypes()) {
            if (isConnector(type)) {
                result.add(type);
            }
        }
        return result;
    }
}
