/*
 * Rewrites page-link strings stored in the JSON value column of property_value_collection_item
 * rows so that names containing '/', '?' or '%' are replaced by their IdentifierUtil.encode form.
 * apply stores the connection and schema name in fields, then runs five passes: references, views,
 * relationships, traceability and sub-diagrams. Each pass selects rows of one propertyName through
 * runQuery and hands each row to a handler. The handler builds a patch map, and updateRow merges
 * that map into the row's JSON. Per-row and per-update failures are printed and skipped, but a
 * failing SELECT propagates out of apply.
 */
package app.diagram.pagelink;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.biz.ReferenceQueryBuilder;
import app.diagram.export.IdentifierUtil;
import app.jdbc.ParamBinder;
import app.migrate.Migration;
import app.migrate.Schema;

public class PageLinkMigration implements Migration {

  /**
   * Serializes patch maps to the JSON text bound into the UPDATE.
   */
  private static final ObjectMapper mapper = new ObjectMapper();

  /**
   * Values of the propertyName column; each pass selects only rows carrying one of these, so the
   * passes touch disjoint rows.
   */
  private static final String REFERENCES_PROPERTY = "references";
  private static final String VIEWS_PROPERTY = "views";
  private static final String RELATIONSHIPS_PROPERTY = "relationships";
  private static final String TRACEABILITY_PROPERTY = "traceability";
  private static final String SUB_DIAGRAMS_PROPERTY = "_subDiagrams";

  /**
   * The encoded segment of a link starts after the first '/' that follows this marker.
   */
  private static final String ID_MARKER = "/#id=";

  /**
   * Both fields are set by apply and read by every helper, so no helper may run before apply; the
   * schema name is concatenated into the SQL as a quoted identifier.
   */
  private Connection connection;
  private String schema;

  @Override
  public String getVersion() {
    return "20260825";
  }

  @Override
  public void apply(Schema schema, Connection c) throws Exception {
    this.connection = c;
    this.schema = schema.schema;

    fixReferenceLinks();
    fixViewLinks();
    fixRelationshipLinks();
    fixTraceabilityLinks();
    fixSubDiagramLinks();
  }

  /**
   * Fixes {@code pageLink_value} in {@code traceability} rows. The segment
   * between the '/' that follows {@code /#id=} and the last {@code $$} is
   * rewritten via {@code IdentifierUtil.encode} when it contains '/', '?' or '%'.
   */
  private void fixTraceabilityLinks() throws Exception {
    String sql =
        "SELECT \"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"itemIndex\", \"diagramId\", " +
            "\"propertyName\", value->>'value' AS valueValue, " +
            "value->>'pageLink_value' AS pageLink_value " +
            "FROM \"" + schema + "\".\"property_value_collection_item\" " +
            "WHERE \"propertyName\" = ? " +
            "  AND (value->>'value' LIKE ? OR value->>'value' LIKE ? OR value->>'value' LIKE ? ESCAPE '\\')";

    // The filter tests the JSON value field, but the handler inspects pageLink_value.
    runQuery(sql, TRACEABILITY_PROPERTY, this::fixTraceabilityRow);
  }

  private void fixTraceabilityRow(ResultSet rs) {
    try {
      String pageLinkValue = rs.getString("pageLink_value");
      if (pageLinkValue == null) return;

      int dollarIdx = pageLinkValue.lastIndexOf("$$");
      if (dollarIdx < 0) return;

      // Searching back from dollarIdx - 1 ensures the marker lies before the $$; a $$ at index 0
      // gives -1 and skips the row.
      int idMarker = pageLinkValue.lastIndexOf(ID_MARKER, dollarIdx - 1);
      if (idMarker < 0) return;

      int firstSlash = pageLinkValue.indexOf('/', idMarker + ID_MARKER.length());
      if (firstSlash < 0) return;

      String segment = pageLinkValue.substring(firstSlash + 1, dollarIdx);
      // Segments without any of the three characters are left as they are.
      if (!segment.matches(".*[/?%].*")) return;

      // The segment was cut at the same positions rewriteLink recomputes, so its equality test
      // passes. For example, "x/#id=abc/a/b$$42" yields segment "a/b" and becomes "x/#id=abc/" +
      // encode("a/b") + "$$42".
      String newValue = rewriteLink(segment, pageLinkValue);
      if (newValue != null) {
        Map<String, Object> patch = new HashMap<>();
        patch.put("pageLink_value", newValue);
        updateRow(PropertyRowKey.fromRow(rs), patch);
      }
    } catch (Exception e) {
      // The row stays unchanged and the loop moves on to the next row.
      e.printStackTrace();
    }
  }

