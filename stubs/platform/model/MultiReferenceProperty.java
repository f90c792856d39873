// Stand-in for the modelling tool's simple relationship type (from one model to another).
package platform.model;

import com.google.gson.JsonObject;

public class MultiReferenceProperty extends RelationshipTypeDef {
    MultiReferenceProperty(String modelType, JsonObject def) {
        super(modelType, def);
    }
}
