/*
 * Attaches a layout listener to the activity's content root. On every layout pass it compares the
 * visible window bottom with the root view height and sets the content's height to match. The
 * listener holds the instance, so attach needs to return nothing. It must be called after
 * setContentView, because it takes child 0 of android.R.id.content.
 */
package com.app.api.resources;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 透明状态栏下adjustResize不生效，软键盘弹出时由这里把内容高度改为键盘以上的可见高度
 */
public class KeyboardResizer {

	private View child;
	/**
	 * The last visible bottom that was applied. Starting at 0 makes the first layout always apply
	 * a height.
	 */
	private int usableHeightPrevious;

	public static void attach(Activity activity) {
		new KeyboardResizer(activity);
	}

	private KeyboardResizer(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		child = content.getChildAt(0);
		child.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						resize();
					}
				});
	}

	private void resize() {
		Rect r = new Rect();
		child.getWindowVisibleDisplayFrame(r);
		// 内容从窗口顶部(状态栏下面)开始，可用高度即可见区域的底边
		int usableHeight = r.bottom;
		// Skipping unchanged heights keeps the requestLayout below from setting off another layout
		// pass with the same result.
		if (usableHeight != usableHeightPrevious) {
			int fullHeight = child.getRootView().getHeight();
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// 被遮住超过四分之一时认为是软键盘弹出
			if (fullHeight - usableHeight > fullHeight / 4) {
				params.height = usableHeight;
			} else {
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			child.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}
}
