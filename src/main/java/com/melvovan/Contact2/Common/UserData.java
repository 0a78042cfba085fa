/*
 * Holds one user's profile, school, role and permission data as plain fields with getters and
 * setters. Setters store the passed object itself, so a list getter returns the very list a caller
 * set, and changes made through either reference are shared. UserPermission reads the identity
 * code and fixed indexes of the school permission list.
 */
package com.melvovan.Contact2.Common;

import java.util.ArrayList;
import java.util.List;

public class UserData {
	
	/**
	 * Flag list read by position: UserPermission uses index 1 for getNewSchoolMsgBtn and index 7
	 * for getContactBook; it stays null until set.
	 */
	private ArrayList<Boolean> SchoolPermission;
	private String School_Name;
	private String School_No;
	private ArrayList<Boolean> InternalPermission;
	private List<Branch> BranchList;
	//單位層級，身份別
	private String Class_No;
	private String Class_EName;
	private String Class_CName;
	//使用者帳號密碼
	private String UserID;
	private String UserPSWD;
	//使用者姓名，身份別，帳號
	private String Identity;
	private String Account;
	private String Name;
	private String Photo;
	
	private String Date; //System date
	private String Time; //System time
	

	/**
	 * Only BranchList is created here, as an empty list; every other field starts null.
	 */
	public UserData(){
		BranchList = new ArrayList<Branch>();
	}
	
	public ArrayList<Boolean> getSchoolPermission() {
		return SchoolPermission;
	}
	public void setSchoolPermission(ArrayList<Boolean> schoolPermission) {
		SchoolPermission = schoolPermission;
	}
	public String getSchool_Name() {
		return School_Name;
	}
	public void setSchool_Name(String school_Name) {
		School_Name = school_Name;
	}
	public String getSchool_No() {
		return School_No;
	}
	public void setSchool_No(String school_No) {
		School_No = school_No;
	}
	public ArrayList<Boolean> getInternalPermission() {
		return InternalPermission;
	}
	public void setInternalPermission(ArrayList<Boolean> internalPermission) {
		InternalPermission = internalPermission;
	}
	public String getIdentity() {
		return Identity;
	}
	public void setIdentity(String identity) {
		Identity = identity;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public List<Branch> getBranchList() {
		return BranchList;
	}
	public void setBranchList(List<Branch> branchList) {
		BranchList = branchList;
	}
	
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getClass_No() {
		return Class_No;
	}
	public void setClass_No(String class_No) {
		Class_No = class_No;
	}

	public String getUserPSWD() {
		return UserPSWD;
	}
	public void setUserPSWD(String userPSWD) {
		UserPSWD = userPSWD;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getClass_EName() {
		return Class_EName;
	}
	public void setClass_EName(String class_EName) {
		Class_EName = class_EName;
	}
	public String getClass_CName() {
		return Class_CName;
	}
	public void setClass_CName(String class_CName) {
		Class_CName = class_CName;
	}



	//分校資料
	public class Branch{
		/**
		 * Branch is an inner, non-static class, so each instance needs an enclosing UserData, for
		 * example user.new Branch().
		 */
		private String School_No;
		private String School_Name;
		public String getSchool_No() {
			return School_No;
		}
		public void setSchool_No(String school_No) {
			School_No = school_No;
		}
		public String getSchool_Name() {
			return School_Name;
		}
		public void setSchool_Name(String school_Name) {
			School_Name = school_Name;
		}
		
	
	}
}
