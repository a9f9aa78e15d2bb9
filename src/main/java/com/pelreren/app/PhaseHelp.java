/*
 * Runs the help screen. On open it loads the option images and the help database into a DataFrame,
 * builds a hidden text area and two hidden arrow buttons, and starts a small state machine that is
 * driven by the program counter. The list state draws six help titles. Tapping a title loads that
 * entry's text, shows the arrows and moves to the detail state, where the arrows cycle through the
 * entries. Taps, button events and keys are handled only in the steady list and detail states. The
 * back action returns from detail to the list, or from the list to the menu phase.
 */
package com.pelreren.app;

import com.pelreren.app.component.Button;
import com.pelreren.app.component.TextArea;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

public class PhaseHelp extends PhaseBase
{
	/**
	 * Program counter states. Each *_INI state does its one-time setup in onProc and then joins
	 * the steady state that follows it.
	 */
	public final int PC_START_INI = 0;
	public final int PC_START = 1;
	public final int PC_LIST_INI = 2;
	public final int PC_LIST = 3;
	public final int PC_DETAIL_INI = 4;
	public final int PC_DETAIL = 5;

	/** 前ページ送りボタン */
	public final int EVID_BUTTON_ARROW_LEFT = 16;
	/** 次ページ送りボタン */
	public final int EVID_BUTTON_ARROW_RIGHT = 17;

	/** 背景ウィンドウ左上位置X */
	private final int POS_X_BGWIN = 8;
	/** 背景ウィンドウ左上位置Y */
	private final int POS_Y_BGWIN = 88;
	/** 背景ウィンドウ幅 */
	private final int POS_W_BGWIN = 312;
	/** 背景ウィンドウ高さ */
	private final int POS_H_BGWIN = 384;

	/** リストタイトル位置X */
	private final int POS_X_LIST_TITLE = 160;
	/** リストタイトル位置Y */
	private final int POS_Y_LIST_TITLE = 104;
	/** リストボタン1位置X */
	private final int POS_X_LIST_LABEL = 160;
	/** リストボタン1位置Y */
	private final int POS_Y_LIST_LABEL = 135;
	/** リストボタン1幅 */
	private final int POS_W_LIST_LABEL = 256;
	/** リストボタン1高さ */
	private final int POS_H_LIST_LABEL = 38;
	/** リストボタン間隔 */
	private final int POS_L_LIST_LABEL = 8;

	/** リストメッセージ1位置X */
	private final int POS_X_LIST_MSG = 160;
	/** リストメッセージ1位置Y */
	private final int POS_Y_LIST_MSG = 155;
	/** リストメッセージ1幅 */
	private final int POS_W_LIST_MSG = 256;
	/** リストメッセージ1高さ */
	private final int POS_H_LIST_MSG = 38;
	/** リストメッセージ間隔 */
	private final int POS_L_LIST_MSG = 8;

	/** 詳細テキスト位置X */
	private final int POS_X_DETAIL_TEXT = 20;
	/** 詳細テキスト位置Y */
	private final int POS_Y_DETAIL_TEXT = 136;
	/** 詳細テキスト幅 */
	private final int POS_W_DETAIL_TEXT = 280;
	/** 詳細テキスト高さ */
	private final int POS_H_DETAIL_TEXT = 300;
	/** 詳細ページ位置X */
	private final int POS_X_DETAIL_PAGE = 160;
	/** 詳細ページ位置Y */
	private final int POS_Y_DETAIL_PAGE = 440;

	/** 開始画像 */
	private final int DF_IMG_START = 0;
	/** 背景画像 */
	private final int DF_IMG_BG = 1;
	/** オプションIF画像 */
	private final int DF_IMG_IF = 2;
	/** Common画像 */
	private final int DF_IMG_CMN_IF = 3;
	/** ヘルプDB */
	private final int DF_DB_HELP = 4;
	/** 最大DataFrame数 */
	private final int DF_MAX_NUM = 5;

	/** データフレーム */
	private DataFrame mDf = null;

	/** テキストエリア */
	private TextArea mTextArea = null;

	/** 選択中のヘルプ項目インデックス */
	private int mIdx = 0;

