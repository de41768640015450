/*
 * Static post methods wrap arguments in a Message whose what code picks a case in uiHandler: 0
 * toast, 1 plain two-button dialog, 2 logout-forcing dialog, 1001 NoPowerDialog, 2000 web-view
 * dialog, 3000 login screen, 4000 news dialog. Every case but 0 skips its work when contextStack
 * is empty. Static currentDialog and loginDialogKey carry dialog state from one message to the
 * next.
 */
package com.dw.jm.caijing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.app.api.BaseApplication;
import com.app.api.WebViewActivity;
import com.app.api.dialog.TwoButtonDialog;
import com.app.api.dialog.WebViewDialog;
import com.z.api.cache.UserPrefs;
import com.app.api.toast.TopToast;
import com.app.api.resources.AppUtils;
import com.z.api.view.Lifecycle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Application that routes UI requests from any thread through uiHandler, so dialogs, toasts and
 * login screens are shown from its handleMessage.
 */
public class THApp extends BaseApplication {

	/**
	 * Non-null while a logout-forcing dialog from case 2 is open; it holds that dialog's context
	 * string and is cleared only by its OK button.
	 */
	private static String loginDialogKey = null;
	/**
	 * Last dialog shown by case 1, cancelled before the next case-1 dialog so only one stays up.
	 */
	private static Dialog currentDialog = null;

