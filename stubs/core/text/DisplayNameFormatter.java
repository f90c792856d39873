// Stand-in for the modelling tool's display-name formatter: a type id is split into words at its
// capitals, e.g. "UseCase" gives "Use Case".
package core.text;

public class DisplayNameFormatter {
    private static final DisplayNameFormatter instance = new DisplayNameFormatter();

    public static DisplayNameFormatter getInstance() {
        return instance;
    }

    public String format(String typeId) {
        return typeId.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }
}
