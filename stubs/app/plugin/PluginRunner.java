// Stand-in for the modelling tool's engine: runs a plugin on an element whose child elements are
// filled in down to the depth the current DepthPolicy allows.
package app.plugin;

import app.core.ModelElement;
import app.core.ModelRepository;
import app.traversal.DepthPolicy;

public class PluginRunner {
    private static final int START_DEPTH = 1;

    public static void run(ModelElement element, ModelRepository repository, ModelPlugin plugin) {
        fill(element, repository, START_DEPTH);
        plugin.apply(element, repository);
    }

    private static void fill(ModelElement element, ModelRepository repository, int depth) {
        if (depth <= 0) {
            return;
        }
        ModelElement[] children = repository.findChildren(element);
        element.setChildren(children);
        for (ModelElement child : children) {
            fill(child, repository, DepthPolicy.current().decrement(depth));
        }
    }
}
