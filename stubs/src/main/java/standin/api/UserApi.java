package standin.api;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): users. /user/login creates a user on the first login of
 * an account (type + openid, or type + access_token when there is no openid) and answers its uid;
 * /user/info shows a user. (/user/update, /user/img… are the profile module's.)
 */
public class UserApi {

	public static void register(ApiServer s) {
		s.route("/user/login", req -> login(s.store, req));
		s.route("/user/info", req -> info(s, req));
	}

	/** AppContext.login (openid, nickname, headimgurl, sex, type) and loginT (access_token, openid, third, type, latitude, longitude). */
	static Object login(Store st, Req req) {
		int type = req.intParam("type", 0);
		String openid = req.param("openid", "").trim();
		String token = req.param("access_token", "").trim();
		Map<String, Object> r = new LinkedHashMap<>();
		if (openid.isEmpty() && token.isEmpty()) {
			r.put("code", "LOGIN_FAIL");
			r.put("msg", "登录失败：缺少账号信息");
			return r;
		}
		String key = openid.isEmpty() ? type + ":token:" + token : type + ":" + openid;
		Integer uid = st.logins.get(key);
		Map<String, Object> user = uid == null ? null : st.user(uid);
		if (user == null) {
			user = newUser(st, req);
			uid = (Integer) user.get("uid");
			st.logins.put(key, uid);
		}
		if (req.param("latitude") != null || req.param("longitude") != null) {
			user.put("latitude", req.doubleParam("latitude", 0));
			user.put("longitude", req.doubleParam("longitude", 0));
		}
		user.put("last_login", Store.now());
		r.put("code", "LOGIN_SUCCESS");
		r.put("msg", "登录成功");
		r.put("uid", uid);
		r.put("user", user);
		return r;
	}

	/**
	 * A new user row with the keys the profile screens read. Profile texts not given yet are null (left
	 * out of the JSON), so the app shows its own defaults for them (UserBaseInfoActivity: birthday
	 * "1996-10-01", work "其他", " --- " for the social numbers).
	 */
	static Map<String, Object> newUser(Store st, Req req) {
		int uid = st.nextId("user");
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("uid", uid);
		String nickname = req.param("nickname", "").trim();
		u.put("nickname", nickname.isEmpty() ? "用户" + uid : nickname);
		u.put("avatar", req.param("headimgurl", "").trim());
		u.put("gender", gender(req.param("sex")));
		u.put("birthday", null);
		u.put("signature", null);
		u.put("marriage", 0);
		u.put("work", null);
		u.put("weixin", null);
		u.put("weibo", null);
		u.put("qq", null);
		u.put("province", null);
		u.put("city", null);
		u.put("golds", st.seedInt("start_golds", 0));
		u.put("level", 1);
		u.put("experience", 0);
		u.put("is_open_tone", 1);
		u.put("login_type", req.intParam("type", 0));
		u.put("create_time", Store.now());
		st.users.put(uid, u);
		return u;
	}

	/** 0 女, 1 男 (the app's codes; 男 when unknown, as its comments say). QQ sends 男/女, Weibo m/f. */
	static int gender(String sex) {
		String s = sex == null ? "" : sex.trim().toLowerCase(Locale.ROOT);
		return s.equals("女") || s.equals("f") || s.equals("female") || s.equals("0") || s.equals("0.0") ? 0 : 1;
	}

	/** "uid": the user to show; "user" is the row as a JSON string (the app parses it with Gson). */
	static Object info(ApiServer s, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		Map<String, Object> user = s.store.user(uid);
		if (user == null) {
			r.put("code", "GET_USER_INFO_FAIL");
			r.put("msg", "用户不存在");
			return r;
		}
		r.put("code", "GET_USER_INFO_SUCCESS");
		r.put("user", s.toJson(user));
		return r;
	}
}
