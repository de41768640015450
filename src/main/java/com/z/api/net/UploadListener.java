/*
 * Reports upload progress and per-file success as a step out of maxStep, then completion with a
 * success flag and a URL array.
 */
package com.z.api.net;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public interface UploadListener {
    public void onProgress(String fileName, double percent, int step, int maxStep);

    public void onSuccess(String fileName, ResponseInfo respInfo, JSONObject data, int step, int maxStep);

    public void onComplete(boolean success, JSONArray urls);
}
