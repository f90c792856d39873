/*
 * Applies one VPServer data change over a database connection; run simply calls sync. sync opens a
 * PropertyValueWriter for the org, project and branch. It then either deletes the model record
 * with dataId and dataModelType, or inserts one built from the JSON data with the "VPServer" tag.
 * It flushes the writer at the end of both paths.
 */
package app.sync;

import java.sql.Connection;

import org.json.JSONObject;

import app.batch.PropertyValueWriter;
import app.biz.Database;
import app.biz.DbAction;
import app.biz.ElementKind;
import app.biz.ModelIdConditionBuilder;
import app.biz.ProjectConverter;
import app.biz.RecordArgsBuilder;
import app.biz.TaskContext;
import app.jdbc.SqlUtil;

final class VpServerDataTask extends DbAction {

	 final int orgId;
	 final String projectId;
	 final String branchId;
		final boolean isDelete;
		final String dataModelType;
		/**
		 * Used to name tables; it is separate from the schema given to DbAction, although
		 * VpServerDataHandler passes the same value for both.
		 */
		final String schema;
	 final String dataId;
	 final JSONObject data;
		VpServerDataTask(String actionSchema, TaskContext context, int orgId, String projectId,
				String branchId, boolean isDelete, String dataModelType,String schema,
		                   String dataId, JSONObject data) {
    	super(actionSchema, context);
		this.orgId=orgId;
		this.projectId=projectId;
		this.branchId=branchId;
		this.isDelete=isDelete;
		this.dataModelType=dataModelType;
		this.schema=schema;
		this.dataId=dataId;
		this.data=data;
	}

	 public Void sync(Connection connection) throws Exception {
        // The writer gets an empty project id when projectId is null and Database.defaultBranch
        // for the branch. The inserted record gets the raw projectId and branchId.
        PropertyValueWriter writer = new PropertyValueWriter(connection,orgId, Database.emptyIfNull(projectId),
                Database.defaultBranch(branchId));
        if (this.isDelete) {
            ModelIdConditionBuilder b = new ModelIdConditionBuilder(orgId, dataModelType);
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema,ElementKind.model),b, new String[]{dataId}, connection,writer);
        } else {
            ProjectConverter.insertModelRecord(new RecordArgsBuilder(schema,orgId, projectId, branchId, "VPServer", this.data, connection, writer, null).build());
        }
        writer.flushAll();
        return null;
    }

	@Override
	public Object run(Connection connection) throws Exception {
		return sync(connection);
	}


}
