/*
 * Builds, once at construction, a map from each element's type string to a JSON array of trimmed
 * entries, kept in input order within each type. getGroup returns the stored array itself, or null
 * for a type that never appeared.
 */
package app.diagram.export;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups element entries by their "type" value. Each element is reduced to
 * id/name/begins/ends before grouping.
 */
class TypeGrouper {

    /**
     * Filled only by the constructor; nothing removes entries afterwards.
     */
    private final Map<String, JSONArray> byType = new HashMap<>();

    TypeGrouper(JSONArray items) {
        // A null input leaves the map empty, so every getGroup call returns null.
        if (items != null) {
            int ln = items.length();
            for (int i = 0; i < ln; i++) {
                JSONObject jo = items.getJSONObject(i);
                addObject(jo);
            }
        }
    }

    private void addObject(JSONObject jo) throws NullPointerException, NoSuchElementException {
        // A missing or non-string type, id, name, begins or ends makes org.json's getString throw,
        // which aborts construction of the whole grouper.
        String type = jo.getString("type");
        JSONArray ar = getGroup(type);
        // The first element of a type creates and stores that type's array; later elements of the
        // same type append to it.
        if (ar == null) {
            ar = new JSONArray();
            putGroup(type, ar);
        }
        ar.put(toEntry(jo));
    }

    private JSONObject toEntry(JSONObject obj) throws NoSuchElementException, NullPointerException {
        JSONObject jo2 = new JSONObject();
        String id = obj.getString("id");
        String n = obj.getString("name");
        String b = obj.getString("begins");
        String e = obj.getString("ends");
        jo2.put("id", id);
        jo2.put("name", n);
        jo2.put("begins", b);
        jo2.put("ends", e);
        return jo2;
    }

    private JSONArray putGroup(String type, JSONArray ar) {
        return byType.put(type, ar);
    }

    public JSONArray getGroup(String type) {
        return byType.get(type);
    }

}
