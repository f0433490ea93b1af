package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): the trip detail screen (TelneniaCommentActivity) and
 * replies (TelneniaCommentReplyActivity). A comment row: ccid, company_id, company_userid (the trip's
 * publisher), userid, user (the commenter's brief, current at answer time), type ("0" comment, "1" reply),
 * reply_userid, content, dateline.
 */
public class CommentApi {

	public static void register(ApiServer s) {
		s.route("/company/info", req -> info(s.store, req));
		s.route("/comment/list", req -> list(s.store, req));
		s.route("/comment/publish", req -> publish(s.store, req));
	}

	/** One trip by "id"; each call counts a view. */
	static Object info(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		Map<String, Object> c = st.companies.get(req.intParam("id", 0));
		if (c == null) {
			r.put("code", "GET_COMPANY_INFO_FAIL");
			r.put("msg", "此捡人信息不存在");
			return r;
		}
		c.put("clicks", (int) Rows.num(c.get("clicks")) + 1);
		r.put("code", "GET_COMPANY_INFO_SUCCESS");
		r.put("user", st.brief((int) Rows.num(c.get("uid"))));
		r.put("company", Rows.withUser(st, c));
		return r;
	}

	/** Pages (pageIndex from 1, pageSize rows) of the comments of trip "company_id", newest first. */
	static Object list(Store st, Req req) {
		int companyId = req.intParam("company_id", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> cc : st.comments.values()) {
			if ((int) Rows.num(cc.get("company_id")) == companyId) rows.add(0, cc);
		}
		return Rows.page(req, rows, "company_comment", cc -> Rows.withUser(st, cc, "userid", "user"));
	}

	/**
	 * A comment (type "0") or a reply (type "1") by "userid" on trip "company_id": adds one to the trip's
	 * comments and leaves a message for the trip's publisher.
	 */
	static Object publish(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("userid", 0);
		int companyId = req.intParam("company_id", 0);
		String content = req.param("content", "").trim();
		Map<String, Object> c = st.companies.get(companyId);
		if (st.user(uid) == null || c == null || content.isEmpty()) {
			r.put("code", "PUBLISH_COMPANY_COMMENT_FAIL");
			r.put("msg", st.user(uid) == null ? "请先登录" : c == null ? "此捡人信息不存在" : "请填写内容");
			return r;
		}
		int owner = (int) Rows.num(c.get("uid"));
		String type = "1".equals(req.param("type")) ? "1" : "0";
		Map<String, Object> cc = new LinkedHashMap<>();
		int ccid = st.nextId("comment");
		cc.put("ccid", ccid);
		cc.put("company_id", companyId);
		cc.put("company_userid", owner);
		cc.put("userid", uid);
		cc.put("type", type);
		cc.put("reply_userid", req.intParam("reply_userid", 0));
		cc.put("content", content);
		cc.put("dateline", Store.now());
		st.comments.put(ccid, cc);

		c.put("comments", (int) Rows.num(c.get("comments")) + 1);
		st.addMessage(owner, uid, "1".equals(type) ? "3" : "2", companyId, content);

		r.put("code", "PUBLISH_COMPANY_COMMENT_SUCCESS");
		r.put("msg", "1".equals(type) ? "回复成功" : "评论成功");
		return r;
	}
}
