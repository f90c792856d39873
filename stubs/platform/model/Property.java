// Stand-in for a property definition of the modelling tool's element type.
package platform.model;

public class Property {
    private final String name;

    Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
