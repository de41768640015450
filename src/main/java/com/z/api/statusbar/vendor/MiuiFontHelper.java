/*
 * Sets or clears a vendor status-bar dark-mode flag by reflectively calling setExtraFlags on the
 * window's runtime class. Any missing class, field or method is caught, logged and reported as
 * false.
 */
package com.z.api.statusbar.vendor;

import android.app.Activity;
import android.view.Window;

import java.lang.reflect.Method;

public class MiuiFontHelper {
    /**
     * 设置小米状态栏字体渲染颜色
     *
     * @param activity 需要设置的activity
     * @param bDark    是否设置状态栏为亮色模式
     * @return 如果设置成功返回true, 否则返回false
     */
    public boolean setMiuiDarkFont(final Activity activity, final boolean bDark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField(
                    "EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags",
                    Integer.TYPE, Integer.TYPE);
                // The second argument is the mask, so passing the flag as the value sets that bit
                // and passing 0 clears only that bit.
                setExtraFlags.invoke(window, bDark ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
