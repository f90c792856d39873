/*
 * Provides PostgreSQL access helpers. The class loads the driver, prebuilds the SQL for three
 * reference upserts and one project timestamp update, and opens connections from a TaskContext.
 * execute wraps a DbAction in one transaction: it commits when run returns, rolls back on any
 * exception, and returns null on failure. The insert helpers fill parameter sets for the prebuilt
 * statements, which they get from a PropertyValueWriter. The find helpers run single-row lookups
 * on a connection the caller supplies.
 */
package app.biz;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;

import app.batch.PropertyValueWriter;
import app.batch.SqlParams;
import app.core.ModelElement;
import app.core.ModelRepository;
import app.jdbc.ParamBinder;
import app.log.Logger;
import app.plugin.ModelPlugin;
import app.plugin.PluginRunner;
import app.workspace.Workspace;
import app.traversal.DepthPolicy;

public class Database {
   /**
    * The schema that every prebuilt statement below is built against.
    */
   public static final String    SCHEMA = "vpp";
   /**
    * defaultBranch substitutes this value for a null branch id, and ProjectCleaner passes it to
    * storage cleanup.
    */
   public static final String    DEFAULT_BRANCH = "trunk";

   static {
      // Loading the class registers the driver with DriverManager. A ClassNotFoundException is
      // only logged, so this class still initializes and later connection attempts fail in
      // DriverManager instead.
      try {
         Class.forName("org.postgresql.Driver");
      } catch (ClassNotFoundException e) {
         Logger.error(e);
      }
   }
   
   public static ProgressReporterFactory createProgressReporterFactory() {
      // Each factory gets its own ConnectionProvider, which opens connections through
      // openConnection.
      return new PsqlProgressReporterFactory(new ConnectionProvider());
   }
   
   /**
    * These four statements are assigned once, in the second static block below; static
    * initializers run in source order, so the driver block runs first.
    */
   private static final String MODEL_MODEL_REFERENCE_UPSERT;
   private static final String MODEL_DIAGRAM_REFERENCE_UPSERT;
   private static final String DIAGRAM_MODEL_REFERENCE_UPSERT;
   private static final String PROJECT_OPTIMIZED_TIME_UPDATE;
   
   public static String orgIdClause(String alias) {
      // Example: alias orgId yields "orgId" = (auth.jwt() ->> 'orgId')::bigint, which compares the
      // quoted column with the orgId text of auth.jwt() cast to bigint. The alias is inserted
      // as-is.
      return "\"" + alias + "\" = (auth.jwt() ->> 'orgId')::bigint";
   }
   
   private static String[] concat(String[]... v) {
      // Null or empty arguments yield an empty array, and inner null arrays are skipped in both
      // passes. For example, {"a"}, null, {"b","c"} sizes to 3 and gives {"a","b","c"}.
      if (v == null || v.length == 0) {
         return new String[0];
      }

      // The first pass only sizes the result, so the second pass can copy into one array.
      int len = 0;
      for (String[] v1: v) {
         if (v1 != null) {
            len += v1.length;
         }
      }
      
      final String[] sa = new String[len];
      int idx = 0;

      for (String[] v1: v) {
         if (v1 == null) {
            continue;
         }
         
         System.arraycopy(v1, 0, sa, idx, v1.length);
         idx += v1.length;
      }
      
      return sa;
   }

   static {
      // Each conflict target repeats all eight key columns, so a row with the same eight values
      // goes to the conflict action instead of being inserted twice. The insert helpers bind their
      // values in this column order.
      final String[] referenceKeys = new String[] {"ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "ownerModelId",
            "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId", "referencedModelId"};
      
      MODEL_MODEL_REFERENCE_UPSERT = new UpsertBuilder (SCHEMA, "model_model_reference", referenceKeys)
            .onConflict(new ConflictTarget(referenceKeys, ConflictTarget.DEFAULT_ACTION))
            .build();
      
      MODEL_DIAGRAM_REFERENCE_UPSERT = new UpsertBuilder (SCHEMA, "model_diagram_reference", new String[] {"ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "ownerModelId",
            "referencedDiagramOrgId", "referencedDiagramProjectId", "referencedDiagramBranchId", "referencedDiagramId"})
            .onConflict(new ConflictTarget(new String[] {"ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "ownerModelId",
            "referencedDiagramOrgId", "referencedDiagramProjectId", "referencedDiagramBranchId", "referencedDiagramId"}, ConflictTarget.DEFAULT_ACTION))
            .build();
      
      DIAGRAM_MODEL_REFERENCE_UPSERT = new UpsertBuilder (SCHEMA, "diagram_model_reference", new String[] {"ownerDiagramOrgId", "ownerDiagramProjectId", "ownerDiagramBranchId", "ownerDiagramId",
            "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId", "referencedModelId"})
            .onConflict(new ConflictTarget(new String[] {"ownerDiagramOrgId", "ownerDiagramProjectId", "ownerDiagramBranchId", "ownerDiagramId",
            "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId", "referencedModelId"}, ConflictTarget.DEFAULT_ACTION))
            .build();
      
      // Columns are added value first, then keys. insertProjectRecord binds the timestamp, orgId,
      // projectId and branch in that same order.
      PROJECT_OPTIMIZED_TIME_UPDATE = new UpdateQueryBuilder(SCHEMA, "project")
            .add(new ValueColumn("lastOptimizedTime"))
            .add(new KeyColumn("orgId"))
            .add(new KeyColumn("projectId"))
            .add(new KeyColumn("branchId"))
            .build();
   }
   
