package standin.api;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): the profile of the logged-in user. /user/update
 * changes one field ("key", "value"), /user/img keeps an uploaded picture as the user's avatar and
 * answers its URL as "img", /message/tone keeps the message-tone switch.
 */
public class ProfileApi {

	/** The fields UpdateUserInfoActivity edits; gender and marriage are numbers. */
	static final List<String> TEXT_KEYS = Arrays.asList("nickname", "birthday", "signature", "work", "weixin", "weibo", "qq");
	static final List<String> NUMBER_KEYS = Arrays.asList("gender", "marriage");

	public static void register(ApiServer s) {
		s.route("/user/update", req -> update(s.store, req));
		s.route("/user/img", req -> img(s, req));
		s.route("/message/tone", req -> tone(s.store, req));
	}

	/** uid, key, value: sets the user's field; an unknown user, key or a non-number gender/marriage fails. */
	static Object update(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		Map<String, Object> user = st.user(req.intParam("uid", 0));
		String key = req.param("key", "");
		String value = req.param("value", "");
		boolean ok = user != null;
		if (ok && TEXT_KEYS.contains(key)) {
			user.put(key, value.trim());
		} else if (ok && NUMBER_KEYS.contains(key) && req.intParam("value", -1) >= 0) {
			user.put(key, req.intParam("value", 0));
		} else {
			ok = false;
		}
		r.put("code", ok ? "UPDATE_USERINFO_SUCCESS" : "UPDATE_USERINFO_FAIL");
		r.put("msg", ok ? "修改成功" : "修改失败");
		return r;
	}

	/** uid and one file part: the file is kept and served; its URL becomes the user's avatar. */
	static Object img(ApiServer s, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		Map<String, Object> user = s.store.user(req.intParam("uid", 0));
		if (user == null || req.files.isEmpty() || req.files.get(0).data.length == 0) {
			r.put("code", "UPLOAD_USER_IMG_FAIL");
			r.put("msg", user == null ? "请先登录" : "没有收到图片");
			return r;
		}
		String url = s.saveFile(req.files.get(0));
		user.put("avatar", url);
		r.put("code", "UPLOAD_USER_IMG_SUCCESS");
		r.put("img", url);
		return r;
	}

	/** uid, is_open_tone (0 or 1). */
	static Object tone(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		Map<String, Object> user = st.user(req.intParam("uid", 0));
		int tone = req.intParam("is_open_tone", -1);
		boolean ok = user != null && (tone == 0 || tone == 1);
		if (ok) {
			user.put("is_open_tone", tone);
		}
		r.put("code", ok ? "UPDATE_TONE_SUCCESS" : "UPDATE_TONE_FAIL");
		return r;
	}
}
