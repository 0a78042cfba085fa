// Stand-in for the school's SOAP server: the contact book (class notes, daily records, sending, sign-offs), written for tests and the demo.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table "records": one row per child per date (SCHOOL_NO, CLASS_NO, VDATE yyyyMMdd, ACCOUNT =
 * student id), holding the record keys, Send_Flag, and the read flags of parents, teacher,
 * principal and supervisor. Table "classnotes": one row per class per date (Parent_Note, PICTURE).
 */
public class BookMethods {
	/** The record keys as the app reads them; Set_StudentEdit's sData names them in upper case. */
	static final String[] KEYS = { "SP_Attendance", "SP_Emotion", "SP_Greeting", "SP_Text", "DIET_Appetite", "DIET_PaceOfEating",
			"DIET_EMOTION", "DIET_DrinkAmount", "DIET_TEXT", "AS_MentalState", "AS_Mood", "AS_Participation", "AS_Interaction",
			"AS_Text", "PS_DefecationTimes", "PS_Urine", "PS_Perspire", "NAP_FallAsleep", "NAP_HealthCondition", "NAP_Text",
			"TM_Time1", "TM_Time2", "TM_Time3", "TM_Amount", "Text" };

	static String day(String d) {
		return d == null ? "" : d.replace("-", "").trim();
	}

	static JSONObject record(String school, String classNo, String date, String student) {
		for (JSONObject r : Store.table("records"))
			if (r.optString("SCHOOL_NO").equals(school) && r.optString("CLASS_NO").equals(classNo)
					&& r.optString("VDATE").equals(day(date)) && r.optString("ACCOUNT").equals(student))
				return r;
		return null;
	}

	static JSONObject classNote(String school, String classNo, String date) {
		for (JSONObject r : Store.table("classnotes"))
			if (r.optString("SCHOOL_NO").equals(school) && r.optString("CLASS_NO").equals(classNo) && r.optString("VDATE").equals(day(date)))
				return r;
		return null;
	}

	static String userName(String id) {
		JSONObject u = id.equals("") ? null : LoginMethods.user(id);
		return u == null ? "" : u.optString("USER_NAME");
	}

	/** A record as the screens read it: the record, the child's name, the class note and picture URL. */
	static JSONObject view(JSONObject r) throws Exception {
		JSONObject o = new JSONObject(r.toString());
		JSONObject s = LoginMethods.student(r.optString("ACCOUNT"));
		o.put("STUDENT_NAME", s == null ? "" : s.optString("STUDENT_NAME"));
		JSONObject note = classNote(r.optString("SCHOOL_NO"), r.optString("CLASS_NO"), r.optString("VDATE"));
		o.put("Parent_Note", note == null ? "" : note.optString("Parent_Note"));
		o.put("PICTURE", note == null || note.optString("PICTURE").equals("") ? "" : Store.url(note.optString("PICTURE")));
		o.put("WRITE_NAME", userName(r.optString("CreateUser")));
		o.put("TEACHER_NAME", r.optString("Teacher_Flag").equals("1") ? userName(r.optString("Teacher_ID")) : "");
		return o;
	}

	/** Sent records of a class (and child) dated Date1..Date2, whose flag matches status ("" = any). */
	static Object readList(Map<String, String> p, String student, String flag, String status) throws Exception {
		String d1 = day(p.get("Date1")), d2 = day(p.get("Date2"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : Store.table("records")) {
			if (!r.optString("SCHOOL_NO").equals(p.get("School_NO")) || !r.optString("CLASS_NO").equals(p.get("Class_NO"))
					|| !r.optString("Send_Flag").equals("1") || student != null && !r.optString("ACCOUNT").equals(student))
				continue;
			String v = r.optString("VDATE");
			if (!d1.equals("") && v.compareTo(d1) < 0 || !d2.equals("") && v.compareTo(d2) > 0)
				continue;
			if (status != null && !status.equals("") && !r.optString(flag).equals(status))
				continue;
			rows.add(r);
		}
		// newest day first, then by child
		java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("VDATE").compareTo(a.optString("VDATE"));
				return c != 0 ? c : a.optString("ACCOUNT").compareTo(b.optString("ACCOUNT"));
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject r : rows)
			out.put(view(r));
		return out.length() == 0 ? null : out;
	}

