/*
 * Runs the title screen. onOpen loads the title images and BGM, builds the start button, the
 * more-games button, a login button in trial mode only, and an exit dialog, then sets the state to
 * PC_INIT. onEvent only records a target state from a button or dialog event, and the next onProc
 * call carries it out by playing a sound, changing phase or starting another Activity. The back
 * key and taps on the back-button area open the dialog, and while it is shown further taps and
 * keys are ignored. onClose releases df and drops the component references, so the other methods
 * depend on onOpen having run first.
 */
package com.pelreren.app;

import android.app.Activity;
import android.content.Intent;

import com.pelreren.app.component.Button;
import com.pelreren.app.component.Dialog;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

import jp.co.sega.skeleton.google.monthly.GoogleSubscriptions;
import jp.co.sega.skeleton.google.monthly.MoreGames;

public class PhaseTitle extends PhaseBase{

	/**
	 * Event ids given to the components in onOpen and matched in onEvent, so each component needs
	 * a distinct value.
	 */
	public final int EVID_DIALOG = 0;
	public final int EVID_BTN_START = 1;
	public final int EVID_BTN_LOGIN = 2;
	public final int EVID_BTN_MORE_GAMES = 3;

	/**
	 * Slot indices into df. DF_IMG_START shares slot 0 with DF_IMG_BG, so the buttons take their
	 * patterns from the title_bg data. DF_MAX sizes df for slots 0 and 1.
	 */
	private final int DF_IMG_START	= 0;
	private final int DF_IMG_BG		= 0;
	private final int DF_IMG_IF		= 1;
	private final int DF_MAX = 2;

	/**
	 * States shared by onProc and onEvent. Button events are acted on only in PC_PROC.
	 */
	private final int PC_INIT = 0;
	private final int PC_PROC = 1;
	private final int PC_TO_MENU = 2;
	private final int PC_TO_LOGIN = 3;
	private final int PC_TO_GAMEMORE = 4;
	private final int PC_DIALOG_OPEN = 5;
	private final int PC_END = 0xff;

	private DataFrame df = null;

	private Dialog dialog = null;

	/**
	 * Alpha level that each onProc call moves by effectAdd; the bounce at the end of onProc keeps
	 * it within 0 to 255.
	 */
	private int effect = 0xff;
	private int effectAdd = -8;

	private Button btnToStart = null;
	private Button btnToLogin = null;
	private Button btnToMoreGames = null;

	public PhaseTitle(){
		super();
	}

