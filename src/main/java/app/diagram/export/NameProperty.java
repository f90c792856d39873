/*
 * Looks a string context value up with findDefinition and sets the value to the found record's
 * name; a non-string value or no match sets null.
 */
package app.diagram.export;

import app.diagram.DiagramRecord;

public class NameProperty extends BaseExportHandler {

	public NameProperty(ExportContext node) {
		super(node);
	}

	@Override
	public void resolve() {
		finish();

		String value = null;
		Object contextValue = contextValue();

		if(contextValue instanceof String) {
			DiagramRecord record = findDefinition((String)contextValue);
			if(null != record) {
				value = record.getName();
			}
		}

		setValue(value);
	}
}
