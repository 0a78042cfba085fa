// Part of the stand-in for the school's SOAP server: opinion polls (internal to groups, school to classes), their votes and the messages to their authors.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls live in "internal_options" / "school_options" (C_KEY, ENTRY_ID, SCHOOL_NO, TITLE, NOTE,
 * START_DATE, START_TIME, EXP_DATE, EXP_TIME, GROUP_NAME, RECEIVERS, OPTIONS [{OPTION_ID,
 * OPTION_TEXT, VOTE_COUNT}], ENTRY_DATE, ENTRY_TIME), votes in "*_votes" (C_KEY, USER_ID,
 * OPTION_ID), messages in "*_option_msgs". A poll reaches its recipients; each recipient votes
 * once.
 */
public class OptionMethods {

	private static String s(Map<String, String> p, String key) {
		return MessageMethods.s(p, key);
	}

	private static String text(Map<String, String> p, String key) {
		return MessageMethods.text(p, key);
	}

	/** Creates (sKey "") or replaces (sKey = the author's poll; its votes are dropped) a poll. */
	private static Object save(String kind, Map<String, String> p, JSONArray receivers, List<String> names) {
		String uid = s(p, "USERID");
		JSONObject u = MessageMethods.user(uid);
		JSONArray options = new JSONArray();
		int n = 0;
		for (String item : text(p, "sOPTION").split("\\|")) {
			String[] f = item.split(";", -1);
			if (f[0].trim().equals(""))
				continue;
			String count = f.length > 1 && f[1].trim().matches("[0-9]+") ? f[1].trim() : "1";
			options.put(MessageMethods.row("OPTION_ID", String.valueOf(++n), "OPTION_TEXT", f[0], "VOTE_COUNT", count));
		}
		if (u == null || text(p, "sTITLE").trim().equals("") || options.length() == 0 || names.isEmpty() || s(p, "sDATE1").equals("")
				|| s(p, "sDATE2").equals(""))
			return null;
		JSONObject o;
		if (s(p, "sKey").equals("")) {
			o = MessageMethods.row("C_KEY", Store.newKey(), "ENTRY_ID", uid, "ENTRY_DATE", Store.today(), "ENTRY_TIME", Store.time());
			Store.table(kind + "_options").add(o);
		} else {
			o = Store.find(kind + "_options", "C_KEY", s(p, "sKey"));
			if (o == null || !o.optString("ENTRY_ID").equals(uid))
				return null;
			List<JSONObject> votes = Store.table(kind + "_votes");
			for (int i = votes.size() - 1; i >= 0; i--)
				if (votes.get(i).optString("C_KEY").equals(o.optString("C_KEY")))
					votes.remove(i);
		}
		String school = s(p, "sSCHOOL").equals("") ? u.optString("SCHOOL_NO") : s(p, "sSCHOOL");
		MessageMethods.put(o, "SCHOOL_NO", school);
		MessageMethods.put(o, "TITLE", text(p, "sTITLE"));
		MessageMethods.put(o, "NOTE", text(p, "sNOTE"));
		MessageMethods.put(o, "START_DATE", s(p, "sDATE1"));
		MessageMethods.put(o, "START_TIME", s(p, "sTIME1"));
		MessageMethods.put(o, "EXP_DATE", s(p, "sDATE2"));
		MessageMethods.put(o, "EXP_TIME", s(p, "sTIME2"));
		MessageMethods.put(o, "GROUP_NAME", MessageMethods.join(names));
		MessageMethods.put(o, "RECEIVERS", receivers);
		MessageMethods.put(o, "OPTIONS", options);
		return o.optString("C_KEY");
	}

	private static JSONObject vote(String kind, String key, String uid) {
		for (JSONObject v : Store.table(kind + "_votes"))
			if (v.optString("C_KEY").equals(key) && v.optString("USER_ID").equals(uid))
				return v;
		return null;
	}

