package app.biz;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import app.jdbc.ParamBinder;

/**
 * Task to query a schema version of a specified modeling database.
 */
public class SchemaVersionQuery extends DbAction {
    /**
     * Constructor.
     *
     * @param name Name.
     * @param context Task context.
     */
    public SchemaVersionQuery(final String name, final TaskContext context) {
        super(name, context);
    }

    /**
     * Retrieves the schema version of a modeling database.
     *
     * @param connection Database connection.
     * @return The schema version of the modeling database, or {@code null} when schema does not exist.
     * @throws Exception Thrown on failure.
     */
    public String readSchemaVersion(final Connection connection)
        throws Exception {
        boolean schemaExists = false;
        // The schema is looked up in information_schema first, so the system table is queried only
        // when its schema exists.
        try (final ParamBinder binder = new ParamBinder(connection.prepareStatement("SELECT count(schema_name) FROM information_schema.schemata WHERE catalog_name = ? AND schema_name = ?"))) {
            binder.setString(context.catalogName);
            binder.setString(schemaName);
            binder.execute();
            try (final ResultSet resultSet = binder.getResultSet()) {
                resultSet.next();
                schemaExists = ((resultSet.getInt(1) > 0) ? true : false);
            }
        }
        if (schemaExists) {
            try (final PreparedStatement statement = connection.prepareStatement("SELECT version FROM " + qualifiedTable("system"))) {
                statement.execute();
                try (final ResultSet resultSet = statement.getResultSet()) {
                    // Only the first row is read. An empty system table gives "0", while null from
                    // this method means the schema itself is missing.
                    return resultSet.next() ? resultSet.getString(1) : "0";
                }
            }
        }
        return null;
    }

    @Override
    public Object run(final Connection connection) throws Exception {
        return readSchemaVersion(connection);
    }
}
