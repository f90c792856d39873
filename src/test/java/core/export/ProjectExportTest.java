package core.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.batch.PropertyValueWriter;
import app.biz.Database;
import app.biz.DbAction;
import app.biz.ModelJsonMapper;
import app.biz.Organization;
import app.biz.Project;
import app.biz.ProjectConverter;
import app.biz.RecordArgsBuilder;
import app.biz.TaskContext;
import app.biz.VpOrganizationRef;
import app.biz.TwProjectRef;
import projectquery.Main;

/**
 * The property rows of diagrams and models, as ConvertProject and ProjectCommitted write them for
 * the project in export/project.json (a class diagram "Sales/Overview" showing classes, a note, an
 * actor, a generalization and an association).
 */
class ProjectExportTest {
    static final int ORG = 9101;
    static final TaskContext CONTEXT = TaskContext.create();
    static Path project;

    @BeforeAll
    static void convert() throws Exception {
        project = Paths.get(ProjectExportTest.class.getResource("/export/project.json").toURI());
        Main.main(new String[]{"PrepareSchema", "{}"});
        // the team server's organization and project records, which name the workspace and the project
        Organization org = new Organization();
        org.id = new VpOrganizationRef("org-9101");
        org.name = "Acme";
        org.workspaceId = "ws1";
        org.orgId = ORG;
        writeTeamServerRecord(null, ModelJsonMapper.vpOrganizationToJson(org));
        for (String projectId : new String[]{"export", "rename"}) {
            Project p = new Project();
            p.id = new TwProjectRef("tw-" + projectId);
            p.twId = projectId;
            p.name = "Shop";
            p.orgId = ORG;
            writeTeamServerRecord(projectId, ModelJsonMapper.twProjectToJson(p));
            Main.main(new String[]{"ConvertProject", new JSONObject().put("orgId", ORG).put("projectId", projectId)
                    .put("project", project.toString()).toString()});
        }
    }

    @Test
    void teamServerRecordsWithoutModelContextGetTheirNameRow() throws Exception {
        assertEquals(List.of("Acme", "Shop", "Shop"), rows("SELECT value FROM vpp.property_value WHERE \"orgId\" = ? "
                + "AND \"ownerElementType\" LIKE 'VPServer%' AND \"propertyName\" = 'name' ORDER BY value"));
    }

    @Test
    void classDiagramGetsItsPanePropertiesAndOneSortedShapeListPerType() throws Exception {
        String diagram = "FROM vpp.property_value WHERE \"orgId\" = ? AND \"projectId\" = 'export' AND \"ownerId\" = 'd1' ";
        assertEquals(List.of("Class Diagram"), rows("SELECT value " + diagram + "AND \"propertyName\" = 'displayDiagramType'"));
        assertEquals(List.of("<b>main</b> | main"), rows("SELECT value || ' | ' || \"valueForSearch\" " + diagram
                + "AND \"propertyName\" = 'documentation'"));
        assertEquals(List.of("ws1/Shop/ClassDiagram/Sales_Overview$$d1"), rows("SELECT DISTINCT path " + diagram));
        assertEquals(List.of("0"), rows("SELECT \"collectionItemCount\"::text " + diagram + "AND \"propertyName\" = 'shape_list:Package'"));
        String items = "FROM vpp.property_value_collection_item WHERE \"orgId\" = ? AND \"projectId\" = 'export' "
                + "AND \"ownerId\" = 'd1' AND \"propertyName\" = ";
        // sorted by name ignoring case; relationships, listed for the diagram type or not, share one list
        assertEquals(List.of("Customer", "order", "VipCustomer"), rows("SELECT value->>'name' " + items
                + "'shape_list:Class' ORDER BY \"itemIndex\""));
        assertEquals(List.of("Buyer"), rows("SELECT value->>'name' " + items + "'shape_list:Other_Element'"));
        assertEquals(List.of("Customer \u2192 VipCustomer (Generalization)", "Customer \u2192 order (Association [places])"),
                rows("SELECT value->>'displayName' " + items + "'shape_list:Relationship' ORDER BY \"itemIndex\""));
        assertEquals(List.of("check this"), rows("SELECT value->>'contentPlain' " + items + "'_comments'"));
        assertEquals(List.of("/ws1/Shop/ClassDiagram/Sales_Overview$$d1/Class/order$$c1"),
                rows("SELECT value->>'path' " + items + "'referenceContainerId'"));
        assertEquals(List.of("rc1"), rows("SELECT \"referencedModelId\" FROM vpp.diagram_model_reference "
                + "WHERE \"ownerDiagramOrgId\" = ? AND \"ownerDiagramProjectId\" = 'export' AND \"ownerDiagramId\" = 'd1'"));
    }

