/*
 * Relabels an element record with the names of its classifiers. It looks up the element's own
 * diagram record by id, reads that record's "classifiers" array, resolves each entry's model
 * address through the inherited lookup and joins the names it finds.
 */
package app.diagram.export;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.diagram.DiagramRecord;
import app.log.Logger;

public class ClassifierNameHandler extends ModelHandlerBase {
    public ClassifierNameHandler(ModelSource src) {
        super(src);
    }

    @Override
    public void handle(ElementRecord model) {
        DiagramRecord dr = null;
        // A failed lookup is logged and handled like a missing record, so the method returns
        // without relabelling.
        try {
            dr = findModel(model.id);
        } catch (SQLException e) {
            Logger.error(e);
        }
        if (dr == null) {
            return;
        }
        JSONObject jo = dr.getJson();
        if (jo == null) {
            return;
        }
        JSONArray ar = jo.optJSONArray("classifiers");
        if (ar == null || ar.length() == 0) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        int count = 0;
        int ln = ar.length();
        for (int i = 0; i < ln; i++) {
            JSONObject co = ar.getJSONObject(i);
            String address = co.optString("model-address", null);
            if (address != null) {
                // Reset before each lookup so that a lookup that throws cannot leave the previous
                // record in place and append its name a second time.
                dr = null;
                try {
                    dr = findModel(address);
                } catch (SQLException e) {
                    Logger.error(e);
                }
                if (dr != null) {
                    count++;
                    if (count > 1) {
                        buf.append(", ");
                    }
                    buf.append(dr.getName());
                }
            }
        }
        // With no resolved classifier the label stays untouched. Otherwise, for example, name "x"
        // with classifiers A and B becomes "x : A, B".
        if (count == 0) {
            return;
        }
        String names = buf.toString();
        model.setLabel(new StringBuilder(model.name).append(" : ").append(names).toString());
    }

}
