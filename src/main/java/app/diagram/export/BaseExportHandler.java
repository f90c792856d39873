/*
 * Gives property handlers final, protected access to one ExportContext. Every method forwards to
 * that context, so a subclass reads the diagram id, the raw attribute value and fields of the
 * diagram JSON, looks up definitions and logs references, and writes its attribute's value, name
 * or text through it.
 */
package app.diagram.export;

import org.json.JSONArray;

import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramRecord;
import app.diagram.DiagramSource;

abstract class BaseExportHandler implements ResolvableProperty {
	private final ExportContext context;

	/**
	 * DiagramShapeExporter builds handlers by reflection through a constructor that takes only an
	 * ExportContext, so subclasses must declare one with that exact parameter.
	 */
	protected BaseExportHandler(ExportContext context) {
		this.context = context;
	}

	protected final String contextId() {
		return context.getId();
	}

	protected final Object contextValue() {
		return context.getAttributeValue();
	}

	protected final DiagramRecord findDefinition(String codeName) {
		return context.findDefinition(codeName);
	}

	protected final void logReference(String ownerId, String referencedId) {
		context.logReference(ownerId, referencedId);
	}

	protected final DiagramSource getModel() {
		return context.getModel();
	}

	protected final DiagramInfoSource getRepository() {
		return context.getRepository();
	}

	protected final DiagramLookup getSchemaStore() {
		return context.getSchemaStore();
	}

	protected final void setValue(String value) {
		context.setValue(value);
	}

	protected final String getBasePath() {
		return context.getBasePath();
	}

	protected final String getProjectName() {
		return context.getProjectName();
	}

	protected final void writeArray(JSONArray obj, String[] keys) {
		context.writeArray(obj, keys);
	}

	protected final void setName(String value) {
		context.setName(value);
	}

	protected final void setText(String value) {
		context.setText(value);
	}

	/**
	 * Marks the attribute set, which makes the exporter keep what the handler wrote instead of
	 * falling back to the raw JSON value.
	 */
	protected final void finish() {
		context.finish();
	}

	protected final String getJsonString(String key) {
		return context.getJsonString(key);
	}
}
