/*
 * Exports one diagram's JSON as database rows. The constructor reads the required diagramType,
 * name and id; exportDiagram then builds the path every row carries, writes one attribute row per
 * tab-caption rule, and finally writes the shape lists. An attribute value comes from a handler
 * class picked by JSON key and run against a fresh ExportContext, or else from the raw JSON value.
 * Model elements are loaded, grouped into configured types, other elements and relationships,
 * sorted by name and written as one list per group. Configured types with no elements, and a
 * missing relationship group, still get empty lists.
 */
package app.diagram.export;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import app.biz.DiagramModelReferenceHandler;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramSource;
import app.jdbc.RelationshipKinds;
import app.log.Logger;
import core.text.DisplayNameFormatter;

public class DiagramShapeExporter {
	private final Connection connection;
	private final String schemaName;
    private final JSONObject diagramJson;
	private final String diagramType;
	private final String name;
	private final String id;
	private final DiagramSource model;
	private final DiagramLookup metadataStore;
	/**
	 * Tab-caption rules for diagramType, loaded by loadElements; each rule yields one attribute
	 * row.
	 */
	private List<RuleEntry> ruleList;
	private final String basePath;
	private final String projectName;
	private final int orgId;
	private final String projectId;
	private final String branchId;
	private List<ElementRecord> elements;
	private Map<String, List<ElementRecord>> elementsByType;
	/**
	 * Model types configured for diagramType, loaded in exportElements before elements are
	 * grouped.
	 */
	private Set<String> modelTypes;
	/**
	 * Configured types that received at least one element; types outside this set get empty lists.
	 */
	private Set<String> matchedTypes;
	/**
	 * Set when a Relationships group is written, so the empty relationships list is added only
	 * when none was.
	 */
	private boolean hasRelationships = false;
	/**
	 * Set by exportDiagram before any row is written, since every update built by createUpdate
	 * carries it.
	 */
	private String diagramPath;
	private final DiagramInfoSource repository;

	private final app.batch.PropertyValueWriter dataSource;
	private final DiagramModelReferenceHandler referenceHandler;

	private static final String iterationIdKey = "pmIterationId";
	private static final String phaseIdKey = "pmPhaseId";
	private static final String disciplineIdKey = "pmDisciplineId";
	private static final String versionIdKey = "pmVersionId";
	private static final String priorityIdKey = "pmPriorityId";
	private static final String statusIdKey = "pmStatusId";
	private static final String difficultyIdKey = "pmDifficultyId";
	private static final String createDateTimeKey = "pmCreateDateTime";
	private static final String lastModifiedKey = "pmLastModified";
	private static final String commentsKey = "_comments";
	private static final String parentIdKey = "parentId";
	private static final String diagramTypeKey = "displayDiagramType";
	private static final String referenceContainerIdKey = "referenceContainerId";

	/**
	 * Handler class per JSON key. A key absent here is tried again in the form built by
	 * diagramTypeProperty, and a key found in neither form gets the raw-value fallback.
	 */
	private static final Map<String, Class<? extends ResolvableProperty>> handlerClasses;
	static {
		Map<String, Class<? extends ResolvableProperty>> m =
				new HashMap<String, Class<? extends ResolvableProperty>>();
		m.put(diagramTypeKey, DiagramTypeProperty.class);
		m.put(parentIdKey, QualifiedNameProperty.class);
		m.put(referenceContainerIdKey, ReferencesProperty.class);
		m.put(commentsKey, CommentsProperty.class);
		m.put(difficultyIdKey, NameProperty.class);
		m.put(disciplineIdKey, NameProperty.class);
		m.put(iterationIdKey, NameProperty.class);
		m.put(phaseIdKey, NameProperty.class);
		m.put(priorityIdKey, NameProperty.class);
		m.put(statusIdKey, NameProperty.class);
		m.put(versionIdKey, NameProperty.class);
		m.put(createDateTimeKey, TimestampProperty.class);
		m.put(lastModifiedKey, TimestampProperty.class);
		// Applies only to TextualAnalysis diagrams: the key becomes
		// "diagramTypeAndPropertyName_TextualAnalysis textualAnalysisDocument", which loadElements
		// builds when the rule key is textualAnalysisDocument and diagramType is TextualAnalysis.
		m.put(diagramTypeProperty("TextualAnalysis", "textualAnalysisDocument"),
				DualTextProperty.class);
		handlerClasses = m;
	}

