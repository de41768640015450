package com.z.api.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;

public class EdgeSwipeLayout extends SlidingPaneLayout {
    /**
     * Must be set by an ACTION_DOWN before the first ACTION_MOVE reaches the check below.
     */
    private float[] touchDownPos; // touch point(first) position
    private boolean swipeEnabled = true; // whether edge swiping is enabled
    private boolean swiping = false; // whether a swipe is in progress

    public EdgeSwipeLayout(Context context) {
        super(context);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPos = new float[]{motionEvent.getRawX(), motionEvent.getRawY()};
        }

        // A swipe starts only for a move under raw x 60, counted in pixels and not dp, that has
        // left the down position.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                && motionEvent.getRawX() < 60 // only open in edge
                && (motionEvent.getRawX() != touchDownPos[0]
                    || motionEvent.getRawY() != touchDownPos[1])
                && swipeEnabled) {
            swiping = true;
        }

        // The parent still sees every event. Its result is ignored and its exceptions are only
        // logged.
        try {
            super.onInterceptTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Once true, this stays true until onTouchEvent sees ACTION_UP or ACTION_CANCEL, so later
        // events keep being intercepted.
        return swiping;

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean result = false;
        if (swiping) {
            result = super.onTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                swiping = false;
            }
        }

        return result;
    }


    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
