/*
 * Stand-in for the ranking server's client: a game's server is not rebuilt here. It keeps the
 * scores sent to it per level on this machine, ranks them, and answers connect id 2 on the main
 * thread with "code,rank,best,t1,...,t10" in Shift_JIS, or with the error paths its callers
 * handle: an error code without a network or an app id, result 1200 for an unknown level, 2000
 * for a score that is no time.
 */
package com.pelreren.client.sega;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

public class SegaColConnectClient {
	public static final int CONNECT_RANKING = 2;
	private static final int LEVELS = 3;

	public interface SegaColConnectListener {
		void onConnectEnded(int connectId);
	}

	private final SegaColConnectListener listener;
	private final Context context;
	private final SharedPreferences store;
	private String appId;
	private int errorCode;
	private int resCode;
	private byte[] responseData = new byte[0];

	private SegaColConnectClient(SegaColConnectListener listener, Context context) {
		this.listener = listener;
		this.context = context;
		this.store = context.getSharedPreferences("ranking_server", Context.MODE_PRIVATE);
	}

	public static SegaColConnectClient createSegaColConnectClient(SegaColConnectListener listener,
			Context context, String userAgent) {
		return new SegaColConnectClient(listener, context);
	}

	public void setAppId(String appId) { this.appId = appId; }

	public void setDefaultProgressDialog() {}

	public int getErrorCode() { return errorCode; }
	public int getResCode() { return resCode; }
	public byte[] getResponseData() { return responseData; }

	/** Sends a score (h mm ss cc as digits, 0 for none) for level 1-3; the reply comes later. */
	public void connectRanking(int level, int score) {
		errorCode = 0;
		resCode = 0;
		responseData = new byte[0];
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected() || appId == null || appId.isEmpty()) {
			errorCode = 1;
		} else if (level < 1 || level > LEVELS) {
			resCode = 1200;
		} else if (score < 0 || score % 10000 >= 6000 || score / 10000 % 100 >= 60) {
			resCode = 2000;
		} else {
			responseData = rank(level, score).getBytes(Charset.forName("Shift_JIS"));
		}
		Log.i("SegaColConnect", "ranking level " + level + " score " + score + " -> error "
				+ errorCode + " result " + resCode);
		new Handler(Looper.getMainLooper()).post(() -> listener.onConnectEnded(CONNECT_RANKING));
	}

	private String rank(int level, int score) {
		ArrayList<Integer> scores = new ArrayList<Integer>();
		for (String s : store.getString("level" + level, "").split(",")) {
			if (!s.isEmpty()) scores.add(Integer.parseInt(s));
		}
		if (score > 0 && !scores.contains(score)) scores.add(score);
		Collections.sort(scores);
		StringBuilder csv = new StringBuilder();
		for (int s : scores) csv.append(csv.length() == 0 ? "" : ",").append(s);
		store.edit().putString("level" + level, csv.toString()).apply();

		StringBuilder reply = new StringBuilder("0");
		reply.append(',').append(score > 0 ? scores.indexOf(score) + 1 : 0);
		reply.append(',').append(score > 0 ? time(score) : "-");
		for (int i = 0; i < 10; i++) {
			reply.append(',').append(i < scores.size() ? time(scores.get(i)) : "-");
		}
		return reply.toString();
	}

	/** 1023456 (1 h, 02 min, 34.56 s) reads 1:02:34.56. */
	private static String time(int score) {
		return String.format("%d:%02d:%02d.%02d", score / 1000000, score / 10000 % 100,
				score / 100 % 100, score % 100);
	}
}
