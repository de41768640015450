// Stand-in for the Q&A part of the app's API host: the answering teacher's card, the question
// lists, asking, answering and deleting over the "questions" of data/question.json.
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionApi {

	/** The answering teacher (the user whose is_current is true). */
	public static JSONObject getQuestionInfo(JSONObject body, String token) throws Exception {
		JSONObject teacher = Catalog.find("users", "is_current", true);
		return StubServer.success().put("teacher", new JSONObject().put("photo", teacher.getString("photo"))
				.put("nick", teacher.getString("nick")).put("intr", teacher.getString("intr")));
	}

	/**
	 * {type, count}: type 1 lists all answered questions; type 2 the user's own, or for the
	 * answering teacher the open ones. Newest first, one page after "count".
	 */
	public static JSONObject getMoreQuestion(JSONObject body, String token) throws Exception {
		int type = body.getInt("type");
		JSONObject user = type == 1 ? null : StubServer.currentUser(token);
		JSONArray all = Catalog.items("questions");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject question = all.getJSONObject(i);
			boolean answered = question.has("answer");
			if (type == 1 ? answered : user.getBoolean("is_current") ? !answered
					: question.getString("userid").equals(user.getString("userid"))) {
				list.put(question);
			}
		}
		JSONArray page = Catalog.page(list, body.getInt("count"));
		JSONArray questions = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			questions.put(row(page.getJSONObject(i)));
		}
		return StubServer.success().put("questions", questions);
	}

	/** {question}: stores the user's question as an open one. */
	public static JSONObject postQuestion(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		JSONArray all = Catalog.items("questions");
		int id = 0;
		for (int i = 0; i < all.length(); i++) {
			id = Math.max(id, all.getJSONObject(i).getInt("id"));
		}
		JSONObject question = new JSONObject().put("id", id + 1).put("userid", user.getString("userid"))
				.put("question", body.getString("question")).put("time", now());
		// Newest first.
		for (int i = all.length(); i > 0; i--) {
			all.put(i, all.get(i - 1));
		}
		all.put(0, question);
		return StubServer.success();
	}

	/** {id, answer}: the answering teacher answers an open question. */
	public static JSONObject postAnswer(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		if (!user.getBoolean("is_current")) {
			return StubServer.noPower("只有答疑老师可以回答");
		}
		JSONObject question = Catalog.find("questions", "id", body.getInt("id"));
		if (question == null) {
			return StubServer.fail("问题不存在");
		}
		if (question.has("answer")) {
			return StubServer.fail("该问题已回答");
		}
		question.put("answer", body.getString("answer")).put("time_a", now()).put("userid_t", user.getString("userid"));
		return StubServer.success();
	}

	/** {id}: a type-2 user deletes a question. */
	public static JSONObject delQuestion(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		if (user.getInt("type") != 2) {
			return StubServer.noPower("无权删除");
		}
		JSONArray all = Catalog.items("questions");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") == body.getInt("id")) {
				all.remove(i);
				return StubServer.success();
			}
		}
		return StubServer.fail("问题不存在");
	}

	/** A question as the lists show it: the asker's nick and, once answered, the teacher's. */
	private static JSONObject row(JSONObject question) throws Exception {
		JSONObject row = new JSONObject().put("id", question.getInt("id")).put("is_ans", question.has("answer"))
				.put("nick", StubServer.findUser(question.getString("userid")).getString("nick"))
				.put("time", question.getLong("time")).put("question", question.getString("question"));
		if (question.has("answer")) {
			row.put("time_a", question.getLong("time_a")).put("answer", question.getString("answer"))
					.put("nick_t", StubServer.findUser(question.getString("userid_t")).getString("nick"));
		}
		return row;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
