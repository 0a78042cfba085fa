// Stand-in for the school's SOAP server: the calendar (行事历), written for tests and the demo.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table "calendar": {C_KEY, ENTRY_ID, DATE yyyyMMdd, NOTE, COLOR, TYPE_STATUS "1" 校园 / "2" 公司,
 * DATA}: DATA is what the app sent, "S;C^S;C" (classes) or "S;^S;" (branches).
 */
public class CalendarMethods {

	static boolean staff(String identity) {
		return "ABCT".contains(identity) && !identity.equals("");
	}

	/** Whether a user of this school, class and identity sees the entry. */
	static boolean sees(JSONObject e, String user, String school, String classNo, String identity) {
		if (e.optString("ENTRY_ID").equals(user))
			return true;
		boolean campus = e.optString("TYPE_STATUS").equals("1");
		if (!campus && !staff(identity))
			return false; // company entries are for staff only
		for (String t : e.optString("DATA").split("\\^")) {
			String[] sc = (t + ";").split(";", -1);
			if (!sc[0].equals(school))
				continue;
			// a class entry: that class's users; leaders (and users with no class) see the whole branch
			if (!campus || identity.equals("A") || identity.equals("B") || classNo.equals("") || sc[1].equals(classNo))
				return true;
		}
		return false;
	}

	/** {USERID, sDATE1, sDATE2, sSCHOOL, sCLASS, sIDENTITY_TYPE} -> the entries dated in the range that the user sees, by date. */
	public Object Get_Calendar_MonthList(Map<String, String> p) throws Exception {
		String d1 = BookMethods.day(p.get("sDATE1")), d2 = BookMethods.day(p.get("sDATE2"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : Store.table("calendar")) {
			String d = e.optString("DATE");
			if (d.compareTo(d1) >= 0 && d.compareTo(d2) <= 0
					&& sees(e, p.get("USERID"), String.valueOf(p.get("sSCHOOL")), String.valueOf(p.get("sCLASS")), String.valueOf(p.get("sIDENTITY_TYPE"))))
				rows.add(e);
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = a.optString("DATE").compareTo(b.optString("DATE"));
				return c != 0 ? c : Long.valueOf(a.optLong("C_KEY")).compareTo(b.optLong("C_KEY"));
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject e : rows)
			out.put(new JSONObject().put("C_KEY", e.optString("C_KEY")).put("ENTRY_ID", e.optString("ENTRY_ID")).put("DATE", e.optString("DATE"))
					.put("NOTE", e.optString("NOTE")).put("COLOR", e.optString("COLOR")).put("TYPE_STATUS", e.optString("TYPE_STATUS")));
		return out.length() == 0 ? null : out;
	}

	/**
	 * {sKey} -> one row per target of the entry: TYPE_STATUS, DATE (yyyy-MM-dd, as the editor
	 * shows it), NOTE, COLOR, IMPORTANCE, SCHOOL_NO, SCHOOL_NAME, CLASS_NO, CLASS_NAME, CLASS_CNAME.
	 */
	public Object Get_Calendar_ListItem(Map<String, String> p) throws Exception {
		JSONObject e = Store.find("calendar", "C_KEY", String.valueOf(p.get("sKey")));
		if (e == null)
			return null;
		JSONObject color = Store.find("colors", "COLOR", e.optString("COLOR"));
		String d = e.optString("DATE");
		JSONArray out = new JSONArray();
		for (String t : e.optString("DATA").split("\\^")) {
			String[] sc = (t + ";").split(";", -1);
			if (sc[0].equals(""))
				continue;
			JSONObject c = LoginMethods.classRow(sc[0], sc[1]);
			out.put(new JSONObject().put("C_KEY", e.optString("C_KEY")).put("TYPE_STATUS", e.optString("TYPE_STATUS"))
					.put("DATE", d.length() == 8 ? d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) : d)
					.put("NOTE", e.optString("NOTE")).put("COLOR", e.optString("COLOR"))
					.put("IMPORTANCE", color == null ? "" : color.optString("IMPORTANCE"))
					.put("SCHOOL_NO", sc[0]).put("SCHOOL_NAME", LoginMethods.schoolName(sc[0])).put("CLASS_NO", sc[1])
					.put("CLASS_NAME", c == null ? "" : c.optString("CLASS_CNAME")).put("CLASS_CNAME", c == null ? "" : c.optString("CLASS_CNAME")));
		}
		return out.length() == 0 ? null : out;
	}

	/** {USERID, sKey "" (new) or C_KEY (its author edits), sDATE, sNOTE, sCOLOR, sTYPE, sDATA} -> the entry's C_KEY, or null. */
	public Object Save_Calendar_Data(Map<String, String> p) throws Exception {
		String key = String.valueOf(p.get("sKey")).trim();
		JSONObject e;
		if (key.equals("") || key.equals("null")) {
			key = Store.newKey();
			e = new JSONObject().put("C_KEY", key).put("ENTRY_ID", p.get("USERID")).put("ENTRY_DATE", Store.today()).put("ENTRY_TIME", Store.time());
			Store.table("calendar").add(e);
		} else {
			e = Store.find("calendar", "C_KEY", key);
			if (e == null || !e.optString("ENTRY_ID").equals(p.get("USERID")))
				return null;
		}
		e.put("DATE", BookMethods.day(p.get("sDATE")));
		e.put("NOTE", String.valueOf(p.get("sNOTE")));
		e.put("COLOR", String.valueOf(p.get("sCOLOR")));
		e.put("TYPE_STATUS", String.valueOf(p.get("sTYPE")));
		e.put("DATA", String.valueOf(p.get("sDATA")));
		return key;
	}

	/** {USERID, sKey}: only the author deletes. "1", or null. */
	public Object Save_Calendar_Delete(Map<String, String> p) {
		JSONObject e = Store.find("calendar", "C_KEY", String.valueOf(p.get("sKey")));
		if (e == null || !e.optString("ENTRY_ID").equals(p.get("USERID")))
			return null;
		Store.table("calendar").remove(e);
		return "1";
	}

	/** The colour choices {COLOR "#RRGGBB", IMPORTANCE}. */
	public Object Get_Calender_BgColor(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : Store.table("colors"))
			out.put(new JSONObject(c.toString()));
		return out.length() == 0 ? null : out;
	}
}
