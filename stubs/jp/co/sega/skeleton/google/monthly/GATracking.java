/*
 * Stand-in for the analytics tracker: an analytics service is not rebuilt here. Every call is
 * logged and nothing is sent.
 */
package jp.co.sega.skeleton.google.monthly;

import android.app.Activity;
import android.util.Log;

public class GATracking {
	private static final String TAG = "GATracking";

	public GATracking(Activity context) {
		Log.i(TAG, "tracker for " + context.getClass().getSimpleName());
	}

	public void trackEvent(String event) { Log.i(TAG, "event " + event); }
	public void trackView(String view) { Log.i(TAG, "view " + view); }
	public void setCustomDimension(int index, String dimension) { Log.i(TAG, "dimension " + index + " " + dimension); }
	public void start() { Log.i(TAG, "start"); }
	public void stop() { Log.i(TAG, "stop"); }
	public void dispach() { Log.i(TAG, "dispatch"); }
}
