// Stand-in for the video, course and report pages of the app's API host and for its balance
// purchases: getVideoInfo, getCourseInfo, getReportInfo and buy, over data/catalog.json.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageApi {

	/** {id}: the video with "available", its teacher card and the other videos of its column. */
	public static JSONObject getVideoInfo(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		JSONObject video = Catalog.find("videos", "id", body.getInt("id"));
		if (video == null) {
			return StubServer.fail("视频不存在");
		}
		JSONArray related = new JSONArray();
		JSONArray videos = Catalog.items("videos");
		for (int i = 0; i < videos.length(); i++) {
			JSONObject other = videos.getJSONObject(i);
			if (other.getInt("column") == video.getInt("column") && other.getInt("id") != video.getInt("id")) {
				related.put(other);
			}
		}
		return page(user, "video", video).put("videos", related);
	}

	/** {id, jid}: the course at its episode jid (0: the first) and the list of its episodes. */
	public static JSONObject getCourseInfo(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		JSONObject course = Catalog.find("courses", "id", body.getInt("id"));
		if (course == null) {
			return StubServer.fail("课程不存在");
		}
		JSONArray episodes = course.getJSONArray("episodes");
		JSONArray list = new JSONArray();
		JSONObject episode = episodes.getJSONObject(0);
		for (int i = 0; i < episodes.length(); i++) {
			JSONObject item = episodes.getJSONObject(i);
			if (item.getInt("jid") == body.optInt("jid")) {
				episode = item;
			}
			list.put(new JSONObject().put("photo", item.get("photo")).put("jid", item.get("jid"))
					.put("cid", course.get("id")));
		}
		JSONObject reply = page(user, "course", course).put("videos", list);
		reply.getJSONObject("course").put("jid", episode.get("jid")).put("video", episode.get("video"))
				.remove("episodes");
		return reply;
	}

	/** {id}: the report with "available" (full or preview PDF) and its teacher card. */
	public static JSONObject getReportInfo(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		JSONObject report = Catalog.find("reports", "id", body.getInt("id"));
		if (report == null) {
			return StubServer.fail("报告不存在");
		}
		return page(user, "report", report);
	}

	/**
	 * {type, pid}: pays the item's price from the user's balance; the item is bought and a bill
	 * written. A balance below the price is refused.
	 */
	public static JSONObject buy(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		String type = body.getString("type");
		JSONObject item = Catalog.find(section(type), "id", body.getInt("pid"));
		if (item == null) {
			return StubServer.fail("商品不存在");
		}
		double price = item.getDouble("price");
		if (user.getDouble("money") < price) {
			return StubServer.fail("余额不足，请先充值");
		}
		user.put("money", StubServer.cents(user.getDouble("money") - price));
		Catalog.purchases(user).put(new JSONObject().put("type", type).put("pid", item.getInt("id")));
		JSONObject bills = StubServer.data().getJSONObject("bills");
		if (!bills.has(user.getString("userid"))) {
			bills.put(user.getString("userid"), new JSONArray());
		}
		// Money spent is negative: the bill list marks positive amounts (top-ups) with "+".
		bills.getJSONArray(user.getString("userid")).put(new JSONObject().put("pay_type_", "余额购买")
				.put("time", System.currentTimeMillis() / 1000).put("state_str", "已成功")
				.put("total_fee", -price).put("name", item.getString("name")));
		return StubServer.success();
	}

	/** The reply of a page: the item under its type's name, with "available", and the teacher. */
	private static JSONObject page(JSONObject user, String type, JSONObject item) throws Exception {
		JSONObject shown = new JSONObject(item.toString()).put("available", Catalog.available(user, type, item));
		return StubServer.success().put(type, shown).put("teacher", Catalog.teacherCard(item.getString("userid"), user));
	}

	private static String section(String type) {
		return "zhibo".equals(type) ? "lives" : type + "s";
	}
}
