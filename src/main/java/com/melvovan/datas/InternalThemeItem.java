/*
 * Ten public String fields with no defaults; every field starts null until assigned.
 */
package com.melvovan.datas;

public class InternalThemeItem {

	public String ThemeID;
	public String Name;
	public String Title;
	public String SentWord;

	public String Txt1;
	public String Txt2;
	public String Txt3;

	public String PhotoUrl;

	public String CNO;
	public String ENTRY_ID;
}
