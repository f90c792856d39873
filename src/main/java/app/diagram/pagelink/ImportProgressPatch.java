/*
 * Adds an importProgress string column to the project table of the schema passed in, building the
 * ALTER TABLE through AlterTableBuilder and executing it once.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;

import app.migrate.Migration;
import app.migrate.Schema;
import core.biz.AlterTableBuilder;
import core.biz.ColumnType;

public class ImportProgressPatch implements Migration {
	@Override
	public String getVersion() {
		return "20251031";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		String st = new AlterTableBuilder(s.schema, "project")
			.addColumn("importProgress", ColumnType.STRING)
			.build();
		
		try (PreparedStatement ps = conn.prepareStatement(st)) {
			ps.execute();
		}		
	}
}
