package app.diagram.export;

/**
 * Represents an element with a label and a detail text.
 */
public interface Labeled {
    /**
     * The label and detail text of an element a ValueHolder can wrap.
     */
    String getLabel();

    String getDetail();
}
