/*
 * Toggles a dark-icon bit in a vendor-specific integer field of the window's layout params,
 * reached by reflection, then re-applies the params. It returns false when the window is absent or
 * either field does not exist on this platform.
 */
package com.z.api.statusbar.vendor;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class MeizuFontHelper {
    /**
     * 设置魅族状态栏字体渲染颜色
     *
     * @param activity 需要设置的activity
     * @param bDark    是否设置状态栏为亮色模式
     * @return 如果设置成功返回true, 否则返回false
     */
    public boolean setMeizuDarkFont(Activity activity, boolean bDark) {

        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static constant, hence the null receiver; the instance field on lp
                // holds the live flags that get masked.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (bDark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changing lp alone has no visible effect until it is handed back to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
