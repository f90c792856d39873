package app.diagram.export;

import app.diagram.DiagramInfo;
import app.diagram.DiagramHeader;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;

/** Resolves an element address into a PathUpdate. */
public class ReferenceResolver {

    private final String address;
    private final DiagramInfoSource shapeLookup;
    private final DiagramLookup diagramLookup;

    public ReferenceResolver(String address, DiagramInfoSource shapeLookup, DiagramLookup diagramLookup) {
        this.address = address;
        this.shapeLookup = shapeLookup;
        this.diagramLookup = diagramLookup;
    }

    /**
     * Returns null when the address does not resolve, or when its diagram id (the shape's type) has
     * no entry in the diagram lookup. Otherwise returns that id together with the diagram's type and
     * name. The second lookup is keyed by the resolved diagram id, not by the address.
     */
    public PathUpdate resolve() {
        PathUpdate update = null;
        DiagramInfo info = findAddress(address);
        if (info == null) {
            return update;
        }
        String diagramId = info.getType();
        DiagramHeader diagram = findDiagram(diagramId);
        if (diagram == null) {
            return update;
        }
        String diagramType = diagram.getType();
        String diagramName = diagram.getName();
        update = new PathUpdate(diagramId, diagramType, diagramName);
        return update;
    }

    private DiagramInfo findAddress(String address) {
        return shapeLookup.resolve(address);
    }

    private DiagramHeader findDiagram(String diagramId) {
        return diagramLookup.findTemplate(diagramId);
    }

}
