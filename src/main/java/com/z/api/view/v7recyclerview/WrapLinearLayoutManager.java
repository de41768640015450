package com.z.api.view.v7recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView 通过这个LinearLayoutManager 可以实现 自适应高度
 * 
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

	/**
	 * 最大可见条目数 默认5个
	 */
	private int maxVisibleItems = 5;
	/**
	 * Output buffer: [0] width, [1] height, margins included. If a measure throws, the previous
	 * child's size stays and is added again.
	 */
	private int[] childSize = new int[2];

	public WrapLinearLayoutManager(Context context) {
		super(context);
	}

	public WrapLinearLayoutManager(Context context, int orientation,boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	/**
	 * 
	 * @param outSize      out 0表示 宽 1表示高
	 */
	private void measureChild(RecyclerView.Recycler recycler, int index, int width, int height, int[] outSize) {
		// The view is measured with getPaddingTop() + getPaddingBottom() as the padding argument and
		// is then returned to the recycler, so measuring leaves no child attached.
		View v = recycler.getViewForPosition(index);
		if (v != null) {
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
			v.measure(width, ViewGroup.getChildMeasureSpec(height, getPaddingTop() + getPaddingBottom(), 
							lp.height));
			
			outSize[0] = v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			outSize[1] = v.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
			
			recycler.recycleView(v);
		}
	}
	
	/**
	 * Wraps content: only the first maxVisibleItems (5) items are measured. Example: vertical, ten
	 * items 100px tall with 10px margins gives 5 × 110 = 550.
	 */
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int widthSize = 0;
		int heightSize = 0;
		
		/** 水平 */
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		/** 垂直 */
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightSpec);
		
		for (int i = 0; i < getItemCount() && i < maxVisibleItems ; i++) {
			try {
				measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			// Sizes add up along the orientation; the cross size comes from the first item only.
			if (getOrientation() == HORIZONTAL) {//水平view 需要在水平方向上累加
				widthSize = widthSize + childSize[0];
				if (i == 0) {
					heightSize = childSize[1];
				}
			} else {
				//如果是竖直方向上的view 则需要在 竖直方向上累加
				heightSize = heightSize + childSize[1];
				if (i == 0) {
					widthSize = childSize[0];
				}
			}
		}
		
		// EXACTLY overrides the sum; AT_MOST clamps it to the parent's limit.
		switch (heightMode) {
		case View.MeasureSpec.EXACTLY:
			heightSize = heightSpecSize;
			break;
		case View.MeasureSpec.AT_MOST:
			heightSize = Math.min(heightSize, heightSpecSize);
			break;
		}
		
		// 宽度直接传入 widthSpec
		setMeasuredDimension(widthSpec, heightSize);
	}
	
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
	}
}