   static Connection openConnection(TaskContext context) throws SQLException {
      long t = System.currentTimeMillis();
      try {
         // prepareThreshold=0 tells the PostgreSQL driver not to switch to server-side prepared
         // statements. Because the time is logged in finally, failed attempts are timed too.
         return DriverManager.getConnection("jdbc:postgresql://" + context.host + ":" + context.port + "/" + context.database + "?prepareThreshold=0", context.user, context.password);
      } finally {
         Logger.debug("_____ createConnection used: " + (System.currentTimeMillis() - t));
      }
   }

   public static <T> T execute(DbAction<T> action) {
      try {
         // A missing or empty host means no database is configured, so nothing is opened and null
         // is returned.
         if (action.context.host == null || action.context.host.length() == 0) {
            Logger.error("no setting for psql: " + action);
            return null;
         }
         
         long t = System.currentTimeMillis();
         
         Connection conn = openConnection(action.context);
         
         try {
            // With autocommit off, every statement that run issues joins one transaction, which is
            // committed only after run returns.
            conn.setAutoCommit(false);
            
            T res = action.run(conn);
   
            String s = action.toString();
            Logger.debug("--- 1 action, time used: " + (System.currentTimeMillis() - t) + " ---" + " " + s);
            
            conn.commit();
            Logger.debug("--- 1 action, connection committed, time used: " + (System.currentTimeMillis() - t) + " ---");
            return res;
         } catch (Exception e) {
            // Writes made before an exception in run are rolled back, not committed.
            conn.rollback();
            // The rethrown exception lands in the outer catch, so callers get null rather than an
            // exception. Null also comes back when run itself returns null, as ProjectCleaner.run
            // does.
            throw e;
         } finally {
            // The connection is closed on both paths, after the commit or the rollback.
            conn.close();
         }
      } catch (Exception e) {
         Logger.error(e);
         return null;
      }
   }
   
   public static String fetchSchemaVersion(SchemaVersionQuery query) {
      // The cast expects the action's result to be a String; any failure inside execute gives
      // null.
      return (String) execute(query);
   }
   
   static void applyToProject(final Workspace project, final String diagramId, final ModelPlugin plugin) {
      final ModelRepository repository = project.getModelRepository();
      final ModelElement model = repository.findElement(diagramId);
      // An unknown diagramId skips the plugin and leaves the depth policy untouched.
      if (model != null) {
         final DepthPolicy previous = DepthPolicy.current();
         
         // run the plugin with a reduced depth, then restore the previous policy
         try {
            // DepthLimiter never lowers a depth below one.
            DepthPolicy.set(new DepthLimiter());
            
            PluginRunner.run(model, repository, plugin);
         } finally {
            // Restoring in finally brings back the saved policy even when the plugin throws.
            DepthPolicy.set(previous);
         }
      }
   }
   
   static void insertModelReferences(String schema, int orgId, Mapper refs, Connection conn, String projectId, String branchId, PropertyValueWriter writer) {
      // One parameter set is requested per owner and referenced id pair, so an owner with no ids
      // adds nothing. The owner and referenced sides get the same orgId, projectId and branch,
      // with a null branchId bound as trunk. The eight values follow the key column order.
      refs.forEachReference((ownerId, ids) -> {
         for (String id : ids) {
            SqlParams seq = writer.query(MODEL_MODEL_REFERENCE_UPSERT);
            
            seq.addInt(orgId);
            seq.addString(projectId);
            seq.addString(defaultBranch(branchId));
            seq.addString(ownerId);
            seq.addInt(orgId);
            seq.addString(projectId);
            seq.addString(defaultBranch(branchId));
            seq.addString(id);
         }
      });
   }

