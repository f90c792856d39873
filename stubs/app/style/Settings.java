// Stands in for the modelling tool's stored style settings.
package app.style;

public class Settings {
}
