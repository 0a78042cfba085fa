/*
 * Flat record of twenty public String fields with no defaults, so each starts null until assigned.
 */
package com.melvovan.datas;

public class InternalOptionNoteItem {
	public String USER_NAME;
	public String USER_PHOTO;
	public String START_TIME;
	public String EXP_TIME;
	public String USER_OPTION;
	public String USER_COUNT;
	public String START_DATE;
	public String EXP_DATE;
	public String TITLE;
	public String OPTION_ID;
	public String OPTION_TEXT;
	public String OPTION_KEY;
	/**
	 * VOTE, COUNT and VOTE_COUNT are all Strings, so numeric use requires parsing and a null check
	 * first.
	 */
	public String VOTE;
	public String COUNT;
	public String VOTE_COUNT;
	public String ENTRY_ID;
	public String ENTRY_DATE;
	public String ENTRY_TIME;
	public String NOTE;
	public String GROUP_NAME;
}
