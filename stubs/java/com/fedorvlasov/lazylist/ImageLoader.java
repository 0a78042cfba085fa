// Stand-in for LazyList's ImageLoader (com.fedorvlasov.lazylist), written for this project in the form
// the app calls: DisplayImage returns the cached Bitmap, and public fields set the sampling size.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvovan.Contact2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches pictures over HTTP (HttpURLConnection, so the JVM's proxy settings apply), or reads them
 * from a device file path, on a small pool, keeps them in memory by URL, and sets each on its
 * ImageView on the main thread unless the view has since been given another URL.
 */
public class ImageLoader {

	/** true: decode at full size. */
	public boolean webNotCompress = false;
	/** Target size in pixels when compressing; 0 means use compreeNum. */
	public int setImagWidth = 0;
	public int setImagHeight = 0;
	/** Target edge in pixels when setImagWidth / setImagHeight are 0. */
	public int compreeNum = 100;

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Unbounded and in memory only; LazyList's ImageLoader also keeps a disk cache of downloaded
	 * files and caps the size of its memory cache.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * The context is ignored here; LazyList's ImageLoader uses it to place its file cache.
	 */
	public ImageLoader(Context context) {
	}

	/** Returns the cached Bitmap (also set on the view); else null, with the placeholder shown while it loads. */
	public Bitmap DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return cached;
		}
		imageView.setImageResource(R.drawable.doroto_loadimag);
		if (url == null || url.length() == 0) {
			return null;
		}
		final int width = webNotCompress ? 0 : (setImagWidth > 0 ? setImagWidth : compreeNum);
		final int height = webNotCompress ? 0 : (setImagHeight > 0 ? setImagHeight : compreeNum);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * Empties the memory cache only; LazyList's clearCache also deletes its cached files.
	 */
	public void clearCache() {
		memoryCache.clear();
	}

	/** Downloads (or reads a device file path) and decodes; width/height 0 decodes at full size. Null on any failure. */
	private static Bitmap load(String url, int width, int height) {
		try {
			byte[] data = url.contains("://") ? download(url) : Files.readAllBytes(new File(url).toPath());
			if (data == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int scale = 1;
				while (opts.outWidth / (scale * 2) >= width && opts.outHeight / (scale * 2) >= height) {
					scale *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = scale;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setInstanceFollowRedirects(true);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
