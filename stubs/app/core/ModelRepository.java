// Stand-in for the modelling tool's engine: looks up a workspace's diagrams and shapes by id,
// loading a diagram with its shapes when the workspace has not loaded it yet.
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.model.MirrorSource;
import app.model.ModelContext;
import app.workspace.Workspace;

public class ModelRepository {
    private final Workspace project;

    public ModelRepository(Workspace project) {
        this.project = project;
    }

    public Workspace getProject() {
        return project;
    }

    /** A diagram or a shape; null when the project has neither with this id. */
    public ModelElement findElement(String id) {
        if (project.loadDiagram(id)) {
            return new ModelElement(new JSONObject(project.getModelContext().getDiagramAccessor().find(id).getJson()));
        }
        MirrorSource shape = project.getModelContext().getShapeAccessor().find(id);
        return shape == null ? null : new ModelElement(new JSONObject(shape.getJson()));
    }

    /** A diagram's top-level shapes, or a shape's child shapes. */
    public ModelElement[] findChildren(ModelElement element) {
        ModelContext context = project.getModelContext();
        List<ModelElement> children = new ArrayList<>();
        for (String shapeId : context.getShapeAccessor().getShapeIds()) {
            MirrorSource shape = context.getShapeAccessor().find(shapeId);
            boolean child = element.getId().equals(shape.getParentId())
                || shape.getParentId() == null && element.getId().equals(shape.getType());
            if (child) {
                children.add(new ModelElement(new JSONObject(shape.getJson())));
            }
        }
        return children.toArray(new ModelElement[0]);
    }
}
