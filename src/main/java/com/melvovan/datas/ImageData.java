/*
 * Plain holder pairing a book title, photo note and photo URL with a Bitmap image.
 */
package com.melvovan.datas;

import android.graphics.Bitmap;

public class ImageData {
	public String BOOK_TITLE;
	public String PHOTO_NOTE;
	public String PHOTO_URL;
	public Bitmap image;
}
