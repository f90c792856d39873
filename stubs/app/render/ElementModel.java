// Stands in for the modelling tool's element model type (a diagram that is also an element gets
// overlay styling); no diagram model of this stand-in is one.
package app.render;

public interface ElementModel {
}
