/*
 * Shows the trial-end screen. onOpen records an analytics view, loads the trial_end data and adds
 * a login button and a title button. A button event sets the state, and the next onProc call acts
 * on it. Login starts the subscription Activity with PURCHASE set and finishes the current one,
 * while title plays a sound and changes back to the title phase. Taps and keys are not handled,
 * and the back action does nothing.
 */
package com.pelreren.app;

import android.app.Activity;
import android.content.Intent;

import com.pelreren.app.component.Button;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

import jp.co.sega.skeleton.google.monthly.GoogleSubscriptions;

public class PhaseTrialEnd extends PhaseBase{
	/**
	 * Event ids given to the two buttons and matched in onEvent.
	 */
	public final int EVID_BTN_LOGIN = 1;
	public final int EVID_BTN_TITLE = 2;

	/**
	 * DF_IMG_START and DF_IMG_BG are both slot 0, so the buttons and the background use the single
	 * trial_end slice. DF_MAX of 1 gives df exactly that one slot.
	 */
	private final int DF_IMG_START	= 0;
	private final int DF_IMG_BG		= 0;
	private final int DF_MAX = 1;

	/**
	 * PC_PROC waits for input. PC_END has no case in onProc, so the screen idles once an action
	 * has run.
	 */
	private static final int PC_PROC = 0;
	private static final int PC_PUSH_LOGIN = 1;
	private static final int PC_PUSH_TITLE = 2;
	private static final int PC_END = 3;

	private DataFrame df = null;

	private Button btnToLogin = null;
	private Button btnToTitle = null;
	
	public PhaseTrialEnd(){
		super();
	}

	@Override
	protected void onOpen() {

		Log.v("[PhaseTrialEnd::onOpen] sendView 購入促進画面1");
		AnalyticsManager.getInstance().trackView("022_subscription");

		// データフレームの読み込み
		df = new DataFrame(core, core.getApp().getDataCache());
		df.init(DF_MAX);
		df.loadData(DF_IMG_BG, 1, "trial_end");

		// ログインボタン
		btnToLogin = new Button();
		btnToLogin.setEventId(EVID_BTN_LOGIN);
		btnToLogin.setPos(81, 476, 136, 48, 66);
		btnToLogin.setImage(core.getApp().getDataCache().getSlice(df.getId(DF_IMG_START)), ResH.AN_TRIALEND_LOGIN_00, ResH.AN_TRIALEND_LOGIN_01);
		add(btnToLogin);// 描画リストに追加

		// タイトルボタン
		btnToTitle = new Button();
		btnToTitle.setEventId(EVID_BTN_TITLE);
		btnToTitle.setPos(239, 476, 136, 48, 66);
		btnToTitle.setImage(core.getApp().getDataCache().getSlice(df.getId(DF_IMG_START)), ResH.AN_TRIALEND_TITLE_00, ResH.AN_TRIALEND_TITLE_01);
		add(btnToTitle);// 描画リストに追加

	}
	@Override
	protected void onClose() {
		// 描画で必要なデータの解放
		if( df != null ){
			df.release();
			df = null;
		}

		// ボタンの解放
		if( btnToLogin != null ){
			btnToLogin = null;
		}

		if( btnToTitle != null ){
			btnToTitle = null;
		}

	}
	@Override
	protected void onProc(int pc) {

		// パターン指定
		switch( pc ){
		case PC_PROC://
			break;

		case PC_PUSH_LOGIN://
			Log.v("[PhaseTrialEnd::onEvent] sendEvent 【ログイン/購入する】押下");
			AnalyticsManager.getInstance().trackEvent("022_subscription_purchase");

			// ログイン画面へ
			Activity act = (Activity) core.getView().getContext();
			Intent intent = new Intent(act,GoogleSubscriptions.class);
			intent.putExtra("PURCHASE", true);
			act.startActivity(intent);
			act.finish();
			// Moving to PC_END stops this case from running again on the next onProc call.
			joinPc(PC_END);
			break;

		case PC_PUSH_TITLE://
			Log.v("[PhaseTrialEnd::onEvent] sendEvent 【タイトルへ】押下");
			AnalyticsManager.getInstance().trackEvent("022_subscription_back");
			
			core.playSe(AppMain.SND_SE_PUSH);
			core.setTransition(0, 20);
			changePhase(AppMain.PHASE_TITLE);
			joinPc(PC_END);
			break;
		}
	}
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch( eventId ){
		// There is no state check here, so either button sets its state whatever the current one
		// is.
		case EVID_BTN_LOGIN:
			// ログインボタン
			joinPc(PC_PUSH_LOGIN);
			break;
		case EVID_BTN_TITLE:
			// タイトルボタン
			joinPc(PC_PUSH_TITLE);
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	protected boolean onTap(int x, int y) {
        // Taps are never handled by this phase.
        return false;
	}

	/**
	 * View にユーザ入力を受け付ける状況か
	 * 
	 * @return 常に true
	 */
	protected boolean isAcceptableUserInput() {
        return true;
	}

	/**
	 * back ボタンが押されたときの処理を行う
	 */
	protected void doBackButtonAction() {
	}

	@Override
	protected boolean onKeyDown(int keyCode) {
		// Every key code is ignored, so the key that opens the title screen's dialog has no effect
		// here.
		return false;
	}
	@Override
	protected void onDraw(Graphics gp, int pc) {
		DataCache dc = core.getApp().getDataCache();
		// The background pattern follows the glasses flag: a flag value of n draws pattern n of the
		// slice.
		int glass = core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_GLASS);
		// 背景
		dc.getSlice(df.getId(DF_IMG_BG)).drawPattern(gp, glass + 0, 0, 0, 0);
	}
	@Override
	protected void onDrawOverlay(Graphics gp, int pc) { /* NOP */ }
}
