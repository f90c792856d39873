/*
 * Turns one element into a ResolvedReference, choosing how to fill it by the exact type string:
 * "File", "Folder", "Diagram", "Shape" or "Model Element". File and folder labels come from the
 * local file system. Diagram, shape and model element data is parsed as JSON, resolved through the
 * injected lookups, and rebuilt as a path by PathBuilder. Any other type passes through with its
 * given name and data. The id, type and description are copied as given, and JSON errors are
 * logged rather than thrown.
 */
package app.diagram.export;

import java.io.File;
import java.text.ParseException;

import javax.swing.filechooser.FileSystemView;

import org.json.JSONObject;

import app.diagram.DiagramHeader;
import app.diagram.DiagramInfo;
import app.diagram.DiagramInfoSource;
import app.diagram.DiagramLookup;
import app.diagram.DiagramRecord;
import app.diagram.DiagramSource;
import app.jdbc.PathBuilder;
import core.io.PathUtil;
import app.log.Logger;

/**
 * Resolves human-readable labels and hierarchical paths for elements.
 * Handles file, folder, diagram, shape, and model element types.
 */
public class ElementDescriptor {
    private final String type;
    private final String id;
    private final String data;
    private final String description;
    private final String displayName;
    private final DiagramSource modelElementLookup;
    private final DiagramLookup diagramLookup;
    private final DiagramInfoSource shapeLookup;
    private final String projectKey;
    private final String branchKey;

    public ElementDescriptor(String elementType, String elementId,
            String elementData, String elementDescription, String name,
            DiagramSource modelElementLookup, DiagramLookup diagramLookup, DiagramInfoSource shapeLookup,
            String projectKey, String branchKey) {
        this.type = elementType;
        this.id = elementId;
        this.data = elementData;
        this.description = elementDescription;
        this.displayName = name;
        this.modelElementLookup = modelElementLookup;
        this.diagramLookup = diagramLookup;
        this.shapeLookup = shapeLookup;
        this.projectKey = projectKey;
        this.branchKey = branchKey;
    }

    /**
     * Produces a {@link ResolvedReference} with display name and hierarchical
     * path, resolved according to the element's type.
     */
    public ResolvedReference describe() {
        // fullPath is set only in the diagram, shape and model element branches.
        String fullPath = null;
        String outId = id;
        String outType = type;
        String outData = data;
        String label = displayName;
        String outDescription = description;

        // fullPath and nodeType stay null unless the element is resolved
        String nodeType = null;

        // For File and Folder, only the label changes. data is read as a path, converted by
        // PathUtil, and shown with the system display name; outData keeps the raw data.
        if ("File".equals(type) || "Folder".equals(type)) {
            String localPath = PathUtil.toLocalPath(data);
            File f = new File(localPath);
            label = FileSystemView.getFileSystemView().getSystemDisplayName(f);
        } else if ("Diagram".equals(type)) {
            // Cleared first, so a diagram that is missing or has bad JSON yields empty data rather
            // than the raw JSON.
            outData = "";
            try {
                String diagramId = new JSONObject(data).getString("id");
                DiagramHeader info = resolveDiagram(diagramId);
                if (info != null) {
                    label = info.getName();
                    outData = PathBuilder.buildPath(projectKey, branchKey, info.getType(), label, diagramId);
                    fullPath = outData;
                }
            } catch (org.json.JSONException e) {
                Logger.error(e);
            }
        } else if ("Shape".equals(type)) {
            outData = "";
            try {
                JSONObject dataObj = new JSONObject(data);
                String address = dataObj.getString("address");
                DiagramInfo info = resolveShape(address);
                if (info != null) {
                    label = info.getName();
                    String ctxId = info.getType();
                    DiagramHeader dInfo = resolveDiagram(ctxId);
                    if (dInfo != null) {
                        DiagramRecord elemInfo = resolveModelElement(info.getPath());
                        if (elemInfo != null) {
                            outData = PathBuilder.buildNestedPath(projectKey, branchKey,
                                    dInfo.getType(), dInfo.getName(),
                                    elemInfo.getType(),
                                    elemInfo.getName(),
                                    elemInfo.getPath(), ctxId);
                            nodeType = elemInfo.getSource();
                            fullPath = outData;
                        }
                    }
                }
            } catch (org.json.JSONException e) {
                Logger.error(e);
            }
        } else if ("Model Element".equals(type)) {
            outData = "";
            try {
                JSONObject dataObj = new JSONObject(data);
                String address = dataObj.getString("address");
                DiagramRecord elemInfo = resolveModelElement(address);
                if (elemInfo != null) {
                    label = elemInfo.getName();
                    JSONObject modelElem = elemInfo.getJson();
                    if (modelElem != null) {
                        String proj = projectKey;
                        String branch = branchKey;
                        String viewId = modelElem.optString("_masterViewId", null);
                        if (viewId == null) {
                            outData = PathBuilder.buildNestedPath(proj, branch,
                                    "model", "root", elemInfo.getType(),
                                    label, elemInfo.getPath(), null);
                        } else {
                            // With a master view, the diagram type, name and id come from
                            // ReferenceResolver. If it returns null, outData stays empty.
                            ReferenceResolver m = new ReferenceResolver(viewId, shapeLookup, diagramLookup);
                            PathUpdate r = m.resolve();
                            if (r != null) {
                                String diagramType = r.diagramType;
                                String diagramName = r.diagramName;
                                outData = PathBuilder.buildNestedPath(proj, branch,
                                        diagramType, diagramName,
                                        elemInfo.getType(),
                                        label,
                                        elemInfo.getPath(), r.diagramId);
                            }
                        }
                        // This runs whenever the element's JSON is present, so fullPath can be the
                        // empty string when the master view did not resolve.
                        fullPath = outData;
                        nodeType = elemInfo.getSource();
                    }
                }
            } catch (org.json.JSONException e) {
                Logger.error(e);
            }
        }
        // The id, type and description always pass through unchanged.
        return new ResolvedReference(outId, label, outData,
                outType, outDescription, fullPath, nodeType);
    }

    /**
     * A null result from any of these lookups leaves the matching branch above with empty data.
     */
    private DiagramRecord resolveModelElement(String modelElementId) {
        return modelElementLookup.resolve(modelElementId);
    }

    private DiagramInfo resolveShape(String shapeId) {
        return shapeLookup.resolve(shapeId);
    }

    private DiagramHeader resolveDiagram(String diagramId) {
        return diagramLookup.findTemplate(diagramId);
    }
}
