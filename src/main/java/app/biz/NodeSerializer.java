/*
 * Converts an element's node tree to JSON through recursive toJson calls. The optional properties,
 * resolver and mapper are set through the fluent with methods before serialize is called.
 * Overrides apply only after the full tree is built, and reference logging happens as each nested
 * object is finished.
 */
package app.biz;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diagram.DiagramRecord;
import app.diagram.DiagramSource;
import core.node.Node;
import core.node.NodeEntry;

/**
 * Turns an element's node tree back into JSON. The properties given with with(Map) are put over the
 * node's own keys (a null value removes the key). Every {"model-address": ...} reference in the tree
 * that the resolver finds is logged in the mapper as a reference from the element to that model.
 */
public class NodeSerializer {
  private final Node node;
  /**
   * These three stay null unless set by with; a null resolver or mapper turns off reference
   * logging.
   */
  private Map<String, ?> properties;
  private DiagramSource resolver;
  private Mapper mapper;

  public NodeSerializer(Node node) {
    this.node = node;
  }

  public NodeSerializer with(Map<String, ?> properties) {
    this.properties = properties;
    return this;
  }

  public NodeSerializer with(DiagramSource resolver) {
    this.resolver = resolver;
    return this;
  }

  public NodeSerializer with(Mapper mapper) {
    this.mapper = mapper;
    return this;
  }

  public JSONObject serialize() {
    JSONObject json = toJson(node);
    // Overrides are put after the tree is complete, so they replace top-level keys only.
    if (properties != null) {
      for (Map.Entry<String, ?> property : properties.entrySet()) {
        json.put(property.getKey(), property.getValue());
      }
    }
    return json;
  }

  private JSONObject toJson(Node n) {
    JSONObject json = new JSONObject();
    // The single child is written first, so an entry in getChildren with the same name overwrites
    // it.
    NodeEntry child = n.getChild();
    if (child != null) {
      json.put(child.getName(), toJson(child.getValue()));
    }
    for (NodeEntry entry : n.getChildren()) {
      json.put(entry.getName(), toJson(entry.getValue()));
    }
    // Checked on every nested object as it is built, so an address at any depth is seen; optString
    // with a null default gives null when the key is absent.
    String address = json.optString("model-address", null);
    // The owner is always the root node's id, not n's, so every reference in nested objects is
    // logged against the element being serialized.
    if (address != null && resolver != null && mapper != null && node.getId() != null) {
      DiagramRecord record = resolver.resolve(address);
      if (record != null) {
        // The record's path is logged, not the address string itself.
        mapper.log(node.getId(), record.getPath());
      }
    }
    return json;
  }

  private Object toJson(Object value) {
    if (value instanceof Node) {
      return toJson((Node) value);
    }
    // An array becomes a JSONArray, and each item is converted recursively, so nodes inside arrays
    // are serialized too.
    if (value instanceof Object[]) {
      JSONArray array = new JSONArray();
      for (Object item : (Object[]) value) {
        array.put(item == null ? JSONObject.NULL : toJson(item));
      }
      return array;
    }
    // JSONObject.NULL keeps a null value as an explicit JSON null; put with plain null would
    // remove the key instead.
    return value == null ? JSONObject.NULL : value;
  }
}
