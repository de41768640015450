/*
 * Gives every broadcast action in the app a package-scoped name, so a sender and its receivers
 * must pass the same key.
 */
package com.app.api.resources;

import com.app.api.BaseApplication;

/**
 * 广播action注册表，action = 包名 + ".action." + key
 */
public class ActionRegistry {

	public static String getAction(String key) {
		return BaseApplication.getContext().getPackageName() + ".action." + key;
	}
}
