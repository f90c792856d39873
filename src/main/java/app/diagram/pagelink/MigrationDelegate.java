/*
 * apply writes one info line holding the schema name, read from the schema's public schema field,
 * and returns.
 */
package app.diagram.pagelink;

import java.sql.Connection;

import app.log.Logger;
import app.migrate.Schema;

/**
 * The work of migration 20260826. Nothing in the project says what it changes, so it only records
 * that the version was reached.
 */
class MigrationDelegate {
    static void apply(Schema schema, Connection c) {
        Logger.info("migration 20260826: nothing to change in " + schema.schema);
    }
}
