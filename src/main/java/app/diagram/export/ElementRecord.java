/*
 * Holds a fixed id, model type and name, plus one mutable label that setLabel fills after
 * construction and displayName reads back.
 */
package app.diagram.export;

/**
 * One element of a diagram's shape list: id, model type and name, plus an optional display name
 * (a classifier label or a relationship description).
 */
public class ElementRecord {
    public final String id;
    public final String modelType;
    public final String name;
    private String label = null;

    public ElementRecord(String id, String modelType, String name) {
        this.id = id;
        this.modelType = modelType;
        this.name = name;
    }

    /**
     * Can be called again; the last value wins, and null restores the unset state.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Null while no label was set.
     */
    public String displayName() {
        return label;
    }
}
