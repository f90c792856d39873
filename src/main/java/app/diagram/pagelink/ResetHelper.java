/*
 * Resets the model pane metadata by emptying six pane tables and then refilling them with three
 * loaders. The loaders share one PaneSchemaWriter, which is flushed once at the end. reset
 * truncates first so the loaders start from empty tables.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.batch.PaneSchemaWriter;
import app.migrate.Schema;
import explorer.schema.ModelPaneLoader;
import explorer.schema.ModelPaneMappingLoader;
import explorer.schema.SearchablePropertyLoader;

public class ResetHelper {
	public static void reset(Schema s, Connection conn) throws Exception {
		truncateTables(s, conn);
		rebuildModels(s, conn);
	}

	private static void truncateTables(Schema s, Connection conn) throws SQLException {
		// CASCADE also empties tables whose foreign keys point at these, as PostgreSQL's TRUNCATE
		// does. Each statement runs in its own prepared statement, which is closed afterwards.
		String[] truncateStatements = new String[]{
			"TRUNCATE TABLE " + s.quotedTableName("searchable_property_name") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_mapping_tab_field") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_mapping_tab") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_tab_property") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_tab") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane") + " CASCADE"
		};
		
		for (String st : truncateStatements)
			try (PreparedStatement ps = conn.prepareStatement(st)) {
				ps.execute();
			}
	}
	
	private static void rebuildModels(Schema s, Connection conn) throws Exception {
		PaneSchemaWriter writer = new PaneSchemaWriter(conn);
		
		new ModelPaneLoader(writer).load();
		new ModelPaneMappingLoader(writer).load();
		new SearchablePropertyLoader(writer).load();
		
		writer.flush();
	}
}
