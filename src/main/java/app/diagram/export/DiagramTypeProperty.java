/*
 * Sets the value, after finish(), to the display name DiagramTypeRegistry gives for the
 * "diagramType" string read with getJsonString.
 */
package app.diagram.export;

import platform.diagram.DiagramTypeRegistry;

public class DiagramTypeProperty extends BaseExportHandler {

	public DiagramTypeProperty(ExportContext config) {
		super(config);
	}

	@Override
	public void resolve() {
		finish();
		String diagramType = getJsonString("diagramType");
		String displayName = DiagramTypeRegistry.getInstance().getName(diagramType);
		setValue(displayName);
	}
}
