/*
 * ScrollView that reports scroll movement and a settled event to one listener, and can be paused
 * so that parents stop intercepting its touches. Every scroll computation re-arms a 100 ms delayed
 * callback, so the settled event fires only after computeScroll has stopped running for that long.
 * The first onScrollChanged seen while a listener is set is swallowed, and until then no settled
 * callback is armed either. Reflection on a private ScrollView field reads and writes the fling
 * velocity cap.
 */
package com.z.api.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class GScrollView extends ScrollView {
    /**
     * Cleared by the first onScrollChanged that happens while a listener is set, and never reset
     * afterwards.
     */
    private boolean ignoreFirstScroll = true;
    private OnScrollListener scrollListener = null;

    boolean paused = false;
    // 滚动停止时通知一次：最后一帧滚动后100ms内不再重绘即视为停止
    private final Runnable settledNotice = new Runnable() {
        @Override
        public void run() {
            if (scrollListener != null) {
                scrollListener.onScrollSettled();
            }
        }
    };

    public GScrollView(Context context) {
        super(context);
        init(context);
    }

    public GScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (paused) {
            // Re-issued on every event while paused, since ancestors reset the disallow flag at
            // the start of each gesture.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!(scrollListener == null || ignoreFirstScroll)) {
            // Removing first keeps at most one pending callback, so the timer restarts rather than
            // stacking.
            removeCallbacks(settledNotice);
            postDelayed(settledNotice, 100);
        }
    }

    public int getMaximumVelocity() {
        // -1 is returned when the field cannot be read.
        int value = -1;
        Field field = null;
        try {
            field = ScrollView.class.getDeclaredField("mMaximumVelocity");
            field.setAccessible(true);
            value = (int) field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oX, int oY) {
        super.onScrollChanged(x, y, oX, oY);
        if (scrollListener != null) {
            if (ignoreFirstScroll) {
                ignoreFirstScroll = false;
            } else {
                scrollListener.onScrolled(x, y, oX, oY);
            }
        }
    }

    /**
     * If the field name is absent on this platform version, nothing changes beyond a logged trace.
     */
    public void setMaximumVelocity(int maximumVelocity) {
        try {
            Field field = ScrollView.class.getDeclaredField("mMaximumVelocity");
            field.setAccessible(true);
            try {
                field.set(this, maximumVelocity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    public interface OnScrollListener {
        void onScrollSettled();

        void onScrolled(int x, int y, int oldX, int oldY);
    }
}
