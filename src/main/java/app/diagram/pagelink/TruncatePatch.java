/*
 * Does the same steps as ResetHelper, as a migration of its own. It empties the six model pane
 * tables with TRUNCATE ... CASCADE, then refills them with the model pane, mapping and searchable
 * property loaders. All three loaders share one PaneSchemaWriter, which is flushed once after the
 * last of them.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.batch.PaneSchemaWriter;
import app.migrate.Migration;
import app.migrate.Schema;
import explorer.schema.ModelPaneLoader;
import explorer.schema.ModelPaneMappingLoader;
import explorer.schema.SearchablePropertyLoader;

public class TruncatePatch implements Migration {
	@Override
	public String getVersion() {
		return "20260812";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		truncateTables(s, conn);
		rebuildModels(s, conn);
	}

	private void truncateTables(Schema s, Connection conn) throws SQLException {
		String[] truncateStatements = new String[]{
			"TRUNCATE TABLE " + s.quotedTableName("searchable_property_name") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_mapping_tab_field") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_mapping_tab") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_tab_property") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_tab") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane") + " CASCADE"
		};
		
		// Statements run in array order, each in its own prepared statement closed after
		// execution.
		for (String st : truncateStatements)
			try (PreparedStatement ps = conn.prepareStatement(st)) {
				ps.execute();
			}
	}
	
	private void rebuildModels(Schema s, Connection conn) throws Exception {
		PaneSchemaWriter writer = new PaneSchemaWriter(conn);
		
		// The loaders run after truncation, so they write into empty tables.
		new ModelPaneLoader(writer).load();
		new ModelPaneMappingLoader(writer).load();
		new SearchablePropertyLoader(writer).load();
		
		writer.flush();
	}
}
