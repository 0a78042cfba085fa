/*
 * Holds the server base address, the two upload page addresses built from it, and the single
 * static UserData that UserPermission reads.
 */
package com.melvovan.Contact2.Common;

public class UserMstr {
	
	public static final String gwSvr_Url = "http://contact-server.example:8082";
	public static final String gwphoto_Url = gwSvr_Url + "/UpPhotoImg.aspx";
	public static final String gwImg_Url = gwSvr_Url + "/UpClassImg.aspx";
	public static UserData User;

}
