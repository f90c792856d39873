// Stand-in for a property of the modelling tool's element type that refers to other models.
package platform.model;

public class ReferenceProperty extends Property {
    private final int kind;
    private final String[] allowedModelTypes;

    ReferenceProperty(String name, int kind, String[] allowedModelTypes) {
        super(name);
        this.kind = kind;
        this.allowedModelTypes = allowedModelTypes;
    }

    /** 6, 7 and 8 refer to several models. */
    public int getKind() {
        return kind;
    }

    /** Null when any model type is allowed. */
    public String[] getAllowedModelTypes() {
        return allowedModelTypes;
    }
}
