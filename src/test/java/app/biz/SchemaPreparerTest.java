/*
 * Drops the vpp schema, runs the PrepareSchema command through the program's main entry, and then
 * checks the result against the database catalog. The checks cover every TableNames constant as a
 * table, the recorded version, the columns the migrations add, and the filled explorer lookup
 * tables; a second run must leave columns, version and row counts unchanged. Every check goes
 * through query, which opens a new JDBC connection per statement from the shared TaskContext, so
 * the @BeforeAll setup must finish before any test reads the schema.
 */
package app.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import projectquery.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PrepareSchema on a database without the schema, then again. Needs stubs/sql/auth.sql applied.
 */
class SchemaPreparerTest {
    /**
     * Connection settings for every query, created once and shared by the static setup and all
     * tests.
     */
    private static final TaskContext context = TaskContext.create();

    @BeforeAll
    static void prepareFromScratch() throws Exception {
        // CASCADE removes the tables along with the schema, so PrepareSchema starts from an empty
        // database rather than migrating an existing one.
        query("DROP SCHEMA IF EXISTS vpp CASCADE");
        prepare();
    }

    private static void prepare() throws Exception {
        // Goes through the command-line entry point with an empty JSON object as the command's
        // parameter, rather than constructing the preparer here.
        Main.main(new String[] {"PrepareSchema", "{}"});
    }

    @Test
    void createsEveryTableAndRecordsTheLastVersion() throws Exception {
        // query returns a list, so toString gives the bracketed form; exactly one row holding this
        // version must exist in the system table.
        assertEquals("[20260826]", query("SELECT version FROM vpp.system").toString());
        List<String> tables = new ArrayList<>();
        // Each public field is read with get(null) as a static String constant; an instance field
        // would throw on the null receiver and a non-String one on the cast.
        for (Field f : TableNames.class.getFields()) {
            tables.add((String) f.get(null));
        }
        // Java sorts by UTF-16 code units, and the SQL side uses COLLATE "C" so that ASCII names
        // come back in the same order, for example uppercase before lowercase on both sides.
        Collections.sort(tables);
        // Whole lists are compared, so an extra table in the schema fails just as a constant
        // without a table does.
        assertEquals(tables, query("SELECT table_name FROM information_schema.tables WHERE table_schema = 'vpp' ORDER BY table_name COLLATE \"C\""));
        // What the migrations add on top of the baseline.
        assertEquals("[importProgress, namespace]", query("SELECT column_name FROM information_schema.columns WHERE table_schema = 'vpp'"
                + " AND column_name IN ('namespace', 'importProgress') ORDER BY 1").toString());
        // The upserts write data only; id, name and modelType follow from it.
        assertEquals("[m1|Order|Class]", query("INSERT INTO vpp.model (\"orgId\", \"projectId\", \"branchId\", \"data\") VALUES (990002, 'p', 'trunk',"
                + " '{\"id\": \"m1\", \"name\": \"Order\", \"modelType\": \"Class\"}') RETURNING \"id\" || '|' || \"name\" || '|' || \"modelType\"").toString());
        // Removes the row inserted above so that org 990002 leaves nothing behind in vpp.model.
        query("DELETE FROM vpp.model WHERE \"orgId\" = 990002");
        // A project id that was never written must report as absent; Database.execute hands back
        // the check's result, here Boolean.FALSE.
        assertEquals(Boolean.FALSE, Database.execute(new ProjectExistsCheck("vpp", 1, "never-converted", "trunk", context)));
    }

    @Test
    void secondRunChangesNothing() throws Exception {
        // The snapshot is taken after the @BeforeAll run, so a second PrepareSchema is compared
        // against the state the first one produced.
        List<String> before = snapshot();
        prepare();
        assertEquals(before, snapshot());
    }

