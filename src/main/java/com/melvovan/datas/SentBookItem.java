/*
 * Student entry held as Strings plus a _Check flag starting false.
 */
package com.melvovan.datas;

public class SentBookItem {
	public String _StudNo;
	public String _Name;
	public String _Date;
	public String _State;
	public String _ClassNo;
	public String _Branch;
	
	public boolean _Check;
}
