package app.sync;

/**
 * The ids an updateToPostgreSQL message lists as inserted, updated and deleted, for models,
 * diagrams and shapes.
 */
record ChangeSet(String[] insertedModelIds, String[] updatedModelIds, String[] deletedModelIds,
        String[] insertedDiagramIds, String[] updatedDiagramIds, String[] deletedDiagramIds,
        String[] insertedShapeIds, String[] updatedShapeIds, String[] deletedShapeIds) {
}
