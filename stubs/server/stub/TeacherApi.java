// Stand-in for the teacher part of the app's API host: the teacher lists, one teacher's page and
// his courses, videos and reports paged by the "count" the app sends (getTeachers,
// getFollowedTeachers, getTeacherInfo, getTeacherProduct), with the user's follow state.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherApi {

	/** {count}: all teachers. */
	public static JSONObject getTeachers(JSONObject body, String token) throws Exception {
		return teachers(Catalog.sessionUser(token), false, body.optInt("count"));
	}

	/** {count}: the teachers the session's user follows. */
	public static JSONObject getFollowedTeachers(JSONObject body, String token) throws Exception {
		return teachers(StubServer.currentUser(token), true, body.optInt("count"));
	}

	private static JSONObject teachers(JSONObject user, boolean followedOnly, int count) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < Catalog.items("teachers").length(); i++) {
			String userid = Catalog.items("teachers").getJSONObject(i).getString("userid");
			if (!followedOnly || Catalog.isFollowed(user, userid)) {
				list.put(Catalog.teacherCard(userid, user));
			}
		}
		return StubServer.success().put("teachers", Catalog.page(list, count));
	}

	/** {userid} */
	public static JSONObject getTeacherInfo(JSONObject body, String token) throws Exception {
		if (Catalog.find("teachers", "userid", body.getString("userid")) == null) {
			return StubServer.fail("老师不存在");
		}
		return StubServer.success().put("teacher", Catalog.teacherCard(body.getString("userid"), Catalog.sessionUser(token)));
	}

	/** {userid, type: course, video or report, count}: the teacher's products of that type. */
	public static JSONObject getTeacherProduct(JSONObject body, String token) throws Exception {
		String type = body.getString("type");
		if (!type.matches("course|video|report")) {
			return StubServer.fail("类型错误");
		}
		JSONArray items = Catalog.items(type + "s");
		JSONArray list = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			if (item.getString("userid").equals(body.getString("userid"))) {
				// A course row shows its number of episodes.
				list.put(item.has("episodes") ? item.put("video_num", item.getJSONArray("episodes").length()) : item);
			}
		}
		return StubServer.success().put("product", Catalog.page(list, body.optInt("count")));
	}
}
