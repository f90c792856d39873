/*
 * Lists the diagrams that show a given model element, as unique ModelViewRef entries. If the
 * element has a "_mirrorSource" object and a model context is present, the diagram ids come from
 * the context's mirror index. Otherwise they come from the "container" id of each entry in
 * "_modelViews". Each id is checked with diagramLookup.findTemplate, and ids it cannot resolve are
 * dropped.
 */
package app.diagram.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diagram.DiagramHeader;
import app.diagram.DiagramLookup;
import app.biz.ModelViewRef;
import app.model.MirrorSource;
import app.model.ModelContext;

/**
 * Collects all diagrams in which a model element appears.
 * Uses {@link #collect()} to build a list of {@link ModelViewRef}.
 */
public class ModelViewCollector {
    private final JSONObject element;
    private final DiagramLookup diagramLookup;
    /**
     * This list grows across calls to collect, and collect returns a read-only view of it rather
     * than a copy.
     */
    private final List<ModelViewRef> views;
    private final ModelContext modelContext;
    private JSONArray modelViews;

    public ModelViewCollector(JSONObject modelElement, DiagramLookup diagramLookup,
            ModelContext modelContext) {
        this.views = new ArrayList<>();
        this.element = modelElement;
        this.diagramLookup = diagramLookup;
        this.modelContext = modelContext;
    }

    public List<ModelViewRef> collect() {
        // Both conditions are needed. Without a context, a mirrored element falls back to its own
        // "_modelViews".
        if ((element.optJSONObject("_mirrorSource") != null) && (modelContext != null)) {
            // Mirrored elements take their diagrams from the mirror sources
            String id = element.optString("id");
            MirrorSource[] mirrorSources = modelContext.getMirrorIndex().findMirrors(id);
            if (mirrorSources != null && mirrorSources.length > 0) {
                for (MirrorSource m : mirrorSources) {
                    // Each mirror source's getType value is used as the diagram id.
                    String diagramId = m.getType();
                    addDiagram(diagramId);
                }
            }
            List<ModelViewRef> unmod = Collections.unmodifiableList(views);
            return unmod;
        }
        // A missing "_modelViews" array gives a view count of 0, so an empty list is returned.
        modelViews = loadModelViews();
        int len = viewCount();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                JSONObject mv = viewAt(i);
                JSONObject container = mv.optJSONObject("container");
                if (container != null) {
                    String diagramId = container.optString("id");
                    // optString returns "" for a missing id, and such entries are skipped.
                    if (!diagramId.isEmpty()) {
                        addDiagram(diagramId);
                    }
                }
            }
        }
        List<ModelViewRef> unmod = Collections.unmodifiableList(views);
        return unmod;
    }

    /**
     * When the lookup returns null, the view is silently dropped.
     */
    private void addDiagram(String viewId) {
        DiagramHeader dInfo = lookupDiagram(viewId);
        if (dInfo == null) {
            return;
        }
        ModelViewRef ref = new ModelViewRef(viewId, dInfo.getName(), dInfo.getType());
        // Duplicates are judged by List.contains, that is, by ModelViewRef's equals. A diagram
        // that appears in several views is added once.
        if (!containsRef(ref)) {
            addRef(ref);
        }
    }

    private boolean addRef(ModelViewRef ref) {
        return views.add(ref);
    }

    private boolean containsRef(ModelViewRef ref) {
        return views.contains(ref);
    }

    private DiagramHeader lookupDiagram(String diagramId) {
        return diagramLookup.findTemplate(diagramId);
    }

    private int viewCount() {
        return (modelViews == null) ? 0 : modelViews.length();
    }

    private JSONArray findArray(String key) {
        return element.optJSONArray(key);
    }

    private JSONArray loadModelViews() {
        return findArray("_modelViews");
    }

    private JSONObject viewAt(int index) {
        return modelViews.getJSONObject(index);
    }
}
