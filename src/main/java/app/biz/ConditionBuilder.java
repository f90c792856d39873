/*
 * Adds filter conditions for a set of ids to the given Conditions.
 */
package app.biz;

public interface ConditionBuilder {
  void addConditions(String[] ids, Conditions conditions);
}
