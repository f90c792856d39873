// Stand-in for the modelling tool's engine: an element key "[path:]xid[$nid]" (path = a linked
// project, xid = the element, nid = a node nested in it).
package core.node;

public class NodeKey {
    private final String path;
    private final String xid;
    private final String nid;

    public NodeKey(String key) {
        int colon = key.lastIndexOf(':');
        path = colon < 0 ? null : key.substring(0, colon);
        String rest = key.substring(colon + 1);
        int dollar = rest.indexOf('$');
        xid = dollar < 0 ? rest : rest.substring(0, dollar);
        nid = dollar < 0 ? null : rest.substring(dollar + 1);
    }

    public String getPath() {
        return path;
    }

    /** The key without its path. */
    public NodeKey getInnerKey() {
        return new NodeKey(hasNid() ? xid + "$" + nid : xid);
    }

    public String getXid() {
        return xid;
    }

    public boolean hasNid() {
        return nid != null && !nid.isEmpty();
    }

    public String getNid() {
        return nid;
    }
}
