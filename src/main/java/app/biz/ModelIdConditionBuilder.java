/*
 * Limits a statement to one organization, one model type and the given ids, adding each as a bound
 * condition; deleteByIds in ProjectConverter turns such conditions into a DELETE.
 */
package app.biz;

public class ModelIdConditionBuilder implements ConditionBuilder {
  private final int orgId;
  private final String modelType;

  public ModelIdConditionBuilder(int orgId, String modelType) {
    this.orgId = orgId;
    this.modelType = modelType;
  }

  @Override
  public void addConditions(String[] ids, Conditions conditions) {
    conditions.add("\"orgId\"=?", this.orgId);
    conditions.add("\"modelType\"=?", this.modelType);
    // The id condition gets one placeholder per id and receives the whole array as its value.
    conditions.add("id=ANY(ARRAY[" + placeholders(ids) + "])", ids);
  }

  /** One "?" per id, joined by ", "; ImportScope uses it too. */
  static String placeholders(String[] ids) {
    StringBuffer q = new StringBuffer();
    for (String _id : ids) {
      q.append(", ").append("?");
    }
    // Removes the leading separator: for three ids the buffer holds ", ?, ?, ?" and becomes "?, ?,
    // ?"; with no ids the buffer is empty, delete clamps its end to the length, and an empty
    // string is returned.
    q.delete(0, ", ".length());
    return q.toString();
  }
}
