package app.biz;

public interface ProgressReporterFactory {
  /**
   * One reporter per conversion, scoped by schema, task, organization, project and branch.
   */
  ProgressReporter createProgressReporter(String schema, TaskContext taskContext, int orgId, String projectId, String branchId);
}
