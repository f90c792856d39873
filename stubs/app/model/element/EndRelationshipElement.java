// Stand-in for the modelling tool's relationship type whose ends are elements of their own.
package app.model.element;

import com.google.gson.JsonObject;

import platform.model.RelationshipTypeDef;

public class EndRelationshipElement extends RelationshipTypeDef {
    public EndRelationshipElement(String modelType, JsonObject def) {
        super(modelType, def);
    }
}
