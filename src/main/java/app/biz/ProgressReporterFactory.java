package app.biz;

public interface ProgressReporterFactory {
  /**
   * One reporter per conversion, scoped by schema, task, branch, entity id and version.
   */
  ProgressReporter createProgressReporter(String schema, TaskContext taskContext, int branchId, String entityId, String entityVersion);
}
