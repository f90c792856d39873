/*
 * Brings a project's PostgreSQL records up to date with a project file. handleUpdate reads the
 * file location, nine id lists and the target org, project and branch from a message. execute then
 * opens the file in a fresh workspace, runs Sync on it and calls updateToPostgreSQL, which either
 * converts the whole project or applies only the listed ids. convertProject follows the same path
 * without id lists, which forces full conversion. After writing, a nonzero disk usage with the
 * feature gate on is passed to a scheduler, and the workspace is released in every case.
 */
package app.sync;

import java.io.File;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import app.biz.Database;
import app.biz.MessageHandler;
import app.biz.ModelImportTask;
import app.biz.ProjectConverter;
import app.biz.ProjectExistsCheck;
import app.biz.SchemaVersionQuery;
import app.biz.TaskContext;
import app.session.DiagramRenderUtil;
import app.session.FeatureGate;

import app.units.SizeUtil;
import app.log.Logger;
import app.workspace.OpenProjectAction;
import app.workspace.Workspace;
import core.sync.Sync;
import app.model.ModelContext;
import app.action.ActionScope;
import app.action.ActionState;
import app.content.ContentOptions;
import app.content.ProjectContent;
import app.io.DiskUsageCounter;

public class UpdateToPostgreSQLHandler {

    private final int orgId;
    /**
     * Null when the handler is built by convertProject, so that updateToPostgreSQL converts the
     * whole project.
     */
    private final ChangeSet changes;
    private final File projectFile;
    private final String projectTwId;
    /**
     * Null when the message has no branchTwId; the project-level scheduler call is then used.
     */
    private final String branchTwId;

    public static final String ACTION_NAME = "updateToPostgreSQL";

    /**
     * The returned handler passes each message body to handleUpdate.
     */
    public static MessageHandler createMessageHandler() {
        return new UpdateToPostgreSQLMessageHandler();
    }

    /**
     * Every key except branchTwId is required, and getString, getInt and getJSONArray throw when
     * one is missing. dateTime is read as a string and parsed, so a non-numeric value throws
     * NumberFormatException.
     */
    static void handleUpdate(JSONObject jobj) throws Exception {
        String domain = jobj.getString("domain");
        long dateTime = Long.parseLong(jobj.getString("dateTime"));
        String projectDirectory = jobj.getString("projectDirectory");
        String projectName = jobj.getString("projectName");
        int projectVppRevision = jobj.getInt("projectVppRevision");
        File file;
        // A folder that cannot be resolved is logged and then rethrown, so the message still
        // fails.
        try {
            ProjectFolder projectFolder = new ProjectFolder(domain, projectDirectory, projectName, projectVppRevision, dateTime);
            file = projectFolder.resolve();
        } catch (Exception e) {
            Logger.log(e);
            throw e;
        }
        String[] insertedModelIds = getStringArray(jobj, "insertedModelIds");
        String[] updatedModelIds = getStringArray(jobj, "updatedModelIds");
        String[] deletedModelIds = getStringArray(jobj, "deletedModelIds");
        String[] insertedDiagramIds = getStringArray(jobj, "insertedDiagramIds");
        String[] updatedDiagramIds = getStringArray(jobj, "updatedDiagramIds");
        String[] deletedDiagramIds = getStringArray(jobj, "deletedDiagramIds");
        String[] insertedShapeIds = getStringArray(jobj, "insertedShapeIds");
        String[] updatedShapeIds = getStringArray(jobj, "updatedShapeIds");
        String[] deletedShapeIds = getStringArray(jobj, "deletedShapeIds");
        ChangeSet changeSet = new ChangeSet(insertedModelIds, updatedModelIds, deletedModelIds, insertedDiagramIds,
                updatedDiagramIds, deletedDiagramIds, insertedShapeIds, updatedShapeIds, deletedShapeIds);
        int projectOrgId = jobj.getInt("projectOrgId");
        String projectTwId = jobj.getString("projectTwId");
        String branchTwId = jobj.optString("branchTwId", null);
        Logger.log("UpdateToPostgreSQLHandler...");
        UpdateToPostgreSQLHandler h = new UpdateToPostgreSQLHandler(file, changeSet, projectOrgId, projectTwId,
                branchTwId);
        Logger.log("UpdateToPostgreSQLHandler2...");
        h.execute();
        Logger.log("UpdateToPostgreSQLHandler3...");
    }

