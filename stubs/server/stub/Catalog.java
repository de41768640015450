// Stand-in for the catalog part of the app's API host: the shared reads over data/catalog.json
// (teachers, videos, courses, reports, lives, the follow state and purchases of each user) that
// the area classes use, and the follow and unfollow keys.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalog {

	/** Items of one page; a request's "count" is the number of items the app already shows. */
	public static final int PAGE = 10;

	/** {userid}: the session's user follows the teacher. */
	public static JSONObject follow(JSONObject body, String token) throws Exception {
		return setFollowed(StubServer.currentUser(token), body.getString("userid"), true);
	}

	/** {userid}: the session's user stops following the teacher. */
	public static JSONObject unfollow(JSONObject body, String token) throws Exception {
		return setFollowed(StubServer.currentUser(token), body.getString("userid"), false);
	}

	private static JSONObject setFollowed(JSONObject user, String teacherId, boolean followed) throws Exception {
		JSONObject teacher = find("teachers", "userid", teacherId);
		if (teacher == null) {
			return StubServer.fail("老师不存在");
		}
		JSONArray list = follows(user);
		int index = indexOf(list, teacherId);
		if (followed && index < 0) {
			list.put(teacherId);
			teacher.put("fans_num", teacher.getInt("fans_num") + 1);
		} else if (!followed && index >= 0) {
			list.remove(index);
			teacher.put("fans_num", teacher.getInt("fans_num") - 1);
		}
		return StubServer.success();
	}

	/** The session's user, or null for a guest or a token that names no session. */
	public static JSONObject sessionUser(String token) throws Exception {
		try {
			return token.isEmpty() ? null : StubServer.currentUser(token);
		} catch (StubServer.Refused e) {
			return null;
		}
	}

	public static JSONArray items(String section) throws Exception {
		return StubServer.data().getJSONArray(section);
	}

	/** The item of a section whose field has the value, or null. */
	public static JSONObject find(String section, String field, Object value) throws Exception {
		JSONArray list = items(section);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).get(field).toString().equals(value.toString())) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The page of the list that starts after the "count" items the app already shows. */
	public static JSONArray page(JSONArray list, int count) throws Exception {
		JSONArray page = new JSONArray();
		for (int i = Math.max(count, 0); i < list.length() && page.length() < PAGE; i++) {
			page.put(list.get(i));
		}
		return page;
	}

	public static boolean isFollowed(JSONObject user, String teacherId) throws Exception {
		return user != null && indexOf(follows(user), teacherId) >= 0;
	}

	/** A teacher as the pages show it: photo, nick, intro and the user's follow state. */
	public static JSONObject teacherCard(String teacherId, JSONObject user) throws Exception {
		JSONObject teacher = new JSONObject(find("teachers", "userid", teacherId).toString());
		return teacher.put("teacher_photo", teacher.getString("photo"))
				.put("is_followed", isFollowed(user, teacherId));
	}

	public static boolean bought(JSONObject user, String type, int pid) throws Exception {
		if (user == null) {
			return false;
		}
		JSONArray list = purchases(user);
		for (int i = 0; i < list.length(); i++) {
			JSONObject purchase = list.getJSONObject(i);
			if (purchase.getString("type").equals(type) && purchase.getInt("pid") == pid) {
				return true;
			}
		}
		return false;
	}

	/** Free, bought, or covered by the user's VIP level. */
	public static boolean available(JSONObject user, String type, JSONObject item) throws Exception {
		int authType = item.getInt("auth_type");
		return item.getDouble("price") <= 0 || bought(user, type, item.getInt("id"))
				|| (user != null && authType > 0 && user.getInt("vip_level") >= authType);
	}

	public static JSONArray purchases(JSONObject user) throws Exception {
		return ownList("purchases", user);
	}

	private static JSONArray follows(JSONObject user) throws Exception {
		return ownList("follows", user);
	}

	private static JSONArray ownList(String section, JSONObject user) throws Exception {
		JSONObject lists = StubServer.data().getJSONObject(section);
		String userid = user.getString("userid");
		if (!lists.has(userid)) {
			lists.put(userid, new JSONArray());
		}
		return lists.getJSONArray(userid);
	}

	private static int indexOf(JSONArray list, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
