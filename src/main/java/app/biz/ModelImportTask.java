package app.biz;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import app.io.DiskUsageCounter;
import core.node.Node;
import core.node.NodeEntry;
import app.log.Logger;
import app.model.ElementSource;
import app.model.DiagramEntry;
import app.model.ExportOptions;
import app.model.MirrorSource;
import app.model.ModelSource;
import app.model.ModelContext;
import app.model.ModelEntry;
import app.model.ShapeSource;
import app.workspace.Workspace;
import app.batch.PropertyValueWriter;
import app.diagram.DiagramInfoCache;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramResolver;
import app.diagram.DiagramSource;
import app.diagram.TemplateCache;
import app.diagram.export.CollectionExporter;
import app.jdbc.ParamBinder;
import core.storage.FileRemover;

/**
 * Task that imports specific model and diagram records from a modeling project.
 */
public class ModelImportTask extends DbAction {
    /** Model context the elements are read from. */
    private final ModelContext modelContext;
    /** Resource Store */
    private final Workspace resourceStore;
    /** Base path of the diagram files. */
    private final String basePath;
    /** Counter of the bytes the diagram files take on disk. */
    private final DiskUsageCounter diskUsage;

    /** Organization ID of the import targets. */
    private final int orgId;
    /** Project ID of the import targets. */
    private final String projectId;
    /** Branch-ID of the import targets. */
    private final String branchId;

    /** IDs of Models to be inserted. */
    private String[] newModelIds;
    /** IDs of Diagrams to be inserted. */
    private String[] newDiagramIds;
    /** IDs of Shapes to be inserted. */
    private String[] newShapeIds;
    /** IDs of Models to be modified. */
    private String[] modelIds;
    /** IDs of Diagrams to be modified. */
    private String[] diagramIds;
    /** IDs of Shapes to be modified. */
    private String[] shapeIds;
    /** IDs of Models to be deleted. */
    private String[] deletedModelIds;
    /** IDs of Diagrams to be deleted. */
    private String[] deletedDiagramIds;
    /** IDs of Shapes to be deleted. */
    private String[] deletedShapeIds;
    /** Revision */
    private final Integer revision;

    /** SQL to prepare Model-Model reference list that have changed. */
    private static final String modelModelReferenceQuery = new ReferenceQueryBuilder(
        "vpp", "model_model_reference",
        new String[]{"ownerModelId"},
        new String[]{
            "ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId",
            "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId"
        }
    ).referenceColumn("referencedModelId").ownerColumn("ownerModelId").build();

    /** SQL to prepare Model-Diagram reference list that have changed. */
    private static final String modelDiagramReferenceQuery = new ReferenceQueryBuilder(
        "vpp", "model_diagram_reference",
        new String[]{"ownerModelId"},
        new String[]{
            "ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId",
            "referencedDiagramOrgId", "referencedDiagramProjectId", "referencedDiagramBranchId"
        }
    ).referenceColumn("referencedDiagramId").ownerColumn("ownerModelId").build();

    /** SQL to prepare Diagram-Model reference list that have changed. */
    private static final String diagramModelReferenceQuery = new ReferenceQueryBuilder(
        "vpp", "diagram_model_reference",
        new String[]{"ownerDiagramId"},
        new String[]{
            "ownerDiagramOrgId", "ownerDiagramProjectId", "ownerDiagramBranchId",
            "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId"
        }
    ).referenceColumn("referencedModelId").ownerColumn("ownerDiagramId").build();

    /**
     * Constructor
     *
     * @param name Name.
     * @param modelContext Model context the elements are read from.
     * @param resourceStore Resource Store
     * @param basePath Base path of the diagram files.
     * @param diskUsage Counter of the bytes the diagram files take on disk.
     * @param orgId Organization ID of the import targets.
     * @param projectId Project ID of the import targets.
     * @param branchId Branch ID of the import targets.
     * @param context Task context.
     */
    public ModelImportTask(final String name, final ModelContext modelContext, final Workspace resourceStore, final String basePath,
                           final DiskUsageCounter diskUsage,
                           final int orgId, final String projectId, final String branchId,
                           final TaskContext context) {
        super(name, context);
        this.modelContext = modelContext;
        this.resourceStore = resourceStore;
        this.basePath = basePath;
        this.diskUsage = diskUsage;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        // The revision is read from the head once, here. Every model record this task writes gets
        // this value, even if the head moves before saveChanges runs.
        this.revision = resourceStore.getHead(true).getRevision();
    }