    /**
     * Converts the project in full, whether or not it is stored. Reads the keys handleUpdate reads,
     * except the id arrays.
     */
    public static void convertProject(JSONObject jobj) throws Exception {
        // Unlike handleUpdate, this method does not log a resolve failure before it propagates.
        File file = new ProjectFolder(jobj.getString("domain"), jobj.getString("projectDirectory"),
                jobj.getString("projectName"), jobj.getInt("projectVppRevision"),
                Long.parseLong(jobj.getString("dateTime"))).resolve();
        new UpdateToPostgreSQLHandler(file, null, jobj.getInt("projectOrgId"), jobj.getString("projectTwId"),
                jobj.optString("branchTwId", null)).execute();
    }

    /**
     * Copies the elements in array order; an empty array gives an empty result.
     */
    private static String[] toStringArray(JSONArray array) {
        int size = array.length();
        String[] result = new String[size];
        for (int i = 0; i < size; i++)
            result[i] = array.getString(i);
        return result;
    }

    private static String[] getStringArray(JSONObject jobj, String key) {
        JSONArray array = jobj.getJSONArray(key);
        return toStringArray(array);
    }

    private UpdateToPostgreSQLHandler(File projectFile, ChangeSet changes, int orgId, String projectTwId,
                                     String branchTwId) {
        this.projectFile = projectFile;
        this.changes = changes;
        this.orgId = orgId;
        this.projectTwId = projectTwId;
        this.branchTwId = branchTwId;
    }

    public void execute() {
        Logger.log("UpdateToPostgreSQLHandle.handle.....");

        // Every step below runs inside the try, so the workspace is released even when opening,
        // syncing or writing throws.
        Workspace renderContext = DiagramRenderUtil.createContext();
        Logger.log("RenderDiagramUtil.newProject...");
        try {
            ProjectContent projectContent = new ProjectContent(renderContext, null);
            Logger.log("OpenProjectContent...");
            projectContent.open(false, true);
            projectContent.setSkipValidation(false);
            // The content includes only models and leaves out diagrams and shapes.
            ContentOptions contentOptions = new ContentOptions();
            contentOptions.setIncludeModels(true);
            contentOptions.setIncludeDiagrams(false);
            contentOptions.setIncludeShapes(false);
            projectContent.setOptions(contentOptions);

            Logger.log("ready to createOpenProjectTimeTakingAction...");
            OpenProjectAction openProjectAction =
                    renderContext.openProject(projectFile, projectContent, false, null);
            Logger.log("createOpenProjectTimeTakingAction created...");

			// The open action runs under a newly created ActionState. The finally block restores
			// the previous state, even when the run throws.
			ActionState previousActionState = ActionScope.current();
			try {
	            ActionScope.set(ActionStateFactory.create());
	            Logger.log("lOpenProjectTimeTakingAction start...");
                openProjectAction.run();
			} finally {
				ActionScope.set(previousActionState);
	        }
			Logger.log("readyProjectForRenderDiagram...");
            // Sync runs only once the project is open, and before anything is written to the
            // database.
            Sync.run(renderContext);
            
            String lDiagramImageFolder = DiagramFolders.folderFor(orgId, projectTwId,branchTwId);
            Logger.log("lDiagramImageFolder=" + lDiagramImageFolder);

            // Only the incremental import receives this counter; the full-conversion call does
            // not.
            DiskUsageCounter lDiskUsage = new DiskUsageCounter();
            Logger.log("updateToPostgreSQL...");
            updateToPostgreSQL(renderContext.getModelContext(), renderContext,
                    lDiagramImageFolder, lDiskUsage);
            long lUsage = lDiskUsage.total();
            Logger.log("lDiskUsage..." + lUsage);

            // With usage at 0 or the gate off, nothing is scheduled. Otherwise the size goes
            // through SizeUtil.megabytes, and a branch id selects the branch-keyed call, whose
            // argument order differs from the project-keyed one.
            if (lUsage != 0L && FeatureGate.isEnabled()) {
				long lSizeInMb = SizeUtil.megabytes(lUsage);
	            ScheduledFuture<?> lScheduledFuture = null;
	            if (branchTwId != null) {
	                lScheduledFuture = FeatureGate.scheduler().timers().schedule(branchTwId, orgId, lSizeInMb, 'm', true);
				} else {
	                lScheduledFuture = FeatureGate.scheduler().timers().schedule(orgId, projectTwId, lSizeInMb, 'm', true);
				}

	            // Cancels the returned future at once, without interrupting a running task; a null
	            // result is skipped.
	            if (lScheduledFuture != null)
	                lScheduledFuture.cancel(false);
            }
        } finally {
            Workspace.release(renderContext);
        }
        Logger.log("UpdateToPostgreSQLHandler handled");
    }

