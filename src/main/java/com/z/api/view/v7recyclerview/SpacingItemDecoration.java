/*
 * Computes the offsets around each item. Left and right come from the horizontal spacing, split by
 * the item's span column; the first-row top comes from topSpacing; the bottom is defaultSpacing,
 * or bottomSpacing for the last row. Each setter turns on the matching include flag, so a newly
 * constructed instance gives every item zero offsets until its setters are called.
 */
package com.z.api.view.v7recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 条目间距装饰，支持线性、网格和瀑布流布局
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int defaultSpacing;
    private boolean includeBottom;
    private boolean includeEdge;
    private boolean includeStart;
    private boolean includeTop;


    /**
     * Only consulted for managers without spans, where it decides whether items get right spacing.
     */
    private int orientation = 1;
    /**
     * 水平
     */
    private int spacing;
    private int topSpacing;
    private int bottomSpacing;


    public SpacingItemDecoration() {
        spacing = 0;
        defaultSpacing = 0;
        topSpacing = 0;
        bottomSpacing = 0;
        includeEdge = false;
        includeStart = false;
        includeTop = false;
        includeBottom = false;
    }

    /**
     * 竖直
     */
    public void setDefaultSpacing(int spacing) {
        defaultSpacing = spacing;
        setIncludeEdge(true);
        
        // If setTopSpacing was called first, its value is kept here; if it is called afterwards,
        // it replaces this copy.
        if (topSpacing == 0) {
            topSpacing = defaultSpacing;
        }
        setIncludeTop(true);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        /** 水平距离 */
        int halfSpacing = spacing / 2;
        // Together the two halves make the full gap even when spacing is odd: with spacing 5,
        // halfSpacing is 2 and leftSpacing is 3, so one column's right plus the next column's left
        // gives 5.
        int leftSpacing = spacing - halfSpacing;
        // Stays -1 for managers without spans, such as LinearLayoutManager, which sends them to
        // the single-item branch below.
        int spanIndex = -1;
        int spanCount = 1;
        /** 垂直距离 */
        int margin = this.defaultSpacing;

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) parent.getLayoutManager();
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) layoutParams).getSpanIndex();
            spanCount = manager.getSpanCount();
        } else if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            spanIndex = ((GridLayoutManager.LayoutParams) layoutParams).getSpanIndex();
            spanCount = manager.getSpanCount();
        }


        int top = 0;
        // Every item gets the vertical default below it unless it falls in the last row.
        int bottom = margin;
        final int left;
        final int right;

        // With includeTop, views whose adapter position is below spanCount get topSpacing; all
        // others get 0 on top.
        if (includeTop && parent.getChildAdapterPosition(view) < spanCount) {
            top = topSpacing;
        }
        // Example: 10 items, 3 spans; positions 7, 8, 9 give 2, 1, 0 < 3. bottomSpacing then
        // replaces defaultSpacing, even when 0.
        if (includeBottom && state.getItemCount() - parent.getChildAdapterPosition(view) - 1 < spanCount) {
            bottom = bottomSpacing;
        }



        // Example with spacing 10, 3 spans and both flags on: column 0 gets left 10 and right 5,
        // column 1 gets 5 and 5, and column 2 gets 5 and 10, so every gap and both outer edges are
        // 10.
        if (spanIndex != -1) {
        	if (spanCount == 1) {		//单列
                left = includeStart ? spacing : 0;
                right = includeStart ? spacing : 0;
            } else if (spanIndex == 0) {	//多列_第1列
                left = includeStart ? spacing : 0;
                right = includeEdge ? halfSpacing : 0;
            } else if (spanIndex == spanCount - 1) {	//多列_最后列
                left = includeEdge ? leftSpacing : 0;
                right = includeStart ? spacing : 0;
            } else {
                left = includeEdge ? leftSpacing : 0;
                right = includeEdge ? halfSpacing : 0;
            }
        } else {
            //单独1个条目设置
            left = 0;
            // In a horizontal linear list each item gets spacing on its right only; in a vertical
            // one it gets no side offsets.
            if (this.orientation == LinearLayoutManager.HORIZONTAL) {
                right = spacing != 0 ? spacing : 0;
            } else {
                right = 0;
            }
            
        }

        outRect.set(left, top, right, bottom);
    }

    public void setIncludeBottom(boolean includeBottom) {
        this.includeBottom = includeBottom;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    public void setIncludeStart(boolean includeStart) {
        this.includeStart = includeStart;
    }

    public void setIncludeTop(boolean includeTop) {
        this.includeTop = includeTop;
    }

    /** 0:横向 1:纵向*/
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Turning on includeBottom means the last row uses this value instead of defaultSpacing, even
     * when it is 0.
     */
    public void setBottomSpacing(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
        setIncludeBottom(true);

    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        setIncludeStart(true);
    }

    public void setTopSpacing(int topSpacing) {
        this.topSpacing = topSpacing;
        setIncludeTop(true);

    }


}
