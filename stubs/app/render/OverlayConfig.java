// Stands in for the modelling tool's overlay settings of a render: when enabled with the grid
// shown, the renderer draws a grid under the shapes.
package app.render;

import app.style.Settings;

public class OverlayConfig {
    boolean enabled;
    boolean showGrid;
    Settings style;
    DefaultPainter painter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStyle(Settings style) {
        this.style = style;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setPainter(DefaultPainter painter) {
        this.painter = painter;
    }
}
