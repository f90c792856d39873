/*
 * Runs three statements for tagged-value properties in a fixed order. First a
 * model_pane_tab_property statement is bound to TaggedValue, value, Details and Level. Then the
 * caption of rows with that modelType and propertyName is set to Value, and last the matching
 * property_value display names are set to Value. Each update binds its value column first and its
 * keys after.
 */
package app.diagram.pagelink;

import java.sql.Connection;
import java.sql.SQLException;

import app.jdbc.ParamBinder;
import app.migrate.Migration;
import app.migrate.Schema;
import app.biz.UpdateQueryBuilder;
import app.biz.KeyColumn;
import app.biz.QueryBuilder;
import app.biz.ValueColumn;

public class PropertyValuePatch implements Migration {
	@Override
	public String getVersion() {
		return "20251104";
	}

	@Override
	public void apply(Schema s, Connection conn) throws Exception {
		updateTabPropertyRows(s, conn);
		updateCaptionProperties(s, conn);
		updateValueProperties(s, conn);
	}

	private void updateValueProperties(Schema s, Connection conn) throws SQLException {
		// Sets propertyDisplayName to "Value" on every property_value row whose ownerElementType
		// is TaggedValue and whose propertyName is value. The first bound string fills the value
		// column and the next two fill the keys.
		String st = new UpdateQueryBuilder(s.schema, "property_value")
			.addValue(new ValueColumn("propertyDisplayName"))
			.addKey(new KeyColumn("ownerElementType"))
			.addKey(new KeyColumn("propertyName"))
			.build();

		try (ParamBinder b = new ParamBinder(conn.prepareStatement(st))) {
			b.setString("Value");
			b.setString("TaggedValue");
			b.setString("value");
			b.execute();
		}
	}

	private void updateCaptionProperties(Schema s, Connection conn) throws SQLException {
		// Same pattern on model_pane_tab_property, keyed by modelType instead of ownerElementType.
		String st = new UpdateQueryBuilder(s.schema, "model_pane_tab_property")
			.addValue(new ValueColumn("caption"))
			.addKey(new KeyColumn("modelType"))
			.addKey(new KeyColumn("propertyName"))
			.build();

		try (ParamBinder b = new ParamBinder(conn.prepareStatement(st))) {
			b.setString("Value");
			b.setString("TaggedValue");
			b.setString("value");
			b.execute();
		}
	}

	private void updateTabPropertyRows(Schema s, Connection conn) throws SQLException {
		// The four columns are bound in the listed order: modelType TaggedValue, propertyName
		// value, tabCaption Details, caption Level.
		String st = new QueryBuilder(s.schema, "model_pane_tab_property", new String[]{"modelType", "propertyName", "tabCaption", "caption"}).build();
		
		try (ParamBinder b = new ParamBinder(conn.prepareStatement(st))) {
			b.setString("TaggedValue");
			b.setString("value");
			b.setString("Details");
			b.setString("Level");
			b.execute();
		}
	}
}
