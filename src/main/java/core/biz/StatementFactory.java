/*
 * Holds fixed column and index lists for each known table and builds index and insert statements
 * from them. Both maps are filled once in the static block and only read afterwards. For a table
 * name missing from the maps, columns returns null and createIndex cannot build its column list.
 */
package core.biz;

import java.util.HashMap;
import java.util.Map;

/**
 * Statements for the tables it knows by name, all in schema "vpp": the table's columns, its index
 * and an insert of rows selected from it.
 */
public final class StatementFactory {
    private static final String SCHEMA = "vpp";
    /**
     * Keyed by table name; the arrays are handed out as they are, so a caller that changes one
     * changes it for everyone.
     */
    private static final Map<String, String[]> COLUMNS = new HashMap<>();
    private static final Map<String, String[]> INDEX_COLUMNS = new HashMap<>();

    static {
        COLUMNS.put("diagram_model_reference", new String[]{"ownerDiagramOrgId", "ownerDiagramProjectId", "ownerDiagramBranchId", "ownerDiagramId",
                "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId", "referencedModelId"});
        // The primary key leads with the owner side, so the index serves lookups by the referenced model.
        INDEX_COLUMNS.put("diagram_model_reference", new String[]{"referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId", "referencedModelId"});
    }

    private StatementFactory() {
    }

    public static String[] columns(String table) {
        // Returns null for a table that is not in the map.
        return COLUMNS.get(table);
    }

    public static String createIndex(String table) {
        // For diagram_model_reference this gives CREATE INDEX IF NOT EXISTS
        // "idx_diagram_model_reference" ON "vpp"."diagram_model_reference"
        // ("referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId",
        // "referencedModelId").
        return "CREATE INDEX IF NOT EXISTS \"idx_" + table + "\" ON \"" + SCHEMA + "\".\"" + table + "\" ("
                + CreateTableBuilder.quote(INDEX_COLUMNS.get(table)) + ")";
    }

    public static Insert insert(String table, String[] columns, QueryType type, String condition) {
        return new Insert(table, columns, type, condition);
    }

    /**
     * INSERT INTO "vpp"."t" (columns) SELECT columns FROM "vpp"."t" WHERE condition.
     */
    public static class Insert {
        private final String table;
        private final String[] columns;
        private final QueryType type;
        private final String condition;

        Insert(String table, String[] columns, QueryType type, String condition) {
            this.table = table;
            // The caller's array is stored, so a later change to it shows up in build().
            this.columns = columns;
            this.type = type;
            this.condition = condition;
        }

        public String build() {
            String qualifiedTable = "\"" + SCHEMA + "\".\"" + table + "\"";
            String columnList = CreateTableBuilder.quote(columns);
            // The same quoted list is used for the target columns and the selected ones, so rows
            // are copied column for column; the condition is appended exactly as given.
            return "INSERT INTO " + qualifiedTable + " (" + columnList + ") " + type.name().toUpperCase() + " " + columnList + " FROM " + qualifiedTable + " WHERE " + condition;
        }
    }
}
