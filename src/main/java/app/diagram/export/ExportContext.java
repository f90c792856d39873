package app.diagram.export;

import org.json.JSONArray;
import org.json.JSONObject;

import app.biz.DiagramModelReferenceHandler;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramRecord;
import app.diagram.DiagramSource;

/**
 * One instance is created per rule that has a handler. It wraps that rule's attribute plus the
 * shared diagram JSON and lookups.
 */
class ExportContext {
	private final PropertyValueHolder attribute;
	private final JSONObject json;
	private final DiagramSource model;
	private final String id;
	private final DiagramLookup schemaStore;
	private final DiagramInfoSource repository;
	private final String diagramType;
	private final String diagramName;
	private final DiagramModelReferenceHandler logger;

	public ExportContext(PropertyValueHolder attribute, JSONObject json,
						 DiagramSource model, DiagramLookup schemaStore,
						 DiagramInfoSource repository, String id,
						 String basePath, String projectName,
						 DiagramModelReferenceHandler logger) {
		this.attribute = attribute;
		this.json = json;
		this.model = model;
		this.schemaStore = schemaStore;
		this.repository = repository;
		this.id = id;
		// The basePath and projectName arguments are kept in the diagramType and diagramName
		// fields and are returned by their getters.
		this.diagramType = basePath;
		this.diagramName = projectName;
		this.logger = logger;
	}

	public String getId() {
		return id;
	}

	public Object getAttributeValue() {
		return attribute.getValue();
	}

	public void logEntry(String title, String id) {
		logger.log(title, id);
	}

	public DiagramRecord findDefinition(String codeName) {
		return model.resolve(codeName);
	}

	public DiagramSource getModel() {
		return model;
	}

	public DiagramLookup getSchemaStore() {
		return schemaStore;
	}

	public String getDiagramType() {
		return diagramType;
	}

	public String getDiagramName() {
		return diagramName;
	}

	public DiagramInfoSource getRepository() {
		return repository;
	}

	/**
	 * Stores the argument as the attribute's value.
	 */
	public void clearAttribute(String attributeName) {
		attribute.setValue(attributeName);
	}

	public void writeArray(JSONArray obj, String[] keys) {
		attribute.setValue(obj, keys);
	}

	/**
	 * Renames the attribute; the name becomes the element title of the persisted row.
	 */
	public void writeValue(String value) {
		attribute.setName(value);
	}

	public void writeString(String value) {
		attribute.updateText(value);
	}

	/**
	 * After this, DiagramShapeExporter skips its raw-value fallback for this attribute.
	 */
	public void finish() {
		attribute.markSet();
	}

	/**
	 * Throws when the key is absent from the diagram JSON.
	 */
	public String getJsonString(String key) {
		return json.getString(key);
	}
}
