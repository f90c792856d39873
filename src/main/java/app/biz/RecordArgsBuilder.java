/*
 * Lets callers supply a model record's required inputs up front and chain optional setters, then
 * build passes all seventeen values to RecordArgs by position. convertModel sets only workspaceId
 * and projectName, while convertModelRecord sets every optional value.
 */
package app.biz;

import java.sql.Connection;

import org.json.JSONObject;

/**
 * Builds RecordArgs. The constructor arguments are required. Writer, table, link, mapper, handler,
 * version, workspaceId and projectName are optional and stay null unless set.
 */
public class RecordArgsBuilder {
  private final String schema;
  private final int orgId;
  private final String projectId;
  private final String branchId;
  /**
   * Passed to RecordArgs in the namespace position.
   */
  private final String type;
  private final JSONObject json;
  private final Connection connection;
  private final app.batch.PropertyValueWriter store;
  private app.diagram.DiagramSource writer;
  private app.diagram.DiagramInfoSource table;
  private app.diagram.DiagramLookup link;
  private Mapper mapper;
  private DiagramReferenceHandler handler;
  private Integer version = null;
  private String workspaceId;
  private String projectName;
  private final app.model.ModelContext context;

  public RecordArgsBuilder(
      String schema
      , int orgId
      , String projectId
      , String branchId
      , String type
      , JSONObject json
      , Connection connection
      , app.batch.PropertyValueWriter store
      , app.model.ModelContext context
  ) {
    this.schema = schema;
    this.orgId = orgId;
    this.projectId = projectId;
    this.branchId = branchId;
    this.type = type;
    this.json = json;
    this.connection = connection;
    this.store = store;
    this.context = context;
  }

  /**
   * Each setter stores its value and returns this for chaining; a later call overwrites an earlier
   * one.
   */
  public RecordArgsBuilder setWorkspaceId(String workspaceId) {
    this.workspaceId = workspaceId;
    return this;
  }

  public RecordArgsBuilder setProjectName(String projectName) {
    this.projectName = projectName;
    return this;
  }

  public RecordArgsBuilder setWriter(app.diagram.DiagramSource writer) {
    this.writer = writer;
    return this;
  }

  public RecordArgsBuilder setTable(app.diagram.DiagramInfoSource table) {
    this.table = table;
    return this;
  }

  public RecordArgsBuilder setLink(app.diagram.DiagramLookup link) {
    this.link = link;
    return this;
  }

  public RecordArgsBuilder setMapper(Mapper mapper) {
    this.mapper = mapper;
    return this;
  }

  public RecordArgsBuilder setHandler(DiagramReferenceHandler handler) {
    this.handler = handler;
    return this;
  }

  public RecordArgsBuilder setVersion(Integer version) {
    this.version = version;
    return this;
  }

  /**
   * The order must match the RecordArgs constructor, since several parameters share the String
   * type and a swap would still compile: type goes into namespace, and store precedes version,
   * workspaceId and projectName.
   */
  public RecordArgs build() {
    return new RecordArgs(
        this.schema
        , this.orgId
        , this.projectId
        , this.branchId
        , this.type
        , this.json
        , this.connection
        , this.writer
        , this.table
        , this.link
        , this.mapper
        , this.handler
        , this.store
        , this.version
        , this.workspaceId
        , this.projectName
        , this.context
    );
  }
}
