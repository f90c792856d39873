/*
 * Turns one VPServer data message into a VpServerDataTask and runs it through Database.execute.
 * Keys are read with opt getters, so a missing orgId becomes 0 and missing strings or data become
 * null instead of failing here.
 */
package app.sync;

import org.json.JSONObject;

import app.biz.Database;
import app.biz.MessageHandler;
import app.biz.TaskContext;
import app.session.FeatureGate;

public class VpServerDataHandler {

    public static final String ACTION_NAME = "updateVPServerDataToPostgreSQL";

    static void handleUpdate(JSONObject jobj) throws Exception {
        int orgId = jobj.optInt("orgId");
        String projectId = jobj.optString("projectId",null);
        String branchId = jobj.optString("branchId",null);
        JSONObject data = jobj.optJSONObject("data");
        String dataId = jobj.optString("dataId", null);
        String dataModelType = jobj.optString("dataModelType", null);
        // Any action other than "delete" takes the insert path, including a missing action, for
        // which optString returns an empty string.
        boolean deleted = "delete".equals(jobj.optString("action"));

        TaskContext taskContext = FeatureGate.currentContext();
		String schema = FeatureGate.currentSchema();
		Database.execute(new VpServerDataTask(schema,taskContext,orgId,projectId,branchId,deleted,
				dataModelType,schema,dataId,data));
    }

    public static MessageHandler createMessageHandler() {
        return new VpServerDataMessageHandler();
    }
}
