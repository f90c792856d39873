// Stand-in for one connection rule of the modelling tool's relationship type: from type, to type
// ("*" for any), the excluded types at either end, and whether it also runs the other way.
package platform.model;

import com.google.gson.JsonObject;

import platform.util.WildcardMatcher;

public class RelationshipEnd {
    private final String from;
    private final String to;
    private final boolean bidirectional;
    private final String[] exceptFrom;
    private final String[] exceptTo;

    RelationshipEnd(JsonObject def) {
        from = def.get("from").getAsString();
        to = def.get("to").getAsString();
        bidirectional = def.has("bidirectional") && def.get("bidirectional").getAsBoolean();
        exceptFrom = ModelElement.strings(def, "exceptFrom", new String[0]);
        exceptTo = ModelElement.strings(def, "exceptTo", new String[0]);
    }

    public String getFromType() {
        return from;
    }

    public String getToType() {
        return to;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public String[] getExceptFrom() {
        return exceptFrom;
    }

    public String[] getExceptTo() {
        return exceptTo;
    }

    /** Whether an end of the given type, with the given exclusions, takes a model of this type. */
    boolean accepts(String endType, String[] except, String modelType) {
        return endType.equals(modelType) || ("*".equals(endType) && !new WildcardMatcher(except).matches(modelType));
    }
}
