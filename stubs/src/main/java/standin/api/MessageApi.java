package standin.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): the messages screen's list of what others left on my
 * trips and photo posts (rows stored by Store.addMessage): mtype 2 a comment and 3 a reply on my trip
 * (/comment/publish), 4 a comment on my photo post (/weipai/pubcomment).
 */
public class MessageApi {

	public static void register(ApiServer s) {
		s.route("/message/list", req -> list(s.store, req));
		s.route("/message/cleanall", req -> cleanAll(s.store, req));
	}

	/** Pages of the messages to "to_uid" whose mtype is in "mtype" ("2,3"; all when empty), newest first. */
	static Object list(Store st, Req req) {
		int toUid = req.intParam("to_uid", 0);
		String mtype = req.param("mtype", "");
		List<String> types = Arrays.asList(mtype.split(","));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> m : st.messages.values()) {
			if ((int) Rows.num(m.get("to_uid")) != toUid) continue;
			if (!mtype.isEmpty() && !types.contains(String.valueOf(m.get("mtype")))) continue;
			rows.add(0, m);
		}
		return Rows.page(req, rows, "messagelist", m -> Rows.withUser(st, m, "do_uid", "do_user"));
	}

	/** Removes every message to "uid"; an unknown user gets "FAIL". */
	static Object cleanAll(Store st, Req req) {
		int uid = req.intParam("uid", 0);
		Map<String, Object> r = new LinkedHashMap<>();
		if (st.user(uid) == null) {
			r.put("code", "FAIL");
			return r;
		}
		st.messages.values().removeIf(m -> (int) Rows.num(m.get("to_uid")) == uid);
		r.put("code", "SUCCESS");
		return r;
	}
}
