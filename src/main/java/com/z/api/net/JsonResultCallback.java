/*
 * Adapts ResultCallback to JSON: the result string is parsed and passed to onJsonResult, and
 * onFinished always runs last. When the result does not parse, onJsonResult gets null and false
 * instead. An exception thrown by onJsonResult is only printed, so it never triggers that second
 * call.
 */
package com.z.api.net;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResultCallback implements ResultCallback {

    abstract public void onJsonResult(JSONObject js, boolean success) throws JSONException;

    public void onFinished() {
    }

    @Override
    public void onResult(String url, Intent req, String result, boolean success) {
        try {
            JSONObject js = new JSONObject(result);
            try {
                onJsonResult(js, success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                onJsonResult(null, false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            onFinished();
        }
    }
}
