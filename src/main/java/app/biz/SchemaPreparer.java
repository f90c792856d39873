/*
 * Runs as a DbAction against one schema. When no stored version was found, it first creates the
 * schema and runs the bundled baseline DDL inside it. It then hands the starting version to
 * PatchRunner, which applies the later migrations. The baseline and the patches use the caller's
 * connection.
 */
package app.biz;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;

import app.jdbc.TextReader;
import app.migrate.PatchRunner;
import app.migrate.Schema;

/**
 * Task that brings a schema to the newest version: a schema that does not exist yet is created
 * with the tables as they stood before the first migration, then every newer migration runs.
 */
public class SchemaPreparer extends DbAction<Object> {
    /** The stored version, or {@code null} when the schema does not exist. */
    private final String currentVersion;

    /**
     * Constructor.
     *
     * @param schema Schema name.
     * @param currentVersion The stored version, as SchemaVersionQuery reads it.
     * @param context Task context.
     */
    public SchemaPreparer(final String schema, final String currentVersion, final TaskContext context) {
        super(schema, context);
        this.currentVersion = currentVersion;
    }

    @Override
    public Object run(final Connection connection) throws Exception {
        String version = currentVersion;
        if (version == null) {
            createBaseline(connection);
            // The system table starts empty; the first migration inserts its row.
            version = "0";
        }
        new PatchRunner().applyPatches(version, new Schema(schema), connection);
        return null;
    }

    private void createBaseline(final Connection connection) throws Exception {
        final String ddl;
        try (InputStream in = SchemaPreparer.class.getClassLoader().getResourceAsStream("schema/baseline.sql")) {
            ddl = new TextReader(in).readAll();
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema + "\"");
            // SET LOCAL lasts only until the current transaction ends, so the DDL's unqualified
            // names resolve to the new schema only within that transaction.
            statement.execute("SET LOCAL search_path TO \"" + schema + "\"");
            statement.execute(ddl);
            // The search path is put back so later statements in the same transaction are not
            // resolved against the new schema.
            statement.execute("SET LOCAL search_path TO DEFAULT");
        }
    }
}
