/*
 * Holds one export value in one of three forms: a string, a Labeled source, or a JSON array with
 * its column names. Each constructor sets only its own form and leaves the others null, and
 * callers test which one is present with the has methods. The label is separate and starts out
 * null until setLabel is called.
 */
package app.diagram.export;

import org.json.JSONArray;

/**
 * Wraps a value during export. Can hold a plain string,
 * a {@link Labeled} object, or a {@link JSONArray} with column names.
 */
public class ValueHolder {
    private final String value;
    private final JSONArray array;
    private final Labeled source;
    /**
     * Only the JSON array constructor sets columns, so getColumns is null for the other two forms.
     */
    private String label = null;
    private String[] columns = null;

    public ValueHolder(String value) {
        this.value = value;
        this.array = null;
        this.source = null;
    }

    public ValueHolder(Labeled source) {
        this.source = source;
        this.array = null;
        this.value = null;
    }

    public ValueHolder(JSONArray array, String[] columns) {
        this.array = array;
        this.value = null;
        this.source = null;
        this.columns = columns;
    }

    /**
     * Returns false if the string constructor was given null.
     */
    public boolean hasValue() {
        return value != null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String[] getColumns() {
        return columns;
    }

    public Labeled getSource() {
        return source;
    }

    public boolean hasArray() {
        return array != null;
    }

    public boolean hasSource() {
        return source != null;
    }

    public String getValue() {
        return value;
    }

    public JSONArray getArray() {
        return array;
    }
}
