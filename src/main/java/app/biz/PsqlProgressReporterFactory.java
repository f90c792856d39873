/*
 * Creates one reporter per conversion. Each reporter opens its own connection on the first report
 * and keeps it. It tries an UPDATE of importProgress keyed by org, project and branch, and falls
 * back to an INSERT when no row matched. close then releases the connection.
 */
package app.biz;

import java.sql.Connection;
import java.sql.SQLException;

import app.jdbc.ParamBinder;
import app.log.Logger;

/**
 * Reporters that write the import progress into the project's row of the "project" table, on a
 * connection of their own so that other programs see it while the conversion's transaction is still
 * open. The row is inserted when it is missing, so a converted project exists afterwards.
 */
public class PsqlProgressReporterFactory implements ProgressReporterFactory {
   private final ConnectionFactory connections;

   public PsqlProgressReporterFactory(ConnectionFactory connections) {
      this.connections = connections;
   }

   @Override
   public ProgressReporter createProgressReporter(String schema, TaskContext taskContext, int orgId, String projectId, String branchId) {
      // The branch id is normalized once here, so null maps to the same default branch that
      // ImportScope uses.
      return new PsqlProgressReporter(schema, taskContext, orgId, projectId, Database.defaultBranch(branchId));
   }

   private final class PsqlProgressReporter implements ProgressReporter {
      private final String updateSql;
      private final String insertSql;
      private final TaskContext taskContext;
      private final int orgId;
      private final String projectId;
      private final String branchId;
      private Connection connection;

      PsqlProgressReporter(String schema, TaskContext taskContext, int orgId, String projectId, String branchId) {
         // Both statements are built once per reporter. write binds progress, orgId, projectId and
         // branchId in that order to either one, so the update's placeholders must follow the
         // order of the columns added here.
         this.updateSql = new UpdateQueryBuilder(schema, "project")
               .add(new ValueColumn("importProgress"))
               .add(new KeyColumn("orgId"))
               .add(new KeyColumn("projectId"))
               .add(new KeyColumn("branchId"))
               .build();
         this.insertSql = new InsertQueryBuilder(schema, "project", "importProgress", "orgId", "projectId", "branchId").toSql();
         this.taskContext = taskContext;
         this.orgId = orgId;
         this.projectId = projectId;
         this.branchId = branchId;
      }

      /**
       * A failure is logged only; the conversion goes on without progress.
       */
      @Override
      public void reportProgress(int percentage) {
         if (connection == null) {
            // A failed connect leaves connection null, so the next report tries again.
            connection = connections.connect(taskContext);
            if (connection == null) {
               return;
            }
         }
         try {
            // An update count of zero means the row is missing: the first report for a new project
            // inserts, and every later report updates.
            if (write(updateSql, percentage) == 0) {
               write(insertSql, percentage);
            }
         } catch (SQLException e) {
            Logger.error(e);
         }
      }

      private int write(String sql, int percentage) throws SQLException {
         try (ParamBinder binder = new ParamBinder(connection.prepareStatement(sql))) {
            // Progress is stored as text; 42 is bound as the string "42".
            binder.setString(String.valueOf(percentage));
            binder.setInt(orgId);
            binder.setString(projectId);
            binder.setString(branchId);
            return binder.executeUpdate();
         }
      }

      @Override
      public void close() {
         try {
            // A reporter that never reported has no connection, so there is nothing to close.
            if (connection != null) {
               connection.close();
            }
         } catch (SQLException e) {
            Logger.error(e);
         }
      }
   }
}
