package app.diagram.export;

import app.diagram.DiagramInfo;
import app.diagram.DiagramHeader;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;

/** Resolves an element address into a PathUpdate. */
public class ReferenceResolver {

    private final String address;
    private final DiagramInfoSource diagramSourcePart;
    private final DiagramLookup diagramSourcePartVct;

    public ReferenceResolver(String address, DiagramInfoSource dsp, DiagramLookup dspvt) {
        this.address = address;
        this.diagramSourcePart = dsp;
        this.diagramSourcePartVct = dspvt;
    }

    /**
     * Returns null when the address does not resolve, or when its type has no entry in the type
     * lookup. Otherwise returns the type together with the previous value and model version from
     * that lookup. The second lookup is keyed by the resolved type, not by the address.
     */
    public PathUpdate resolve() {
        PathUpdate update = null;
        DiagramInfo info = findAddress(address);
        if (info == null) {
            return update;
        }
        String type = info.getType();
        DiagramHeader info2 = findTypeInfo(type);
        if (info2 == null) {
            return update;
        }
        String prev = info2.getType();
        String mv = info2.getName();
        update = new PathUpdate(type, prev, mv);
        return update;
    }

    private DiagramInfo findAddress(String address) {
        return diagramSourcePart.resolve(address);
    }

    private DiagramHeader findTypeInfo(String type) {
        return diagramSourcePartVct.findTemplate(type);
    }

}
