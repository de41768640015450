/*
 * Maps short endpoint keys to request URLs, supplies the session token, and interprets every JSON
 * reply the app receives. getUrl swaps the fixed host prefix in a stored template for the API_HOST
 * metadata value, so the table holds paths under one placeholder host. parseResponse reads a
 * status flag and then acts on optional extra keys in the same reply (toast, dialog, news,
 * activity notices, forced login). Separately, it broadcasts the Notice header count whenever a
 * raw HTTP response is passed.
 */
package com.app.api.resources;

import android.content.Intent;

import com.dw.jm.caijing.THApp;
import com.app.api.BaseApplication;
import com.z.api.database.User;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ApiPaths {

	/**
	 * Filled once in the static block and only read afterwards; keys are the names callers pass to
	 * getUrl, and every value starts with the placeholder host that getUrl replaces.
	 */
	private static HashMap<String, String> urlMap = new HashMap<String, String>();

	static {
		urlMap.put("getSms", "http://api.example/v1/sms/getcode");
		urlMap.put("getVerify",
				"http://api.example/v1/gets/user/pass/sms");
		urlMap.put("login", "http://api.example/v1/account/login");
		urlMap.put("logout", "http://api.example/v1/account/logout");
		urlMap.put("auth", "http://api.example/v1/account/auth");
		urlMap.put("getQNKey", "http://api.example/v1/zhibo/uptoken/");
		urlMap.put("getUserInfo",
				"http://api.example/v1/zhibo/user/userinfo");
		urlMap.put("updatePhoto",
				"http://api.example/v1/zhibo/user/update/avatar");
		urlMap.put("updateUserInfo",
				"http://api.example/v1/zhibo/user/update/nick");
		urlMap.put("checkVersion", "http://api.example/v1/app/update");

		urlMap.put("getMainInfo", "http://api.example/v1/index2");
		urlMap.put("getVideoList", "http://api.example/v1/zhibo2/video/list");
		urlMap.put("getVideoInfo",
				"http://api.example/v1/zhibo/index/video/info");
		urlMap.put("getQuestionInfo",
				"http://api.example/v1/question/info");
		urlMap.put("getMoreQuestion", "http://api.example/v1/question/more");
		urlMap.put("postQuestion",
				"http://api.example/v1/zhibo/question/add");
		urlMap.put("postAnswer", "http://api.example/v1/zhibo/question/ans");

		urlMap.put("getLiveIndex", "http://api.example/v1/zhibo/index");
		urlMap.put("getLiveInfo", "http://api.example/v1/zhibo/zhibo/info");
		urlMap.put("prepareLive",
				"http://api.example/v1/zhibo/zhibo/start");
		urlMap.put("continueLive",
				"http://api.example/v1/zhibo/zhibo/continue");
		urlMap.put("endLive", "http://api.example/v1/zhibo/zhibo/end");
		urlMap.put("startLive", "http://api.example/v1/zhibo/zhibo/begin");
		urlMap.put("postComment",
				"http://api.example/v1/zhibo/zhibo/comment/add");
		urlMap.put("getComment",
				"http://api.example/v1/zhibo/zhibo/comment/get");
		urlMap.put("postExplain",
				"http://api.example/v1/zhibo/zhibo/dianping/add");
		urlMap.put("getExplain",
				"http://api.example/v1/zhibo/zhibo/dianping/get");
		urlMap.put("getTeacherVideos",
				"http://api.example/v1/zhibo/zhibo/video/get");
		urlMap.put("delComment",
				"http://api.example/v1/zhibo/zhibo/comment/del");
		urlMap.put("delQuestion",
				"http://api.example/v1/zhibo/question/del");
		urlMap.put("getReadPeople", "http://api.example/v1/zhibo/zhibo/click");
		urlMap.put("htmlStatement",
				"http://api.example/html/wxhtml/usage-rule.html");
		// Template with %d and %s placeholders, to be filled with String.format after getUrl; the
		// report and teacher share entries instead end with an empty query value to which an id is
		// appended.
		urlMap.put("shareVideo",
				"http://api.example/html/wxhtml/video.html?id=%d&type=%s");
		urlMap.put("shareReport",
				"http://api.example/html/wxhtml/share_report.html?id=");
		urlMap.put("shareTeacher",
				"http://api.example/html/wxhtml/share_teacher.html?userid=");
		urlMap.put("alipayCreate",
				"http://api.example/v1/zhibo2/alipay/create");
		urlMap.put("wxCreate", "http://api.example/v1/zhibo2/wechat/create");

		urlMap.put("getTeachers", "http://api.example/v1/zhibo2/teacher/list");
		urlMap.put("getTeacherInfo", "http://api.example/v1/zhibo2/teacher/info");
		urlMap.put("getTeacherProduct",
				"http://api.example/v1/zhibo2/teacher/product");
		urlMap.put("follow", "http://api.example/v1/zhibo2/follow/add");
		urlMap.put("unfollow", "http://api.example/v1/zhibo2/follow/del");
		urlMap.put("getFollowedTeachers",
				"http://api.example/v1/zhibo2/user/followed");

		urlMap.put("getVipPrice",
				"http://api.example/v1/zhibo2/user/vip/list2");
		urlMap.put("getCourses", "http://api.example/v1/zhibo2/course/list");
		urlMap.put("getReports", "http://api.example/v1/zhibo2/report/list");
		urlMap.put("getCourseInfo",
				"http://api.example/v1/zhibo2/course/jid/info");
		urlMap.put("getReportInfo",
				"http://api.example/v1/zhibo2/report/info");

		urlMap.put("getMyBoughtList",
				"http://api.example/v1/zhibo2/user/buy/list");
		urlMap.put("buy",
				"http://api.example/v1/zhibo2/user/product/buy");
		urlMap.put("getCourseBoughtList",
				"http://api.example/v1/zhibo2/user/buy/course/list");
		urlMap.put("getVideoBoughtList",
				"http://api.example/v1/zhibo2/user/buy/video/list");
		urlMap.put("getReportBoughtList",
				"http://api.example/v1/zhibo2/user/buy/report/list");

		urlMap.put("indexSearch", "http://api.example/v1/zhibo2/search");

		urlMap.put("getBills",
				"http://api.example/v1/zhibo2/money/pay/log");
	}

	/**
	 * Prefers the logged-in user's token; a missing user, a null token and an empty token all fall
	 * back to Defaults.getToken.
	 */
	public static String getToken() {
		String token = User.getCurrentUser() != null ? User.getCurrentUser()
				.getToken() : null;
		token = token == null || "".equals(token) ? Defaults.getToken() : token;
		return token;
	}

	public static String getUrl(String key) {
		// Only the literal prefix is replaced, so the path stays as stored; an unknown key makes
		// urlMap.get return null and the replace call throws NullPointerException.
		return urlMap.get(key).replace("http://api.example", AppUtils.getMetaDataValue("API_HOST"));
	}

	public static void ignore(int resultCode) {

	}


	/**
	 * @param response
	 * @return 请求是否成功
	 */
	public static boolean parseResponse(String result, HttpResponse response) {
		// Stays false unless the reply parses and carries status "success", so a null result or
		// malformed JSON counts as failure.
		boolean success = false;
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.has("status")
						&& json.getString("status").equals("success")) {
					success = true;
				} else {
					success = false;
				}
				if (json.has("toast")) {
					BaseApplication.showToast(json.getString("toast"));
				}
				if (json.has("dialog")) {
					Object dialog = json.get("dialog");
					// isNull is true both when id is absent and when it is JSON null; such dialogs
					// are shown directly, while a numeric id routes the dialog and its optional
					// data through postDialogMessage.
					if (json.isNull("id")) {
						boolean islogout = json.has("islogout")
								&& json.getBoolean("islogout");// 可以要求重新登陆
						JSONObject action = null;
						if (json.has("action")) {
							action = json.getJSONObject("action");
						}
						THApp.showMessageDialog(dialog, islogout, action);
					} else {
						Object data = json.isNull("data") ? null : json
								.get("data");
						// getInt throws if id is not numeric, which lands in the catch below.
						THApp.postDialogMessage(dialog, json.getInt("id"), data);
					}
				}
				if (json.has("news")) {
					// 消息通知
					THApp.showNewsDialog(json.getJSONObject("news"));
				}
				if (json.has("activity_dialog")) {
					// 活动通知
					THApp.showActivityDialog(json.get("activity_dialog"));
				}
				if (json.has("activity_login")
						&& json.getBoolean("activity_login")) {
					THApp.goToLogin();
				}
			} catch (Exception e) {
				// A failure while handling the extra keys ends processing of the rest, but success
				// keeps its assigned value; a reply with status "success" and a non-object news
				// value still returns true, only skipping the activity keys.
				e.printStackTrace();
			}
		}

		// Runs whether or not the body parsed, so the notice count is refreshed for every response
		// passed in; without a Notice header the count is sent as 0.
		if (response != null) {
			Intent intent = new Intent(
					ActionRegistry.getAction("noticeUpdate"));
			if (response.getLastHeader("Notice") != null) {
				// parseInt sits outside the try block, so a non-integer header value throws
				// NumberFormatException out of this method.
				intent.putExtra("notice",
						Integer.parseInt(response.getLastHeader("Notice")
								.getValue()));
			} else {
				intent.putExtra("notice", 0);
			}
			BaseApplication.getContext().sendBroadcast(intent);
		}

		return success;
	}

}
