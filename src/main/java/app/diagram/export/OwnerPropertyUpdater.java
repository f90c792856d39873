/*
 * Prepares two statements on property_value through the PropertyValueWriter, one matched on
 * ownerId and one on nonCompositeOwnerId, both bound with the same owner id given to the
 * constructor. execute binds the owner statement first, then the non-composite one. Both query
 * strings are built once, when the class loads.
 */
package app.diagram.export;

import java.sql.Connection;

import app.batch.PropertyValueWriter;
import app.batch.SqlParams;
import app.biz.Database;
import app.biz.QueryBuilder;

/**
 * Binds organisation, project, branch and owner parameters to the
 * property_value queries by owner and by non-composite owner.
 */
public class OwnerPropertyUpdater {

	private final Connection connection;
	private final int orgId;
	private final String projectId;
	private final String branchId;
	private final String ownerId;
	private final PropertyValueWriter queryFactory;

	public OwnerPropertyUpdater(Connection connection, int orgId, String projectId,
	  	String branchId, String ownerId, PropertyValueWriter queryFactory) {
		
		this.connection = connection;
		this.orgId = orgId;
		this.projectId = projectId;
		this.branchId = branchId;
		this.ownerId = ownerId;
		this.queryFactory = queryFactory;
	}

	private static QueryBuilder createDelete(String table, String[] attributes) {
		return new QueryBuilder("vpp", table, attributes);
	}

	public void execute() {
		applyOwner();
		applyNonCompositeOwner();
	}

	private static final String ownerValueQuery =
		createDelete("property_value", new String[] { "orgId", "projectId", "branchId", "ownerId" }).build();

	private void applyOwner() {
		// Values are added in the attribute order used to build ownerValueQuery (orgId, projectId,
		// branchId, ownerId), with projectId passed through Database.emptyIfNull and branchId
		// through Database.defaultBranch first.
		SqlParams params = queryFactory.query(ownerValueQuery);
		params.addInt(orgId);
		params.addString(Database.emptyIfNull(projectId));
		params.addString(Database.defaultBranch(branchId));
		params.addString(ownerId);
	}

	private static final String nonCompositeOwnerValueQuery =
		createDelete("property_value", new String[] { "orgId", "projectId", "branchId", "nonCompositeOwnerId" }).build();

	private void applyNonCompositeOwner() {
		SqlParams params = queryFactory.query(nonCompositeOwnerValueQuery);
		params.addInt(orgId);
		params.addString(Database.emptyIfNull(projectId));
		params.addString(Database.defaultBranch(branchId));
		// The fourth attribute here is nonCompositeOwnerId, yet it receives the same ownerId as in
		// applyOwner.
		params.addString(ownerId);
	}

}
