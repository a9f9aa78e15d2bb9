/*
 * Runs the menu screen as a step machine with three pages (main, play-mode select and option
 * select) and an end step that picks the next phase. onOpen loads images, BGM and the string
 * table, then jumps to the page named by the shared gSelectMenu value. Each _INI step clears mIdx
 * and preselects an item from shared app state, then settles on its idle step. Taps and keys go
 * through selectItem: a first tap on an item highlights it and loads its description, and a second
 * tap commits it by writing gSelectMenu, gGameMode or gSelectOption and changing step. onDraw
 * reads mIdx and mMessage to highlight icons and print the description.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Db;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

public class PhaseMenu extends PhaseBase {
	
	// EVENT ID
	public final int EVID_DIALOG = 0;

	// PHASE CODE
	public final int PC_INI = 0;

	/**
	 * Each page has an _INI step that preselects an item and then moves to its idle step;
	 * selectItem and onDraw treat both steps of a page the same way.
	 */
	public final int PC_MAIN_INI = 2;
	public final int PC_MAIN = 3;

	public final int PC_PLAY_SELECT_INI = 4;
	public final int PC_PLAY_SELECT = 5;

	public final int PC_OPTION_SELECT_INI = 6;
	public final int PC_OPTION_SELECT = 7;

	/**
	 * PC_END_INI moves straight to PC_END, which reads gSelectMenu and changes phase.
	 */
	public final int PC_END_INI = 16;
	public final int PC_END = 17;

	// POSITION
	private final int POS_X_CH_OPTION = 240;
	private final int POS_Y_CH_OPTION = 480;

	private final int POS_X_ICON_PLAY    = 64;
	private final int POS_Y_ICON_PLAY    = 85 + 50;
	private final int POS_X_ICON_RANKING = 64;
	private final int POS_Y_ICON_RANKING = 185 + 50;
	private final int POS_X_ICON_OPTION  = 64;
	private final int POS_Y_ICON_OPTION  = 285 + 50;

	/**
	 * Tap rectangles for the three rows, each 320 by 80; for example row 1 covers x 0 to 320 and y
	 * 90 to 170, around the icon drawn at y 135.
	 */
	private final int POS_W_ICON_HIT = 320;
	private final int POS_H_ICON_HIT = 80;
	private final int POS_X_ICON1_HIT = 0;
	private final int POS_Y_ICON1_HIT = 90;
	private final int POS_X_ICON2_HIT = 0;
	private final int POS_Y_ICON2_HIT = 190;
	private final int POS_X_ICON3_HIT = 0;
	private final int POS_Y_ICON3_HIT = 290;

	private final int POS_X_MSG_WIN = 7;
	private final int POS_Y_MSG_WIN = 392;
	private final int POS_W_MSG_WIN = 310;
	private final int POS_H_MSG_WIN = 84;

	/**
	 * Text area for the description; onDraw clips it to the window size minus 7 and 4, which is
	 * 303 by 80.
	 */
	private final int POS_X_MSG_MSG = 18;
	private final int POS_Y_MSG_MSG = 400;
	private final int POS_W_MSG_MSG = 300;
	private final int POS_H_MSG_MSG = 80;

	// RES ID
	private final int DF_START = 0;

	// IMAGE ID
	private final int DF_IMG_BG = DF_START + 0;
	private final int DF_IMG_CH = DF_START + 1;
	private final int DF_IMG_ICON = DF_START + 2;
	private final int DF_IMG_CMN_IF = DF_START + 3;

	// DATABASE ID
	private final int DF_DB_STRING = DF_START + 4;

	// NUM
	private final int DF_MAX_NUM = 10;

	private Dialog mDialog; // ダイアログ
	private String mMessage; // メッセージ
	private DataFrame mDf = null;
	/**
	 * Index of the highlighted item, -1 for none. A tap on the index already held commits it, so
	 * resetting this to -1 makes the next selectItem call a highlight rather than a commit.
	 */
	private int mIdx = -1;

	@Override
	protected void onOpen() {
		Log.i("[PhaseMenu::onOpen]");

		// リソースフレーム作成
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_MAX_NUM);
		// ダイアログ作成
		mDialog = new Dialog();
		add(mDialog);
		mDialog.setEventId(EVID_DIALOG);
		// The dialog asks whether to resume saved data; selectItem shows it and onEvent handles
		// the answer.
		mDialog.setDialog(DbH.DB_DIALOG_CONTINUE);

		// パックファイル使用
		core.usePackFile("menu.dcz");

		// 画像リソース読み込み
		mDf.loadData(DF_IMG_BG, 0, "menu_bg");
		mDf.loadData(DF_IMG_CH, 1, "menu_ch");
		mDf.loadData(DF_IMG_ICON, 1, "menu_if_icon");
		mDf.loadData(DF_IMG_CMN_IF, 1, "common_if");

		// サウンドリソース読み込み
		core.openSound(AppMain.SND_BGM, "menu.ogg");
		core.playBgm(AppMain.SND_BGM);

		// データベースリソース読み込み
		core.usePackFile("db.dcz");
		// Each usePackFile call selects the pack for the loadData calls that follow it, so the
		// string table must be loaded after switching to db.dcz.
		mDf.loadData(DF_DB_STRING, 3, "db_string");

		// 戻るボタン表示
		core.getApp().visibleBackButton(true);

		// 開始ステップジャンプ
		if (core.getApp().gSelectMenu == 3) {
			joinPc(PC_PLAY_SELECT_INI);
		} else if (core.getApp().gSelectMenu == 4) {
			joinPc(PC_OPTION_SELECT_INI);
		} else {
			joinPc(PC_MAIN_INI);
		}
		// プレイ時間更新
		core.getApp().updatePlayTime();
	}

	@Override
	protected void onClose() {
		Log.i("[PhaseMenu::onClose]");

		// ダイアログ削除
		if (mDialog != null) {
			mDialog = null;
		}
		// リソース解放
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}

	/**
	 * Handles a touch on item idx for the current page. For example on the main page with mIdx 0,
	 * selectItem(2) sets mIdx to 2 and loads message 3; calling selectItem(2) again sets
	 * gSelectMenu to 4 and gSelectOption to 0, and opens the option page.
	 */
	public void selectItem(int idx) {
		// データベースメッセージデータ取得
		Db strDb = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_STRING));

		switch (getPc()) {
		case PC_PLAY_SELECT:
		case PC_PLAY_SELECT_INI:
			// On the play page item 2 is rejected here; for other indexes control falls through
			// into default.
			if (idx == 2) {
				// 3番目の項目は選択不可
				break;
			}
		default:
			if (idx != mIdx) {
				int messageId = 0;
				mIdx = idx;
				// The _INI steps call this to preselect, so the select sound plays only for calls
				// made from an idle step.
				if (getPc() != PC_MAIN_INI && getPc() != PC_PLAY_SELECT_INI
						&& getPc() != PC_OPTION_SELECT_INI) {
					core.playSe(AppMain.SND_SE_SELECT);
				}
				switch (getPc()) {
				case PC_MAIN:
				case PC_MAIN_INI:
					// 詳細文章の変更
					switch (mIdx) {
					case 0:
						messageId = 1;
						break;
					case 1:
						messageId = 2;
						break;
					case 2:
						messageId = 3;
						break;
					}
					break;
				case PC_PLAY_SELECT:
				case PC_PLAY_SELECT_INI:
					// 詳細文章の変更
					switch (mIdx) {
					case 0:
						messageId = 5;
						break;
					case 1:
						messageId = 6;
						break;
					case 2:
						messageId = 7;
						break;
					}
					break;
				case PC_OPTION_SELECT:
				case PC_OPTION_SELECT_INI:
					// 詳細文章の変更
					switch (mIdx) {
					case 0:
						messageId = 25;
						break;
					case 1:
						messageId = 24;
						break;
					}
					break;
				}
				// データベースメッセージデータ取得 メッセージテキスト変更
				mMessage = strDb.getStr(messageId, DbH.DB_STRING_STRING);
			} else {
				core.playSe(AppMain.SND_SE_PUSH);
				switch (getPc()) {
				case PC_MAIN:
				case PC_MAIN_INI:
					// 項目決定
					switch (mIdx) {
					case 0:
						core.getApp().gSelectMenu = 3;
						core.getApp().gGameMode = AppMain.GAME_MODE_CHALLENGE;
						gotoPc(PC_PLAY_SELECT_INI);
						break;
					case 1:
						core.getApp().gSelectMenu = 1;
						gotoPc(PC_END_INI);
						break;
					case 2:
						core.getApp().gSelectMenu = 4;
						core.getApp().gSelectOption = 0; // オプション
						gotoPc(PC_OPTION_SELECT_INI);
						break;
					}
					break;
				case PC_PLAY_SELECT:
				case PC_PLAY_SELECT_INI:
					// 項目決定
					switch (mIdx) {
					case 0:
						core.getApp().gGameMode = AppMain.GAME_MODE_CHALLENGE; // チャレンジ
						String fileName = AppMain.CONTINUE_DATA_CHALLENGE; // ファイル名
						// If a saved .inf file exists for the mode, the resume dialog opens and
						// the step stays as it is. Without it the menu goes to the end step, which
						// opens stage select.
						if (core.fileExists(fileName + ".inf") == true) {
							mDialog.show();
						} else {
							gotoPc(PC_END_INI);
						}
						break;
					case 1:
						core.getApp().gGameMode = AppMain.GAME_MODE_FREE; // フリー
						fileName = AppMain.CONTINUE_DATA_FREE; // ファイル名
						if (core.fileExists(fileName + ".inf") == true) {
							mDialog.show();
						} else {
							gotoPc(PC_END_INI);
						}
						break;
					case 2:
						core.getApp().gGameMode = AppMain.GAME_MODE_RANKING;
						gotoPc(PC_END_INI);
						break;
					}
					break;
				case PC_OPTION_SELECT:
				case PC_OPTION_SELECT_INI:
					// 項目決定
					switch (mIdx) {
					case 0:
						core.getApp().gSelectOption = 0;
						gotoPc(PC_END_INI);
						break;
					case 1:
						core.getApp().gSelectOption = 1;
						gotoPc(PC_END_INI);
						break;
					}
					break;
				}
			}
			break;
		}
	}

	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_PLAY_SELECT_INI:
			mIdx = -1;
			// gGameMode is used directly as the item index, so the current mode is highlighted on
			// entry.
			selectItem(core.getApp().gGameMode); // 選択インデックス変更
			gotoPc(PC_PLAY_SELECT);
			break;
		case PC_MAIN_INI:
			mIdx = -1;
			// After backing out of a sub-page gSelectMenu is 0 or 2, which highlights play or
			// options here.
			selectItem(core.getApp().gSelectMenu); // 選択インデックス変更
			gotoPc(PC_MAIN);
			break;
		case PC_OPTION_SELECT_INI:
			mIdx = -1;
			selectItem(core.getApp().gSelectOption); // 選択インデックス変更
			gotoPc(PC_OPTION_SELECT);
			break;
		case PC_PLAY_SELECT:
			break;
		case PC_MAIN:
			break;

		case PC_END_INI:
			joinPc(PC_END);
			break;
		case PC_END:
			// 次のフェーズへ
			switch (core.getApp().gSelectMenu) {
			case 3:
				// プレイ画面へ
				switch (core.getApp().gGameMode) {
				case AppMain.GAME_MODE_CHALLENGE:
				case AppMain.GAME_MODE_FREE:
				case AppMain.GAME_MODE_RANKING:
					core.setTransition(0, 20);
					changePhase(AppMain.PHASE_STAGESELECT);
					break;
				}
				break;
			case 1:
				// ランキング画面へ
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_RECORD);
				break;
			case 4:
				// オプションの選択
				switch (core.getApp().gSelectOption) {
				case 0:
					// 設定画面へ
					core.setTransition(0, 20);
					changePhase(AppMain.PHASE_OPTION);
					break;
				case 1:
					core.setTransition(0, 20);
					changePhase(AppMain.PHASE_HELP);
					break;
				}
				break;
			}
			break;

		}
	}

	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch (eventId) {
		case EVID_DIALOG:
			switch (wParam) {
			// BUTTON_NO returns to play selection; any other value resumes. For ranking mode the resume
			// only logs and stays in this phase.
			case Dialog.BUTTON_NO:
				mDialog.hidden();
				gotoPc(PC_PLAY_SELECT_INI);
				break;
			default:
				// 中断データから再開
				mDialog.hidden();
				// gGameMode was set by selectItem just before the dialog was shown, so it names
				// the mode whose saved data exists.
				switch (core.getApp().gGameMode) {
				case AppMain.GAME_MODE_CHALLENGE:
					Log.d("チャレンジモードの中断データから再開します");
					core.setTransition(0, 20);
					changePhase(AppMain.PHASE_GAME);
					break;
				case AppMain.GAME_MODE_FREE:
					Log.d("フリーモードの中断データから再開します");
					core.setTransition(0, 20);
					changePhase(AppMain.PHASE_GAME);
					break;
				case AppMain.GAME_MODE_RANKING:
					Log.d("ランキングモードの中断データから再開します");
					break;
				}
				break;
			}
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

		// 押された画面のポジションを渡す
		int pc = getPc();
		// The back button is checked first, so it takes the tap where its area overlaps a row.
		if (core.getApp().checkBackButtonRange(x, y)) {
			core.playSe(AppMain.SND_SE_CANCEL);
			doBackButtonAction();
		} else if (Util.isHit(x, y, POS_X_ICON1_HIT, POS_Y_ICON1_HIT, POS_X_ICON1_HIT + POS_W_ICON_HIT, POS_Y_ICON1_HIT
				+ POS_H_ICON_HIT)) {
			selectItem(0);
		} else if (Util.isHit(x, y, POS_X_ICON2_HIT, POS_Y_ICON2_HIT, POS_X_ICON2_HIT + POS_W_ICON_HIT, POS_Y_ICON2_HIT
				+ POS_H_ICON_HIT)) {
			selectItem(1);
		} else if (Util.isHit(x, y, POS_X_ICON3_HIT, POS_Y_ICON3_HIT, POS_X_ICON3_HIT + POS_W_ICON_HIT, POS_Y_ICON3_HIT
				+ POS_H_ICON_HIT)) {
			// The option page has only two items, so the third row is ignored there.
			if (pc != PC_OPTION_SELECT && pc != PC_OPTION_SELECT_INI) {
				selectItem(2);
			}
		}
		return true;
	}

	protected boolean isAcceptableUserInput() {
		// ダイアログ表示中はユーザ入力を受け付けない
		return mDialog.isShow() == false;
	}

	/**
	 * Only the idle steps react; during an _INI step or the end step, back does nothing.
	 */
	protected void doBackButtonAction() {
		switch (getPc()) {
		case PC_MAIN:
			// タイトルの開始
			core.setTransition(0, 20);
			changePhase(AppMain.PHASE_TITLE);
			break;
		case PC_PLAY_SELECT:
			mIdx = -1;
			// Writing 0 or 2 here makes PC_MAIN_INI highlight the item that led to this page.
			core.getApp().gSelectMenu = 0;
			gotoPc(PC_MAIN_INI);
			break;
		case PC_OPTION_SELECT:
			mIdx = -1;
			core.getApp().gSelectMenu = 2;
			gotoPc(PC_MAIN_INI);
			break;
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
		// 背景
		core.drawImage(g, core.getApp().getDataCache().getImage(mDf.getId(DF_IMG_BG)), 0, 0);

		switch (pc) {
		case PC_MAIN_INI:
		case PC_MAIN:
			// タイトル
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_MODE_SELECT, 160, 10, 0, 0);
			// アイコン
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_ICON))
					.drawAnime(g, ResH.AN_MENU_IF_ICON_PLAY + ((mIdx == 0) ? 1 : 0), POS_X_ICON_PLAY, POS_Y_ICON_PLAY, core.gCounter, 0);
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_ICON))
					.drawAnime(g, ResH.AN_MENU_IF_ICON_RANKING + ((mIdx == 1) ? 1 : 0), POS_X_ICON_RANKING, POS_Y_ICON_RANKING, core.gCounter, 0);
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_ICON))
					.drawAnime(g, ResH.AN_MENU_IF_ICON_OPTION + ((mIdx == 2) ? 1 : 0), POS_X_ICON_OPTION, POS_Y_ICON_OPTION, core.gCounter, 0);
			break;
		case PC_PLAY_SELECT_INI:
		case PC_PLAY_SELECT:
			// タイトル
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_PLAYMODE_SELECT, 160, 10, 0, 0);
			// アイコン
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_ICON))
					.drawAnime(g, ResH.AN_MENU_IF_ICON_CHALLENGE_MODE + ((mIdx == 0) ? 1 : 0), POS_X_ICON_PLAY, POS_Y_ICON_PLAY, core.gCounter, 0);
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_ICON))
					.drawAnime(g, ResH.AN_MENU_IF_ICON_FREE_MODE + ((mIdx == 1) ? 1 : 0), POS_X_ICON_RANKING, POS_Y_ICON_RANKING, core.gCounter, 0);
			break;

		case PC_OPTION_SELECT_INI:
		case PC_OPTION_SELECT:
			// タイトル
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_OPTION_SELECT, 160, 10, 0, 0);
			// アイコン
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_ICON))
					.drawAnime(g, ResH.AN_MENU_IF_ICON_SETTING + ((mIdx == 0) ? 1 : 0), POS_X_ICON_PLAY, POS_Y_ICON_PLAY, core.gCounter, 0);
			core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_ICON))
					.drawAnime(g, ResH.AN_MENU_IF_ICON_HELP + ((mIdx == 1) ? 1 : 0), POS_X_ICON_RANKING, POS_Y_ICON_RANKING, core.gCounter, 0);
			break;
		}

		// おまけ
		int glass = core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_GLASS);
		// The character frame is offset by the glasses flag.
		core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CH))
				.drawAnime(g, ResH.AN_MENU_CH_GLASS + glass, POS_X_CH_OPTION, POS_Y_CH_OPTION, core.gCounter, 0);

		// フッター
		core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_MESSAGE_WINDOW_S, 162, 476, 0, 0);

		// 詳細メッセージの表示
		g.setColor(AppMain.COLOR_MESSAGE);
		// 310 - 7 gives 303 wide and 84 - 4 gives 80 high, so wrapped text cannot spill outside
		// the message window.
		core.setClip(POS_X_MSG_MSG, POS_Y_MSG_MSG, POS_W_MSG_WIN - 7, POS_H_MSG_WIN - 4);
		core.drawWrapString(g, mMessage, POS_X_MSG_MSG, POS_Y_MSG_MSG, POS_W_MSG_MSG, POS_H_MSG_MSG, 17,
				4, '\n');
		core.clearClip();
	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc) {

	}
}
