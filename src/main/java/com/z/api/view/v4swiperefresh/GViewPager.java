/*
 * A ViewPager subclass that adds no behavior; its two constructors let it be built in code or
 * inflated from XML.
 */
package com.z.api.view.v4swiperefresh;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GViewPager extends ViewPager {
    public GViewPager(Context context) {
        super(context);
    }

    public GViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
