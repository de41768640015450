/*
 * Static helpers: a random dash-free UUID string, a value that e.a derives from a package's
 * signature, a test for Chinese locales, and a string lookup through b_2 that falls back to an
 * empty string.
 */
package com.sina.weibo.sdk.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Locale;
import java.util.UUID;

public class i {

	public static String a() {
		// A UUID string has 36 characters including 4 dashes, so removing the dashes leaves 32 hex
		// characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	// Digest of the first non-null signature of the package, or null.
	public static String a(Context context, String pkgName) {

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			// Signatures are checked in order and the first non-null byte array wins. An unknown
			// package is caught silently and leads to null.
			for (int i = 0; i < packageInfo.signatures.length; i++) {
				Signature signature = packageInfo.signatures[i];
				byte[] signatureArray = signature.toByteArray();
				if (signatureArray != null) {
					return e.a(signatureArray);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return null;
	}
	
	// True for Chinese locales, and also when the locale cannot be read.
	public static boolean a(Context context) {
		try {
			Locale loc = context.getResources().getConfiguration().locale;
			// The comparisons use exact equality, so zh_CN, zh_TW and plain zh match, while zh_HK
			// or zh_SG do not.
			if (Locale.CHINA.equals(loc) || Locale.CHINESE.equals(loc) || Locale.SIMPLIFIED_CHINESE.equals(loc) || Locale.TAIWAN.equals(loc)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	public static String b(Context context, String key) {
		b_2.a_2 value = b_2.a(context).b(key);
		// A key with no entry gives the empty string rather than null.
		if(value != null) {
			return value.a();
		}
		return "";
	}

	
}
