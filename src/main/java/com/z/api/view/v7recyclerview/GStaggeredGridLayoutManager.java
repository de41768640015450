/*
 * A StaggeredGridLayoutManager that GRecyclerView creates for layout type 2. Its override catches
 * any Exception thrown by the parent's scroll-state handling and prints the trace instead of
 * letting it propagate.
 */
package com.z.api.view.v7recyclerview;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * Staggered grid manager whose onScrollStateChanged(int) never lets an Exception escape.
 */
public class GStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

	public GStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}

	public GStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * 捕获父类抛出的异常，避免崩溃
     */
    @Override
    public void onScrollStateChanged(int state){
        try {
            // Only the parent's work is wrapped, so a failure skips the rest of that call and
            // scrolling continues.
            super.onScrollStateChanged(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
}
