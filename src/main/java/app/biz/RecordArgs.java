package app.biz;

import java.sql.Connection;

import org.json.JSONObject;

/**
 * Argument bundle for insertModelRecord. Here orgId carries the int branch id, projectId the
 * parent id, and branchId the entity version.
 */
public class RecordArgs {
  public final String schema;
  public final int orgId;
  public final String projectId;
  public final String branchId;
  public final String modelId;
  public final JSONObject modelJson;
  public final Connection connection;
  public final app.diagram.DiagramSource writer;
  public final app.diagram.DiagramInfoSource table;
  public final app.diagram.DiagramLookup link;
  public final Mapper mapper;
  public final DiagramReferenceHandler handler;
  public final app.batch.PropertyValueWriter store;
  public final String typeName;
  public final String label;
  /**
   * These two fields are package-private. version may be null when the caller never set it.
   */
  final Integer version;
  final app.model.ModelContext context;

  public RecordArgs(String schema, int orgId, String projectId, String branchId, String modelId, JSONObject modelJson, Connection connection, app.diagram.DiagramSource writer, app.diagram.DiagramInfoSource table, app.diagram.DiagramLookup link, Mapper mapper, DiagramReferenceHandler handler, app.batch.PropertyValueWriter store, Integer version, String type, String name, app.model.ModelContext context) {
    this.schema = schema;
    this.orgId = orgId;
    this.projectId = projectId;
    this.branchId = branchId;
    this.modelId = modelId;
    this.modelJson = modelJson;
    this.connection = connection;
    this.writer = writer;
    this.table = table;
    this.link = link;
    this.mapper = mapper;
    this.handler = handler;
    this.store = store;
    this.version = version;
    this.typeName = type;
    this.label = name;
    this.context = context;
  }
}
