// Stand-in for the school's SOAP server's database, written for tests and the demo: all data in memory, seeded from stubs/server-data.json.
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	public static String dataFile = "stubs/server-data.json";
	public static final String FILES_URL = "http://files.example/";
	private static final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final AtomicLong keys = new AtomicLong(1000);
	private static Calendar now;

	static {
		reset();
	}

	/** Reloads the seed: drops everything saved, stored files and a set clock. */
	public static synchronized void reset() {
		tables.clear();
		files.clear();
		now = null;
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataFile).toPath()), "UTF-8"));
			JSONArray names = data.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				JSONArray rows = data.optJSONArray(names.getString(i));
				if (rows == null)
					continue;
				List<JSONObject> list = table(names.getString(i));
				for (int j = 0; j < rows.length(); j++)
					list.add(rows.getJSONObject(j));
			}
			// seeded pictures (user photos, album photos): table files of {PATH, BASE64}
			for (JSONObject f : table("files"))
				putFile(f.getString("PATH"), Base64.getDecoder().decode(f.getString("BASE64")));
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + dataFile, e);
		}
	}

	/** The live rows of a table (an empty list, kept, if the seed has none). */
	public static synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	public static synchronized JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table))
			if (row.optString(key).equals(value))
				return row;
		return null;
	}

	public static String newKey() {
		return String.valueOf(keys.incrementAndGet());
	}

	public static synchronized Calendar now() {
		return now == null ? Calendar.getInstance() : (Calendar) now.clone();
	}

	public static synchronized void setNow(Calendar c) {
		now = c == null ? null : (Calendar) c.clone();
	}

	public static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(now().getTime());
	}

	public static String time() {
		return new SimpleDateFormat("HHmmss").format(now().getTime());
	}

	/** Rows from offset iPageTotal (rows already shown), at most size; null when none is left. */
	public static JSONArray page(List<JSONObject> rows, String iPageTotal, int size) {
		int from = 0;
		try {
			from = Math.max(0, Integer.parseInt(iPageTotal.trim()));
		} catch (Exception e) {
		}
		if (from >= rows.size())
			return null;
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++)
			out.put(rows.get(i));
		return out;
	}

	public static String url(String path) {
		if (path == null || path.equals("") || path.startsWith("http"))
			return path == null ? "" : path;
		return FILES_URL + (path.startsWith("/") ? path.substring(1) : path);
	}

	public static synchronized void putFile(String path, byte[] data) {
		files.put(path.startsWith("/") ? path.substring(1) : path, data);
	}

	public static synchronized byte[] file(String path) {
		return files.get(path.startsWith("/") ? path.substring(1) : path);
	}
}
