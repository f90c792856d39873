/*
 * Thin wrapper that resolves an address to a diagram record by delegating to the given diagram
 * source.
 */
package app.diagram.export;

import java.sql.SQLException;

import app.diagram.DiagramRecord;
import app.diagram.DiagramSource;

class ModelSource {

    private final DiagramSource diagramSource;

    public ModelSource(DiagramSource ds) {
        this.diagramSource = ds;
    }

    public DiagramRecord findModel(String address) throws SQLException {
        return diagramSource.resolve(address);
    }

}