	/** Marks one sent record read by a teacher/principal/supervisor: "1", or null if there is none. */
	static Object markRead(Map<String, String> p, String who, String idKey) throws Exception {
		JSONObject r = record(p.get("School_NO"), p.get("Class_NO"), p.get("Date"), p.get("Student_ID"));
		if (r == null)
			return null;
		r.put(who + "_Flag", "1");
		r.put(who + "_Date", Store.today());
		r.put(who + "_ID", String.valueOf(p.get(idKey)));
		return "1";
	}

	/** {School_NO, Class_No, Date} -> [{Parent_Note, PICTURE (URL), VDATE}] or null. */
	public Object Get_ClassNote(Map<String, String> p) throws Exception {
		JSONObject n = classNote(p.get("School_NO"), p.get("Class_No"), p.get("Date"));
		if (n == null)
			return null;
		JSONObject o = new JSONObject(n.toString());
		o.put("PICTURE", n.optString("PICTURE").equals("") ? "" : Store.url(n.optString("PICTURE")));
		return new JSONArray().put(o);
	}

	/** Saves the class note of the day; Picture is the name uploaded to UpClassImg.aspx. Answers "1". */
	public Object Set_ClassNote(Map<String, String> p) throws Exception {
		JSONObject n = classNote(p.get("School_NO"), p.get("Class_No"), p.get("Date"));
		if (n == null) {
			n = new JSONObject().put("SCHOOL_NO", p.get("School_NO")).put("CLASS_NO", p.get("Class_No")).put("VDATE", day(p.get("Date")));
			Store.table("classnotes").add(n);
		}
		n.put("Parent_Note", String.valueOf(p.get("Note")));
		String picture = String.valueOf(p.get("Picture")).trim();
		if (!picture.equals("") && !picture.equals("null"))
			n.put("PICTURE", picture.startsWith("http") ? picture : "upload/" + picture.substring(picture.lastIndexOf('/') + 1));
		n.put("Teacher_ID", String.valueOf(p.get("Teacher_ID")));
		return "1";
	}

	/** {School_NO, Class_No, Date, Student_ID} -> the child's record of the day (with the class note), or null. */
	public Object Get_StudentEdit(Map<String, String> p) throws Exception {
		JSONObject r = record(p.get("School_NO"), p.get("Class_No"), p.get("Date"), p.get("Student_ID"));
		return r == null ? null : new JSONArray().put(view(r));
	}

	/** Saves the child's record from sData ("KEY-value|KEY-value..."); a new record starts unsent. Answers "1". */
	public Object Set_StudentEdit(Map<String, String> p) throws Exception {
		String student = String.valueOf(p.get("Student_ID"));
		if (LoginMethods.student(student) == null)
			return null;
		JSONObject r = record(p.get("School_NO"), p.get("Class_No"), p.get("Date"), student);
		if (r == null) {
			r = new JSONObject().put("SCHOOL_NO", p.get("School_NO")).put("CLASS_NO", p.get("Class_No")).put("VDATE", day(p.get("Date")))
					.put("ACCOUNT", student).put("Send_Flag", "0").put("Parents_Flag", "0").put("Parents_Signature", "0")
					.put("Parents_Text", "").put("Teacher_Flag", "0").put("President_Flag", "0").put("President_Date", "")
					.put("Supervise_Flag", "0").put("Supervise_Date", "");
			Store.table("records").add(r);
		}
		for (String item : String.valueOf(p.get("sData")).split("\\|")) {
			int dash = item.indexOf('-');
			if (dash < 0)
				continue;
			String key = item.substring(0, dash).trim();
			for (String k : KEYS)
				if (k.equalsIgnoreCase(key))
					r.put(k, item.substring(dash + 1));
		}
		r.put("CreateUser", String.valueOf(p.get("CreateUser")));
		return "1";
	}

