package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Part of the stand-in API server (see ApiServer): small pieces the route modules share — reading a number
 * from a row, adding its author, and answering one page of a list.
 */
class Rows {

	/** A row value as a number: a Number, or text that parses as one; anything else (null too) gives 0. */
	static double num(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A copy of the row with its author's current brief as "user". */
	static Map<String, Object> withUser(Store st, Map<String, Object> row) {
		return withUser(st, row, "uid", "user");
	}

	/** A copy of the row with the brief of the user whose id is under idKey, as asKey. */
	static Map<String, Object> withUser(Store st, Map<String, Object> row, String idKey, String asKey) {
		Map<String, Object> copy = new LinkedHashMap<>(row);
		copy.put(asKey, st.brief((int) num(row.get(idKey))));
		return copy;
	}

	/** One page of rows as they are (see the other page). */
	static Map<String, Object> page(Req req, List<Map<String, Object>> rows, String listName) {
		return page(req, rows, listName, row -> row);
	}

	/**
	 * One page (pageIndex from 1, pageSize rows, 20 by default; below 1 counts as 1) of rows, as ListComm
	 * reads it: {"code":"DB_QUERY_SUCCESS", "pageSize": rows in this page, listName: the rows}. Only the
	 * page's rows go through show (e.g. to add the author's current brief).
	 */
	static Map<String, Object> page(Req req, List<Map<String, Object>> rows, String listName,
			UnaryOperator<Map<String, Object>> show) {
		int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
		int pageSize = Math.max(1, req.intParam("pageSize", 20));
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = (pageIndex - 1) * pageSize; i < rows.size() && page.size() < pageSize; i++) {
			page.add(show.apply(rows.get(i)));
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("code", "DB_QUERY_SUCCESS");
		r.put("pageSize", page.size());
		r.put(listName, page);
		return r;
	}
}
