// Stand-in for the modelling tool's project reader: one shape of a diagram, the model element it
// shows and, for a connector, the shapes and models at its two ends.
package com.vp.vppquery;

import app.model.MirrorSource;
import app.model.ModelEntry;
import app.model.ModelSource;

public class Shape {
    private final MirrorSource shape;
    private final ModelEntry model;
    private final MirrorSource from;
    private final MirrorSource to;

    Shape(MirrorSource shape, ModelSource models, MirrorSource from, MirrorSource to) {
        this.shape = shape;
        this.model = shape.getPath() == null ? null : models.getModel(shape.getPath());
        this.from = from;
        this.to = to;
    }

    public String getShapeType() { return shape.getTypeId(); }
    public String getModelElementId() { return shape.getPath(); }
    public String getModelElementName() { return model == null ? null : model.getName(); }
    public String getFromModelId() { return from == null ? null : from.getPath(); }
    public String getToModelId() { return to == null ? null : to.getPath(); }
    public String getFromShapeName() { return from == null ? null : from.getLabel(); }
    public String getToShapeName() { return to == null ? null : to.getLabel(); }
    public String getFromShapeType() { return from == null ? null : from.getTypeId(); }
    public String getToShapeType() { return to == null ? null : to.getTypeId(); }
}
