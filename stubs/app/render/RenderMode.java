// Stands in for the modelling tool's render mode choice (only the default mode is used here).
package app.render;

public enum RenderMode {
    DEFAULT
}