	@Override
	protected void onOpen() {
		// データフレームの読み込み
		df = new DataFrame(core, core.getApp().getDataCache());
		df.init(DF_MAX);

		core.usePackFile("title.dcz");
		df.loadData(DF_IMG_BG, 1, "title_bg");
		df.loadData(DF_IMG_IF, 1, "title_if");

		core.openSound(AppMain.SND_BGM, "title.ogg");
		core.playSound(AppMain.SND_BGM, 0, true);

		// スタートボタン
		btnToStart = new Button();
		btnToStart.setEventId(EVID_BTN_START);
		btnToStart.setPos(160, 340, 192, 40, 66);
		btnToStart.setImage(core.getApp().getDataCache().getSlice(df.getId(DF_IMG_START)), ResH.AN_TITLEBG_START_00, ResH.AN_TITLEBG_START_01);
		add(btnToStart);// 描画リストに追加

		// ログインボタン
		if( core.isTrial() ){
			// The login button is created only in trial mode, so btnToLogin stays null otherwise.
			btnToLogin = new Button();
			btnToLogin.setEventId(EVID_BTN_LOGIN);
			btnToLogin.setPos(160, 390, 192, 40, 66);
			btnToLogin.setImage(core.getApp().getDataCache().getSlice(df.getId(DF_IMG_START)), ResH.AN_TITLEBG_LOGIN_00, ResH.AN_TITLEBG_LOGIN_01);
			add(btnToLogin);// 描画リストに追加
		}

		// その他ボタン
		btnToMoreGames = new Button();
		btnToMoreGames.setEventId(EVID_BTN_MORE_GAMES);
		btnToMoreGames.setPos(68, 60, 136, 56, 66);
		btnToMoreGames.setImage(core.getApp().getDataCache().getSlice(df.getId(DF_IMG_START)), ResH.AN_TITLEBG_MOREGAME, ResH.AN_TITLEBG_MOREGAME);
		add(btnToMoreGames);// 描画リストに追加

		// ダイアログの設定
		dialog = new Dialog();
		add(dialog);// 描画リストに追加
		dialog.setEventId(EVID_DIALOG);
		dialog.setDialog(DbH.DB_DIALOG_APP_EXIT);

		// 戻る ボタン 進む(終了)ボタンを表示します。
		core.getApp().visibleBackButton(true);

		joinPc(PC_INIT);
	}
	@Override
	protected void onClose() {
		// 描画で必要なデータの解放
		if( df != null ){
			df.release();
			df = null;
		}

		if( dialog != null ){
			dialog = null;
		}

		// ボタンの解放
		if( btnToStart != null ){
			btnToStart = null;
		}

		if( btnToLogin != null ){
			btnToLogin = null;
		}

		if( btnToMoreGames != null ){
			btnToMoreGames = null;
		}
	}
	@Override
	protected void onProc(int pc) {

		// パターン指定
		switch( pc ){
		case PC_INIT://
			// ボタン演出待ち
			gotoPc(PC_PROC);
			break;

		case PC_PROC://
			// ボタン演出終了待ち
			break;

		case PC_TO_MENU://
			core.playSe(AppMain.SND_SE_PUSH);
			core.setTransition(0, 20);
			changePhase(AppMain.PHASE_MENU);
			// Moving to PC_END keeps the next onProc call from playing the sound and changing
			// phase a second time.
			gotoPc(PC_END);
			break;

		case PC_TO_LOGIN://
			// ログインページ
			Log.v("[PhaseTitle::onEvent] sendEvent 【ログイン/完全版へ】押下");
			AnalyticsManager.getInstance().trackEvent("021_title_purchase");

			// ログイン画面へ
			Activity act = (Activity) core.getView().getContext();
			Intent intent = new Intent(act,GoogleSubscriptions.class);
			intent.putExtra("PURCHASE", true);
			act.startActivity(intent);
			act.finish();
			
			joinPc(PC_END);
			break;
			
		case PC_TO_GAMEMORE://
			//other game
			Activity act2 = (Activity) core.getView().getContext();
			Intent intent2 = new Intent(act2,MoreGames.class);
			// MEMBER is false in trial mode and true otherwise.
			intent2.putExtra("MEMBER", (core.isTrial())?false:true);
			intent2.putExtra("START_KEY", "START");
			act2.startActivity(intent2);
			act2.finish();
			joinPc(PC_END);
			break;

		case PC_DIALOG_OPEN://
			// ダイアログの呼び出し
			break;

		default://
			break;
		}


		// フェードアウトエフェクト
		effect += effectAdd;
		if( effect < 0 ){
			effect = 0;
			effectAdd = -effectAdd;
		}
		if( effect > 255 ){
			effect = 255;
			effectAdd = -effectAdd;
		}
	}
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch( eventId ){
		case EVID_DIALOG:
			// ダイアログ ＯＫ ＣＡＮＣＥＬ ラベル
			switch( wParam ){
			case Dialog.BUTTON_YES:
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_END);
				joinPc(PC_END);
				dialog.hidden();
				break;
			case Dialog.BUTTON_NO:
				joinPc(PC_PROC);
				dialog.hidden();
				break;
			}
			break;
		case EVID_BTN_START:
			// Presses that arrive outside PC_PROC are dropped, for instance while the dialog holds
			// PC_DIALOG_OPEN or after a move is already queued.
			if( getPc() == PC_PROC ){
				joinPc(PC_TO_MENU);
			}
			break;
		case EVID_BTN_LOGIN:
			if( getPc() == PC_PROC ){
				joinPc(PC_TO_LOGIN);
			}
			break;
		case EVID_BTN_MORE_GAMES:
			if( getPc() == PC_PROC ){
				joinPc(PC_TO_GAMEMORE);
			}
			break;
		default:
			break;
		}
		// Every event is reported as handled.
		return true;
	}
	@Override
	protected boolean onTap(int x, int y) {
        boolean processedByFirst = false;
        // Returns true only when no dialog is shown and the tap lands outside the back-button
        // area. A tap inside that area opens the dialog and returns false.
        if (isAcceptableUserInput()) {
            if (core.getApp().checkBackButtonRange(x, y)) {
                doBackButtonAction();
            } else {
                processedByFirst = true;
            }
        }
        return processedByFirst;
	}

	/**
	 * View にユーザ入力を受け付ける状況か
	 * 
	 * @return ダイアログが表示されていなければ true
	 */
	protected boolean isAcceptableUserInput() {
        // dialog is assigned in onOpen and set to null in onClose, so this is only valid between
        // those two calls.
        return !dialog.isShow();
	}

	/**
	 * back ボタンが押されたときの処理を行う
	 */
	protected void doBackButtonAction() {
		dialog.show();
		// PC_DIALOG_OPEN does nothing in onProc and blocks button events until onEvent receives
		// the dialog's Yes or No.
		joinPc(PC_DIALOG_OPEN);
	}

	@Override
	protected boolean onKeyDown(int keyCode) {
		switch (keyCode) {
		// Key code 1 acts like a back-button tap and also plays SND_SE_CANCEL. The method always
		// returns false.
		case 1:
            if (isAcceptableUserInput()) {
                core.playSe(AppMain.SND_SE_CANCEL);
                doBackButtonAction();
            }
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	protected void onDraw(Graphics gp, int pc) {
		// 背景
		core.drawImage(gp, core.getApp().getDataCache().getImage(df.getId(DF_IMG_BG)), 0, 0);
		gp.setAlpha(effect);
		gp.setAlpha(255);
		// Only in trial mode is pattern 5 of the title slice drawn over the background.
		if( core.isTrial() ){
			core.getApp().getDataCache().getSlice(df.getId(DF_IMG_START)).drawPattern(gp, 5, -10, 150, 0);
		}
	}
	@Override
	protected void onDrawOverlay(Graphics gp, int pc) { /* NOP */ }
}