    /**
     * Each setter stores the array as given and returns this so calls can be chained. A null array
     * leaves that step out of saveChanges.
     */
    public ModelImportTask setNewModelIds(final String[] newModelIds) {
        this.newModelIds = newModelIds;
        return this;
    }

    public ModelImportTask setNewDiagramIds(final String[] newDiagramIds) {
        this.newDiagramIds = newDiagramIds;
        return this;
    }

    public ModelImportTask setNewShapeIds(final String[] newShapeIds) {
        this.newShapeIds = newShapeIds;
        return this;
    }

    public ModelImportTask setModelIds(final String[] modelIds) {
        this.modelIds = modelIds;
        return this;
    }

    public ModelImportTask setDiagramIds(final String[] diagramIds) {
        this.diagramIds = diagramIds;
        return this;
    }

    public ModelImportTask setShapeIds(final String[] shapeIds) {
        this.shapeIds = shapeIds;
        return this;
    }

    public ModelImportTask setDeletedModelIds(final String[] deletedModelIds) {
        this.deletedModelIds = deletedModelIds;
        return this;
    }

    public ModelImportTask setDeletedDiagramIds(final String[] deletedDiagramIds) {
        this.deletedDiagramIds = deletedDiagramIds;
        return this;
    }

    public ModelImportTask setDeletedShapeIds(final String[] deletedShapeIds) {
        this.deletedShapeIds = deletedShapeIds;
        return this;
    }

    private DiagramSource newUpdater(final Connection connection, final Mapper modelWriter) {
        return new DiagramResolver(modelContext, resourceStore, modelWriter);
    }

    private DiagramInfoSource newReader(final Connection connection) {
        return new DiagramInfoCache(modelContext);
    }

    private DiagramLookup newCounter(final Connection connection) {
        return new TemplateCache(modelContext);
    }
    
    private Mapper createModelWriter()
    {
        return new DefaultMapper();
    }
    
    private DiagramReferenceHandler createDiagramWriter()
    {
        return new DefaultDiagramReferenceHandler();
    }
    
    private DiagramModelReferenceHandler createShapeWriter()
    {
        return new DefaultDiagramModelReferenceHandler();
    }
    
    /**
     * Appends one ID by copying into an array one longer; e.g. length 3 becomes 4 with the new ID
     * at index 3. A null modelIds counts as empty. Duplicates are kept, so an owner already
     * listed can be added again.
     */
    private void addModelId(final String modelId) {
        final String[] current = modelIds == null ? new String[0] : modelIds;
        final String[] grown = this.modelIds = Arrays.copyOf(current, current.length + 1);
        grown[current.length] = modelId;
    }

    /**
     * Same growth rule as addModelId, applied to diagramIds.
     */
    private void addDiagramId(final String diagramId) {
        final String[] current = diagramIds == null ? new String[0] : diagramIds;
        final String[] grown = this.diagramIds = Arrays.copyOf(current, current.length + 1);
        grown[current.length] = diagramId;
    }

    /**
     * Branch value used for the workspace and project-name lookups: the team server's organization
     * and project records are stored on the default branch, whatever branch is imported.
     */
    private String getBranchKey() {
        return Database.DEFAULT_BRANCH;
    }

    private String findWorkspaceId(final Connection connection) {
        return Database.findWorkspaceId(connection, schemaName, orgId, getBranchKey());
    }

    private String findProjectName(final Connection connection) {
        return Database.findProjectName(connection, schemaName, orgId, getBranchKey(), projectId);
    }
    
