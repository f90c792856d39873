/*
 * Writes one schema row per model type registered in ModelRegistry, taking containment,
 * sub-diagram, naming and repository settings from that type's element. Array-valued settings
 * become JDBC arrays built on the supplied connection, and the two integer settings are turned
 * into readable labels through the static lookup maps before being bound.
 */
package explorer.schema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import app.batch.PaneSchemaWriter;
import app.batch.SqlParams;

import app.biz.InsertQueryBuilder;
import app.registry.ModelRegistry;
import platform.model.ModelElement;

public class MetaModelElementLoader {
    /**
     * Maps the element's integer add-to-repository code to its stored label: 0 is "allow", 1 is
     * "not allow".
     */
    private static final Map<Integer, String> addToRepositoryNames;
    /**
     * Same idea for the duplicate-name setting, with a third code, 2, meaning duplicates are
     * refused only within the same level.
     */
    private static final Map<Integer, String> allowDuplicateNameNames;

    static {
        Map<Integer, String> repositoryNames = new HashMap<>();
        repositoryNames.put(0, "allow");
        repositoryNames.put(1, "not allow");
        addToRepositoryNames = repositoryNames;

        Map<Integer, String> duplicateNames = new HashMap<>();
        duplicateNames.put(0, "allow");
        duplicateNames.put(1, "not allow");
        duplicateNames.put(2, "not allow in same level");
        allowDuplicateNameNames = duplicateNames;
    }

    private final PaneSchemaWriter store;
    /**
     * Used only to build the text array values, so it must stay open for the whole load.
     */
    private final Connection connection;

    public MetaModelElementLoader(PaneSchemaWriter store, Connection connection) {
        this.store = store;
        this.connection = connection;
    }

    public void load() throws SQLException {
        for (String type : ModelRegistry.getInstance().getModelTypes()) writeElement(type);
    }

    private static InsertQueryBuilder newTable(String table, String... columns) {
        return new InsertQueryBuilder("vpp", table, columns);
    }

    private void writeElement(String type) throws SQLException {
        ModelElement element = ModelRegistry.getInstance().getElement(type);
        SqlParams statement = store.query(metaModelElementTable);
        statement.addString(type);
        // createArrayOf builds an array of SQL type "text" from the element's values; it can throw
        // SQLException, which load passes on.
        statement.addArray(connection.createArrayOf("text", element.getAllowContainModelTypes()));
        statement.addString(element.getDefaultStereotype());
        statement.addArray(connection.createArrayOf("text", element.getAllowSubDiagramTypes()));
        statement.addArray(connection.createArrayOf("text", element.getPreferredSubDiagramTypes()));
        statement.addString(element.getDefaultName());
        // A code that is not a key in the map makes get return null, so null is what gets bound
        // for that column.
        statement.addString(addToRepositoryNames.get(element.getAddToRepository()));
        statement.addString(allowDuplicateNameNames.get(element.getAllowDuplicateName()));
    }

    private static final String metaModelElementTable;

    static {
        // Eight columns, matched one-for-one and in this order by the eight add calls in
        // writeElement.
        metaModelElementTable = newTable("meta_model_element_schema", "modelType", "allowContainModelTypes",
                                         "defaultStereotype", "allowSubDiagramTypes", "preferredSubDiagramTypes",
                                         "defaultName", "addToRepository", "allowDuplicateName").getStatement();
    }
}
