package com.pelreren.fw;

/**
 * The game's log, written to android.util.Log under one tag.
 */
public class Log {
	public static final String TAG = "Skeleton";

	public static void v(String s) { android.util.Log.v(TAG, s); }
	public static void d(String s) { android.util.Log.d(TAG, s); }
	public static void i(String s) { android.util.Log.i(TAG, s); }
	public static void w(String s) { android.util.Log.w(TAG, s); }
	public static void e(String s) { android.util.Log.e(TAG, s); }
}
