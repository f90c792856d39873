/*
 * Converts one project's content from a ModelContext into upsert statements batched on a
 * PropertyValueWriter: first the root model, then every model, then the diagrams, each also
 * rendered through the workspace, then the shapes whose type is a known diagram id, and last the
 * reference and project rows before a final flushAll. Progress is reported as a percentage of
 * models plus diagrams plus shapes plus one, at most about every ten seconds within a phase and at
 * each phase end. The workspace is shared state: it supplies model versions and diagram images, is
 * replaced by a freshly imported copy when its stats grow too large, and is closed before shapes
 * are converted.
 */
package app.biz;

import java.awt.Point;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.postgresql.util.PGobject;

import app.diagram.DiagramInfoCache;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramResolver;
import app.diagram.DiagramSource;
import app.diagram.TemplateCache;
import app.diagram.export.DiagramNameLookup;
import app.diagram.export.DiagramShapeExporter;
import core.export.ModelExporter;
import app.diagram.export.PathRemapper;
import app.diagram.export.TypeRuleLoader;
import core.session.Session;
import app.batch.PropertyValueWriter;
import app.batch.SqlParams;
import core.sync.Sync;
import core.task.ExportRunner;
import core.task.ExportTask;
import app.jdbc.JsonUtil;
import app.jdbc.SqlUtil;

import app.ModelTypeRegistry;
import app.content.ContentOptions;
import app.content.ProjectContent;
import app.log.Logger;
import app.model.DiagramEntry;
import app.model.ElementSource;
import app.model.ExportOptions;
import app.model.MirrorSource;
import app.model.ModelContext;
import app.model.ModelEntry;
import app.model.ModelSource;
import app.model.RootModel;
import app.model.ShapeSource;
import core.node.Node;
import core.node.NodeEntry;
import core.parser.NodeParseException;
import core.parser.NodeParser;
import app.text.Text;
import app.workspace.Workspace;

/**
 * Converts the models, diagrams and shapes of a VPP project into rows of the PostgreSQL tables.
 */
public class ProjectConverter extends DbAction {
  /**
   * Supplies the model, element and shape sources, the export options and the root model read in
   * doConvert.
   */
  private final app.model.ModelContext context;
  /**
   * Not final: doConvert swaps it for a re-imported workspace when its size grows too large, and
   * newRecordWriter reads whichever one is current.
   */
  private app.workspace.Workspace workspace;
  /**
   * Parent folder for the per-diagram image directories used in the diagram loop.
   */
  private final String basePath;
  private final int orgId;
  private final String projectId;
  private final String branchId;
  /**
   * Created in the constructor and closed by convert, so it serves a single conversion.
   */
  private final ProgressReporter progress;
  /**
   * Set once in doConvert before the first updateProgress call, so it is at least 1 and the
   * percentage never divides by zero.
   */
  private int totalSteps = 0;
  private int completedSteps = 0;
  /**
   * Built once in the static block; the add calls in insertModelRecord, convertDiagram,
   * convertShape and insertLinkProjects must bind values in the same order as these column lists.
   */
  private static final String modelUpsertSql;
  private static final String linkProjectSelectSql;
  private static final String linkProjectUpsertSql;
  private static final String diagramUpsertSql;
  private static final String shapeUpsertSql;

