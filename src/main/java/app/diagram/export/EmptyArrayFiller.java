package app.diagram.export;

import java.util.Set;

import org.json.JSONArray;

/**
 * Passes the grouped elements of every type in {@code typeNames} to the sink,
 * using an empty array for any type without elements.
 */
public class EmptyArrayFiller {

    private final ArraySink sink;
    private final Set<String> typeNames;
    private final TypeGrouper groups;

    /**
     * Elements are grouped once, here, into new entry objects, so later edits to elements do not
     * show up. An element that lacks a required key fails construction.
     */
    public EmptyArrayFiller(ArraySink sink, Set<String> typeNames, JSONArray elements) {
        this.sink = sink;
        this.typeNames = typeNames;
        this.groups = new TypeGrouper(elements);
    }

    /**
     * The sink is called once per name, in set iteration order. Types present only in elements are
     * never passed on.
     */
    public void fillAll() {
        if (typeNames.isEmpty()) {
            return;
        }
        for (String type : typeNames) {
            fillType(type);
        }
    }

    private void fillType(String type) {
        JSONArray ex = getGroup(type);
        // Types with no elements get a fresh, non-null empty array on each call.
        if (ex == null) {
            ex = new JSONArray();
        }
        sink.accept(type, ex);
    }

    private JSONArray getGroup(String type) {
        return groups.getGroup(type);
    }

}
