/*
 * Hosts the game's GLView and forwards lifecycle events to it, while the other callbacks only log.
 * createGameView, which onCreate here does not call, sets up the window, forces portrait and
 * builds the view at the configured screen size. It must run before onResume, which uses mGlView
 * without a null check. On pause the view is paused, or finished when the activity is finishing.
 */
package com.pelreren.fw;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pelreren.app.AppConfig;

public class MainActivity extends Activity {

	protected GLView mGlView;

	public MainActivity() {
		Log.v("**********************************************************************");
		Log.v("[MainActivity::MainActivity]");
	}

	@Override
    public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.v("[MainActivity::onCreate]");
    }

	/**
	 * The window feature and flags are set before setContentView below, since Android rejects
	 * requestWindowFeature once content is set.
	 */
	protected void createGameView() {
        /* タイトルバーを表示しない */
		requestWindowFeature( Window.FEATURE_NO_TITLE );
        /* ボリュームをメディアに設定 */
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
        /* フルスクリーン表示 */
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        /* 縦固定 */
		boolean LANDSCAPE = false;
        // With LANDSCAPE false only the portrait branch runs, and the orientation is requested
        // only when the configuration is not already portrait.
        int screenOrientation = getResources().getConfiguration().orientation;
        if( LANDSCAPE ) {
            if( screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
            	setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            }
        }
        else {
            if( screenOrientation != Configuration.ORIENTATION_PORTRAIT ) {
            	setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }
        }
        /* 画面を作成 */
        if( mGlView == null ) {
    		Log.v( "[MainActivity::onCreate] GLView を初期化しました" );
        	/* GLView を初期化 */
    		mGlView = new GLView( this );
    		/* 画面サイズを設定 */
    		mGlView.init( AppConfig.SCREEN_WIDTH, AppConfig.SCREEN_HEIGHT );
    		/* 画面をセットする */
    		setContentView( mGlView );
    		// userAgentの取得
    		WebView wv = new WebView( this );
    		// A temporary WebView supplies the default user-agent string and is destroyed straight
    		// after.
    		mGlView.setUserAgent( wv.getSettings().getUserAgentString() );
    		wv.destroy();
    	}
	}

    @Override
    public void onStart() {
        super.onStart();
		Log.v("[MainActivity::onStart]");
    }

    @Override
    public void onResume() {
    	super.onResume();
		Log.v("[MainActivity::onResume]");
    	/* 再開 */
		mGlView.resume();
	}

    @Override
    public void  onPause() {
        super.onPause();
		Log.v("[MainActivity::onPause]");
		// A finishing activity gets finish instead of pause, and onDestroy repeats the same check.
		if( isFinishing() ) {
			Log.v("[MainActivity::onDestroy] finish!");
			mGlView.finish();
		}
		else {
			mGlView.pause();
		}
    }

    @Override
    public void onStop() {
        super.onStop();
		Log.v("[MainActivity::onStop]");
    }

    @Override
    public void onRestart() {
        super.onRestart();
		Log.v("[MainActivity::onRestart]");
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
		Log.v("[MainActivity::onDestroy]");
		if( isFinishing() ) {
			Log.v("[MainActivity::onDestroy] finish!");
			mGlView.finish();
		}
		// Clearing the field lets createGameView build a fresh view if it runs again on this
		// instance.
		mGlView = null;
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
		Log.v("[MainActivity::onSaveInstanceState]");
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v("[MainActivity::onRestoreInstanceState]");
    }

	@Override
	public void onLowMemory() {
		Log.v("[MainActivity::onLowMemory]");
	}
}
