/*
 * Holds the column values that identify one property_value_collection_item row, so that an UPDATE
 * can target the row a SELECT returned.
 */
package app.diagram.pagelink;

import java.sql.ResultSet;

class PropertyRowKey {
  final int orgId;
  final String projectId;
  final String branchId;
  final String ownerId;
  final String propertyName;
  final int itemIndex;
  final String diagramId;

  private PropertyRowKey(int orgId, String projectId, String branchId, String ownerId, String propertyName, int itemIndex, String diagramId) {
    this.orgId = orgId;
    this.projectId = projectId;
    this.branchId = branchId;
    this.ownerId = ownerId;
    this.propertyName = propertyName;
    this.itemIndex = itemIndex;
    this.diagramId = diagramId;
  }

  /**
   * Reads the columns by label, so every SELECT passed here must return these seven columns;
   * diagramId here is the row column, not a JSON field.
   */
  static PropertyRowKey fromRow(ResultSet rs) throws Exception {
    return new PropertyRowKey(
      rs.getInt("orgId"), rs.getString("projectId"), rs.getString("branchId"),
      rs.getString("ownerId"), rs.getString("propertyName"),
      rs.getInt("itemIndex"), rs.getString("diagramId"));
  }
}