  static {
    // Inserts the six listed columns; a row already present for the same org, project, branch and
    // id only has its data replaced.
    String[] cols = {"orgId", "projectId", "branchId", "parentId", "data"
        , "namespace"};
    List<String> columnList = new ArrayList<>(Arrays.asList(cols));
    List<ColumnRef> updateCols = new ArrayList<>(Arrays.asList(ColumnRef.of("data")));
    ConflictAction action = new ConflictAction(updateCols.toArray(new ColumnRef[]{}));
    String[] conflictCols = {"orgId", "projectId", "branchId", "id"};
    ConflictTarget target = new ConflictTarget(conflictCols, action);
    modelUpsertSql = new UpsertBuilder("vpp", "model", columnList.toArray(new String[]{}))
        .onConflict(target)
        .build();
    // Keyed by the four listed columns; insertLinkProjects binds the root model's id as
    // ownerProjectInfoId.
    linkProjectSelectSql = new QueryBuilder("vpp", "link_project", new String[]{
        "orgId", "projectId", "branchId", "ownerProjectInfoId"
    }).build();
    // On a repeated link project id, path, linkProjectId and ownerProjectInfoId are overwritten.
    linkProjectUpsertSql = new UpsertBuilder("vpp", "link_project", new String[]{
        "orgId", "projectId", "branchId", "id", "path", "linkProjectId", "ownerProjectInfoId"
    })
        .onConflict(new ConflictTarget(new String[]{
            "orgId", "projectId", "branchId", "id"
        }, new ConflictAction(new ColumnRef[]{
            ColumnRef.of("path")
            , ColumnRef.of("linkProjectId")
            , ColumnRef.of("ownerProjectInfoId")
        })))
        .build();
    // Same form as the model upsert without namespace; conflicts replace data only.
    diagramUpsertSql = new UpsertBuilder("vpp", "diagram", new String[]{
        "orgId", "projectId", "branchId", "parentId", "data"
    })
        .onConflict(new ConflictTarget(new String[]{
            "orgId", "projectId", "branchId", "id"
        }, new ConflictAction(new ColumnRef[]{
            ColumnRef.of("data")
        })))
        .build();
    String shapeTable = SqlUtil.qualifiedNameOf("vpp", ElementKind.shape);
    // Written by hand so that a conflict replaces both data and modelId; its seven placeholders
    // match the seven add calls in convertShape.
    shapeUpsertSql =
        "INSERT INTO " + shapeTable + " (\"orgId\", \"projectId\", \"branchId\", \"parentId\", \"data\", \"diagramId\", \"modelId\") " +
            "VALUES (?, ?, ?, ?, ?, ?, ?) " +
            "ON CONFLICT (\"orgId\", \"projectId\", \"branchId\", \"id\") DO UPDATE " +
            "SET \"data\" = EXCLUDED.\"data\", \"modelId\" = EXCLUDED.\"modelId\"";
  }

  public ProjectConverter(String schema, app.model.ModelContext context, app.workspace.Workspace workspace, String path, int orgId, String projectId, String branchId, TaskContext taskContext, ProgressReporterFactory reporterFactory) {
    super(schema, taskContext);
    this.context = context;
    this.workspace = workspace;
    this.basePath = path;
    this.orgId = orgId;
    this.projectId = projectId;
    this.branchId = branchId;
    // The reporter is scoped to this project and branch and must exist before doConvert's first
    // updateProgress.
    this.progress = reporterFactory.createProgressReporter(schema, taskContext, this.orgId, this.projectId, this.branchId);
  }

  /**
   * Stores the step count and reports it as a rounded percentage of totalSteps; for example 3 of 8
   * steps gives round(37.5) = 38.
   */
  private void updateProgress(int steps) {
    completedSteps = steps;
    int percentage = Math.round(((float) completedSteps / totalSteps) * 100);
    progress.reportProgress(percentage);
  }

  /**
   * The resolver is built with the current workspace, which is why doConvert builds a new one
   * after replacing the workspace.
   */
  private app.diagram.DiagramSource newRecordWriter(Mapper mapper) {
    return new DiagramResolver(context, workspace, mapper);
  }

  private app.diagram.DiagramInfoSource newTableWriter() {
    return new DiagramInfoCache(context);
  }

  private app.diagram.DiagramLookup newLinkWriter() {
    return new TemplateCache(context);
  }

  private Mapper newMapper() {
    return new DefaultMapper();
  }

  private DiagramReferenceHandler newDiagramReferenceHandler() {
    return new DefaultDiagramReferenceHandler();
  }

  private DiagramModelReferenceHandler newDiagramModelReferenceHandler() {
    return new DefaultDiagramModelReferenceHandler();
  }

  /**
   * The team server's organization and project records are stored on the default branch, whatever
   * branch is converted.
   */
  private String defaultBranchId() {
    return Database.DEFAULT_BRANCH;
  }

  /**
   * Looked up on the default branch; the result is passed to the root model, every model and every
   * diagram.
   */
  private String findWorkspaceId(Connection connection) {
    return Database.findWorkspaceId(
        connection
        , this.schema
        , this.orgId
        , defaultBranchId()
    );
  }

