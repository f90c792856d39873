/*
 * Holds one pane property as four public final fields; TabCaptionCache builds each from a query
 * row, and collection is false for every diagram-type row.
 */
package app.diagram.export;

/**
 * One pane property of a diagram or model type: its property name (key), its caption (name), the
 * caption of the tab it sits on, and whether it holds a collection.
 */
public class RuleEntry {
    public final String key;
    public final String name;
    public final String tab;
    public final boolean collection;

    public RuleEntry(String key, String name, String tab, boolean collection) {
        this.key = key;
        this.name = name;
        this.tab = tab;
        this.collection = collection;
    }
}
