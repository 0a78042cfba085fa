// Part of the stand-in for the school's SOAP server: school messages (to classes' families), their review, replies and readers, and the school mailbox.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same rules as MessageMethods' themes (tables "school_themes", "school_replies",
 * "school_mails"); the recipients are the families (P and S users) of the classes a message is
 * sent to.
 */
public class SchoolMethods {

	/**
	 * Families of the classes in a list of items split by itemSep, fields by fieldSep, the
	 * CLASS_NO in field 1 (field 0 is the picker's GroupID; when it names a branch, the family
	 * must be in that branch). Class names are added to names.
	 */
	static JSONArray families(String to, String itemSep, String fieldSep, String leaveOut, List<String> names) {
		JSONArray out = new JSONArray();
		for (String item : to.split(itemSep)) {
			String[] f = item.split(fieldSep, -1);
			String classNo = f.length > 1 ? f[1].trim() : "";
			if (classNo.equals(""))
				continue;
			String branch = Store.find("schools", "SCHOOL_NO", f[0].trim()) != null ? f[0].trim() : "";
			JSONObject c = Store.find("classes", "CLASS_NO", classNo);
			String name = c == null ? classNo : c.optString("CLASS_CNAME");
			if (!names.contains(name))
				names.add(name);
			for (JSONObject u : Store.table("users"))
				if (MessageMethods.isFamily(u) && u.optString("CLASS_NO").equals(classNo)
						&& (branch.equals("") || u.optString("SCHOOL_NO").equals(branch)) && !u.optString("USER_ID").equals(leaveOut)
						&& !MessageMethods.contains(out, u.optString("USER_ID")))
					out.put(u.optString("USER_ID"));
		}
		return out;
	}

	/** USERID, sIDENTITY_TYPE, sDATE1, sDATE2, sSTATUS ("0" unread, "1" read), sNAME, sTITLE, iPageTotal. */
	public Object Get_School_ViewList(Map<String, String> p) {
		return MessageMethods.viewList("school", p);
	}

	/** USERID, sSCHOOL, sCLASS, sKey, bREAD. */
	public Object Get_School_ViewListItem(Map<String, String> p) {
		return MessageMethods.viewItem("school", p);
	}

	/** USERID, SENDID, iFOLLOW_CNO, sKey, sNote, sTitle. */
	public Object Save_School_ReSend(Map<String, String> p) {
		return MessageMethods.reSend("school", MessageMethods.s(p, "USERID"), MessageMethods.s(p, "SENDID"), MessageMethods.s(p, "iFOLLOW_CNO"),
				MessageMethods.s(p, "sKey"), MessageMethods.text(p, "sNote"), MessageMethods.text(p, "sTitle"));
	}

	/** USERID, sTITLE, sNOTE, sSCHOOL, s1, sREMK1, s2, sREMK2, sTO ("GroupID=CLASS_NO=LEARNING_SERIES_NO=LEARNING_COURSES_NO^..."). */
	public Object Save_School_Send(Map<String, String> p) {
		List<String> names = new ArrayList<String>();
		JSONArray receivers = families(MessageMethods.text(p, "sTO"), "\\^", "=", MessageMethods.s(p, "USERID"), names);
		if (names.isEmpty())
			return null;
		return MessageMethods.send("school", p, receivers, MessageMethods.join(names));
	}

	/** The review queue: USERID, sSCHOOL, sDATE1, sDATE2, sSTATUS ("1" waiting, "4" reviewed), sIDENTITY_TYPE, sNAME, iPageTotal. */
	public Object Get_School_ClassList(Map<String, String> p) {
		return MessageMethods.checkList("school", p);
	}

	/** USERID, sSCHOOL, sKey, sIDENTITY_TYPE, sSTATUS ("1"|"2"|"3"), sREMK. */
	public Object Save_School_CheckItem(Map<String, String> p) {
		return MessageMethods.checkItem("school", p);
	}

	/** USERID, sSCHOOL, sIDENTITY_TYPE, sDATE1, sDATE2, sSTATUS, iPageTotal. */
	public Object Get_School_MySendLIst(Map<String, String> p) {
		return MessageMethods.mySend("school", p);
	}

	/** USERID, sKey. */
	public Object Save_School_MySendDelete(Map<String, String> p) {
		return MessageMethods.mySendDelete("school", p);
	}

	/** USERID, sSCHOOL, sIDENTITY_TYPE, sDATE1, sDATE2, STATUS, iPageTotal. */
	public Object Get_School_EMailList(Map<String, String> p) {
		return MessageMethods.mailList("school", p);
	}

	/** USERID, sSCHOOL, sKey (T_NO). */
	public Object Get_School_EMailItem(Map<String, String> p) {
		return MessageMethods.mailItem("school", p);
	}

	/** USERID, sKey (T_NO), STATUS ("1" handled by USERID, "0" not handled). */
	public Object Set_School_EMailStatus(Map<String, String> p) {
		JSONObject m = Store.find("school_mails", "T_NO", MessageMethods.s(p, "sKey"));
		if (m == null)
			return null;
		boolean done = MessageMethods.s(p, "STATUS").equals("1");
		MessageMethods.put(m, "CHK_STATUS", done ? "1" : "0");
		MessageMethods.put(m, "STATUS_NAME", done ? MessageMethods.userName(MessageMethods.s(p, "USERID")) : "");
		return "1";
	}

	/** USERID, sSCHOOL, sNAME, sTEL, sEMail, sNOTE. */
	public Object Save_School_EMail(Map<String, String> p) {
		return MessageMethods.saveMail("school", p);
	}
}
