/*
 * Checks image export through Database.applyToProject and ResourceCopy against a local
 * StorageServer. The server and sample workspace are started once for all tests, and the
 * supabase.url property points uploads at the server. Each test uses its own org number (7, 8, 9),
 * so test order does not matter. The names helper compares folder contents as sorted sets.
 */
package app.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.content.ProjectContent;
import app.io.DiskUsageCounter;
import app.session.DiagramRenderUtil;
import app.storage.ProjectStorageCleaner;
import app.storage.StorageServer;
import app.sync.ImageUploader;
import app.workspace.Workspace;

/**
 * Diagram images of the sample project through Database.applyToProject and ResourceCopy, uploaded
 * to the storage stand-in on a free port. D1 fits the full-image bound; D2 (1320 x 1130) does not.
 */
class ResourceCopyTest {
    /**
     * Static, so one temporary folder holds the store and every test's output.
     */
    @TempDir
    static Path dir;
    static StorageServer storage;
    static Workspace workspace;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the server pick a free port, and the real port is read back for the URL.
        storage = new StorageServer(0, dir.resolve("store").toFile());
        // Set before the workspace is created, so uploads go to the local server.
        System.setProperty("supabase.url", "http://127.0.0.1:" + storage.getPort());
        workspace = DiagramRenderUtil.createContext();
        workspace.load(new File("stubs/sample/project.json"), new ProjectContent(workspace, null), false, null).finish();
    }

    @AfterAll
    static void stop() {
        // Cleared so later test classes do not upload here.
        System.clearProperty("supabase.url");
        storage.stop();
    }

    @Test
    void smallDiagramGivesOneImageLargeOneTilesAndOverviewAllUploaded() {
        DiskUsageCounter usage = new DiskUsageCounter();
        for (String diagramId : new String[] {"D1", "D2"}) {
            // Each diagram gets its own local folder under org 7 and project "p" with a null
            // branch, and every copy shares one usage counter.
            Database.applyToProject(workspace, diagramId, new ResourceCopy(dir.resolve("base/" + diagramId).toString(), 7, "p", null, usage));
        }
        // D1 fits the full-image bound, so it yields a single full image and no tiles.
        assertEquals("[D1_full.png]", names(dir.resolve("base/D1")).toString());
        // 3 x 3 tiles at scale 1 are more than 8, so a second pass at 0.5 gives 2 x 2.
        assertEquals("[D2_0500_0_0.png, D2_0500_0_1.png, D2_0500_1_0.png, D2_0500_1_1.png, D2_1000_0_0.png, D2_1000_0_1.png, D2_1000_0_2.png,"
                + " D2_1000_1_0.png, D2_1000_1_1.png, D2_1000_1_2.png, D2_1000_2_0.png, D2_1000_2_1.png, D2_1000_2_2.png, D2_overview.png]",
                names(dir.resolve("base/D2")).toString());
        // Every local file should also appear in the store, with nothing extra.
        TreeSet<String> written = names(dir.resolve("base/D1"));
        written.addAll(names(dir.resolve("base/D2")));
        // A null branch is stored as trunk.
        assertEquals(written, names(dir.resolve("store/diagram-images/7/p/trunk")));
        long bytes = 0;
        for (String name : written) {
            bytes += dir.resolve("store/diagram-images/7/p/trunk/" + name).toFile().length();
        }
        // The counter should total exactly the bytes of the stored files.
        assertEquals(bytes, usage.total());
    }

    @Test
    void cleanerRemovesOnlyItsProjectBranch() throws IOException {
        for (String projectId : List.of("keep", "drop")) {
            for (String branchId : List.of("trunk", "b1")) {
                // Four copies of D1: two projects times two branches, all in org 8, with no usage
                // counter.
                Database.applyToProject(workspace, "D1", new ResourceCopy(dir.resolve(projectId + branchId).toString(), 8, projectId, branchId, null));
            }
        }
        new ProjectStorageCleaner(8, "drop", "trunk").clean();
        // names returns an empty set for a missing folder, so this holds whether the folder is
        // deleted or only emptied.
        assertEquals("[]", names(dir.resolve("store/diagram-images/8/drop/trunk")).toString());
        assertEquals("[D1_full.png]", names(dir.resolve("store/diagram-images/8/drop/b1")).toString());
        assertEquals("[D1_full.png]", names(dir.resolve("store/diagram-images/8/keep/trunk")).toString());
    }

    @Test
    void uploadThatTheServiceRefusesFails() throws IOException {
        File image = Files.write(dir.resolve("refused.png"), new byte[]{1}).toFile();
        // The base URL now points at a path the server rejects, so the upload should fail with an
        // IOException.
        System.setProperty("supabase.url", "http://127.0.0.1:" + storage.getPort() + "/missing");
        try {
            assertThrows(IOException.class, () -> new ImageUploader("9/p/trunk/refused.png", image, "image/png").upload());
        } finally {
            // Restored in finally so the other tests keep uploading to the working address.
            System.setProperty("supabase.url", "http://127.0.0.1:" + storage.getPort());
        }
    }

    private static TreeSet<String> names(Path folder) {
        String[] names = folder.toFile().list();
        // list() returns null for a missing folder; TreeSet sorts the names so the toString
        // comparisons are stable.
        return new TreeSet<>(Arrays.asList(names == null ? new String[0] : names));
    }
}
