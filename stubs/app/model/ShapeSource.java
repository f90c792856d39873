// Stand-in for the modelling tool's engine: the shapes of a model context (also called
// app.model.ShapeAccessor by the callers; getMirrorIndex() gives it too).
package app.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShapeSource {
    private final Map<String, MirrorSource> shapes;

    ShapeSource(Map<String, MirrorSource> shapes) {
        this.shapes = shapes;
    }

    public String[] getShapeIds() {
        return shapes.keySet().toArray(new String[0]);
    }

    public MirrorSource find(String id) {
        return shapes.get(id);
    }

    /** The shapes that show the given model element. */
    public MirrorSource[] findMirrors(String modelId) {
        List<MirrorSource> found = new ArrayList<>();
        for (MirrorSource shape : shapes.values()) {
            if (modelId.equals(shape.getPath())) {
                found.add(shape);
            }
        }
        return found.toArray(new MirrorSource[0]);
    }
}
