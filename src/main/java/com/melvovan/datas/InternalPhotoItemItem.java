/*
 * Holds a note, an image URL and a JSONArray; only NOTE defaults to empty, not null.
 */
package com.melvovan.datas;

import org.json.JSONArray;

public class InternalPhotoItemItem {
	public String NOTE="";
	public String IMAGE_URL;
	public JSONArray JSON;
}
