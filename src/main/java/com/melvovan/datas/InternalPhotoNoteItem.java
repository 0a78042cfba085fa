/*
 * Note, image URL and int position; NOTE starts empty, IMAGE_URL null, POSITION zero.
 */
package com.melvovan.datas;

public class InternalPhotoNoteItem {
	public String NOTE="";
	public String IMAGE_URL;
	public int POSITION;
}
