/*
 * Immutable carrier for one record to mirror: the scope fields orgId, projectId and branchId, then
 * the JSON payload with its id and model type.
 */
package app.biz;

import org.json.JSONObject;

/**
 * One mirrored record with the row scope it is written under, in the order of
 * VPServerSync.sendUpdate's arguments.
 */
public class SyncRow {
    public final int orgId;
    public final String projectId;
    public final String branchId;
    /**
     * The JSONObject is the one passed in, not a copy, so later edits to it show through.
     */
    public final JSONObject data;
    public final String dataId;
    public final String dataModelType;

    public SyncRow(int orgId, String projectId, String branchId, JSONObject data, String dataId, String dataModelType) {
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.data = data;
        this.dataId = dataId;
        this.dataModelType = dataModelType;
    }
}
