/*
 * Seeds the system table with a row holding this patch's own version, bound as the single
 * parameter; PatchRunner.updateVersion only updates rows, so a row has to exist first.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.migrate.Migration;
import app.migrate.Schema;

public class InsertVersionPatch implements Migration {
	@Override
	public String getVersion() {
		return "20240621";
	}

	@Override
	public void apply(Schema s, Connection conn) throws SQLException {
		String st = "INSERT INTO " + s.quotedTableName("system") + " (\"version\") VALUES (?)";
		
		try (PreparedStatement ps = conn.prepareStatement(st)) {
			ps.setString(1, getVersion());
			ps.execute();
		}
	}
}
