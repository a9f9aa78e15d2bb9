package com.pelreren.fw;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET on a background thread; the game goes on whether it answers or fails.
 */
public class HttpConnection {
	public void requestGET(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					int code = con.getResponseCode();
					try (InputStream in = con.getInputStream()) {
						Log.d("[HttpConnection::requestGET] " + url + " " + code + " " + Core.readAll(in).length + " bytes");
					}
				} catch (Exception e) {
					Log.w("[HttpConnection::requestGET] " + url + " failed: " + e);
				}
			}
		}, "http-get").start();
	}
}
