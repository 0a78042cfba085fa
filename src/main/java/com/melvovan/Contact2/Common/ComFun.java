/*
 * Static helpers for the rest of the app. They convert date text through one private lenient
 * parser and coerce values so that null or bad input becomes 0 or "". They also compute MD5 and
 * CRC32 digests and answer small Android queries about the network, the screen size and PNG bytes.
 * Each date helper builds its own SimpleDateFormat per call, so no formatter is shared between
 * threads.
 */
package com.melvovan.Contact2.Common;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.CRC32;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class ComFun {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, which Calendar numbers 1, is entry 0.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	//轉整數, 不是數字時回傳 0
	public static int DspInt(Object value) {
		if (value == null)
			return 0;
		try {
			// Surrounding spaces are dropped first, so " 42 " gives 42, while "4.2" or a number
			// beyond the int range throws and gives 0.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//日期字串由 inFmt 格式轉為 outFmt 格式, 無法解析時回傳 ""
	public static String DspDate(String value, String inFmt, String outFmt) {
		Date date = parse(value, inFmt);
		if (date == null)
			return "";
		return new SimpleDateFormat(outFmt).format(date);
	}

	//日期依格式顯示
	public static String DspDate(Date date, String fmt) {
		return new SimpleDateFormat(fmt).format(date);
	}

	//今天 yyyyMMdd
	public static String GetNowDate() {
		return GetNowDate("yyyyMMdd");
	}

	//今天依格式顯示
	public static String GetNowDate(String fmt) {
		return GetNowDate(fmt, new Date());
	}

	//指定日期依格式顯示
	public static String GetNowDate(String fmt, Date date) {
		return new SimpleDateFormat(fmt).format(date);
	}

	//今天加減天數後的日期 yyyyMMdd
	public static String GetSubDate(int days) {
		Calendar c = Calendar.getInstance();
		// A negative count goes back; Calendar carries across month and year ends, so -1 on the
		// first of a month gives the last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	//現在時間依格式顯示
	public static String GetNowTime(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	//星期幾, 例如 "星期一"; 無法解析時回傳 ""
	public static String DspWeek(String value, String fmt) {
		Date date = parse(value, fmt);
		if (date == null)
			return "";
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// A Monday makes DAY_OF_WEEK 2, which selects WEEK[1].
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	//該月天數 (yyyyMMdd); 無法解析時回傳 0
	public static int GetDayOfMonthCount(String value) {
		Date date = parse(value, "yyyyMMdd");
		if (date == null)
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Follows the parsed month and year, so any day of a February gives 28, or 29 in a leap
		// year.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	//日期加減月份後依 outFmt 顯示; 無法解析時回傳 ""
	public static String dateFormat(String value, String inFmt, String outFmt, int months) {
		Date date = parse(value, inFmt);
		if (date == null)
			return "";
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// When the target month is shorter, Calendar keeps the day inside it, so the 31st plus one
		// month becomes that month's last day.
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat(outFmt).format(c.getTime());
	}

	//物件轉字串, null 為 ""
	public static String ObjectToString(Object value) {
		if (value == null)
			return "";
		return value.toString();
	}

	//MD5 (小寫十六進位); is32 為 false 時取中間 16 碼
	public static String Md5(String value, boolean is32) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			String hex = sb.toString();
			return is32 ? hex : hex.substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	//是否有可用的網路
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	//圖片轉 PNG 位元組
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	//CRC32 檢查碼
	public static long calculateCrc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		// The checksum is an unsigned 32-bit value held in a long, 0 to 4294967295.
		return crc.getValue();
	}

	//螢幕大小 {寬, 高} (px)
	public static int[] getScreenPos(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	//依格式解析日期 (寬鬆), 無法解析時回傳 null
	private static Date parse(String value, String fmt) {
		if (value == null)
			return null;
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls into the next year instead of failing, and text after the matched pattern is
			// not checked.
			return new SimpleDateFormat(fmt).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
