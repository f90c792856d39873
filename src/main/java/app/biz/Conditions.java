/*
 * Keeps WHERE fragments and their values in two parallel lists, so apply binds values in the same
 * order as the ? marks appear in build's text.
 */
package app.biz;

import java.util.ArrayList;
import java.util.List;

import app.batch.SqlParams;

/**
 * WHERE conditions with their values: build() gives the SQL text, apply() binds the values in the
 * order the conditions were added.
 */
public class Conditions {
    private final List<String> fragments = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public void add(String fragment, int value) {
        fragments.add(fragment);
        values.add(value);
    }

    public void add(String fragment, String value) {
        fragments.add(fragment);
        values.add(value);
    }

    /** Each element is bound as one value, so the fragment holds one placeholder per element. */
    public void add(String fragment, String[] values) {
        fragments.add(fragment);
        for (String value : values) {
            this.values.add(value);
        }
    }

    /**
     * No fragments gives the empty string, so a caller can append the result unconditionally; two
     * fragments a=? and b=? give " WHERE a=? AND b=?".
     */
    public String build() {
        return fragments.isEmpty() ? "" : " WHERE " + String.join(" AND ", fragments);
    }

    public void apply(SqlParams params) {
        for (Object value : values) {
            // The add methods only ever store Integer or String, so any value that is not an
            // Integer is bound as a String.
            if (value instanceof Integer) {
                params.addInt((Integer) value);
            } else {
                params.addString((String) value);
            }
        }
    }
}
