/*
 * Shares the ShareConfig content to Weibo. shareToWeibo loads the app icon, buildMessage fills an
 * h with the title, summary, icon and url, and sendWeibo wraps it in a request and passes it to
 * the SDK API with the launching Activity.
 */
package com.dw.jm.caijing.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.app.api.resources.ImageUtils;
import com.sina.weibo.sdk.a.e;
import com.sina.weibo.sdk.a.f;
import com.sina.weibo.sdk.a.h;

public class WeiboShare {

    private static h buildMessage(String title, String text, Bitmap thumb, String url, String des) {
        h mediaObject = new h();
        mediaObject.c = com.sina.weibo.sdk.d.i.a();
        mediaObject.d = title;
        mediaObject.e = text;
        mediaObject.a(thumb);
        mediaObject.a = url;
        mediaObject.g = des;
        return mediaObject;
    }

    public static void shareToWeibo(Context context) {
        final Bitmap b = ImageUtils.loadResourceBitmap(context.getResources(), ShareConfig.iconRes);
        h mediaMessage = buildMessage(ShareConfig.title, ShareConfig.summary, b, ShareConfig.targetUrl, ShareConfig.summary);
        sendWeibo(context, mediaMessage);
    }

    /**
     * Chooses the cast for weiboMessage.a from the runtime type of o, checking in order so the
     * first match decides. Anything that matches none of the checks is cast to a_2 and throws
     * ClassCastException if it is not one.
     */
    private static void sendWeibo(Context context, Object o){
        com.sina.weibo.sdk.a.a.d_2 weiboShareAPI = com.sina.weibo.sdk.a.a.i.a(context, "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.a();
        com.sina.weibo.sdk.a.i weiboMessage = new com.sina.weibo.sdk.a.i();
        if (o instanceof e) {
            weiboMessage.a = (e)o;
        } else if (o instanceof com.sina.weibo.sdk.a.c_2) {
            weiboMessage.a = (com.sina.weibo.sdk.a.c_2)o;
        } else if (o instanceof h) {
            weiboMessage.a = (h)o;
        } else if (o instanceof com.sina.weibo.sdk.a.d_2) {
            weiboMessage.a = (com.sina.weibo.sdk.a.d_2)o;
        } else if(o instanceof f){
            weiboMessage.a = (f) o;
        } else {
            weiboMessage.a = (com.sina.weibo.sdk.a.a_2)o;
        }
        com.sina.weibo.sdk.a.a.e request = new com.sina.weibo.sdk.a.a.e();
        // The request id is the current time in milliseconds, and context must be an Activity for
        // the final call.
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = weiboMessage;
        weiboShareAPI.a((Activity) context, request);
    }
}
