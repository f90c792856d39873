// Stands in for the modelling tool's tiling request: the scale and the column and row breaks (in
// unscaled diagram pixels) at which the renderer cuts the diagram into tile files.
package app.render;

public class TileRequest {
    byte mode;
    float scale = 1f;
    float[] columnBreaks = new float[0];
    float[] rowBreaks = new float[0];

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setColumnBreaks(float[] columnBreaks) {
        this.columnBreaks = columnBreaks;
    }

    public void setRowBreaks(float[] rowBreaks) {
        this.rowBreaks = rowBreaks;
    }
}
