/*
 * Empties fifteen metadata tables covering panes, diagram and model types, searchable properties,
 * meta-model elements and relationship rules, then reloads them. rebuildModels runs seven loaders
 * in a fixed order through one PaneSchemaWriter and flushes it. Only then does it run
 * RuleSetImporter with the connection, the same writer and the schema name. Truncation comes first
 * so the loaders write into empty tables.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.batch.PaneSchemaWriter;
import app.migrate.Migration;
import app.migrate.Schema;
import app.relationship.rules.RuleSetImporter;
import explorer.schema.DiagramPaneLoader;
import explorer.schema.DiagramTypeModelTypeLoader;
import explorer.schema.MetaModelElementLoader;
import explorer.schema.ModelPaneLoader;
import explorer.schema.ModelPaneMappingLoader;
import explorer.schema.RelationshipLoader;
import explorer.schema.SearchablePropertyLoader;

public class TruncateAndRebuildPatch implements Migration {
	@Override
	public String getVersion() {
		return "20260713";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		truncateTables(s, conn);
		rebuildModels(s, conn);
	}

	private void truncateTables(Schema s, Connection conn) throws SQLException {
		// Each TRUNCATE ... CASCADE also clears rows in tables that reference the listed one by
		// foreign key. The statements run one at a time in array order, each in its own prepared
		// statement that is closed afterwards.
		String[] truncateStatements = new String[]{
			"TRUNCATE TABLE " + s.quotedTableName("relationship_connection_rule_except_to_model_type") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("relationship_connection_rule_except_from_model_type") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("relationship_connection_rule") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("relationship_model_type") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("meta_model_element_schema") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("searchable_property_name") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_mapping_tab_field") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_mapping_tab") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("diagram_type_model_type") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("diagram_pane_tab_property") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("diagram_pane_tab") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("diagram_pane") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_tab_property") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane_tab") + " CASCADE",
			"TRUNCATE TABLE " + s.quotedTableName("model_pane") + " CASCADE"
		};
		
		for (String st : truncateStatements)
			try (PreparedStatement ps = conn.prepareStatement(st)) {
				ps.execute();
			}
	}
	
	private void rebuildModels(Schema s, Connection conn) throws Exception {
		PaneSchemaWriter writer = new PaneSchemaWriter(conn);
		
		ModelPaneLoader modelPaneLoader = new ModelPaneLoader(writer);
		modelPaneLoader.load();
		
		DiagramPaneLoader paneLoader = new DiagramPaneLoader(writer);
		paneLoader.load();
		
		DiagramTypeModelTypeLoader loader = new DiagramTypeModelTypeLoader(writer);
		loader.load();

		ModelPaneMappingLoader modelPaneMappingLoader = new ModelPaneMappingLoader(writer);
		modelPaneMappingLoader.load();

		SearchablePropertyLoader searchablePropertyLoader = new SearchablePropertyLoader(writer);
		searchablePropertyLoader.load();

		RelationshipLoader relationshipLoader = new RelationshipLoader(writer);
		relationshipLoader.load();

		// Unlike the other loaders, this one also receives the connection directly.
		MetaModelElementLoader metaModelLoader = new MetaModelElementLoader(writer, conn);
		metaModelLoader.load();

		// The flush sits between the loaders and the rule importer, so the writer is flushed of
		// everything the loaders handed it before the importer starts.
		writer.flush();

		// The importer gets the same writer, plus the schema name taken from s.
		RuleSetImporter ruleSetImporter = new RuleSetImporter(conn, writer, s.schema);
		ruleSetImporter.importAll();
	}
}
