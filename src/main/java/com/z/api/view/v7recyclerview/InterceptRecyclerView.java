/*
 * A GRecyclerView that, when intercepting is enabled, pauses every InterceptRecyclerView and
 * GScrollView ancestor on ACTION_DOWN and resumes them on ACTION_UP or ACTION_CANCEL. A paused
 * instance asks its parents not to intercept touches on each event it dispatches, so the inner
 * list keeps the gesture until it ends.
 */
package com.z.api.view.v7recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.z.api.view.GScrollView;

/**
 * 用于父视图 为ScrollView类，拦截RecyclerView的事件<br>
 * 该 InterceptRecyclerView 或其上层父视图都可以滚动<br>
 * 
 */
public class InterceptRecyclerView extends GRecyclerView {

	boolean interceptEvent = false;
	boolean pause = false;

	public InterceptRecyclerView(Context context) {
		super(context);
	}

	public InterceptRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Recurses up to the root, so every matching ancestor is paused, not just the nearest one.
	 */
	private void pauseParents(View host) {
		if (host instanceof InterceptRecyclerView) {
			((InterceptRecyclerView) host).setPause(true);
		} else if (host instanceof GScrollView) {
			((GScrollView) host).setPause(true);
		}

		if (host.getParent() != null && host.getParent() instanceof View) {
			pauseParents((View) host.getParent());
		}
	}

	private void resumeParents(View host) {
		if (host instanceof InterceptRecyclerView) {
			((InterceptRecyclerView) host).setPause(false);
		} else if (host instanceof GScrollView) {
			((GScrollView) host).setPause(false);
		}

		if (host.getParent() != null && host.getParent() instanceof View) {
			resumeParents((View) host.getParent());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Starts at the parent, so this view's own pause flag is only changed by a descendant or
		// by setPause.
		if (interceptEvent) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null && getParent() instanceof View) {
					pauseParents((View) getParent());
				}
				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (getParent() != null && getParent() instanceof View) {
					resumeParents((View) getParent());
				}
				break;
			}
		}
        // Runs on every event, whether or not intercepting is enabled, so a pause set from below
        // keeps this view's own parents from stealing the gesture.
        requestDisallowInterceptTouchEvent(pause);
		return super.dispatchTouchEvent(ev);
	}

	public void setInterceptEvent(boolean intercept) {
		this.interceptEvent = intercept;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}
}
