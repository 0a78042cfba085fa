/*
 * Holds a group's name and number, both as Strings starting null.
 */
package com.melvovan.datas;

public class InternalGroupItem {
	public String GROUP_NAME;
	public String GROUP_NO;
}
