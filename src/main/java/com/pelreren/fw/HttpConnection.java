package com.pelreren.fw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET on a background thread; the game goes on whether it answers or fails.
 */
public class HttpConnection {
	private volatile int responseCode = -1;
	private volatile byte[] responseData;

	public void requestGET(final String url) {
		responseCode = -1;
		responseData = null;
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					responseCode = con.getResponseCode();
					try (InputStream in = con.getInputStream()) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
						responseData = out.toByteArray();
					}
					Log.d("[HttpConnection::requestGET] " + url + " " + responseCode + " " + responseData.length + " bytes");
				} catch (Exception e) {
					Log.w("[HttpConnection::requestGET] " + url + " failed: " + e);
				}
			}
		}, "http-get").start();
	}
}
