// Stand-in for the home part of the app's API host: the home feed, the course, video and report
// lists paged by the "count" the app sends, and the search over the catalog (getMainInfo,
// getCourses, getVideoList, getReports, indexSearch).
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeApi {

	/** Banners, the first 4 videos, 3 courses, 2 reports and 2 teachers with the user's follow state. */
	public static JSONObject getMainInfo(JSONObject body, String token) throws Exception {
		JSONObject user = Catalog.sessionUser(token);
		JSONArray teachers = first(Catalog.items("teachers"), 2);
		for (int i = 0; i < teachers.length(); i++) {
			teachers.put(i, Catalog.teacherCard(teachers.getJSONObject(i).getString("userid"), user));
		}
		return StubServer.success().put("banners", Catalog.items("banners"))
				.put("videos", first(Catalog.items("videos"), 4))
				.put("courses", first(courses(), 3))
				.put("reports", first(Catalog.items("reports"), 2))
				.put("teachers", teachers);
	}

	/** {count} */
	public static JSONObject getCourses(JSONObject body, String token) throws Exception {
		return StubServer.success().put("list", Catalog.page(courses(), body.optInt("count")));
	}

	/** {id: the column, 0 for all; count}: the column's videos, with the list of columns. */
	public static JSONObject getVideoList(JSONObject body, String token) throws Exception {
		int column = body.optInt("id");
		JSONArray videos = new JSONArray();
		for (int i = 0; i < Catalog.items("videos").length(); i++) {
			JSONObject video = Catalog.items("videos").getJSONObject(i);
			if (column == 0 || video.getInt("column") == column) {
				videos.put(video);
			}
		}
		return StubServer.success().put("list", Catalog.page(videos, body.optInt("count")))
				.put("columns", Catalog.items("columns"));
	}

	/** {count} */
	public static JSONObject getReports(JSONObject body, String token) throws Exception {
		return StubServer.success().put("list", Catalog.page(Catalog.items("reports"), body.optInt("count")));
	}

	/** {key, count}: the courses, reports, videos and teachers whose name or intro holds the key. */
	public static JSONObject indexSearch(JSONObject body, String token) throws Exception {
		String key = body.optString("key").trim();
		JSONArray found = new JSONArray();
		String[][] sections = {{"courses", "course", "课程", "id", "name"}, {"reports", "report", "报告", "id", "name"},
				{"videos", "video", "视频", "id", "name"}, {"teachers", "teacher", "老师", "userid", "nick"}};
		for (String[] section : sections) {
			JSONArray items = Catalog.items(section[0]);
			for (int i = 0; i < items.length() && !key.isEmpty(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (item.getString(section[4]).contains(key) || item.getString("intr").contains(key)) {
					found.put(new JSONObject().put("name", item.getString(section[4])).put("type_str", section[2])
							.put("type", section[1]).put("id", item.get(section[3])));
				}
			}
		}
		return StubServer.success().put("list", Catalog.page(found, body.optInt("count")));
	}

	/** The courses as the lists show them, with their number of episodes as "video_num". */
	private static JSONArray courses() throws Exception {
		JSONArray courses = new JSONArray();
		for (int i = 0; i < Catalog.items("courses").length(); i++) {
			JSONObject course = new JSONObject(Catalog.items("courses").getJSONObject(i).toString());
			courses.put(course.put("video_num", course.getJSONArray("episodes").length()));
		}
		return courses;
	}

	private static JSONArray first(JSONArray list, int n) throws Exception {
		JSONArray first = new JSONArray();
		for (int i = 0; i < n && i < list.length(); i++) {
			first.put(list.get(i));
		}
		return first;
	}
}
