/*
 * Text view preset as a hidden, single-line, centred white label at 10sp on a drawable background.
 * The first instance created also computes pixel sizes shared by all instances from a per-dp pixel
 * factor.
 */
package com.z.api.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;

/**
 * 提示提示
 */
public class NoticeView extends AppCompatTextView {
    private static int smallSize = 0;
    private static int smallMargin = 0;
    private static int largeSize = 0;
    private static int largeMargin = 0;
    private static int mediumMargin = 0;

    public NoticeView(Context context) {
        super(context);
        applyStyle(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    private void applyStyle(Context context) {
        setVisibility(View.INVISIBLE);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.r_fe5941_c9);
        setTextSize(10);
        setMaxLines(1);
        setGravity(Gravity.CENTER);

        // Zero means not yet computed, so the statics are filled once per process. The cast
        // truncates the factor before multiplying: 3.0 gives 21, 45 and 15, while 2.75 gives 14,
        // 30 and 10.
        if (smallSize == 0) {
            smallMargin = smallSize = (int) THApp.oneDpPx * 7;
            largeMargin = largeSize = (int) THApp.oneDpPx * 15;
            mediumMargin = (int) THApp.oneDpPx * 5;
        }
    }
}
