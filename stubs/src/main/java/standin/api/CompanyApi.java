package standin.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): trips (捡人, "company" in the app's URLs). A trip row:
 * id, uid, user (the publisher's brief, current at answer time), trip_title, startdate, enddate,
 * estimate_days, budget_money, trip_desc, province, city, wx, qq, trip_pics (comma list of the uploaded
 * pictures' URLs), clicks, comments, create_time. clicks and comments are raised by the trip detail routes.
 */
public class CompanyApi {

	public static void register(ApiServer s) {
		s.route("/company/list", req -> list(s.store, req));
		s.route("/company/publish", req -> publish(s, req));
		s.route("/company/deleteCompany", req -> delete(s.store, req));
	}

	/**
	 * Pages (pageIndex from 1, pageSize rows) of: with "uid", that user's trips, newest first; with "content",
	 * the trips whose title, text, province or city contain it; else all trips by "type": 1 most viewed
	 * first, 2 nearest to the request's latitude/longitude (by the publisher's last login place; newest
	 * first when the request gives no place), 3 newest first; no type is 1 (the home list shows the hot tab
 * selected and sends none at start).
	 */
	static Object list(Store st, Req req) {
		String uid = req.param("uid", "").trim();
		String content = req.param("content", "").trim();
		int type = req.intParam("type", 1);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : st.companies.values()) {
			if (!uid.isEmpty() && !uid.equals(String.valueOf(c.get("uid")))) continue;
			if (!content.isEmpty() && !matches(c, content)) continue;
			rows.add(c);
		}
		Comparator<Map<String, Object>> newest = Comparator.comparing(c -> -Rows.num(c.get("id")));
		Comparator<Map<String, Object>> order = newest;
		if (uid.isEmpty() && type == 1) {
			order = Comparator.<Map<String, Object>>comparingDouble(c -> -Rows.num(c.get("clicks"))).thenComparing(newest);
		} else if (uid.isEmpty() && type == 2 && req.param("latitude") != null && req.param("longitude") != null) {
			double lat = req.doubleParam("latitude", 0), lng = req.doubleParam("longitude", 0);
			order = Comparator.<Map<String, Object>>comparingDouble(c -> distance(st, c, lat, lng)).thenComparing(newest);
		}
		rows.sort(order);
		return Rows.page(req, rows, "companys", c -> Rows.withUser(st, c));
	}

	static boolean matches(Map<String, Object> c, String text) {
		for (String k : new String[] {"trip_title", "trip_desc", "province", "city"}) {
			Object v = c.get(k);
			if (v != null && v.toString().contains(text)) return true;
		}
		return false;
	}

	/** Squared degrees between the publisher's last login place and (lat, lng); no place sorts last. */
	static double distance(Store st, Map<String, Object> c, double lat, double lng) {
		Map<String, Object> u = st.user((int) Rows.num(c.get("uid")));
		if (u == null || !(u.get("latitude") instanceof Number) || !(u.get("longitude") instanceof Number))
			return Double.MAX_VALUE;
		double dy = ((Number) u.get("latitude")).doubleValue() - lat;
		double dx = ((Number) u.get("longitude")).doubleValue() - lng;
		return dx * dx + dy * dy;
	}

	/** PublishTelneniaActivity: uid and the trip fields, the pictures as files. */
	static Object publish(ApiServer s, Req req) {
		Store st = s.store;
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		String title = req.param("trip_title", "").trim();
		if (st.user(uid) == null || title.isEmpty()) {
			r.put("code", "PUBLISH_COMPANY_FAIL");
			r.put("msg", st.user(uid) == null ? "请先登录" : "请填写行程");
			return r;
		}
		List<String> pics = new ArrayList<>();
		for (Upload u : req.files) pics.add(s.saveFile(u));

		Map<String, Object> c = new LinkedHashMap<>();
		int id = st.nextId("company");
		c.put("id", id);
		c.put("uid", uid);
		c.put("trip_title", title);
		for (String k : new String[] {"startdate", "enddate", "trip_desc", "province", "city", "wx", "qq"}) {
			c.put(k, req.param(k, "").trim());
		}
		c.put("estimate_days", req.intParam("estimate_days", 0));
		c.put("budget_money", req.intParam("budget_money", 0));
		c.put("trip_pics", String.join(",", pics));
		c.put("clicks", 0);
		c.put("comments", 0);
		c.put("create_time", Store.now());
		st.companies.put(id, c);

		r.put("code", "PUBLISH_COMPANY_SUCCESS");
		r.put("msg", "发布成功");
		r.put("id", id);
		return r;
	}

	/** TelneNiaActivity's delete: only the trip's publisher may delete it. */
	static Object delete(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int id = req.intParam("id", 0);
		int uid = req.intParam("uid", 0);
		Map<String, Object> c = st.companies.get(id);
		if (c == null || uid <= 0 || (int) Rows.num(c.get("uid")) != uid) {
			r.put("code", "DELETE_FAIL");
			r.put("msg", c == null ? "捡人不存在" : "只能删除自己的捡人");
			return r;
		}
		st.companies.remove(id);
		r.put("code", "DELETE_SUCCESS");
		r.put("msg", "删除成功");
		return r;
	}
}
