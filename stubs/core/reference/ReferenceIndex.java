// Stand-in for the modelling tool's engine: the linked projects of a workspace by path, read from
// the root's "linkprojects" child ({"projects": [{"id", "path", "projectId"}]}).
package core.reference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.workspace.Workspace;

public class ReferenceIndex {
    private final Map<String, Reference> references = new HashMap<>();

    public ReferenceIndex(Workspace workspace) {
        JSONObject links = workspace.getModelContext().rootModel().findChild("linkprojects");
        JSONArray projects = links == null ? null : links.optJSONArray("projects");
        for (int i = 0; projects != null && i < projects.length(); i++) {
            String path = projects.getJSONObject(i).optString("path");
            references.put(path, new Reference(path));
        }
    }

    public Reference find(String path) {
        return references.get(path);
    }
}
