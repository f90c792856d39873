// Stand-in for the modelling tool's engine: text helpers. encode turns a (multi-line) label into
// the one-line text a name is stored as.
package app.text;

public class Text {
    public static String encode(String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }
}
