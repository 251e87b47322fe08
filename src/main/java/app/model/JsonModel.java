/*
 * Wraps a JSONObject with lookups that return null instead of throwing, and converts JSON values
 * into plain Java maps and lists; subclasses read fields through these.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonModel {
    public JSONObject json;

    public JsonModel(String data) {
        // Any exception while parsing, such as from malformed text, leaves an empty object, so
        // later lookups simply report missing keys.
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            json = new JSONObject();
        }
    }

    public JsonModel() {
        json = new JSONObject();
    }

    public boolean ContainsKey(String key) {
        return json.has(key);
    }

    public Object GetValue(String key) {
        try {
            return json.get(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key makes the library throw JSONException, which is turned into null here.
     */
    public String GetString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJavaValue(array.get(i)));
        }
        return list;
    }

    @Override
    public String toString() {
        if (json == null)
            return "";
        return json.toString();
    }

    /**
     * Recurses depth-first: JSON null becomes Java null, objects become HashMaps and arrays become
     * Lists, so {"a":[1,null]} yields a map from a to a list of 1 and null; other values pass
     * through unchanged.
     */
    public final Object toJavaValue(Object object) throws JSONException {
        if (object == JSONObject.NULL) {
            return null;
        } else if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJavaValue(jsonObject.get(key)));
            }
            return map;
        } else if (object instanceof JSONArray) {
            return toList((JSONArray) object);
        } else {
            return object;
        }
    }
}