	/**
	 * Every shape-list row name starts with this prefix; for example, shapeListKey("Use_Case")
	 * gives "shape_list:Use_Case".
	 */
	private static final String shapeListPrefix = "shape_list:";
	private static final String otherElementKey = shapeListPrefix + "Other_Element";
	private static final String relationshipKey = shapeListPrefix + "Relationship";
	private static final String relationshipsLabel = "Relationships";
	private static final String otherElementLabel = "OtherElement";
	private static final String relationshipsTitle = "Relationships";

	/**
	 * diagramType, name and id are read with getString, so construction fails if any of them is
	 * missing from the JSON; diagramType must be set before loadRules uses it.
	 */
	public DiagramShapeExporter(int orgId, String projectId, String branchId,
                                Connection connection, String schemaName,
                                JSONObject diagramJson, DiagramSource model, String basePath, String projectName,
                                DiagramInfoSource repository, app.batch.PropertyValueWriter dataSource,
                                DiagramLookup metadataStore, DiagramModelReferenceHandler referenceHandler) {
		this.orgId = orgId;
		this.projectId = projectId;
		this.branchId = branchId;
		this.connection = connection;
		this.schemaName = schemaName;
		this.diagramJson = diagramJson;
		this.dataSource = dataSource;
		this.referenceHandler = referenceHandler;

		diagramType = getProperty("diagramType");
		name = getProperty("name");
		id = getProperty("id");
		this.model = model;
		this.basePath = basePath;
		this.projectName = projectName;

		this.repository = repository;
			this.metadataStore = metadataStore;
	}

	private String getProperty(String s) throws NoSuchElementException {
        return diagramJson.getString(s);
	}

	private List<RuleEntry> loadRules() {
		return TabCaptionCache.INSTANCE.loadTabCaptions(connection, schemaName, diagramType);
	}

	private static String diagramTypeProperty(String diagramType, String key) {
		return "diagramTypeAndPropertyName_" + diagramType + " " + key;
	}

	private static Class<? extends ResolvableProperty> findHandlerClass(String key) {
		return handlerClasses.get(key);
	}

	private boolean isRulesEmpty() {
		return ruleList.isEmpty();
	}

	private PropertyValueHolder createAttribute(String name, Object value) {
        return new PropertyValueHolder(name, value);
	}

	private Object optProperty(String key) {
        return diagramJson.opt(key);
	}

	private String optStringProperty(String key, String defaultValue) {
        return diagramJson.optString(key, defaultValue);
	}

	/**
	 * A SQLException is logged and swallowed, so one failed row does not stop the rest of the
	 * export.
	 */
	private void persistBatch(String attributeName, String elementTitle,
							  ValueHolder data) {
        PropertyValueWriter writer =
				createUpdate(attributeName, null, elementTitle, data);
		try {
			writer.write();
		} catch (SQLException x) {
			Logger.error(x);
		}
	}

	/**
	 * Only the name is encoded; the other parts are used as given. For example, basePath "/out",
	 * project "P", type "Class", an encoded name "N" and id "7" give "/out/P/Class/N$$7".
	 */
	private String buildDiagramPath() {
		String s = IdentifierUtil.encode(name);
		return basePath + "/" + projectName +
				"/" + diagramType +
				"/" + s + "$$" + id;
	}

	/**
	 * The diagram id is passed both as the entity id and as the owner id, and diagramPath is read
	 * from the field, so the path must be built before this is called.
	 */
	private PropertyValueWriter createUpdate(String attributeName,
											 String attributeTitle, String elementTitle, ValueHolder data) {
        return new UpdateBuilder(connection, schemaName,
				orgId, projectId, branchId, id, EntityKind.DIAGRAM.toString(), diagramType, attributeName,
				diagramPath, attributeTitle, this.id, elementTitle, data, dataSource).build();
	}

