/*
 * Supplies request-header values from the device: the model name, the ANDROID_ID read through the
 * app context, and a fixed guest token.
 */
package com.app.api.resources;

import android.os.Build;
import android.provider.Settings;

import com.app.api.BaseApplication;

/**
 * 请求头默认值
 */
public class Defaults {

	/**
	 * 设备型号
	 */
	public static String getDevice() {
		return Build.MODEL;
	}

	/**
	 * 设备标识(ANDROID_ID)
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(BaseApplication.getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 游客token
	 */
	public static String getToken() {
		return "";
	}
}
