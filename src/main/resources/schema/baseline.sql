-- The tables as they stood before the first migration (PatchRunner); SchemaPreparer runs this with
-- the search path set to the schema being created. The migrations add model.namespace,
-- project.importProgress, link_project and diagram_model_reference.

CREATE TABLE IF NOT EXISTS "system" (
    "version" text
);

CREATE TABLE IF NOT EXISTS "project" (
    "orgId" integer NOT NULL,
    "projectId" text NOT NULL,
    "branchId" text NOT NULL,
    "lastOptimizedTime" timestamp,
    PRIMARY KEY ("orgId", "projectId", "branchId")
);

-- id, name and modelType come from data, which the upserts write.
CREATE TABLE IF NOT EXISTS "model" (
    "orgId" integer NOT NULL,
    "projectId" text NOT NULL,
    "branchId" text NOT NULL,
    "parentId" text,
    "data" jsonb,
    "id" text GENERATED ALWAYS AS ("data" ->> 'id') STORED,
    "name" text GENERATED ALWAYS AS ("data" ->> 'name') STORED,
    "modelType" text GENERATED ALWAYS AS ("data" ->> 'modelType') STORED,
    UNIQUE ("orgId", "projectId", "branchId", "id")
);

CREATE TABLE IF NOT EXISTS "diagram" (
    "orgId" integer NOT NULL,
    "projectId" text NOT NULL,
    "branchId" text NOT NULL,
    "parentId" text,
    "data" jsonb,
    "id" text GENERATED ALWAYS AS ("data" ->> 'id') STORED,
    "name" text GENERATED ALWAYS AS ("data" ->> 'name') STORED,
    "diagramType" text GENERATED ALWAYS AS ("data" ->> 'diagramType') STORED,
    PRIMARY KEY ("orgId", "projectId", "branchId", "id")
);

CREATE TABLE IF NOT EXISTS "shape" (
    "orgId" integer NOT NULL,
    "projectId" text NOT NULL,
    "branchId" text NOT NULL,
    "parentId" text,
    "data" jsonb,
    "diagramId" text,
    "modelId" text,
    "id" text GENERATED ALWAYS AS ("data" ->> 'id') STORED,
    PRIMARY KEY ("orgId", "projectId", "branchId", "id")
);

CREATE TABLE IF NOT EXISTS "composite_model" (
    "orgId" integer NOT NULL,
    "projectId" text NOT NULL,
    "branchId" text NOT NULL,
    "id" text NOT NULL,
    "ownerId" text,
    "parentId" text,
    "modelType" text,
    "name" text,
    "path" text,
    PRIMARY KEY ("orgId", "projectId", "branchId", "id"),
    FOREIGN KEY ("orgId", "projectId", "branchId", "ownerId")
        REFERENCES "model" ("orgId", "projectId", "branchId", "id") ON DELETE CASCADE
);

