/*
 * Deletes, in one statement, every row of the model table that belongs to one organization and has
 * one of eleven VPServer model types, the same eleven types VPServerSync writes under; run
 * delegates to clean on the given connection and returns null.
 */
package app.biz;

import java.sql.Connection;

import app.jdbc.ParamBinder;
import app.log.Logger;

/**
 * clean organization related model vp data
 */
public class CleanOrganizationTask extends DbAction {
    private final int orgId;

    public CleanOrganizationTask(final String schema, final TaskContext context, final int orgId) {
        super(schema, context);
        this.orgId = orgId;
    }

    public Void clean(Connection conn) throws java.lang.Exception {
        Logger.d("CLEAN_ORGANIZATION: " + orgId);

        // The table name is joined into the SQL text, while orgId and the model types are bound as
        // parameters; the eleven placeholders in the IN list must match the eleven setString calls
        // below, so adding or dropping a type means changing both.
        try (ParamBinder b = new ParamBinder(conn.prepareStatement("DELETE FROM " + tableName("model") + " WHERE \"orgId\" = ? AND \"modelType\" in (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"))) {
            b.setInt(orgId);
            b.setString("VPServer_VPOrganization");
            b.setString("VPServer_TWProject");
            b.setString("VPServer_TWBranch");
            b.setString("VPServer_TWProjectRevision");
            b.setString("VPServer_TWProjectFolder");
            b.setString("VPServer_VPUser");
            b.setString("VPServer_VPUserInfo");
            b.setString("VPServer_VPUserGroup");
            b.setString("VPServer_VPUserGroup_VPUser");
            b.setString("VPServer_VPUser_TWProject");
            b.setString("VPServer_VPUserGroup_TWProject");
            b.execute();
        }
        return null;
    }

    @Override
    public Object run(Connection conn) throws java.lang.Exception {
        return clean(conn);
    }
}
