// Stands in for the modelling tool's render request: what to draw, at which size, and how.
package app.render;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.watermark.TextWatermark;

public class RenderRequest {
    public DiagramModel model;
    public int width;
    public int height;
    public int detail;
    public boolean showBackground;
    public boolean showLabels;
    public boolean brainstorm;
    public RenderMode renderMode;
    /** Set by the renderer to the diagram point drawn at the image's top-left corner. */
    public Rectangle topLeft;
    public Shape clip;
    public TileRequest tileRequest;
    public OverlayConfig overlay;
    /** The size of the image when it is to be scaled down; null draws at width x height. */
    public Dimension targetSize;
    final List<TextWatermark> watermarks = new ArrayList<>();
    Predicate<DiagramModel.Box> filter = box -> true;

    public void addWatermark(TextWatermark watermark) {
        watermarks.add(watermark);
    }

    public void setFilter(Predicate<DiagramModel.Box> filter) {
        this.filter = filter;
    }
}
