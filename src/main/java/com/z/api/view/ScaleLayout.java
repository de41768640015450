/*
 * RelativeLayout whose height is its measured width times a ratio read from XML; the ratio
 * defaults to 1, which gives a square.
 */
package com.z.api.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dw.jm.caijing.R;

/**
 * 简单比例 你也可以实现自己自定义的比例.
 * 1.extends ScaleLayout
 * 2.onMeasure里面添加 int n_height = (int) (height * ratio);
 */
public class ScaleLayout extends RelativeLayout {
    float heightRatio;
    float defaultRatio = 1.0f;

    public ScaleLayout(Context context) {
        this(context, null);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout);
        // Index 0 is the first attribute of the ScaleLayout styleable.
        heightRatio = a.getFloat(0, defaultRatio);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores the incoming height spec entirely, e.g. width 360 with ratio 0.5 gives
        // 180, and the cast drops any fraction.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (getDefaultSize(0, widthMeasureSpec)
            * heightRatio));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Children are then measured against exact sizes, so RelativeLayout lays them out within
        // the forced box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
