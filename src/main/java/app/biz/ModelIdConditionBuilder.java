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
    StringBuffer q = new StringBuffer();
    for (String _id : ids) {
      q.append(", ").append("?");
    }
    q.delete(0, ", ".length());
    conditions.add("\"orgId\"=?", this.orgId);
    conditions.add("\"modelType\"=?", this.modelType);
    conditions.add("id=ANY(ARRAY[" + q.toString() + "])", ids);
  }
}
