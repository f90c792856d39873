// Stand-in for the modelling tool's engine: the diagrams of a model context (also called
// app.model.DiagramAccessor and core.model.TemplateLocatorStore by the callers).
package app.model;

import java.util.Map;

public class ElementSource {
    private final Map<String, DiagramEntry> diagrams;

    ElementSource(Map<String, DiagramEntry> diagrams) {
        this.diagrams = diagrams;
    }

    public DiagramEntry[] getDiagrams() {
        return diagrams.values().toArray(new DiagramEntry[0]);
    }

    public DiagramEntry find(String id) {
        return diagrams.get(id);
    }
}
