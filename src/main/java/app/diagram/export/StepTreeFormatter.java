package app.diagram.export;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Formats a hierarchical step tree from JSON into numbered text.
 * Subclasses control the JSON key used to find child nodes.
 */
public class StepTreeFormatter {
    private final JSONObject root;
    /**
     * This is the default child key returned by childrenKey.
     */
    private static final String stepsKey = "steps";

    public StepTreeFormatter(JSONObject stepHierarchy) {
        this.root = stepHierarchy;
    }

    /**
     * Formats the step hierarchy as numbered text.
     */
    public String format() {
        return formatSteps(root, "", 0);
    }

    private String stepName(JSONObject step) {
        return step.optString("name", "");
    }

    /**
     * Recursively formats steps, returning a string with
     * hierarchical numbering (e.g., "1.", "1.1.", "1.1.2.").
     */
    private String formatSteps(JSONObject parent, String prefix, int depth) {
        // A missing or empty child array yields "", which the caller uses to skip the nested
        // block. For example, the second child of step 1 is numbered "1.2.".
        final String empty = "";
        String text = empty;
        JSONArray steps = parent.optJSONArray(childrenKey(parent));
        if (steps == null) {
            return text;
        }
        int n = steps.length();
        if (n == 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            JSONObject step = steps.getJSONObject(i);
            // Siblings are separated by newlines, and there is no trailing newline.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            String sname = stepName(step);
            String curprefix = prefix + (i + 1) + ".";
            sb.append(curprefix);
            sb.append(" ");
            sb.append(sname);
            String subSteps = formatSteps(step, curprefix, depth + 1);
            if (subSteps.length() > 0) {
                sb.append("\n");
                // The nested block starts on a new line with four spaces per level, added depth+1
                // times. For example, there are four spaces under a top-level step.
                for (int j = 0; j <= depth; j++) {
                    sb.append("    ");
                }
                sb.append(subSteps);
            }
        }
        text = sb.toString();
        return text;
    }

    /**
     * Returns the JSON key used to find step children.
     * Subclasses may override to use a different key.
     *
     * @param step the step whose children are being read
     * @return the JSON key for the children array
     */
    protected String childrenKey(JSONObject step) {
        return stepsKey;
    }
}
