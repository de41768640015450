/*
 * Reports the active connection as its type and subtype names joined by a space, for example
 * "MOBILE LTE", or an empty string when no network is active.
 */
package com.app.api.resources;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.api.BaseApplication;

public class NetworkUtil {
	/**
	 * 获取当前网络状态<br>
	 *
	 * typeName subTypeName
	 *
	 */
	public static String getNetworkTypeName() {
		ConnectivityManager connectMgr = (ConnectivityManager) BaseApplication
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.getTypeName() + " "
					+ mNetworkInfo.getSubtypeName();
		}
		return "";
	}
}
