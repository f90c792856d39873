/*
 * A string context value is kept with its markup as the value, and as text after Jsoup strips the
 * tags; any other value clears the value.
 */
package app.diagram.export;

import org.jsoup.Jsoup;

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
			String plain = Jsoup.parse(text).text();
			setValue(text);
			setText(plain);
		} else {
			setValue(null);
		}
	}
}
