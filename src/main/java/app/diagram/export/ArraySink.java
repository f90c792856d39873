/*
 * Callback that receives a type name with its JSON array.
 */
package app.diagram.export;

import org.json.JSONArray;

public interface ArraySink {

    void accept(String type, JSONArray ar);
}
