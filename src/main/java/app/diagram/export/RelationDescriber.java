/*
 * Builds one line such as "A → B (Kind [notes])" from the relation's from and to display info, the
 * formatted category id and the documentation. The text goes into a StringBuilder field, and
 * describe returns its contents.
 */
package app.diagram.export;

import java.util.NoSuchElementException;

import org.json.JSONObject;

import core.text.DisplayNameFormatter;

/**
 * Formats relation metadata from a JSONObject into a human-readable
 * description.
 */
public class RelationDescriber {
    /**
     * Each describe call appends to this same builder, and it is never cleared.
     */
    private final StringBuilder text = new StringBuilder();
    private final JSONObject relation;
    private final String notes;
    private final String kindCode;
    /**
     * Starts as true, so the type is shown unless setShowType(false) is called before describe.
     */
    private boolean showType = true;

    public RelationDescriber(JSONObject relation,
            String documentation, String categoryId) {
        this.relation = relation;
        this.notes = documentation;
        this.kindCode = categoryId;
    }

    private JSONObject findObject(String key) {
        return relation.optJSONObject(key);
    }

    /**
     * Sets whether to include relation type in the output.
     * When false, only names and documentation are shown.
     */
    public void setShowType(boolean show) {
        this.showType = show;
    }

    /**
     * Formats the relation as a two-node description, with an optional type
     * in parentheses and a documentation suffix in brackets.
     */
    public String describe() {
        JSONObject fromInfo = findObject("fromModelDisplayInfo");
        JSONObject toInfo = findObject("toModelDisplayInfo");
        // A missing end node leaves that side empty, so the arrow is still written, for example "
        // → B".
        if (fromInfo != null) {
            append(displayName(fromInfo));
        }
        append(" \u2192 ");
        if (toInfo != null) {
            append(displayName(toInfo));
        }
        // Notes go inside the parentheses when the type is shown, for example "A → B (Kind [n])".
        // Otherwise they follow directly, as in "A → B [n]".
        if (showType) {
            append(" (");
            append(DisplayNameFormatter.getInstance().format(kindCode));
            appendNotes();
            append(")");
        } else {
            appendNotes();
        }
        return toText();
    }

    private void appendNotes() {
        if (notes == null) {
            return;
        }
        // Notes that are blank after trimming add nothing, and the trimmed text is what gets
        // written.
        String trimmedNotes = notes.trim();
        if (trimmedNotes.length() == 0) {
            return;
        }
        append(" [");
        append(trimmedNotes);
        append("]");
    }

    private String displayName(JSONObject node) throws NoSuchElementException {
        String name = node.optString("name", null);
        // A name that is missing or only whitespace becomes "Unnamed " plus the formatted
        // modelType. getString throws org.json's JSONException if modelType is also missing.
        if (name == null || name.trim().length() == 0) {
            String nodeType = node.getString("modelType");
            String readable = DisplayNameFormatter.getInstance().format(nodeType);
            name = "Unnamed " + readable;
        }
        return name;
    }

    private void append(String s) {
        text.append(s);
    }

    private String toText() {
        return text.toString();
    }
}