	/**
	 * Formats a model type for display and replaces spaces with underscores, so a formatted "Use
	 * Case" becomes "Use_Case".
	 */
	private static String toShapeName(String display) {
		return DisplayNameFormatter.getInstance().format(display).replaceAll(" ", "_");
	}

	/**
	 * Writes nothing when no rules exist for the diagram type. Otherwise each rule is passed once
	 * to persistBatch, even when the JSON holds no value for its key.
	 */
	private void loadElements() {
		ruleList = loadRules();
		if (isRulesEmpty()) {
			return;
		}
		for (RuleEntry rule : ruleList) {
			String key = rule.key;
			Object value = optProperty(key);
			PropertyValueHolder attribute = createAttribute(rule.name, value);
			Class<? extends ResolvableProperty> objectClass = findHandlerClass(key);
			if (objectClass == null) {
				String s = diagramTypeProperty(diagramType, key);
				objectClass = findHandlerClass(s);
			}
			if (objectClass != null) {
				try {
					ExportContext exportContext = createContext(attribute);
					// If the ExportContext constructor cannot be found or run, the failure is
					// logged and the rule falls back to the raw value below.
					ResolvableProperty resolvableProperty =
							objectClass.getDeclaredConstructor(ExportContext.class).newInstance(exportContext);
					resolvableProperty.resolve();
				} catch (InstantiationException | IllegalAccessException | NoSuchMethodException |
						 InvocationTargetException x) {
					Logger.error(x);
				}
			}
			// Skipped when a handler has already marked the attribute set, as finish() does;
			// otherwise the raw JSON value, if there is one, is stored as a string.
			if (!attribute.isSet()) {
				attribute.markSet();
				if (value != null) {
					attribute.setValue(value.toString());
					// Documentation keeps its formatted value but takes its text from
					// documentation_plain. When that plain text is blank or missing, the value is
					// cleared too, so formatting with no visible text is stored as empty.
					if ("documentation".equals(key)) {
						String text = optStringProperty("documentation_plain", "");
						attribute.updateText(text);
						if (text.trim().length() == 0) {
							attribute.setValue("");
						}
					}
				}
			}
			persistBatch(key, attribute.getName(), attribute.getData());
		}
	}

	/**
	 * A fresh context per rule ties each handler to that rule's own PropertyValueHolder.
	 */
	private ExportContext createContext(PropertyValueHolder attribute) {
        return new ExportContext(attribute, diagramJson, model, metadataStore, repository, id,
				basePath, projectName, referenceHandler);
	}

	/**
	 * The path must exist before loadElements writes rows, and attribute rows are written before
	 * the shape lists.
	 */
	public void exportDiagram() throws SQLException {
		diagramPath = buildDiagramPath();
		loadElements();
		exportElements();
	}

	/**
	 * matchedTypes is reset here, filled by resolve and read by exportRemainingElements, so these
	 * calls must stay in this order.
	 */
	private void exportElements() throws SQLException {
		modelTypes = new HashSet<>(TypeRuleLoader.INSTANCE.findRules(connection, schemaName,
				diagramType));
		matchedTypes = new HashSet<>();
		resolve();
		exportRemainingElements();
		if (!hasRelationships) {
			addEmptyRelationships();
		}
	}

	/**
	 * Writes the Relationships shape list with an empty array.
	 */
	private void addEmptyRelationships() {
		String shapeName = relationshipKey;
		JSONArray shapes = new JSONArray();
		addShapeArray(shapes, shapeName, relationshipsTitle);
	}

	private static String translateName(String modelType) {
		return DisplayNameFormatter.getInstance().format(modelType);
	}

	private static String shapeListKey(String shapeName) {
		return shapeListPrefix + shapeName;
	}

