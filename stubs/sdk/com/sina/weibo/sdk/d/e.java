/*
 * Stand-in for the Weibo SDK's MD5 helper (the SDK is served by no registry).
 */
package com.sina.weibo.sdk.d;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class e {

	// The MD5 digest of the bytes as 32 lowercase hex digits.
	public static String a(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
