// Stand-in for ksoap2's HttpTransportSE (org.ksoap2.transport), written for this project.
// Posts the envelope with HttpURLConnection, so the JVM's proxy settings (http. and https.proxyHost/Port) apply.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Throws IOException on a network error, an HTTP error status or a SOAP fault. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequest();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int status = conn.getResponseCode();
			if (status >= 400) {
				byte[] error = readAll(conn.getErrorStream());
				String reason = "HTTP " + status;
				try {
					envelope.parseResponse(error);
				} catch (IOException e) {
					reason += ": " + e.getMessage();
				}
				throw new IOException(reason);
			}
			envelope.parseResponse(readAll(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return buf.toByteArray();
	}
}
