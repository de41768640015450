/*
 * Thin wrapper around one JSONObject for building a request body: put logs and swallows
 * JSONException, and toString yields the compact JSON text.
 */
package com.app.api.resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对json进行封装方便使用
 *
 */
public class JsonParams {
    private JSONObject json;

    public JsonParams() {
        json = new JSONObject();
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
