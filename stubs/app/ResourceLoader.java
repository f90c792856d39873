// Stand-in for the modelling tool's engine: loads the engine's resources at start-up, failing when
// one can't be read.
package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.List;

public class ResourceLoader {
    public static void initResources(List<URL> resources) {
        for (URL resource : resources) {
            try (InputStream in = resource.openStream()) {
                in.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read resource " + resource, e);
            }
        }
    }
}
