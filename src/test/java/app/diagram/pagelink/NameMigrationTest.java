/*
 * Writes diagram, model and property rows for org 990003 straight into the database, runs
 * PropertyPathMigration or PageLinkMigration on a JDBC connection, and compares the rewritten
 * paths and page links. As the expected values show, a '/', '?' or '%' in a name becomes '_', and
 * a bare diagram path gains $$ and the diagram id, so ws/p/ClassDiagram/a/b becomes
 * ws/p/ClassDiagram/a_b$$D1. PrepareSchema runs once first so that the vpp tables exist, and
 * removeRows deletes the org's rows after every test so that no test sees another's data.
 */
package app.diagram.pagelink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import projectquery.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.biz.TaskContext;
import app.migrate.Schema;

/**
 * The two migrations that rewrite stored paths and page links of names holding '/', '?' or '%'.
 * Rows of org 990003 are written and removed here.
 */
class NameMigrationTest {
    /**
     * Supplies host, port, database and credentials for every connection opened here.
     */
    private static final TaskContext context = TaskContext.create();

    @BeforeAll
    static void prepareSchema() throws Exception {
        Main.main(new String[] {"PrepareSchema", "{}"});
    }

    @AfterEach
    void removeRows() throws Exception {
        // Runs after each test and deletes this org's rows from these three vpp tables.
        for (String table : new String[]{"property_value", "model", "diagram"}) {
            run("DELETE FROM vpp." + table + " WHERE \"orgId\" = 990003");
        }
    }

    @Test
    void propertyPathsGetTheSanitizedDiagramAndModelName() throws Exception {
        // Diagram D1 is named a/b and model M1 is named x?y; both names hold a character the
        // migration replaces.
        run("INSERT INTO vpp.diagram (\"orgId\", \"projectId\", \"branchId\", \"data\") VALUES"
                + " (990003, 'p', 'trunk', '{\"id\": \"D1\", \"name\": \"a/b\", \"diagramType\": \"ClassDiagram\"}')");
        run("INSERT INTO vpp.model (\"orgId\", \"projectId\", \"branchId\", \"data\") VALUES"
                + " (990003, 'p', 'trunk', '{\"id\": \"M1\", \"name\": \"x?y\", \"modelType\": \"Class\"}')");
        // The path ends with the raw diagram name, and the expected result is a_b$$D1.
        addProperty("D1", "name", "D1", "ws/p/ClassDiagram/a/b");
        // The tail /#id=D1 after the name is kept, and the id is inserted right after the
        // sanitized name: a_b$$D1/#id=D1.
        addProperty("D1", "documentation", "D1", "ws/p/ClassDiagram/a/b/#id=D1");
        // The diagramId is empty and the path already holds $$D2; only the model name x?y becomes
        // x_y, and nothing is appended.
        addProperty("M1", "name", "", "ws/p/ClassDiagram/c$$D2/#id=M1/x?y$$name");
        try (Connection c = connect()) {
            // The migration is called directly with a Schema and an open connection rather than
            // through PrepareSchema, so it works on the rows just inserted.
            new PropertyPathMigration().apply(new Schema("vpp"), c);
        }
        assertEquals("[ws/p/ClassDiagram/a_b$$D1, ws/p/ClassDiagram/a_b$$D1/#id=D1, ws/p/ClassDiagram/c$$D2/#id=M1/x_y$$name]",
                rows("SELECT \"path\" FROM vpp.property_value WHERE \"orgId\" = 990003 ORDER BY 1").toString());
    }

    /** A diagram id in two branches: each branch's paths get that branch's diagram name. */
    @Test
    void sameDiagramIdInTwoBranchesKeepsEachBranchName() throws Exception {
        // The same diagram id D1 is written in branches b1 and b2 with different names, and each
        // property row points at D1 in its own branch.
        for (String[] bn : new String[][]{{"b1", "a/b"}, {"b2", "c/d"}}) {
            run("INSERT INTO vpp.diagram (\"orgId\", \"projectId\", \"branchId\", \"data\") VALUES (990003, 'p', '" + bn[0]
                    + "', '{\"id\": \"D1\", \"name\": \"" + bn[1] + "\", \"diagramType\": \"ClassDiagram\"}')");
            run("INSERT INTO vpp.property_value (\"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"propertyName\", \"diagramId\", \"path\")"
                    + " VALUES (990003, 'p', '" + bn[0] + "', 'D1', 'name', 'D1', 'ws/p/ClassDiagram/" + bn[1] + "')");
        }
        try (Connection c = connect()) {
            new PropertyPathMigration().apply(new Schema("vpp"), c);
        }
        // b1 gets a_b and b2 gets c_d, so the diagram name is looked up per branch, not by id
        // alone.
        assertEquals("[b1 ws/p/ClassDiagram/a_b$$D1, b2 ws/p/ClassDiagram/c_d$$D1]",
                rows("SELECT \"branchId\" || ' ' || \"path\" FROM vpp.property_value WHERE \"orgId\" = 990003 ORDER BY 1").toString());
    }