    /**
     * Duplicate field names (any case), collection flags and pluralized relationship names in
     * searchable_property_name; a bidirectional rule written both ways with its exclusions swapped.
     */
    @Test
    void explorerTablesFollowResourcesAndRegistry() throws Exception {
        // Each row is flattened to name:collection:relationships so that contains can test all
        // three columns at once.
        List<String> searchable = query("SELECT \"propertyName\" || ':' || \"collection\" || ':' || \"relationships\""
                + " FROM vpp.searchable_property_name ORDER BY 1");
        assertTrue(searchable.contains("Model Type:false:false"));
        // The same field name in another case must not produce a row of its own; only the first
        // spelling is stored.
        assertFalse(searchable.contains("Model type:false:false"));
        assertTrue(searchable.contains("Children:true:false"));
        assertTrue(searchable.contains("Name:false:false"));
        // Relationship names are stored pluralized, with both flags true.
        assertTrue(searchable.contains("Generalizations:true:true"));
        assertTrue(searchable.contains("Associations:true:true"));
        assertEquals("[Association:EndRelationship, Generalization:SimpleRelationship]",
                query("SELECT \"modelType\" || ':' || \"kind\" FROM vpp.relationship_model_type ORDER BY 1").toString());
        // Association rules only; the pairs Actor>UseCase and UseCase>Actor, and *>Note and
        // Note>*, show a rule stored in both directions.
        assertEquals("[*>Note, Actor>UseCase, Class>Class, Note>*, UseCase>Actor]",
                query("SELECT \"fromModelType\" || '>' || \"toModelType\" FROM vpp.relationship_connection_rule"
                        + " WHERE \"relationshipModelType\" = 'Association' ORDER BY 1").toString());
        // On the *>Note rule, Package sits in the from-side exclusion table.
        assertEquals("[*>Note:Package]", query("SELECT r.\"fromModelType\" || '>' || r.\"toModelType\" || ':' || e.\"modelType\""
                + " FROM vpp.relationship_connection_rule r JOIN vpp.relationship_connection_rule_except_from_model_type e"
                + " ON e.\"relationshipConnectionRuleId\" = r.\"id\"").toString());
        // On the reversed Note>* rule, the same Package exclusion sits in the to-side table.
        assertEquals("[Note>*:Package]", query("SELECT r.\"fromModelType\" || '>' || r.\"toModelType\" || ':' || e.\"modelType\""
                + " FROM vpp.relationship_connection_rule r JOIN vpp.relationship_connection_rule_except_to_model_type e"
                + " ON e.\"relationshipConnectionRuleId\" = r.\"id\"").toString());
    }

    /** The version, every column and the row count of every table. */
    private static List<String> snapshot() throws Exception {
        // Columns with their types come first, then the version, then one name=count entry per
        // table, all in a fixed order so that two snapshots compare with equals.
        List<String> rows = query("SELECT table_name || '.' || column_name || ':' || data_type FROM information_schema.columns"
                + " WHERE table_schema = 'vpp' ORDER BY 1");
        rows.addAll(query("SELECT version FROM vpp.system"));
        for (String table : query("SELECT table_name FROM information_schema.tables WHERE table_schema = 'vpp' ORDER BY 1")) {
            // The table name is quoted so that mixed-case names resolve; get(0) always finds a row
            // because count(*) returns exactly one.
            rows.add(table + "=" + query("SELECT count(*) FROM vpp.\"" + table + "\"").get(0));
        }
        return rows;
    }

    /** The first column of every row; an empty list for a statement without rows. */
    static List<String> query(String sql) throws Exception {
        List<String> result = new ArrayList<>();
        // A new connection is opened per call, and with JDBC's default autocommit each statement
        // commits on its own, so the next call sees its rows.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + context.host + ":" + context.port + "/" + context.database,
                context.user, context.password); Statement s = c.createStatement()) {
            // execute returns true only when a result set was produced; DROP, DELETE or an INSERT
            // without RETURNING return false and leave the list empty.
            if (s.execute(sql)) {
                try (ResultSet rs = s.getResultSet()) {
                    while (rs.next()) {
                        result.add(rs.getString(1));
                    }
                }
            }
        }
        return result;
    }
}
