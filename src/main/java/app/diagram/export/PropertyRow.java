/*
 * Holds one stored collection item as four final fields fixed by the constructor and read through
 * getters; the value is kept as a plain Object, so a reader casts it to the JSON type it expects.
 */
package app.diagram.export;

/**
 * One stored collection item: its property, owner, JSON value and index.
 */
public class PropertyRow {
    private final String propertyName;
    private final String ownerId;
    private final Object value;
    private final int itemIndex;

    public PropertyRow(String propertyName, String ownerId, Object value, int itemIndex) {
        this.propertyName = propertyName;
        this.ownerId = ownerId;
        this.value = value;
        this.itemIndex = itemIndex;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public Object getValue() {
        return value;
    }

    public int getItemIndex() {
        return itemIndex;
    }
}
