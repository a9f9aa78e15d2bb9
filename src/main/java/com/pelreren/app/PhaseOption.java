/*
 * Runs the settings screen, a list of three rows, each tied through the option table to a system
 * flag that is drawn as an on/off switch. onOpen loads images and the option table, starts the
 * cursor at gSelectOption and counts the visit. The steps then run straight through to PC_MAIN,
 * where taps do all the work. A tap on a row moves the cursor and shows its text, and a tap on the
 * left or right half of that row's switch sets its flag to 0 or 1. Back returns to the menu, or
 * goes to the end phase when gSelectMenu was 3.
 */
package com.pelreren.app;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

public class PhaseOption extends PhaseBase {
	public final int PC_START_INI = 0;
	public final int PC_START = 1;
	public final int PC_MAIN_INI = 2;
	public final int PC_MAIN = 3;
	public final int PC_END_INI = 4;
	public final int PC_END = 5;

	// 背景
	public final int POS_X_BGWIN = 8;
	public final int POS_Y_BGWIN = 88;
	public final int POS_W_BGWIN = 312;
	public final int POS_H_BGWIN = 384;

	// オプション
	public final int POS_X_OPT_ITEM = 218;
	public final int POS_Y_OPT_ITEM = 85 + 47;
	public final int POS_W_OPT_ITEM = 74;
	public final int POS_H_OPT_ITEM = 40;
	public final int POS_X_OPT_TITLE = 32;
	public final int POS_Y_OPT_TITLE = 85 + 63;

	// メッセージ
	public final int POS_X_MSG_MSG = 18;
	public final int POS_Y_MSG_MSG = 400;
	public final int POS_W_MSG_MSG = 300;
	public final int POS_H_MSG_MSG = 80;
	public final int POS_X_MSG_WIN = 12;
	public final int POS_Y_MSG_WIN = 386;
	public final int POS_W_MSG_WIN = 300;
	public final int POS_H_MSG_WIN = 84 - 12;

	// DATAFRAME
	// IMAGE
	private final int DF_IMG_START = 0;
	private final int DF_IMG_BG = DF_IMG_START + 1;
	private final int DF_IMG_IF = DF_IMG_START + 2;
	private final int DF_IMG_CMN_IF = DF_IMG_START + 3;
	// DATABASE
	private final int DF_DB_OPTION = DF_IMG_START + 4;
	// NUMBER
	private final int DF_MAX_NUM = 5;
	private DataFrame mDf = null;
	private int mIdx;
	/**
	 * Set in onOpen when gSelectMenu is 3; it makes back go to the end phase with no transition.
	 */
	private boolean mWindowMode = false;

	@Override
	protected void onOpen() {
		Log.i("[PhaseOption::onOpen]");

		// ウィンドウモード変更
		if (core.getApp().gSelectMenu == 3) {
			mWindowMode = true;
		}

		// リソース生成
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_MAX_NUM);

		// パックファイル使用
		core.usePackFile("option.dcz");
		// 画像リソースの読み込み
		mDf.loadData(DF_IMG_BG, 1, "option_bg");
		mDf.loadData(DF_IMG_IF, 1, "option_if");
		mDf.loadData(DF_IMG_CMN_IF, 1, "common_if");
		// データベースリソースの読み込み
		core.usePackFile("db.dcz");
		mDf.loadData(DF_DB_OPTION, 3, "db_option");

		// 開始インデックス
		mIdx = core.getApp().gSelectOption;

		// オプション参照回数加算
		core.getApp().addViewOptionNum();

