/*
 * Brings a database schema up to the latest version by applying the registered migrations in
 * sequence. The constructor checks that the patch array is in strictly ascending version order.
 * applyPatches then runs every patch whose version is greater than the current one, and records
 * that patch's version in the system table right after its apply returns. Versions are compared as
 * plain strings.
 */
package app.migrate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.diagram.pagelink.DelegatingMigration;
import app.diagram.pagelink.DiagramModelReferencePatch;
import app.diagram.pagelink.ImportProgressPatch;
import app.diagram.pagelink.InsertVersionPatch;
import app.diagram.pagelink.LinkedDetailsPatch;
import app.diagram.pagelink.LinkProjectPatch;
import app.diagram.pagelink.NamespaceIndexPatch;
import app.diagram.pagelink.NamespacePatch;
import app.diagram.pagelink.PageLinkMigration;
import app.diagram.pagelink.PropertyPathMigration;
import app.diagram.pagelink.PropertyValuePatch;
import app.diagram.pagelink.ResetPatch;
import app.diagram.pagelink.TruncateAndRebuildPatch;
import app.diagram.pagelink.TruncatePatch;

import app.log.Logger;

public class PatchRunner {
	public static void updateVersion(Schema s, String newVersion, Connection conn) throws SQLException {
		// There is no WHERE clause, so every row of the system table gets the new version.
		try (PreparedStatement ps = conn.prepareStatement("UPDATE " + s.quotedTableName("system") + " SET \"version\"=?")) {
			ps.setString(1, newVersion);
			ps.execute();
		}
	}
	
	private final Migration[] patches = new Migration[]{
		new InsertVersionPatch(), 
		new NamespacePatch(), 
		new ImportProgressPatch(), 
		new PropertyValuePatch(), 
		new LinkedDetailsPatch(), 
		new NamespaceIndexPatch(), 
		new LinkProjectPatch(), 
		new TruncateAndRebuildPatch(), 
		new DiagramModelReferencePatch(),
		new ResetPatch(),
		new TruncatePatch(),
		new PropertyPathMigration(),
		new PageLinkMigration(),
		new DelegatingMigration()
	};
	
	/**
	 * Throws RuntimeException on a duplicate or out-of-order version, so a bad registration fails
	 * when the runner is built rather than partway through a migration. Reading patches[0] relies
	 * on the array being non-empty.
	 */
	public PatchRunner() {
		// patches must be registered in strictly ascending version order
		String previousVersion = patches[0].getVersion();
		
		for (int i=1; i<patches.length; i++) {
			String v = patches[i].getVersion();
			if (!isNewerVersion(previousVersion, v))
				throw new RuntimeException("Wrong patches registered. " + previousVersion + " -> " + v + ", " + patches[i]);
			previousVersion = v;
		}
	}
	
	public void applyPatches(String currentVersion, Schema s, Connection conn) throws Exception {
		boolean first = true;
		
		for (Migration p : patches) {
			String patchVersion = p.getVersion();
			Logger.debug("patch, isNewVersion(" + currentVersion + ", " + patchVersion + ") = " + isNewerVersion(currentVersion, patchVersion));
			// currentVersion stays fixed for the whole loop. The ascending order checked in the
			// constructor is what makes "newer than current" pick out a contiguous tail of the
			// array.
			if (isNewerVersion(currentVersion, patchVersion)) {
				if (first) {
					Logger.info("project-query from ............. " + currentVersion);
					first = false;
				}
				
				Logger.info("patching to ............. " + patchVersion);
				p.apply(s, conn);
				// Writing the version after each patch, rather than once at the end, keeps the
				// stored version in step with the patches applied so far.
				updateVersion(s, patchVersion, conn);
			}
		}
	}
	
	private boolean isNewerVersion(String ver1, String ver2) {
		// String.compareTo compares character by character, which matches numeric order only for
		// digit strings of equal length. "0009" sorts before "0010", but "9" sorts after "10".
		return ver1.compareTo(ver2) < 0;
	}
}
