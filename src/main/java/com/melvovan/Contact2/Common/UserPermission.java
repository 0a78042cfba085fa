/*
 * Answers role and permission questions from the identity code and school permission list of the
 * static UserMstr.User. Most methods dereference UserMstr.User and its identity directly, so both
 * must be set beforehand or a NullPointerException follows. Only the two tab methods check for
 * null and return false.
 */
package com.melvovan.Contact2.Common;

import java.util.ArrayList;

public class UserPermission {

	//使用者登入後的身分-判斷是否為員工
	public static boolean getSecondIdenty(){
		return UserMstr.User.getIdentity().equals("T"); 
	}
	
	//使用者登入後的身分-判斷是否能管理員工訊息
	public static boolean getInternalPermission(){
		// Identity codes A, B, T and C pass here; getMenuInternalMsgBar uses the same set, and
		// getInternalCreatToLeader uses it without A.
		return UserMstr.User.getIdentity().equals("A") ||
			   UserMstr.User.getIdentity().equals("B") ||
			   UserMstr.User.getIdentity().equals("T") ||
			   UserMstr.User.getIdentity().equals("C");
	}
	
	//使用者登入後的身分-判斷是否能管理家長訊息
	public static boolean getSchoolPermission(){
		// P and S are the only codes for the school-side checks, and getMenuEmailBar uses the same
		// pair.
		return UserMstr.User.getIdentity().equals("P") ||
			   UserMstr.User.getIdentity().equals("S");
	}
	
	//首頁-與管理員使用訊息bar的模組
	public static boolean getMenuInternalMsgBar(){
		return UserMstr.User.getIdentity().equals("A") ||
			   UserMstr.User.getIdentity().equals("B") ||
			   UserMstr.User.getIdentity().equals("T") ||
			   UserMstr.User.getIdentity().equals("C");
	}
	
	//首頁-與家長使用訊息bar的模組
	public static boolean getMenuEmailBar(){
		return UserMstr.User.getIdentity().equals("P") ||
			   UserMstr.User.getIdentity().equals("S");
	}
	
	//內部訊息轉為聯繫簿選單
	public static boolean getInternalCreatToLeader(){
		return UserMstr.User.getIdentity().equals("B") ||
			   UserMstr.User.getIdentity().equals("T") ||
			   UserMstr.User.getIdentity().equals("C");
	}
	
	//是否顯示校務簽核tab
	public static boolean getShowSchoolCheckResultTab() {
		//user-data物件可能為null
		if(UserMstr.User != null) {
			return UserMstr.User.getIdentity().equals("A") ||
					UserMstr.User.getIdentity().equals("T") ||
					UserMstr.User.getIdentity().equals("C");	
		}
		return false;
	}
	
	//是否顯示校務信件tab
	public static boolean getShowSchoolEmailTab() {
		//user-data物件或身份別可能為null
		if(UserMstr.User != null && UserMstr.User.getIdentity() != null) {
			return UserMstr.User.getIdentity().equals("A") ||
					UserMstr.User.getIdentity().equals("B") ||
					UserMstr.User.getIdentity().equals("T") ||
					UserMstr.User.getIdentity().equals("C");	
		}
		return false;
	}
	
	//索引(7)聯繫簿權限
	public static boolean getContactBook(){
		ArrayList<Boolean> schoolPermissionList = UserMstr.User.getSchoolPermission();
		// get(7) needs at least eight entries or it throws IndexOutOfBoundsException, and a null
		// element would throw on unboxing; a null list gives false.
		return schoolPermissionList != null ? schoolPermissionList.get(7) : false;
	}
			
	//新增信件按鈕 control 
	public static boolean getNewSchoolMsgBtn(){
		ArrayList<Boolean> schoolPermissionList = UserMstr.User.getSchoolPermission();
		//索引(1)新增是否權限
		return schoolPermissionList != null ? schoolPermissionList.get(1) : false;
	}
	
}
