// Stand-in for the modelling tool's engine: a plugin run on one element of a workspace.
package app.plugin;

import app.core.ModelElement;
import app.core.ModelRepository;

public interface ModelPlugin {
    void apply(ModelElement element, ModelRepository repository);
}
