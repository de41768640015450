/*
 * Performs one GET on an AsyncTask worker thread and hands the raw body, a resultCode extra and
 * ApiPaths.parseResponse's verdict to the callback. Headers, including the token and key, are
 * fixed when the constructor runs. As with any AsyncTask, start may be called only once per
 * instance.
 */
package com.z.api.net;

import android.content.Intent;
import android.os.AsyncTask;

import com.app.api.resources.ApiPaths;
import com.app.api.resources.AppUtils;
import com.app.api.resources.Defaults;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTask extends AsyncTask {
    private HashMap<String, String> headers;
    private HttpGet req;
    private String url;
    private HttpResponse resp;
    private int resultCode;
    private ResultCallback callback;

    public HttpGetTask(String url) {
        init(url);
    }

    private void init(String url) {
        this.url = url;
        headers = new HashMap<String, String>();
        req = new HttpGet(this.url);
        req.addHeader("Accept", "application/json");
        req.addHeader("Content-Type", "application/json;charset=utf-8");
        addAuthHeaders();
    }

    /**
     * Reads the whole body line by line and joins the lines without separators, so a body with
     * lines a and b becomes "ab". On any exception the result is null, and resp and resultCode
     * keep whatever was set before the failure (null and 0 if no response arrived).
     */
    private String readResponse() {
        String res = null;
        HttpClient client = new DefaultHttpClient();
        try {
            resp = client.execute(req);
            resultCode = resp.getStatusLine().getStatusCode();
            ApiPaths.ignore(resultCode);
            BufferedReader r = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));

            StringBuilder total = new StringBuilder("");
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            res = total.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and the response stream with it.
            client.getConnectionManager().shutdown();
        }
        return res;
    }

    /**
     * Runs on the worker thread, so the callback does too. The callback is invoked even when the
     * request failed, with a null result.
     */
    protected String fetch(Integer... integers) {
        String res = readResponse();
        Intent extra = new Intent();
        for (Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> e = iter.next();
            extra.putExtra(e.getKey(), e.getValue());
        }
        extra.putExtra("resultCode", resultCode);

        boolean success = ApiPaths.parseResponse(res, resp);

        if (callback != null)
            callback.onResult(url, extra, res, success);
        return res;
    }

    /**
     * Called from init while the constructor runs, so a subclass override executes before that
     * subclass's own fields are initialised.
     */
    protected void addAuthHeaders() {
        req.addHeader("U-Token", ApiPaths.getToken());
        req.addHeader("device", Defaults.getDevice());
        req.addHeader("device_id", Defaults.getDeviceId());
        req.addHeader("channel", AppUtils.getMetaDataValue("UMENG_CHANNEL"));
        req.addHeader("key", AuthHelper.getKey());
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void start() {
        execute(new Integer[]{1000});
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return fetch((Integer[]) objects);
    }
}
