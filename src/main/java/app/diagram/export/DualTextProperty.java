package app.diagram.export;

import platform.util.TextTransformer;

public class DualTextProperty extends BaseExportHandler {

	public DualTextProperty(ExportContext config) {
		super(config);
	}

	@Override
	public void resolve() {
		finish();
		Object value = contextValue();
		if(value instanceof String) {
			String text = (String)value;
			String html = new TextTransformer().transform(text);
			clearAttribute(text);
			writeString(html);
		} else {
			clearAttribute((String)null);
		}
	}
}
