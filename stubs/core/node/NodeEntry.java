// Stand-in for the modelling tool's engine: one named value of a node (also called app.node.Property
// and app.data.DataValue by the callers). The value is a String, Number, Boolean, Node or an Object[]
// of those; a JSON null is held as null.
package core.node;

import java.util.ArrayList;
import java.util.List;

public class NodeEntry {
    private final String name;
    private final Object value;

    public NodeEntry(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public boolean hasValue() {
        return value != null && !(value instanceof Object[] && ((Object[]) value).length == 0);
    }

    /** The nodes of an array value (or the one node of an object value). */
    public Node[] getObjects() {
        List<Node> nodes = new ArrayList<>();
        Object[] items = value instanceof Object[] ? (Object[]) value : new Object[] {value};
        for (Object item : items) {
            if (item instanceof Node) {
                nodes.add((Node) item);
            }
        }
        return nodes.toArray(new Node[0]);
    }

    /** The referenced node, e.g. {"id": "S1"} or {"model-address": "C1"}; null for other values. */
    public Node getRef() {
        return value instanceof Node ? (Node) value : null;
    }

    public Node asReference() {
        return getRef();
    }
}
