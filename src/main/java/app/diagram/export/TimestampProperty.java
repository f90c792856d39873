package app.diagram.export;

import app.log.Logger;

public class TimestampProperty extends BaseExportHandler {

	public TimestampProperty(ExportContext config) {
		super(config);
	}

	@Override
	public void resolve() {
		// Only a string holding a decimal long is formatted. A non-string value, or an unparsable
		// one (which is logged), never reaches setValue.
		finish();
		Object value = contextValue();
		if(value instanceof String) {
			try {
				long time = Long.parseLong((String)value);
				String formatted = DateFormatter.INSTANCE.format(time);
				setValue(formatted);
			} catch(NumberFormatException e) {
				Logger.info(e);
			}
		}
	}
}