	/** Polls the user wrote or received, by ENTRY_DATE and a keyword in the title or note. */
	private static Object list(String kind, Map<String, String> p) {
		String uid = s(p, "USERID"), search = text(p, "sSEARCH").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : MessageMethods.newestFirst(Store.table(kind + "_options"))) {
			boolean receiver = MessageMethods.contains(o.optJSONArray("RECEIVERS"), uid);
			if (!receiver && !o.optString("ENTRY_ID").equals(uid))
				continue;
			if (!MessageMethods.inDates(o.optString("ENTRY_DATE"), s(p, "sDATE1"), s(p, "sDATE2"))
					|| !(MessageMethods.has(o.optString("TITLE"), search) || MessageMethods.has(o.optString("NOTE"), search)))
				continue;
			JSONObject r = MessageMethods.copy(o, "C_KEY", "TITLE", "NOTE", "ENTRY_ID", "GROUP_NAME", "ENTRY_DATE", "ENTRY_TIME", "START_DATE",
					"START_TIME", "EXP_DATE", "EXP_TIME");
			MessageMethods.put(r, "USER_NAME", MessageMethods.userName(o.optString("ENTRY_ID")));
			MessageMethods.put(r, "USER_PHOTO", MessageMethods.photo(o.optString("ENTRY_ID")));
			MessageMethods.put(r, "IS_VOTE", receiver && vote(kind, o.optString("C_KEY"), uid) == null ? "0" : "1");
			rows.add(r);
		}
		return Store.page(rows, s(p, "iPageTotal"), MessageMethods.PAGE);
	}

	/**
	 * The options with their counts. USER_OPTION: "0" while the user (a recipient) may vote, else
	 * the OPTION_ID voted for, or "-1" for one who is no recipient. VOTE: "1" on the user's choice.
	 */
	private static Object item(String kind, Map<String, String> p) {
		String uid = s(p, "USERID");
		JSONObject o = Store.find(kind + "_options", "C_KEY", s(p, "sKey"));
		if (o == null)
			return null;
		JSONObject mine = vote(kind, o.optString("C_KEY"), uid);
		String userOption = mine != null ? mine.optString("OPTION_ID")
				: MessageMethods.contains(o.optJSONArray("RECEIVERS"), uid) ? "0" : "-1";
		JSONArray out = new JSONArray();
		JSONArray options = o.optJSONArray("OPTIONS");
		for (int i = 0; i < options.length(); i++) {
			JSONObject op = options.optJSONObject(i);
			int count = 0;
			for (JSONObject v : Store.table(kind + "_votes"))
				if (v.optString("C_KEY").equals(o.optString("C_KEY")) && v.optString("OPTION_ID").equals(op.optString("OPTION_ID")))
					count++;
			JSONObject r = MessageMethods.copy(o, "C_KEY", "START_DATE", "START_TIME", "EXP_DATE", "EXP_TIME");
			MessageMethods.put(r, "OPTION_ID", op.optString("OPTION_ID"));
			MessageMethods.put(r, "OPTION_TEXT", op.optString("OPTION_TEXT"));
			MessageMethods.put(r, "VOTE_COUNT", op.optString("VOTE_COUNT"));
			MessageMethods.put(r, "COUNT", String.valueOf(count));
			MessageMethods.put(r, "USER_OPTION", userOption);
			MessageMethods.put(r, "VOTE", mine != null && mine.optString("OPTION_ID").equals(op.optString("OPTION_ID")) ? "1" : "0");
			out.put(r);
		}
		return out;
	}

	/** One vote per recipient and poll; a second vote, or one from a non-recipient, fails. */
	private static Object castVote(String kind, String uid, String key, String option) {
		JSONObject o = Store.find(kind + "_options", "C_KEY", key);
		if (o == null || !MessageMethods.contains(o.optJSONArray("RECEIVERS"), uid) || vote(kind, key, uid) != null)
			return null;
		JSONArray options = o.optJSONArray("OPTIONS");
		for (int i = 0; i < options.length(); i++)
			if (options.optJSONObject(i).optString("OPTION_ID").equals(option)) {
				Store.table(kind + "_votes").add(MessageMethods.row("C_KEY", key, "USER_ID", uid, "OPTION_ID", option));
				return "1";
			}
		return null;
	}

	/** A message about a poll, from USERID to sSENDID (the poll's author, or the writer answered). */
	private static Object message(String kind, Map<String, String> p) {
		String uid = s(p, "USERID");
		JSONObject o = Store.find(kind + "_options", "C_KEY", s(p, "sKey"));
		if (o == null || MessageMethods.user(uid) == null || text(p, "sNOTE").trim().equals(""))
			return null;
		Store.table(kind + "_option_msgs").add(MessageMethods.row("C_KEY", o.optString("C_KEY"), "ENTRY_ID", uid, "SEND_ID", s(p, "sSENDID"),
				"TITLE", text(p, "sTITLE"), "NOTE", text(p, "sNOTE"), "ENTRY_DATE", Store.today(), "ENTRY_TIME", Store.time()));
		return "1";
	}

	/** The poll's messages: all of them for its author, else those the user wrote or was sent. */
	private static Object messages(String kind, Map<String, String> p) {
		String uid = s(p, "USERID");
		JSONObject o = Store.find(kind + "_options", "C_KEY", s(p, "sKey"));
		if (o == null)
			return null;
		boolean author = o.optString("ENTRY_ID").equals(uid);
		JSONArray out = new JSONArray();
		for (JSONObject m : MessageMethods.newestFirst(Store.table(kind + "_option_msgs")))
			if (m.optString("C_KEY").equals(o.optString("C_KEY"))
					&& (author || m.optString("ENTRY_ID").equals(uid) || m.optString("SEND_ID").equals(uid))) {
				JSONObject r = MessageMethods.copy(m, "C_KEY", "ENTRY_ID", "SEND_ID", "TITLE", "NOTE", "ENTRY_DATE", "ENTRY_TIME");
				MessageMethods.put(r, "USER_NAME", MessageMethods.userName(m.optString("ENTRY_ID")));
				MessageMethods.put(r, "USER_PHOTO", MessageMethods.photo(m.optString("ENTRY_ID")));
				out.put(r);
			}
		return out.length() == 0 ? null : out;
	}

	/** USERID, sIDENTITY_TYPE, sDATE1, sDATE2, sSEARCH, iPageTotal. */
	public Object Get_Internal_OptionList(Map<String, String> p) {
		return list("internal", p);
	}

	/** USERID, sIDENTITY_TYPE, sDATE1, sDATE2, sSEARCH, iPageTotal. */
	public Object Get_School_OptionList(Map<String, String> p) {
		return list("school", p);
	}

	/**
	 * USERID, sSCHOOL, sKey, sTITLE, sNOTE, sDATE1, sTIME1, sDATE2, sTIME2, sOPTION
	 * ("text;tickets;|..."), sGROUP ("GROUP_NO;GROUP_NAME|..."): the groups' members receive it.
	 */
	public Object Save_Internal_Option(Map<String, String> p) {
		String uid = s(p, "USERID");
		JSONArray receivers = new JSONArray();
		List<String> names = new ArrayList<String>();
		for (String item : text(p, "sGROUP").split("\\|")) {
			JSONObject g = Store.find("groups", "GROUP_NO", item.split(";", -1)[0].trim());
			if (g == null)
				continue;
			if (!names.contains(g.optString("GROUP_NAME")))
				names.add(g.optString("GROUP_NAME"));
			for (String id : MessageMethods.groupUsers(g))
				if (!MessageMethods.contains(receivers, id))
					receivers.put(id);
		}
		return save("internal", p, receivers, names);
	}

	/** As Save_Internal_Option; sGROUP "GroupID;CLASS_NO;;;|...": the classes' families receive it. */
	public Object Save_School_Option(Map<String, String> p) {
		List<String> names = new ArrayList<String>();
		JSONArray receivers = SchoolMethods.families(text(p, "sGROUP"), "\\|", ";", null, names);
		return save("school", p, receivers, names);
	}

	/** USERID, sKey. */
	public Object Get_Internal_OptionItem(Map<String, String> p) {
		return item("internal", p);
	}

	/** USERID, sSCHOOL, sCLASS, sKey. */
	public Object Get_School_OptionItem(Map<String, String> p) {
		return item("school", p);
	}

	/** USERID, sKey, sOption. */
	public Object Save_Internal_OptionVote(Map<String, String> p) {
		return castVote("internal", s(p, "USERID"), s(p, "sKey"), s(p, "sOption"));
	}

	/** USERID, sSCHOOL, sCLASS, sKey, sOPTION. */
	public Object Save_School_OptionVote(Map<String, String> p) {
		return castVote("school", s(p, "USERID"), s(p, "sKey"), s(p, "sOPTION"));
	}

	/** USERID, sKey, sTITLE, sNOTE, sSENDID. */
	public Object Save_Internal_OptionMssageg(Map<String, String> p) {
		return message("internal", p);
	}

	/** USERID, sSCHOOL, sCLASS, sKey, sTITLE, sNOTE, sSENDID. */
	public Object Save_School_OptionMssageg(Map<String, String> p) {
		return message("school", p);
	}

	/** USERID, sKey, sIDENTITY_TYPE. */
	public Object Get_Internal_OptionSendMsg(Map<String, String> p) {
		return messages("internal", p);
	}

	/** USERID, sKey, sIDENTITY_TYPE. */
	public Object Get_School_OptionSendMsg(Map<String, String> p) {
		return messages("school", p);
	}
}
