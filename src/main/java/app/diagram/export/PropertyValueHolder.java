/*
 * Pairs a property name with its original value, which never changes, and a ValueHolder built from
 * a string or a JSON array; passing null to either setValue clears that holder.
 */
package app.diagram.export;

import org.json.JSONArray;

class PropertyValueHolder {

	private String name;
	private final Object value;
	private ValueHolder data = null;
	/**
	 * set changes only through markSet; setValue and updateText leave it as it is.
	 */
	private boolean set = false;

	public PropertyValueHolder(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public boolean isSet() {
		return set;
	}

	public void markSet() {
		set = true;
	}

	public Object getValue() {
		return value;
	}

	private void clearData() {
		setData((ValueHolder)null);
	}

	private void setData(ValueHolder valueHolder) {
		this.data = valueHolder;
	}

	public void setValue(String v) {
		if(null == v) {
			clearData();
		} else {
			setData(new ValueHolder(v));
		}
	}

	public void setValue(JSONArray v, String[] attrsToSkip) {
		if(null == v) {
			clearData();
		} else { 
			setData(new ValueHolder(v, attrsToSkip));
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ValueHolder getData() {
		return data;
	}

	public void updateText(String s) {
		// Without data the new label is dropped, so setValue must come before updateText.
		if(null == data) return;
		data.setLabel(s);
	}
}
