/*
 * Carries what one property handler needs for a single attribute. Reads go to the diagram JSON,
 * the model, the lookup and the repository. Writes through setValue, writeArray, setName, setText
 * and finish all land on the one PropertyValueHolder given at construction, which the exporter
 * then persists.
 */
package app.diagram.export;

import org.json.JSONArray;
import org.json.JSONObject;

import app.biz.DiagramModelReferenceHandler;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramRecord;
import app.diagram.DiagramSource;

class ExportContext {
	private final PropertyValueHolder attribute;
	private final JSONObject json;
	private final DiagramSource model;
	private final String id;
	private final DiagramLookup schemaStore;
	private final DiagramInfoSource repository;
	private final String basePath;
	private final String projectName;
	private final DiagramModelReferenceHandler referenceHandler;

	public ExportContext(PropertyValueHolder attribute, JSONObject json,
						 DiagramSource model, DiagramLookup schemaStore,
						 DiagramInfoSource repository, String id,
						 String basePath, String projectName,
						 DiagramModelReferenceHandler referenceHandler) {
		this.attribute = attribute;
		this.json = json;
		this.model = model;
		this.schemaStore = schemaStore;
		this.repository = repository;
		this.id = id;
		this.basePath = basePath;
		this.projectName = projectName;
		this.referenceHandler = referenceHandler;
	}

	public String getId() {
		return id;
	}

	/**
	 * The holder was created with the raw JSON value for the rule's key, which may be null.
	 */
	public Object getAttributeValue() {
		return attribute.getValue();
	}

	public void logReference(String ownerId, String referencedId) {
		referenceHandler.log(ownerId, referencedId);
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

	public String getBasePath() {
		return basePath;
	}

	public String getProjectName() {
		return projectName;
	}

	public DiagramInfoSource getRepository() {
		return repository;
	}

	public void setValue(String value) {
		attribute.setValue(value);
	}

	/**
	 * Passes the array and its key list to the holder as one value.
	 */
	public void writeArray(JSONArray obj, String[] keys) {
		attribute.setValue(obj, keys);
	}

	public void setName(String value) {
		attribute.setName(value);
	}

	public void setText(String value) {
		attribute.updateText(value);
	}

	/**
	 * Marks the holder set, so the exporter skips its raw-value fallback for this attribute.
	 */
	public void finish() {
		attribute.markSet();
	}

	/**
	 * Reads from the whole diagram JSON rather than from the attribute, and fails if the key is
	 * missing.
	 */
	public String getJsonString(String key) {
		return json.getString(key);
	}
}