  /**
   * Fixes {@code pageLink_begins} / {@code pageLink_ends} in {@code relationships}
   * rows whose {@code begins} / {@code ends} value contains '/', '?' or '%'.
   */
  private void fixRelationshipLinks() throws Exception {
    String sql =
        "SELECT \"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"itemIndex\", \"diagramId\", " +
            "\"propertyName\", value->>'begins' AS begins, value->>'ends' AS ends, " +
            "value->>'pageLink_begins' AS pageLink_begins, value->>'pageLink_ends' AS pageLink_ends " +
            "FROM \"" + schema + "\".\"property_value_collection_item\" " +
            "WHERE \"propertyName\" = ? " +
            "  AND ( " +
            "    (value->>'begins' LIKE ? OR value->>'begins' LIKE ? OR value->>'begins' LIKE ? ESCAPE '\\') " +
            "    OR " +
            "    (value->>'ends' LIKE ? OR value->>'ends' LIKE ? OR value->>'ends' LIKE ? ESCAPE '\\') " +
            "  )";

    // Two LIKE groups are bound because the SQL holds one triplet of placeholders for begins and
    // one for ends, after the property name.
    runQuery(sql, RELATIONSHIPS_PROPERTY, 2, this::fixRelationshipRow);
  }

  private void fixRelationshipRow(ResultSet rs) {
    try {
      // Collects up to two keys so that both link ends are written with a single UPDATE.
      Map<String, Object> patch = new HashMap<>();

      String begins = rs.getString("begins");
      String pageLinkBegins = rs.getString("pageLink_begins");
      // rewriteLink returns null when the link segment no longer equals the raw field, so that end
      // is then left out of the patch.
      if (begins != null && begins.matches(".*[/?%].*")) {
        String newValue = rewriteLink(begins, pageLinkBegins);
        if (newValue != null) {
          patch.put("pageLink_begins", newValue);
        }
      }

      String ends = rs.getString("ends");
      String pageLinkEnds = rs.getString("pageLink_ends");
      if (ends != null && ends.matches(".*[/?%].*")) {
        String newValue = rewriteLink(ends, pageLinkEnds);
        if (newValue != null) {
          patch.put("pageLink_ends", newValue);
        }
      }

      // Rows where neither end needed a change get no UPDATE.
      if (!patch.isEmpty()) {
        updateRow(PropertyRowKey.fromRow(rs), patch);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fixes {@code pageLink_name} in {@code views} rows whose diagram name
   * contains '/', '?' or '%'.
   */
  private void fixViewLinks() throws Exception {
    // The JSON diagramId is aliased to refDiagramId so it does not clash with the row's own
    // diagramId column, which PropertyRowKey.fromRow reads.
    String sql =
        "SELECT \"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"itemIndex\", \"diagramId\", " +
            "\"propertyName\", value->>'diagramName' AS diagramName, " +
            "value->>'diagramId' AS refDiagramId, " +
            "value->>'pageLink_name' AS pageLink_name " +
            "FROM \"" + schema + "\".\"property_value_collection_item\" " +
            "WHERE \"propertyName\" = ? " +
            "  AND (value->>'diagramName' LIKE ? OR value->>'diagramName' LIKE ? OR value->>'diagramName' LIKE ? ESCAPE '\\')";

    runQuery(sql, VIEWS_PROPERTY, this::fixViewRow);
  }

  /**
   * Fixes {@code pageLink_name} in {@code _subDiagrams} rows whose name
   * contains '/', '?' or '%'.
   */
  private void fixSubDiagramLinks() throws Exception {
    // name and id are aliased to the same labels that fixViewLinks uses, so fixSubDiagramRow can
    // read the columns exactly as fixViewRow does.
    String sql =
        "SELECT \"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"itemIndex\", \"diagramId\", " +
            "\"propertyName\", value->>'name' AS diagramName, " +
            "value->>'id' AS refDiagramId, " +
            "value->>'pageLink_name' AS pageLink_name " +
            "FROM \"" + schema + "\".\"property_value_collection_item\" " +
            "WHERE \"propertyName\" = ? " +
            "  AND (value->>'name' LIKE ? OR value->>'name' LIKE ? OR value->>'name' LIKE ? ESCAPE '\\')";

    runQuery(sql, SUB_DIAGRAMS_PROPERTY, this::fixSubDiagramRow);
  }

  private void fixViewRow(ResultSet rs) {
    try {
      String pageLinkName = rs.getString("pageLink_name");
      if (pageLinkName == null) return;

      // Position of the fourth '/', which precedes the diagram name
      int firstSlash = pageLinkName.indexOf('/');
      firstSlash = pageLinkName.indexOf('/', firstSlash + 1);
      firstSlash = pageLinkName.indexOf('/', firstSlash + 1);
      firstSlash = pageLinkName.indexOf('/', firstSlash + 1);
      if (firstSlash < 0) return;

      String diagramName = rs.getString("diagramName");
      if (diagramName == null) return;

      // Verify we landed on the correct slash
      String pathOnly = pageLinkName.substring(firstSlash + 1);
      // Only links whose whole tail is exactly the raw name are rewritten.
      if (!pathOnly.equals(diagramName)) return;

      String sanitizedNamePart = IdentifierUtil.encode(diagramName);
      // For example, "a/b/c/d/x?y" with diagramName "x?y" and refDiagramId "D1" becomes "a/b/c/d/"
      // + encode("x?y") + "$$D1".
      String newValue = pageLinkName.substring(0, firstSlash + 1) + sanitizedNamePart + "$$" + rs.getString("refDiagramId");

      Map<String, Object> patch = new HashMap<>();
      patch.put("pageLink_name", newValue);
      updateRow(PropertyRowKey.fromRow(rs), patch);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Repeats the fixViewRow steps on sub-diagram rows, relying on the matching column aliases.
   */
  private void fixSubDiagramRow(ResultSet rs) {
    try {
      String pageLinkName = rs.getString("pageLink_name");
      if (pageLinkName == null) return;

      // Position of the fourth '/', which precedes the diagram name
      int firstSlash = pageLinkName.indexOf('/');
      firstSlash = pageLinkName.indexOf('/', firstSlash + 1);
      firstSlash = pageLinkName.indexOf('/', firstSlash + 1);
      firstSlash = pageLinkName.indexOf('/', firstSlash + 1);
      if (firstSlash < 0) return;

      String diagramName = rs.getString("diagramName");
      if (diagramName == null) return;

      // Verify we landed on the correct slash
      String pathOnly = pageLinkName.substring(firstSlash + 1);
      if (!pathOnly.equals(diagramName)) return;

      String sanitizedNamePart = IdentifierUtil.encode(diagramName);
      String newValue = pageLinkName.substring(0, firstSlash + 1) + sanitizedNamePart + "$$" + rs.getString("refDiagramId");

      Map<String, Object> patch = new HashMap<>();
      patch.put("pageLink_name", newValue);
      updateRow(PropertyRowKey.fromRow(rs), patch);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fixes {@code path} and {@code pageLink_path} in {@code references} rows
   * whose name contains '/', '?' or '%'. Diagram references are resolved to
   * the diagram id; model element and shape references are rewritten in place.
   */
  private void fixReferenceLinks() throws Exception {
    String sql = 
      "SELECT \"orgId\", \"projectId\", \"branchId\", \"ownerId\", \"itemIndex\", \"diagramId\", " +
      "\"propertyName\", value->>'name' AS name, value->>'type' AS type, value->>'path' AS path " +
      "FROM \"" + schema + "\".\"property_value_collection_item\" " +
      "WHERE \"propertyName\" = ? " +
      "  AND (value->>'name' LIKE ? OR value->>'name' LIKE ? OR value->>'name' LIKE ? ESCAPE '\\')";

    // Rows are routed by their JSON type; any type other than the three named below is ignored.
    runQuery(sql, REFERENCES_PROPERTY, rs -> {
      try {
        String type = rs.getString("type");

        // Diagram references need a lookup of the diagram id, while model element and shape links
        // already carry their $$ suffix.
        if("Diagram".equals(type)) {
          fixDiagramReferenceRow(rs);
        } else if("Model Element".equals(type) || "Shape".equals(type)) {
          fixModelElementRow(rs);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  private void fixModelElementRow(ResultSet rs) throws Exception {
    String path = rs.getString("path");

    // rewriteLink returns null for a null path or a path whose segment differs from the name, so
    // such rows are not updated.
    String newValue = rewriteLink(rs.getString("name"), path);

    if(newValue != null) {
      Map<String, Object> patch = new HashMap<>();
      patch.put("path", newValue);
      // Both keys receive the same rewritten link.
      patch.put("pageLink_path", newValue);
  
      updateRow(PropertyRowKey.fromRow(rs), patch);
    }
  }

  private void fixDiagramReferenceRow(ResultSet rs)
      throws Exception {
    String path = rs.getString("path");
    if (path == null) return;

    // The nested searches find the third '/'. For "o/p/b/Sequence/x/y" this yields diagramType
    // "Sequence" and name part "x/y", because the name runs to the end of the path.
    int firstSlash = path.indexOf('/', path.indexOf('/', path.indexOf('/') + 1) + 1);
    if (firstSlash < 0) return;

    int secondSlash = path.indexOf('/', firstSlash + 1);
    if (secondSlash < 0) return;

    String name = rs.getString("name");
    if (name == null) return;

    String nameInPath = path.substring(secondSlash + 1);
    // A path whose tail is not the raw name, such as one already carrying a $$ suffix, is skipped.
    if (!name.equals(nameInPath)) return;

    String diagramType = path.substring(firstSlash + 1, secondSlash);
    PropertyRowKey key = PropertyRowKey.fromRow(rs);

    // The five binds below follow the order of this column list.
    String sql = new ReferenceQueryBuilder(schema, "diagram", new String[]{"id"}, new String[]{"orgId", "branchId", "projectId", "diagramType", "name"}).build();

    try(ParamBinder binder = new ParamBinder(this.connection.prepareStatement(sql))) {
      binder.setInt(key.orgId);
      binder.setString(key.branchId);
      binder.setString(key.projectId);
      binder.setString(diagramType);
      binder.setString(name);
      binder.execute();

      try (ResultSet rsFind = binder.getResultSet()) {
        // Only the first matching diagram is used; with no match the reference keeps its old path.
        if (rsFind.next()) {
          String diagramId = rsFind.getString("id");
          String encodedName = IdentifierUtil.encode(name);
          // Keeps everything up to the fourth '/', then appends the encoded name, "$$" and the
          // diagram's id.
          String newPath = path.substring(0, secondSlash + 1) + encodedName + "$$" + diagramId;

          Map<String, Object> patch = new HashMap<>();
          patch.put("path", newPath);
          patch.put("pageLink_path", newPath);

          updateRow(key, patch);
        }
      }
    }
  }

  /**
   * Replaces the segment between the '/' that follows {@code /#id=} and the
   * last {@code $$} of a page link with the sanitized field, provided that
   * segment equals the field.
   *
   * @param field the value expected in the page link segment
   * @return the new full page-link string, or {@code null} if no fix is needed
   */
  private String rewriteLink(String field, String pageLink) {
    // A null field or link means no change.
    if (field == null || pageLink == null) return null;

    int dollarIdx = pageLink.lastIndexOf("$$");
    if (dollarIdx < 0) return null;

    // Searching back from dollarIdx - 1 keeps the marker before the $$.
    int idMarker = pageLink.lastIndexOf(ID_MARKER, dollarIdx - 1);
    if (idMarker < 0) return null;

    int firstSlash = pageLink.indexOf('/', idMarker + ID_MARKER.length());
    if (firstSlash < 0) return null;

    String extractedPath = pageLink.substring(firstSlash + 1, dollarIdx);
    if (!extractedPath.equals(field)) return null;

    String encodedField = IdentifierUtil.encode(field);
    // Everything from the $$ onward is kept as is. For example, "s/#id=7/n?m$$9" with field "n?m"
    // becomes "s/#id=7/" + encode("n?m") + "$$9".
    return pageLink.substring(0, firstSlash + 1) + encodedField + pageLink.substring(dollarIdx);
  }

  private void runQuery(String sql, String property, Consumer<ResultSet> consumer) throws Exception {
    runQuery(sql, property, 1, consumer);
  }

  /**
   * Parameters are bound by position: the property name first, then three patterns per group.
   * likeGroups must therefore equal the number of LIKE triplets in the SQL.
   */
  private void runQuery(String sql, String property, int likeGroups, Consumer<ResultSet> consumer) throws Exception {
    try (ParamBinder binder = new ParamBinder(this.connection.prepareStatement(sql))) {
      binder.setString(property);
      for (int i = 0; i < likeGroups; i++) {
        binder.setString("%/%");
        binder.setString("%?%");
        // In SQL this pattern reads %\%%, so with ESCAPE '\' the middle \% matches a literal
        // percent sign. The ESCAPE clause attaches only to the third LIKE of each group, the only
        // pattern that needs it.
        binder.setString("%\\%%");
      }
      binder.execute();

      try (ResultSet rs = binder.getResultSet()) {
        while (rs.next()) {
          // Each handler runs while this result set is still open and issues its own statements on
          // the same connection.
          consumer.accept(rs);
        }
      }
    }
  }

  /**
   * jsonb || merges the patch's top-level keys into value, overwriting keys of the same name and
   * keeping all others. All seven key columns must match, with orgId and itemIndex bound as ints.
   */
  private void updateRow(PropertyRowKey key, Map<String, Object> patch) {
    String update = 
      "UPDATE \"" + schema + "\".\"property_value_collection_item\" SET value = value || ?::jsonb " +
      "WHERE \"orgId\" = ? AND \"projectId\" = ? AND \"branchId\" = ? AND \"ownerId\" = ? AND \"propertyName\" = ? AND \"itemIndex\" = ? AND \"diagramId\" = ?";
    try {
      String patchJson = mapper.writeValueAsString(patch);

      try (ParamBinder updateBinder = new ParamBinder(this.connection.prepareStatement(update))) {
        updateBinder.setString(patchJson);
        updateBinder.setInt(key.orgId);
        updateBinder.setString(key.projectId);
        updateBinder.setString(key.branchId);
        updateBinder.setString(key.ownerId);
        updateBinder.setString(key.propertyName);
        updateBinder.setInt(key.itemIndex);
        updateBinder.setString(key.diagramId);
        updateBinder.executeUpdate();
      }
    } catch (Exception e) {
      // A failed update is printed and that row keeps its old value.
      e.printStackTrace();
    }
  }
}
