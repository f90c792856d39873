// Stand-in for the modelling tool's engine: parses an element's JSON text into a node tree (also
// called app.parse.NodeFactory by the callers).
package core.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.node.Node;
import core.node.NodeEntry;

public class NodeParser {
    public static Node parse(String json) throws NodeParseException {
        try {
            return toNode(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            throw new NodeParseException("not an element: " + json, e);
        }
    }

    private static Node toNode(JSONObject object) {
        Node node = new Node(object.toString());
        for (String key : object.keySet()) {
            node.add(new NodeEntry(key, toValue(object.get(key))));
        }
        return node;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toNode((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Object[] items = new Object[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toValue(array.get(i));
            }
            return items;
        }
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
