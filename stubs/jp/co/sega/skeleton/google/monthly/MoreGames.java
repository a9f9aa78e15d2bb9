/*
 * Stand-in for the more-games ad page: ad services are not rebuilt here. It logs what it was
 * asked and brings the game back.
 */
package jp.co.sega.skeleton.google.monthly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelreren.fw.MainActivityForGoogleSega;

public class MoreGames extends Activity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.i("MoreGames", "member " + getIntent().getBooleanExtra("MEMBER", false));
		startActivity(new Intent(this, MainActivityForGoogleSega.class));
		finish();
	}
}
