/*
 * Holds the unqualified names of the database tables that the modeling tasks use, one string
 * constant per table. Names such as project, system and model_model_reference also appear as
 * literals in other task classes, so changing a value here does not change those queries.
 */
package app.biz;

/**
 * Fields declared in an interface are implicitly public, static and final, so code can read them
 * as TableNames.projectTable, or by plain name from an implementing class.
 */
public interface TableNames {
    final String systemTable = "system";
    final String projectTable = "project";
    final String modelTable = "model";
    final String diagramTable = "diagram";
    final String shapeTable = "shape";
    final String compositeModelTable = "composite_model";
    /**
     * Each of these three reference tables holds an owner ID plus organization, project and branch
     * columns for both the owner and the referenced side.
     */
    final String modelModelReferenceTable = "model_model_reference";
    final String modelDiagramReferenceTable = "model_diagram_reference";
    final String diagramModelReferenceTable = "diagram_model_reference";
    final String modelPaneTable = "model_pane";
    final String modelPaneTabTable = "model_pane_tab";
    final String modelPaneTabPropertyTable = "model_pane_tab_property";
    final String modelPaneMappingTabTable = "model_pane_mapping_tab";
    final String modelPaneMappingTabFieldTable = "model_pane_mapping_tab_field";
    final String propertyValueTable = "property_value";
    final String propertyValueCollectionItemTable = "property_value_collection_item";
    final String diagramPaneTable = "diagram_pane";
    final String diagramPaneTabTable = "diagram_pane_tab";
    final String diagramPaneTabPropertyTable = "diagram_pane_tab_property";
    final String diagramTypeModelTypeTable = "diagram_type_model_type";
    final String searchablePropertyNameTable = "searchable_property_name";
    final String relationshipModelTypeTable = "relationship_model_type";
    final String relationshipConnectionRuleTable = "relationship_connection_rule";
    final String relationshipConnectionRuleExceptFromModelTypeTable = "relationship_connection_rule_except_from_model_type";
    final String relationshipConnectionRuleExceptToModelTypeTable = "relationship_connection_rule_except_to_model_type";
    final String metaModelElementSchemaTable = "meta_model_element_schema";
    final String linkProjectTable = "link_project";
}
