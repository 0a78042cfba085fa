/*
 * Joins array elements into one string; null elements add nothing and a null array gives null.
 */
package com.melvovan.Contact2.Common;

public class StringUtils {

	//以分隔字元串接 (null 元素為空字串)
	public static String join(Object[] array, char separator) {
		if (array == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				sb.append(separator);
			if (array[i] != null)
				sb.append(array[i]);
		}
		return sb.toString();
	}

	//直接串接 (null 元素為空字串)
	public static String join(Object[] array) {
		if (array == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (Object item : array) {
			if (item != null)
				sb.append(item);
		}
		return sb.toString();
	}
}
