/*
 * Runs a ConvertProject of the sample project and then a ProjectCommitted whose job lists
 * inserted, updated and deleted ids against a changed copy of the file, then checks the stored
 * rows with SQL through ConvertProjectTest.query. The one-time setup does the convert and commit
 * that the first two tests share. Those tests only read the outcome, so they need no order between
 * them. The third test converts and commits under a project id of its own, so its failing commit
 * leaves the shared rows untouched.
 */
package projectquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static projectquery.ConvertProjectTest.query;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ProjectCommitted through Main after a ConvertProject of the sample. The changed file adds C4,
 * renames C1, updates P1, deletes D2 and its shapes, and also renames A1, U1, D1 and A2 without
 * listing them: A1 refers to C1, U1 to D2 and D1 to P1, so the reference tables bring those three
 * along; A2 refers to none of the listed ids and keeps its stored name. Needs stubs/sql/auth.sql.
 */
class ProjectCommittedTest {
    /**
     * The nanoTime suffix makes the project id new on each run, so rows left in the database by
     * earlier runs never match the WHERE clauses below.
     */
    static final String PROJECT = "committed-" + System.nanoTime();

    @TempDir
    static Path dir;

    @BeforeAll
    static void convertThenCommit() throws Exception {
        Main.main(new String[] {"PrepareSchema", "{}"});
        // Set before ConvertProject so that the diagram folders land under the temporary folder,
        // where the folder test looks for diagrams/1/<project>/trunk.
        System.setProperty("diagram.folder", dir.resolve("diagrams").toString());
        // The changed project file is written to this folder below, so it needs linked.json beside
        // it, as the sample file has.
        Files.copy(Path.of("stubs/sample/linked.json"), dir.resolve("linked.json"));
        Main.main(new String[] {"ConvertProject", ConvertProjectTest.job(PROJECT, Path.of("stubs/sample/project.json"))});

        JSONObject project = new JSONObject(Files.readString(Path.of("stubs/sample/project.json")));
        JSONArray models = project.getJSONArray("models");
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = models.getJSONObject(i);
            // String.matches needs the whole id to match, so only C1, A1, U1 and A2 get the
            // suffix, e.g. Customer becomes Customer2; every other name stays as it was.
            m.put("name", m.getString("name") + (m.getString("id").matches("C1|A1|U1|A2") ? "2" : ""));
        }
        models.put(new JSONObject("{\"id\": \"C4\", \"name\": \"Invoice\", \"modelType\": \"Class\", \"parentId\": \"P1\"}"));
        project.getJSONArray("diagrams").getJSONObject(0).put("name", "Sales Classes2");
        // Removing index 1 drops D2, the second diagram. Its shapes are removed next.
        project.getJSONArray("diagrams").remove(1);
        JSONArray shapes = project.getJSONArray("shapes");
        // The loop walks backwards so that removing index i does not shift the entries it has not
        // visited yet.
        for (int i = shapes.length() - 1; i >= 0; i--) {
            if ("D2".equals(shapes.getJSONObject(i).getString("diagramId"))) {
                shapes.remove(i);
            }
        }
        Path changed = dir.resolve("project.json");
        Files.writeString(changed, project.toString());
        // C404 is not in the file. The first test selects it and expects no row, so a listed
        // insert with no element in the file adds nothing.
        JSONObject job = new JSONObject(ConvertProjectTest.job(PROJECT, changed))
            .put("insertedModelIds", new JSONArray("[\"C4\", \"C404\"]"))
            .put("updatedModelIds", new JSONArray("[\"C1\", \"P1\"]"))
            .put("deletedDiagramIds", new JSONArray("[\"D2\"]"))
            .put("deletedShapeIds", new JSONArray("[\"S10\", \"S11\", \"S12\", \"S13\", \"S14\"]"));
        Main.main(new String[] {"ProjectCommitted", job.toString()});
    }

    @Test
    void appliesTheListedChangesAndTheirReferencingOwners() throws Exception {
        String where = " WHERE \"projectId\" = '" + PROJECT + "'";
        // A2 keeps its stored name although the file renames it, because no listed id brings it
        // along. C404 is absent.
        assertEquals("[A1|places2, A2|, C1|Customer2, C4|Invoice, U1|Clerk2]", query("SELECT id || '|' || name FROM vpp.model" + where
                + " AND id IN ('A1', 'A2', 'C1', 'C4', 'C404', 'U1') ORDER BY id"));
        assertEquals("[D1|Sales Classes2]", query("SELECT id || '|' || name FROM vpp.diagram" + where));
        // The class list of D1 shows the new name.
        assertEquals("[Customer2]", query("SELECT value->>'name' FROM vpp.property_value_collection_item" + where
                + " AND \"ownerId\" = 'D1' AND \"propertyName\" = 'shape_list:Class' AND value->>'id' = 'C1'"));
    }

    @Test
    void deletesTheDiagramWithItsShapesValuesReferencesAndFolder() throws Exception {
        String where = " WHERE \"projectId\" = '" + PROJECT + "'";
        // Three counts joined into one row: 7 shapes left in the project after D2's five are gone,
        // no property values owned by D2, and no model-to-diagram reference pointing at D2.
        assertEquals("[7, 0, 0]", query("SELECT (SELECT count(*) FROM vpp.shape" + where + ") || ', ' || (SELECT count(*) FROM vpp.property_value" + where
                + " AND \"ownerId\" = 'D2') || ', ' || (SELECT count(*) FROM vpp.model_diagram_reference WHERE \"referencedDiagramProjectId\" = '"
                + PROJECT + "' AND \"referencedDiagramId\" = 'D2')"));
        // One folder per stored diagram. After the delete only D1 is left.
        File folder = new File(dir.toFile(), "diagrams/1/" + PROJECT + "/trunk");
        assertEquals("[D1]", Arrays.toString(folder.list()));
    }

    /** The direct delete of D1's references comes before the nameless D1 fails, and is undone with it. */
    @Test
    void aCommitThatFailsLeavesTheStoredRowsAsTheyWere() throws Exception {
        // A project of its own, so the failed commit can't change the rows that the other tests
        // check.
        String project = PROJECT + "-failed";
        Main.main(new String[] {"ConvertProject", ConvertProjectTest.job(project, Path.of("stubs/sample/project.json"))});
        JSONObject broken = new JSONObject(Files.readString(Path.of("stubs/sample/project.json")));
        // Without a name, D1 makes the commit fail once it gets to inserting that diagram.
        broken.getJSONArray("diagrams").getJSONObject(0).remove("name");
        Files.writeString(dir.resolve("broken.json"), broken.toString());
        // The test expects this call to return despite the failing commit.
        Main.main(new String[] {"ProjectCommitted", new JSONObject(ConvertProjectTest.job(project, dir.resolve("broken.json")))
                .put("insertedDiagramIds", new JSONArray("[\"D1\"]")).toString()});
        // The D1-to-P1 reference written by the convert is still there, so the earlier delete of
        // D1's references was rolled back.
        assertEquals("[D1>P1]", query("SELECT \"ownerDiagramId\" || '>' || \"referencedModelId\" FROM vpp.diagram_model_reference"
                + " WHERE \"ownerDiagramProjectId\" = '" + project + "'"));
    }
}
