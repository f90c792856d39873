package projectquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.biz.Database;
import app.biz.ProjectExistsCheck;
import app.biz.TaskContext;

/**
 * ConvertProject of the sample project through Main, twice. Needs stubs/sql/auth.sql applied.
 */
class ConvertProjectTest {
    static final String PROJECT = "convert-" + System.nanoTime();

    @TempDir
    static Path dir;

    @BeforeAll
    static void convertTwice() throws Exception {
        Main.main(new String[] {"PrepareSchema", "{}"});
        // The sample plus a shape whose diagram the project does not have.
        JSONObject project = new JSONObject(Files.readString(Path.of("stubs/sample/project.json")));
        project.getJSONArray("shapes").put(new JSONObject("{\"id\": \"S99\", \"shapeType\": \"Note\", \"diagramId\": \"D404\"}"));
        Files.writeString(dir.resolve("project.json"), project.toString());
        Files.copy(Path.of("stubs/sample/linked.json"), dir.resolve("linked.json"));
        System.setProperty("diagram.folder", dir.resolve("diagrams").toString());
        for (int i = 0; i < 2; i++) {
            Main.main(new String[] {"ConvertProject", job(PROJECT, dir.resolve("project.json"))});
        }
    }

    static String job(String projectId, Path file) {
        return new JSONObject().put("orgId", 1).put("projectId", projectId).put("project", file.toString()).toString();
    }

    @Test
    void writesEveryElementOnceWithItsReferences() throws Exception {
        String where = " WHERE \"projectId\" = '" + PROJECT + "'";
        assertEquals("[13, 2, 12, 1]", query("SELECT (SELECT count(*) FROM vpp.model" + where + ") || ', ' || (SELECT count(*) FROM vpp.diagram" + where
                + ") || ', ' || (SELECT count(*) FROM vpp.shape" + where + ") || ', ' || (SELECT count(*) FROM vpp.link_project" + where + ")"));
        // A model without a parentId of its own hangs under the root.
        assertEquals("[P1|Sales|R0, R0|Sample Project|, U2|Place Order|R0]", query("SELECT id || '|' || name || '|' || coalesce(\"parentId\", '')"
                + " FROM vpp.model" + where + " AND id IN ('R0', 'P1', 'U2') ORDER BY id"));
        assertEquals("[LP1|linked.json|p2|R0]", query("SELECT id || '|' || path || '|' || \"linkProjectId\" || '|' || \"ownerProjectInfoId\" FROM vpp.link_project" + where));
        // Through a relationship's ends and through the linked project (linked.json:C9).
        assertEquals("[A1>C1, A1>C2, A1>P1, C2>C9]", query("SELECT \"ownerModelId\" || '>' || \"referencedModelId\" FROM vpp.model_model_reference"
                + " WHERE \"ownerModelProjectId\" = '" + PROJECT + "' AND (\"ownerModelId\" = 'A1' OR \"referencedModelId\" = 'C9') ORDER BY 1"));
        assertEquals("[8]", query("SELECT count(*) FROM vpp.model_diagram_reference WHERE \"ownerModelProjectId\" = '" + PROJECT + "'"));
        assertEquals("[D1>P1]", query("SELECT \"ownerDiagramId\" || '>' || \"referencedModelId\" FROM vpp.diagram_model_reference WHERE \"ownerDiagramProjectId\" = '" + PROJECT + "'"));
        assertEquals("[100]", query("SELECT \"importProgress\" FROM vpp.project" + where));
        assertEquals(Boolean.TRUE, Database.execute(new ProjectExistsCheck("vpp", 1, PROJECT, "trunk", TaskContext.create())));
        assertTrue(new File(dir.toFile(), "diagrams/1/" + PROJECT + "/trunk/D2").isDirectory());
    }

    /** The unknown diagram's shape is dropped; deltas add up the parents of the connector's ends. */
    @Test
    void shapesFollowTheirDiagramAndConnectorEnds() throws Exception {
        assertEquals("[S2|D1|Customer|{\"x\": 20, \"y\": 20}|{\"x\": 0, \"y\": 0}, S5|D1|places|{\"x\": 60, \"y\": 80}|{\"x\": 400, \"y\": 80},"
                + " S7|D1|VIP rules: free shipping|{\"x\": 0, \"y\": 0}|{\"x\": 0, \"y\": 0}, S13|D2|Association|{\"x\": 40, \"y\": 500}|{\"x\": 700, \"y\": 100}]",
                query("SELECT id || '|' || \"diagramId\" || '|' || \"modelId\" || '|' || (data->'sourceDelta')::text || '|' || (data->'targetDelta')::text"
                        + " FROM vpp.shape WHERE \"projectId\" = '" + PROJECT + "' AND id IN ('S2', 'S5', 'S7', 'S13', 'S99') ORDER BY length(id), id"));
    }

    @Test
    void failsOnMissingOrgIdOrUnreadableFile() {
        assertThrows(JSONException.class, () -> Main.main(new String[] {"ConvertProject", "{\"projectId\": \"x\", \"project\": \"stubs/sample/project.json\"}"}));
        assertThrows(UncheckedIOException.class, () -> Main.main(new String[] {"ConvertProject", job("x", dir.resolve("missing.json"))}));
    }

    /** The first column of each row, as "[a, b]". */
    static String query(String sql) throws Exception {
        TaskContext c = TaskContext.create();
        List<String> result = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://" + c.host + ":" + c.port + "/" + c.database, c.user, c.password);
             Statement s = conn.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result.toString();
    }
}
