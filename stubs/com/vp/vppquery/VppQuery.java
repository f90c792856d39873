// Stand-in for the modelling tool's project reader: opens a project file with the engine
// stand-in (on first use, so a bad file fails in the call that reads it) and answers its diagrams,
// a diagram with its shapes, the models a diagram shows (a JSON array of the models' objects) and a
// diagram's preview drawn by the renderer stand-in, as PNG or as an SVG holding that PNG.
package com.vp.vppquery;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.ProjectContent;
import app.core.ModelElement;
import app.core.ModelRepository;
import app.model.DiagramEntry;
import app.model.MirrorSource;
import app.model.ModelContext;
import app.model.ShapeSource;
import app.plugin.PluginRunner;
import app.render.DiagramModel;
import app.render.RenderRequest;
import app.workspace.Workspace;
import core.session.Session;

public class VppQuery {
    private final String path;
    private Workspace workspace;

    public VppQuery(String path) {
        this.path = path;
    }

    private Workspace workspace() {
        if (workspace == null) {
            Workspace opened = Session.open();
            opened.load(new File(path), new ProjectContent(opened, null), false, null).run();
            workspace = opened;
        }
        return workspace;
    }

    public Diagram[] listDiagrams() {
        List<Diagram> diagrams = new ArrayList<>();
        for (DiagramEntry entry : workspace().getModelContext().getDiagramAccessor().getDiagrams()) {
            diagrams.add(new Diagram(new JSONObject(entry.getJson())));
        }
        return diagrams.toArray(new Diagram[0]);
    }

    /** Null when the project has no such diagram. */
    public DiagramDetail getDiagram(String id, boolean withShapes) {
        ModelContext context = workspace().getModelContext();
        DiagramEntry entry = context.getDiagramAccessor().find(id);
        if (entry == null) {
            return null;
        }
        Shape[] shapes = null;
        if (withShapes) {
            ShapeSource source = context.getShapeAccessor();
            List<Shape> list = new ArrayList<>();
            for (MirrorSource shape : shapesOf(id)) {
                JSONObject json = new JSONObject(shape.getJson());
                list.add(new Shape(shape, context.getModelAccessor(), end(source, json, "_fromShape"), end(source, json, "_toShape")));
            }
            shapes = list.toArray(new Shape[0]);
        }
        return new DiagramDetail(new JSONObject(entry.getJson()), shapes);
    }

    public String getModelsByDiagramJson(String id) {
        Set<String> modelIds = new LinkedHashSet<>();
        for (MirrorSource shape : shapesOf(id)) {
            if (shape.getPath() != null) {
                modelIds.add(shape.getPath());
            }
        }
        JSONArray models = new JSONArray();
        for (String modelId : modelIds) {
            if (workspace().getModelContext().getModelAccessor().getModel(modelId) != null) {
                models.put(new JSONObject(workspace().getModelContext().getModelAccessor().getModel(modelId).getJson()));
            }
        }
        return models.toString();
    }

    /** PNG bytes; null when the project has no such diagram. */
    public byte[] getDiagramPreview(String id) throws IOException {
        BufferedImage image = render(id);
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** SVG text; null when the project has no such diagram. */
    public String getDiagramPreviewSvg(String id) throws IOException {
        byte[] png = getDiagramPreview(id);
        if (png == null) {
            return null;
        }
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(png));
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + image.getWidth() + "\" height=\"" + image.getHeight()
                + "\"><image width=\"" + image.getWidth() + "\" height=\"" + image.getHeight() + "\" href=\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png) + "\"/></svg>";
    }

    public void close() {
        if (workspace != null) {
            Workspace.release(workspace);
            workspace = null;
        }
    }

    private BufferedImage render(String id) {
        if (workspace().getModelContext().getDiagramAccessor().find(id) == null) {
            return null;
        }
        ModelRepository repository = workspace().getModelRepository();
        ModelElement diagram = repository.findElement(id);
        PluginRunner.run(diagram, repository, (element, r) -> { });
        DiagramModel model = new DiagramModel(diagram);
        Dimension size = workspace().getRenderer().measure(model);
        RenderRequest request = new RenderRequest();
        request.model = model;
        request.width = size.width;
        request.height = size.height;
        request.showBackground = true;
        request.showLabels = true;
        request.topLeft = new Rectangle();
        return (BufferedImage) workspace().getRenderer().render(request);
    }

    private List<MirrorSource> shapesOf(String diagramId) {
        ShapeSource source = workspace().getModelContext().getShapeAccessor();
        List<MirrorSource> shapes = new ArrayList<>();
        for (String shapeId : source.getShapeIds()) {
            if (diagramId.equals(source.find(shapeId).getType())) {
                shapes.add(source.find(shapeId));
            }
        }
        return shapes;
    }

    private static MirrorSource end(ShapeSource source, JSONObject shape, String key) {
        JSONObject end = shape.optJSONObject(key);
        return end == null ? null : source.find(end.optString("id"));
    }
}