    /**
     * Saves the modeling project into the specified database.
     *
     * @param connection Database connection.
     * @return Always {@code null}.
     * @throws Exception Thrown on failure.
     */
    public Void saveChanges(final Connection connection) throws Exception {
        final String projectId = this.projectId;
        final String branchId = this.branchId;
        // Each array lists the inserted, modified and deleted IDs together. The arrays are built
        // before the collectors run, so they hold only the IDs set on the task. Owners found by
        // the collectors are appended to modelIds and diagramIds later and are not in these
        // arrays.
        final Array allModelIds = connection.createArrayOf("VARCHAR", getAllModelIds());
        final Array allDiagramIds = connection.createArrayOf("VARCHAR", getAllDiagramIds());

        // The collectors must run before the reference rows are deleted, because they read those
        // rows to find models and diagrams that point at the changed ones. The owners they find
        // are converted again in the update step.
        collectReferencedModels(connection, projectId, branchId, allModelIds);
        collectReferencingModels(connection, projectId, branchId, allModelIds, allDiagramIds);
        collectReferencingDiagrams(connection, projectId, branchId, allDiagramIds, allModelIds);

        // Reference rows owned by any listed model or diagram are removed here. They are written
        // again from the writers at the end of this method.
        deleteModelModelReferences(connection, projectId, branchId, allModelIds);
        deleteModelDiagramReferences(connection, projectId, branchId, allModelIds);
        deleteDiagramModelReferences(connection, projectId, branchId, allDiagramIds);

        // Insert statistics
        int numInsert = 0;

        // Update statistics
        int numUpdate = 0;

        // Delete statistics
        int numDelete = 0;

        // Read Resources from the Model Context
        final ModelSource modelAccessor = modelContext.getModelAccessor();
        final ElementSource diagramAccessor = modelContext.getDiagramAccessor();
        final ShapeSource shapeAccessor = modelContext.getShapeAccessor();
        final ExportOptions diagramTypeAccessor = modelContext.getDiagramTypeAccessor();
        
        // viewDiagramIds gathers the diagrams that contain views of updated models. diagrams
        // records every diagram whose file was already written or removed, so the final loop
        // touches each diagram at most once.
        final Collection viewDiagramIds = new HashSet();
        final Collection diagrams = new HashSet();
        
        // Prepare the writers
        final Mapper modelWriter = createModelWriter();
        final DiagramReferenceHandler diagramWriter = createDiagramWriter();
        final DiagramModelReferenceHandler shapeWriter = createShapeWriter();
        
        // Prepare the resolvers
        final DiagramSource updater = newUpdater(connection, modelWriter);
        final DiagramInfoSource reader = newReader(connection);
        final DiagramLookup counter = newCounter(connection);
        
        // Prepare workspace-ID and project name.
        final String workspaceId = findWorkspaceId(connection);
        final String projectName = findProjectName(connection);
        
        // Prepare the property value writer shared by all steps.
        final PropertyValueWriter idWriter = new PropertyValueWriter(connection, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));
        // The project element is converted before any model, diagram or shape.
        ProjectConverter.convertModel(schemaName, orgId, projectId, branchId, modelContext.getProjectElement(), connection, workspaceId, projectName, idWriter, modelContext);
        /*
         * INSERT STEP
         */
        // INSERT Models
        if (newModelIds != null) {
            // IDs missing from the model context are logged and skipped; only found models count
            // as inserts.
            for (final String modelId : newModelIds) {
                final ModelEntry model = modelAccessor.find(modelId);
                if (model != null) {
                    numInsert++;
                    ProjectConverter.convertModelRecord(new ModelRecordArgsBuilder(schemaName, orgId, projectId, branchId, model, connection, updater, reader, counter, modelWriter, diagramWriter, workspaceId, projectName, idWriter, this.modelContext).setVersion(revision).build());
                } else {
                    Logger.log("New Model Not Found: " + modelId);
                }
            }
        }

        // INSERT Diagrams
        if (newDiagramIds != null) {
            // Pending property values from the model inserts are flushed before any diagram is
            // converted. The flush is skipped when no new model ID was given.
            if (newModelIds != null && newModelIds.length > 0) {
                idWriter.flush();
            }
            for (final String diagramId : newDiagramIds) {
                final DiagramEntry diagram = diagramAccessor.find(diagramId);

                if (diagram != null) {
                    numInsert++;
                    ProjectConverter.convertDiagram(schemaName, orgId, projectId, branchId, diagram, diagramTypeAccessor, connection, workspaceId, projectName, updater, reader, idWriter, counter, shapeWriter);
                    // The diagram file path is basePath + "/" + diagramId; e.g. "base/d1" for
                    // basePath "base" and ID "d1".
                    Database.applyToProject(resourceStore, diagramId, new ResourceCopy(basePath + "/" + diagramId, orgId, projectId, branchId, diskUsage));
                    diagrams.add(diagramId);
                } else {
                    Logger.log("New Diagram Not Found: " + diagramId);
                }
            }
        }

