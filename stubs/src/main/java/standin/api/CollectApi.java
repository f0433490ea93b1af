package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): collections (收藏) of trips (ridtype "company"), photo
 * posts ("weipai") and questions ("question"). A collection row: cid, uid, rid, ridtype, dateline.
 */
public class CollectApi {

	public static void register(ApiServer s) {
		s.route("/collect/add", req -> add(s.store, req));
		s.route("/collect/getCollectList", req -> list(s.store, req));
		s.route("/collect/deleteCollect", req -> delete(s.store, req));
	}

	/** The rows a ridtype points at, or null for an unknown ridtype. */
	static Map<Integer, Map<String, Object>> targets(Store st, String ridtype) {
		if ("company".equals(ridtype)) return st.companies;
		if ("weipai".equals(ridtype)) return st.weipais;
		if ("question".equals(ridtype)) return st.questions;
		return null;
	}

	/** User "uid" collects row "rid" of "ridtype"; a second time gives COLLECT_EXIST. */
	static Object add(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		int rid = req.intParam("rid", 0);
		String ridtype = req.param("ridtype", "");
		Map<Integer, Map<String, Object>> t = targets(st, ridtype);
		if (st.user(uid) == null || t == null || !t.containsKey(rid)) {
			r.put("code", "COLLECT_FAIL");
			r.put("msg", st.user(uid) == null ? "请先登录" : "收藏的内容不存在");
			return r;
		}
		if (find(st, uid, rid, ridtype) != null) {
			r.put("code", "COLLECT_EXIST");
			r.put("msg", "已收藏");
			return r;
		}
		int cid = st.nextId("collect");
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("cid", cid);
		c.put("uid", uid);
		c.put("rid", rid);
		c.put("ridtype", ridtype);
		c.put("dateline", Store.now());
		st.collects.put(cid, c);
		r.put("code", "COLLECT_SUCCESS");
		r.put("msg", "收藏成功");
		r.put("cid", cid);
		return r;
	}

	static Map<String, Object> find(Store st, int uid, int rid, String ridtype) {
		for (Map<String, Object> c : st.collects.values()) {
			if ((int) Rows.num(c.get("uid")) == uid && (int) Rows.num(c.get("rid")) == rid
					&& ridtype.equals(c.get("ridtype"))) return c;
		}
		return null;
	}

	/**
	 * Pages of user "uid"'s collected rows, newest collection first: trips, or with type 2 photo posts, with
	 * type 1 questions. Each row is the collected row (with its publisher's current brief as "user") plus the
	 * collection's "cid"; rows deleted since are left out.
	 */
	static Object list(Store st, Req req) {
		int uid = req.intParam("uid", 0);
		// type 1: questions (AskCollectFragment); the app never collects a question, so that list stays empty
		int type = req.intParam("type", 0);
		String ridtype = type == 2 ? "weipai" : type == 1 ? "question" : "company";
		Map<Integer, Map<String, Object>> t = targets(st, ridtype);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : st.collects.values()) {
			if ((int) Rows.num(c.get("uid")) != uid || !ridtype.equals(c.get("ridtype"))) continue;
			if (t.containsKey((int) Rows.num(c.get("rid")))) rows.add(0, c);
		}
		return Rows.page(req, rows, "collectList", c -> {
			Map<String, Object> row = Rows.withUser(st, t.get((int) Rows.num(c.get("rid"))));
			row.put("cid", c.get("cid"));
			return row;
		});
	}

	/** Removes user "uid"'s collection "cid" (or, without cid, the one of rid / wid and ridtype). */
	static Object delete(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		int cid = req.intParam("cid", 0);
		String ridtype = req.param("ridtype", "");
		int rid = req.intParam("rid", req.intParam("wid", 0));
		boolean removed = st.collects.values().removeIf(c -> (int) Rows.num(c.get("uid")) == uid
				&& (cid > 0 ? (int) Rows.num(c.get("cid")) == cid
						: (int) Rows.num(c.get("rid")) == rid && ridtype.equals(c.get("ridtype"))));
		r.put("code", removed ? "DELETE_COLLECT_SUCCESS" : "DELETE_COLLECT_FAIL");
		r.put("msg", removed ? "取消收藏成功" : "收藏不存在");
		return r;
	}
}
