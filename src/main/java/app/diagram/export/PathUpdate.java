/*
 * Carries the diagram facts of one shape as three public final fields, set once in the constructor
 * and never changed afterwards.
 */
package app.diagram.export;

/**
 * The diagram a shape sits in: its id, type and name.
 */
public class PathUpdate {
    public final String diagramId;
    public final String diagramType;
    public final String diagramName;

    public PathUpdate(String diagramId, String diagramType, String diagramName) {
        this.diagramId = diagramId;
        this.diagramType = diagramType;
        this.diagramName = diagramName;
    }
}
