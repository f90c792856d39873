/*
 * Walks the "Child" tree below one JSON node depth-first and adds one upsert parameter set to the
 * store for each valid nested element. The SQL is built once for the class. The dependents list
 * and the store belong to the caller, and this task only adds to them. ExportRunner calls run(),
 * the only entry point.
 */
package core.task;

import java.sql.Connection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.batch.SqlParams;
import app.biz.ColumnRef;
import app.biz.ConflictAction;
import app.biz.ConflictTarget;
import app.biz.Database;
import app.biz.DiagramReferenceHandler;
import app.biz.Mapper;
import app.biz.UpsertBuilder;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramSource;
import common.text.StringUtil;
import app.model.ModelContext;

/**
 * Walks the nested elements of one model element, starting at a JSON path ("$" for the element
 * itself), and queues one composite_model row per nested element into the store. A nested element
 * is a "Child" entry that is an object with an id and a model type; its own children are walked
 * too. The ids written are added to the dependents list. The store is flushed by the caller.
 */
public class ExportTask {
    /**
     * The upsert is keyed on orgId, projectId, branchId and id, and a conflict updates the other
     * five columns; walk must add parameters in exactly this column order.
     */
    private static final String compositeUpsertSql = new UpsertBuilder("vpp", "composite_model", new String[]{
            "orgId", "projectId", "branchId", "id", "ownerId", "parentId", "modelType", "name", "path"})
            .onConflict(new ConflictTarget(new String[]{"orgId", "projectId", "branchId", "id"},
                    new ConflictAction(new ColumnRef[]{ColumnRef.of("ownerId"), ColumnRef.of("parentId"),
                            ColumnRef.of("modelType"), ColumnRef.of("name"), ColumnRef.of("path")})))
            .build();

    private final JSONObject root;
    private final JSONObject node;
    private final int orgId;
    private final String projectId;
    private final String branchId;
    /**
     * The caller's list, to which the written ids are appended in depth-first pre-order.
     */
    private final ArrayList dependents;
    private final String jsonPath;
    private final app.batch.PropertyValueWriter store;

    public ExportTask(JSONObject root, JSONObject node, Connection connection, String schema, int orgId,
                      String projectId, String branchId, ArrayList dependents, String jsonPath,
                      DiagramSource modelLookup, DiagramLookup diagramLookup, DiagramInfoSource shapeLookup,
                      Mapper mapper, DiagramReferenceHandler handler, String workspaceId, String projectName,
                      Integer version, app.batch.PropertyValueWriter store, ModelContext context) {
        this.root = root;
        this.node = node;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.dependents = dependents;
        this.jsonPath = jsonPath;
        this.store = store;
    }

    /**
     * Does no work and returns the same task, so it can sit in a construction chain.
     */
    public ExportTask build() {
        return this;
    }

    void run() {
        walk(node, jsonPath);
    }

    /**
     * For example the second child of the first child of the element gets the path
     * "$.Child[0].Child[1]".
     */
    @SuppressWarnings("unchecked")
    private void walk(JSONObject parent, String path) {
        JSONArray children = parent.optJSONArray("Child");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            // Entries that are not objects or lack an id or model type are skipped along with
            // their children, but i still counts them, so paths keep the JSON position: if
            // Child[0] is skipped, the next row gets "$.Child[1]".
            if (child == null || !child.has("id") || !child.has("modelType")) {
                continue;
            }
            // The id is trimmed and NFC-normalized before it is written and recorded.
            String id = StringUtil.normalize(child.optString("id"));
            String childPath = path + ".Child[" + i + "]";
            SqlParams params = store.query(compositeUpsertSql);
            params.addInt(orgId);
            params.addString(Database.emptyIfNull(projectId));
            params.addString(Database.defaultBranch(branchId));
            params.addString(id);
            // The owner is always the root element, at any depth.
            params.addString(root.optString("id", null));
            // The parent is the object being walked, so top-level children of "$" get the root's
            // id as both owner and parent.
            params.addString(parent.optString("id", null));
            params.addString(child.optString("modelType"));
            // A missing name is stored as NULL rather than "".
            params.addString(child.optString("name", null));
            params.addString(childPath);
            // The id is recorded before the children are walked, so a parent comes before its
            // descendants.
            dependents.add(id);
            walk(child, childPath);
        }
    }
}
