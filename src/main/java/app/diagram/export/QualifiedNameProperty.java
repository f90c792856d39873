/*
 * When findDefinition finds a record for a string context value, the value joins the record's name
 * and its type as formatted by DisplayNameFormatter, e.g. "Order : Class"; otherwise it is null.
 */
package app.diagram.export;

import app.diagram.DiagramRecord;
import core.text.DisplayNameFormatter;

public class QualifiedNameProperty extends BaseExportHandler {

	public QualifiedNameProperty(ExportContext config) {
		super(config);
	}

	@Override
	public void resolve() {
		finish();

		String result = null;

		Object value = contextValue();
		if(value instanceof String) {
			DiagramRecord record = findDefinition((String)value);
			if(null != record) {
				String name = record.getName();
				String type = record.getType();
				result = name + " : " + DisplayNameFormatter.getInstance().format(type);
			}
		}

		setValue(result);
	}
}
