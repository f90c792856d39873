// Stands in for the modelling tool's default overlay painter (the renderer draws the overlay grid).
package app.render;

public class DefaultPainter {
}
