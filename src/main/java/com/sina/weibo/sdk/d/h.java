/*
 * Builds and posts an auto-cancelling status-bar notification. The nested a_2 collects the content
 * intent, ticker, title and text through chained setters. Its a(Context) then assembles a
 * NotificationCompat notification with a small icon, a large icon and a timestamp, and wraps the
 * result in h. The call order is a_2.a(), then the setters, then a(Context), then h.a(id) to post.
 */
package com.sina.weibo.sdk.d;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class h {
	private Context appContext;
	private Notification notification;

	/**
	 * Keeps the application context rather than the caller's own, so holding an h does not keep an
	 * activity alive.
	 */
	private h(Context context, Notification notification) {
		this.appContext = context.getApplicationContext();
		this.notification = notification;
	}

	// Posts the built notification under the given id.
	public void a(int id) {
		if (null != notification) {
			NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting again with the same id replaces the notification already shown under that
			// id.
			manager.notify(id, notification);
		}
	}

	public static class a_2 {

		private PendingIntent contentIntent;
		private String ticker, title;
		private String text;
		private Uri sound;
		private long[] vibrate;

		// Looks up a resource id of the application, 0 if it cannot be resolved.
		private static int a(Context context, String name, String type) {
			// Resources are fetched for this app's own package. getIdentifier itself also returns
			// 0 for an unknown name, so callers only need to test for a non-positive id.
			String packageName = context.getApplicationContext().getPackageName();
			PackageManager packageManager = context.getPackageManager();
			Resources resources = null;
			try {
				resources = packageManager.getResourcesForApplication(packageName);
				return resources.getIdentifier(name, type, packageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public static a_2 a() {
			return new a_2();
		}

		// Small icon: the SDK logo if present, else the system info icon.
		private static int b(Context context) {
			int iconId = a(context, "com_sina_weibo_sdk_weibo_logo", "drawable");
			// The check for a value of zero or less covers the 0 returned when the resource is
			// missing.
			if (iconId <= 0) {
				iconId = android.R.drawable.ic_dialog_info;
			}
			return iconId;
		}

		public a_2 a(PendingIntent contentIntent) {
			this.contentIntent = contentIntent;
			return this;
		}

		public a_2 a(String ticker) {
			this.ticker = ticker;
			return this;
		}

		public a_2 b(String title) {
			this.title = title;
			return this;
		}

		public a_2 c(String text) {
			this.text = text;
			return this;
		}

		public h a(Context context) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// Auto-cancel removes the notification once the user taps it.
			builder.setAutoCancel(true);
			builder.setContentIntent(contentIntent);
			builder.setTicker(ticker);
			builder.setSmallIcon(b(context));
			// The timestamp shown is the moment the notification is built, not the moment it is
			// posted.
			builder.setWhen(System.currentTimeMillis());
			// Sound and vibration are applied only when they are non-null, so otherwise the
			// builder's defaults remain.
			if (sound != null) {
				builder.setSound(sound);
			}
			if (vibrate != null) {
				builder.setVibrate(vibrate);
			}
			// The large icon requires g.a to return a BitmapDrawable; any other type fails the
			// cast.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) g.a(context, "weibosdk_notification_icon.png");
			builder.setLargeIcon(bitmapDrawable.getBitmap());
			builder.setContentTitle(title);
			builder.setContentText(text);
			Notification notification = builder.build();
			return new h(context, notification);
		}

	}

}