        // INSERT Shapes
        if (newShapeIds != null) {
            for (final String shapeId : newShapeIds) {
                final MirrorSource shape = shapeAccessor.find(shapeId);

                if (shape != null) {
                    numInsert++;
                    ProjectConverter.convertShape(schemaName, orgId, projectId, branchId, shape, shapeAccessor, diagramTypeAccessor, connection, idWriter);
                } else {
                    Logger.log("New Shape Not Found: " + shapeId);
                }
            }
        }
        /*
         * UPDATE STEP
         */
        // UPDATE Models
        if (modelIds != null) {
            // At this point modelIds also holds the owners added by the collectors.
            for (String modelId : modelIds) {
                ModelEntry model = modelAccessor.find(modelId);
                if (model != null) {
                    numUpdate++;
                    Node result = ProjectConverter.convertModelRecord(new ModelRecordArgsBuilder(schemaName, orgId, projectId, branchId, model, connection, updater, reader, counter, modelWriter, diagramWriter, workspaceId, projectName, idWriter, this.modelContext).setVersion(revision).build());
                    // The containers of the model's views are collected so their diagram files can
                    // be written after the delete step.
                    NodeEntry mvs = result.get("_modelViews");
                    if (mvs != null && mvs.hasValue()) {
                        for (Node mv : mvs.getObjects()) {
                            NodeEntry container = mv.get("container");
                            if (container != null && container.hasValue()) {
                                viewDiagramIds.add(container.asReference().getId());
                            }
                        }
                    }
                } else {
                    Logger.log("Model Not Found: " + modelId);
                }
            }
            new CollectionExporter(connection, schemaName, orgId, projectId, branchId, modelIds, modelIds, deletedDiagramIds, idWriter).export();
        }

        // UPDATE Diagrams
        if (diagramIds != null) {
            // This flush runs whenever modelIds is set, even when it is empty.
            if (modelIds != null) {
                idWriter.flush();
            }
            // At this point diagramIds also holds the owning diagrams added by
            // collectReferencingDiagrams.
            for (String diagramId : diagramIds) {
                DiagramEntry diagram = diagramAccessor.find(diagramId);

                if (diagram != null) {
                    numUpdate++;
                    ProjectConverter.convertDiagram(schemaName, orgId, projectId, branchId, diagram, diagramTypeAccessor, connection, workspaceId, projectName, updater, reader, idWriter, counter, shapeWriter);
                } else {
                    Logger.log("Diagram Not Found: " + diagramId);
                }
                Database.applyToProject(resourceStore, diagramId, new ResourceCopy(basePath + "/" + diagramId, orgId, projectId, branchId, diskUsage));
                diagrams.add(diagramId);
            }
        }

        // UPDATE Shapes
        if (shapeIds != null) {
            for (String shapeId : shapeIds) {
                MirrorSource shape = shapeAccessor.find(shapeId);

                if (shape != null) {
                    numUpdate++;
                    ProjectConverter.convertShape(schemaName, orgId, projectId, branchId, shape, shapeAccessor, diagramTypeAccessor, connection, idWriter);
                } else {
                    Logger.log("Shape Not Found: " + shapeId);
                }
            }
        }

        /*
         * DELETE STEP
         */
        final ImportScope importScope = new ImportScope(orgId, projectId, branchId);
        
        // DELETE Models
        if (deletedModelIds != null && deletedModelIds.length > 0) {
            // A null or empty delete list skips the step entirely. After the rows are removed,
            // each deleted model ID is passed to idWriter.addOwnerDeletion.
            numDelete += deletedModelIds.length;
            ProjectConverter.deleteByIds(tableFor(ElementKind.model), importScope, deletedModelIds, connection, idWriter);
            for (String modelId : deletedModelIds) {
                idWriter.addOwnerDeletion(modelId);
            }
        }

        // DELETE Diagrams
        if (deletedDiagramIds != null && deletedDiagramIds.length > 0) {
            numDelete += deletedDiagramIds.length;
            ProjectConverter.deleteByIds(tableFor(ElementKind.diagram), importScope, deletedDiagramIds, connection, idWriter);
            for (String diagramId : deletedDiagramIds) {
                // The file at basePath + "/" + diagramId is removed. The ID is then recorded in
                // diagrams, so the view loop below does not write that file again.
                FileRemover remover = new FileRemover(basePath + "/" + diagramId);
                remover.remove();
                diagrams.add(diagramId);
                idWriter.addOwnerDeletion(diagramId);
            }
        }

        // DELETE Shapes
        if (deletedShapeIds != null && deletedShapeIds.length > 0) {
            numDelete += deletedShapeIds.length;
            ProjectConverter.deleteByIds(tableFor(ElementKind.shape), importScope, deletedShapeIds, connection, idWriter);
        }

        // View containers that were not already written or deleted in this run get their file
        // written now.
        for (Object diagramId : viewDiagramIds) {
            if (!diagrams.contains(diagramId)) {
                Database.applyToProject(resourceStore, (String) diagramId, new ResourceCopy(basePath + "/" + diagramId, orgId, projectId, branchId, diskUsage));
                diagrams.add(diagramId);
            }
        }
        