    /** The id appended to a view's page link is the viewed diagram's, not the row's own diagramId. */
    @Test
    void viewPageLinkGetsTheSanitizedNameAndViewedDiagramId() throws Exception {
        // A views property on the model; its single collection item below holds the page link.
        addProperty("M1", "views", "", "ws/p/model/root/#id=M1");
        // The item's value names the viewed diagram D7, while the row's own diagramId column is
        // empty.
        run("INSERT INTO vpp.property_value_collection_item (\"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"propertyName\","
                + " \"diagramId\", \"itemIndex\", \"value\") VALUES (990003, 'p', 'trunk', 'M1', 'views', '', 0,"
                + " '{\"diagramId\": \"D7\", \"diagramName\": \"x%y\", \"pageLink_name\": \"ws/p/ClassDiagram/f/x%y\"}')");
        try (Connection c = connect()) {
            new PageLinkMigration().apply(new Schema("vpp"), c);
        }
        // ->> reads the JSON field as text; x%y becomes x_y, and D7 from the value, not the row's
        // diagramId, is appended.
        assertEquals("[ws/p/ClassDiagram/f/x_y$$D7]", rows("SELECT \"value\" ->> 'pageLink_name' FROM vpp.property_value_collection_item"
                + " WHERE \"orgId\" = 990003").toString());
    }

    /** Both read and rewrite the schema they are given; vpp's rows stay as they are. */
    @Test
    void migrationsWorkInTheSchemaTheyAreGiven() throws Exception {
        // Two statements in one execute call; IF EXISTS also clears a schema left behind by an
        // earlier failed run.
        run("DROP SCHEMA IF EXISTS name_migration CASCADE; CREATE SCHEMA name_migration");
        for (String table : new String[]{"diagram", "model", "property_value", "property_value_collection_item"}) {
            // LIKE ... INCLUDING ALL copies columns, defaults and constraints from vpp, so the
            // migrations find the same table shape under another schema name.
            run("CREATE TABLE name_migration." + table + " (LIKE vpp." + table + " INCLUDING ALL)");
        }
        run("INSERT INTO name_migration.diagram (\"orgId\", \"projectId\", \"branchId\", \"data\") VALUES"
                + " (990003, 'p', 'trunk', '{\"id\": \"D1\", \"name\": \"a/b\", \"diagramType\": \"ClassDiagram\"}')");
        run("INSERT INTO name_migration.property_value (\"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"propertyName\", \"diagramId\", \"path\")"
                + " VALUES (990003, 'p', 'trunk', 'D1', 'name', 'D1', 'ws/p/ClassDiagram/a/b')");
        run("INSERT INTO name_migration.property_value_collection_item (\"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"propertyName\","
                + " \"diagramId\", \"itemIndex\", \"value\") VALUES (990003, 'p', 'trunk', 'D1', 'views', '', 0,"
                + " '{\"diagramId\": \"D7\", \"diagramName\": \"x%y\", \"pageLink_name\": \"ws/p/ClassDiagram/f/x%y\"}')");
        try (Connection c = connect()) {
            // Both migrations run on one connection, property paths first and then page links.
            new PropertyPathMigration().apply(new Schema("name_migration"), c);
            new PageLinkMigration().apply(new Schema("name_migration"), c);
        }
        // Both rows were rewritten inside name_migration just as they would be in vpp, since the
        // Schema object names the schema to read and write.
        assertEquals("[ws/p/ClassDiagram/a_b$$D1, ws/p/ClassDiagram/f/x_y$$D7]", rows("SELECT \"path\" FROM name_migration.property_value"
                + " UNION ALL SELECT \"value\" ->> 'pageLink_name' FROM name_migration.property_value_collection_item").toString());
        // Dropped at the end so that nothing of the copy is left in the database.
        run("DROP SCHEMA name_migration CASCADE");
    }

    /**
     * Values are spliced into the SQL text, so arguments must not contain a single quote.
     */
    private void addProperty(String ownerId, String propertyName, String diagramId, String path) throws Exception {
        run("INSERT INTO vpp.property_value (\"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"propertyName\", \"diagramId\", \"path\")"
                + " VALUES (990003, 'p', 'trunk', '" + ownerId + "', '" + propertyName + "', '" + diagramId + "', '" + path + "')");
    }

    /**
     * A new connection on each call; callers close it with try-with-resources.
     */
    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://" + context.host + ":" + context.port + "/" + context.database,
                context.user, context.password);
    }

    /**
     * For statements whose result is not read; each runs and commits on a connection of its own.
     */
    private static void run(String sql) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /**
     * executeQuery requires a result set, so unlike run this takes SELECTs only; it returns the
     * first column of each row.
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> result = new ArrayList<>();
        try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result;
    }
}
