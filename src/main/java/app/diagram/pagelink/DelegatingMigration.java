/*
 * Reports its own version string and passes the schema and connection unchanged to the static
 * MigrationDelegate.apply.
 */
package app.diagram.pagelink;

import java.sql.Connection;

import app.migrate.Migration;
import app.migrate.Schema;

/**
 * Migration that forwards to {@link MigrationDelegate}.
 */
public class DelegatingMigration implements Migration {

  @Override
  public String getVersion() {
    return "20260826";
  }

  @Override
  public void apply(Schema schema, Connection c) throws Exception {
  	MigrationDelegate.apply(schema, c);
  }
}
