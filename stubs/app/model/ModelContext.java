// Stand-in for the modelling tool's engine: the model context of a project (also called
// app.context.ModelContext and core.model.ModelContext by the callers). It reads the plain JSON
// project file of this stand-in: {"revision": n, "root": {..}, "models": [..], "diagrams": [..],
// "shapes": [..]}, each element being the JSON object its getJson() returns (sample/project.json).
// Models carry id, name, modelType and parentId (the root when absent); diagrams id, name,
// diagramType and "Child" [{"model-address": shape id}]; shapes id, diagramId, shapeType,
// "model-address" (the model shown), parentId (a parent shape), x and y (relative to the parent),
// width, height, name or encodedName, and for connectors _fromShape/_toShape {"id": shape id}.
// A reference to a model is {"model-address": id}; "linked.json:C9" names a model of the linked
// project listed in the root's "linkprojects" child.
package app.model;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelContext {
    private final File file;
    private final JSONObject project;
    private final RootModel root;
    private final Map<String, ModelEntry> models = new LinkedHashMap<>();
    private final Map<String, DiagramEntry> diagrams = new LinkedHashMap<>();
    private final Map<String, MirrorSource> shapes = new LinkedHashMap<>();

    private ModelContext(File file, JSONObject project) {
        this.file = file;
        this.project = project;
        this.root = new RootModel(project.optJSONObject("root") == null ? new JSONObject() : project.getJSONObject("root"));
    }

    /** Reads the whole project file. An unreadable file or text that is no project fails unchecked. */
    public static ModelContext load(File file, boolean readOnly, boolean create, Object owner, boolean validate) {
        JSONObject project;
        try {
            project = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read project file " + file, e);
        }
        ModelContext context = new ModelContext(file, project);
        String rootId = context.root.getId();
        for (JSONObject json : elements(project, "models")) {
            String parentId = json.optString("parentId", rootId);
            context.models.put(json.optString("id"), new ModelEntry(json, parentId, file.getName()));
        }
        for (JSONObject json : elements(project, "diagrams")) {
            context.diagrams.put(json.optString("id"), new DiagramEntry(json));
        }
        for (JSONObject json : elements(project, "shapes")) {
            context.shapes.put(json.optString("id"), new MirrorSource(json));
        }
        if (validate) {
            context.validate();
        }
        return context;
    }

    private static Iterable<JSONObject> elements(JSONObject project, String key) {
        JSONArray array = project.optJSONArray(key);
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** Every element needs an id of its own. */
    private void validate() {
        Set<String> ids = new HashSet<>();
        int count = 1 + models.size() + diagrams.size() + shapes.size();
        ids.add(root.getId());
        ids.addAll(models.keySet());
        ids.addAll(diagrams.keySet());
        ids.addAll(shapes.keySet());
        if (ids.contains("") || ids.contains(null) || ids.size() < count) {
            throw new IllegalStateException("project file " + file + " has elements without an id of their own");
        }
    }

    /** A context holding only the given parts of this one. */
    public ModelContext part(boolean withModels, boolean withDiagrams, boolean withShapes) {
        ModelContext part = new ModelContext(file, project);
        if (withModels) part.models.putAll(models);
        if (withDiagrams) part.diagrams.putAll(diagrams);
        if (withShapes) part.shapes.putAll(shapes);
        return part;
    }

    /** Adds a diagram of the full context and its shapes to this one; false when there is no such diagram. */
    public boolean include(ModelContext full, String diagramId) {
        DiagramEntry diagram = full.diagrams.get(diagramId);
        if (diagram == null) {
            return false;
        }
        diagrams.put(diagramId, diagram);
        for (MirrorSource shape : full.shapes.values()) {
            if (diagramId.equals(shape.getType())) {
                shapes.put(shape.getId(), shape);
            }
        }
        return true;
    }

    public int size() {
        return models.size() + diagrams.size() + shapes.size();
    }

    public File getFile() {
        return file;
    }

    public int getRevision() {
        return project.optInt("revision", 0);
    }

    public ModelSource modelSource() {
        return new ModelSource(models);
    }

    public ModelSource getModelAccessor() {
        return modelSource();
    }

    public ModelSource getRecordTable() {
        return modelSource();
    }

    public ElementSource elementSource() {
        return new ElementSource(diagrams);
    }

    public ElementSource getDiagramAccessor() {
        return elementSource();
    }

    public ElementSource getTemplateLocators() {
        return elementSource();
    }

    public ShapeSource shapeSource() {
        return new ShapeSource(shapes);
    }

    public ShapeSource getShapeAccessor() {
        return shapeSource();
    }

    public ShapeSource getMirrorSources() {
        return shapeSource();
    }

    public ShapeSource getMirrorIndex() {
        return shapeSource();
    }

    public ExportOptions exportOptions() {
        return new ExportOptions();
    }

    public ExportOptions getDiagramTypeAccessor() {
        return exportOptions();
    }

    public RootModel rootModel() {
        return root;
    }

    public RootModel getProjectElement() {
        return rootModel();
    }
}
