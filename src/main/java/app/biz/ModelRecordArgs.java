/*
 * Immutable bundle of everything convertModelRecord needs to turn one model entry into a record:
 * target schema and ids, the model, the shared connection and store, the diagram collaborators and
 * the version. ModelRecordArgsBuilder creates one for each model in doConvert.
 */
package app.biz;

import java.sql.Connection;

/**
 * Argument bundle for convertModelRecord. workspaceId and projectName are forwarded to the
 * record's RecordArgs.
 */
class ModelRecordArgs {
  /**
   * All fields are public final and set once by the constructor; during the model loop the
   * connection, store and collaborators are the same instances for every model of a conversion.
   */
  public final String schema;
  public final int orgId;
  public final String projectId;
  public final String branchId;
  public final app.model.ModelEntry model;
  public final Connection connection;
  public final app.diagram.DiagramSource writer;
  public final app.diagram.DiagramInfoSource table;
  public final app.diagram.DiagramLookup link;
  public final Mapper mapper;
  public final DiagramReferenceHandler handler;
  /**
   * Null when the builder's setVersion was never called; doConvert always sets it from the
   * workspace.
   */
  public final Integer version;
  public final String workspaceId;
  public final String projectName;
  public final app.batch.PropertyValueWriter store;
  public final app.model.ModelContext context;

  public ModelRecordArgs(
      String schema
      , int orgId
      , String projectId
      , String branchId
      , app.model.ModelEntry model
      , Connection connection
      , app.diagram.DiagramSource writer
      , app.diagram.DiagramInfoSource table
      , app.diagram.DiagramLookup link
      , Mapper mapper
      , DiagramReferenceHandler handler
      , Integer version
      , String workspaceId
      , String projectName
      , app.batch.PropertyValueWriter store
      , app.model.ModelContext context
  ) {
    // Plain field copies with no checks, so null arguments are stored as null.
    this.schema = schema;
    this.orgId = orgId;
    this.projectId = projectId;
    this.branchId = branchId;
    this.model = model;
    this.connection = connection;
    this.writer = writer;
    this.table = table;
    this.link = link;
    this.mapper = mapper;
    this.handler = handler;
    this.version = version;
    this.workspaceId = workspaceId;
    this.projectName = projectName;
    this.store = store;
    this.context = context;
  }
}
