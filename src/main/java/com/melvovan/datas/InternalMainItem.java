/*
 * Mutable record of String fields; even the read and unread counts are Strings, so callers must
 * parse them before doing arithmetic.
 */
package com.melvovan.datas;

public class InternalMainItem {

	public String ThemeID;
	public String Name;
	public String Title;
	public String Txt1;
	public String Txt2;
	public String PhotoUrl;
	public String CheckType;
	public String ENTRY_ID;
	
	public String READ_COUNT;
	public String NOREAD_COUNT;
	
	public String R_STATUS;
}
