/*
 * Names the two owner kinds a property_value row can have, and through toString gives the exact
 * text stored for each one.
 */
package app.diagram.export;

/**
 * Owner kinds of property_value rows. toString() gives the stored text, which readers filter on
 * (ValuesLoader reads "model_element").
 */
public enum EntityKind {
    DIAGRAM("diagram"),
    MODEL_ELEMENT("model_element");

    private final String code;

    EntityKind(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
