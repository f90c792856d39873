package app.jdbc;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.postgresql.util.PGobject;

import app.biz.ElementKind;

/**
 * Utility methods for building SQL statements.
 */
public final class SqlUtil {
    private SqlUtil() {
    }

    /**
     * Get the qualified name of an element kind.
     *
     * @param schemaName The schema name.
     * @param kind       The element kind.
     * @return The qualified name.
     */
    public static String qualifiedNameOf(String schemaName, ElementKind kind) {
        return qualifiedName(schemaName, kind.tableName);
    }

    /**
     * Build a qualified name.
     *
     * @param schemaName The schema name.
     * @param tableName  The table name.
     * @return The qualified name.
     */
    public static String qualifiedName(String schemaName, String tableName) {
        // Quoting keeps case as written: ("vpp", "model") gives "vpp"."model".
        return "\"" + schemaName + "\".\"" + tableName + "\"";
    }

    /**
     * Quotes a plain column name: "orgId" gives "orgId" in double quotes. An expression such as
     * data->>'id' AS id is returned as written.
     */
    public static String quote(String column) {
        return column.matches("[A-Za-z_][A-Za-z0-9_]*") ? "\"" + column + "\"" : column;
    }

    /**
     * Creates JSONB.
     *
     * @param json A JSONObject.
     * @return The JSON as JSONB.
     * @throws SQLException Problem getting JSON.
     */
    public static PGobject jsonbObject(JSONObject json) throws SQLException {
        PGobject pgobject = new PGobject();
        // The type name makes the server read the value as jsonb rather than text.
        pgobject.setType("jsonb");
        pgobject.setValue(JsonUtil.toJsonString(json));

        return pgobject;
    }

    /**
     * Creates JSONB.
     *
     * @param json A JSONArray.
     * @return The JSON as JSONB.
     * @throws SQLException Problem getting JSON.
     */
    public static PGobject jsonbArray(JSONArray json) throws SQLException {
        PGobject pgobject = new PGobject();
        pgobject.setType("jsonb");
        pgobject.setValue(JsonUtil.toJsonString(json));

        return pgobject;
    }

    /**
     * Sets a "json" parameter value.
     *
     * @param params    The parameter list.
     * @param pgobject  The JSONB.
     * @throws SQLException Problem.
     */
    public static void bindJsonb(final ParamBinder params, final PGobject pgobject) throws SQLException {
        // A null object binds SQL NULL, not a JSON null value.
        if (pgobject == null) {
            // Types.OTHER matches the driver's type for jsonb objects, so the null fits a jsonb
            // column.
            params.setNull(java.sql.Types.OTHER);
        } else {
            params.setObject(pgobject);
        }
    }
}
