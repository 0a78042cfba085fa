/*
 * Mutable record of String fields plus one Bitmap; IsChecked, ReCheck and both CHECK_FLAG fields
 * are Strings, so callers compare text rather than test booleans.
 */
package com.melvovan.datas;

import android.graphics.Bitmap;

public class InternalThemeCheckItem {

	public String ThemeID;
	public String Name;
	public String Title;
	public String Note;
	public String Time;
	public String Date;
	public String ReCheck;

	public String CHECK_FLAG1;
	public String CHECK_FLAG2;

	public String PhotoUrl;
	public Bitmap PhotoBitmap;
	public String CheckType;

	public String IsChecked;
}
