package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): follows (关注). A follow row: fid, uid (the follower),
 * ta_uid (the followed user), dateline.
 */
public class FollowApi {

	public static void register(ApiServer s) {
		s.route("/follow/follow", req -> follow(s.store, req));
		s.route("/follow/deleteFollow", req -> delete(s.store, req));
		s.route("/follow/getMyFollowsOrFansList", req -> list(s.store, req));
	}

	static Map<String, Object> find(Store st, int uid, int taUid) {
		for (Map<String, Object> f : st.follows.values()) {
			if ((int) Rows.num(f.get("uid")) == uid && (int) Rows.num(f.get("ta_uid")) == taUid) return f;
		}
		return null;
	}

	/** my_uid follows ta_uid; following oneself, an unknown user or a second time fails. */
	static Object follow(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int my = req.intParam("my_uid", 0);
		int ta = req.intParam("ta_uid", 0);
		if (st.user(my) == null || st.user(ta) == null || my == ta) {
			r.put("code", "FOLLOW_FAIL");
			r.put("msg", "关注失败");
			return r;
		}
		if (find(st, my, ta) != null) {
			r.put("code", "FOLLOW_EXIST");
			r.put("msg", "已关注");
			return r;
		}
		int fid = st.nextId("follow");
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("fid", fid);
		f.put("uid", my);
		f.put("ta_uid", ta);
		f.put("dateline", Store.now());
		st.follows.put(fid, f);
		r.put("code", "FOLLOW_SUCCESS");
		r.put("msg", "关注成功");
		r.put("fid", fid);
		return r;
	}

	/** my_uid stops following ta_uid. */
	static Object delete(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int my = req.intParam("my_uid", 0);
		int ta = req.intParam("ta_uid", 0);
		boolean removed = st.follows.values()
				.removeIf(f -> (int) Rows.num(f.get("uid")) == my && (int) Rows.num(f.get("ta_uid")) == ta);
		r.put("code", removed ? "DELETE_FOLLOW_SUCCESS" : "DELETE_FOLLOW_FAIL");
		r.put("msg", removed ? "已取消关注" : "没有关注");
		return r;
	}

	/**
	 * Pages of the users "uid" follows (type 0) or the fans of "uid" (type 1), newest first. Each row is the
	 * user's brief plus "fid" and "is_follow": "1" when do_uid (the viewer) follows that user, else "0" (a
	 * string, as FollowActivity compares it as text).
	 */
	static Object list(Store st, Req req) {
		int uid = req.intParam("uid", 0);
		int doUid = req.intParam("do_uid", 0);
		boolean fans = req.intParam("type", 0) == 1;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> f : st.follows.values()) {
			if ((int) Rows.num(f.get(fans ? "ta_uid" : "uid")) == uid) rows.add(0, f);
		}
		return Rows.page(req, rows, "followlist", f -> {
			int other = (int) Rows.num(f.get(fans ? "uid" : "ta_uid"));
			Map<String, Object> row = st.brief(other);
			row.put("fid", f.get("fid"));
			row.put("is_follow", find(st, doUid, other) != null ? "1" : "0");
			return row;
		});
	}
}
