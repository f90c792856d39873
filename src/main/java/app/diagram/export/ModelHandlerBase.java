/*
 * Base for model handlers; it keeps the model source and gives subclasses its address lookup
 * through findModel.
 */
package app.diagram.export;

import java.sql.SQLException;

import app.diagram.DiagramRecord;

abstract class ModelHandlerBase implements ModelHandler {

    private final ModelSource source;

    protected ModelHandlerBase(ModelSource src) {
        this.source = src;
    }

    protected final DiagramRecord findModel(String address) throws SQLException {
        return source.findModel(address);
    }

}
