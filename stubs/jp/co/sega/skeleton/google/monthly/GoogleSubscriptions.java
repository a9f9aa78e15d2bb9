/*
 * Stand-in for the billing service's subscription screen: billing is not rebuilt here. Started
 * with PURCHASE, it answers unpaid and brings the game back, so the trial stays on. Nothing in
 * the program marks a purchase; only test code may write the "subscribed" preference.
 */
package jp.co.sega.skeleton.google.monthly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelreren.fw.MainActivityForGoogleSega;

public class GoogleSubscriptions extends Activity {
	public static final String PREFS = "billing";

	/** Whether the store reports a subscription. */
	public static boolean isSubscribed(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("subscribed", false);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		boolean purchase = getIntent().getBooleanExtra("PURCHASE", false);
		Log.i("GoogleSubscriptions", "purchase " + purchase + ": not paid");
		startActivity(new Intent(this, MainActivityForGoogleSega.class));
		finish();
	}
}
