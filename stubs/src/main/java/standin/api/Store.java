package standin.api;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): all its in-memory data. Plain public fields; rows are
 * LinkedHashMap&lt;String,Object&gt; so Gson writes them as they are (null values are left out of the JSON).
 * ApiServer.reset() replaces the whole Store, so handlers read server.store each time they run.
 */
public class Store {

	/** The parsed seed file; whole numbers are Integer (Long when large), others Double. */
	public final Map<String, Object> seed;
	/** uid → user row (see UserApi.newUser for its keys). */
	public final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
	/** "type:openid" (or "type:token:access_token" when there is no openid) → uid. */
	public final Map<String, Integer> logins = new HashMap<>();
	/** Saved files by name ("7.jpg"), served at /files/&lt;name&gt; (ApiServer.saveFile). */
	public final Map<String, Upload> files = new LinkedHashMap<>();

	// ---- fields of the other modules ----
	/** gtid → order row of the coin mall (MallApi); goods and tasks are the seed's lists. */
	public final Map<Integer, Map<String, Object>> orders = new LinkedHashMap<>();
	/** trip id → trip row (CompanyApi). */
	public final Map<Integer, Map<String, Object>> companies = new LinkedHashMap<>();
	/** ccid → trip comment row (CommentApi). */
	public final Map<Integer, Map<String, Object>> comments = new LinkedHashMap<>();
	/** cid → collection row {cid, uid, rid, ridtype, dateline} (CollectApi). */
	public final Map<Integer, Map<String, Object>> collects = new LinkedHashMap<>();
	/** wid → photo post row (WeipaiApi). */
	public final Map<Integer, Map<String, Object>> weipais = new LinkedHashMap<>();
	/** comment id → comment row of a photo post (WeipaiApi). */
	public final Map<Integer, Map<String, Object>> weipaiComments = new LinkedHashMap<>();
	/** nid → message row for the messages screen (see addMessage). */
	public final Map<Integer, Map<String, Object>> messages = new LinkedHashMap<>();

	/** fid → follow row {fid, uid (follower), ta_uid (followed), dateline} (FollowApi). */
	public final Map<Integer, Map<String, Object>> follows = new LinkedHashMap<>();
	/** qid → question row of the ask square (QuestionApi). */
	public final Map<Integer, Map<String, Object>> questions = new LinkedHashMap<>();

	private final Map<String, Integer> ids = new HashMap<>();

	public Store(Map<String, Object> seed) {
		this.seed = seed;
	}

	/** 1, 2, 3… per kind ("user", "company", ...). */
	public int nextId(String kind) {
		int id = ids.getOrDefault(kind, 0) + 1;
		ids.put(kind, id);
		return id;
	}

	/** The stored user row, or null. */
	public Map<String, Object> user(int uid) {
		return users.get(uid);
	}

	/** Public fields of a user shown with others' rows. */
	public static final String[] BRIEF_KEYS = {"uid", "nickname", "avatar", "gender", "birthday", "level",
			"signature", "province", "city"};

	/**
	 * A copy of the user's public fields, to embed as "user" / "do_user" in other rows. Call it when
	 * answering, so rows show the user's current profile. An unknown uid gives {"uid", "nickname":""}.
	 */
	public Map<String, Object> brief(int uid) {
		Map<String, Object> u = users.get(uid);
		Map<String, Object> b = new LinkedHashMap<>();
		if (u == null) {
			b.put("uid", uid);
			b.put("nickname", "");
			return b;
		}
		for (String k : BRIEF_KEYS) {
			if (u.containsKey(k)) b.put(k, u.get(k));
		}
		return b;
	}

	/**
	 * A message to toUid about doUid's action: mtype "2" trip comment, "3" trip reply, "4" photo-post comment;
	 * mid is the trip/post id. Nothing is stored when users message themselves. The answer adds "do_user" = brief(do_uid).
	 */
	public void addMessage(int toUid, int doUid, String mtype, int mid, String content) {
		if (toUid == doUid) return;
		Map<String, Object> m = new LinkedHashMap<>();
		int nid = nextId("message");
		m.put("nid", nid);
		m.put("to_uid", toUid);
		m.put("do_uid", doUid);
		m.put("mtype", mtype);
		m.put("mid", mid);
		m.put("content", content);
		m.put("dateline", now());
		messages.put(nid, m);
	}

	/** An int from the seed ("start_golds"...), or def. */
	public int seedInt(String key, int def) {
		Object v = seed.get(key);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	/** A list from the seed ("goods", "tasks"...), never null; the Store's own (reset() reads it anew). */
	@SuppressWarnings("unchecked")
	public List<Object> seedList(String key) {
		Object v = seed.get(key);
		if (!(v instanceof List)) {
			v = new java.util.ArrayList<>();
			seed.put(key, v);
		}
		return (List<Object>) v;
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
