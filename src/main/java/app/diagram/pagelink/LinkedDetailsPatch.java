/*
 * Rewrites stored property paths for tagged-value rows. apply selects the property_value rows
 * whose ownerElementType and propertyName match the bound pair. copyLinkedValues then walks that
 * result, rewrites the matching paths and writes them back in one batch of updates keyed by each
 * row's six identifying columns.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import app.jdbc.ParamBinder;
import app.migrate.Migration;
import app.migrate.Schema;
import app.biz.UpdateQueryBuilder;
import app.biz.KeyColumn;
import app.biz.ReferenceQueryBuilder;
import app.biz.ValueColumn;

public class LinkedDetailsPatch implements Migration {
	@Override
	public String getVersion() {
		return "20251105";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		// The second array lists the filter columns, and the two setString calls below bind them
		// in the same order.
		String st = new ReferenceQueryBuilder(s.schema, "property_value",
			new String[]{"path", "orgId", "projectId", "branchId", "ownerId", "propertyName", "diagramId"},
			new String[]{"ownerElementType", "propertyName"}
		).build();

		try (
			ParamBinder b = new ParamBinder(conn.prepareStatement(st));
		) {
			b.setString("TaggedValue");
			b.setString("value");
			b.execute();
			
			try (ResultSet rs = b.getResultSet()) {
				copyLinkedValues(rs, s, conn);
			}
		}
	}

	private void copyLinkedValues(ResultSet rs, Schema s, Connection conn) throws SQLException {
		String st = new UpdateQueryBuilder(s.schema, "property_value")
			.addValue(new ValueColumn("path"))
			.addKey(new KeyColumn("orgId"))
			.addKey(new KeyColumn("projectId"))
			.addKey(new KeyColumn("branchId"))
			.addKey(new KeyColumn("ownerId"))
			.addKey(new KeyColumn("propertyName"))
			.addKey(new KeyColumn("diagramId"))
			.build();

		try (ParamBinder b = new ParamBinder(conn.prepareStatement(st))) {
			while (rs.next()) {
				// rewrite "Details/Level" paths to point at "General/Value"
				String v = rs.getString("path");
				// Rows with a null path or any other ending are skipped. For example,
				// "p?id=7&spec=Details/Level" loses the length of the old suffix and gains the new
				// one, becoming "p?id=7&spec=General/Value".
				if (v != null && v.endsWith(primitive.detailsLevelSuffix)) {
					
					// resetIndex sets binding back to the first parameter. Each row then binds the
					// new path first and the six key values after it, in the order the update
					// builder added them.
					b.resetIndex();					
					b.setString(v.substring(0, v.length() - primitive.detailsLevelSuffix.length()) + primitive.generalValueSuffix);
					b.setInt(rs.getInt("orgId"));
					b.setString(rs.getString("projectId"));
					b.setString(rs.getString("branchId"));
					b.setString(rs.getString("ownerId"));
					b.setString(rs.getString("propertyName"));
					b.setString(rs.getString("diagramId"));
					
					b.addBatch();
				}
			}
			
			// Runs once after the loop; if no row matched, the batch is empty.
			b.executeBatch();
		}
	}

	private static class primitive {
		public static final String detailsLevelSuffix = "&spec=Details/Level";
		public static final String generalValueSuffix = "&spec=General/Value";
	}
}
