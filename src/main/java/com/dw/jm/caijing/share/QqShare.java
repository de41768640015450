/*
 * Shares the page held in ShareConfig to QQ through the Tencent SDK, building a new Tencent
 * instance on each call.
 */
package com.dw.jm.caijing.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqShare {

    private static Tencent createTencent(Context context) {
        return Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }

    /**
     * The context must be an Activity, because shareToQQ receives it cast. ShareConfig should be
     * filled by setShareInfo first, or the field defaults are sent.
     */
    public static void shareToQq(Context context, IUiListener callBack) {
        Tencent tencent = createTencent(context);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", ShareConfig.title);
        params.putString("summary", ShareConfig.summary);
        params.putString("targetUrl", ShareConfig.targetUrl);
        params.putString("imageUrl", ShareConfig.imageUrl);
        params.putString("appName", ShareConfig.appName);

        tencent.shareToQQ((Activity) context, params, callBack);
    }
}
