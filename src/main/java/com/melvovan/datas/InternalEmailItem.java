/*
 * Mutable record of thirteen public String fields with no defaults, so each starts null; dates,
 * times and status flags are all kept as text.
 */
package com.melvovan.datas;

public class InternalEmailItem {
	public String CHK_STATUS;
	public String EMAIL;
	public String ENTRY_DATE;
	public String ENTRY_ID;
	public String ENTRY_TIME;
	public String NAME;
	public String NOTE;
	public String READ_STATUS;
	public String SentTime;
	public String T_NO;
	public String TEL;
	public String USER_NAME;
	public String STATUS;

}
