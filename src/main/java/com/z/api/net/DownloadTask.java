/*
 * Downloads one URL to a file on an AsyncTask worker thread. The constructor builds the GET
 * request with JSON and auth headers, so the token and key in effect at that time are the ones
 * sent. start runs doInBackground, which calls fetch, which calls download and then passes the
 * saved path and status code to the callback. Setters for the save path, file name, listener and
 * callback must be called before start, since the worker reads them.
 */
package com.z.api.net;

import android.content.Intent;
import android.os.AsyncTask;

import com.app.api.resources.ApiPaths;
import com.app.api.resources.AppUtils;
import com.app.api.resources.Defaults;
import com.app.api.resources.PathConfig;
import com.app.api.toast.DismissToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask {
    private ProgressListener progressListener;
    private ResultCallback callback;
    private String url;
    private int statusCode;
    private String fileName;
    private HashMap<String, String> headers;
    /**
     * download appends fileName directly to this path, so it must end with a path separator.
     */
    private String savePath = PathConfig.getPath("cache");
    private boolean sizeOnly = false;
    private HttpGet req;

    public DownloadTask(String url) {
        init(url);
    }

    private void addAuthHeaders() {
        req.addHeader("U-Token", ApiPaths.getToken());
        req.addHeader("device", Defaults.getDevice());
        req.addHeader("device_id", Defaults.getDeviceId());
        req.addHeader("channel", AppUtils.getMetaDataValue("UMENG_CHANNEL"));
        req.addHeader("key", AuthHelper.getKey());
    }

    private void init(String url) {
        this.url = url;
        // The default name comes from PathConfig.md5Name of the URL; setFileName replaces it.
        fileName = PathConfig.md5Name(url);
        headers = new HashMap<String, String>();
        req = new HttpGet(this.url);
        req.addHeader("Accept", "application/json");
        req.addHeader("Content-Type", "application/json;charset=utf-8");
        addAuthHeaders();
    }

    /**
     * Runs on the worker thread, so the callback does too. Success means only that the path is
     * non-null. A non-200 status or any exception gives null and false, with the status code (0 if
     * the request itself failed) in the resultCode extra.
     */
    protected String fetch(Integer... integers) {
        String savedPath = download();
        if (callback != null) {
            Intent extra = new Intent();
            for (Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> e = iter.next();
                extra.putExtra(e.getKey(), e.getValue());
            }
            extra.putExtra("resultCode", statusCode);
            callback.onResult(url, extra, savedPath, savedPath != null);
        }
        return savedPath;
    }

    public void start() {
        execute(new Integer[]{1000});
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    protected String download() {
        String res = null;
        HttpClient client = new DefaultHttpClient();
        FileOutputStream out = null;
        try {
            HttpResponse resp = client.execute(req);
            statusCode = resp.getStatusLine().getStatusCode();
            InputStream in = resp.getEntity().getContent();
            // Only a 200 response is saved; any other status leaves the result null without
            // writing a file.
            if (resp.getStatusLine().getStatusCode() == 200) {
                File f = new File(savePath);
                // Creates the whole directory chain if it is missing; a failure here surfaces as
                // an exception when the file is opened below.
                if (!f.exists())
                    f.mkdirs();
                out = new FileOutputStream(new File(savePath + fileName));
                long total = resp.getEntity().getContentLength();
                // When sizeOnly is set, the file is still created but stays empty. The result is
                // then the entity length as text, which is -1 when the length is unknown.
                if (!sizeOnly) {
                    long downloadedLength = 0;
                    int len;
                    byte[] data = new byte[1024];
                    while ((len = in.read(data)) != -1) {
                        out.write(data, 0, len);
                        downloadedLength += len;
                        // Runs on the worker thread for every chunk of up to 1024 bytes. With no
                        // listener, a percentage toast is shown instead. For example, 512 of 2048
                        // bytes shows "25%"; with no length given (-1) no toast is shown.
                        if (progressListener != null)
                            progressListener.onProgress(total, downloadedLength);
                        else if (total > 0)
                            DismissToast.getInstance().show((int) (100L * downloadedLength / total) + "%");
                    }
                    in.close();
                    out.close();
                    // The result path is set only after the whole body has been written and the
                    // streams closed.
                    res = savePath + fileName;
                } else
                    res = total + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and the response stream with it, then the file.
            client.getConnectionManager().shutdown();
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return fetch((Integer[]) objects);
    }
}
