/*
 * Each implementation gives its version string and the work to run against one schema over the
 * given connection.
 */
package app.migrate;

import java.sql.Connection;

/**
 * One schema migration; PatchRunner applies it when the stored version is older than its own.
 */
public interface Migration {
	String getVersion();

	void apply(Schema s, Connection conn) throws Exception;
}
