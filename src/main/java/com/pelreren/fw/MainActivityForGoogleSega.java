package com.pelreren.fw;

import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.sega.skeleton.google.monthly.TwitterClient;

/**
 * The launcher: starts analytics (a session while the activity is visible) and the game view,
 * hands the back key to the game, and posts to Twitter for the result screen.
 */
public class MainActivityForGoogleSega extends MainActivity {

	private final TwitterClient twitter = new TwitterClient();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		AnalyticsManager.getInstance().init(this);
		createGameView();
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.getInstance().start();
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsManager.getInstance().stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mGlView != null) return mGlView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mGlView != null) return mGlView.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	public void tweet(String text) {
		twitter.post(this, text);
	}

	public void doTwitterOauth() {
		twitter.authorize(this);
	}
}
