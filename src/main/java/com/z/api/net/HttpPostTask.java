/*
 * Performs one JSON POST on an AsyncTask worker thread and hands the raw reply to a
 * ResultCallback, along with extras identifying the request. The constructor builds the request
 * with JSON and auth headers and an empty JsonParams body. send replaces that body and must come
 * before start, which runs doInBackground, fetch and readResponse in turn.
 */
package com.z.api.net;

import android.content.Intent;
import android.os.AsyncTask;

import com.app.api.resources.ApiPaths;
import com.app.api.resources.AppUtils;
import com.app.api.resources.Defaults;
import com.app.api.resources.JsonParams;
import com.app.api.resources.Md5Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPostTask extends AsyncTask {
    private HashMap<String, String> headers;
    private HttpPost req;
    private String url;
    private HttpResponse resp;
    private int resultCode;
    private ResultCallback callback;
    private String body;
    private String id;
    private String urlId;

    public HttpPostTask(String url) {
        // id hashes the URL with the current time, so tasks created in different milliseconds get
        // different values, letting callers match a result to its request. urlId comes from the
        // URL alone and is shared by every task for that URL.
        id = Md5Util.digestString(url + System.currentTimeMillis());
        init(url, id);
    }

    private void init(String url, String id) {
        this.url = url;
        headers = new HashMap<String, String>();
        urlId = Md5Util.digestString(this.url);
        this.id = id;
        req = new HttpPost(this.url);
        req.addHeader("Accept", "application/json");
        req.addHeader("Content-Type", "application/json;charset=utf-8");
        addAuthHeaders();
        // An empty body is installed up front so a request sent without calling send still has an
        // entity.
        send(new JsonParams());
    }

    /**
     * Returns false when the entity cannot be built; in that case this.body is already updated but
     * the request keeps its previous entity.
     */
    private boolean setBody(String body) {
        boolean isSuccess=false;
        try {
            this.body = body;
            // The body goes through AuthHelper.encrypt and is sent as UTF-8.
            StringEntity entity = new StringEntity(AuthHelper.encrypt(this.body), "utf-8");
            req.setEntity(entity);
            isSuccess=true;
        } catch (Exception e) {
        }
        return isSuccess;
    }



    /**
     * Joins reply lines without separators and returns null on any exception. In that case resp
     * and resultCode keep what was set before the failure.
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
     * Runs on the worker thread, so the callback does too. The id, urlId and resultCode extras are
     * added after the header entries, so they replace any header entry with the same name.
     */
    protected String fetch(Integer... integers) {
        String res = readResponse();
        Intent extra = new Intent();
        for (Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> e = iter.next();
            extra.putExtra(e.getKey(), e.getValue());
        }
        extra.putExtra("id", id);
        extra.putExtra("urlId", urlId);
        extra.putExtra("resultCode", resultCode);
        // success comes from ApiPaths.parseResponse, which is called even when res or resp is null.
        boolean success = ApiPaths.parseResponse(res, resp);
        if (callback != null)
            callback.onResult(url, extra, res, success);
        return res;
    }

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

    public boolean send(JsonParams js) {
        return setBody(js.toString());
    }

    public void start() {
        execute(new Integer[]{1000});
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return fetch((Integer[]) objects);
    }
}
