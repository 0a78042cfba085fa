/*
 * Sends files as multipart POSTs through one private post method. uploadFile runs it on a new
 * thread and only logs failures. toUploadFile runs it in the caller's thread for a list and
 * collects one string per file. The shared instance comes from getInstance, which creates it on
 * first use under the class lock.
 */
package com.melvovan.Contact2.Common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import android.util.Log;

/**
 * Uploads files as multipart/form-data POSTs. Each request carries one file part named "file"
 * whose filename is the key the caller chose (the name the server stores it under). The server
 * answers the stored path or URL as plain text.
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 60000;

	private static UploadUtil uploadUtil;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null)
			uploadUtil = new UploadUtil();
		return uploadUtil;
	}

	//在自己的執行緒中上傳一個檔案, 結果不回傳
	public void uploadFile(final String path, final String fileKey, final String RequestURL,
			final Map<String, String> params) {
		new Thread(new Runnable() {
			public void run() {
				try {
					post(new File(path), fileKey, RequestURL);
				} catch (IOException e) {
					// Nothing reaches the caller; a failure is only logged.
					Log.e(TAG, "upload failed: " + path, e);
				}
			}
		}).start();
	}

	/**
	 * Uploads every non-null file in order (synchronously) and returns one entry per input: the
	 * server's answer for an uploaded file, the key itself for a null file (a picture already on
	 * the server) or for a file whose upload failed.
	 */
	public ArrayList<String> toUploadFile(ArrayList<File> files, ArrayList<String> fileKeys, String RequestURL,
			Map<String, String> params) {
		// Blocks until every upload ends, so on Android it has to run off the main thread.
		ArrayList<String> result = new ArrayList<String>();
		// fileKeys must have at least as many entries as files, matched by index; the result
		// always has files.size() entries in that order.
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			String key = fileKeys.get(i);
			if (file == null) {
				result.add(key);
				continue;
			}
			try {
				// Any IOException, including a non-200 status from post, falls back to the key,
				// the same entry a null file gets.
				result.add(post(file, key, RequestURL));
			} catch (IOException e) {
				Log.e(TAG, "upload failed: " + file, e);
				result.add(key);
			}
		}
		return result;
	}

	//以 multipart/form-data 上傳一個檔案, 回傳伺服器的回應文字
	private String post(File file, String fileKey, String RequestURL) throws IOException {
		// A random UUID is unlikely to occur inside the file bytes, where it would end the part
		// early.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(RequestURL).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			// Body: "--boundary" CRLF, two part headers, a blank line, the raw bytes, CRLF, then
			// "--boundary--" CRLF to close the multipart.
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileKey).append("\"")
					.append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			out.write(sb.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
					out.write(buffer, 0, len);
			} finally {
				in.close();
			}
			out.write(LINE_END.getBytes("UTF-8"));
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Asking for the status sends the request and waits for the reply, within the 10 s
			// connect and 60 s read timeouts.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " from " + RequestURL);
			InputStream answer = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = answer.read(buffer)) != -1)
					body.write(buffer, 0, len);
			} finally {
				answer.close();
			}
			// Trimming drops surrounding whitespace such as a trailing newline.
			return body.toString("UTF-8").trim();
		} finally {
			// Runs on success and failure alike.
			conn.disconnect();
		}
	}
}
