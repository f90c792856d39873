/*
 * Migration step whose apply only calls ResetHelper.reset, emptying and reloading the model pane
 * tables.
 */
package app.diagram.pagelink;

import java.sql.Connection;

import app.migrate.Migration;
import app.migrate.Schema;

public class ResetPatch implements Migration {
	@Override
	public String getVersion() {
		return "20260728";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		ResetHelper.reset(s, conn);
	}
}