	/** 前ページ送ボタン */
	private Button mBtnArrowLeft = null;
	/** 次ページ送ボタン */
	private Button mBtnArrowRight = null;

	//=========================================================================
	/** コンストラクタ */
	public PhaseHelp()
	{
		super();
	}

	//=========================================================================
	/**
	 * フェーズ開始コールバック
	 */
	protected void onOpen()
	{
		Log.i("[PhaseHelp::onOpen]");

		// The DF_* slot indices used below must stay under DF_MAX_NUM, which is passed to init.
		mDf = new DataFrame(core, core.getApp().getDataCache() );
		mDf.init(DF_MAX_NUM);
		// The option pack is selected before the three image loads, and the pack is switched to
		// db.dcz before the help database is loaded.
		core.usePackFile("option.dcz");
		mDf.loadData(DF_IMG_BG, 1, "option_bg");
		mDf.loadData(DF_IMG_IF, 1, "option_if");
		mDf.loadData(DF_IMG_CMN_IF, 1, "common_if");

		//テキストエリアの設定
		mTextArea = new TextArea();
		add(mTextArea);
		mTextArea.setPos(POS_X_DETAIL_TEXT, POS_Y_DETAIL_TEXT,POS_W_DETAIL_TEXT ,POS_H_DETAIL_TEXT);

		//前ページ送りボタンの設定
		mBtnArrowLeft = new Button();
		mBtnArrowLeft.setEventId(EVID_BUTTON_ARROW_LEFT);
		// The arrow images come from the option_if slice, so DF_IMG_IF must already be loaded at
		// this point.
		mBtnArrowLeft.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_OPTION_IF_ARROW_LEFT, ResH.AN_OPTION_IF_ARROW_LEFT_PUSHED);
		// The left arrow sits at X = 8 + 25 = 33 and Y = 88 + 22 = 110. The right arrow below uses
		// X = 8 + 312 - 35 = 285.
		mBtnArrowLeft.setPos(POS_X_BGWIN + 25,  POS_Y_BGWIN + 22, 60, 45, 68);
		mBtnArrowLeft.setImageOffset(10, 10);
		add(mBtnArrowLeft);
		// The arrows stay disabled and invisible until an entry is chosen in the list, and the
		// back action hides them again.
		mBtnArrowLeft.enable(false);
		mBtnArrowLeft.visible(false);
		//次ページ送りボタンの設定
		mBtnArrowRight = new Button();
		mBtnArrowRight.setEventId(EVID_BUTTON_ARROW_RIGHT);
		mBtnArrowRight.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_OPTION_IF_ARROW_RIGHT, ResH.AN_OPTION_IF_ARROW_RIGHT_PUSHED);
		mBtnArrowRight.setPos(POS_X_BGWIN + POS_W_BGWIN - 35,  POS_Y_BGWIN + 22, 60, 45, 68);
		mBtnArrowRight.setImageOffset(10, 10);
		add(mBtnArrowRight);
		mBtnArrowRight.enable(false);
		mBtnArrowRight.visible(false);

		core.usePackFile("db.dcz");
		mDf.loadData(DF_DB_HELP, 3, "db_help");

		core.getApp().visibleBackButton(true);

		// Starts the state machine. Input is ignored until onProc reaches PC_LIST.
		gotoPc(PC_START_INI);
	}


	//=========================================================================
	/**
	 * フェーズ終了コールバック
	 */
	protected void onClose()
	{
		Log.i("[PhaseHelp::onClose]");
		// Only mDf holds resources that need an explicit release; the other fields are just
		// dropped.
		if(mBtnArrowRight != null){
			mBtnArrowRight = null;
		}
		if(mBtnArrowRight != null){
			mBtnArrowRight = null;
		}
		if(mTextArea != null){
			mTextArea = null;
		}
		if(mDf != null){
			mDf.release();
			mDf = null;
		}
	}

	//=========================================================================
	/**
	 * 毎フレーム呼ばれるコールバック
	 * @param pc プログラムカウンタ
	 */
	protected void onProc(int pc)
	{
		// The sequence is START_INI, then START, then LIST_INI, then LIST. DETAIL_INI is entered
		// from onTap, and LIST_INI is re-entered from the back action.
		switch (pc) {
		case PC_START_INI:
			joinPc(PC_START);
			break;
		case PC_START:
			joinPc(PC_LIST_INI);
			break;
		case PC_LIST_INI:
			// Hides the text area whenever the list is (re)entered, so detail text from a previous
			// entry is not shown over the list.
			mTextArea.hidden();
			joinPc(PC_LIST);
			break;
		case PC_LIST:
			break;
		case PC_DETAIL_INI:
			mTextArea.show();
			joinPc(PC_DETAIL);
			break;
		case PC_DETAIL:
			break;
		default:
			break;
		}
	}

	//=========================================================================
	/**
	 * イベント発生コールバック
	 * @param eventId イベントID
	 * @param arg1    引数１
	 * @param arg2    引数２
	 */
	protected boolean onEvent(int eventId, int arg1, int arg2)
	{
		// Arrow events are acted on only in PC_DETAIL; in the list they are swallowed.
		if(getPc() == PC_LIST || getPc() == PC_DETAIL){
			switch (getPc()) {
			case PC_LIST:
				break;
			case PC_DETAIL:
				switch(eventId){
				case EVID_BUTTON_ARROW_LEFT://前ページに送る
					// Only an arg1 of 1 turns the page; other values from the button are ignored.
					if(arg1 == 1){
						changePage(mIdx - 1);
					}
					break;
				case EVID_BUTTON_ARROW_RIGHT://次ページに送る
					if(arg1 == 1){
						changePage(mIdx + 1);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}

		// Always reports the event as handled, whatever the state.
		return true;
	}

	/**
	 * Wraps the requested index into 0..5, so -1 becomes 5 and 6 becomes 0. It then loads that
	 * entry's text and records the visit, the same way a list tap does.
	 */
	private void changePage(int page){
		mIdx = page;
		if(mIdx < 0){
			mIdx = 5;
		}
		if(mIdx > 5){
			mIdx = 0;
		}

		String str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_HELP)).getStr(mIdx, DbH.DB_HELP_TEXT);//詳細情報を取得
		mTextArea.setText(str);
		// Every arrow step records a view, including returning to an entry that was already seen.
		core.getApp().addSeeHelpNum(mIdx);
	}

	//=========================================================================
	/**
	 * タップ通知
	 * @param x タップ座標X
	 * @param y タップ座標Y
	 */
	protected boolean onTap(int x, int y)
	{
		// Taps during the *_INI states fall through and are ignored.
		if(isAcceptableUserInput()){
			switch (getPc()) {
			case PC_LIST:
				// The back button area is tested first, so a tap there never selects a list row.
				if(core.getApp().checkBackButtonRange(x, y)) {
					core.playSe(AppMain.SND_SE_CANCEL);
					doBackButtonAction();
				} else {
					for(int i = 0; i <= 5; i++){
						// Row i starts at Y = 135 + (38 + 8) * i, so row 2 starts at 227. The 46
						// step used in onDraw matches this, which keeps the hit areas aligned with
						// the drawn labels.
						if(Util.isHitRectEx(x, y, POS_X_LIST_LABEL, POS_Y_LIST_LABEL + (POS_H_LIST_LABEL + POS_L_LIST_LABEL) * 1 * i, POS_W_LIST_LABEL, POS_H_LIST_LABEL, 65)) {
							core.playSe(AppMain.SND_SE_PUSH);
							mIdx = i;
							String str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_HELP)).getStr(mIdx, DbH.DB_HELP_TEXT);//詳細情報を取得
							mTextArea.setText(str);
							core.getApp().addSeeHelpNum(mIdx);//ヘルプの訪問を記録
							mBtnArrowLeft.enable(true);
							mBtnArrowLeft.visible(true);
							mBtnArrowRight.enable(true);
							mBtnArrowRight.visible(true);
							joinPc(PC_DETAIL_INI);
							// Leaves the loop after the first hit, so overlapping rows cannot
							// select twice.
							break;
						}
					}
				}

				break;
			case PC_DETAIL:
				if(core.getApp().checkBackButtonRange(x, y)) {
					core.playSe(AppMain.SND_SE_CANCEL);
					doBackButtonAction();
				}
				break;
			default:
				break;
			}
		}

		// Always returns false, even when the tap was used.
		return false;
	}

	protected boolean isAcceptableUserInput(){
		return (getPc() == PC_LIST || getPc() == PC_DETAIL);
	}

	/**
	 * Leaving the detail view keeps mIdx. Joining PC_LIST_INI hides the text area on the next
	 * frame.
	 */
	protected void doBackButtonAction() {
		switch (getPc()) {
		case PC_LIST:
			core.setTransition(0, 20);
			changePhase(AppMain.PHASE_MENU);
			break;
		case PC_DETAIL:
			mBtnArrowLeft.enable(false);
			mBtnArrowLeft.visible(false);
			mBtnArrowRight.enable(false);
			mBtnArrowRight.visible(false);
			joinPc(PC_LIST_INI);
			break;
		default:
			break;
		}
	}

	//=========================================================================
	/**
	 * キーダウンイベント通知
	 * @param keyId キーID
	 */
	protected boolean onKeyDown(int keyId)
	{
		switch (keyId) {
		// Key 1 triggers the same back action as the on-screen button, and only in the steady
		// states.
		case 1:
			if(isAcceptableUserInput()) {
				core.playSe(AppMain.SND_SE_CANCEL);
				doBackButtonAction();
			}
			break;
		}

		return false;
	}

	//=========================================================================
	/**
	 * 描画コールバック
	 * @param g Graphicsインスタンス
	 * @param pc プログラムカウンタ
	 */
	protected void onDraw(Graphics g, int pc)
	{
		// Draw order is background, caption, window frame, and then the content for the current
		// state, so later elements paint over earlier ones.
		DataCache dc = core.getApp().getDataCache();

		//背景を描く
		core.drawImage(g, dc.getImage(mDf.getId(DF_IMG_BG)), 0, 0);

		dc.getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_HELP, 160, 10, 0, 0);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_OPTION_IF_WINDOW, POS_X_BGWIN, POS_Y_BGWIN, 0, 0);//ウィンドウ

		//PCによって変化する描画
		switch(pc){
		case PC_LIST:
			String str = null;
			//タイトル
			g.setColor(AppMain.COLOR_MESSAGE);
			core.drawString(g, "目次", POS_X_LIST_TITLE, POS_Y_LIST_TITLE, 65);

			g.setColor(0x333333);

			for(int i = 0; i <= 5; i++){
				// The step of 46 equals the label height 38 plus the gap 8.
				dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_OPTION_IF_LABEL, POS_X_LIST_LABEL, POS_Y_LIST_LABEL + 46 * i, 0, 0);//リストボタン
				str = dc.getDb(mDf.getId(DF_DB_HELP)).getStr(i,DbH.DB_HELP_TITLE);
				// Each title is drawn 20 pixels below its label's anchor (155 against 135).
				core.drawString(g, str, POS_X_LIST_MSG, POS_Y_LIST_MSG + 46 * i, 68);
			}
			break;
		case PC_DETAIL://ヘルプの描画
			//ヘルプのタイトルをロード
			str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_HELP)).getStr(mIdx,DbH.DB_HELP_TITLE);
			//タイトル
			g.setColor(AppMain.COLOR_MESSAGE);
			core.drawString(g, str, POS_X_LIST_TITLE, POS_Y_LIST_TITLE, 65);//タイトルを描画

			//ページ数を更新
			str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_HELP)).getStr(mIdx,DbH.DB_HELP_PAGE);//詳細ページ数の値を取得
			core.drawString(g, str, POS_X_DETAIL_PAGE, POS_Y_DETAIL_PAGE, 65);

			break;
		default:
			break;
		}

	}

	//=========================================================================
	/**
	 * オーバーレイ描画コールバック
	 * @param g Graphicsインスタンス
	 * @param pc プログラムカウンタ
	 */
	protected void onDrawOverlay(Graphics g, int pc)
	{

	}

}
