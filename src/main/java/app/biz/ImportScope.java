/*
 * Adds conditions limiting a delete to one organization, project and branch and to the ids it is
 * given.
 */
package app.biz;

/**
 * Scopes a delete to the given ids of one project and branch, as ModelIdConditionBuilder does for
 * the team server's rows of one organization.
 */
public class ImportScope implements ConditionBuilder {
  private final int orgId;
  private final String projectId;
  private final String branchId;

  public ImportScope(int orgId, String projectId, String branchId) {
    this.orgId = orgId;
    this.projectId = projectId;
    this.branchId = branchId;
  }

  @Override
  public void addConditions(String[] ids, Conditions conditions) {
    conditions.add("\"orgId\"=?", this.orgId);
    conditions.add("\"projectId\"=?", Database.emptyIfNull(this.projectId));
    conditions.add("\"branchId\"=?", Database.defaultBranch(this.branchId));
    // The placeholder list comes from ModelIdConditionBuilder, and Conditions binds every id as a
    // separate value to fill it.
    conditions.add("id=ANY(ARRAY[" + ModelIdConditionBuilder.placeholders(ids) + "])", ids);
  }
}
