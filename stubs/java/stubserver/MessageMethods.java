// Part of the stand-in for the school's SOAP server: internal messages (themes, their review, replies and readers), the mailbox and the groups.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal themes live in table "internal_themes", their replies in "internal_replies", the
 * mailbox in "internal_mails", the groups in "groups". The theme, review and mailbox logic below
 * takes the table prefix, so SchoolMethods runs the same rules on "school_*".
 *
 * A theme row: C_KEY, ENTRY_ID (sender), SCHOOL_NO, TITLE, NOTE, ENTRY_DATE, ENTRY_TIME,
 * STATUS ("1" waits for review, "2" passed, "3" rejected), NEED_CHECK ("1" when it went to
 * review), CHECK_FLAG1/CHECK_REMK1 (level 1: the principal, A), CHECK_FLAG2/CHECK_REMK2 (level 2:
 * every other reviewer), GROUP_NAME (recipients shown), RECEIVERS and READERS (user ids).
 */
public class MessageMethods {
	static final int PAGE = 10;

	// ---------------------------------------------------------------- helpers (also used by SchoolMethods and OptionMethods)

	static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static String text(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject row(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	/** A copy of the named keys of a stored row (missing ones as ""). */
	static JSONObject copy(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			put(o, k, from.optString(k));
		return o;
	}

	static JSONObject user(String id) {
		return Store.find("users", "USER_ID", id);
	}

	static String userName(String id) {
		JSONObject u = user(id);
		return u == null ? id : u.optString("USER_NAME");
	}

	static String photo(String id) {
		JSONObject u = user(id);
		return u == null ? "" : Store.url(u.optString("USER_PHOTO"));
	}

	static boolean isStaff(JSONObject u) {
		return "ABCT".contains(u.optString("IDENTITY_TYPE", "-")) && u.optString("IDENTITY_TYPE").length() == 1;
	}

	static boolean isFamily(JSONObject u) {
		String t = u.optString("IDENTITY_TYPE");
		return t.equals("P") || t.equals("S");
	}

	static String schoolName(String no) {
		JSONObject s = Store.find("schools", "SCHOOL_NO", no);
		return s == null ? "" : s.optString("SCHOOL_NAME");
	}

	/** "" and "-1" mean every status. */
	static boolean all(String status) {
		return status.equals("") || status.equals("-1");
	}

	/** yyyyMMdd compared as text; an empty bound is open. */
	static boolean inDates(String date, String d1, String d2) {
		return (d1.equals("") || date.compareTo(d1) >= 0) && (d2.equals("") || date.compareTo(d2) <= 0);
	}

	static boolean has(String text, String part) {
		return part.equals("") || text.contains(part);
	}

	static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}

	/** The stored JSONArray under key (created when absent). */
	static JSONArray array(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			put(o, key, a);
		}
		return a;
	}

	static String join(List<String> parts) {
		StringBuilder b = new StringBuilder();
		for (String x : parts)
			b.append(b.length() > 0 ? "," : "").append(x);
		return b.toString();
	}

