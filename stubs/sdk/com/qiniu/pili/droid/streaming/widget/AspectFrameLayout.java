/*
 * Stand-in for PLDroidMediaStreaming's AspectFrameLayout (the SDK is served by no registry): a
 * frame that keeps the camera preview's aspect ratio, filling its space and cropping (FULL).
 */
package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    public enum SHOW_MODE {
        FULL
    }

    private SHOW_MODE showMode = SHOW_MODE.FULL;
    private double aspectRatio;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public void setShowMode(SHOW_MODE mode) {
        showMode = mode;
        requestLayout();
    }

    // Width over height; 0 fills the space as given.
    public void setAspectRatio(double ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0 && showMode == SHOW_MODE.FULL) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The side that falls short of the ratio grows past the space, so the frame covers it.
            if ((double) width / height > aspectRatio) {
                height = (int) (width / aspectRatio);
            } else {
                width = (int) (height * aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