    @Test
    void modelGetsItsPanePropertiesViewsRelationshipsAndNestedElements() throws Exception {
        String model = "FROM vpp.property_value WHERE \"orgId\" = ? AND \"projectId\" = 'export' AND \"ownerId\" = 'c1' ";
        assertEquals(List.of("Child", "documentation", "name", "parent", "parentModelAddress", "relationships:Association",
                "relationships:Generalization", "views"), rows("SELECT \"propertyName\" " + model + "ORDER BY 1"));
        assertEquals(List.of("Sales | p1"), rows("SELECT string_agg(value, ' | ' ORDER BY \"propertyName\") " + model
                + "AND \"propertyName\" LIKE 'parent%'"));
        assertEquals(List.of("ws1/Shop/ClassDiagram/Sales_Overview$$d1/#id=c1/order$$name&spec=General/Name"),
                rows("SELECT path " + model + "AND \"propertyName\" = 'name'"));
        String items = "FROM vpp.property_value_collection_item WHERE \"orgId\" = ? AND \"projectId\" = 'export' AND \"ownerId\" = 'c1' ";
        assertEquals(List.of("Child total", "Child place", "relationships:Association Customer>order", "views Sales/Overview"),
                rows("SELECT \"propertyName\" || ' ' || coalesce(value->>'diagramName', value->>'begins' || '>' || "
                        + "(value->>'ends'), value->>'name') " + items + "ORDER BY \"propertyName\", \"itemIndex\""));
        assertEquals(List.of("at1 c1 $.Child[0]", "op1 c1 $.Child[1]", "pa1 op1 $.Child[1].Child[0]"),
                rows("SELECT id || ' ' || \"parentId\" || ' ' || path FROM vpp.composite_model WHERE \"orgId\" = ? "
                        + "AND \"projectId\" = 'export' AND \"ownerId\" = 'c1' ORDER BY id"));
        assertEquals(List.of("d1"), rows("SELECT DISTINCT \"referencedDiagramId\" FROM vpp.model_diagram_reference "
                + "WHERE \"ownerModelOrgId\" = ? AND \"ownerModelProjectId\" = 'export' AND \"ownerModelId\" = 'c1'"));
        assertEquals(List.of("a1", "c2", "p1"), rows("SELECT DISTINCT \"referencedModelId\" FROM vpp.model_model_reference "
                + "WHERE \"ownerModelOrgId\" = ? AND \"ownerModelProjectId\" = 'export' AND \"ownerModelId\" = 'c1' "
                + "AND \"referencedModelId\" <> 'c1' ORDER BY 1"));
    }

    @Test
    void renamesReachTheStoredPathsAndTheShapeLists() throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(project), "UTF-8"));
        json.getJSONArray("diagrams").getJSONObject(0).put("name", "Sales?2024");
        Path renamed = Files.createTempFile("renamed", ".json");
        Files.write(renamed, json.toString().getBytes("UTF-8"));
        commit(renamed, "updatedDiagramIds", "d1");
        assertEquals(List.of("ws1/Shop/ClassDiagram/Sales_2024$$d1/#id=c1/order$$name&spec=General/Name"),
                rows("SELECT path FROM vpp.property_value WHERE \"orgId\" = ? AND \"projectId\" = 'rename' "
                        + "AND \"ownerId\" = 'c1' AND \"propertyName\" = 'name'"));
        json.getJSONArray("models").getJSONObject(2).put("name", "Client");
        Files.write(renamed, json.toString().getBytes("UTF-8"));
        commit(renamed, "updatedModelIds", "c2");
        assertEquals(List.of("Client"), rows("SELECT value->>'name' FROM vpp.property_value_collection_item WHERE \"orgId\" = ? "
                + "AND \"projectId\" = 'rename' AND \"propertyName\" = 'shape_list:Class' AND value->>'id' = 'c2'"));
        Files.delete(renamed);
    }

    static void writeTeamServerRecord(String projectId, JSONObject json) {
        Database.execute(new DbAction<Object>("vpp", CONTEXT) {
            @Override
            public Object run(Connection conn) throws Exception {
                PropertyValueWriter store = new PropertyValueWriter(conn, ORG, Database.emptyIfNull(projectId), Database.defaultBranch(null));
                ProjectConverter.insertModelRecord(new RecordArgsBuilder("vpp", ORG, projectId, null, "VPServer", json, conn, store, null).build());
                store.flushAll();
                return null;
            }
        });
    }

    static void commit(Path file, String list, String id) throws Exception {
        Main.main(new String[]{"ProjectCommitted", new JSONObject().put("orgId", ORG).put("projectId", "rename")
                .put("project", file.toString()).put(list, new String[]{id}).toString()});
    }

    /** The first column of every row, as text; the one parameter is the org id. */
    static List<String> rows(String sql) throws Exception {
        TaskContext c = CONTEXT;
        List<String> values = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://" + c.host + ":" + c.port + "/" + c.database, c.user, c.password);
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, ORG);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
        }
        return values;
    }
}