		// 戻るボタン表示
		core.getApp().visibleBackButton(true);
		// ステップリセット
		gotoPc(PC_START_INI);
	}

	@Override
	protected void onClose() {
		Log.i("[PhaseOption::onClose]");

		// 戻るボタン非表示
		core.getApp().visibleBackButton(false);

		// リソース削除
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_START_INI:
			joinPc(PC_START);
			break;
		case PC_START:
			joinPc(PC_MAIN_INI);
			break;
		case PC_MAIN_INI:
			joinPc(PC_MAIN);
			break;
		case PC_MAIN:
			break;

		case PC_END_INI:
			joinPc(PC_END);
			break;
		case PC_END:
			// オプションの選択
			core.getApp().gSelectOption = mIdx;
			switch (mIdx) {
			case 0:
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_DEBUG);
				break;
			case 1:
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_HELP);
				break;
			case 2:
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_HELP);
				break;
			}
			break;
		}
	}

	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch (getPc()) {
		case PC_MAIN:
			break;

		}
		return true;
	}

	@Override
	protected boolean onTap(int x, int y) {
		// ユーザ入力を受け入れない状態ならばなにもしない
		if (isAcceptableUserInput() == false) {
			return false;
		}

		// This branch does not return, so the row checks below still run for the same tap.
		if (core.getApp().checkBackButtonRange(x, y)) {
			core.playSe(AppMain.SND_SE_CANCEL);
			doBackButtonAction();
		}

		for (int i = 0; i <= 2; i++) {
			if (Util.isHit(x, y, POS_X_OPT_TITLE, POS_Y_OPT_ITEM + i * POS_H_OPT_ITEM, POS_X_OPT_TITLE + 260, POS_Y_OPT_ITEM
					+ i * POS_H_OPT_ITEM + POS_H_OPT_ITEM)) {
				mIdx = i;
				// データベースメッセージデータ取得
				int relation = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_OPTION))
						.getInt(mIdx, DbH.DB_OPTION_FLG);
				// Example: a tap at x 230 on row 1 (y 172 to 212) lands in the left half, x 218 to
				// 255, and sets the flag to 0; x 255 to 292 sets it to 1.
				if (Util.isHitRect(x, y, POS_X_OPT_ITEM, POS_Y_OPT_ITEM + i * POS_H_OPT_ITEM, POS_W_OPT_ITEM / 2,
						POS_H_OPT_ITEM)) {
					// Sound and the analytics event happen only when the flag actually changes, so
					// repeat taps on the same half do nothing.
					if (core.getApp().getSystemFlg(relation) != 0) {
						core.getApp().setSystemFlg(relation, 0);
						core.playSe(AppMain.SND_SE_SELECT);
						Log.v("[PhaseTrialEnd::onEvent] sendEvent 【めがねON】押下");
						AnalyticsManager.getInstance().trackEvent("101_megane_on");
					}
				} else if (Util.isHitRect(x, y, POS_X_OPT_ITEM + POS_W_OPT_ITEM / 2, POS_Y_OPT_ITEM + i * POS_H_OPT_ITEM,
						POS_W_OPT_ITEM / 2, POS_H_OPT_ITEM)) {
					if (core.getApp().getSystemFlg(relation) != 1) {
						core.getApp().setSystemFlg(relation, 1);
						core.playSe(AppMain.SND_SE_SELECT);
						Log.v("[PhaseTrialEnd::onEvent] sendEvent 【めがねOFF】押下");
						AnalyticsManager.getInstance().trackEvent("101_megane_off");
					}
				}
			}
		}
		return true;
	}

	protected boolean isAcceptableUserInput() {
		return true;
	}

	protected void doBackButtonAction() {
		if (mWindowMode == true) {
			changePhase(AppMain.PHASE_END);
		} else {
			core.setTransition(0, 20);
			changePhase(AppMain.PHASE_MENU);
		}
	}

	@Override
	protected boolean onKeyDown(int key) {
		switch (key) {
		case 1:
			// 戻るボタン相当のキー
			if (isAcceptableUserInput()) {
				core.playSe(AppMain.SND_SE_CANCEL);
				doBackButtonAction();
			}
			break;
		}
		return false;
	}

	@Override
	protected void onDraw(Graphics g, int pc) {
		// ゲーム背景の表示
		DataCache dc = core.getApp().getDataCache();
		core.drawImage(g, dc.getImage(mDf.getId(DF_IMG_BG)), 0, 0);

		// タイトル・ウィンドウの表示
		dc.getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_SETTING, 160, 10, 0, 0);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_OPTION_IF_WINDOW, POS_X_BGWIN, POS_Y_BGWIN, 0, 0);

		// フォントカラーセット
		g.setColor(AppMain.COLOR_MESSAGE);

		g.setColor(0);

		for (int i = 0; i <= 2; i++) {
			// フォントカラーセット
			g.setColor(AppMain.COLOR_MESSAGE);
			core.drawString(g, dc.getDb(mDf.getId(DF_DB_OPTION)).getStr(i, DbH.DB_OPTION_TITLE), POS_X_OPT_TITLE, POS_Y_OPT_TITLE
					+ i * POS_H_OPT_ITEM, 17);

			// データベースメッセージデータ取得
			int relation = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_OPTION)).getInt(i, DbH.DB_OPTION_FLG);
			// The switch frame is the flag value, so it shows 0 or 1 to match the stored setting.
			dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_OPTION_IF_SWITCH, POS_X_OPT_ITEM, POS_Y_OPT_ITEM + i * POS_H_OPT_ITEM,
					core.getApp().getSystemFlg(relation), 0);
		}

		// データベースメッセージデータ取得
		String str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_OPTION)).getStr(mIdx, DbH.DB_OPTION_TEXT);

		// フォントカラーセット
		g.setColor(AppMain.COLOR_MESSAGE);

		// クリップエリアセット
		core.setClip(POS_X_MSG_MSG, POS_Y_MSG_MSG, 303, 80);

		// メッセージの描画
		core.drawWrapString(g, str, POS_X_MSG_MSG, POS_Y_MSG_MSG, POS_W_MSG_MSG, POS_H_MSG_MSG, 17,
				4, '\n');

		// クリップエリア解除
		core.clearClip();

		// The version text is drawn at half alpha (128), then alpha goes back to full so later
		// drawing is opaque.
		g.setAlpha(128);
		// バージョン表示
		g.setColor(AppMain.COLOR_MESSAGE);
		core.drawString(g, "ver 1.0.0", 310, 480, 34);
		g.setAlpha(0xff);
		core.getApp();
	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc) {

	}
}
