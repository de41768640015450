/*
 * Sends a webpage link to WeChat chat or Moments using the content in ShareConfig. Both public
 * entry points go through shareWithScene into shareWebpage, which builds the message. It then
 * either sends at once with the app icon as the thumbnail, or first downloads imageUrl and sends
 * from the download callback.
 */
package com.dw.jm.caijing.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.api.resources.ImageCacheUtil;
import com.app.api.resources.ImageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShare {

    public static void shareToSession(Context context) {
        shareWithScene(context, SendMessageToWX.Req.WXSceneSession);
    }

    private static void shareWithScene(Context context, int scene) {
        shareWebpage(context, scene, ShareConfig.iconRes, ShareConfig.title, ShareConfig.summary, ShareConfig.targetUrl, ShareConfig.imageUrl);
    }

    /**
     * A new IWXAPI is created and registered on each call. api and message are final so that the
     * download callback can use them later.
     */
    public static void shareWebpage(Context context, final int scene, int iconRes, String title, String description, String webpageUrl, String imageUrl) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = webpageUrl;
        final WXMediaMessage message = new WXMediaMessage(obj);
        message.title = title;
        message.description = description;
        // A null or empty imageUrl takes the synchronous path with the resource icon, which is the
        // case after the three-argument setShareInfo.
        if (imageUrl == null || "".equals(imageUrl)) {
            Bitmap b = ImageUtils.loadResourceBitmap(context.getResources(), iconRes);
            message.setThumbImage(b);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id. Any scene other than
            // chat is mapped to Moments, so an unknown value shares to the timeline.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            req.scene = (scene != SendMessageToWX.Req.WXSceneSession) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            return;
        }
        // Download the image first and use it as the thumbnail
        ImageCacheUtil.downloadImage(context, imageUrl, new ImageCacheUtil.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                Bitmap b = ImageUtils.loadScaledBitmap(file.getPath(), 500, 100, false);
                message.setThumbImage(b);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                req.scene = (scene != SendMessageToWX.Req.WXSceneSession) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(float v) {

            }
        });
    }

    public static void shareToTimeline(Context context) {
        shareWithScene(context, SendMessageToWX.Req.WXSceneTimeline);
    }
}
