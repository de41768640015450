/*
 * Keeps the current share content in static fields that ShareActivity writes and the WeChat, Weibo
 * and QQ helpers read. One setShareInfo call therefore affects the next share on any target.
 */
package com.dw.jm.caijing.share;

import com.app.api.resources.ResStrings;
import com.dw.jm.caijing.R;

public class ShareConfig {
    public static String title = "title";
    public static String summary = "des";
    public static String targetUrl = "url";
    public static String appName = ResStrings.getString(R.string.app_name);
    public static String imageUrl = "";
    public static int iconRes = R.mipmap.ic_launcher;

    /**
     * Resets imageUrl to an empty string and restores the app name and launcher icon, so nothing
     * from an earlier four-argument call carries over.
     */
    public static void setShareInfo(String url, String title, String des) {
        appName = ResStrings.getString(R.string.app_name);
        ShareConfig.targetUrl = url;
        ShareConfig.imageUrl = "";
        ShareConfig.title = title;
        ShareConfig.summary = des;
        iconRes = R.mipmap.ic_launcher;
    }

    public static void setShareInfo(String url, String title, String des, String imageurl) {
        appName = ResStrings.getString(R.string.app_name);
        ShareConfig.targetUrl = url;
        ShareConfig.imageUrl = imageurl;
        ShareConfig.title = title;
        ShareConfig.summary = des;
        iconRes = R.mipmap.ic_launcher;
    }
}
