/*
 * Receives a request's URL, an extras Intent, the raw result string and a success flag.
 */
package com.z.api.net;

import android.content.Intent;

/**
 * post/get返回后的回调接口
 *
 */
public interface ResultCallback{

    public void onResult(String url, Intent req, String result, boolean success);
}
