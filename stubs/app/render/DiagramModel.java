// Stands in for the modelling tool's diagram model as its renderer sees it: the diagram's type and
// its shapes as named boxes, read from the engine's diagram element and its child shapes (keys
// diagramType; and per shape id, x, y, width, height, name).
package app.render;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.core.ModelElement;

public class DiagramModel {
    private final String diagramType;
    final List<Box> boxes = new ArrayList<>();

    public DiagramModel(ModelElement diagram) {
        diagramType = diagram.getJson().optString("diagramType");
        addShapes(diagram, 0, 0);
    }

    /** A child shape's x and y are relative to its parent shape. */
    private void addShapes(ModelElement parent, int x, int y) {
        for (ModelElement shape : parent.getChildren()) {
            JSONObject json = shape.getJson();
            Rectangle bounds = new Rectangle(x + json.optInt("x"), y + json.optInt("y"), json.optInt("width"), json.optInt("height"));
            boxes.add(new Box(json.optString("id"), json.optString("name"), bounds));
            addShapes(shape, bounds.x, bounds.y);
        }
    }

    public String getDiagramType() {
        return diagramType;
    }

    /** The smallest rectangle holding every shape. */
    Rectangle bounds() {
        Rectangle bounds = null;
        for (Box box : boxes)
            bounds = bounds == null ? new Rectangle(box.bounds) : bounds.union(box.bounds);
        return bounds == null ? new Rectangle() : bounds;
    }

    /** One shape: a box with its name. */
    public static final class Box {
        public final String id;
        public final String name;
        public final Rectangle bounds;

        Box(String id, String name, Rectangle bounds) {
            this.id = id;
            this.name = name;
            this.bounds = bounds;
        }
    }
}
