// Stand-in for the school's SOAP server: login, permissions, clock and the shared pickers, written for tests and the demo.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginMethods {

	/** The user by login id, or (staff's ACCOUNT is the id, P/S by child) by account. */
	static JSONObject user(String id) {
		JSONObject u = Store.find("users", "USER_ID", id);
		return u != null ? u : Store.find("users", "ACCOUNT", id);
	}

	static String schoolName(String schoolNo) {
		JSONObject s = Store.find("schools", "SCHOOL_NO", schoolNo);
		return s == null ? "" : s.optString("SCHOOL_NAME");
	}

	static JSONObject classRow(String schoolNo, String classNo) {
		for (JSONObject c : Store.table("classes"))
			if (c.optString("SCHOOL_NO").equals(schoolNo) && c.optString("CLASS_NO").equals(classNo))
				return c;
		return null;
	}

	static JSONObject student(String id) {
		return Store.find("students", "STUDENT_ID", id);
	}

	/** The user's branches (BRANCHES "01;02"; the home school when absent). */
	static String[] branches(JSONObject u) {
		String b = u.optString("BRANCHES");
		return b.equals("") ? new String[] { u.optString("SCHOOL_NO") } : b.split(";");
	}

	public Object Get_EndTime(Map<String, String> p) {
		JSONObject s = Store.find("settings", "NAME", "END_TIME");
		return s == null ? "17" : s.optString("VALUE");
	}

	public Object Login(Map<String, String> p) throws Exception {
		JSONObject u = Store.find("users", "USER_ID", String.valueOf(p.get("User_ID")).trim());
		String pswd = p.get("Password");
		if (u == null || pswd == null || pswd.equals("") || !pswd.equals(u.optString("PASSWORD")))
			return null;
		String school = u.optString("SCHOOL_NO"), classNo = u.optString("CLASS_NO"), name = u.optString("USER_NAME");
		String identity = u.optString("IDENTITY_TYPE");
		if (identity.equals("P") || identity.equals("S")) {
			JSONObject child = student(u.optString("ACCOUNT"));
			if (child != null) {
				name = child.optString("STUDENT_NAME");
				school = child.optString("SCHOOL_NO");
				classNo = child.optString("CLASS_NO");
			}
		}
		JSONObject c = classRow(school, classNo);
		JSONObject o = new JSONObject();
		o.put("USER_ID", u.optString("USER_ID"));
		o.put("USER_NAME", name);
		o.put("IDENTITY_TYPE", identity);
		o.put("ACCOUNT", u.optString("ACCOUNT"));
		o.put("SCHOOL_NO", school);
		o.put("SCHOOL_NAME", schoolName(school));
		o.put("CLASS_NO", classNo);
		o.put("CLASS_CNAME", c == null ? "" : c.optString("CLASS_CNAME"));
		o.put("CLASS_ENAME", c == null ? "" : c.optString("CLASS_ENAME"));
		o.put("USER_PHOTO", Store.url(u.optString("USER_PHOTO")));
		// the branches besides the home school: the branch pickers list Get_UserSchool_Own (the
		// home school) and then these
		JSONArray branch = new JSONArray();
		for (String b : branches(u))
			if (!b.equals(school))
				branch.put(new JSONObject().put("SCHOOL_NO", b).put("SCHOOL_NAME", schoolName(b)));
		o.put("BRANCH", branch);
		return new JSONArray().put(o);
	}

	public Object Get_InternalPermissions(Map<String, String> p) {
		JSONObject u = user(p.get("USERID"));
		return u == null ? "00000000" : u.optString("INTERNAL_PERM");
	}

	public Object Get_SchoolPermissions(Map<String, String> p) {
		JSONObject u = user(p.get("USERID"));
		return u == null ? "00000000" : u.optString("SCHOOL_PERM");
	}

	public Object Get_NowTime(Map<String, String> p) throws Exception {
		java.util.Date d = Store.now().getTime();
		return new JSONArray().put(new JSONObject().put("TIME1", new SimpleDateFormat("yyyy-MM-dd").format(d))
				.put("TIME2", new SimpleDateFormat("HH:mm:ss").format(d)));
	}

	/** The user's home school as a picker row {CODE_ID, CODE_DESC}. */
	public Object Get_UserSchool_Own(Map<String, String> p) throws Exception {
		JSONObject u = user(p.get("USERID"));
		if (u == null)
			return null;
		String school = u.optString("SCHOOL_NO");
		return new JSONArray().put(new JSONObject().put("CODE_ID", school).put("CODE_DESC", schoolName(school)));
	}

	/** One group of the user's branches {SCHOOL_NO, SCHOOL_NAME, CLASS_NO ""}. */
	public Object Get_UserSchool(Map<String, String> p) throws Exception {
		JSONObject u = user(p.get("USERID"));
		if (u == null)
			return null;
		JSONArray value = new JSONArray();
		for (String b : branches(u))
			value.put(new JSONObject().put("SCHOOL_NO", b).put("SCHOOL_NAME", schoolName(b)).put("CLASS_NO", ""));
		return new JSONArray().put(new JSONObject().put("GroupName", "分校").put("GroupID", "0").put("value", value));
	}

	/** The classes the user teaches in School_NO: {CLASS_NO, CLASS_CHI}. */
	public Object User_MultiClass(Map<String, String> p) throws Exception {
		JSONObject u = user(p.get("User_ID"));
		if (u == null || !u.optString("SCHOOL_NO").equals(p.get("School_NO")) || u.optString("CLASS_NO").equals(""))
			return null;
		JSONObject c = classRow(u.optString("SCHOOL_NO"), u.optString("CLASS_NO"));
		return c == null ? null : new JSONArray().put(new JSONObject().put("CLASS_NO", c.optString("CLASS_NO")).put("CLASS_CHI", c.optString("CLASS_CNAME")));
	}

	/** Every class of School_NO: {CLASS_NO, CLASS_CHI}. */
	public Object User_MultiClass_ALL(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : Store.table("classes"))
			if (c.optString("SCHOOL_NO").equals(p.get("School_NO")))
				out.put(new JSONObject().put("CLASS_NO", c.optString("CLASS_NO")).put("CLASS_CHI", c.optString("CLASS_CNAME")));
		return out.length() == 0 ? null : out;
	}

	/**
	 * The children of a class {ACCOUNT, NAME}. Status "" gives all; "0" those with no record for
	 * Date yet, "1" those with one.
	 */
	public Object Get_StudentAllList(Map<String, String> p) throws Exception {
		String status = String.valueOf(p.get("Status"));
		JSONArray out = new JSONArray();
		for (JSONObject s : Store.table("students")) {
			if (!s.optString("SCHOOL_NO").equals(p.get("School_NO")) || !s.optString("CLASS_NO").equals(p.get("Class_NO")))
				continue;
			boolean has = BookMethods.record(s.optString("SCHOOL_NO"), s.optString("CLASS_NO"), String.valueOf(p.get("Date")), s.optString("STUDENT_ID")) != null;
			if (status.equals("0") && has || status.equals("1") && !has)
				continue;
			out.put(new JSONObject().put("ACCOUNT", s.optString("STUDENT_ID")).put("NAME", s.optString("STUDENT_NAME")));
		}
		return out.length() == 0 ? null : out;
	}

	/** Record phrases of Type_ID {CODE_DESC} (a phrase with a SCHOOL_NO is that school's only). */
	public Object CanDesc_Get(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : Store.table("phrases"))
			if (r.optString("TYPE_ID").equals(p.get("Type_ID")) && (r.optString("SCHOOL_NO").equals("") || r.optString("SCHOOL_NO").equals(p.get("School_NO"))))
				out.put(new JSONObject().put("CODE_ID", r.optString("TYPE_ID")).put("CODE_DESC", r.optString("CODE_DESC")));
		return out.length() == 0 ? null : out;
	}

	/** Every class of the user's branches, one group per branch. */
	public Object Get_School_Class_ALL(Map<String, String> p) throws Exception {
		JSONObject u = user(p.get("USERID"));
		return u == null ? null : classGroups(branches(u), null);
	}

	/** The classes a user may address: a teacher's own class; a user with no class, all of the branches'. */
	public Object Get_School_Class(Map<String, String> p) throws Exception {
		JSONObject u = user(p.get("USERID"));
		if (u == null)
			return null;
		if (u.optString("CLASS_NO").equals(""))
			return classGroups(branches(u), null);
		return classGroups(new String[] { u.optString("SCHOOL_NO") }, u.optString("CLASS_NO"));
	}

	/** Groups {GroupName: branch name, GroupID: SCHOOL_NO, value: [class rows]}; null if none. */
	static JSONArray classGroups(String[] schools, String onlyClass) throws Exception {
		JSONArray out = new JSONArray();
		for (String school : schools) {
			JSONArray value = new JSONArray();
			for (JSONObject c : Store.table("classes"))
				if (c.optString("SCHOOL_NO").equals(school) && (onlyClass == null || c.optString("CLASS_NO").equals(onlyClass)))
					value.put(new JSONObject(c.toString()));
			if (value.length() > 0)
				out.put(new JSONObject().put("GroupName", schoolName(school)).put("GroupID", school).put("value", value));
		}
		return out.length() == 0 ? null : out;
	}
}
