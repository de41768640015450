/*
 * Stand-in for the Weibo SDK's resource helper (the SDK is served by no registry): a picture from
 * the app's assets.
 */
package com.sina.weibo.sdk.d;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class g {

	// The asset as a BitmapDrawable, or null when the app has no such asset.
	public static Drawable a(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
			in.close();
			return drawable;
		} catch (IOException e) {
			return null;
		}
	}
}
