/*
 * Adds a link table between diagrams and models and fills it in a single migration step. apply
 * builds three SQL strings and runs them in turn on the given connection, each in its own prepared
 * statement that is closed after it executes. The table must exist before its index and before the
 * insert that fills it, so the array order matters.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;

import app.migrate.Migration;
import app.migrate.Schema;
import core.biz.ColumnType;
import core.biz.CreateTableBuilder;
import app.biz.Database;
import core.biz.QueryType;
import core.biz.ReferentialAction;
import core.biz.StatementFactory;

public class DiagramModelReferencePatch implements Migration {
	@Override
	public String getVersion() {
		return "20260716";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		String[] statements = new String[]{
			createTable(),
			createTableIndex(),
			insertTableRows()
		};

		for (String st : statements)
			try (PreparedStatement ps = conn.prepareStatement(st)) {
				ps.execute();
			}
	}

	private static String createTable() {
		// Each side of the link is a four-part key of org, project, branch and id, and all eight
		// columns together form the primary key, so a diagram can reference a given model only
		// once. Both foreign keys use the cascade action, so deleting either the owner diagram or
		// the referenced model removes the link row.
		return new CreateTableBuilder("vpp", "diagram_model_reference")
				.primaryKey("ownerDiagramOrgId", ColumnType.INT)
				.primaryKey("ownerDiagramProjectId", ColumnType.STRING)
				.primaryKey("ownerDiagramBranchId", ColumnType.STRING)
				.primaryKey("ownerDiagramId", ColumnType.STRING)
				.primaryKey("referencedModelOrgId", ColumnType.INT)
				.primaryKey("referencedModelProjectId", ColumnType.STRING)
				.primaryKey("referencedModelBranchId", ColumnType.STRING)
				.primaryKey("referencedModelId", ColumnType.STRING)
				.foreignKey("fk_diagram_model_reference_owner_diagram",
						new String[]{"ownerDiagramOrgId", "ownerDiagramProjectId", "ownerDiagramBranchId", "ownerDiagramId"},
						"vpp", "diagram", new String[]{"orgId", "projectId", "branchId", "id"}, ReferentialAction.Cascade)
				.foreignKey("fk_diagram_model_reference_referenced_model",
						new String[]{"referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId", "referencedModelId"},
						"vpp", "model", new String[]{"orgId", "projectId", "branchId", "id"}, ReferentialAction.Cascade)
				.build();
	}

	private static String createTableIndex() {
		return StatementFactory.createIndex("diagram_model_reference");
	}

	private static String insertTableRows() {
		// Builds an insert whose rows come from a select (QueryType.Select) over the table's
		// column list. The two org-id clauses are joined with AND, so the owner diagram's org and
		// the referenced model's org must both satisfy them.
		return StatementFactory.insert("diagram_model_reference",
				StatementFactory.columns("diagram_model_reference"),
				QueryType.Select,
				Database.orgIdClause("ownerDiagramOrgId") + " AND " + Database.orgIdClause("referencedModelOrgId"))
				.build();
	}
}
