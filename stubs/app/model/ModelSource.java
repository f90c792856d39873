// Stand-in for the modelling tool's engine: the models of a model context by id (also called
// app.model.ModelAccessor and core.model.RecordTable by the callers).
package app.model;

import java.util.Map;

public class ModelSource {
    private final Map<String, ModelEntry> models;

    ModelSource(Map<String, ModelEntry> models) {
        this.models = models;
    }

    public String[] getModelIds() {
        return models.keySet().toArray(new String[0]);
    }

    public ModelEntry getModel(String id) {
        return models.get(id);
    }

    public ModelEntry find(String id) {
        return getModel(id);
    }

    public ModelEntry findRow(String xid) {
        return getModel(xid);
    }
}
