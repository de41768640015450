/*
 * ViewPager that swallows IllegalArgumentException thrown while handling touches and reports the
 * event as unhandled. It can also toggle the enabled state of refresh containers above a view.
 */
package com.z.api.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;

/**
 * 忽略触屏事件中IllegalArgumentException异常的ViewPager
 */
public class ViewPagerFixed extends ViewPager {
    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchEvent = false;
        try {
            touchEvent = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // On an exception false is returned, so the event is treated as not consumed.
        return touchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return intercepted;
    }

    /**
     * Walks every ancestor up to the root and sets the enabled state on each one that is a
     * SwipeRefreshMessage, not just the nearest.
     */
    public void setParentEnabled(View view, boolean enabled) {
        if (view.getParent() instanceof SwipeRefreshMessage) {
            ((View) view.getParent()).setEnabled(enabled);
        }

        // Recursion stops once the parent is not a View, such as at the view root.
        if (view.getParent() instanceof View) {
            setParentEnabled((View) view.getParent(), enabled);
        }
    }
}
