/*
 * Adds a namespace column to the model table and sets it from modelType, sending all three
 * statements of Query.ALTER in one prepared statement with the placeholder replaced by the quoted
 * table name.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.PreparedStatement;

import app.migrate.Migration;
import app.migrate.Schema;
import app.biz.ElementKind;

public class NamespacePatch implements Migration {
	@Override
	public String getVersion() {
		return "20250528";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(Query.ALTER.replace("${Q_TABLE_NAME}", s.tableName(ElementKind.model)))) {
			ps.execute();
		}
	}
	
	private static class Query {
		/**
		 * In LIKE, "_" matches any single character, so 'VPServer_%' needs at least one character
		 * after VPServer. "VPServerUser" gets VPServer, while plain "VPServer" gets VPModel. A
		 * null modelType matches neither update and keeps a null namespace.
		 */
		public static final String ALTER = "ALTER TABLE ${Q_TABLE_NAME} " + 
			"ADD \"namespace\" text;" + 
			"UPDATE ${Q_TABLE_NAME} set \"namespace\"='VPModel' WHERE \"modelType\" NOT LIKE 'VPServer_%';" + 
			"UPDATE ${Q_TABLE_NAME} set \"namespace\"='VPServer' WHERE \"modelType\" LIKE 'VPServer_%';";
	}
}
