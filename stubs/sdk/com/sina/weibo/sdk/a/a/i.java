/*
 * Stand-in for the Weibo share SDK's factory (the SDK is served by no registry): the share API for
 * an app key.
 */
package com.sina.weibo.sdk.a.a;

import android.content.Context;

public class i {

	public static d_2 a(Context context, String appKey) {
		return new d_2();
	}
}
