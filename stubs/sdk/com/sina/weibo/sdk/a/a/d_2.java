/*
 * Stand-in for the Weibo share SDK's share API (the SDK is served by no registry). Sharing goes
 * through the Weibo app, which this stand-in cannot reach: it answers as the service does when
 * Weibo is not installed, and reports failure.
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;

public class d_2 {

	d_2() {
	}

	// registerApp
	public boolean a() {
		return false;
	}

	// sendRequest
	public boolean a(Activity activity, e request) {
		return false;
	}
}
