/*
 * Stand-in for the QQ open SDK's Tencent (the SDK is served by no registry). Sharing goes through
 * the QQ app, which this stand-in cannot reach: it answers as the service does when QQ is not
 * installed, with an error to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not installed", null));
    }
}
