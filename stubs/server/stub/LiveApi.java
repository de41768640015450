// Stand-in for the live part of the app's API host (lives in data/catalog.json, their explains and
// comments in data/live.json): the live list, a live's info, state and viewer count, explains,
// comments, the anchor's videos, and the anchor's prepare, continue, start and end of a live. It
// also stands in for the stream host of the push test screen (/zhibo/create).
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class LiveApi {

	/** The lives with their anchors' names and photos. */
	public static JSONObject getLiveIndex(JSONObject body, String token) throws Exception {
		JSONArray lives = Catalog.items("lives");
		JSONArray zhibos = new JSONArray();
		for (int i = 0; i < lives.length(); i++) {
			JSONObject live = lives.getJSONObject(i);
			JSONObject teacher = Catalog.find("teachers", "userid", live.getString("userid"));
			zhibos.put(new JSONObject(live, new String[]{"id", "name", "photo", "state", "price", "click"})
					.put("teacher_name", teacher.getString("nick")).put("photo_t", teacher.getString("photo")));
		}
		return StubServer.success().put("zhibos", zhibos);
	}

	/** {id}: the live and whether the user may watch it, with its stream if so; one more viewer of a live that is on. */
	public static JSONObject getLiveInfo(JSONObject body, String token) throws Exception {
		JSONObject live = Catalog.find("lives", "id", body.getInt("id"));
		if (live == null) {
			return StubServer.fail("直播不存在");
		}
		boolean available = Catalog.available(Catalog.sessionUser(token), "zhibo", live);
		if (available && live.getBoolean("state")) {
			live.put("click", live.getInt("click") + 1);
		}
		return StubServer.success().put("zhibo", new JSONObject(live, new String[]{"id", "name", "state", "price", "auth_type", "click"})
				.put("available", available).put("live", available ? live.getString("live") : null));
	}

	/** {id}: the viewer count and whether the live is on. */
	public static JSONObject getReadPeople(JSONObject body, String token) throws Exception {
		JSONObject live = Catalog.find("lives", "id", body.getInt("id"));
		if (live == null) {
			return StubServer.fail("直播不存在");
		}
		return StubServer.success().put("click", live.getInt("click")).put("state", live.getBoolean("state"));
	}

	/** {zhibo_id, count} */
	public static JSONObject getExplain(JSONObject body, String token) throws Exception {
		return StubServer.success().put("dianpings", Catalog.page(posts("live_explains", body.getInt("zhibo_id")), body.getInt("count")));
	}

	/** {zhibo_id, content}: only the live's anchor writes its explains. */
	public static JSONObject postExplain(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		if (!isAnchor(user, body.getInt("zhibo_id"))) {
			return StubServer.noPower("只有主播可以发布解盘");
		}
		return post("live_explains", body, user);
	}

	/** {zhibo_id, count} */
	public static JSONObject getComment(JSONObject body, String token) throws Exception {
		return StubServer.success().put("comments", Catalog.page(posts("live_comments", body.getInt("zhibo_id")), body.getInt("count")));
	}

	/** {zhibo_id, content} */
	public static JSONObject postComment(JSONObject body, String token) throws Exception {
		return post("live_comments", body, StubServer.currentUser(token));
	}

	/** {id}: only the anchor of the comment's live deletes it. */
	public static JSONObject delComment(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		JSONArray list = Catalog.items("live_comments");
		for (int i = 0; i < list.length(); i++) {
			JSONObject comment = list.getJSONObject(i);
			if (comment.getInt("id") == body.getInt("id")) {
				if (!isAnchor(user, comment.getInt("zhibo_id"))) {
					return StubServer.noPower("只有主播可以删除评论");
				}
				list.remove(i);
				return StubServer.success();
			}
		}
		return StubServer.fail("评论不存在");
	}

	/** {zhibo_id, count}: the anchor's card and a page of the anchor's videos. */
	public static JSONObject getTeacherVideos(JSONObject body, String token) throws Exception {
		String teacherId = Catalog.find("lives", "id", body.getInt("zhibo_id")).getString("userid");
		JSONArray all = Catalog.items("videos");
		JSONArray videos = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userid").equals(teacherId)) {
				videos.put(all.get(i));
			}
		}
		return StubServer.success().put("teacher", Catalog.teacherCard(teacherId, Catalog.sessionUser(token)))
				.put("videos", Catalog.page(videos, body.getInt("count")));
	}

	/** The anchor's live to push to; is_done is false while the last one is still on (left without endLive). */
	public static JSONObject prepareLive(JSONObject body, String token) throws Exception {
		JSONObject live = ownLive(token);
		return StubServer.success().put("is_done", !live.getBoolean("state")).put("zhibo", publish(live));
	}

	/** {continue, is_save}: goes on with the last live, or ends it (kept as a video when saved) for a new one. */
	public static JSONObject continueLive(JSONObject body, String token) throws Exception {
		JSONObject live = ownLive(token);
		if (!body.getBoolean("continue")) {
			end(live, body.getBoolean("is_save"));
		}
		return StubServer.success().put("zhibo", publish(live));
	}

	public static JSONObject startLive(JSONObject body, String token) throws Exception {
		ownLive(token).put("state", true);
		return StubServer.success();
	}

	/** {is_save} */
	public static JSONObject endLive(JSONObject body, String token) throws Exception {
		end(ownLive(token), body.getBoolean("is_save"));
		return StubServer.success();
	}

	/** The stream host's /zhibo/create: a new stream and its publish url. */
	public static JSONObject createStream(JSONObject body, String token) throws Exception {
		String id = UUID.randomUUID().toString();
		return StubServer.success().put("id", id).put("publish", "rtmp://api.example/live/" + id);
	}

	private static void end(JSONObject live, boolean save) throws Exception {
		live.put("state", false);
		if (save) {
			JSONArray videos = Catalog.items("videos");
			videos.put(new JSONObject(live, new String[]{"name", "photo", "click", "price", "auth_type", "userid"})
					.put("id", nextId(videos)).put("intr", live.getString("name")).put("column", 0)
					.put("time", System.currentTimeMillis() / 1000).put("video", "http://api.example/files/video.mp4"));
		}
	}

	/** The live of which the session's user is the anchor. */
	private static JSONObject ownLive(String token) throws Exception {
		JSONObject live = Catalog.find("lives", "userid", StubServer.currentUser(token).getString("userid"));
		if (live == null) {
			throw new StubServer.Refused(StubServer.fail("您还没有直播间"));
		}
		return live;
	}

	private static JSONObject publish(JSONObject live) throws Exception {
		return new JSONObject(live, new String[]{"id", "publish"});
	}

	private static boolean isAnchor(JSONObject user, int liveId) throws Exception {
		return Catalog.find("lives", "id", liveId).getString("userid").equals(user.getString("userid"));
	}

	private static JSONObject post(String section, JSONObject body, JSONObject user) throws Exception {
		JSONArray list = Catalog.items(section);
		list.put(new JSONObject().put("id", nextId(list)).put("zhibo_id", body.getInt("zhibo_id"))
				.put("userid", user.getString("userid")).put("content", body.getString("content"))
				.put("time", System.currentTimeMillis() / 1000));
		return StubServer.success();
	}

	/** The live's posts of a section with their writers' nicks and photos, newest first (the data keeps them as they came). */
	private static JSONArray posts(String section, int liveId) throws Exception {
		JSONArray list = Catalog.items(section);
		JSONArray posts = new JSONArray();
		for (int i = list.length() - 1; i >= 0; i--) {
			JSONObject item = list.getJSONObject(i);
			if (item.getInt("zhibo_id") == liveId) {
				JSONObject user = StubServer.findUser(item.getString("userid"));
				posts.put(new JSONObject(item.toString()).put("nick", user.getString("nick")).put("photo", user.getString("photo")));
			}
		}
		return posts;
	}

	private static int nextId(JSONArray list) throws Exception {
		int id = 0;
		for (int i = 0; i < list.length(); i++) {
			id = Math.max(id, list.getJSONObject(i).getInt("id"));
		}
		return id + 1;
	}
}
