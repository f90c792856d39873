/*
 * Holds a schema name and builds double-quoted, schema-qualified table names for SQL text.
 */
package app.migrate;

import app.biz.ElementKind;

public class Schema {
	public final String schema;
	
	public Schema(String schema) {
		this.schema = schema;
	}
	
	public String tableName(ElementKind kind) {
		return quotedTableName(kind.tableName);
	}
	
	public String quotedTableName(String name) {
		return quoteQualified(schema, name);
	}
	
	/**
	 * For schema vpp and name model this returns "vpp"."model", with each part wrapped in quotes
	 * exactly as given.
	 */
	public static String quoteQualified(String schema, String name) {
		return "\"" + schema + "\".\"" + name + "\"";
	}
}
