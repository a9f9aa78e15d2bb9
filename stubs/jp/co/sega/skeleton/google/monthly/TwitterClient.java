/*
 * Stand-in for Twitter sign-in and posting: a sign-in service is not rebuilt here. Sign-in
 * always succeeds and posted texts are kept and logged; nothing leaves the machine.
 */
package jp.co.sega.skeleton.google.monthly;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TwitterClient {
	/** What was posted, oldest first. */
	public static final List<String> posted = new ArrayList<String>();

	private boolean authorized;

	public void authorize(Activity activity) {
		authorized = true;
		Log.i("Twitter", "signed in");
	}

	public void post(Activity activity, String text) {
		if (!authorized) authorize(activity);
		posted.add(text);
		Log.i("Twitter", "posted: " + text);
	}
}
