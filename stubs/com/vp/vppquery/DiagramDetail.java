// Stand-in for the modelling tool's project reader: one diagram of a project file with its parent
// model and, when asked for, its shapes.
package com.vp.vppquery;

import org.json.JSONObject;

public class DiagramDetail extends Diagram {
    private final Shape[] shapes;

    DiagramDetail(JSONObject json, Shape[] shapes) {
        super(json);
        this.shapes = shapes;
    }

    public String getDiagramType() {
        return getType();
    }

    public String getParentModelId() {
        return json.optString("parentId", null);
    }

    /** Null when the shapes were not asked for. */
    public Shape[] getShapes() {
        return shapes;
    }
}
