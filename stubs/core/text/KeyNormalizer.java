// Stand-in for the modelling tool's engine: brings an element key to the form it is indexed under.
package core.text;

public class KeyNormalizer {
    public static String normalize(String key) {
        return key == null ? null : key.trim();
    }

    public static String normalizeXid(String xid) {
        return normalize(xid);
    }
}
