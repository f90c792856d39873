// Stands in for the modelling tool's style settings of a diagram.
package app.style;

public class DiagramSettings extends Settings {
}
