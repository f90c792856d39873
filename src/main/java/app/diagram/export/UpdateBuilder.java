/*
 * Gathers everything one property_value row needs and turns it into a PropertyValueWriter in one
 * call. The constructor only stores its arguments; build hands them to the writer in the same
 * order and puts null in the argument after the value. Two writer types meet here: the store is
 * app.batch.PropertyValueWriter, while build returns the PropertyValueWriter of this package.
 */
package app.diagram.export;

import java.sql.Connection;

/**
 * Builds the PropertyValueWriter of one property. The arguments follow the column order of
 * property_value and are handed on by position; the schema is not used, since the writer targets
 * "vpp". No row built here has a non-composite owner.
 */
public class UpdateBuilder {
    private final Connection connection;
    private final int orgId;
    private final String projectId;
    private final String branchId;
    private final String ownerId;
    private final String ownerKind;
    private final String ownerElementType;
    private final String propertyName;
    private final String path;
    private final String category;
    private final String diagramId;
    private final String propertyDisplayName;
    private final ValueHolder value;
    /**
     * Handed unchanged to every writer build makes, so all writers from one builder share this
     * store.
     */
    private final app.batch.PropertyValueWriter store;

    public UpdateBuilder(Connection connection, String schema, int orgId, String projectId, String branchId,
                         String ownerId, String ownerKind, String ownerElementType, String propertyName, String path,
                         String category, String diagramId, String propertyDisplayName, ValueHolder value,
                         app.batch.PropertyValueWriter store) {
        this.connection = connection;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.ownerId = ownerId;
        this.ownerKind = ownerKind;
        this.ownerElementType = ownerElementType;
        this.propertyName = propertyName;
        this.path = path;
        this.category = category;
        this.diagramId = diagramId;
        this.propertyDisplayName = propertyDisplayName;
        this.value = value;
        this.store = store;
    }

    /**
     * Each call makes a new writer; calling twice gives two writers over the same fields.
     */
    public PropertyValueWriter build() {
        return new PropertyValueWriter(connection, orgId, projectId, branchId, ownerId, ownerKind, ownerElementType,
                propertyName, path, category, diagramId, propertyDisplayName, value, null, store);
    }
}