    /**
     * Returns without writing if the schema version query yields null. A project not yet stored, or
     * one given no changes (convertProject), is converted in full; otherwise only the listed ids are
     * applied.
     */
    private void updateToPostgreSQL(ModelContext modelContext, Workspace renderContext,
                                    String lDiagramImageFolder, DiskUsageCounter lDiskUsage) {
            // Schema and task context come from FeatureGate's current state and are shared by
            // every query below.
            int projectOrgId = orgId;
            TaskContext taskContext = FeatureGate.currentContext();
            String schema = FeatureGate.currentSchema();

            // The version check comes first. A null version logs a warning and returns without
            // writing anything, and execute still continues to the disk-usage step.
            String lV3Version = Database.<String>execute(new SchemaVersionQuery(schema,taskContext));
			if (lV3Version == null) {
                Logger.warn("Setup of Query is not yet ready. It is an unexpected case.");
                return;
			}

            boolean exists = Database.<Boolean>execute(new ProjectExistsCheck(schema,projectOrgId, projectTwId,
                    branchTwId, taskContext));
            // convertProject's null change set, or a project that is not yet stored even when id
            // lists were given, runs ProjectConverter and leaves the id lists unused. Only a
            // stored project with a change set gets the incremental import.
            if (changes == null || !exists) {
                Database.execute(new ProjectConverter(schema,modelContext, renderContext,
                        lDiagramImageFolder, projectOrgId, projectTwId,
                        branchTwId, taskContext, Database.createProgressReporterFactory()));
            } else {
                // A list is empty when the message sent an empty array; each list is passed on as
                // it stands.
                String[] insertedModelIds = changes.insertedModelIds();
                String[] updatedModelIds = changes.updatedModelIds();
                String[] deletedModelIds = changes.deletedModelIds();
                String[] insertedDiagramIds = changes.insertedDiagramIds();
                String[] updatedDiagramIds = changes.updatedDiagramIds();
                String[] deletedDiagramIds = changes.deletedDiagramIds();
                String[] insertedShapeIds = changes.insertedShapeIds();
                String[] updatedShapeIds = changes.updatedShapeIds();
                String[] deletedShapeIds = changes.deletedShapeIds();
                // Inserted ids go to setNew*, updated ids to the plain setters, and deleted ids to
                // setDeleted*.
                Database.execute(new ModelImportTask(schema,modelContext,
                        renderContext, lDiagramImageFolder, lDiskUsage,
                        projectOrgId, projectTwId, branchTwId, taskContext)
                        .setNewModelIds(insertedModelIds).setNewDiagramIds(insertedDiagramIds)
                        .setNewShapeIds(insertedShapeIds)
                        .setModelIds(updatedModelIds).setDiagramIds(updatedDiagramIds).setShapeIds(updatedShapeIds)
                        .setDeletedModelIds(deletedModelIds).setDeletedDiagramIds(deletedDiagramIds).setDeletedShapeIds(deletedShapeIds));
            }
    }
}
