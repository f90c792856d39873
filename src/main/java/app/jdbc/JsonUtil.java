package app.jdbc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utilities for converting JSON to jsonb.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Recursively remove null characters from strings. A string consisting only of
     * a null character becomes null.
     */
    private static Object sanitizeJson(Object jsonValue) {
        if (jsonValue instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) jsonValue;
            Iterator<String> keysIterator = jsonObject.keys();

            // Get keys first then modify.
            // Not doing so will result in a
            // ConcurrentModificationException.

            ArrayList<String> keys = new ArrayList<>();

            while (keysIterator.hasNext()) {
                keys.add(keysIterator.next());
            }

            for (String key : keys) {
                Object originalObj = jsonObject.get(key);
                Object sanitizedObject = sanitizeJson(originalObj);

                if (sanitizedObject != originalObj) {
                    jsonObject.put(key, sanitizedObject);
                }
            }
        }
        else if (jsonValue instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jsonValue;
            int length = jsonArray.length();

            for (int index = 0; index < length; index++) {
                Object originalObj = jsonArray.opt(index);
                Object sanitizedObj = sanitizeJson(originalObj);
                if (sanitizedObj != originalObj) {
                    jsonArray.put(index, sanitizedObj);
                }
            }
        }
        else if (jsonValue instanceof String) {
            String stringValue = (String) jsonValue;

            if (stringValue.equals("\u0000")) {
                // Prefer null here.
                return null;
            }

            if (stringValue.indexOf("\u0000") >= 0) {
                // Replace null byte.
                return stringValue.replaceAll("\u0000", "");
            }
        }
        return jsonValue;
    }

    /** Puts value under key; a null value is written as JSON null, so the key is always there.
     *
     * @param json  The JSON object.
     * @param key  The key.
     * @param value  A string, number or boolean, or null.
     */
    public static void put(JSONObject json, String key, Object value) {
        json.put(key, value == null ? JSONObject.NULL : value);
    }

    /** Sanitizes jsonValue and returns its JSON.
     *
     * @param jsonValue  A JSON object.
     * @return  The JSON, sanitized.
     */
    public static String toJsonString(JSONObject jsonValue) {
        return sanitizeJson(jsonValue).toString();
    }

    /** Sanitizes jsonValue and returns its JSON.
     *
     * @param jsonValue  A JSON array.
     * @return  The JSON, sanitized.
     */
    public static String toJsonString(JSONArray jsonValue) {
        return sanitizeJson(jsonValue).toString();
    }

    /** Collects the string value of key from each non-null object in the array.
     *
     * @param arrayObj  A JSON array of objects.
     * @param key  The key to read.
     * @return  The values, or null if the array is null or empty.
     */
    public static String[] extractStrings(JSONArray arrayObj, String key) {
        if (arrayObj == null || arrayObj.length() == 0) {
            return null;
        }

        List<String> strings = new ArrayList<>(arrayObj.length());

        forEachNonNull(arrayObj, (JSONObject item, int index) -> {
            strings.add(item.getString(key));
        });

        return strings.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    private static <T> void forEachItem(JSONArray arrayObj, ItemHandler<T> handler) {
        if (arrayObj == null) {
            return;
        }

        int arrayLength = arrayObj.length();

        if (arrayLength == 0) {
            return;
        }

        for (int index = 0; index < arrayLength; index++) {
            handler.handleItem((T) arrayObj.opt(index), index);
        }
    }

    /** For each JSONArray item not null, calls a function.
     *
     * @param arrayObj The JSONArray to use.
     * @param handler  The function to call.
     */
    public static <T> void forEachNonNull(JSONArray arrayObj, ItemHandler<T> handler) {
        forEachItem(arrayObj,
                    (T item, int index) -> {
                        if (item == null) {
                            return;
                        }
                        handler.handleItem(item, index);
                    });
    }

    public static int length(JSONArray arrayObj) {
        return arrayObj != null ? arrayObj.length() : 0;
    }

    public static String[] keyNames(JSONObject jsonValue) {
        Collection<String> keys = new ArrayList<>();
        Iterator<String> keysIterator = jsonValue.keys();
        while (keysIterator.hasNext()) {
            keys.add(keysIterator.next());
        }
        return keys.toArray(new String[keys.size()]);
    }

    /** Returns the corresponding key value (boolean) in JsonObject object.
     *
     * @param jsonObj  The JsonObject object.
     * @param key The key.
     */
    public static boolean getBoolean(JSONObject jsonObj, String key) {
        boolean value = false;

        if (jsonObj.has(key)) {
            Object keyValue = jsonObj.get(key);
            if (keyValue instanceof Boolean) {
                value = (Boolean) keyValue;
            }
        }

        // It's boolean. Otherwise,
        // it will be null and use
        // JsonObject.optBoolean().
        //
        return value ? true : jsonObj.optBoolean(key);
    }
}
