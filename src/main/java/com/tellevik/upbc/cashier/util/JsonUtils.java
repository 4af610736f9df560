/*
 * Wraps org.json objects so that reading and writing never throw. Parsing bad text gives an empty
 * object, each opt method returns its default when the key is missing or cannot be converted, and
 * each put swallows the JSONException and returns the wrapper for chaining. getJson and getWrapper
 * build wrappers for nested values by reparsing their string form.
 */
package com.tellevik.upbc.cashier.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static final String TAG = "a";

    public static JsonWrapper create() {
        return new JsonWrapper();
    }

    public static JsonWrapper parse(String json) {
        return new JsonWrapper(json);
    }

    public static JsonWrapper getJson(JSONArray array, int position) {
        JsonWrapper wrapper = create();
        // A JSON null element keeps the empty wrapper; an element that is not an object fails to
        // parse and also ends empty.
        if (!array.isNull(position)) {
            try {
                wrapper = parse(array.getString(position));
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        return wrapper;
    }

    public static String getTag() {
        return TAG;
    }

    public static class JsonWrapper {

        public JSONObject json;

        public JsonWrapper() {
            json = new JSONObject();
        }

        public JsonWrapper(String jsonStr) {
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // Falls back to an empty object so json is never null; the getTag and getMessage
                // results are discarded.
                json = new JSONObject();
                getTag();
                e.getMessage();
            }
        }

        public JSONObject toJsonObject() {
            return json;
        }

        public JsonWrapper getWrapper(String key) {
            // A nested object is read back as its JSON text and reparsed; a missing key gives an
            // empty string, which fails to parse and yields an empty wrapper.
            return parse(optString(key, ""));
        }

        public int optInt(String key, int defaultValue) {
            int value = defaultValue;
            try {
                // getInt converts numeric strings, so {"n":"5"} gives 5, while "x" or a missing
                // key gives defaultValue.
                value = json.getInt(key);
            } catch (JSONException e) {
                getTag();
                e.getMessage();
            }
            return value;
        }

        public String optString(String key, String defaultValue) {
            String value = defaultValue;
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                getTag();
                e.getMessage();
            }
            return value;
        }

        public JSONArray optJsonArray(String key) {
            // Starts from an empty array, so a missing or non-array value returns an empty array,
            // not null.
            JSONArray array = new JSONArray();
            try {
                array = json.getJSONArray(key);
            } catch (JSONException e) {
                getTag();
                e.getMessage();
            }
            return array;
        }

        public JsonWrapper putString(String key, String value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                getTag();
                e.getMessage();
            }
            return this;
        }

        public JsonWrapper put(String key, Object obj) {
            try {
                json.put(key, obj);
            } catch (JSONException e) {
                getTag();
                e.getMessage();
            }
            return this;
        }
    }
}
