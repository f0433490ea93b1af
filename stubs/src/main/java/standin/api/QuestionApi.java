package standin.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): questions of the ask square (提问广场). A question row:
 * qid, uid, content, offer_gold (the reward, taken from the asker's golds when it is published), pics
 * (comma list of the uploaded pictures' URLs, "" without any), answers (number of answers; nothing in the
 * app answers yet, so 0), dateline; answers add "user" (the asker's current brief).
 */
public class QuestionApi {

	public static void register(ApiServer s) {
		s.route("/question/list", req -> list(s.store, req));
		s.route("/question/publish", req -> publish(s, req));
	}

	/**
	 * AskLastestFragment: pages (pageIndex from 1) of the questions of "type": 0 最新 newest first; 1 悬赏 the
	 * questions with a reward, highest reward first; 2 精华 the questions illustrated with pictures, most
	 * answered first, then highest reward. Ties go newest first. The list is "list".
	 */
	static Object list(Store st, Req req) {
		int type = req.intParam("type", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : st.questions.values()) {
			if (type == 1 && Rows.num(q.get("offer_gold")) <= 0) continue;
			if (type == 2 && String.valueOf(q.get("pics")).isEmpty()) continue;
			rows.add(q);
		}
		Comparator<Map<String, Object>> newest = Comparator.comparingDouble(q -> -Rows.num(q.get("qid")));
		Comparator<Map<String, Object>> reward = Comparator.comparingDouble(q -> -Rows.num(q.get("offer_gold")));
		Comparator<Map<String, Object>> answers = Comparator.comparingDouble(q -> -Rows.num(q.get("answers")));
		if (type == 1) {
			rows.sort(reward.thenComparing(newest));
		} else if (type == 2) {
			rows.sort(answers.thenComparing(reward).thenComparing(newest));
		} else {
			rows.sort(newest);
		}
		return Rows.page(req, rows, "list", q -> Rows.withUser(st, q));
	}

	/** PublishAskActivity: uid, content, offer_gold and the pictures as files. */
	static Object publish(ApiServer s, Req req) {
		Store st = s.store;
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		String content = req.param("content", "").trim();
		int offer = req.intParam("offer_gold", 0);
		Map<String, Object> user = st.user(uid);
		String fail = user == null ? "请先登录" : content.isEmpty() ? "请填写描述的问题"
				: offer < 0 ? "悬赏金币不对" : offer > (int) Rows.num(user.get("golds")) ? "您的金币不足" : null;
		if (fail != null) {
			r.put("code", "PUBLISH_QUESTION_FAIL");
			r.put("msg", fail);
			return r;
		}
		List<String> pics = new ArrayList<>();
		for (Upload u : req.files) {
			pics.add(s.saveFile(u));
		}
		user.put("golds", (int) Rows.num(user.get("golds")) - offer);

		Map<String, Object> q = new LinkedHashMap<>();
		int qid = st.nextId("question");
		q.put("qid", qid);
		q.put("uid", uid);
		q.put("content", content);
		q.put("offer_gold", offer);
		q.put("pics", String.join(",", pics));
		q.put("answers", 0);
		q.put("dateline", Store.now());
		st.questions.put(qid, q);

		r.put("code", "PUBLISH_QUESTION_SUCCESS");
		r.put("msg", "发布成功");
		r.put("qid", qid);
		return r;
	}
}
