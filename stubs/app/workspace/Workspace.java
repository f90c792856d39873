// Stand-in for the modelling tool's engine: a workspace holding one loaded project (also called
// app.resource.ResourceStore, app.model.ProjectModel, app.workspace.RenderContext,
// app.project.ProjectContext and core.unit.ModelUnit by the callers). A load may leave out the
// diagrams and shapes; they are then loaded one diagram at a time when asked for (ModelRepository)
// or all at once (core.sync.Sync.run).
package app.workspace;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.content.ContentOptions;
import app.content.ProjectContent;
import app.core.ModelRepository;
import app.model.ModelContext;
import app.render.Renderer;
import app.runtime.ModelListener;
import app.style.SettingsStore;
import core.reference.ReferenceIndex;

public class Workspace {
    private static final List<ModelListener> listeners = new CopyOnWriteArrayList<>();

    private File file;
    private ModelContext full;
    private ModelContext context;
    private int revision;
    private ReferenceIndex referenceIndex;
    private Renderer renderer;
    private SettingsStore settingsStore;

    public static void register(ModelListener listener) {
        listeners.add(listener);
    }

    public OpenProjectAction load(File file, ProjectContent content, boolean background, Object monitor) {
        return new OpenProjectAction(this, file, content);
    }

    public OpenProjectAction importFile(File file, ProjectContent content, boolean background, Object monitor) {
        return load(file, content, background, monitor);
    }

    public OpenProjectAction openProject(File file, ProjectContent content, boolean background, Object monitor) {
        return load(file, content, background, monitor);
    }

    void open(File file, ProjectContent content) {
        ContentOptions options = content.getOptions();
        full = ModelContext.load(file, content.isReadOnly(), content.isCreate(), null, content.isValidating() && options.isValidate());
        context = full.part(options.isIncludeModels(), options.isIncludeDiagrams(), options.isIncludeShapes());
        this.file = file;
        revision = full.getRevision();
        referenceIndex = null;
        for (ModelListener listener : listeners) {
            listener.projectLoaded(this);
        }
    }

    /** Loads every diagram and shape that is not loaded yet. */
    public void loadAll() {
        context = full.part(true, true, true);
    }

    /** Loads one diagram and its shapes; false when the project has no such diagram. */
    public boolean loadDiagram(String diagramId) {
        return context.getDiagramAccessor().find(diagramId) != null || context.include(full, diagramId);
    }

    /** Drops the loaded project. */
    public void close() {
        full = null;
        context = null;
        referenceIndex = null;
    }

    public static void release(Workspace workspace) {
        workspace.close();
        workspace.renderer = null;
        workspace.settingsStore = null;
    }

    public ModelContext getModelContext() {
        return context;
    }

    public ModelContext getContext() {
        return getModelContext();
    }

    public ModelRepository getModelRepository() {
        return new ModelRepository(this);
    }

    public ReferenceIndex getReferenceIndex(boolean rebuild) {
        if (context != null && (referenceIndex == null || rebuild)) {
            referenceIndex = new ReferenceIndex(this);
        }
        return referenceIndex;
    }

    /** Moves the head on (when asked) and returns it. */
    public Revision nextVersion(boolean advance) {
        if (advance) {
            revision++;
        }
        return new Revision(revision);
    }

    public Revision getHead(boolean refresh) {
        return new Revision(revision);
    }

    public Stats getStats() {
        return new Stats(context == null ? 0 : context.size());
    }

    public File getFile() {
        return file;
    }

    public Renderer getRenderer() {
        if (renderer == null) {
            renderer = new Renderer();
        }
        return renderer;
    }

    public SettingsStore getSettingsStore() {
        if (settingsStore == null) {
            settingsStore = new SettingsStore();
        }
        return settingsStore;
    }

    public static class Revision {
        private final int value;

        Revision(int value) {
            this.value = value;
        }

        public Integer value() {
            return value;
        }

        public Integer getRevision() {
            return value;
        }
    }

    public static class Stats {
        private final int size;

        Stats(int size) {
            this.size = size;
        }

        /** The number of elements loaded. */
        public int getSize() {
            return size;
        }
    }
}
