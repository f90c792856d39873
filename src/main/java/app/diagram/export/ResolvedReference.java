/*
 * Holds one resolved reference as five public final fields set once in the constructor; its
 * arguments come in the order id, name, data, type, description, path, nodeType, so callers must
 * pass them by that position.
 */
package app.diagram.export;

/**
 * A reference as ElementDescriptor resolved it: the label, type, built path and description written
 * into a references item.
 */
public class ResolvedReference {
    public final String id;
    public final String name;
    public final String type;
    public final String description;
    public final String path;

    public ResolvedReference(String id, String name, String data, String type, String description, String path,
                             String nodeType) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
        this.path = path;
    }
}
