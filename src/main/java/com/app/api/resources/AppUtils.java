/*
 * Static helpers built around the app context from BaseApplication: manifest meta-data and version
 * lookups, a once-per-day flag kept in UserPrefs, guest and logout checks against User, immersive
 * window flags, and the update flow. checkUpdate asks the server for the latest version code and
 * opens UpdateDialog when it is newer. downloadApk fetches the apk whose url is in a version JSON,
 * shows progress on a ProgressBarDialog, and hands the saved file to install, which launches the
 * system installer.
 */
package com.app.api.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.app.api.BaseApplication;
import com.app.api.dialog.ProgressBarDialog;
import com.app.api.dialog.UpdateDialog;
import com.z.api.cache.UserPrefs;
import com.z.api.database.User;
import com.z.api.net.DownloadTask;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.z.api.net.ProgressListener;
import com.z.api.net.ResultCallback;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Six system-UI flags that together hide the status and navigation bars, lay content out
	 * behind them and keep them hidden until the user swipes from an edge. setImmersive ORs them
	 * in and clearImmersive masks only these out, so other flags already on the decor view are
	 * kept.
	 */
	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * 读取AndroidManifest.xml中application下的meta-data，没有时返回null
	 */
	public static String getMetaDataValue(String name) {
		Context context = BaseApplication.getContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all, and get returns
			// null for a missing name; either way the method returns null. Non-string values such
			// as integers come back through toString.
			Object value = info.metaData != null ? info.metaData.get(name) : null;
			return value != null ? value.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * key下记录的时间是今天则返回true；否则记下当前时间并返回false(今天第一次)
	 */
	public static boolean isFirstToday(UserPrefs prefs, String key) {
		Calendar last = Calendar.getInstance();
		// A key that was never written reads as 0, the epoch, which is never today. So the first
		// call on any day stores the current time and returns false, and every later call that day
		// returns true.
		last.setTimeInMillis(prefs.getPrefs().getLong(key, 0));
		Calendar now = Calendar.getInstance();
		// Days are compared by year and day-of-year in the default time zone, so 23:59 and 00:01
		// the next morning count as different days.
		if (last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}
		prefs.edit().putLong(key, now.getTimeInMillis()).apply();
		return false;
	}

	/**
	 * 未登录即游客
	 */
	public static boolean isGuest() {
		return User.getCurrentUser() == null;
	}

	/**
	 * 通知服务器退出登录并清除当前用户
	 */
	public static void logout() {
		// 请求头里的token在创建时就已取好
		HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("logout"));
		task.start();
		// Logging out with nobody logged in only sends the request.
		if (User.getCurrentUser() != null) {
			User.getCurrentUser().logout();
		}
	}

	/**
	 * 沉浸式全屏，隐藏状态栏和导航栏
	 */
	public static void setImmersive(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE_FLAGS);
	}

	/**
	 * 退出沉浸式全屏
	 */
	public static void clearImmersive(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~IMMERSIVE_FLAGS);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static int getVersionCode(Context context) {
		try {
			// checkUpdate compares this against the server's vercode. The value 0 on lookup
			// failure means any server version above 0 is offered as an update.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 检查更新，有新版本时弹出更新对话框
	 *
	 * @param silent 为true时已是最新版本不提示(自动检查)，为false时提示(用户手动检查)
	 */
	public static void checkUpdate(final Context context, final boolean silent) {
		HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("checkVersion"));
		task.setCallback(new JsonResultCallback() {
			@Override
			public void onJsonResult(JSONObject js, boolean success) throws JSONException {
				// A failed request stays silent even when the user asked manually.
				if (!success) {
					return;
				}
				// A reply without a version object throws JSONException out of the callback.
				final JSONObject version = js.getJSONObject("version");
				// An update is offered only when the server's code is strictly greater. Server 12
				// against local 11 shows the dialog; 11 against 11 falls to the toast branch,
				// which silent suppresses.
				if (version.getInt("vercode") > getVersionCode(context)) {
					// The dialog is created and shown on the main looper, whatever thread the
					// callback is delivered on.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							UpdateDialog dialog = new UpdateDialog(context);
							dialog.setVersionInfo(version);
							dialog.show();
						}
					});
				} else if (!silent) {
					BaseApplication.showToast("当前已是最新版本");
				}
			}
		});
		task.start();
	}

	/**
	 * 下载versionInfo中url指向的apk到apk目录，在dialog上显示进度，下载完成后交给系统安装
	 */
	public static void downloadApk(final Context context, JSONObject versionInfo,
			final ProgressBarDialog dialog) {
		DownloadTask task;
		try {
			// Without a url the method returns before the dialog is shown or anything is
			// downloaded.
			task = new DownloadTask(versionInfo.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		task.setSavePath(PathConfig.getPath(PathConfig.APK_CACHE));
		task.setProgressListener(new ProgressListener() {
			@Override
			public void onProgress(long total, long current) {
				// Progress is the downloaded fraction; for example, 512 of 2048 bytes gives 0.25.
				dialog.setProgress((float) current / total);
			}
		});
		task.setCallback(new ResultCallback() {
			@Override
			public void onResult(String url, Intent req, String result, boolean success) {
				// The dialog closes on failure as well as on success. Only a successful result,
				// which is the saved file's path, goes on to install.
				dialog.cancel();
				if (success) {
					install(context, new File(result));
				}
			}
		});
		// Showing the dialog before start gives the progress callbacks a visible dialog to update.
		dialog.show();
		task.start();
	}

	private static void install(Context context, File apk) {
		// The authority must match a FileProvider declared for this package, and the apk directory
		// must be among its shared paths; otherwise getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context,
				context.getPackageName() + ".fileprovider", apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK allows starting from a non-Activity context, and the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