	public static Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = null;
			switch (msg.what) {
			case 0:
				try {
					TopToast.makeTopToast(BaseApplication.getCurrentContext(),
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Shows a web page dialog; obj is either a JSONObject with a url field or anything
			// whose toString is the URL.
			case 2000:
				if (!contextStack.isEmpty())
					try {
						String url;
						if (msg.obj instanceof JSONObject) {
							url = ((JSONObject) msg.obj).getString("url");
						} else {
							url = msg.obj.toString();
						}
						UserPrefs pref = new UserPrefs("activity_dialog");
						// The prefs keep one timestamp per URL: a known URL is skipped when
						// AppUtils.isFirstToday returns true, and a new URL gets the current time
						// stored before its first showing.
						if (pref.getPrefs().contains(url)) {
							if (AppUtils.isFirstToday(pref, url)) {
								break;
							}
						} else {
							pref.edit().putLong(url, System.currentTimeMillis())
									.apply();
						}
						WebViewDialog dialog = new WebViewDialog(
								BaseApplication.getCurrentContext(), url);
						dialog.setJsListener(new Lifecycle() {

							@Override
							public void onJsBack() {
								dialog.cancel();
							}

							@Override
							public void onJsOk() {
								dialog.cancel();
							}
						});
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			// Plain message dialog; obj is a MessagePayload whose content is a String or a
			// JSONArray.
			case 1:
				if (!contextStack.isEmpty())
					try {
						if (currentDialog != null)
							currentDialog.cancel();
						final TwoButtonDialog dialog = new TwoButtonDialog(
								contextStack.peek());
						MessagePayload dpayload = (MessagePayload) msg.obj;
						if (dpayload.content instanceof String) {
							dialog.setContentText(dpayload.content
									.toString());
						} else if (dpayload.content instanceof JSONArray) {
							JSONArray carray = (JSONArray) dpayload.content;
							String content = "";
							// Each line ends in a newline, so ["a","b"] becomes "a\nb\n"; other
							// content types leave the text unset.
							for (int i = 0; i < carray.length(); ++i) {
								content += carray.getString(i) + "\n";
							}
							dialog.setContentText(content);
						}
						// With extra holding url and title, the cancel button opens them in
						// WebViewActivity; a missing key throws JSONException, which is caught, so
						// the dialog is never shown.
						if (dpayload.extra instanceof JSONObject) {
							final String url = ((JSONObject) dpayload.extra)
									.getString("url");
							final String title = ((JSONObject) dpayload.extra)
									.getString("title");
							dialog.setCancelListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											contextStack.peek(),
											WebViewActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("title", title);
									contextStack.peek().startActivity(intent);
								}
							});
						}
						dialog.show();
						currentDialog = dialog;
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			// Logout-forcing dialog; skipped for guests and while loginDialogKey marks one already
			// open, so repeated messages show one dialog.
			case 2:
				if (!contextStack.isEmpty())
					try {
						if (loginDialogKey == null
								&& !AppUtils.isGuest()) {
							final Context context = contextStack.peek();
							final TwoButtonDialog dialog = new TwoButtonDialog(
									context);
							MessagePayload lpayload = (MessagePayload) msg.obj;
							if (lpayload.content instanceof String) {
								dialog.setContentText(lpayload.content
										.toString());
							} else if (lpayload.content instanceof JSONArray) {
								JSONArray carray = (JSONArray) lpayload.content;
								String content = "";
								for (int i = 0; i < carray.length(); ++i) {
									content += carray.getString(i) + "\n";
								}
								dialog.setContentText(content);
							}
							// OK logs out, clears loginDialogKey so a later message can show a new
							// dialog, and opens LoginActivity from the same context.
							dialog.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									AppUtils
											.logout();
									loginDialogKey = null;
									dialog.cancel();
									Intent intent = new Intent(context,
											LoginActivity.class);
									context.startActivity(intent);
								}
							});
							// Cancel is hidden. With setCancelable(false) as well, OK (which
							// logs out) is the only way out.
							dialog.setCancelVisibility(View.INVISIBLE);
							dialog.setCancelable(false);
							dialog.show();
							loginDialogKey = context.toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			// A news id equal to the stored one is skipped when isFirstToday returns true; a new
			// id stores id and current time. The stored id defaults to 0, so a news id of 0 counts
			// as already stored.
			case 4000:
				if (!contextStack.isEmpty()) {
					try {
						JSONObject news = (JSONObject) msg.obj;
						UserPrefs pref = new UserPrefs("news", true);
						if (pref.getPrefs().getInt("id", 0) == news.getInt("id")) {
							if (AppUtils.isFirstToday(pref,
									"news")) {
								break;
							}
						} else {
							pref.edit().putInt("id", news.getInt("id"))
									.apply();
							pref.edit()
									.putLong("news", System.currentTimeMillis())
									.apply();
						}
						// Empty or missing content skips the dialog, though the id and time were
						// already stored.
						if (news.has("content")
								&& !"".equals(news.getString("content"))) {
							NewsDialog dialog = new NewsDialog(
									BaseApplication.getCurrentContext());
							dialog.setContent(news.getString("content"));
							dialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// postDialogMessage with type 1 lands here; no try/catch surrounds this case, and
			// non-String content leaves the layout's text.
			case 1001: // NoPower
				if (contextStack.isEmpty())
					break;
				NoPowerDialog noPowerDialog = new NoPowerDialog(contextStack.peek());
				MessagePayload payload = (MessagePayload) msg.obj;
				if (payload.content instanceof String) {
					noPowerDialog.setContent((String) payload.content);
				}
				noPowerDialog.show();
				break;
			// Reached from goToLogin; the intent is built with the current context but started
			// from the top context.
			case 3000:
				if (contextStack.isEmpty())
					break;
                intent = new Intent(BaseApplication.getCurrentContext(), LoginActivity.class);
                BaseApplication.getTopContext().startActivity(intent);
                break;
			default:
				break;
			}
		}
	};

	public static float oneDpPx;
	public static int tenDpPx;
	public static float oneSpPx;

	public static void showActivityDialog(Object msg) {
		if (uiHandler != null)
			uiHandler.obtainMessage(2000, msg).sendToTarget();
	}

	/**
	 * The what code is 1000 plus type, so type 1 reaches the 1001 case.
	 */
	public static void postDialogMessage(Object content, int type,
			Object extra) {
		if (uiHandler != null) {
			uiHandler.obtainMessage(1000 + type,
					new MessagePayload(content, extra)).sendToTarget();
		}
	}

	/**
	 * loginRequired picks case 2, the logout-forcing dialog, over case 1.
	 */
	public static void showMessageDialog(Object msg, boolean loginRequired,
			JSONObject extra) {
		if (uiHandler != null) {
			MessagePayload payload = new MessagePayload(msg, extra);
			if (loginRequired) {
				uiHandler.obtainMessage(2, payload).sendToTarget();
			} else {
				uiHandler.obtainMessage(1, payload).sendToTarget();
			}
		}
	}
	
	public static void showNewsDialog(JSONObject news) {
		if (uiHandler != null) {
			uiHandler.obtainMessage(4000, news).sendToTarget();
		}
	}
	
	public static void goToLogin() {
		if (uiHandler != null) {
			uiHandler.obtainMessage(3000, null).sendToTarget();
		}
	}

	/**
	 * content is the dialog text (String or JSONArray); extra is read only when it is a
	 * JSONObject.
	 */
	static class MessagePayload {

		public Object content;
		public Object extra;

		MessagePayload(Object content, Object extra) {
			this.content = content;
			this.extra = extra;
		}
	}

	@Override
	protected void onInit() {
		// getDimension returns pixels for the device density; tenDpPx is truncated to int.
		oneDpPx = getContext().getResources().getDimension(R.dimen.margin_1dp);
		tenDpPx = (int) getContext().getResources().getDimension(R.dimen.margin_10dp);
		oneSpPx = getContext().getResources().getDimension(R.dimen.text_size_1sp);
		StreamingEnv.init(getApplicationContext());
	}
}
