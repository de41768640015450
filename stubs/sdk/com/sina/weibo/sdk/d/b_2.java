/*
 * Stand-in for the Weibo SDK's aid task (the SDK is served by no registry). The Weibo server that
 * hands out an app's aid on a device is not rebuilt: the task issues the aid here, once per app
 * key, and keeps it in the app's preferences.
 */
package com.sina.weibo.sdk.d;

import android.content.Context;
import android.content.SharedPreferences;

public class b_2 {

	private final SharedPreferences prefs;

	private b_2(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("weibo_sdk_aid", Context.MODE_PRIVATE);
	}

	public static b_2 a(Context context) {
		return new b_2(context);
	}

	// The aid of the app key.
	public a_2 b(String appKey) {
		String aid = prefs.getString(appKey, null);
		if (aid == null) {
			aid = i.a();
			prefs.edit().putString(appKey, aid).apply();
		}
		return new a_2(aid);
	}

	public static class a_2 {
		private final String a;

		a_2(String aid) {
			a = aid;
		}

		public String a() {
			return a;
		}
	}
}
