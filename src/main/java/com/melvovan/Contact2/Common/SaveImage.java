/*
 * Downloads an image from a URL on a background thread, decodes it into a Bitmap and stores it as
 * a new JPEG entry in the external image MediaStore. The constructor creates the Handler, then
 * StartSave records the callback and starts the connectNet worker. The worker and savePhoto post
 * message 0 for failure or 1 for success, and the Handler turns these into onFailed or onSuccess
 * on its own thread. saveBitmap is shared between the worker and savePhoto.
 */
package com.melvovan.Contact2.Common;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveImage {
	private String filePath = "";
	private Context context = null;
	private Bitmap saveBitmap;
	private Handler connectHanlder;
	// user-defined
	private SaveImageCallBack onCallBack;

	// user-defined
	public interface SaveImageCallBack {
		public void onSuccess();

		public void onFailed();
	}

	/**
	 * Worker body: any exception while connecting or decoding ends in message 0, while a decoded
	 * bitmap goes on to savePhoto, which sends its own result message.
	 */
	private Runnable connectNet = new Runnable() {
		public void run() {
			try {
				// getImageStream returns null for a non-200 reply, and try-with-resources skips
				// closing a null resource.
				try (InputStream in = getImageStream(filePath)) {
					saveBitmap = BitmapFactory.decodeStream(in);
				}
				Message m = new Message();
				if (saveBitmap == null) {
					m.what = 0;
					connectHanlder.sendMessage(m);
				} else {
					savePhoto();
				}
			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				connectHanlder.sendMessage(m);
			}
		}
	};

	public SaveImage(Context _context,String _filePath){
		this.context = _context;
		this.filePath = _filePath;
		
		// The no-argument Handler binds to the Looper of the thread that builds SaveImage, so it
		// must be built on a thread that has one, such as the UI thread, for the callbacks to run
		// there.
		connectHanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("<>:" + msg.what);
				switch (msg.what) {
				case 0:
					if (onCallBack != null){
						onCallBack.onFailed();
					}
					break;
					
				case 1:
					if (onCallBack != null){
						onCallBack.onSuccess();
					}
					break;

				default:
					break;
				}
			}

		};
	}
	
	/**
	 * The callback is set before the thread starts, so every message the worker sends sees it;
	 * with a null callback, results are dropped.
	 */
	public void StartSave(SaveImageCallBack _callBack) {
		this.onCallBack	= _callBack;
		new Thread(connectNet).start();
	}

	/**
	 * 获取图片输入流
	 **/
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connect timeout of 5 * 1000 = 5000 ms; no read timeout is set here.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	// 存过的时候多加几个参数
	private void savePhoto() {
		ContentValues values = new ContentValues(8);
		String newname = DateFormat.format("yyyy-MM-dd kk.mm.ss",
				System.currentTimeMillis()).toString();
		values.put(Images.Media.TITLE, newname);
		values.put(Images.Media.DISPLAY_NAME, newname);
		values.put(Images.Media.DESCRIPTION, "test");
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, 0);
		String CAMERA_IMAGE_BUCKET_NAME = "/sdcard/dcim/camera";
		// The bucket ID is the String hashCode of the folder path, and the display name is its
		// last segment lowercased, "camera".
		String CAMERA_IMAGE_BUCKET_ID = String.valueOf(CAMERA_IMAGE_BUCKET_NAME.hashCode());
		File parent = new File(CAMERA_IMAGE_BUCKET_NAME);
		String name = parent.getName().toLowerCase();
		values.put(Images.Media.BUCKET_ID, CAMERA_IMAGE_BUCKET_ID);
		values.put(Images.Media.BUCKET_DISPLAY_NAME, name);
		// 图片在此
		Uri uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		Message m = new Message();
		try {
			OutputStream outStream = context.getContentResolver().openOutputStream(uri);
			// Quality 100 is the JPEG maximum, matching the image/jpeg MIME type set above;
			// recycle afterwards frees the pixels, so each save needs a freshly decoded bitmap.
			saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
			saveBitmap.recycle();
			m.what = 1;
			connectHanlder.sendMessage(m);
		} catch (Exception e) {
			m.what = 0;
			connectHanlder.sendMessage(m);
		}
	}
}
