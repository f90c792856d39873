/*
 * Deletes one project's rows from the project, diagram, shape and property_value tables, plus its
 * model rows in the VPModel namespace, then cleans storage for the default branch.
 * Database.execute can run it through run, which delegates to cleanProject, so all deletes share
 * that transaction. The filters use only orgId and projectId, so rows of every branch are removed.
 */
package app.biz;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import app.jdbc.ParamBinder;
import app.log.Logger;
import app.storage.ProjectStorageCleaner;

public class ProjectCleaner extends DbAction {
   private final int       orgId;
   private final String projectId;

   public ProjectCleaner(String schema, int orgId, String projectId, TaskContext context) {
      super(schema, context);
      
      this.orgId = orgId;
      this.projectId = projectId;
   }

   /**
    * Returns null, so Database.execute gives null whether the cleanup succeeded or failed.
    */
   public Void cleanProject(Connection conn) throws Exception {
      Logger.debug("CLEAN_PROJECT: " + this.orgId + ", " + this.projectId);
      
      // cleanup data
      try (ParamBinder ps = new ParamBinder(conn.prepareStatement("DELETE FROM " +  tableName("project") + " WHERE \"orgId\" = ? AND \"projectId\" = ?"))) {
         ps.setInt(orgId);
         ps.setString(projectId);
         ps.execute();
      }
      
      Logger.debug("... delete WHERE namespace=VPModel");
      
      // Model rows are deleted only in the VPModel namespace, so model rows of other namespaces
      // remain.
      deleteNamespaceRows(tableFor(ElementKind.model), this.orgId, this.projectId, "VPModel", conn);
      deleteProjectRows(tableFor(ElementKind.diagram), this.orgId, this.projectId, conn);
      deleteProjectRows(tableFor(ElementKind.shape), this.orgId, this.projectId, conn);
      
      deleteProjectRows(tableName("property_value"), this.orgId, this.projectId, conn);

      // Storage cleanup covers only the default branch and runs before the transaction is
      // committed. Its failure is logged, and the rows still go.
      try {
         new ProjectStorageCleaner(this.orgId, this.projectId, Database.DEFAULT_BRANCH).clean();
      } catch (IOException e) {
         Logger.error(e);
      }

      return null;
   }

   /**
    * The table name is concatenated into the SQL, while all three filter values are bound as
    * parameters.
    */
   private static void deleteNamespaceRows(String table, int orgId, String projectId, String namespace, Connection conn) throws SQLException {
      final String sql = "DELETE FROM " + table + " WHERE \"orgId\" = ? AND \"projectId\" = ? AND \"namespace\" = ?";
      
      try (ParamBinder ps = new ParamBinder(conn.prepareStatement(sql))) {
         ps.setInt(orgId);
         ps.setString(projectId);
         ps.setString(namespace);
         ps.execute();
      }
   }
   
   /**
    * Removes every row of the project in the given table, with no branch filter.
    */
   private static void deleteProjectRows(String table, int orgId, String projectId, Connection conn) throws SQLException {
      final String sql = "DELETE FROM " +  table + " WHERE \"orgId\" = ? AND \"projectId\" = ?";
      
      try (ParamBinder ps = new ParamBinder(conn.prepareStatement(sql))) {
         ps.setInt(orgId);
         ps.setString(projectId);
         ps.execute();
      }
      
   }

   @Override
   public Object run(Connection conn) throws Exception {
      return cleanProject(conn);
   }
}
