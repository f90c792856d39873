package app.diagram.export;

/** Processes a single row from the collection item query. */
public interface RowHandler {
    /**
     * Called once per loaded row, in query result order.
     */
    void handle(PropertyRow row);
}
