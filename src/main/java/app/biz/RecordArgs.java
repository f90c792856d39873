/*
 * Immutable inputs for insertModelRecord: target ids, the model JSON to store, the shared
 * connection and store, and the optional exporter collaborators, version and workspace details,
 * which stay null when the builder left them unset.
 */
package app.biz;

import java.sql.Connection;

import org.json.JSONObject;

/**
 * Argument bundle for insertModelRecord.
 */
public class RecordArgs {
  public final String schema;
  public final int orgId;
  public final String projectId;
  public final String branchId;
  /**
   * Holds the builder's type; both conversions pass VPModel, and insertModelRecord binds it to the
   * namespace column.
   */
  public final String namespace;
  public final JSONObject modelJson;
  public final Connection connection;
  public final app.diagram.DiagramSource writer;
  public final app.diagram.DiagramInfoSource table;
  public final app.diagram.DiagramLookup link;
  public final Mapper mapper;
  public final DiagramReferenceHandler handler;
  public final app.batch.PropertyValueWriter store;
  public final String workspaceId;
  public final String projectName;
  /**
   * version and context are package-private, while the other fields are public.
   */
  final Integer version;
  final app.model.ModelContext context;

  /**
   * The parameter order differs from the builder's field order: store comes before version,
   * workspaceId and projectName, and context is last; RecordArgsBuilder.build must follow this
   * order.
   */
  public RecordArgs(String schema, int orgId, String projectId, String branchId, String namespace, JSONObject modelJson, Connection connection, app.diagram.DiagramSource writer, app.diagram.DiagramInfoSource table, app.diagram.DiagramLookup link, Mapper mapper, DiagramReferenceHandler handler, app.batch.PropertyValueWriter store, Integer version, String workspaceId, String projectName, app.model.ModelContext context) {
    this.schema = schema;
    this.orgId = orgId;
    this.projectId = projectId;
    this.branchId = branchId;
    this.namespace = namespace;
    this.modelJson = modelJson;
    this.connection = connection;
    this.writer = writer;
    this.table = table;
    this.link = link;
    this.mapper = mapper;
    this.handler = handler;
    this.store = store;
    this.version = version;
    this.workspaceId = workspaceId;
    this.projectName = projectName;
    this.context = context;
  }
}
