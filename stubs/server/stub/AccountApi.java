// Stand-in for the account part of the app's API host and for its SMS gateway (the code is
// printed on stdout instead of being sent): getSms, login, logout, getUserInfo, updateUserInfo
// and checkVersion.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountApi {

	/** {phone}: stores a fresh 6-digit code for the phone and "sends" it. */
	public static JSONObject getSms(JSONObject body, String token) throws Exception {
		String phone = body.optString("phone");
		if (phone.isEmpty()) {
			return StubServer.fail("请输入手机号");
		}
		String code = String.format("%06d", StubServer.random.nextInt(1000000));
		StubServer.smsCodes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return StubServer.success();
	}

	/** {phone, code}: logs the phone's user in (a new user for a new phone) with a fresh token. */
	public static JSONObject login(JSONObject body, String token) throws Exception {
		String phone = body.optString("phone");
		String code = body.optString("code");
		if (code.isEmpty() || !code.equals(StubServer.smsCodes.get(phone))) {
			return StubServer.fail("验证码错误");
		}
		StubServer.smsCodes.remove(phone);
		JSONObject phones = StubServer.data().getJSONObject("phones");
		if (!phones.has(phone)) {
			phones.put(phone, newUser().getString("userid"));
		}
		String userid = phones.getString(phone);
		return StubServer.success().put("user", withToken(StubServer.findUser(userid), StubServer.openSession(userid)));
	}

	public static JSONObject logout(JSONObject body, String token) throws Exception {
		StubServer.closeSession(token);
		return StubServer.success();
	}

	public static JSONObject getUserInfo(JSONObject body, String token) throws Exception {
		return StubServer.success().put("user", withToken(StubServer.currentUser(token), token));
	}

	/** {nick, intr} */
	public static JSONObject updateUserInfo(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		user.put("nick", body.getString("nick"));
		user.put("intr", body.getString("intr"));
		return StubServer.success();
	}

	public static JSONObject checkVersion(JSONObject body, String token) throws Exception {
		return StubServer.success().put("version", StubServer.data().getJSONObject("version"));
	}

	private static JSONObject newUser() throws Exception {
		JSONArray users = StubServer.data().getJSONArray("users");
		int max = 0;
		for (int i = 0; i < users.length(); i++) {
			max = Math.max(max, Integer.parseInt(users.getJSONObject(i).getString("userid")));
		}
		String photo = StubServer.data().getString("default_photo");
		JSONObject user = new JSONObject().put("userid", String.valueOf(max + 1))
				.put("nick", "用户" + (max + 1)).put("intr", "")
				.put("photo", photo).put("photo_s", photo).put("type", 1).put("vip_level", 0)
				.put("vip_intro", "").put("money", 0.0).put("is_current", false);
		users.put(user);
		return user;
	}

	private static JSONObject withToken(JSONObject user, String token) throws Exception {
		return new JSONObject(user.toString()).put("token", token);
	}
}
