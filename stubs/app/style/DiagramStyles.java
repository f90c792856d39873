// Stands in for the modelling tool's style lookup: every element takes its diagram's settings.
package app.style;

import app.render.ElementModel;

public class DiagramStyles {
    public static Settings resolve(ElementModel element, DiagramSettings settings) {
        return settings;
    }
}
