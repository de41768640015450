/*
 * Stand-in for XTabLayout (com.androidkun:XTabLayout, served by no registry): the design library's
 * TabLayout, which does the work, plus the number of tabs that share its width.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class XTabLayout extends TabLayout {

    private int xTabDisplayNum;

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The number of tabs shown across the width; 0 leaves the tab widths to TabLayout.
    public void setxTabDisplayNum(int num) {
        xTabDisplayNum = num;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (xTabDisplayNum > 0) {
            int tabWidth = MeasureSpec.getSize(widthMeasureSpec) / xTabDisplayNum;
            ViewGroup strip = (ViewGroup) getChildAt(0);
            for (int i = 0; i < strip.getChildCount(); i++) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) strip.getChildAt(i).getLayoutParams();
                params.width = tabWidth;
                params.weight = 0;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