   static void insertDiagramReferences(String schema, int orgId, DiagramReferenceHandler refs, Connection conn, String projectId, String branchId, PropertyValueWriter writer) {
      refs.forEachReference((ownerId, ids) -> {
         for (String id : ids) {
            // Follows the same pattern as insertModelReferences, but the referenced ids fill the
            // diagram columns of model_diagram_reference.
            SqlParams seq = writer.query(MODEL_DIAGRAM_REFERENCE_UPSERT);
            
            seq.addInt(orgId);
            seq.addString(projectId);
            seq.addString(defaultBranch(branchId));
            seq.addString(ownerId);
            seq.addInt(orgId);
            seq.addString(projectId);
            seq.addString(defaultBranch(branchId));
            seq.addString(id);
         }
      });
   }
   
   static void insertDiagramModelReferences(String schema, int orgId, DiagramModelReferenceHandler refs, Connection conn, String projectId, String branchId, PropertyValueWriter writer) {
      
      refs.forEachReference((ownerId, ids) -> {
         for (String id : ids) {
            // Follows the same pattern, except that owner ids are diagrams here and referenced ids
            // are models.
            SqlParams seq = writer.query(DIAGRAM_MODEL_REFERENCE_UPSERT);
            
            seq.addInt(orgId);
            seq.addString(projectId);
            seq.addString(defaultBranch(branchId));
            seq.addString(ownerId);
            seq.addInt(orgId);
            seq.addString(projectId);
            seq.addString(defaultBranch(branchId));
            seq.addString(id);
         }
      });
   }
   
   static String findWorkspaceId(Connection conn, String schema, int orgId, String branchId) {
      // The query selects the workspaceId text from the JSON data column, filtered by orgId,
      // branchId and modelType, which are bound below in that order.
      final String sql = new ReferenceQueryBuilder(schema, "model", new String[]{"data->>'workspaceId' AS workspaceId"}, new String[]{"orgId", "branchId", "modelType"}).build();
      
      try (ParamBinder ps = new ParamBinder(conn.prepareStatement(sql))) {
         ps.setInt(orgId);
         // branchId is bound as given; unlike in the insert helpers, a null is not replaced with
         // trunk.
         ps.setString(branchId);
         ps.setString("VPServer_VPOrganization");
         ps.execute();
         try (ResultSet rs = ps.getResultSet()) {
            // Only the first row is read. No row gives null, and so does a SQLException, which is
            // logged.
            if (rs.next()) {
               return rs.getString("workspaceId");
            } else {
               return null;
            }
         }
      } catch (SQLException e) {
         Logger.error(e);
      }
      
      return null;
   }

   static String findProjectName(Connection conn, String schema, int orgId, String branchId, String projectId) {
      // The binding order must follow the filter columns: orgId, branchId, projectId, then the
      // project model type.
      final String sql = new ReferenceQueryBuilder(schema, "model", new String[]{"name"}, new String[]{"orgId", "branchId", "projectId", "modelType"}).build();
      
      try (ParamBinder ps = new ParamBinder(conn.prepareStatement(sql))) {
         ps.setInt(orgId);
         ps.setString(branchId);
         ps.setString(projectId);
         ps.setString("VPServer_TWProject");
         ps.execute();
         try (ResultSet rs = ps.getResultSet()) {
            // Returns the first matching name, or null when no row matches or the query fails.
            if (rs.next()) {
               return rs.getString("name");
            } else {
               return null;
            }
         }
      } catch (SQLException e) {
         Logger.error(e);
      }
      
      return null;
   }

   public static String defaultBranch(String branchId) {
      // Only null is replaced, so a branch id of "dev" stays "dev" while null becomes "trunk".
      if (branchId == null) {
         branchId = Database.DEFAULT_BRANCH;
      }
      
      return branchId;
   }
   
   public static String emptyIfNull(String s) {
      // Maps null to ""; any other string comes back unchanged.
      if (s == null) s = "";
      return s;
   }
   
   private static String[] joinArrays(String[] a1, String[] a2) {
      // Copies a1 and then a2 into a new array. Unlike concat, a null argument throws
      // NullPointerException.
      String[] r = new String[a1.length + a2.length];
      System.arraycopy(a1, 0, r, 0, a1.length);
      System.arraycopy(a2, 0, r, a1.length, a2.length);
      return r;
   }
   
   static void insertProjectRecord(String schema, int orgId, String projectId, String branchId, Connection conn, PropertyValueWriter writer) {
      final SqlParams seq = writer.query(PROJECT_OPTIMIZED_TIME_UPDATE);
      
      // lastOptimizedTime gets the current instant at this call, and the next three values fill
      // the key columns.
      seq.addTimestamp(Timestamp.from(Instant.now()));
      seq.addInt(orgId);
      seq.addString(projectId);
      seq.addString(defaultBranch(branchId));
   }
}
