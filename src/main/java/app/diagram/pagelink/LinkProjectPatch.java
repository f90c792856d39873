/*
 * Creates four lookup indexes on the vpp tables and then a link_project table. The index
 * statements use IF NOT EXISTS, so an index an earlier step already made, such as
 * idx_model_org_project_ns from NamespaceIndexPatch, is skipped instead of failing. Each statement
 * runs in its own prepared statement, closed after it executes.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.migrate.Migration;
import app.migrate.Schema;
import core.biz.ColumnType;
import core.biz.CreateTableBuilder;
import core.biz.ReferentialAction;

public class LinkProjectPatch implements Migration {
	@Override
	public String getVersion() {
		return "20260709";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		createIndexes(conn);
		createLinkProjectTable(conn);
	}

	private void createLinkProjectTable(Connection conn) throws SQLException {
		// Rows are keyed by org, project, branch and id. ownerProjectInfoId, together with the
		// same org, project and branch, references a model row, and the cascade action deletes
		// link rows when that model is deleted.
		String st = new CreateTableBuilder("vpp", "link_project")
			.primaryKey("orgId", ColumnType.INT)
			.primaryKey("projectId", ColumnType.STRING)
			.primaryKey("branchId", ColumnType.STRING)
			.primaryKey("id", ColumnType.STRING)
			.column("path", ColumnType.STRING)
			.column("linkProjectId", ColumnType.STRING)
			.column("ownerProjectInfoId", ColumnType.STRING)
			.foreignKey("fk_link_project_model",
				new String[]{"orgId", "projectId", "branchId", "ownerProjectInfoId"},
				"vpp", "model", new String[]{"orgId", "projectId", "branchId", "id"}, ReferentialAction.Cascade
			)
			.build();

		try (PreparedStatement ps = conn.prepareStatement(st)) {
			ps.execute();
		}
	}

	private void createIndexes(Connection conn) throws SQLException {
		String[] statements = new String[]{
			"CREATE INDEX IF NOT EXISTS " + primitive.modelOrgProjectNamespaceIndexName + " ON \"vpp\".\"model\" (\"orgId\", \"projectId\", \"namespace\");",
			"CREATE INDEX IF NOT EXISTS " + primitive.diagramOrgProjectIndexName + " ON \"vpp\".\"diagram\" (\"orgId\", \"projectId\");",
			"CREATE INDEX IF NOT EXISTS " + primitive.propertyValueOrgProjectIndexName + " ON \"vpp\".\"property_value\" (\"orgId\", \"projectId\");",
			"CREATE INDEX IF NOT EXISTS " + primitive.shapeOrgProjectIndexName + " ON \"vpp\".\"shape\" (\"orgId\", \"projectId\");"
		};
				
		for (String st : statements)
			try (PreparedStatement ps = conn.prepareStatement(st)) {
				ps.execute();
			}
	}

	/**
	 * These names are used in the CREATE INDEX statements above. The namespace index name matches
	 * the one in NamespaceIndexPatch, which is what lets IF NOT EXISTS skip it.
	 */
	private static class primitive {
		static final String diagramOrgProjectIndexName = "idx_diagram_orgid_projectid";
		static final String propertyValueOrgProjectIndexName = "idx_property_value_orgid_projectid";
		static final String shapeOrgProjectIndexName = "idx_shape_orgid_projectid";
		static final String modelOrgProjectNamespaceIndexName = "idx_model_org_project_ns";
	}
}
