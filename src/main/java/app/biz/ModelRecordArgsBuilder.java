/*
 * Collects the fixed inputs for one model record through the constructor and the optional version
 * through setVersion, then build hands them to ModelRecordArgs by position. doConvert builds one
 * per model and gives each a fresh workspace version.
 */
package app.biz;

import java.sql.Connection;

class ModelRecordArgsBuilder {
  private final String schema;
  private final int orgId;
  private final String projectId;
  private final String branchId;
  private final app.model.ModelEntry model;
  private final Connection connection;
  private final app.diagram.DiagramSource writer;
  private final app.diagram.DiagramInfoSource table;
  private final app.diagram.DiagramLookup link;
  private final Mapper mapper;
  private final DiagramReferenceHandler handler;
  private final String workspaceId;
  private final String projectName;
  private final app.batch.PropertyValueWriter store;
  private final app.model.ModelContext context;
  /**
   * Stays null unless setVersion is called, and build passes the null through to ModelRecordArgs.
   */
  private Integer version = null;

  /**
   * Takes every field except version, in the same order as the ModelRecordArgs constructor with
   * that slot left out.
   */
  public ModelRecordArgsBuilder(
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
      , String workspaceId
      , String projectName
      , app.batch.PropertyValueWriter store
      , app.model.ModelContext context
  ) {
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
    this.workspaceId = workspaceId;
    this.projectName = projectName;
    this.store = store;
    this.context = context;
  }

  /**
   * Returns this so the call can be chained before build; calling it twice keeps the last value.
   */
  public ModelRecordArgsBuilder setVersion(Integer version) {
    this.version = version;
    return this;
  }

  /**
   * Arguments are passed by position, so this order must track the ModelRecordArgs constructor.
   * Note that version comes before workspaceId there.
   */
  public ModelRecordArgs build() {
    return new ModelRecordArgs(
        this.schema
        , this.orgId
        , this.projectId
        , this.branchId
        , this.model
        , this.connection
        , this.writer
        , this.table
        , this.link
        , this.mapper
        , this.handler
        , this.version
        , this.workspaceId
        , this.projectName
        , this.store
        , this.context
    );
  }
}
