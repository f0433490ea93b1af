package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): the coin mall. Goods and tasks are the seed's lists
 * ("goods": gid, goods_name, goods_img (a file name in stubs/seed/, served under /files/), goods_desc,
 * type (1 needs name/phone/address, 0 a remark), gold (price), goods_number (stock), sellcount; "tasks":
 * name, gold, experience, remark). An exchange takes the user's golds (a new user starts with the seed's
 * "start_golds"), lowers the stock, raises sellcount and stores an order (state 0 = waiting for review).
 */
public class MallApi {

	public static void register(ApiServer s) {
		s.route("/goods/list", req -> goodsList(s.store, req));
		s.route("/goods/details", req -> details(s.store, req));
		s.route("/goods/prizeGoods", req -> prize(s.store, req));
		s.route("/order/list", req -> orderList(s.store, req));
		s.route("/order/exchangerecord", req -> exchangeRecord(s.store, req));
		s.route("/task/task_help", req -> tasks(s.store));
	}

	/** How many recent exchanges /order/exchangerecord shows. */
	static final int RECORDS = 10;

	/** The seed's goods rows, as stored (show() turns goods_img into its URL). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> goods(Store st) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object o : st.seedList("goods")) {
			if (o instanceof Map) out.add((Map<String, Object>) o);
		}
		return out;
	}

	static Map<String, Object> findGoods(Store st, int gid) {
		for (Map<String, Object> g : goods(st)) {
			if ((int) Rows.num(g.get("gid")) == gid) return g;
		}
		return null;
	}

	/** A copy of the goods row to send: the picture file name becomes its URL. */
	static Map<String, Object> show(Map<String, Object> g) {
		Map<String, Object> r = new LinkedHashMap<>(g);
		String img = g.get("goods_img") == null ? "" : String.valueOf(g.get("goods_img"));
		if (!img.isEmpty() && !img.startsWith("http")) r.put("goods_img", ApiServer.BASE + "/files/" + img);
		return r;
	}

	static Object goodsList(Store st, Req req) {
		return Rows.page(req, goods(st), "goodslist", MallApi::show);
	}

	/** "goods" (gid's row) and, with a known uid, that user's "golds". */
	static Object details(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		Map<String, Object> g = findGoods(st, req.intParam("gid", 0));
		if (g == null) {
			r.put("code", "DB_QUERY_FAIL");
			r.put("msg", "商品不存在");
			return r;
		}
		r.put("code", "DB_QUERY_SUCCESS");
		r.put("goods", show(g));
		Map<String, Object> user = st.user(req.intParam("uid", 0));
		if (user != null) r.put("golds", (int) Rows.num(user.get("golds")));
		return r;
	}

	/** Exchange gid for uid: needs enough golds and stock; stores the order with the contact fields. */
	static Object prize(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		int uid = req.intParam("uid", 0);
		Map<String, Object> user = st.user(uid);
		Map<String, Object> g = findGoods(st, req.intParam("gid", 0));
		String fail = null;
		if (user == null) {
			fail = "请先登录";
		} else if (g == null) {
			fail = "商品不存在";
		} else if ((int) Rows.num(g.get("goods_number")) <= 0) {
			fail = "库存不足，兑换失败";
		} else if ((int) Rows.num(user.get("golds")) < (int) Rows.num(g.get("gold"))) {
			fail = "金币不足，兑换失败";
		}
		if (fail != null) {
			r.put("code", "FAIL");
			r.put("msg", fail);
			return r;
		}
		int gold = (int) Rows.num(g.get("gold"));
		user.put("golds", (int) Rows.num(user.get("golds")) - gold);
		g.put("goods_number", (int) Rows.num(g.get("goods_number")) - 1);
		g.put("sellcount", (int) Rows.num(g.get("sellcount")) + 1);
		Map<String, Object> o = new LinkedHashMap<>();
		int gtid = st.nextId("order");
		o.put("gtid", gtid);
		o.put("uid", uid);
		o.put("gid", g.get("gid"));
		o.put("gold", gold);
		o.put("name", req.param("name", ""));
		o.put("phone", req.param("phone", ""));
		o.put("address", req.param("address", ""));
		o.put("remark", req.param("remark", ""));
		o.put("state", 0);
		o.put("create_time", Store.now());
		st.orders.put(gtid, o);
		r.put("code", "SUCCESS");
		r.put("msg", "兑换成功");
		r.put("gtid", gtid);
		r.put("golds", user.get("golds"));
		return r;
	}

	/** An order row to send, with its goods as "goods" (as the goods is now). */
	static Map<String, Object> showOrder(Store st, Map<String, Object> o) {
		Map<String, Object> r = new LinkedHashMap<>(o);
		Map<String, Object> g = findGoods(st, (int) Rows.num(o.get("gid")));
		if (g != null) r.put("goods", show(g));
		return r;
	}

	/** The uid's orders, newest first. */
	static Object orderList(Store st, Req req) {
		int uid = req.intParam("uid", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> o : st.orders.values()) {
			if ((int) Rows.num(o.get("uid")) == uid) rows.add(0, o);
		}
		return Rows.page(req, rows, "orderlist", o -> showOrder(st, o));
	}

	/** The uid's "golds" (when the user is known) and the latest exchanges of all users with "user" and "goods_name". */
	static Object exchangeRecord(Store st, Req req) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", "DB_QUERY_SUCCESS");
		Map<String, Object> user = st.user(req.intParam("uid", 0));
		if (user != null) r.put("golds", (int) Rows.num(user.get("golds")));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> o : st.orders.values()) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("gtid", o.get("gtid"));
			row.put("user", st.brief((int) Rows.num(o.get("uid"))));
			Map<String, Object> g = findGoods(st, (int) Rows.num(o.get("gid")));
			row.put("goods_name", g == null ? "" : g.get("goods_name"));
			row.put("create_time", o.get("create_time"));
			rows.add(0, row);
		}
		r.put("exchange_order", rows.subList(0, Math.min(RECORDS, rows.size())));
		return r;
	}

	static Object tasks(Store st) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", "DB_QUERY_SUCCESS");
		r.put("list", st.seedList("tasks"));
		return r;
	}
}