  /**
   * Also read from the default branch and passed along with the workspace id.
   */
  private String findProjectName(Connection connection) {
    return
        Database.findProjectName(
            connection
            , schema
            , this.orgId
            , defaultBranchId()
            , projectId
        );
  }

  /**
   * The finally block closes the progress reporter whether doConvert returns or throws, and any
   * exception still propagates.
   */
  public Void convert(Connection connection) throws Exception {
    Void voidValue = null;
    try {
      voidValue = doConvert(connection);
    } finally {
      this.progress.close();
    }
    return voidValue;
  }

  /**
   * Runs the phases in a fixed order: root model, models, diagrams, shapes, references, project
   * record, then flushAll; the workspace is closed after the diagram phase, so nothing after it
   * may use this.workspace.
   */
  private Void doConvert(Connection connection) throws NoSuchElementException, NodeParseException, SQLException {
    long start = System.currentTimeMillis();
    ModelSource modelSource = this.context.modelSource();
    ElementSource elementSource = this.context.elementSource();
    ShapeSource shapeSource = this.context.shapeSource();
    ExportOptions options = context.exportOptions();
    // Within each loop progress is reported only once the current time passes nextProgress;
    // nextProgress advances by the interval rather than from now, so after one slow step several
    // following iterations may report until it catches up.
    long progressIntervalMs = 10_000;
    long nextProgress = System.currentTimeMillis() + progressIntervalMs;
    String[] modelIds = modelSource.getModelIds();
    DiagramEntry[] diagramIds = elementSource.getDiagrams();
    String[] shapeIds = shapeSource.getShapeIds();
    // Collects every diagram id; shapes whose type is not one of them are dropped below.
    Set<String> allowed = new HashSet<>();
    for (DiagramEntry diagramId : diagramIds) {
      allowed.add(diagramId.getId());
    }
    List<String> filteredShapes = new ArrayList<>();
    for (String shapeId : shapeIds) {
      MirrorSource shape = shapeSource.find(shapeId);
      if (allowed.contains(shape.getType())) {
        filteredShapes.add(shapeId);
      }
    }
    // The array is replaced only when at least one shape was filtered out; all counts below use
    // the filtered length.
    if (filteredShapes.size() < shapeIds.length) {
      shapeIds = filteredShapes.toArray(new String[]{});
    }
    long size = 1 + modelIds.length + diagramIds.length + shapeIds.length;
    Logger.debug("... convert ... " + size + " (" + modelIds.length + ", " + diagramIds.length + ", " + shapeIds.length + ")");
    Mapper mapper = newMapper();
    DiagramReferenceHandler handler = newDiagramReferenceHandler();
    DiagramModelReferenceHandler diagramModelHandler = newDiagramModelReferenceHandler();
    DiagramSource writer = newRecordWriter(mapper);
    DiagramInfoSource table = newTableWriter();
    DiagramLookup link = newLinkWriter();
    String workspaceId = findWorkspaceId(connection);
    String projectName = findProjectName(connection);
    int progressCurrent = 0;
    // One step per model, diagram and shape, plus one; with 4 models, 2 diagrams and 3 shapes
    // totalSteps is 10.
    this.totalSteps = modelIds.length + diagramIds.length + shapeIds.length + 1;
    this.updateProgress(progressCurrent);
    // This single store batches every statement of the conversion; it is flushed before the
    // diagram phase and flushAll is called at the end.
    PropertyValueWriter store = new PropertyValueWriter(connection, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));
    // The root model is converted first but not counted in progressCurrent; its extra step is only
    // covered by the final updateProgress(totalSteps).
    convertModel(schema, this.orgId, projectId, branchId, context.rootModel(), connection, workspaceId, projectName, store, this.context);
    int progressRegular = 0;
    int progressRegularMax = modelIds.length;
    long progressRegularStart = System.currentTimeMillis();
    // Each phase restarts its counter from the last reported step, so counts carry over from one
    // phase to the next.
    progressCurrent = this.completedSteps;
    int modelPrev = 0;
    for (String modelId : modelIds) {
      progressRegular++;
      if (System.currentTimeMillis() >= nextProgress) {
        Logger.debug("... progress (models) ... " + progressRegular + " of " + progressRegularMax + ", diff " + (progressRegular - modelPrev));
        modelPrev = progressRegular;
        this.updateProgress(progressCurrent);
        nextProgress += progressIntervalMs;
      }
      ModelEntry entry = modelSource.getModel(modelId);
      // Each model gets a fresh version from the current workspace.
      convertModelRecord(new ModelRecordArgsBuilder(
          schema
          , this.orgId
          , projectId
          , branchId
          , entry
          , connection
          , writer
          , table
          , link
          , mapper
          , handler
          , workspaceId
          , projectName
          , store
          , this.context
      )
          .setVersion(this.workspace.nextVersion(true).value())
          .build()
      );
      progressCurrent++;
    }
    this.updateProgress(progressCurrent);
    long progressRegularDuration = System.currentTimeMillis() - progressRegularStart;
    Logger.debug("Process models time: " + progressRegularDuration);
    progressRegular = 0;
    progressRegularMax = diagramIds.length;
    progressCurrent = this.completedSteps;
    progressRegularStart = System.currentTimeMillis();
    // Writes the batched model statements before diagrams are converted; skipped when there are no
    // models or no diagrams.
    if (diagramIds.length > 0 && modelIds.length > 0) {
      store.flush();
    }
    for (DiagramEntry diagramId : diagramIds) {
      progressRegular++;
      if (System.currentTimeMillis() >= nextProgress) {
        Logger.debug("... progress (diagrams) ... " + progressRegular + " of " + progressRegularMax);
        this.updateProgress(progressCurrent);
        nextProgress += progressIntervalMs;
      }
      ProjectConverter.convertDiagram(schema, this.orgId, projectId, branchId, diagramId, options
          , connection
          , workspaceId
          , projectName
          , writer
          , table
          , store
          , link
          , diagramModelHandler
      );
      // Renders the diagram's images into basePath/<diagram id> and uploads them to the storage.
      Database.applyToProject(this.workspace, diagramId.getId(), new ResourceCopy(this.basePath + "/" + diagramId.getId(), this.orgId, this.projectId, this.branchId, null));
      // Once the workspace's stats size exceeds 20,000, the session is closed and the workspace
      // released, and a new session imports the same file with validation and compression off and
      // is synced; the writer is then rebuilt because it holds the old workspace.
      if (this.workspace.getStats().getSize() > 20_000) {
        // The file must be taken before the workspace is released, since it is the import source
        // for the replacement.
        File file = this.workspace.getFile();
        Session.close(this.workspace);
        Workspace.release(this.workspace);
        Workspace newWs = Session.open();
        ProjectContent importer = new ProjectContent(newWs, null);
        importer.configure(false, false);
        importer.setFlag(false);
        ContentOptions importOptions = new ContentOptions();
        importOptions.setEnabled(true);
        importOptions.setValidate(false);
        importOptions.setCompress(false);
        importer.setOptions(importOptions);
        newWs.importFile(file, importer, false, null).finish();
        Sync.run(newWs);
        this.workspace = newWs;
        writer = newRecordWriter(mapper);
      }
      progressCurrent++;
    }
    this.updateProgress(progressCurrent);
    progressRegularDuration = System.currentTimeMillis() - progressRegularStart;
    Logger.debug("Process diagrams time: " + progressRegularDuration);
    // Closes and releases the last workspace, original or replaced; the shape phase and everything
    // after it use only the context sources, the connection and the store.
    Session.close(this.workspace);
    Workspace.release(this.workspace);
    progressRegular = 0;
    progressRegularMax = shapeIds.length;
    progressCurrent = this.completedSteps;
    progressRegularStart = System.currentTimeMillis();
    for (String shapeId : shapeIds) {
      progressRegular++;
      if (System.currentTimeMillis() >= nextProgress) {
        Logger.debug("... progress (shapes) ... " + progressRegular + " of " + progressRegularMax);
        this.updateProgress(progressCurrent);
        nextProgress += progressIntervalMs;
      }
      // Shapes are looked up again by id, as the filter above already did once per shape.
      MirrorSource shape = shapeSource.find(shapeId);
      convertShape(schema, this.orgId, projectId, branchId, shape, shapeSource, options
          , connection
          , store
      );
      progressCurrent++;
    }
    this.updateProgress(progressCurrent);
    progressRegularDuration = System.currentTimeMillis() - progressRegularStart;
    Logger.debug("Process shapes time: " + progressRegularDuration);
    // Reference rows are added only after all models, diagrams and shapes, using the mapper and
    // handlers passed through those phases.
    Database.insertModelReferences(schema, orgId, mapper, connection, projectId, branchId, store);
    Database.insertDiagramReferences(schema, orgId, handler, connection, projectId, branchId, store);
    Database.insertDiagramModelReferences(schema, orgId, diagramModelHandler, connection, projectId, branchId, store);
    // Forces 100% regardless of the counters.
    this.updateProgress(this.totalSteps);
    Database.insertProjectRecord(schema, orgId, projectId, branchId, connection, store);
    // flushAll writes whatever is still batched, including the project record.
    store.flushAll();
    Logger.debug(
        "Number of Rows: " +
            modelIds.length +
            ", " +
            diagramIds.length +
            ", " +
            shapeIds.length +
            " | time-used (millisec): " + (System.currentTimeMillis() - start)
    );
    return null;
  }

  /**
   * Queues the model upsert and its owner deletion, then runs the exporters.
   */
  public static void insertModelRecord(RecordArgs recordArgs) throws NoSuchElementException, SQLException {
    PropertyValueWriter store = recordArgs.store;
    ModelContext context = recordArgs.context;
    JSONObject element = recordArgs.modelJson;
    String schema = recordArgs.schema;
    Connection connection = recordArgs.connection;
    int orgId = recordArgs.orgId;
    String projectId = recordArgs.projectId;
    String branchId = recordArgs.branchId;
    String namespace = recordArgs.namespace;
    String workspaceId = recordArgs.workspaceId;
    String projectName = recordArgs.projectName;
    DiagramSource writer = recordArgs.writer;
    DiagramInfoSource table = recordArgs.table;
    Integer version = recordArgs.version;
    Mapper mapper = recordArgs.mapper;
    DiagramReferenceHandler handler = recordArgs.handler;
    DiagramLookup link = recordArgs.link;
    // data is the whole model JSON as jsonb; parentId is null when the JSON has no parentId key.
    PGobject data = SqlUtil.jsonbObject(element);
    String parentId = element.optString("parentId", null);
    // Binds the six columns of modelUpsertSql in order; namespace holds what RecordArgsBuilder
    // received as type.
    SqlParams params = store.query(modelUpsertSql);
    params.addInt(orgId);
    params.addString(Database.emptyIfNull(projectId));
    params.addString(Database.defaultBranch(branchId));
    params.addString(parentId);
    params.addObject(data);
    params.addString(namespace);
    // A failure here, including a missing id key, is logged and the model still goes through the
    // exporters.
    try {
      store.addOwnerDeletion(element.getString("id"));
    } catch (Exception ex) {
      Logger.error(ex);
    }
    // Exporter errors are logged, not rethrown, so one failing model does not stop the conversion.
    try {
      new ModelExporter(connection, schema, orgId, projectId, branchId, element, link, workspaceId, projectName, version, writer, table, mapper, handler, store, context).build().run();
    } catch (Exception ex) {
      Logger.error(ex);
    }
    ArrayList dependents = new ArrayList<>();
    ExportRunner.submit(
        new ExportTask(
            recordArgs.modelJson
            , recordArgs.modelJson
            , connection
            , schema
            , orgId
            , projectId
            , branchId
            , dependents
            , "$"
            , writer
            , link
            , table
            , mapper
            , handler
            , workspaceId
            , projectName
            , version
            , store
            , context
        ).build()
    );
  }

  /**
   * The root model always has type VPModel. The workspace id and project name lookups are passed
   * in through the builder's setWorkspaceId and setProjectName.
   */
  static void convertModel(String schema, int orgId, String projectId, String branchId, RootModel root, Connection connection, String workspaceId, String projectName, PropertyValueWriter store, ModelContext context) throws NodeParseException, NoSuchElementException, SQLException {
    // Fixed type, which RecordArgsBuilder passes on as the namespace.
    String type = "VPModel";
    String json = root.getJson();
    Node node = NodeParser.parse(json);
    NodeSerializer serializer = new NodeSerializer(node);
    JSONObject element = serializer.serialize();
    element = DiagramRow.build(element);
    // Only workspaceId and projectName are set, so writer, table, link, mapper, handler and
    // version stay null for the root record and reach ModelExporter and ExportTask as nulls.
    insertModelRecord(new RecordArgsBuilder(
        schema
        , orgId
        , projectId
        , branchId
        , type
        , element
        , connection
        , store
        , context
    )
        .setWorkspaceId(workspaceId)
        .setProjectName(projectName)
        .build()
    );
    // Link projects are read from the same reshaped element after the model record has been
    // queued.
    insertLinkProjects(orgId, projectId, branchId, store, element);
  }

  /**
   * Unlike convertModel, feeds the model's properties, the writer and the mapper to the serializer
   * before serializing, and passes every collaborator and the version on to insertModelRecord;
   * returns the parsed node, not the JSON.
   */
  static Node convertModelRecord(ModelRecordArgs modelRecordArgs) throws NodeParseException, NoSuchElementException, SQLException {
    ModelContext context = modelRecordArgs.context;
    String schema = modelRecordArgs.schema;
    ModelEntry model = modelRecordArgs.model;
    int orgId = modelRecordArgs.orgId;
    String projectId = modelRecordArgs.projectId;
    String branchId = modelRecordArgs.branchId;
    Connection connection = modelRecordArgs.connection;
    DiagramSource writer = modelRecordArgs.writer;
    DiagramInfoSource table = modelRecordArgs.table;
    DiagramLookup link = modelRecordArgs.link;
    Mapper mapper = modelRecordArgs.mapper;
    DiagramReferenceHandler handler = modelRecordArgs.handler;
    String workspaceId = modelRecordArgs.workspaceId;
    String projectName = modelRecordArgs.projectName;
    PropertyValueWriter store = modelRecordArgs.store;
    Integer version = modelRecordArgs.version;
    String type = "VPModel";
    String json = model.getJson();
    Node node = NodeParser.parse(json);
    NodeSerializer serializer = new NodeSerializer(node);
    serializer.with(model.getProperties());
    serializer.with(writer);
    serializer.with(mapper);
    JSONObject element = serializer.serialize();
    element = DiagramRow.build(element);
    Node result = node;
    insertModelRecord(new RecordArgsBuilder(
        schema
        , orgId
        , projectId
        , branchId
        , type
        , element
        , connection
        , store
        , context
    )
        .setWorkspaceId(workspaceId)
        .setProjectName(projectName)
        .setWriter(writer)
        .setTable(table)
        .setLink(link)
        .setMapper(mapper)
        .setHandler(handler)
        .setVersion(version)
        .build()
    );
    return result;
  }

  /**
   * Adds the diagram upsert for every diagram, but only diagrams whose type is supported get
   * rename handling, owner deletion and shape export.
   */
  static void convertDiagram(String schema, int orgId, String projectId, String branchId, DiagramEntry entry, ExportOptions options, Connection connection, String workspaceId, String projectName, DiagramSource writer, DiagramInfoSource table, PropertyValueWriter store, DiagramLookup link, DiagramModelReferenceHandler diagramModelHandler) throws NodeParseException, NoSuchElementException, SQLException {
    String defaultPath = entry.getParentId();
    String json = entry.getJson();
    Node node = NodeParser.parse(json);
    // The entry's parent id is passed to DiagramRow.build as the default path.
    JSONObject element = DiagramRow.build(node, defaultPath, options);
    PGobject data = new PGobject();
    data.setType("jsonb");
    data.setValue(JsonUtil.toJsonString(element));
    String parentId = element.optString("parentId", null);
    String diagramId = element.getString("id");
    // Called before this diagram's upsert is added, so it returns a name already stored for the
    // id, or null when there is none.
    DiagramNameLookup lookup = new DiagramNameLookup(connection, schema, orgId, projectId, branchId, diagramId);
    String originalName = lookup.findName();
    SqlParams params = store.query(diagramUpsertSql);
    params.addInt(orgId);
    params.addString(Database.emptyIfNull(projectId));
    params.addString(Database.defaultBranch(branchId));
    params.addString(parentId);
    params.addObject(data);
    boolean isSupported = isDiagramSupported(element, connection, schema);
    if (isSupported) {
      // A null stored name leaves nothing to compare, so no remap runs; when the stored name
      // differs from the new one, PathRemapper is run for this diagram id and type with the new
      // name.
      if (originalName != null) {
        String id = element.getString("id");
        String nameUpdated = element.getString("name");
        String diagramType = element.getString("diagramType");
        if (!nameUpdated.equals(originalName)) {
          PathRemapper remapper = new PathRemapper(
              connection
              , orgId
              , branchId
              , projectId
              , workspaceId
              , projectName
              , diagramType
              , nameUpdated
              , store
              , id
          );
          remapper.remap();
        }
      }
      // Owner deletion is queued before the shape exporter runs for this diagram.
      store.addOwnerDeletion(element.getString("id"));
      new DiagramShapeExporter(orgId
          , projectId
          , branchId
          , connection
          , schema
          , element
          , writer
          , workspaceId
          , projectName
          , table
          , store
          , link
          , diagramModelHandler
      )
          .exportDiagram();
    }
  }

  /**
   * TextualAnalysis diagrams are always supported; any other type needs at least one rule from
   * TypeRuleLoader for this schema.
   */
  private static boolean isDiagramSupported(
      JSONObject element
      , Connection connection, String schema
  ) {
    final String diagramType = element.getString("diagramType");
    if ("TextualAnalysis".equals(diagramType)) {
      return true;
    }
    return !TypeRuleLoader.INSTANCE.findRules(connection, schema, diagramType).isEmpty();
  }

  /**
   * Builds the shape row with two offsets: sourceDelta sums x and y along the chain starting at
   * the shape, and for connectors targetDelta does the same starting from the _toShape side.
   */
  static void convertShape(String schema, int orgId, String projectId, String branchId, MirrorSource shape, ShapeSource shapes, ExportOptions options, Connection connection, PropertyValueWriter store) throws NodeParseException, NoSuchElementException, SQLException {
    Node node = NodeParser.parse(shape.getJson());
    String name;
    // Name precedence: the plain name, then the encoded name run through Text.encode, then the
    // default name.
    if (shape.getName() != null) {
      name = shape.getName();
    } else if (shape.getEncodedName() != null) {
      name = Text.encode(shape.getEncodedName());
    } else {
      name = shape.getDefaultName();
    }
    Point sourceDelta = new Point(0, 0);
    Point targetDelta = new Point(0, 0);
    // Follows findConnectedShapeId hop by hop, adding each found shape's x and y, and stops when
    // the id is null or shapes.find returns null; for a plain shape whose parent is at (10, 20)
    // and whose grandparent is at (5, 5), sourceDelta becomes (15, 25).
    String id = findConnectedShapeId(shape, node, true);
    while (id != null) {
      MirrorSource thing = shapes.find(id);
      if (thing == null) {
        id = null;
      } else {
        Node nodes = NodeParser.parse(thing.getJson());
        NodeEntry x = nodes.property("x");
        NodeEntry y = nodes.property("y");
        // A missing coordinate adds nothing; a present one is truncated to int.
        if (x != null)
          sourceDelta.x += ((Number) x.getValue()).intValue();
        if (y != null)
          sourceDelta.y += ((Number) y.getValue()).intValue();
        id = findConnectedShapeId(thing, nodes, true);
      }
    }
    // Only connectors get a target offset; the first hop follows _toShape, and later hops pass
    // true, the same rule as the source walk.
    if (ModelTypeRegistry.instance.isConnector(shape.getTypeId())) {
      id = findConnectedShapeId(shape, node, false);
      while (id != null) {
        MirrorSource thing = shapes.find(id);
        if (thing == null) {
          id = null;
        } else {
          Node nodes = NodeParser.parse(thing.getJson());
          NodeEntry x = nodes.property("x");
          NodeEntry y = nodes.property("y");
          if (x != null)
            targetDelta.x += ((Number) x.getValue()).intValue();
          if (y != null)
            targetDelta.y += ((Number) y.getValue()).intValue();
          id = findConnectedShapeId(thing, nodes, true);
        }
      }
    }
    JSONObject element = DiagramRow.build(node, shape.getParentId(), name, sourceDelta, targetDelta, options);
    PGobject json = new PGobject();
    json.setType("jsonb");
    json.setValue(JsonUtil.toJsonString(element));
    String parentId = element.optString("parentId", null);
    // Binds seven values in shapeUpsertSql's column order; parentId goes through addText while the
    // others use addString.
    SqlParams params = store.query(shapeUpsertSql);
    params.addInt(orgId);
    params.addString(Database.emptyIfNull(projectId));
    params.addString(Database.defaultBranch(branchId));
    params.addText(parentId);
    params.addObject(json);
    params.addString(shape.getType());
    params.addString(name);
  }

  /**
   * For a connector, returns the id referenced by _fromShape (source) or _toShape (target), or
   * null when the property or its reference is missing; for any other shape returns its parent id.
   */
  private static String findConnectedShapeId(MirrorSource shape, Node nodes, boolean source) {
    if (ModelTypeRegistry.instance.isConnector(shape.getTypeId())) {
      String nodeName = source ? "_fromShape" : "_toShape";
      NodeEntry property = nodes.property(nodeName);
      return (
          property == null || property.getRef() == null
              ? null : property.getRef().getId()
      );
    }
    return shape.getParentId();
  }

  /**
   * Queues the linkProjectSelectSql statement for the root model, then one upsert per object in
   * the projects array of the first Child entry whose id is linkprojects. A missing Child array,
   * tag or projects array, and non-object entries, are skipped; missing string keys become empty
   * strings through optString.
   */
  private static void insertLinkProjects(int orgId, String projectId, String branchId, PropertyValueWriter store, JSONObject element) {
    String modelId = element.optString("id");
    SqlParams params = store.query(linkProjectSelectSql);
    params.addInt(orgId);
    params.addString(Database.emptyIfNull(projectId));
    params.addString(Database.defaultBranch(branchId));
    params.addString(modelId);
    JSONArray children = element.optJSONArray("Child");
    if (children != null) {
      int num = children.length();
      JSONObject linkProjectsTag = null;
      // Stops at the first matching child; later children with the same id are ignored.
      for (int i = 0; linkProjectsTag == null && i < num; i++) {
        JSONObject child = children.optJSONObject(i);
        if (child != null) {
          if ("linkprojects".equals(child.optString("id"))) {
            linkProjectsTag = child;
          }
        }
      }
      if (linkProjectsTag != null) {
        JSONArray projects = linkProjectsTag.optJSONArray("projects");
        if (projects != null) {
          int num2 = projects.length();
          for (int i = 0; i < num2; i++) {
            JSONObject project = projects.optJSONObject(i);
            if (project != null) {
              String id = project.optString("id");
              String path = project.optString("path");
              String referencedId = project.optString("projectId");
              // referencedId fills linkProjectId and the root model's id fills ownerProjectInfoId.
              SqlParams submit = store.query(linkProjectUpsertSql);
              submit.addInt(orgId);
              submit.addString(Database.emptyIfNull(projectId));
              submit.addString(Database.defaultBranch(branchId));
              submit.addString(id);
              submit.addString(path);
              submit.addString(referencedId);
              submit.addString(modelId);
            }
          }
        }
      }
    }
  }

  /**
   * Queues a DELETE on tableName whose WHERE part comes from the ConditionBuilder; tableName is
   * concatenated into the SQL as given.
   */
  public static void deleteByIds(String tableName, ConditionBuilder builder, String[] ids, Connection connection, PropertyValueWriter store) throws SQLException {
    StringBuffer q = new StringBuffer();
    for (String id : ids) {
      q.append(", ").append("'").append(id).append("'");
    }
    q.delete(0, ", ".length());
    Conditions conditions = new Conditions();
    builder.addConditions(ids, conditions);
    SqlParams params = store.query(
        "DELETE FROM " + tableName
            + conditions.build()
    );
    // Binds the values the builder collected to the queued statement.
    conditions.apply(params);
  }

  /**
   * Entry point from DbAction; returns null when the conversion completes.
   */
  @Override
  public Object run(Connection connection) throws Exception {
    return convert(connection);
  }
}
