/*
 * Toggles SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on an activity's decor view. From Android 6.0 on, this
 * makes the status bar draw dark icons for a light background.
 */
package com.z.api.statusbar.vendor;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class AndroidFontHelper {
    /**
     * 设置Android 6.0及以上状态栏字体渲染颜色
     *
     * @param activity 需要设置的activity
     * @param bDark    是否设置状态栏为亮色模式
     * @return 如果设置成功返回true, 否则返回false
     */
    public boolean setAndroidDarkFont(Activity activity, boolean bDark) {
        boolean result = false;
        Window window = activity.getWindow();
        // Below API 23 the flag does not exist, so nothing is changed and false is returned.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only this one flag changes; any others already set on the decor view are kept.
            int flags = decor.getSystemUiVisibility();
            if (bDark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
            result = true;
        }
        return result;
    }
}
