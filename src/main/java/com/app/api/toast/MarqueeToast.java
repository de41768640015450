/*
 * Single shared ToastHost that shows each message as a marquee row crossing every attached
 * MarqueeLayout from right to left, at a random height near the top of the screen.
 */
package com.app.api.toast;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.app.api.ActionBarHelper;
import com.app.api.BaseApplication;

public class MarqueeToast extends ToastHost {
    private static ToastHost instance;

    private long startOffset = 0;

    public static ToastHost getInstance() {
        if (instance == null) {
            instance = new MarqueeToast();
        }
        return instance;
    }

    protected MarqueeLayout newLayout(Context context) {
        return new MarqueeLayout(context);
    }

    @Override
    protected void display(View view, CharSequence message, long duration) {
        if (view == null) {
            return;
        }
        displayMarquee((MarqueeLayout) view, message, duration);
    }

    // 通用跑马灯动画
    // 布局增加进去 动画开始播放  动画结束事件 回调去外层移除
    protected void displayMarquee(MarqueeLayout layout, CharSequence message, long duration) {
        // 根据状态栏 位置随机 状态栏下面开始
        int y = (int) (ActionBarHelper.getStatusBarHeight() + (BaseApplication.getScreenHeight() / 3f * Math.random()));
        // Example: a 60 px status bar and a 1920 px screen give y between 60 and 700, since the
        // random term stays under one third of the height.
        Point start = new Point(BaseApplication.getScreenWidth(), y); // 屏幕右侧
        // x 负负 最左侧
        Point end = new Point(-BaseApplication.getScreenWidth(), y);

        layout.scroll(message, startOffset, duration, start, end);
    }

    @Override
    protected long getDuration() {
        // 70 * 100 is 7000 ms, the time a row takes to cross, replacing the base 1500 ms.
        return 70 * 100;
    }

    @Override
    protected View createView(Context context) {
        return newLayout(context);
    }
}
