/*
 * Uploads one file or byte array through ImageUploader, then posts the resulting URL array, the
 * network type and optional params as JSON to the configured URL; the reply goes to the callback.
 * With useQiniu false, the upload step is skipped and the post carries null URLs. start must come
 * after setFilePath, since the source is chosen when it runs.
 */
package com.z.api.net;

import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.app.api.resources.NetworkUtil;
import com.app.api.resources.PathConfig;
import com.app.api.toast.DismissToast;
import com.dw.jm.caijing.R;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploader {
    private boolean showError = false, useQiniu = true;
    private String url;
    private UploadListener uploadListener;
    private byte[] data;
    private String filePath;
    private JSONObject params = null;
    private ResultCallback callback;

    public FileUploader(String url) {
        this.url = url;
        data = null;
        filePath = null;
    }

    private void submit(JSONArray urls) {
        HttpPostTask post = new HttpPostTask(url);
        JsonParams jp = new JsonParams();
        jp.put("network", NetworkUtil.getNetworkTypeName());
        jp.put("response", urls);
        jp.put("param", params);
        // The body is set before start, because the post task reads it on its worker thread.
        post.send(jp);
        post.setCallback(callback);
        post.start();
    }

    private void uploadToQiniu() {
        ImageUploader uploader = new ImageUploader();
        // showError also turns on the uploader's progress display.
        uploader.setShowProgress(showError);
        // Bytes take precedence over the path; with neither set, no source is given to the
        // uploader.
        if (data != null)
            uploader.setBytesSource(data, ApiPaths.getUrl("getQNKey"), PathConfig.getPath("qiNiuCachePath"));
        else if (filePath != null)
            uploader.setFileSource(filePath, ApiPaths.getUrl("getQNKey"), PathConfig.getPath("qiNiuCachePath"));
        uploader.setListener(new UploadListener() {
            @Override
            public void onProgress(String fileName, double percent, int step, int maxStep) {
                if (uploadListener != null)
                    uploadListener.onProgress(fileName, percent, step, maxStep);
            }

            @Override
            public void onSuccess(String fileName, ResponseInfo respInfo, JSONObject data, int step, int maxStep) {
                if (uploadListener != null)
                    uploadListener.onSuccess(fileName, respInfo, data, step, maxStep);
            }

            @Override
            public void onComplete(boolean success, JSONArray urls) {
                if (uploadListener != null)
                    uploadListener.onComplete(success, urls);
                // The post happens only after the whole upload succeeded. On failure nothing is
                // posted, and a toast appears only when showError is true.
                if (success)
                    submit(urls);
                else if (showError)
                    DismissToast.getInstance().showResource(R.string.pic_upload_fail);
            }
        });
        uploader.start();
    }

    public void start() {
        if (useQiniu)
            uploadToQiniu();
        else
            submit(null);
    }

    public void setFilePath(String path){
        this.filePath = path;
    }
}