	/**
	 * Each configured type that received no elements still gets an empty list, so every expected
	 * shape list has a row. Relationship types get none: their elements are in the Relationships list.
	 */
	private void exportRemainingElements() {
		for (String modelType : modelTypes) {
			if (matchedTypes.contains(modelType) || RelationshipKinds.INSTANCE.isRelationship(modelType)) {
				continue;
			}
			String shapeName = shapeListKey(toShapeName(modelType));
			String displayName = translateName(modelType);
			addShapeArray(new JSONArray(), shapeName, displayName);
		}
	}

	/**
	 * With no elements, nothing is grouped and matchedTypes stays empty, so
	 * exportRemainingElements writes an empty list for every non-relationship configured type.
	 */
	private void resolve() throws SQLException {
		elements = createLoader().loadModels();
		if (hasNoElements()) {
			return;
		}
		groupElementsByType();
		exportGroupedElements();
	}

	private void exportGroupedElements() {
		for (Map.Entry<String, List<ElementRecord>> e : elementsByType.entrySet()) {
			String elementType = e.getKey();
			if (RelationshipKinds.INSTANCE.isRelationship(elementType)) {
				continue;
			}
			List<ElementRecord> list = e.getValue();
			// Sorted case-insensitively by name with null names first; for example, "beta", null,
			// "Alpha" becomes null, "Alpha", "beta", and equal names keep their loaded order.
			List<ElementRecord> sortedList = list.stream().sorted(
							Comparator.comparing(o -> o.name,
									Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)))
					.collect(Collectors.toList());
			String shapeName;
			String displayName;
			// The two bucket labels map to fixed row names; any other key is a matched model type
			// and takes its formatted name.
			if (otherElementLabel.equals(elementType)) {
				shapeName = otherElementKey;
				displayName = "Other elements";
			} else if (relationshipsLabel.equals(elementType)) {
				shapeName = relationshipKey;
				displayName = relationshipsTitle;
				hasRelationships = true;
			} else {
				shapeName = shapeListKey(toShapeName(elementType));
				displayName = translateName(elementType);
			}
			JSONArray shapes = new JSONArray();
			for (ElementRecord element : sortedList) {
				JSONObject shape = new JSONObject();
				shape.put("id", element.id);
				shape.put("modelType", element.modelType);
				shape.put("name", element.name);
				String elementDisplayName = element.displayName();
				// displayName is written only when the element has one.
				if (elementDisplayName != null) {
					shape.put("displayName", elementDisplayName);
				}
				shapes.put(shape);
			}
			addShapeArray(shapes, shapeName, displayName);
		}
	}

	private void addShapeArray(JSONArray shapes,
							   String shapeName, String displayName) {
		// The holder pairs the shapes with the keys name and displayName.
		ValueHolder data = new ValueHolder(shapes, new String[]{"name",
				"displayName"});
		persistBatch(shapeName, displayName, data);
	}

	/**
	 * Relationships, listed or not, and types outside modelTypes fall into one of two buckets:
	 * relationships or other elements. Only the other types present in modelTypes count as matched.
	 */
	private void groupElementsByType() {
		// For example, with modelTypes {Class}, elements of type Class, Note and a relationship
		// type are grouped under Class, OtherElement and Relationships, and only Class is added to
		// matchedTypes.
		elementsByType = new HashMap<>();
		for (ElementRecord e : elements) {
			String modelType = e.modelType;
			if (RelationshipKinds.INSTANCE.isRelationship(modelType) || !modelTypes.contains(modelType)) {
				if (RelationshipKinds.INSTANCE.isRelationship(modelType)) {
					modelType = relationshipsLabel;
				} else {
					modelType = otherElementLabel;
				}
			} else {
				matchedTypes.add(modelType);
			}
			List<ElementRecord> l = elementsByType.get(modelType);
			if (l == null) {
				l = new ArrayList<>();
				elementsByType.put(modelType, l);
			}
			l.add(e);
		}
	}

	private boolean hasNoElements() {
		return elements.isEmpty();
	}

	/**
	 * The loader gets the same connection, schema, diagram JSON, repository and model as the rest
	 * of the export.
	 */
	private ModelLoader createLoader() {
        return new ModelLoader(orgId, projectId, branchId, connection, schemaName, diagramJson,
				repository, model);
	}
}
