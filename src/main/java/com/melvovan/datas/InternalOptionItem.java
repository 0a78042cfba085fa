/*
 * Mutable record of Strings plus one Bitmap; _IS_VOTE is a String, not a boolean, so flag checks
 * need string comparison.
 */
package com.melvovan.datas;

import android.graphics.Bitmap;

public class InternalOptionItem {
	public String _Title;
	public String _Note;
	public Bitmap _PhotoBitmap;
	public String _Name;
	public String _SentTime;
	public String _SentTo;
	public String _IS_VOTE;
	public String _ID;
	public String _ENTRY_ID;
	public String _USER_PHOTO;
	public String _ActivityTime;
}
