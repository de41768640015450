/*
 * Tries each status-bar text colour helper in a fixed order, the stock platform helper first and
 * two vendor reflection helpers after. It stops at the first helper that reports success and
 * returns a code for the one that took effect.
 */
package com.z.api.statusbar;

import android.app.Activity;
import android.os.Build;

import com.z.api.statusbar.vendor.AndroidFontHelper;
import com.z.api.statusbar.vendor.MeizuFontHelper;
import com.z.api.statusbar.vendor.MiuiFontHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 状态栏字体颜色设置助手，支持MIUI、Flyme和android
 */
public class StatusBarFontHelper {

    /**
     * 设置状态栏字体颜色，返回生效的系统类型：3 Android、1 MIUI、2 Flyme，失败返回0
     */
    public static int apply(Activity activity, boolean dark) {
        // Below API 19 no helper is tried and 0 is returned.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;

        } else if(new AndroidFontHelper().setAndroidDarkFont(activity, dark)) {
            return 3;

        } else if(new MiuiFontHelper().setMiuiDarkFont(activity, dark)) {
            return 1;

        } else if(new MeizuFontHelper().setMeizuDarkFont(activity, dark)) {
            return 2;
        }

        return 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemType {
    }
}
