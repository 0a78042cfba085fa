/*
 * Three public String fields with no defaults, so each starts null.
 */
package com.melvovan.datas;

public class InternalGroupCreatItem {
	public String EMP_NO;
	public String SCHOOL_NAME;
	public String Title;
}
