// Stand-in for the school's SOAP server: the photo albums (电子相簿), written for tests and the demo.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables "albums" {C_KEY, ENTRY_ID, SCHOOL_NO, TITLE, PHOTO_MAX, ENTRY_DATE, ENTRY_TIME},
 * "album_classes" {C_KEY, SCHOOL_NO, CLASS_NO} (who sees it) and "album_photos" {C_KEY, NO,
 * TITLE, IMG: a stored path such as "upload/x.jpg", or a URL}.
 */
public class PhotoMethods {
	static final int PAGE = 20;

	static List<JSONObject> rows(String table, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : Store.table(table))
			if (r.optString("C_KEY").equals(key))
				out.add(r);
		return out;
	}

	static boolean sees(JSONObject a, String user, String school, String classNo, String identity) {
		if (a.optString("ENTRY_ID").equals(user))
			return true;
		for (JSONObject c : rows("album_classes", a.optString("C_KEY")))
			if (c.optString("SCHOOL_NO").equals(school)
					&& (identity.equals("A") || identity.equals("B") || classNo.equals("") || c.optString("CLASS_NO").equals(classNo)))
				return true;
		return false;
	}

	/** {USERID, sSCHOOL, sCLASS, sIDENTITY_TYPE, iPageTotal} -> a page of 20 albums the user sees, newest first; null past the end. */
	public Object Get_Photo_List(Map<String, String> p) throws Exception {
		List<JSONObject> seen = new ArrayList<JSONObject>();
		for (JSONObject a : Store.table("albums"))
			if (sees(a, p.get("USERID"), String.valueOf(p.get("sSCHOOL")), String.valueOf(p.get("sCLASS")), String.valueOf(p.get("sIDENTITY_TYPE"))))
				seen.add(a);
		Collections.sort(seen, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = (b.optString("ENTRY_DATE") + b.optString("ENTRY_TIME")).compareTo(a.optString("ENTRY_DATE") + a.optString("ENTRY_TIME"));
				return c != 0 ? c : Long.valueOf(b.optLong("C_KEY")).compareTo(a.optLong("C_KEY"));
			}
		});
		JSONArray page = Store.page(seen, String.valueOf(p.get("iPageTotal")), PAGE);
		if (page == null)
			return null;
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject a = new JSONObject(page.getJSONObject(i).toString());
			a.put("USER_NAME", BookMethods.userName(a.optString("ENTRY_ID")));
			List<JSONObject> photos = rows("album_photos", a.optString("C_KEY"));
			a.put("PHOTO_COUNT", String.valueOf(photos.size()));
			a.put("IMG", photos.isEmpty() ? "" : Store.url(photos.get(0).optString("IMG")));
			out.put(a);
		}
		return out;
	}

	/** {sKey} -> the album's photos {NO, TITLE, IMG (absolute URL)}, or null. */
	public Object Get_Photo_Item(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows("album_photos", String.valueOf(p.get("sKey"))))
			out.put(new JSONObject().put("C_KEY", r.optString("C_KEY")).put("NO", r.optString("NO")).put("TITLE", r.optString("TITLE"))
					.put("IMG", Store.url(r.optString("IMG"))));
		return out.length() == 0 ? null : out;
	}

	/** {sKey} -> the classes that see the album {SCHOOL_NO, CLASS_NO, CLASS_NAME, CLASS_CNAME, CLASS_ENAME}, or null. */
	public Object Get_Photo_PURVIEW(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows("album_classes", String.valueOf(p.get("sKey")))) {
			JSONObject c = LoginMethods.classRow(r.optString("SCHOOL_NO"), r.optString("CLASS_NO"));
			out.put(new JSONObject().put("SCHOOL_NO", r.optString("SCHOOL_NO")).put("CLASS_NO", r.optString("CLASS_NO"))
					.put("CLASS_NAME", c == null ? "" : c.optString("CLASS_CNAME")).put("CLASS_CNAME", c == null ? "" : c.optString("CLASS_CNAME"))
					.put("CLASS_ENAME", c == null ? "" : c.optString("CLASS_ENAME")));
		}
		return out.length() == 0 ? null : out;
	}

	/**
	 * {USERID, sSCHOOL, sKey "" (new) or C_KEY (its author edits), sTITLE, sIMAGE
	 * "note;file-or-URL;0;0^...", sPURVIEW "SCHOOL_NO;CLASS_NO^..."} -> the album's C_KEY, or null.
	 * A file name is one uploaded to UpPhotoImg.aspx (stored under upload/).
	 */
	public Object Save_Photo_Data(Map<String, String> p) throws Exception {
		String key = String.valueOf(p.get("sKey")).trim();
		JSONObject a;
		if (key.equals("") || key.equals("null")) {
			key = Store.newKey();
			JSONObject max = Store.find("settings", "NAME", "PHOTO_MAX");
			a = new JSONObject().put("C_KEY", key).put("ENTRY_ID", p.get("USERID")).put("SCHOOL_NO", p.get("sSCHOOL"))
					.put("PHOTO_MAX", max == null ? "20" : max.optString("VALUE")).put("ENTRY_DATE", Store.today()).put("ENTRY_TIME", Store.time());
			Store.table("albums").add(a);
		} else {
			a = Store.find("albums", "C_KEY", key);
			if (a == null || !a.optString("ENTRY_ID").equals(p.get("USERID")))
				return null;
		}
		a.put("TITLE", String.valueOf(p.get("sTITLE")));
		drop("album_photos", key);
		drop("album_classes", key);
		int no = 0;
		for (String item : String.valueOf(p.get("sIMAGE")).split("\\^")) {
			String[] f = item.split(";", -1);
			if (f.length < 2 || f[1].trim().equals(""))
				continue;
			String img = f[1].trim();
			if (img.startsWith(Store.FILES_URL))
				img = img.substring(Store.FILES_URL.length());
			else if (!img.startsWith("http"))
				img = "upload/" + img.substring(img.lastIndexOf('/') + 1);
			Store.table("album_photos").add(new JSONObject().put("C_KEY", key).put("NO", String.valueOf(++no)).put("TITLE", f[0]).put("IMG", img));
		}
		for (String item : String.valueOf(p.get("sPURVIEW")).split("\\^")) {
			String[] sc = (item + ";").split(";", -1);
			if (!sc[0].trim().equals(""))
				Store.table("album_classes").add(new JSONObject().put("C_KEY", key).put("SCHOOL_NO", sc[0].trim()).put("CLASS_NO", sc[1].trim()));
		}
		return key;
	}

	/** {USERID, sKey}: only the author deletes. "1", or null. */
	public Object Save_Photo_Delete(Map<String, String> p) {
		String key = String.valueOf(p.get("sKey"));
		JSONObject a = Store.find("albums", "C_KEY", key);
		if (a == null || !a.optString("ENTRY_ID").equals(p.get("USERID")))
			return null;
		Store.table("albums").remove(a);
		drop("album_photos", key);
		drop("album_classes", key);
		return "1";
	}

	static void drop(String table, String key) {
		for (Iterator<JSONObject> i = Store.table(table).iterator(); i.hasNext();)
			if (i.next().optString("C_KEY").equals(key))
				i.remove();
	}
}