	/**
	 * {School_NO, Class_NO, Date, Student_ID, SendStatus} -> the class roll of the day {ACCOUNT,
	 * STUDENT_NAME, Send_Flag "1" sent / "0" not (or no record yet)}, filtered by SendStatus ("" = all).
	 */
	public Object Get_SendList(Map<String, String> p) throws Exception {
		String status = String.valueOf(p.get("SendStatus")), only = String.valueOf(p.get("Student_ID"));
		JSONArray out = new JSONArray();
		for (JSONObject s : Store.table("students")) {
			if (!s.optString("SCHOOL_NO").equals(p.get("School_NO")) || !s.optString("CLASS_NO").equals(p.get("Class_NO")))
				continue;
			if (!only.equals("") && !only.equals("null") && !only.equals(s.optString("STUDENT_ID")))
				continue;
			JSONObject r = record(p.get("School_NO"), p.get("Class_NO"), p.get("Date"), s.optString("STUDENT_ID"));
			String flag = r != null && r.optString("Send_Flag").equals("1") ? "1" : "0";
			if (!status.equals("") && !status.equals("null") && !status.equals(flag))
				continue;
			out.put(new JSONObject().put("ACCOUNT", s.optString("STUDENT_ID")).put("STUDENT_NAME", s.optString("STUDENT_NAME"))
					.put("VDATE", day(p.get("Date"))).put("Send_Flag", flag).put("HAS_RECORD", r == null ? "0" : "1"));
		}
		return out.length() == 0 ? null : out;
	}

	/** {Date "d1,d2..", Student_ID "s1,s2..", Status, Teacher_ID} -> how many records were set (children with no record are skipped). */
	public Object Set_SendStatus(Map<String, String> p) throws Exception {
		String[] dates = String.valueOf(p.get("Date")).split(","), students = String.valueOf(p.get("Student_ID")).split(",");
		int n = 0;
		for (int i = 0; i < students.length && i < dates.length; i++) {
			JSONObject r = record(p.get("School_NO"), p.get("Class_NO"), dates[i], students[i].trim());
			if (r == null)
				continue;
			r.put("Send_Flag", String.valueOf(p.get("Status")));
			r.put("Send_ID", String.valueOf(p.get("Teacher_ID")));
			r.put("Send_Date", Store.today());
			n++;
		}
		return String.valueOf(n);
	}

	public Object Get_TeacherReadList(Map<String, String> p) throws Exception {
		return readList(p, null, "Teacher_Flag", p.get("TeacherReadStatus"));
	}

	public Object Set_TeacherReadStatus(Map<String, String> p) throws Exception {
		return markRead(p, "Teacher", "Teacher_ID");
	}

	public Object Get_PresidentReadList(Map<String, String> p) throws Exception {
		return readList(p, null, "President_Flag", p.get("PresidentReadStatus"));
	}

	public Object Set_PresidentReadStatus(Map<String, String> p) throws Exception {
		return markRead(p, "President", "President_ID");
	}

	public Object Get_SuperviseReadList(Map<String, String> p) throws Exception {
		return readList(p, null, "Supervise_Flag", p.get("SuperviseReadStatus"));
	}

	public Object Set_SuperviseReadStatus(Map<String, String> p) throws Exception {
		return markRead(p, "Supervise", "Supervise_ID");
	}

	/** A parent's history: the child's sent records dated Date1..Date2, by Parents_Flag ("" = any). */
	public Object Get_StudentReadList(Map<String, String> p) throws Exception {
		return readList(p, String.valueOf(p.get("Student_ID")), "Parents_Flag", p.get("ParentReadStatus"));
	}

	/** The parent's sign-off: comment, signature (1 parents, 2 other elder), read flag. "1", or null with no record. */
	public Object Set_ParentReadStatus(Map<String, String> p) throws Exception {
		JSONObject r = record(p.get("School_NO"), p.get("Class_NO"), p.get("Date"), p.get("Student_ID"));
		if (r == null)
			return null;
		r.put("Parents_Text", String.valueOf(p.get("Note")));
		r.put("Parents_Signature", String.valueOf(p.get("Signature")));
		r.put("Parents_Flag", String.valueOf(p.get("ParentReadStatus")));
		r.put("Parent_ID", String.valueOf(p.get("Parent_ID")));
		r.put("Parents_Date", Store.today());
		return "1";
	}
}