-- Deleting a model deletes the rows it owns. A referenced model may stand in a linked project, so
-- that side has no key.
CREATE TABLE IF NOT EXISTS "model_model_reference" (
    "ownerModelOrgId" integer NOT NULL,
    "ownerModelProjectId" text NOT NULL,
    "ownerModelBranchId" text NOT NULL,
    "ownerModelId" text NOT NULL,
    "referencedModelOrgId" integer NOT NULL,
    "referencedModelProjectId" text NOT NULL,
    "referencedModelBranchId" text NOT NULL,
    "referencedModelId" text NOT NULL,
    PRIMARY KEY ("ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "ownerModelId",
        "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId", "referencedModelId"),
    FOREIGN KEY ("ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "ownerModelId")
        REFERENCES "model" ("orgId", "projectId", "branchId", "id") ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS "model_diagram_reference" (
    "ownerModelOrgId" integer NOT NULL,
    "ownerModelProjectId" text NOT NULL,
    "ownerModelBranchId" text NOT NULL,
    "ownerModelId" text NOT NULL,
    "referencedDiagramOrgId" integer NOT NULL,
    "referencedDiagramProjectId" text NOT NULL,
    "referencedDiagramBranchId" text NOT NULL,
    "referencedDiagramId" text NOT NULL,
    PRIMARY KEY ("ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "ownerModelId",
        "referencedDiagramOrgId", "referencedDiagramProjectId", "referencedDiagramBranchId", "referencedDiagramId"),
    FOREIGN KEY ("ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "ownerModelId")
        REFERENCES "model" ("orgId", "projectId", "branchId", "id") ON DELETE CASCADE,
    FOREIGN KEY ("referencedDiagramOrgId", "referencedDiagramProjectId", "referencedDiagramBranchId", "referencedDiagramId")
        REFERENCES "diagram" ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS "property_value" (
    "orgId" integer NOT NULL,
    "projectId" text NOT NULL,
    "branchId" text NOT NULL,
    "ownerId" text NOT NULL,
    "propertyName" text NOT NULL,
    "diagramId" text NOT NULL,
    "ownerKind" text,
    "ownerElementType" text,
    "path" text,
    "category" text,
    "propertyDisplayName" text,
    "value" text,
    "valueForSearch" text,
    "collectionItemCount" integer,
    "collectionItemSearchableFields" text[],
    "nonCompositeOwnerId" text,
    PRIMARY KEY ("orgId", "projectId", "branchId", "ownerId", "propertyName", "diagramId")
);

CREATE TABLE IF NOT EXISTS "property_value_collection_item" (
    "orgId" integer NOT NULL,
    "projectId" text NOT NULL,
    "branchId" text NOT NULL,
    "ownerId" text NOT NULL,
    "propertyName" text NOT NULL,
    "diagramId" text NOT NULL,
    "itemIndex" integer NOT NULL,
    "value" jsonb,
    PRIMARY KEY ("orgId", "projectId", "branchId", "ownerId", "propertyName", "diagramId", "itemIndex"),
    -- Deleting an owner's property rows also deletes their items.
    FOREIGN KEY ("orgId", "projectId", "branchId", "ownerId", "propertyName", "diagramId")
        REFERENCES "property_value" ON DELETE CASCADE
);

-- The explorer tables, filled from the explorer_ui_schema resources and the type registry.
CREATE TABLE IF NOT EXISTS "model_pane" (
    "modelType" text PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS "model_pane_tab" (
    "modelType" text NOT NULL,
    "caption" text NOT NULL,
    PRIMARY KEY ("modelType", "caption")
);

CREATE TABLE IF NOT EXISTS "model_pane_tab_property" (
    "modelType" text NOT NULL,
    "tabCaption" text NOT NULL,
    "propertyName" text NOT NULL,
    "caption" text,
    "collection" boolean,
    PRIMARY KEY ("modelType", "tabCaption", "propertyName")
);

CREATE TABLE IF NOT EXISTS "model_pane_mapping_tab" (
    "modelType" text NOT NULL,
    "tabCaption" text NOT NULL,
    "tabOrder" integer,
    PRIMARY KEY ("modelType", "tabCaption")
);

CREATE TABLE IF NOT EXISTS "model_pane_mapping_tab_field" (
    "modelType" text NOT NULL,
    "tabCaption" text NOT NULL,
    "fieldName" text NOT NULL,
    "fieldOrder" integer,
    PRIMARY KEY ("modelType", "tabCaption", "fieldName")
);

CREATE TABLE IF NOT EXISTS "diagram_pane" (
    "diagramType" text PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS "diagram_pane_tab" (
    "diagramType" text NOT NULL,
    "caption" text NOT NULL,
    PRIMARY KEY ("diagramType", "caption")
);

CREATE TABLE IF NOT EXISTS "diagram_pane_tab_property" (
    "diagramType" text NOT NULL,
    "tabCaption" text NOT NULL,
    "propertyName" text NOT NULL,
    "caption" text,
    PRIMARY KEY ("diagramType", "tabCaption", "propertyName")
);

CREATE TABLE IF NOT EXISTS "diagram_type_model_type" (
    "diagramType" text NOT NULL,
    "modelType" text NOT NULL,
    PRIMARY KEY ("diagramType", "modelType")
);

CREATE TABLE IF NOT EXISTS "searchable_property_name" (
    "propertyName" text PRIMARY KEY,
    "collection" boolean,
    "relationships" boolean
);

CREATE TABLE IF NOT EXISTS "relationship_model_type" (
    "modelType" text PRIMARY KEY,
    "kind" text
);

CREATE TABLE IF NOT EXISTS "meta_model_element_schema" (
    "modelType" text PRIMARY KEY,
    "allowContainModelTypes" text[],
    "defaultStereotype" text,
    "allowSubDiagramTypes" text[],
    "preferredSubDiagramTypes" text[],
    "defaultName" text,
    "addToRepository" text,
    "allowDuplicateName" text
);

-- The id comes first: the rule importer reads the generated key as the first returned column.
CREATE TABLE IF NOT EXISTS "relationship_connection_rule" (
    "id" serial PRIMARY KEY,
    "relationshipModelType" text NOT NULL,
    "fromModelType" text NOT NULL,
    "toModelType" text NOT NULL
);

CREATE TABLE IF NOT EXISTS "relationship_connection_rule_except_from_model_type" (
    "relationshipConnectionRuleId" integer NOT NULL REFERENCES "relationship_connection_rule" ("id") ON DELETE CASCADE,
    "modelType" text NOT NULL
);

CREATE TABLE IF NOT EXISTS "relationship_connection_rule_except_to_model_type" (
    "relationshipConnectionRuleId" integer NOT NULL REFERENCES "relationship_connection_rule" ("id") ON DELETE CASCADE,
    "modelType" text NOT NULL
);
