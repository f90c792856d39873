// Stands in for the modelling tool's render helpers: opening a render context (the engine's
// workspace), the shape filter of a published diagram, and rendering one image.
package app.session;

import java.awt.Image;
import java.util.Collection;
import java.util.function.Predicate;

import com.vp.vpserver.server.model.TWPublishDiagram;

import app.render.DiagramModel;
import app.render.RenderRequest;
import app.render.Renderer;
import app.workspace.Workspace;
import core.session.Session;

public class DiagramRenderUtil {
    public static Workspace createContext() {
        return Session.open();
    }

    /** Draws every shape of the diagram except those whose id is in hiddenIds (null hides none). */
    public static Predicate<DiagramModel.Box> buildFilter(TWPublishDiagram diagram, DiagramModel dm, Collection<String> hiddenIds) {
        return box -> hiddenIds == null || !hiddenIds.contains(box.id);
    }

    /** User-interface diagrams are drawn like any other here. */
    public static Image renderImage(Renderer renderer, RenderRequest request, boolean uiDiagram) {
        return renderer.render(request);
    }
}
