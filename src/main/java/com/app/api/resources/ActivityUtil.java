/*
 * Shared step for an activity's onPause, delegating the keyboard work to KeyboardUtil.
 */
package com.app.api.resources;

import android.app.Activity;

public class ActivityUtil {

	/**
	 * 页面暂停时收起该页面的软键盘
	 */
	public static void onActivityPause(Activity activity) {
		KeyboardUtil.hideKeyboard(activity);
	}
}