        /*
         * Persist the rest of information to the database
         */
        Database.insertModelReferences(schemaName, orgId, modelWriter, connection, projectId, branchId, idWriter);
        Database.insertDiagramReferences(schemaName, orgId, diagramWriter, connection, projectId, branchId, idWriter);
        Database.insertDiagramModelReferences(schemaName, orgId, shapeWriter, connection, projectId, branchId, idWriter);
        // The project record is written last among the inserts. idWriter.flushAll() must stay after
        // every call that still uses idWriter.
        Database.insertProjectRecord(schemaName, orgId, projectId, branchId, connection, idWriter);

        // Finish the property value writer.
        idWriter.flushAll();

        Logger.log("Number of INSERT: " + numInsert + ", UPDATE: " + numUpdate + ", DELETE:" + numDelete);
        return null;
    }
    
    /**
     * Deletes the reference rows in this org, project and branch whose owner model is in modelIds.
     * The scope is bound twice with the same values, first for the owner side and then for the
     * referenced side. An SQLException propagates here, unlike in the collectors.
     */
    private void deleteModelModelReferences(final Connection connection, final String projectId, final String branchId, final Array modelIds) throws SQLException {
        final String query = new QueryBuilder(schemaName, "model_model_reference", new String[] { "ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId" }).keyColumn("ownerModelId").build();
        try (final ParamBinder binder = new ParamBinder(connection.prepareStatement(query))) {
            binder.setInt(orgId);
            binder.setString(projectId);
            binder.setString(Database.defaultBranch(branchId));
            binder.setInt(orgId);
            binder.setString(projectId);
            binder.setString(Database.defaultBranch(branchId));
            binder.setArray(modelIds);
            binder.execute();
        }
    }

    /**
     * Same binding as deleteModelModelReferences, applied to model-to-diagram rows keyed by owner
     * model.
     */
    private void deleteModelDiagramReferences(final Connection connection, final String projectId, final String branchId, final Array modelIds) throws SQLException {
        final String query = new QueryBuilder(schemaName, "model_diagram_reference", new String[] { "ownerModelOrgId", "ownerModelProjectId", "ownerModelBranchId", "referencedDiagramOrgId", "referencedDiagramProjectId", "referencedDiagramBranchId" }).keyColumn("ownerModelId").build();
        try (final ParamBinder binder = new ParamBinder(connection.prepareStatement(query))) {
            binder.setInt(orgId);
            binder.setString(projectId);
            binder.setString(Database.defaultBranch(branchId));
            binder.setInt(orgId);
            binder.setString(projectId);
            binder.setString(Database.defaultBranch(branchId));
            binder.setArray(modelIds);
            binder.execute();
        }
    }

    /**
     * Same binding, applied to diagram-to-model rows keyed by owner diagram.
     */
    private void deleteDiagramModelReferences(final Connection connection, final String projectId, final String branchId, final Array diagramIds) throws SQLException {
        final String query = new QueryBuilder(schemaName, "diagram_model_reference", new String[] { "ownerDiagramOrgId", "ownerDiagramProjectId", "ownerDiagramBranchId", "referencedModelOrgId", "referencedModelProjectId", "referencedModelBranchId" }).keyColumn("ownerDiagramId").build();
        try (final ParamBinder binder = new ParamBinder(connection.prepareStatement(query))) {
            binder.setInt(orgId);
            binder.setString(projectId);
            binder.setString(Database.defaultBranch(branchId));
            binder.setInt(orgId);
            binder.setString(projectId);
            binder.setString(Database.defaultBranch(branchId));
            binder.setArray(diagramIds);
            binder.execute();
        }
    }
    
    /**
     * Collects Model IDs that contain Model-Model references to newly added/updated Models
     *
     * @param connection Database connection
     * @param projectId Project ID
     * @param branchId Branch ID
     * @param modelIds Model IDs
     */
    private void collectReferencedModels(final Connection connection, final String projectId, final String branchId, final Array modelIds) {
        try {
            // Parameters are bound in this order: owner scope, referenced scope, the ID array for
            // the reference column, then the ID array for the owner column. For model-to-model
            // references both arrays are the model IDs.
            try (final ParamBinder binder = new ParamBinder(connection.prepareStatement(modelModelReferenceQuery))) {
                binder.setInt(orgId);
                binder.setString(projectId);
                binder.setString(Database.defaultBranch(branchId));
                binder.setInt(orgId);
                binder.setString(projectId);
                binder.setString(Database.defaultBranch(branchId));
                binder.setArray(modelIds);
                binder.setArray(modelIds);
                binder.execute();
                try (final ResultSet result = binder.getResultSet()) {
                    while (result.next()) {
                        addModelId(result.getString("ownerModelId"));
                    }
                }
            }
        } catch (SQLException e) {
            // An SQLException is logged and not rethrown. Owners added before the failure stay in
            // modelIds, and the import continues.
            Logger.logError(e);
        }
    }
    
    /**
     * Collects Model IDs that contain Model-Diagram references to newly added/updated Diagrams
     *
     * @param connection Database connection
     * @param projectId Project ID
     * @param branchId Branch ID
     * @param modelIds Model IDs
     * @param diagramIds Diagram IDs
     */
    private void collectReferencingModels(final Connection connection, final String projectId, final String branchId, final Array modelIds, final Array diagramIds) {
        try {
            try (final ParamBinder binder = new ParamBinder(connection.prepareStatement(modelDiagramReferenceQuery))) {
                binder.setInt(orgId);
                binder.setString(projectId);
                binder.setString(Database.defaultBranch(branchId));
                binder.setInt(orgId);
                binder.setString(projectId);
                binder.setString(Database.defaultBranch(branchId));
                // Diagram IDs go with the referenced-diagram column and model IDs with the owner
                // column. Swapping the two arrays changes which rows are found.
                binder.setArray(diagramIds);
                binder.setArray(modelIds);
                binder.execute();
                try (final ResultSet resultSet = binder.getResultSet()) {
                    while (resultSet.next()) {
                        addModelId(resultSet.getString("ownerModelId"));
                    }
                }
            }
        } catch (SQLException e) {
            // Same error handling as collectReferencedModels.
            Logger.logError(e);
        }
    }
    
    /**
     * Collects Diagram IDs that contain Diagram-Model references to newly added/updated Models
     *
     * @param connection Database connection
     * @param projectId Project ID
     * @param branchId Branch ID
     * @param diagramIds Diagram IDs
     * @param modelIds Model IDs
     */
    private void collectReferencingDiagrams(final Connection connection, final String projectId, final String branchId, final Array diagramIds, final Array modelIds) {
        try {
            try (final ParamBinder binder = new ParamBinder(connection.prepareStatement(diagramModelReferenceQuery))) {
                binder.setInt(orgId);
                binder.setString(projectId);
                binder.setString(Database.defaultBranch(branchId));
                binder.setInt(orgId);
                binder.setString(projectId);
                binder.setString(Database.defaultBranch(branchId));
                // Here the model IDs come first, matching referencedModelId, and the diagram IDs
                // second, matching ownerDiagramId.
                binder.setArray(modelIds);
                binder.setArray(diagramIds);
                binder.execute();
                try (final ResultSet result = binder.getResultSet()) {
                    while (result.next()) {
                        addDiagramId(result.getString("ownerDiagramId"));
                    }
                }
            }
        } catch (SQLException e) {
            Logger.logError(e);
        }
    }
    
    /**
     * Concatenates the new, modified and deleted model IDs in that order, skipping null lists and
     * keeping duplicates. e.g. {"a"}, {"b","c"} and null give {"a","b","c"}; all null gives an
     * empty array.
     */
    private String[] getAllModelIds() {
        final Collection ids = new ArrayList();
        if (newModelIds != null) {
            ids.addAll(Arrays.asList(newModelIds));
        }
        if (modelIds != null) {
            ids.addAll(Arrays.asList(modelIds));
        }
        if (deletedModelIds != null) {
            ids.addAll(Arrays.asList(deletedModelIds));
        }
        return (String[]) ids.toArray(new String[0]);
    }

    /**
     * Same rule as getAllModelIds, applied to diagram IDs.
     */
    private String[] getAllDiagramIds() {
        final Collection ids = new ArrayList();
        if (newDiagramIds != null) {
            ids.addAll(Arrays.asList(newDiagramIds));
        }
        if (diagramIds != null) {
            ids.addAll(Arrays.asList(diagramIds));
        }
        if (deletedDiagramIds != null) {
            ids.addAll(Arrays.asList(deletedDiagramIds));
        }
        return (String[]) ids.toArray(new String[0]);
    }

    @Override
    public Object run(final Connection connection) throws Exception {
        // Always returns null, the value saveChanges returns.
        return saveChanges(connection);
    }
}
