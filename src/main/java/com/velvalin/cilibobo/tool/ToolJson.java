/*
 * Recursively converts org.json values into plain Java collections. json2Map walks the keys of an
 * object, and toJava handles each value, descending into nested objects and arrays.
 */
package com.velvalin.cilibobo.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//! 公共类 Json：对象转为Map，数组转为List，数字一律为Double
public class ToolJson {

    public static Map<String, Object> json2Map(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return json2Map((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (value instanceof Number) {
            // Whole numbers become Double as well, so {"state":200} maps state to 200.0.
            return ((Number) value).doubleValue();
        }
        // JSONObject.NULL becomes null; strings and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