	/** Newest first (ENTRY_DATE, ENTRY_TIME); of equal times, the later saved first. */
	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.reverse(out);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return (b.optString("ENTRY_DATE") + b.optString("ENTRY_TIME")).compareTo(a.optString("ENTRY_DATE") + a.optString("ENTRY_TIME"));
			}
		});
		return out;
	}

	static String jobDesc(String identity) {
		if (identity.equals("A"))
			return "校长";
		if (identity.equals("B"))
			return "主任";
		if (identity.equals("C"))
			return "行政";
		if (identity.equals("T"))
			return "老师";
		return "家长";
	}

	/** A staff member as the group screens and the picker read it. */
	static JSONObject member(JSONObject u) {
		return row("EMP_NO", u.optString("USER_ID"), "NAME", u.optString("USER_NAME"), "JOB_DESC", jobDesc(u.optString("IDENTITY_TYPE")),
				"CODE_JOB", u.optString("IDENTITY_TYPE"), "SCHOOL_NO", u.optString("SCHOOL_NO"), "SCHOOL_NAME", schoolName(u.optString("SCHOOL_NO")));
	}

	/** Staff grouped by branch: [{GroupName, GroupID, value:[member]}]. */
	static JSONArray staffByBranch(String leaveOut) {
		JSONArray out = new JSONArray();
		List<String> branches = new ArrayList<String>();
		for (JSONObject s : Store.table("schools"))
			branches.add(s.optString("SCHOOL_NO"));
		for (JSONObject u : Store.table("users"))
			if (isStaff(u) && !branches.contains(u.optString("SCHOOL_NO")))
				branches.add(u.optString("SCHOOL_NO"));
		for (String b : branches) {
			JSONArray value = new JSONArray();
			for (JSONObject u : Store.table("users"))
				if (isStaff(u) && u.optString("SCHOOL_NO").equals(b) && !u.optString("USER_ID").equals(leaveOut))
					value.put(member(u));
			if (value.length() > 0)
				out.put(row("GroupName", schoolName(b), "GroupID", b, "value", value));
		}
		return out.length() == 0 ? null : out;
	}

	// ---------------------------------------------------------------- themes (internal and school)

	/** A new theme; it goes to review unless s1 or s2 is "2" (the sender's own level passes it). */
	static Object send(String kind, Map<String, String> p, JSONArray receivers, String groupName) {
		String uid = s(p, "USERID");
		JSONObject u = user(uid);
		String title = text(p, "sTITLE"), note = text(p, "sNOTE");
		if (u == null || title.trim().equals("") || note.trim().equals(""))
			return null;
		String s1 = s(p, "s1").equals("") ? "0" : s(p, "s1");
		String s2 = s(p, "s2").equals("") ? "0" : s(p, "s2");
		boolean passed = s1.equals("2") || s2.equals("2");
		String school = s(p, "sSCHOOL").equals("") ? u.optString("SCHOOL_NO") : s(p, "sSCHOOL");
		JSONObject t = row("C_KEY", Store.newKey(), "ENTRY_ID", uid, "SCHOOL_NO", school, "TITLE", title, "NOTE", note,
				"ENTRY_DATE", Store.today(), "ENTRY_TIME", Store.time(), "STATUS", passed ? "2" : "1", "NEED_CHECK", passed ? "0" : "1",
				"CHECK_FLAG1", s1, "CHECK_REMK1", text(p, "sREMK1"), "CHECK_FLAG2", s2, "CHECK_REMK2", text(p, "sREMK2"),
				"TO", text(p, "sTO"), "GROUP_NAME", groupName, "RECEIVERS", receivers, "READERS", new JSONArray());
		Store.table(kind + "_themes").add(t);
		return t.optString("C_KEY");
	}

	static int readCount(JSONObject t) {
		int n = 0;
		JSONArray r = array(t, "RECEIVERS");
		for (int i = 0; i < r.length(); i++)
			if (contains(array(t, "READERS"), r.optString(i)))
				n++;
		return n;
	}

	/** Read state of a theme for one user: "0" only for a recipient who has not opened it. */
	static String readStatus(JSONObject t, String uid) {
		return contains(array(t, "RECEIVERS"), uid) && !contains(array(t, "READERS"), uid) ? "0" : "1";
	}

	static JSONObject themeRow(JSONObject t, String uid) {
		JSONObject o = copy(t, "C_KEY", "TITLE", "NOTE", "ENTRY_ID", "ENTRY_DATE", "ENTRY_TIME", "GROUP_NAME", "STATUS");
		int read = readCount(t);
		put(o, "USER_NAME", userName(t.optString("ENTRY_ID")));
		put(o, "USER_PHOTO", photo(t.optString("ENTRY_ID")));
		put(o, "READ_COUNT", String.valueOf(read));
		put(o, "NOREAD_COUNT", String.valueOf(array(t, "RECEIVERS").length() - read));
		put(o, "R_STATUS", readStatus(t, uid));
		return o;
	}

	/** Passed themes the user sent or received, filtered and paged. */
	static Object viewList(String kind, Map<String, String> p) {
		String uid = s(p, "USERID"), status = s(p, "sSTATUS");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : newestFirst(Store.table(kind + "_themes"))) {
			if (!t.optString("STATUS").equals("2"))
				continue;
			if (!t.optString("ENTRY_ID").equals(uid) && !contains(array(t, "RECEIVERS"), uid))
				continue;
			JSONObject o = themeRow(t, uid);
			if (inDates(o.optString("ENTRY_DATE"), s(p, "sDATE1"), s(p, "sDATE2")) && has(o.optString("USER_NAME"), s(p, "sNAME"))
					&& has(o.optString("TITLE"), s(p, "sTITLE")) && (all(status) || status.equals(o.optString("R_STATUS"))))
				rows.add(o);
		}
		return Store.page(rows, s(p, "iPageTotal"), PAGE);
	}

	/**
	 * The theme (row 0, CNO "0", with TO_NAME the recipients and READ_NAME / NOREAD_NAME the
	 * readers' and non-readers' names joined by ",") and its replies in
	 * order. Opening it counts as read for a recipient unless bREAD is "false" or "N".
	 */
	static Object viewItem(String kind, Map<String, String> p) {
		String uid = s(p, "USERID"), bread = s(p, "bREAD");
		JSONObject t = Store.find(kind + "_themes", "C_KEY", s(p, "sKey"));
		if (t == null)
			return null;
		if (!bread.equalsIgnoreCase("false") && !bread.equalsIgnoreCase("N") && contains(array(t, "RECEIVERS"), uid)
				&& !contains(array(t, "READERS"), uid))
			array(t, "READERS").put(uid);
		JSONObject head = themeRow(t, uid);
		List<String> read = new ArrayList<String>(), unread = new ArrayList<String>();
		JSONArray r = array(t, "RECEIVERS");
		for (int i = 0; i < r.length(); i++)
			(contains(array(t, "READERS"), r.optString(i)) ? read : unread).add(userName(r.optString(i)));
		put(head, "TO_NAME", t.optString("GROUP_NAME"));
		put(head, "CNO", "0");
		put(head, "FOLLOW_CNO", "");
		put(head, "READ_NAME", join(read));
		put(head, "NOREAD_NAME", join(unread));
		JSONArray out = new JSONArray();
		out.put(head);
		for (JSONObject re : Store.table(kind + "_replies"))
			if (re.optString("C_KEY").equals(t.optString("C_KEY"))) {
				JSONObject o = copy(re, "C_KEY", "CNO", "FOLLOW_CNO", "SEND_ID", "TITLE", "NOTE", "ENTRY_ID", "ENTRY_DATE", "ENTRY_TIME");
				put(o, "USER_NAME", userName(re.optString("ENTRY_ID")));
				put(o, "USER_PHOTO", photo(re.optString("ENTRY_ID")));
				out.put(o);
			}
		return out;
	}

	/** A reply to the theme (or to its reply iFOLLOW_CNO); answers the reply's CNO. */
	static Object reSend(String kind, String uid, String sendId, String followCno, String key, String note, String title) {
		JSONObject t = Store.find(kind + "_themes", "C_KEY", key);
		if (t == null || user(uid) == null || note.trim().equals(""))
			return null;
		int cno = 0;
		for (JSONObject re : Store.table(kind + "_replies"))
			if (re.optString("C_KEY").equals(key))
				cno = Math.max(cno, Integer.parseInt(re.optString("CNO")));
		String c = String.valueOf(cno + 1);
		Store.table(kind + "_replies").add(row("C_KEY", key, "CNO", c, "FOLLOW_CNO", followCno, "SEND_ID", sendId, "TITLE", title,
				"NOTE", note, "ENTRY_ID", uid, "ENTRY_DATE", Store.today(), "ENTRY_TIME", Store.time()));
		if (contains(array(t, "RECEIVERS"), uid) && !contains(array(t, "READERS"), uid))
			array(t, "READERS").put(uid);
		return c;
	}

	/** Review level of a reviewer: 1 for the principal (A), 2 for everyone else. */
	static String flagKey(String identity) {
		return identity.equals("A") ? "CHECK_FLAG1" : "CHECK_FLAG2";
	}

	/**
	 * The review queue of a branch: themes that went to review, not the reviewer's own. sSTATUS
	 * "1" = still waiting for this reviewer's level, "4" = the rest, ""/"-1" = all.
	 */
	static Object checkList(String kind, Map<String, String> p) {
		String uid = s(p, "USERID"), school = s(p, "sSCHOOL"), status = s(p, "sSTATUS"), flag = flagKey(s(p, "sIDENTITY_TYPE"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : newestFirst(Store.table(kind + "_themes"))) {
			if (!t.optString("NEED_CHECK").equals("1") || t.optString("ENTRY_ID").equals(uid))
				continue;
			if (!school.equals("") && !t.optString("SCHOOL_NO").equals(school))
				continue;
			boolean waiting = t.optString("STATUS").equals("1") && t.optString(flag).equals("0");
			JSONObject o = copy(t, "C_KEY", "TITLE", "NOTE", "ENTRY_ID", "ENTRY_DATE", "ENTRY_TIME", "STATUS", "CHECK_FLAG1", "CHECK_FLAG2",
					"CHECK_REMK1", "CHECK_REMK2", "GROUP_NAME");
			put(o, "USER_NAME", userName(t.optString("ENTRY_ID")));
			put(o, "USER_PHOTO", photo(t.optString("ENTRY_ID")));
			if (inDates(o.optString("ENTRY_DATE"), s(p, "sDATE1"), s(p, "sDATE2")) && has(o.optString("USER_NAME"), s(p, "sNAME"))
					&& (all(status) || (status.equals("1") && waiting) || (status.equals("4") && !waiting)))
				rows.add(o);
		}
		return Store.page(rows, s(p, "iPageTotal"), PAGE);
	}

	/**
	 * A review: sSTATUS "2" passes the theme (it reaches its recipients), "3" rejects it, "1"
	 * approves it at this level and leaves it to the other level (it passes once both levels
	 * approved).
	 */
	static Object checkItem(String kind, Map<String, String> p) {
		JSONObject t = Store.find(kind + "_themes", "C_KEY", s(p, "sKey"));
		String status = s(p, "sSTATUS"), identity = s(p, "sIDENTITY_TYPE");
		if (t == null || !t.optString("STATUS").equals("1") || !(status.equals("1") || status.equals("2") || status.equals("3")))
			return null;
		String level = identity.equals("A") ? "1" : "2";
		put(t, "CHECK_FLAG" + level, status);
		put(t, "CHECK_REMK" + level, text(p, "sREMK"));
		if (!status.equals("1"))
			put(t, "STATUS", status);
		else if (!t.optString("CHECK_FLAG1").equals("0") && !t.optString("CHECK_FLAG2").equals("0"))
			put(t, "STATUS", "2");
		return "1";
	}

	/**
	 * The user's own themes with their review result. CHECK_FLAG: the STATUS once decided, "1"
	 * while a level has approved it, "0" while nobody has looked at it.
	 */
	static Object mySend(String kind, Map<String, String> p) {
		String uid = s(p, "USERID"), status = s(p, "sSTATUS");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : newestFirst(Store.table(kind + "_themes"))) {
			if (!t.optString("ENTRY_ID").equals(uid) || !inDates(t.optString("ENTRY_DATE"), s(p, "sDATE1"), s(p, "sDATE2")))
				continue;
			if (!all(status) && !status.equals(t.optString("STATUS")))
				continue;
			JSONObject o = copy(t, "C_KEY", "TITLE", "NOTE", "ENTRY_ID", "ENTRY_DATE", "ENTRY_TIME", "STATUS", "GROUP_NAME");
			put(o, "USER_NAME", userName(uid));
			put(o, "USER_PHOTO", photo(uid));
			String flag = "0";
			if (!t.optString("STATUS").equals("1"))
				flag = t.optString("STATUS");
			else if (!t.optString("CHECK_FLAG1").equals("0") || !t.optString("CHECK_FLAG2").equals("0"))
				flag = "1";
			put(o, "CHECK_FLAG", flag);
			put(o, "CHECK_REMK", t.optString("CHECK_REMK2").equals("") ? t.optString("CHECK_REMK1") : t.optString("CHECK_REMK2"));
			rows.add(o);
		}
		return Store.page(rows, s(p, "iPageTotal"), PAGE);
	}

	/** Deletes one of the user's own themes with its replies. */
	static Object mySendDelete(String kind, Map<String, String> p) {
		JSONObject t = Store.find(kind + "_themes", "C_KEY", s(p, "sKey"));
		if (t == null || !t.optString("ENTRY_ID").equals(s(p, "USERID")))
			return null;
		Store.table(kind + "_themes").remove(t);
		for (Iterator<JSONObject> it = Store.table(kind + "_replies").iterator(); it.hasNext();)
			if (it.next().optString("C_KEY").equals(t.optString("C_KEY")))
				it.remove();
		return "1";
	}

	// ---------------------------------------------------------------- mailbox (internal and school)

	static Object saveMail(String kind, Map<String, String> p) {
		String uid = s(p, "USERID");
		JSONObject u = user(uid);
		if (u == null || text(p, "sNOTE").trim().equals(""))
			return null;
		String school = s(p, "sSCHOOL").equals("") ? u.optString("SCHOOL_NO") : s(p, "sSCHOOL");
		JSONObject m = row("T_NO", Store.newKey(), "ENTRY_ID", uid, "SCHOOL_NO", school, "NAME", text(p, "sNAME"), "TEL", text(p, "sTEL"),
				"EMAIL", text(p, "sEMail"), "NOTE", text(p, "sNOTE"), "STATUS", "0", "READ_STATUS", "0", "CHK_STATUS", "0", "STATUS_NAME", "",
				"ENTRY_DATE", Store.today(), "ENTRY_TIME", Store.time());
		Store.table(kind + "_mails").add(m);
		return m.optString("T_NO");
	}

	static JSONObject mailRow(JSONObject m) {
		JSONObject o = copy(m, "T_NO", "ENTRY_ID", "NAME", "TEL", "EMAIL", "NOTE", "STATUS", "READ_STATUS", "CHK_STATUS", "STATUS_NAME",
				"ENTRY_DATE", "ENTRY_TIME", "SCHOOL_NO");
		put(o, "USER_NAME", userName(m.optString("ENTRY_ID")));
		return o;
	}

	/** The branch's mailbox; STATUS filters on READ_STATUS ("0" unread, "1" read, ""/"-1" all). */
	static Object mailList(String kind, Map<String, String> p) {
		String school = s(p, "sSCHOOL"), status = s(p, "STATUS");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : newestFirst(Store.table(kind + "_mails")))
			if ((school.equals("") || m.optString("SCHOOL_NO").equals(school)) && inDates(m.optString("ENTRY_DATE"), s(p, "sDATE1"), s(p, "sDATE2"))
					&& (all(status) || status.equals(m.optString("READ_STATUS"))))
				rows.add(mailRow(m));
		return Store.page(rows, s(p, "iPageTotal"), PAGE);
	}

	/** One message; reading it marks it read. */
	static Object mailItem(String kind, Map<String, String> p) {
		JSONObject m = Store.find(kind + "_mails", "T_NO", s(p, "sKey"));
		if (m == null)
			return null;
		put(m, "READ_STATUS", "1");
		put(m, "STATUS", "1");
		return new JSONArray().put(mailRow(m));
	}

	// ---------------------------------------------------------------- groups

	/** Members of a group as the screens read them (EMP_NO is the USER_ID). */
	static JSONArray groupMembers(JSONObject g) {
		JSONArray out = new JSONArray();
		JSONArray ms = array(g, "MEMBERS");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject m = ms.optJSONObject(i);
			JSONObject u = user(m.optString("EMP_NO"));
			JSONObject o = u != null ? member(u) : copy(m, "EMP_NO", "SCHOOL_NO", "CODE_JOB", "JOB_DESC");
			if (u == null) {
				put(o, "NAME", m.optString("EMP_NO"));
				put(o, "SCHOOL_NAME", schoolName(m.optString("SCHOOL_NO")));
			}
			out.put(o);
		}
		return out;
	}

	/** User ids of a group's members. */
	static List<String> groupUsers(JSONObject g) {
		List<String> ids = new ArrayList<String>();
		JSONArray ms = array(g, "MEMBERS");
		for (int i = 0; i < ms.length(); i++)
			ids.add(ms.optJSONObject(i).optString("EMP_NO"));
		return ids;
	}

	// ---------------------------------------------------------------- the methods

	/** USERID, sIDENTITY_TYPE, sDATE1, sDATE2, sSTATUS ("0" unread, "1" read), sNAME, sTITLE, iPageTotal. */
	public Object Get_Internal_ViewList(Map<String, String> p) {
		return viewList("internal", p);
	}

	/** USERID, sKey, bREAD. */
	public Object Get_Internal_ViewListItem(Map<String, String> p) {
		return viewItem("internal", p);
	}

	/** USERID, SENDID, iFOLLOW_CNO, sKey, sNOTE, sTITLE. */
	public Object Save_Internal_ReSend(Map<String, String> p) {
		return reSend("internal", s(p, "USERID"), s(p, "SENDID"), s(p, "iFOLLOW_CNO"), s(p, "sKey"), text(p, "sNOTE"), text(p, "sTITLE"));
	}

	/**
	 * USERID, sTITLE, sNOTE, sSCHOOL, s1, sREMK1, s2, sREMK2, sTO. sTO: items split by "^" or "|",
	 * fields by "=" or ";"; a field that is a USER_ID is a recipient, else a GROUP_NO stands for
	 * its members ("GroupID=EMP_NO^..." as the pickers give, or "GROUP_NO;GROUP_NAME|...").
	 */
	public Object Save_Internal_Send(Map<String, String> p) {
		String uid = s(p, "USERID");
		JSONArray receivers = new JSONArray();
		List<String> names = new ArrayList<String>();
		for (String item : text(p, "sTO").split("[\\^|]")) {
			List<String> found = new ArrayList<String>();
			JSONObject group = null;
			for (String f : item.split("[=;]")) {
				f = f.trim();
				if (!f.equals("") && user(f) != null)
					found.add(f);
				else if (group == null && !f.equals(""))
					group = Store.find("groups", "GROUP_NO", f);
			}
			if (found.isEmpty() && group != null) {
				found = groupUsers(group);
				if (!names.contains(group.optString("GROUP_NAME")))
					names.add(group.optString("GROUP_NAME"));
			} else {
				for (String id : found)
					if (!names.contains(userName(id)))
						names.add(userName(id));
			}
			for (String id : found)
				if (!id.equals(uid) && !contains(receivers, id))
					receivers.put(id);
		}
		if (receivers.length() == 0)
			return null;
		return send("internal", p, receivers, join(names));
	}

	/** USERID: the user's own groups for the recipient picker, [{GroupName, GroupID, value:[member]}]. */
	public Object Get_Internal_Group(Map<String, String> p) {
		JSONArray out = new JSONArray();
		for (JSONObject g : Store.table("groups"))
			if (g.optString("OWNER").equals(s(p, "USERID")))
				out.put(row("GroupName", g.optString("GROUP_NAME"), "GroupID", g.optString("GROUP_NO"), "value", groupMembers(g)));
		return out.length() == 0 ? null : out;
	}

	/** USERID: every other staff member by branch, [{GroupName, GroupID, value:[member]}]. */
	public Object Get_Internal_GroupMain(Map<String, String> p) {
		return staffByBranch(s(p, "USERID"));
	}

	/** USERID, sSCHOOL, sDATE1, sDATE2, sSTATUS ("1" waiting, "4" reviewed), sIDENTITY_TYPE, sNAME, iPageTotal. */
	public Object Get_Internal_CheckList(Map<String, String> p) {
		return checkList("internal", p);
	}

	/** USERID, sSCHOOL, sKey, sIDENTITY_TYPE, sSTATUS ("1"|"2"|"3"), sREMK. */
	public Object Save_Internal_CheckItem(Map<String, String> p) {
		return checkItem("internal", p);
	}

	/** USERID, sSCHOOL, sIDENTITY_TYPE, sDATE1, sDATE2, sSTATUS ("1"|"2"|"3", ""/"-1" all), iPageTotal. */
	public Object Get_Internal_MySendLIst(Map<String, String> p) {
		return mySend("internal", p);
	}

	/** USERID, sKey. */
	public Object Save_Internal_MySendDelete(Map<String, String> p) {
		return mySendDelete("internal", p);
	}

	/** USERID, sSCHOOL, sIDENTITY_TYPE, sDATE1, sDATE2, STATUS, iPageTotal. */
	public Object Get_Internal_EMailList(Map<String, String> p) {
		return mailList("internal", p);
	}

	/** USERID, sSCHOOL, sKey (T_NO). */
	public Object Get_Internal_EMailItem(Map<String, String> p) {
		return mailItem("internal", p);
	}

	/** USERID, sSCHOOL, sNAME, sTEL, sEMail, sNOTE. */
	public Object Save_Internal_EMail(Map<String, String> p) {
		return saveMail("internal", p);
	}

	/** USERID: the user's groups, [{GROUP_NO, GROUP_NAME}]. */
	public Object Get_Internal_GroupLIst(Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : Store.table("groups"))
			if (g.optString("OWNER").equals(s(p, "USERID")))
				rows.add(copy(g, "GROUP_NO", "GROUP_NAME"));
		return Store.page(rows, "0", Integer.MAX_VALUE);
	}

	/** USERID: every staff member by branch, for the group member picker. */
	public Object Get_Internal_GroupUserList(Map<String, String> p) {
		return staffByBranch(null);
	}

	/** USERID, GROUP_NO. */
	public Object Get_Internal_GroupDetl(Map<String, String> p) {
		JSONObject g = Store.find("groups", "GROUP_NO", s(p, "GROUP_NO"));
		if (g == null || !g.optString("OWNER").equals(s(p, "USERID")))
			return null;
		JSONArray out = groupMembers(g);
		return out.length() == 0 ? null : out;
	}

	/**
	 * USERID, sSCHOOL, sKey ("" creates), sTITLE (name), sREMK, GROUP_USER_DATA
	 * ("EMP;SCHOOL_NO;CODE_JOB;JOB_DESC|..."). Answers the GROUP_NO.
	 */
	public Object Save_Internal_GroupItem(Map<String, String> p) {
		String uid = s(p, "USERID"), name = text(p, "sTITLE").trim();
		JSONArray members = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (String item : text(p, "GROUP_USER_DATA").split("\\|")) {
			String[] f = item.split(";", -1);
			String emp = f[0].trim();
			if (emp.equals("") || user(emp) == null || seen.contains(emp))
				continue;
			seen.add(emp);
			members.put(row("EMP_NO", emp, "SCHOOL_NO", f.length > 1 ? f[1] : "", "CODE_JOB", f.length > 2 ? f[2] : "", "JOB_DESC",
					f.length > 3 ? f[3] : ""));
		}
		if (user(uid) == null || name.equals("") || members.length() == 0)
			return null;
		JSONObject g;
		if (s(p, "sKey").equals("")) {
			g = row("GROUP_NO", Store.newKey(), "OWNER", uid, "SCHOOL_NO", s(p, "sSCHOOL"));
			Store.table("groups").add(g);
		} else {
			g = Store.find("groups", "GROUP_NO", s(p, "sKey"));
			if (g == null || !g.optString("OWNER").equals(uid))
				return null;
		}
		put(g, "GROUP_NAME", name);
		put(g, "REMK", text(p, "sREMK"));
		put(g, "MEMBERS", members);
		return g.optString("GROUP_NO");
	}

	/** USERID, sKey (GROUP_NO). */
	public Object Save_Internal_DeleteGroup(Map<String, String> p) {
		JSONObject g = Store.find("groups", "GROUP_NO", s(p, "sKey"));
		if (g == null || !g.optString("OWNER").equals(s(p, "USERID")))
			return null;
		Store.table("groups").remove(g);
		return "1";
	}
}
