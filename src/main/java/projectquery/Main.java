/*
 * Runs a single project command given on the command line as a command name and a JSON string,
 * then prints the command's result. After starting logging and the model registry, it checks both
 * arguments, turns the name into a ProjectCommand and parses the JSON. Then it builds one DbAction
 * from JSON fields for the chosen command and hands it to Database.execute. Project commands read
 * the project file twice through the two private loaders, and toStringArray turns optional JSON id
 * lists into arrays.
 */
package projectquery;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import core.session.Session;
import app.sync.DiagramFolders;

import app.biz.ProjectCommand;
import app.biz.Database;
import app.biz.ProjectConverter;
import app.biz.SchemaPreparer;
import app.biz.DbAction;
import app.biz.ModelImportTask;
import app.biz.ProjectExistsCheck;
import app.biz.SchemaVersionQuery;
import app.biz.TaskContext;
import app.log.Logger;
import app.workspace.Workspace;
import app.model.ModelContext;
import app.content.ProjectContent;
import app.content.ContentOptions;
import app.io.DiskUsageCounter;
import app.registry.ModelRegistry;

public class Main {
    /**
     * Used when the JSON has no "branchId"; it is public, so other code can refer to the same
     * default branch.
     */
    public static final String DEFAULT_BRANCH = "trunk";
    private static final String DEFAULT_SCHEMA = "vpp";

    /**
     * Logging and the model registry are started before the arguments are checked, so even a bad
     * call starts them; a missing argument or an unknown command ends in IllegalArgumentException.
     */
    public static void main(String[] args) throws IOException, ParseException, ClassNotFoundException, SQLException {
        Logger.enable(true);
        ModelRegistry.getInstance().start();

        if (args.length == 0) {
            throw new IllegalArgumentException("Missing command: {command} {json}");
        }

        if (args.length == 1) {
            throw new IllegalArgumentException("Missing Stringified JSON arg: {command} {json}");
        }

        // fromName gives null for a name it does not know, which is reported here with the bad
        // name.
        ProjectCommand command = ProjectCommand.fromName(args[0]);
        if (command == null) {
            throw new IllegalArgumentException("Unknown command: " + args[0]);
        }

        JSONObject json;
        try {
            // A parse failure is rethrown as IllegalArgumentException with the raw text, so
            // callers see one exception type for all bad input.
            json = new JSONObject(args[1]);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("Unknown Stringified JSON arg: " + args[1], e);
        }

        // One context is shared by the action and, for PrepareSchema, by the version query run
        // before it.
        TaskContext context = TaskContext.create();
        DbAction action = null;
        switch (command) {
            case ConvertProject: {
                // getInt and getString throw if the key is missing or has the wrong type;
                // optString falls back to the default instead.
                int orgId = json.getInt("orgId");
                String projectId = json.getString("projectId");
                String branchId = json.optString("branchId", DEFAULT_BRANCH);
                // The key is derived only from org, project and branch, so two calls with the same
                // three values get the same key.
                String key = DiagramFolders.folderFor(orgId, projectId, branchId);
                // The same "project" path is read twice: once as a ModelContext and once as a
                // fully loaded Workspace, and both are passed in.
                action = new ProjectConverter(
                        json.optString("schema", DEFAULT_SCHEMA),
                        openProjectFile(json.getString("project")),
                        loadProjectModel(json.getString("project")),
                        key,
                        orgId,
                        projectId,
                        branchId,
                        context,
                        Database.createProgressReporterFactory()
                );} break;
            case ProjectCommitted: {
                int orgId = json.getInt("orgId");
                String projectId = json.getString("projectId");
                String branchId = json.optString("branchId", DEFAULT_BRANCH);
                String key = DiagramFolders.folderFor(orgId, projectId, branchId);
                // Each id list is optional: an absent key gives null to its setter, while an empty
                // JSON array gives an empty String array.
                action = new ModelImportTask(
                        json.optString("schema", DEFAULT_SCHEMA),
                        openProjectFile(json.getString("project")), loadProjectModel(json.getString("project")), key, new DiskUsageCounter(), orgId, projectId, branchId,
                        context)
                    .setNewModelIds(toStringArray(json.optJSONArray("insertedModelIds")))
                    .setNewDiagramIds(toStringArray(json.optJSONArray("insertedDiagramIds")))
                    .setNewShapeIds(toStringArray(json.optJSONArray("insertedShapeIds")))
                    .setModelIds(toStringArray(json.optJSONArray("updatedModelIds")))
                    .setDiagramIds(toStringArray(json.optJSONArray("updatedDiagramIds")))
                    .setShapeIds(toStringArray(json.optJSONArray("updatedShapeIds")))
                    .setDeletedModelIds(toStringArray(json.optJSONArray("deletedModelIds")))
                    .setDeletedDiagramIds(toStringArray(json.optJSONArray("deletedDiagramIds")))
                    .setDeletedShapeIds(toStringArray(json.optJSONArray("deletedShapeIds")));} break;
            case PrepareSchema: {
                // This case reads nothing from the JSON and always uses the default schema; the
                // current version is fetched first, in its own database call, so the preparer
                // knows where it starts.
                String schema = DEFAULT_SCHEMA;
                String currentVersion = Database.fetchSchemaVersion(new SchemaVersionQuery(schema, context));
                Logger.info("PrepareSchema current version: " + currentVersion);
                action = new SchemaPreparer(schema, currentVersion, context);} break;
            case IsProjectExists: {
                action = new ProjectExistsCheck(
                        json.optString("schema", DEFAULT_SCHEMA),
                        json.getInt("orgId"),
                        json.getString("projectId"),
                        json.optString("branchId", DEFAULT_BRANCH),
                        context
                );} break;
        }
        Logger.debug("Execute Command: " + command);
        // A null result prints nothing, so callers must treat empty output as "no result", not as
        // failure.
        Object result = Database.execute(action);
        if (result != null) {
            System.out.println(result);
        }
    }

    private static ModelContext openProjectFile(String path) {
        return ModelContext.load(new File(path), true, false, null, false);
    }

    /**
     * Opens a new session workspace and loads the file into it with references resolved,
     * validation turned off on the content and diagrams not loaded, then calls finish on the load
     * before returning.
     */
    private static Workspace loadProjectModel(String path) {
        File file = new File(path);
        Workspace model = Session.open();
        ProjectContent config = new ProjectContent(model, null);
        config.configure(false, false);
        config.setValidating(false);
        ContentOptions options = new ContentOptions();
        options.setResolveReferences(true);
        options.setSkipValidation(false);
        options.setLoadDiagrams(false);
        config.setOptions(options);
        model.load(file, config, false, null).finish();
        return model;
    }

    /**
     * Absent arrays give null rather than an empty array, so setters can tell "not sent" from
     * "sent empty"; ["a","b"] gives {"a","b"}, and a non-string element makes getString throw.
     */
    private static String[] toStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        Collection<String> values = new ArrayList<>();
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            values.add(jsonArray.getString(i));
        }
        return values.toArray(new String[values.size()]);
    }
}
