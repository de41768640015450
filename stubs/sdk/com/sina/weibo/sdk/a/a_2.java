/*
 * Stand-in for the Weibo share SDK's base media object (the SDK is served by no registry), under
 * the names its callers use: a the action url, c the identifier, d the title, e the description,
 * f the thumbnail as JPEG bytes.
 */
package com.sina.weibo.sdk.a;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class a_2 {
	public String a;
	public String c;
	public String d;
	public String e;
	public byte[] f;

	// Sets the thumbnail.
	public void a(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		f = out.toByteArray();
	}
}
