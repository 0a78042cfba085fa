/*
 * Row of String fields plus a check flag and a JSONObject.
 */
package com.melvovan.datas;

import org.json.JSONObject;

public class ReplyBookItemData {

	/**
	 * This one declaration creates six separate String fields.
	 */
	public String _Name, _Date, _Class, _Week, _Special, _Home;
	public String _WriteTeacher;
	public String _SignFag;

	public String _State;

	public boolean _Check = false;

	public JSONObject _JsonData;

}
