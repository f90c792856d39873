/*
 * Three overloads build row JSON, each resting on the one before: a model passes through
 * unchanged, a diagram is serialized from its node, and a shape adds a name and end offsets to a
 * diagram row.
 */
package app.biz;

import java.awt.Point;

import org.json.JSONObject;

import app.model.ExportOptions;
import core.node.Node;

/**
 * Builds the JSON stored in the data column of a model, diagram or shape row.
 */
public class DiagramRow {
  /** A model row holds the serialized element as it is. */
  public static JSONObject build(JSONObject element) {
    return element;
  }

  /** A diagram row: the diagram's JSON, with parentId when the diagram has none of its own. */
  public static JSONObject build(Node node, String parentId, ExportOptions options) {
    // Only the node tree is serialized; no properties, resolver or mapper are set, so no
    // references are logged by this call.
    JSONObject row = new NodeSerializer(node).serialize();
    // A parentId already in the node's JSON wins over the argument.
    if (!row.has("parentId")) {
      row.put("parentId", parentId);
    }
    return row;
  }

  /**
   * A shape row: the shape's JSON with its parent, its resolved name and the offsets its source and
   * target ends are placed by.
   */
  public static JSONObject build(Node node, String parentId, String name, Point srcDelta, Point tgtDelta, ExportOptions options) {
    JSONObject row = build(node, parentId, options);
    row.put("name", name);
    // Each offset becomes a small object; for example, Point(3, -2) gives {"x":3,"y":-2}.
    row.put("sourceDelta", new JSONObject().put("x", srcDelta.x).put("y", srcDelta.y));
    row.put("targetDelta", new JSONObject().put("x", tgtDelta.x).put("y", tgtDelta.y));
    return row;
  }
}
