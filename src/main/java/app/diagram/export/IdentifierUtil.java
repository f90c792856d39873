/*
 * Swaps each '/', '?' and '%' for '_', so the result has the same length as the input and none of
 * those three characters.
 */
package app.diagram.export;

/**
 * Makes a name safe as one segment of a stored path or page link.
 */
public class IdentifierUtil {

    /**
     * Each '/', '?' and '%' becomes '_', one character for one: "a/b?c%" gives "a_b_c_".
     */
    public static String encode(String name) {
        return name.replaceAll("[/?%]", "_");
    }
}
