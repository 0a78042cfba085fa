/*
 * Calls the operations of a SOAP web service and hands each result back to the caller. Every
 * public wrapper copies its arguments into a new HashMap keyed by the service's parameter names,
 * always adds a CheckKey entry, and passes the map with its operation name to GetJson. GetJson
 * starts a background thread. On that thread WebServiceFunc sends a .NET-style SOAP 1.1 request,
 * retrying reads but never writes. GetJson then turns the reply into a JSONArray, JSONObject or
 * String, and posts it with the caller's id through the shared static Handler to
 * WebCallback.CompleteCallback. Every failure reaches the callback as a null result.
 */
package com.melvovan.Contact2.Common;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
	/**
	 * This Handler is created when the class is first initialized, so it binds to the Looper of
	 * whichever thread first touches WebService. The no-argument Handler constructor throws if
	 * that thread has no Looper. Every CompleteCallback from this class runs on that thread, so
	 * the class must first be loaded from a thread that has a Looper, normally the UI thread.
	 */
	public static final Handler handler = new Handler();

	/**
	 * The id is never sent to the server. It only travels back unchanged to CompleteCallback, so
	 * one callback object can tell several outstanding requests apart. The same holds for every
	 * wrapper below.
	 */
	public static void CanDesc_Get(final String id, String School_NO,
			String Type_ID, final WebCallback callBack) {
		// Each call builds its own map because GetJson's worker thread reads it later. A map
		// shared between calls could mix the parameters of requests that run at the same time.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Type_ID", Type_ID);
		map.put("CheckKey", "");
		GetJson(id, "CanDesc_Get", map, callBack);
	}

	/**
	 * WebServiceFunc masks the value logged under the exact key Password, so this is the one
	 * parameter that never appears in clear in its log. A secret sent under any other key would be
	 * logged as typed.
	 */
	public static void Login(final String id, String user, String pswd,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("User_ID", user);
		map.put("Password", pswd);
		map.put("CheckKey", "");
		GetJson(id, "Login", map, callBack);
	}

	/**
	 * The map keys are the SOAP parameter names sent on the wire, so their case must stay exactly
	 * as written. This method sends Class_NO, while Get_StudentEdit, Set_StudentEdit,
	 * Get_ClassNote and Set_ClassNote send Class_No.
	 */
	public static void Get_SendList(final String id, String School_NO,
			String Class_NO, String Date, String Student_ID, String SendStatus,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_NO);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("SendStatus", SendStatus);
		map.put("CheckKey", "");
		GetJson(id, "Get_SendList", map, callBack);
	}

	public static void Get_StudentEdit(final String id, String School_NO,
			String Class_No, String Date, String Student_ID,
			final WebCallback callBack) {
		// The parameters go into the map before the printout below, and the printout does not
		// change them. The key is Class_No, matching the argument name here, unlike Get_SendList.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_No", Class_No);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("CheckKey", "");
		System.out.println(">>>>>>>>>>>>>>>>School_NO:" + School_NO);
		System.out.println(">>>>>>>>>>>>>>>>Class_No:" + Class_No);
		System.out.println(">>>>>>>>>>>>>>>>Date:" + Date);
		System.out.println(">>>>>>>>>>>>>>>>Student_ID:" + Student_ID);
		GetJson(id, "Get_StudentEdit", map, callBack);
	}

	/**
	 * Date1 and Date2 are sent as two separate strings. This wrapper checks neither their format
	 * nor their order before calling GetJson.
	 */
	public static void Get_TeacherReadList(final String id, String School_NO,
			String Class_NO, String Date1, String Date2,
			String TeacherReadStatus, final WebCallback callBack) {
		System.out.println(">>>>>>>>>>>>>>>>School_NO:" + School_NO);
		System.out.println(">>>>>>>>>>>>>>>>Class_No:" + Class_NO);
		System.out.println(">>>>>>>>>>>>>>>>Date1:" + Date1);
		System.out.println(">>>>>>>>>>>>>>>>Date2:" + Date2);
		System.out.println(">>>>>>>>>>>>>>>>TeacherReadStatus:"
				+ TeacherReadStatus);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_NO);
		map.put("Date1", Date1);
		map.put("Date2", Date2);
		map.put("TeacherReadStatus", TeacherReadStatus);
		map.put("CheckKey", "");

		GetJson(id, "Get_TeacherReadList", map, callBack);
	}

	/**
	 * This has the same key layout as Get_TeacherReadList. Only the status key and the operation
	 * name differ, so the two must be kept in step if either changes.
	 */
	public static void Get_PresidentReadList(final String id, String School_NO,
			String Class_NO, String Date1, String Date2,
			String PresidentReadStatus, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_NO);
		map.put("Date1", Date1);
		map.put("Date2", Date2);
		map.put("PresidentReadStatus", PresidentReadStatus);
		map.put("CheckKey", "");
		GetJson(id, "Get_PresidentReadList", map, callBack);
	}

	/**
	 * This has the same layout as the teacher and president list wrappers, with
	 * SuperviseReadStatus as the only distinct key.
	 */
	public static void Get_SuperviseReadList(final String id,
			String School_NO, String Class_NO, String Date1, String Date2,
			String SuperviseReadStatus, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_NO);
		map.put("Date1", Date1);
		map.put("Date2", Date2);
		map.put("SuperviseReadStatus", SuperviseReadStatus);
		map.put("CheckKey", "");
		GetJson(id, "Get_SuperviseReadList", map, callBack);
	}

	/**
	 * sData is sent as one opaque string, so any structure inside it must be serialized by the
	 * caller. Because the operation name starts with Set_, WebServiceFunc tries it exactly once.
	 */
	public static void Set_StudentEdit(final String id, String School_NO,
			String Class_No, String Date, String Student_ID, String sData,
			String CreateUser, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_No", Class_No);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("sData", sData);
		map.put("CreateUser", CreateUser);
		map.put("CheckKey", "");
		GetJson(id, "Set_StudentEdit", map, callBack);
	}

	/**
	 * The Class_No argument is sent under the key Class_NO. The wire name comes from the string
	 * literal, not from the argument's name, and it differs from Set_StudentEdit, which sends
	 * Class_No.
	 */
	public static void Set_SendStatus(final String id, String School_NO,
			String Class_No, String Date, String Student_ID, String Status,
			String Teacher_ID, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_No);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("Status", Status);
		map.put("Teacher_ID", Teacher_ID);
		map.put("CheckKey", "");
		GetJson(id, "Set_SendStatus", map, callBack);
	}

	/**
	 * This operation identifies the school by the key School_ID, where the other school-scoped
	 * wrappers use School_NO or sSCHOOL.
	 */
	public static void Check_Identity(final String id, String User_ID,
			String School_ID, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("User_ID", User_ID);
		map.put("School_ID", School_ID);
		map.put("CheckKey", "");
		GetJson(id, "Check_Identity", map, callBack);
	}

	public static void Get_ClassNote(final String id, String School_NO,
			String Class_No, String Date, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_No", Class_No);
		map.put("Date", Date);
		map.put("CheckKey", "");
		GetJson(id, "Get_ClassNote", map, callBack);
	}

	/**
	 * Unlike the teacher, president and supervise list wrappers, this one also sends Student_ID.
	 * It sends the class under Class_NO, although the argument is spelled Class_No.
	 */
	public static void Get_StudentReadList(final String id, String School_NO,
			String Class_No, String Date1, String Date2, String Student_ID,
			String ParentReadStatus, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_No);
		map.put("Date1", Date1);
		map.put("Date2", Date2);
		map.put("Student_ID", Student_ID);
		map.put("ParentReadStatus", ParentReadStatus);
		map.put("CheckKey", "");
		GetJson(id, "Get_StudentReadList", map, callBack);
	}

	/**
	 * Picture is passed as a plain string property, so any image data must already be turned into
	 * text by the caller. The Set_ prefix limits this request to a single attempt.
	 */
	public static void Set_ClassNote(final String id, String School_NO,
			String Class_No, String Date, String Note, String Picture,
			String Teacher_ID, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_No", Class_No);
		map.put("Date", Date);
		map.put("Note", Note);
		map.put("Picture", Picture);
		map.put("Teacher_ID", Teacher_ID);
		map.put("CheckKey", "");
		GetJson(id, "Set_ClassNote", map, callBack);
	}

	/**
	 * iPageTotal is a String like every other argument because the map holds only strings. A
	 * numeric value must be converted by the caller: the int 2 goes in as "2".
	 */
	public static void Get_Internal_EMailList(final String id, String USERID,
			String sSCHOOL, String sIDENTITY_TYPE, String sDATE1,
			String sDATE2, String STATUS, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("STATUS", STATUS);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_EMailList", map, callBack);
	}

	public static void Get_Internal_EMailItem(final String id, String USERID,
			String sSCHOOL, String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_EMailItem", map, callBack);
	}

	/**
	 * Apart from the operation name, this sends the same three keys as Get_School_OptionSendMsg.
	 */
	public static void Get_Internal_OptionSendMsg(final String id, String USERID,
			String sKey, String sIDENTITY_TYPE, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_OptionSendMsg", map, callBack);
	}

	public static void Get_Internal_OptionList(final String id, String USERID,
			String sIDENTITY_TYPE, String sDATE1, String sDATE2,
			String sSEARCH, String iPageTotal, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSEARCH", sSEARCH);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_OptionList", map, callBack);
	}

	/**
	 * Unlike Get_School_OptionItem, this sends no sSCHOOL or sCLASS, only the user and sKey.
	 */
	public static void Get_Internal_OptionItem(final String id, String USERID,
			String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_OptionItem", map, callBack);
	}

	/**
	 * The operation name string is used both as the SOAP operation and as the SOAPAction suffix.
	 * Its exact spelling, including LIst, is therefore what the server receives.
	 */
	public static void Get_Internal_GroupLIst(final String id, String USERID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_GroupLIst", map, callBack);
	}

	public static void Get_Internal_CheckList(final String id, String USERID,
			String sSCHOOL, String sDATE1, String sDATE2, String sSTATUS,
			String sIDENTITY_TYPE, String sNAME, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSTATUS", sSTATUS);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sNAME", sNAME);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_CheckList", map, callBack);
	}

	/**
	 * As with Get_Internal_GroupLIst, the spelling LIst is carried into both the operation name
	 * and the SOAPAction.
	 */
	public static void Get_Internal_MySendLIst(final String id, String USERID,
			String sSCHOOL, String sIDENTITY_TYPE, String sDATE1,
			String sDATE2, String sSTATUS, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSTATUS", sSTATUS);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_MySendLIst", map, callBack);
	}

	public static void Get_Internal_ViewList(final String id, String USERID,
			String sIDENTITY_TYPE, String sDATE1, String sDATE2,
			String sSTATUS, String sNAME, String sTITLE, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSTATUS", sSTATUS);
		map.put("sNAME", sNAME);
		map.put("sTITLE", sTITLE);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_ViewList", map, callBack);
	}

	/**
	 * The whole map is written to the verbose log before the call. This line masks nothing, unlike
	 * the per-parameter log in WebServiceFunc.
	 */
	public static void Get_Internal_ViewListItem(final String id, String USERID,
			String sKey, String bREAD, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("bREAD", bREAD);
		map.put("CheckKey", "");
		Log.v("Zyo", "Get_Internal_ViewListItem:\n" + map.toString());
		GetJson(id, "Get_Internal_ViewListItem", map, callBack);
	}

	public static void Get_Internal_Group(final String id, String USERID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_Group", map, callBack);
	}

	public static void Get_Internal_GroupMain(final String id, String USERID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_GroupMain", map, callBack);
	}

	public static void Get_Internal_GroupDetl(final String id, String USERID,
			String GROUP_NO, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("GROUP_NO", GROUP_NO);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_GroupDetl", map, callBack);
	}

	public static void Get_Internal_GroupUserList(final String id,
			String USERID, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("CheckKey", "");
		GetJson(id, "Get_Internal_GroupUserList", map, callBack);
	}

	/**
	 * This name appears in GetJson's raw-response branch. The callback therefore receives the
	 * server's response text as a String, or null, and never a parsed JSON value.
	 */
	public static void Get_InternalPermissions(final String id, String USERID,
			String sSCHOOL, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("CheckKey", "");
		GetJson(id, "Get_InternalPermissions", map, callBack);
	}

	/**
	 * Like Get_InternalPermissions, this is delivered unparsed as a String, or null.
	 */
	public static void Get_SchoolPermissions(final String id, String USERID,
			String sSCHOOL, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("CheckKey", "");
		GetJson(id, "Get_SchoolPermissions", map, callBack);
	}

	public static void Get_School_Class_ALL(final String id, String USERID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_Class_ALL", map, callBack);
	}

	public static void Get_School_Class(final String id, String USERID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_Class", map, callBack);
	}

	/**
	 * The keys are the same as Get_Internal_ViewList. Only the operation name differs.
	 */
	public static void Get_School_ViewList(final String id, String USERID,
			String sIDENTITY_TYPE, String sDATE1, String sDATE2,
			String sSTATUS, String sNAME, String sTITLE, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSTATUS", sSTATUS);
		map.put("sNAME", sNAME);
		map.put("sTITLE", sTITLE);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_ViewList", map, callBack);
	}

	/**
	 * This sends sSCHOOL and sCLASS, which Get_Internal_ViewListItem does not. bREAD is passed
	 * through as a string.
	 */
	public static void Get_School_ViewListItem(final String id, String USERID,
			String sSCHOOL, String sCLASS, String sKey, String bREAD,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sCLASS", sCLASS);
		map.put("sKey", sKey);
		map.put("bREAD", bREAD);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_ViewListItem", map, callBack);
	}

	public static void Get_School_ClassList(final String id, String USERID,
			String sSCHOOL, String sDATE1, String sDATE2, String sSTATUS,
			String sIDENTITY_TYPE, String sNAME, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSTATUS", sSTATUS);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sNAME", sNAME);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_ClassList", map, callBack);
	}

	public static void Get_School_MySendLIst(final String id, String USERID,
			String sSCHOOL, String sIDENTITY_TYPE, String sDATE1,
			String sDATE2, String sSTATUS, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSTATUS", sSTATUS);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_MySendLIst", map, callBack);
	}

	public static void Get_School_OptionList(final String id, String USERID,
			String sIDENTITY_TYPE, String sDATE1, String sDATE2,
			String sSEARCH, String iPageTotal, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSEARCH", sSEARCH);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_OptionList", map, callBack);
	}

	/**
	 * This adds sSCHOOL and sCLASS to the keys that Get_Internal_OptionItem sends.
	 */
	public static void Get_School_OptionItem(final String id, String USERID,
			String sSCHOOL, String sCLASS, String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sCLASS", sCLASS);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_OptionItem", map, callBack);
	}

	public static void Get_School_OptionSendMsg(final String id, String USERID,
			String sKey, String sIDENTITY_TYPE, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_OptionSendMsg", map, callBack);
	}

	public static void Get_School_EMailList(final String id, String USERID,
			String sSCHOOL, String sIDENTITY_TYPE, String sDATE1,
			String sDATE2, String STATUS, String iPageTotal,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("STATUS", STATUS);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_EMailList", map, callBack);
	}

	public static void Get_School_EMailItem(final String id, String USERID,
			String sSCHOOL, String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Get_School_EMailItem", map, callBack);
	}

	/**
	 * The Status argument goes out under the upper-case key STATUS, matching the list wrappers
	 * rather than the argument name. As a Set_ operation it gets one attempt.
	 */
	public static void Set_School_EMailStatus(final String id, String USERID,
			String sKey, String Status, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("STATUS", Status);
		map.put("CheckKey", "");
		GetJson(id, "Set_School_EMailStatus", map, callBack);
	}

	/**
	 * The null map makes WebServiceFunc send the operation with no parameters. Because Get_EndTime
	 * is in GetJson's raw list, the callback gets the reply as a String.
	 */
	public static void Get_EndTime(final String id, final WebCallback callBack) {
		GetJson(id, "Get_EndTime", null, callBack);
	}

	/**
	 * This also passes a null map, but Get_NowTime is not in the raw list. Its reply must parse as
	 * a JSON object with the expected errors and values fields, or the callback receives null.
	 */
	public static void Get_NowTime(final String id, final WebCallback callBack) {
		GetJson(id, "Get_NowTime", null, callBack);
	}

	/**
	 * Signature and Note are sent as plain strings. The Set_ prefix means a failed send is not
	 * repeated.
	 */
	public static void Set_ParentReadStatus(final String id, String School_NO,
			String Class_No, String Date, String Student_ID, String Note,
			String Signature, String ParentReadStatus, String Parent_ID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_No);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("Note", Note);
		map.put("Signature", Signature);
		map.put("ParentReadStatus", ParentReadStatus);
		map.put("Parent_ID", Parent_ID);
		map.put("CheckKey", "");
		GetJson(id, "Set_ParentReadStatus", map, callBack);
	}

	public static void Set_TeacherReadStatus(final String id, String School_NO,
			String Class_NO, String Date, String Student_ID, String Teacher_ID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_NO);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("Teacher_ID", Teacher_ID);
		map.put("CheckKey", "");
		GetJson(id, "Set_TeacherReadStatus", map, callBack);
	}

	public static void Set_PresidentReadStatus(final String id,
			String School_NO, String Class_NO, String Date, String Student_ID,
			String President_ID, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_NO);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("President_ID", President_ID);
		map.put("CheckKey", "");
		GetJson(id, "Set_PresidentReadStatus", map, callBack);
	}

	public static void Set_SuperviseReadStatus(final String id,
			String School_NO, String Class_NO, String Date, String Student_ID,
			String Supervise_ID, final WebCallback callBack) {
		// The parameters are logged to the debug log before the map is built, so the log shows the
		// arguments exactly as received.
		Log.d("Book", "School_NO" + School_NO + ",Class_NO" + Class_NO
				+ ",Date" + Date + ",Student_ID" + Student_ID
				+ ",Supervise_ID" + Supervise_ID);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("School_NO", School_NO);
		map.put("Class_NO", Class_NO);
		map.put("Date", Date);
		map.put("Student_ID", Student_ID);
		map.put("Supervise_ID", Supervise_ID);
		map.put("CheckKey", "");
		GetJson(id, "Set_SuperviseReadStatus", map, callBack);
	}

	/**
	 * GROUP_USER_DATA is sent as one opaque string. The caller is responsible for its inner
	 * format.
	 */
	public static void Save_Internal_GroupItem(final String id, String USERID,
			String sSCHOOL, String sKey, String sTITLE, String sREMK,
			String GROUP_USER_DATA, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("sTITLE", sTITLE);
		map.put("sREMK", sREMK);
		map.put("GROUP_USER_DATA", GROUP_USER_DATA);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_GroupItem", map, callBack);
	}

	/**
	 * Dates and times are split across four separate strings, sDATE1/sTIME1 and sDATE2/sTIME2.
	 * Nothing here combines or checks them.
	 */
	public static void Save_Internal_Option(final String id, String USERID,
			String sSCHOOL, String sKey, String sTITLE, String sNOTE,
			String sDATE1, String sTIME1, String sDATE2, String sTIME2,
			String sOPTION, String sGROUP, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("sTITLE", sTITLE);
		map.put("sNOTE", sNOTE);
		map.put("sDATE1", sDATE1);
		map.put("sTIME1", sTIME1);
		map.put("sDATE2", sDATE2);
		map.put("sTIME2", sTIME2);
		map.put("sOPTION", sOPTION);
		map.put("sGROUP", sGROUP);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_Option", map, callBack);
	}

	/**
	 * The option goes out under the mixed-case key sOption. Save_School_OptionVote uses sOPTION
	 * instead, so the two cannot share a map builder.
	 */
	public static void Save_Internal_OptionVote(final String id, String USERID,
			String sKey, String sOption, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("sOption", sOption);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_OptionVote", map, callBack);
	}

	public static void Save_Internal_OptionMssageg(final String id,
			String USERID, String sKey, String sTITLE, String sNOTE,
			String sSENDID, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("sTITLE", sTITLE);
		map.put("sNOTE", sNOTE);
		map.put("sSENDID", sSENDID);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_OptionMssageg", map, callBack);
	}

	public static void Save_Internal_CheckItem(final String id, String USERID,
			String sSCHOOL, String sKey, String sIDENTITY_TYPE, String sSTATUS,
			String sREMK, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sSTATUS", sSTATUS);
		map.put("sREMK", sREMK);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_CheckItem", map, callBack);
	}

	public static void Save_Internal_MySendDelete(final String id,
			String USERID, String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_MySendDelete", map, callBack);
	}

	/**
	 * The full map, including the note text, is logged verbosely before the call. The key pairs
	 * s1/sREMK1 and s2/sREMK2 are sent exactly as passed.
	 */
	public static void Save_Internal_Send(final String id, String USERID,
			String sTITLE, String sNOTE, String sSCHOOL, String s1,
			String sREMK1, String s2, String sREMK2, String sTO,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sTITLE", sTITLE);
		map.put("sNOTE", sNOTE);
		map.put("sSCHOOL", sSCHOOL);
		map.put("s1", s1);
		map.put("sREMK1", sREMK1);
		map.put("s2", s2);
		map.put("sREMK2", sREMK2);
		map.put("sTO", sTO);
		map.put("CheckKey", "");
		Log.v("Zyo", map.toString());
		GetJson(id, "Save_Internal_Send", map, callBack);
	}

	public static void Save_Internal_DeleteGroup(final String id,
			String USERID, String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_DeleteGroup", map, callBack);
	}

	/**
	 * iFOLLOW_CNO travels as a string, and the keys here are upper case: sNOTE and sTITLE.
	 */
	public static void Save_Internal_ReSend(final String id, String USERID,
			String SENDID, String iFOLLOW_CNO, String sKey, String sNOTE,
			String sTITLE, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("SENDID", SENDID);
		map.put("iFOLLOW_CNO", iFOLLOW_CNO);
		map.put("sKey", sKey);
		map.put("sNOTE", sNOTE);
		map.put("sTITLE", sTITLE);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_ReSend", map, callBack);
	}

	public static void Save_Internal_EMail(final String id, String USERID,
			String sSCHOOL, String sNAME, String sTEL, String sEMail,
			String sNOTE, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sNAME", sNAME);
		map.put("sTEL", sTEL);
		map.put("sEMail", sEMail);
		map.put("sNOTE", sNOTE);
		map.put("CheckKey", "");
		GetJson(id, "Save_Internal_EMail", map, callBack);
	}

	/**
	 * This uses the same keys and logging as Save_Internal_Send. Only the operation name differs.
	 */
	public static void Save_School_Send(final String id, String USERID,
			String sTITLE, String sNOTE, String sSCHOOL, String s1,
			String sREMK1, String s2, String sREMK2, String sTO,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sTITLE", sTITLE);
		map.put("sNOTE", sNOTE);
		map.put("sSCHOOL", sSCHOOL);
		map.put("s1", s1);
		map.put("sREMK1", sREMK1);
		map.put("s2", s2);
		map.put("sREMK2", sREMK2);
		map.put("sTO", sTO);
		map.put("CheckKey", "");
		Log.v("Zyo", map.toString());
		GetJson(id, "Save_School_Send", map, callBack);
	}

	/**
	 * Unlike Save_Internal_ReSend, the note and title go out under the mixed-case keys sNote and
	 * sTitle.
	 */
	public static void Save_School_ReSend(final String id, String USERID,
			String SENDID, String iFOLLOW_CNO, String sKey, String sNote,
			String sTitle, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("SENDID", SENDID);
		map.put("iFOLLOW_CNO", iFOLLOW_CNO);
		map.put("sKey", sKey);
		map.put("sNote", sNote);
		map.put("sTitle", sTitle);
		map.put("CheckKey", "");
		GetJson(id, "Save_School_ReSend", map, callBack);
	}

	public static void Save_School_CheckItem(final String id, String USERID,
			String sSCHOOL, String sKey, String sIDENTITY_TYPE, String sSTATUS,
			String sREMK, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("sSTATUS", sSTATUS);
		map.put("sREMK", sREMK);
		map.put("CheckKey", "");
		GetJson(id, "Save_School_CheckItem", map, callBack);
	}

	public static void Save_School_MySendDelete(final String id,
			String USERID, String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Save_School_MySendDelete", map, callBack);
	}

	public static void Save_School_Option(final String id, String USERID,
			String sSCHOOL, String sKey, String sTITLE, String sNOTE,
			String sDATE1, String sTIME1, String sDATE2, String sTIME2,
			String sOPTION, String sGROUP, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("sTITLE", sTITLE);
		map.put("sNOTE", sNOTE);
		map.put("sDATE1", sDATE1);
		map.put("sTIME1", sTIME1);
		map.put("sDATE2", sDATE2);
		map.put("sTIME2", sTIME2);
		map.put("sOPTION", sOPTION);
		map.put("sGROUP", sGROUP);
		map.put("CheckKey", "");
		GetJson(id, "Save_School_Option", map, callBack);
	}

	/**
	 * This adds sSCHOOL and sCLASS and uses the key sOPTION, in contrast to
	 * Save_Internal_OptionVote.
	 */
	public static void Save_School_OptionVote(final String id, String USERID,
			String sSCHOOL, String sCLASS, String sKey, String sOPTION,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sCLASS", sCLASS);
		map.put("sKey", sKey);
		map.put("sOPTION", sOPTION);
		map.put("CheckKey", "");
		GetJson(id, "Save_School_OptionVote", map, callBack);
	}

	public static void Save_School_OptionMssageg(final String id,
			String USERID, String sSCHOOL, String sCLASS, String sKey,
			String sTITLE, String sNOTE, String sSENDID,
			final WebCallback callBack) {
		// This is the internal message request extended with sSCHOOL and sCLASS. The Save_ prefix
		// limits it to a single attempt.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sCLASS", sCLASS);
		map.put("sKey", sKey);
		map.put("sTITLE", sTITLE);
		map.put("sNOTE", sNOTE);
		map.put("sSENDID", sSENDID);
		map.put("CheckKey", "");
		GetJson(id, "Save_School_OptionMssageg", map, callBack);
	}

	public static void Save_School_EMail(final String id, String USERID,
			String sSCHOOL, String sNAME, String sTEL, String sEMail,
			String sNOTE, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sNAME", sNAME);
		map.put("sTEL", sTEL);
		map.put("sEMail", sEMail);
		map.put("sNOTE", sNOTE);
		map.put("CheckKey", "");
		GetJson(id, "Save_School_EMail", map, callBack);
	}

	/***
	 * 獲取日期和日曆事件列表 USERID <String> 使用者ID 登入帳號 sDATE1 <String> 起始日期 /月份 sDATE2
	 * <String> 結束日期 /年度 sSCHOOL <String> 0=全部, 用,區隔代號 1=全校日曆 sCLASS <String>
	 * 0=全部, 用,區隔代號 2.1=本班日曆 2.2=本年級 sIDENTITY_TYPE <String> 0=全部,
	 * 用,區隔代號 1=行事曆 2=學生寒暑假 3=老師寒暑假 CheckKey <String> 空白
	 */
	public static void Get_Calendar_MonthList(final String id, String USERID,
			String sDATE1, String sDATE2, String sSCHOOL, String sCLASS,
			String sIDENTITY_TYPE, final WebCallback callBack) {
		// The sSCHOOL, sCLASS and sIDENTITY_TYPE values are passed through unchanged. Any
		// comma-separated list of codes must already be joined by the caller.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sDATE1", sDATE1);
		map.put("sDATE2", sDATE2);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sCLASS", sCLASS);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("CheckKey", "");
		GetJson(id, "Get_Calendar_MonthList", map, callBack);
	}

	/**
	 * 刪除日曆事件 USERID <String> 使用者ID 登入帳號 sKey <String> Key 識別碼 CheckKey
	 * <String> 空白
	 */
	public static void Save_Calendar_Delete(final String id, String USERID,
			String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Save_Calendar_Delete", map, callBack);
	}

	/**
	 * 新增/修改日曆
	 */
	public static void Save_Calendar_Data(final String id, String USERID,
			String sKey, String sDATE, String sNOTE, String sCOLOR,
			String sTYPE, String sDATA, final WebCallback callBack) {
		// sTYPE and sDATA are passed as opaque strings. As a Save_ operation it gets one attempt.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("sDATE", sDATE);
		map.put("sNOTE", sNOTE);
		map.put("sCOLOR", sCOLOR);
		map.put("sTYPE", sTYPE);
		map.put("sDATA", sDATA);
		map.put("CheckKey", "");
		GetJson(id, "Save_Calendar_Data", map, callBack);
	}

	public static void Get_UserSchool(final String id, String USERID,
			final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("CheckKey", "");
		GetJson(id, "Get_UserSchool", map, callBack);
	}

	/**
	 * 查詢指定日曆事件
	 */
	public static void Get_Calendar_ListItem(final String id, String sKey,
			final WebCallback callBack) {
		// Only sKey and CheckKey are sent. No user id goes with this request, unlike the calendar
		// list and delete calls.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Get_Calendar_ListItem", map, callBack);
	}

	/**
	 * 查詢相簿列表
	 */
	public static void Get_Photo_List(final String id, String USERID,
			String sSCHOOL, String sCLASS, String sIDENTITY_TYPE,
			String iPageTotal, final WebCallback callBack) {
		// The page argument is sent as a string under iPageTotal, the same key the list wrappers
		// above use.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sCLASS", sCLASS);
		map.put("sIDENTITY_TYPE", sIDENTITY_TYPE);
		map.put("iPageTotal", iPageTotal);
		map.put("CheckKey", "");
		GetJson(id, "Get_Photo_List", map, callBack);
	}

	/**
	 * 刪除相簿
	 */
	public static void Save_Photo_Delete(final String id, String USERID,
			String sKey, final WebCallback callBack) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Save_Photo_Delete", map, callBack);
	}

	/**
	 * 查詢指定相簿
	 */
	public static void Get_Photo_Item(final String id, String sKey,
			final WebCallback callBack) {
		// Like Get_Calendar_ListItem, this looks an item up by sKey alone.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Get_Photo_Item", map, callBack);
	}

	/**
	 * 新增/修改相簿
	 */
	public static void Save_Photo_Data(final String id, String USERID,
			String sSCHOOL, String sKey, String sTITLE, String sIMAGE,
			String sPURVIEW, final WebCallback callBack) {
		// sIMAGE is carried as a single string property. The standard-output printout below writes
		// every value, sIMAGE included, before the call is made.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", USERID);
		map.put("sSCHOOL", sSCHOOL);
		map.put("sKey", sKey);
		map.put("sTITLE", sTITLE);
		map.put("sIMAGE", sIMAGE);
		map.put("sPURVIEW", sPURVIEW);
		map.put("CheckKey", "");
		System.out.println("<>USERID=" + USERID);
		System.out.println("<>sSCHOOL=" + sSCHOOL);
		System.out.println("<>sKey=" + sKey);
		System.out.println("<>sTITLE=" + sTITLE);
		System.out.println("<>sIMAGE=" + sIMAGE);
		System.out.println("<>sPURVIEW=" + sPURVIEW);
		GetJson(id, "Save_Photo_Data", map, callBack);
	}

	/**
	 * 查詢相簿權限設定
	 */
	public static void Get_Photo_PURVIEW(final String id, String sKey,
			final WebCallback callBack) {
		// This sends only sKey. Its reply goes through GetJson's JSON parsing, unlike the
		// permission lookups.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sKey", sKey);
		map.put("CheckKey", "");
		GetJson(id, "Get_Photo_PURVIEW", map, callBack);
	}

	/**
	 * GetJson returns as soon as an unpooled thread has started. The outcome arrives only through
	 * callBack, which is run once after the thread finishes. Every failure path ends in a null
	 * result, so a caller cannot tell a transport error from a reply it could not parse. callBack
	 * is dereferenced only on the Handler thread, where a null would throw.
	 */
	public static void GetJson(final String id, final String MethodName,
			final HashMap<String, String> map, final WebCallback callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This call blocks the worker thread for the whole SOAP exchange, including the
				// repeated attempts made for read operations.
				String jsonStr = WebServiceFunc(MethodName, map);
				Object rs = null;
				// these methods return the raw response string instead of parsed JSON
				if (MethodName.equals("Get_EndTime")
						|| MethodName.equals("Get_InternalPermissions")
						|| MethodName.equals("Get_SchoolPermissions")
						|| MethodName.equals("Get_Photo_Max")) {
					// Here rs is the response text, or null when every attempt failed.
					rs = jsonStr;
				} else {
					try {
						// A null jsonStr makes the JSONObject constructor throw. The catch below
						// turns that into a null result.
						JSONObject JsonObj = new JSONObject(jsonStr);
						// optJSONObject returns null when errors is missing or is not an object,
						// and the chained call then throws, which is also caught. Any error value
						// other than the literal compared here leaves rs null. The server's own
						// code is never passed to the callback.
						if (JsonObj.optJSONObject("errors").optString("error")
								.equals("10200")) {
							// values is read both as an object and as an array, because the reply
							// may carry either shape under that key.
							JSONObject values = JsonObj
									.optJSONObject("values");
							JSONArray valuesAry = JsonObj
									.optJSONArray("values");
							if (values != null) {
								// Inside a values object the value is taken in a fixed order:
								// array, then object, then string. For example,
								// {"values":{"value":[1,2]}} yields a JSONArray,
								// {"values":{"value":{"a":1}}} yields a JSONObject, and
								// {"values":{"value":"ok"}} yields the String "ok".
								if (values.optJSONArray("value") != null) {
									rs = values.optJSONArray("value");
								} else if (values.optJSONObject("value") != null) {
									rs = values.optJSONObject("value");
								} else if (values.optString("value") != null) {
									rs = values.optString("value");
								} else {
									rs = values.optInt("value");
								}
							} else if (valuesAry != null) {
								// A top-level array is passed on as it is: {"values":[...]} yields
								// that JSONArray. If values is neither an object nor an array, rs
								// stays null.
								rs = valuesAry;
							}
							System.out.println(">>>>>>>>>>>>>>>JsonObj:" + rs);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// rs is copied into a final local because the anonymous Runnable may only capture
				// variables that are never reassigned, and rs is assigned in several branches
				// above.
				final Object rs1 = rs;
				// Posting moves delivery from the worker thread onto the Handler's Looper thread,
				// where callers may touch views. Parallel calls each have their own thread, so
				// their callbacks arrive in completion order, not request order.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.CompleteCallback(id, rs1);
					}
				});
			}
		}).start();
	}

	/**
	 * The result is getResponse().toString() from the first attempt that does not throw, or null
	 * if that response was empty. If the last attempt threw, the result is also null.
	 */
	private static String WebServiceFunc(String MethodName,
			HashMap<String, String> map) {

		String result = null;
		String NameSpace = "http://tempuri.org/";
		String serverRoot = "https://school-service.example:8082";
		String webService = "/appService.asmx";
		String url = serverRoot + webService;
		// The SOAPAction is the namespace followed by the operation name. For Login it is
		// NameSpace + "Login". Every operation goes to the same endpoint.
		String soapAction = NameSpace + MethodName;

		// RunCnt is incremented before each attempt and tested after it. A read that keeps failing
		// is tried with RunCnt 1 through 6, which is six attempts with no pause between them.
		int RunCnt = 0;
		do {
			RunCnt++;
			Log.i("WebServer start", "-----------");
			try {
				Log.i("WebServer method", MethodName);
				// A new SoapObject is built on every attempt, so a retry does not add the
				// properties a second time.
				SoapObject request = new SoapObject(NameSpace, MethodName);

				// A null map, as passed by Get_EndTime and Get_NowTime, sends the operation with
				// no parameters. Properties are added in HashMap iteration order, which is not the
				// order in which the wrappers put them.
				if (map != null) {
					Iterator<Map.Entry<String, String>> iter = map.entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						request.addProperty(entry.getKey(), entry.getValue());
						// Only a key exactly equal to Password is masked, and the comparison is
						// case-sensitive. The value itself is still added to the request unmasked.
						Log.i("WebServer Param", entry.getKey() + ":"
								+ ("Password".equals(entry.getKey()) ? "***"
										: entry.getValue()));
					}
				}
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// 设置是否调用的是.Net开发的WebService
				envelope.dotNet = true;
				// 将刚才构建的SoapObject赋值给envelope
				envelope.setOutputSoapObject(request);
				// A new transport is created for each attempt, pointing at the single endpoint
				// built above.
				HttpTransportSE ht = new HttpTransportSE(url);
				// 通过如下方法将调用WebService
				ht.call(soapAction, envelope);
				// toString is used for every response type, so GetJson always receives text and
				// decides for itself whether to parse it.
				if (envelope.getResponse() != null) {
					// 获取服务器响应后返回的SoapObject
					result = envelope.getResponse().toString();
					Log.i("WebServer result", result);
				}
				Log.i("WebServer end", "-----------");
				// The loop exits after the first attempt that does not throw, even when
				// getResponse was null and result is still null.
				break;
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
				Log.i("WebServer end", "-----------");
			}
			// A write is sent once: its failure may come after the server has stored it.
		} while (RunCnt <= 5 && !MethodName.startsWith("Save_") && !MethodName.startsWith("Set_"));
		return result;
	}

	/**
	 * This interface is the only way results leave the class. CompleteCallback receives the
	 * caller's id and an Object whose type depends on the reply, such as a JSONArray, JSONObject
	 * or String, or null. Implementations must check the type before casting.
	 */
	public interface WebCallback {
		public void CompleteCallback(final String id, final Object rs);
	}
}
