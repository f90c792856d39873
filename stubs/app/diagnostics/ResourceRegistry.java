// Stand-in for the modelling tool's engine: the registry of the resources the engine bundles (this
// stand-in bundles none).
package app.diagnostics;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ResourceRegistry {
    private static final ResourceRegistry INSTANCE = new ResourceRegistry();
    private final List<URL> resources = new ArrayList<>();

    public static ResourceRegistry getInstance() {
        return INSTANCE;
    }

    public List<URL> getResources() {
        return resources;
    }
}
