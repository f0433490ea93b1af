package standin.api;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer): one request of the app. Params come from the query
 * string and the form body (urlencoded or multipart text parts), all as strings; file parts are in files.
 */
public class Req {
	public final String method;
	public final String path;
	public final Map<String, String> params;
	public final List<Upload> files;

	Req(String method, String path, Map<String, String> params, List<Upload> files) {
		this.method = method;
		this.path = path;
		this.params = params;
		this.files = files;
	}

	/** The value, or null if absent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The value, or def if absent or null. */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}

	/** "12" and "12.0" (Gson's way of writing numbers) give 12; absent, empty or not a number gives def. */
	public int intParam(String name, int def) {
		Double d = number(params.get(name));
		return d == null ? def : (int) d.doubleValue();
	}

	/** A decimal parameter (e.g. latitude); absent, empty or not a number gives def. */
	public double doubleParam(String name, double def) {
		Double d = number(params.get(name));
		return d == null ? def : d;
	}

	private static Double number(String v) {
		if (v == null) return null;
		try {
			double d = Double.parseDouble(v.trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params + (files.isEmpty() ? "" : " " + files);
	}
}
