/*
 * Resolves a string resource id through the application context.
 */
package com.app.api.resources;

import com.app.api.BaseApplication;

/**
 * 获取String资源文件内容
 * 
 */
public class ResStrings {

	public static String getString(int resId) {
		return BaseApplication.getContext().getString(resId);
	}
}
