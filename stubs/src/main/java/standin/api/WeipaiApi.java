package standin.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): photo posts (微拍). A post row: wid, uid, content, pics
 * (comma list of the uploaded pictures' URLs), audio (URL of the recording, "" without one), audio_second,
 * clicks (raised when its comments are first opened), comments, dateline; answers add "user" (the
 * publisher's current brief). A comment row: id, wid, uid, content, dateline; answers add "user".
 */
public class WeipaiApi {

	public static void register(ApiServer s) {
		s.route("/weipai/list", req -> list(s.store, req));
		s.route("/weipai/publish", req -> publish(s, req));
		s.route("/weipai/deleteWeipai", req -> delete(s.store, req));
		s.route("/weipai/commentlist", req -> commentList(s.store, req));
		s.route("/weipai/pubcomment", req -> pubComment(s.store, req));
	}

	/**
	 * Pages (pageIndex from 1) of: with "uid", that user's posts, newest first; else all posts by "type":
	 * none/0 热门 most viewed first, 1 最新 newest first, 2 最爱 most commented first.
	 */
	static Object list(Store st, Req req) {
		String uid = req.param("uid", "").trim();
		int type = req.intParam("type", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> w : st.weipais.values()) {
			if (!uid.isEmpty() && !uid.equals(String.valueOf(w.get("uid")))) continue;
			rows.add(w);
		}
		Comparator<Map<String, Object>> newest = Comparator.comparing(w -> -Rows.num(w.get("wid")));
		Comparator<Map<String, Object>> order = newest;
		if (uid.isEmpty() && type == 0) {
			order = Comparator.<Map<String, Object>>comparingDouble(w -> -Rows.num(w.get("clicks"))).thenComparing(newest);
		} else if (uid.isEmpty() && type == 2) {
			order = Comparator.<Map<String, Object>>comparingDouble(w -> -Rows.num(w.get("comments"))).thenComparing(newest);
		}
		rows.sort(order);
		return Rows.page(req, rows, "weipailist", row -> Rows.withUser(st, row));
	}

	/** PublishWeiPaiActivity: uid, content, audio_second; the pictures and (last) the recording as files. */
	static Object publish(ApiServer s, Req req) {
		Store st = s.store;
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		String content = req.param("content", "").trim();
		List<String> pics = new ArrayList<>();
		String audio = "";
		for (Upload u : req.files) {
			String type = ApiServer.typeOf("x." + ApiServer.ext(u));
			if (type != null && type.startsWith("audio/")) {
				audio = s.saveFile(u);
			} else {
				pics.add(s.saveFile(u));
			}
		}
		if (st.user(uid) == null || content.isEmpty() || pics.isEmpty()) {
			r.put("code", "PUBLISH_WEIPAI_FAIL");
			r.put("msg", st.user(uid) == null ? "请先登录" : content.isEmpty() ? "请填写内容" : "至少选择一张图片");
			return r;
		}
		Map<String, Object> w = new LinkedHashMap<>();
		int wid = st.nextId("weipai");
		w.put("wid", wid);
		w.put("uid", uid);
		w.put("content", content);
		w.put("pics", String.join(",", pics));
		w.put("audio", audio);
		w.put("audio_second", audio.isEmpty() ? 0 : req.intParam("audio_second", 0));
		w.put("clicks", 0);
		w.put("comments", 0);
		w.put("dateline", Store.now());
		st.weipais.put(wid, w);

		r.put("code", "PUBLISH_WEIPAI_SUCCESS");
		r.put("msg", "发布成功");
		r.put("wid", wid);
		return r;
	}

	/** The list's delete (own posts): only the publisher may delete a post; its comments go with it. */
	static Object delete(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int wid = req.intParam("wid", 0);
		int uid = req.intParam("uid", 0);
		Map<String, Object> w = st.weipais.get(wid);
		if (w == null || uid <= 0 || (int) Rows.num(w.get("uid")) != uid) {
			r.put("code", "DELETE_FAIL");
			r.put("msg", w == null ? "微拍不存在" : "只能删除自己的微拍");
			return r;
		}
		st.weipais.remove(wid);
		st.weipaiComments.values().removeIf(c -> (int) Rows.num(c.get("wid")) == wid);
		r.put("code", "DELETE_SUCCESS");
		r.put("msg", "删除成功");
		return r;
	}

	/** WeiPaiDetailsActivity: the post's comments, newest first; the first page counts as one view. */
	static Object commentList(Store st, Req req) {
		int wid = req.intParam("wid", 0);
		Map<String, Object> w = st.weipais.get(wid);
		List<Map<String, Object>> rows = new ArrayList<>();
		if (w != null) {
			if (req.intParam("pageIndex", 1) <= 1) w.put("clicks", (int) Rows.num(w.get("clicks")) + 1);
			for (Map<String, Object> c : st.weipaiComments.values()) {
				if ((int) Rows.num(c.get("wid")) == wid) rows.add(c);
			}
		}
		rows.sort(Comparator.comparing(c -> -Rows.num(c.get("id"))));
		return Rows.page(req, rows, "commentlist", row -> Rows.withUser(st, row));
	}

	/** WeiPaiDetailsActivity's comment box: uid, wid, content; answers the post's new comment count. */
	static Object pubComment(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		int wid = req.intParam("wid", 0);
		String content = req.param("content", "").trim();
		Map<String, Object> w = st.weipais.get(wid);
		if (st.user(uid) == null || w == null || content.isEmpty()) {
			r.put("code", "PUBLISH_WEIPAI_COMMENT_FAIL");
			r.put("msg", st.user(uid) == null ? "请先登录" : w == null ? "微拍不存在" : "请填写评论内容");
			return r;
		}
		Map<String, Object> c = new LinkedHashMap<>();
		int id = st.nextId("weipaiComment");
		c.put("id", id);
		c.put("wid", wid);
		c.put("uid", uid);
		c.put("content", content);
		c.put("dateline", Store.now());
		st.weipaiComments.put(id, c);
		int comments = (int) Rows.num(w.get("comments")) + 1;
		w.put("comments", comments);
		st.addMessage((int) Rows.num(w.get("uid")), uid, "4", wid, content);

		r.put("code", "PUBLISH_WEIPAI_COMMENT_SUCCESS");
		r.put("msg", "评论成功");
		r.put("comments", comments);
		return r;
	}
}
