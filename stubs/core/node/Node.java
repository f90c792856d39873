// Stand-in for the modelling tool's engine: a parsed element node (also called app.node.Node and
// app.data.DataObject by the callers). Its attributes are the keys of the element's JSON object.
package core.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Node {
    private final Map<String, NodeEntry> attributes = new LinkedHashMap<>();
    private final String source;

    public Node(String source) {
        this.source = source;
    }

    public void add(NodeEntry entry) {
        attributes.put(entry.getName(), entry);
    }

    /** The "id" attribute; a reference node ({"model-address": ...}) is named by its address. */
    public String getId() {
        String id = text("id");
        return id != null ? id : text("model-address");
    }

    public String getType() {
        return text("modelType");
    }

    /** The JSON text this node was parsed from. */
    public String getSource() {
        return source;
    }

    public NodeEntry property(String name) {
        return attributes.get(name);
    }

    public NodeEntry get(String name) {
        return property(name);
    }

    public NodeEntry getAttribute(String name) {
        return property(name);
    }

    /** The "Child" attribute. */
    public NodeEntry getChild() {
        return property("Child");
    }

    /** Every attribute but "Child". */
    public NodeEntry[] getChildren() {
        List<NodeEntry> list = new ArrayList<>(attributes.values());
        list.remove(getChild());
        return list.toArray(new NodeEntry[0]);
    }

    private String text(String name) {
        NodeEntry e = property(name);
        return e != null && e.getValue() instanceof String ? (String) e.getValue() : null;
    }
}
