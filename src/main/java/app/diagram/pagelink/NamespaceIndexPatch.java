/*
 * Creates a composite index on vpp.model over orgId, projectId and namespace. IF NOT EXISTS makes
 * a rerun, or LinkProjectPatch creating the same name later, a no-op; no parameters are bound
 * before execute.
 */
package app.diagram.pagelink;

import java.sql.Connection;

import app.jdbc.ParamBinder;
import app.migrate.Migration;
import app.migrate.Schema;

public class NamespaceIndexPatch implements Migration {
	@Override
	public String getVersion() {
		return "20260707";	
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		String st = "CREATE INDEX IF NOT EXISTS " + primitive.modelOrgProjectNamespaceIndexName + " ON \"vpp\".\"model\" (\"orgId\", \"projectId\", \"namespace\");";
				
		try(ParamBinder b = new ParamBinder(conn.prepareStatement(st))) {
			b.execute();			
		}
	}

	private static class primitive {
		static final String modelOrgProjectNamespaceIndexName = "idx_model_org_project_ns";
	}
}
