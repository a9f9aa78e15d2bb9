/*
 * Runs the result screen shown after a clear. onOpen loads the images and data tables for the
 * current game mode, formats the clear and best times, builds two dialogs and a network client,
 * then starts the program counter. onProc advances the counter. onTap in PC_MAIN routes the player
 * to stage select, trial end, the evaluate dialog, a ranking submit or tweet input. A ranking
 * submit returns through onConnectEnded, which saves the received ranking list or raises the error
 * dialog, whose retry button loops back to the submit state. onDraw and drawMsgWin read the data
 * frame and strings prepared in onOpen, and onClose releases the frame.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.MainActivityForGoogleSega;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

import java.io.UnsupportedEncodingException;

import jp.co.sega.skeleton.google.monthly.R;

/**
 * The phase registers itself as the connect listener in onOpen, so ranking replies come back to
 * onConnectEnded on this same object.
 */
public class PhaseResult extends PhaseBase implements SegaColConnectClient.SegaColConnectListener {

	// 定数
	public final boolean TWITTER_ENABLE = true;
	
	/**
	 * These must match the setEventId calls in onOpen, because onEvent tells the two dialogs apart
	 * only by evid.
	 */
	public final int EVID_DIALOG = 0;							// 汎用ダイアログ
	public final int EVID_EVALUATE_DIALOG = 1;					// 評価ダイアログ
	
	/**
	 * PC_MAIN, PC_RANKING_SUBMIT, PC_TWEET_INPUT, PC_EVALUATE_DIALOG_OPEN, PC_ERROR and PC_END
	 * have no case in onProc. The phase waits in them until a tap, an event or a network callback
	 * moves the counter.
	 */
	public final int PC_START_INI     = 0;
	public final int PC_START         = 1;
	public final int PC_MAIN_INI      = 2;
	public final int PC_MAIN          = 3;
	public final int PC_RANKING_SUBMIT_INI	= 6;
	public final int PC_RANKING_SUBMIT	= 7;
	public final int PC_TWEET_INPUT_INI	= 8;
	public final int PC_TWEET_INPUT		= 9;
	public final int PC_EVALUATE_DIALOG_OPEN	= 16;			// 評価ダイアログ開く
	public final int PC_ERROR_INI	= 0x80;
	public final int PC_ERROR		= 0x81;
	public final int PC_END_INI     = 0x90;
	public final int PC_END         = 0x91;

	public final int EVENT_TAP = 0;
	
	// メッセージウインドウ
	private final int POS_X_MSG_WIN = 27, POS_Y_MSG_WIN = 93;
	private final int POS_W_MSG_WIN = 270, POS_H_MSG_WIN = 52;
	
	// メッセージ
	private final int POS_X_MSG_MSG = 32, POS_Y_MSG_MSG = 98;
	private final int POS_W_MSG_MSG = 260, POS_H_MSG_MSG = 42;
	
	// クリアタイム
	private final int POS_X_MSG_CLEAR_TITLE = 32;
	private final int POS_X_MSG_CLEAR       = 160;
	private final int POS_Y_MSG_CLEAR       = 152;
	
	// ベストタイム
	private final int POS_X_MSG_BEST_CLEAR_TITLE = 32;
	private final int POS_X_MSG_BEST_CLEAR       = 160;
	private final int POS_Y_MSG_BEST_CLEAR       = 176;
	
	// 次へボタン
	private final int POS_X_BTN_NEXT = 232, POS_Y_BTN_NEXT = 416;
	private final int POS_W_BTN_NEXT = 80,  POS_H_BTN_NEXT = 64;
	
	// ツイッターボタン
	private final int POS_X_BTN_TWITTER = 0, POS_Y_BTN_TWITTER = 410;
	private final int POS_W_BTN_TWITTER = 64, POS_H_BTN_TWITTER = 64;
	
	// キャラ配置ポジション
	private final int POS_X_CH_POSX = 160, POS_Y_CH_POSY = 480;
	
	// データ番号
	private final int DF_IMG_START     = 0;
	/**
	 * Image slots are 0 to 3. DF_IMG_END equals DF_DB_START, so the table slots 4, 5 and 6 follow
	 * directly after them. DF_MAX_NUM, which is 7, is one past the last slot and must grow if a
	 * slot is added.
	 */
	private final int DF_IMG_BG        = (DF_IMG_START    );
	private final int DF_IMG_IF        = (DF_IMG_START + 1);
	private final int DF_IMG_CH        = (DF_IMG_START + 2);
	private final int DF_IMG_CMN_IF    = (DF_IMG_START + 3);
	private final int DF_IMG_END       = (DF_IMG_START + 4);
	
	private final int DF_DB_START      = 4;
	private final int DF_DB_STRING     = (DF_DB_START    );
	private final int DF_DB_STAGE      = (DF_DB_START + 1);
	private final int DF_DB_RANKING    = (DF_DB_START + 2);
	
	private final int DF_MAX_NUM       = 7;
	
	// 状態・機能
	private DataFrame           mDf = null;
	private SegaColConnectClient mSegaColConnectClient = null;
	private Dialog mDialog = null;
	/**
	 * Both strings are formatted once in onOpen and redrawn every frame by drawMsgWin, so they do
	 * not follow later changes to the stored times.
	 */
	private String mStrClearTime = "";
	private String mStrBestTime  = "";
	private Dialog mEvaluateDialog = null;
	
	////////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	////////////////////////////////////////////////////////////////////////////
	public PhaseResult() {
	} // end of ctor()

	////////////////////////////////////////////////////////////////////////////
	// オープン
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onOpen() {
		Log.i("[PhaseResult::onOpen]");
		
		// データを読み込む
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// The frame must be sized before any loadData call, because each slot index passed later
		// has to be below DF_MAX_NUM.
		mDf.init(DF_MAX_NUM);
		
		// The pack file chosen here applies to the image loads that follow. The image loads must
		// therefore stay before the switch to db.dcz further down, or they would be read from the
		// wrong archive.
		core.usePackFile("result.dcz");
		
		// 背景画像の読み込み
		switch (core.getApp().gGameMode) {
		  case AppMain.GAME_MODE_CHALLENGE: mDf.loadData(DF_IMG_BG, 0, "result_bg_a"); break;
		  case AppMain.GAME_MODE_FREE: mDf.loadData(DF_IMG_BG, 0, "result_bg_b"); break;
		  case AppMain.GAME_MODE_RANKING: mDf.loadData(DF_IMG_BG, 0, "result_bg_c"); break;
		  default: break;
		}
		mDf.loadData(DF_IMG_IF, 1, "result_if");
		
		// The second character sheet is used only in free mode when the clear did not beat the
		// previous best, and a tie counts as not beating it.
		if (
			core.getApp().gGameMode == AppMain.GAME_MODE_FREE
		&&  core.getApp().gPrevBestTime <= core.getApp().gLastClearTime
		) {
			// The same condition picks the failed message in drawMsgWin, so the character sheet
			// and the text agree.
			mDf.loadData(DF_IMG_CH, 1, "result_ch_02");
		} else {
			mDf.loadData(DF_IMG_CH, 1, "result_ch_01");
		}
		
		mDf.loadData(DF_IMG_CMN_IF, 1, "common_if");
		
		// サウンド・メッセージの読み込み
		core.openSound(AppMain.SND_BGM, "result.ogg");
		core.playBgm(AppMain.SND_BGM);
		
		core.usePackFile("db.dcz");
		
		mDf.loadData(DF_DB_STRING,  3,  "db_string");
		mDf.loadData(DF_DB_STAGE,   3,  "db_challenge");
		// If a saved ranking list exists, its data is loaded into slot DF_DB_RANKING; otherwise
		// the default record table is used. onConnectEnded saves this slot under
		// RANKING_DATA_LIST, so later opens pick up the saved copy.
		if (core.fileExists(AppMain.RANKING_DATA_LIST+".inf")) {
			Log.d( String.format( "[onOpen] ランキング確認の セーブデータがありました。ロードします") );
			mDf.loadData(DF_DB_RANKING, 3,  AppMain.RANKING_DATA_LIST);
		} else {
			Log.d( String.format( "[onOpen] ランキング確認の セーブデータがありませんでした。デフォルトをロードします") );
			mDf.loadData(DF_DB_RANKING, 3,  "db_ranking_list_record");
		}
		
		// 通信設定
		mSegaColConnectClient = SegaColConnectClient.createSegaColConnectClient(this, this.core.getView().getContext(), this.core.getView().getUserAgent());
		mSegaColConnectClient.setAppId(this.core.getView().getContext().getString(R.string.gid));
		mSegaColConnectClient.setDefaultProgressDialog();
		
		// 汎用ダイアログ
		mDialog = new Dialog();
		this.add(mDialog);
		mDialog.setEventId(EVID_DIALOG);
		// The network error dialog is set again before each error show, so the type stays the same even if
		// it is changed elsewhere.
		mDialog.setDialog(DbH.DB_DIALOG_NETWORK_ERROR);
		
		// This dialog is built here but shown only from onTap, for challenge mode.
		mEvaluateDialog = new Dialog();
		this.add(mEvaluateDialog);
		mEvaluateDialog.setEventId(EVID_EVALUATE_DIALOG);
		mEvaluateDialog.setDialog(DbH.DB_DIALOG_EVALUATE);
		
		// クリアタイムの表示
		int time = 0;
		// The best time shown comes from the stored per-mode clear time: by stage in challenge
		// mode and by level otherwise. An unknown mode leaves time at 0 and formats that.
		switch (core.getApp().gGameMode) {
		  case AppMain.GAME_MODE_CHALLENGE: time = core.getApp().getStageClearTime(core.getApp().gStage); break;
		  case AppMain.GAME_MODE_FREE: time = core.getApp().getLevelClearTime(core.getApp().gLevel); break;
		  case AppMain.GAME_MODE_RANKING: time = core.getApp().getRankingClearTime(core.getApp().gLevel); break;
		  default: break;
		}
		mStrBestTime  = core.getApp().getTimeFormatString(time);
		
		// time is reused. From here on it holds the latest clear rather than the stored best.
		time          = core.getApp().gLastClearTime;
		mStrClearTime = core.getApp().getTimeFormatString(time);
		
		core.getApp().visibleBackButton(false);
		
		// onOpen ends by starting the counter, so onProc begins at PC_START_INI and moves through
		// PC_START and PC_MAIN_INI to PC_MAIN.
		gotoPc(PC_START_INI);
	} // end of onOpen()
	
	////////////////////////////////////////////////////////////////////////////
	// クローズ
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onClose() {
		Log.i("[PhaseResult::onClose]");
		// Only the data frame has resources released. The dialogs and client references are simply
		// dropped.
		if(mDialog!=null) {
			mDialog = null;
		}
		if(mSegaColConnectClient!=null) {
			mSegaColConnectClient = null;
		}
		if(mEvaluateDialog!=null) {
			mEvaluateDialog = null;
		}
		if (mDf != null) { mDf.release(); mDf = null; }
	} // end of onClose()

	////////////////////////////////////////////////////////////////////////////
	// 処理
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onProc(int pc) {
		switch (pc) {
		  case PC_START_INI: joinPc(PC_START); break;
		  case PC_START: joinPc(PC_MAIN_INI); break;
		  case PC_MAIN_INI:
			  joinPc(PC_MAIN);
			  break;
		  case PC_RANKING_SUBMIT_INI:
			  // After sending, the phase waits in PC_RANKING_SUBMIT until onConnectEnded moves it
			  // on.
			  submitRanking();
			  joinPc(PC_RANKING_SUBMIT);
			  break;
		  
		  // Tweet文章作成
		  case PC_TWEET_INPUT_INI: {
			  // The post text is built as a fixed prefix, then a mode phrase, then the formatted
			  // last clear time, then a fixed suffix.
			  String str = "★遊び放題！ゲームパス＋【スケルトントレーナー】 ";
			  String timeStr = core.getApp().getTimeFormatString(core.getApp().gLastClearTime);
			  switch (core.getApp().gGameMode) {
			    case AppMain.GAME_MODE_CHALLENGE: {
			      String tmp = "";
			      str += "チャレンジモード";
			      // The stage is shown one-based, so gStage 4 gives "5ステージを".
			      tmp += String.format("%dステージを",core.getApp().gStage + 1);
			      str += tmp;
			      break;
			    }
			    case AppMain.GAME_MODE_FREE: {
			  	String tmp = "";
			  	str += "フリーモード難易度";
			  	// A level outside the three known ones leaves tmp empty, so only the mode phrase
			  	// is added.
			  	switch (core.getApp().gLevel) {
			  	  case AppMain.GAME_LEVEL_EASY:     tmp = "『かんたん』を"; break;
			  	  case AppMain.GAME_LEVEL_NORMAL:     tmp = "『ふつう』を"; break;
			  	  case AppMain.GAME_LEVEL_HARD:     tmp = "『むずかしい』を"; break;
			  	  default: break;
			  	}
			  	str += tmp;
			    	break;
			    }
			    case AppMain.GAME_MODE_RANKING: {
			      String tmp = "";
			      str += "ランキングモード難易度";
			      switch (core.getApp().gLevel) {
			        case AppMain.GAME_LEVEL_EASY:     tmp = "『かんたん』を"; break;
			        case AppMain.GAME_LEVEL_NORMAL:     tmp = "『ふつう』を"; break;
			        case AppMain.GAME_LEVEL_HARD:     tmp = "『むずかしい』を"; break;
			        default: break;
			      }
			      str += tmp;
			      break;
			    }
			    default: break;
			  }
			  
			  str += timeStr;
			  str += "でクリア！ http://sp.mobile-portal.example/gglapp/skeleton/";
			  
			  // The text box result comes back as event 0x80000020 in onEvent, which either sends
			  // the post or returns to PC_MAIN_INI.
			  core.openTextBox(str);
			  joinPc(PC_TWEET_INPUT);
			  break;
		  }
		  
		  case PC_ERROR_INI: joinPc(PC_ERROR); break;
		  case PC_END_INI:   core.setTransition(0, 20); changePhase(AppMain.PHASE_STAGESELECT); joinPc(PC_END); break;
		  
		} // end of switch ()
	} // end of onProc()
	////////////////////////////////////////////////////////////////////////////
	
	private void submitRanking() {
		// The score is read from the stored ranking clear time for the level, not from
		// gLastClearTime, and is then converted by getTimeFormatScore before sending.
		int level           = core.getApp().gLevel;
		int score   = core.getApp().getRankingClearTime(level);
		score       = core.getApp().getTimeFormatScore(score);
		
		// The level is sent one-based, so level 0 goes out as 1.
		mSegaColConnectClient.connectRanking(level + 1, score);
		
	} // end of submitRanking()
	
	////////////////////////////////////////////////////////////////////////////
	// SDKコネクト終了
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onConnectEnded(int connectID) {
		
		String receiveStr = null;
		String[] aryReceive = null;
		
		// 通信失敗
		if(mSegaColConnectClient.getErrorCode() != 0) {
			
			// 汎用ダイアログを表示
			mDialog.setDialog(DbH.DB_DIALOG_NETWORK_ERROR);
			mDialog.show();
			joinPc(PC_ERROR_INI);
			
		} else {
			
			mSegaColConnectClient.getResCode();
			
			try {
				// The response bytes are decoded as Shift_JIS and split on commas into fields.
				receiveStr = new String(mSegaColConnectClient.getResponseData(),"Shift_jis");
				aryReceive = receiveStr.split(",");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Only connectID 2 is handled. Any other id leaves the phase where it was.
			switch (connectID) {
			
			// ランキング取得
			case 2:
				Log.v("ランキング取得");
				// Response codes other than 0, 100, 1200 and 2000 match no case, so nothing
				// changes and the phase stays in PC_RANKING_SUBMIT.
				switch (mSegaColConnectClient.getResCode()) {
				
				// 通信成功
				case 0:
					Log.v("receiveStr=" + receiveStr );
					Log.v("aryReceive.length=" + aryReceive.length );
					// 抽出する（順位・自分のベスト・上位10件が揃っているか）
					if (aryReceive.length >= 13) {
						int level = core.getApp().gLevel;
						
						Log.v(
						    "難易度 "+level+"順位 "+aryReceive[1]+"自分のベストタイム "+aryReceive[2]
						  + "１位のタイム "+aryReceive[3]+"２位のタイム "+aryReceive[4]+"３位のタイム "+aryReceive[5]
						  + "４位のタイム "+aryReceive[6]+"５位のタイム "+aryReceive[7]+"６位のタイム "+aryReceive[8]
						  + "７位のタイム "+aryReceive[9]+"８位のタイム "+aryReceive[10]+"９位のタイム "+aryReceive[11]
						  + "１０位のタイム "+aryReceive[12]+""
						);
						
						DataCache dc = core.getApp().getDataCache();
						
						// Each level has its own pair of records for best and rank. Level 1, for
						// example, writes its best to record 32 and its rank to 33.
						int rcdMyBest = getDbRankingMyBest(level);
						int rcdMyRank = getDbRankingMyRank(level);
						
						// 自分のランキング記録を保存
						dc.getDb(mDf.getId(DF_DB_RANKING)).setStr(rcdMyBest, 0, aryReceive[2]);
						dc.getDb(mDf.getId(DF_DB_RANKING)).setStr(rcdMyRank, 0, aryReceive[1]);
						
						// 全ランキング記録保存
						int rcdNoStart, rcdNo;
						String rankingTime;
						int i;
						rcdNoStart = getDbRankingStart(level);
						// For level 1 the start is 10, so aryReceive[3] to aryReceive[12] go to
						// records 10 to 19.
						for(i=0; i<10; i++) {
							rankingTime = aryReceive[i+3];
							rcdNo = rcdNoStart + i;
							dc.getDb(mDf.getId(DF_DB_RANKING)).setStr(rcdNo, 0, rankingTime);
						}
						
						// The whole table is saved under RANKING_DATA_LIST, the name whose .inf
						// file onOpen checks for.
						dc.getDb(mDf.getId(DF_DB_RANKING)).save(AppMain.RANKING_DATA_LIST);
						
						joinPc(PC_END_INI);
					} else {
						
						// サーバ応答異常
						// 汎用ダイアログを表示
						mDialog.setDialog(DbH.DB_DIALOG_NETWORK_ERROR);
						mDialog.show();
						joinPc(PC_ERROR_INI);
					}
					break;
				
				// サーバ応答異常
				case 100:
				case 1200:
				case 2000:
					// 汎用ダイアログを表示
					mDialog.setDialog(DbH.DB_DIALOG_NETWORK_ERROR);
					mDialog.show();
					joinPc(PC_ERROR_INI);
					break;
				}
				break;
			}
		}
	} // end of onConnectEnded()
	
	////////////////////////////////////////////////////////////////////////////
	// ランキングDBセーブデータ加算値の求め方
	////////////////////////////////////////////////////////////////////////////
	private int getDbRankingMyBest(int level) {
		// Best-time records are 30, 32 and 34 for levels 0 to 2. Any other level shares level 2's
		// record.
		int rcdNo;
		
		switch (level) {
		  case 0:     rcdNo = 30; break;
		  case 1:     rcdNo = 32; break;
		  case 2:     rcdNo = 34; break;
		  default:    rcdNo = 34;	break;
		}
		return rcdNo;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// ランキングDBセーブデータ加算値の求め方
	////////////////////////////////////////////////////////////////////////////
	private int getDbRankingMyRank(int level) {
		// Rank records are 31, 33 and 35, each one just after the same level's best-time record
		// from getDbRankingMyBest.
		int rcdNo;
		
		switch (level) {
		  case 0:     rcdNo = 31; break;
		  case 1:     rcdNo = 33; break;
		  case 2:     rcdNo = 35; break;
		  default:    rcdNo = 35;	break;
		}
		return rcdNo;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// ランキングDBの開始インデックスの求め方
	////////////////////////////////////////////////////////////////////////////
	private int getDbRankingStart(int level) {
		// Each level gets a block of ten records: 0 to 9, 10 to 19 and 20 to 29. The blocks end
		// just below record 30, where the best and rank records begin, so they never overlap.
		int start;
		
		switch (level) {
		  case 0:   start = 0;    break;
		  case 1:   start = 10;   break;
		  case 2:   start = 20;   break;
		  default:  start = 20;   break;
		}
		return start;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// イベント
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean onEvent(int evid, int wParam, int lParam) {
		// onEvent returns true for every evid, including ones it does not handle.
		switch(evid) {
		
		// ツイート文入力の終了
		case 0x80000020:
			// The tweet is sent only when wParam is 1. Either way the phase returns to PC_MAIN_INI.
			if (wParam == 1) {
				// The view's context is cast to the activity class to send the post with the text
				// box contents.
				MainActivityForGoogleSega activity = (MainActivityForGoogleSega)core.getView().getContext();
				activity.tweet(core.getTextBoxString());
			}
			gotoPc(PC_MAIN_INI);
			break;
		
		// 成否ダイアログ（イベントID：0）
		case EVID_DIALOG:
			// Dialog taps act only in PC_ERROR. BUTTON_YES resubmits, and any other button hides the
			// dialog and ends the phase.
			switch(getPc()) {
			case PC_ERROR:
				switch(wParam) {
				
				// サーバ応答異常＂リトライ＂ボタンを押した
				case Dialog.BUTTON_YES:
					Log.d("[PhaseResult::onTap] リトライする");
					joinPc(PC_RANKING_SUBMIT_INI);
					break;
				
				// サーバ応答異常＂リトライしない＂or＂OK＂ボタンを押した
				default:
					Log.d("[PhaseResult::onTap] リトライしない");
					mDialog.hidden();
					joinPc(PC_END_INI);
					break;
				}
				break;
				
			default:
				break;
			} // end of switch (getPc())
			break;
		
		
		// 評価ダイアログ（イベントID：1）
		case EVID_EVALUATE_DIALOG:
			// Any wParam other than YES or NO does nothing, so the phase stays in
			// PC_EVALUATE_DIALOG_OPEN with the dialog open.
			switch(wParam) {
			  case Dialog.BUTTON_YES:
				  Log.v("[PhaseTitle::onEvent] sendEvent ［評価する］押下");
				  AnalyticsManager.getInstance().trackEvent("013_eview_yes");
				  // フラグをオンにする
				  core.getApp().setSystemFlg(DbH.DB_SYSTEM_FLG_EVALUATE,1);
				  
				  core.setTransition(0, 20);
				  changePhase(AppMain.PHASE_STAGESELECT);
				  break;
			  case Dialog.BUTTON_NO:
				  Log.v("[PhaseTitle::onEvent] sendEvent ［評価しない］押下");
				  AnalyticsManager.getInstance().trackEvent("013_eview_no");
				  // フラグをオンにする
				  core.getApp().setSystemFlg(DbH.DB_SYSTEM_FLG_EVALUATE,1);
				  
				  core.setTransition(0, 20);
				  changePhase(AppMain.PHASE_STAGESELECT);
				  break;
			  default:
				  break;
			}
			break;
			
		default:
			break;
		} // end of switch(evid)
		return true;
	} // end of onEvent()
	
	////////////////////////////////////////////////////////////////////////////
	// タップ
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean onTap(int x, int y) {
		// Taps act only in PC_MAIN. The next button and the post button are tested separately, and
		// onTap always returns false.
		if (getPc() == PC_MAIN) {
			// The rectangle is passed as left, top, right and bottom, each right or bottom edge
			// being the position plus its width or height.
			if (Util.isHit(x, y, POS_X_BTN_NEXT, POS_Y_BTN_NEXT, 
			                POS_X_BTN_NEXT+POS_W_BTN_NEXT, POS_Y_BTN_NEXT+POS_H_BTN_NEXT)
			) {
				core.playSe(AppMain.SND_SE_PUSH);
				switch (core.getApp().gGameMode) {
				  case AppMain.GAME_MODE_CHALLENGE: {
				  	// In trial mode, stages from index 2 on lead to the trial end instead of the normal
				  	// exit.
				  	if (
					    core.isTrial()
					&&  core.getApp().gStage >= 2
					) {
					    core.setTransition(0, 20);
					    changePhase(AppMain.PHASE_TRIALEND);
					} else {
						// The evaluate dialog appears once. Both of its answers set the evaluate flag
						// to 1, which blocks it here afterwards.
						if ( // 評価ダイアログ表示するか
						    core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_EVALUATE) == 0
						&& core.getApp().gStage == 99
						) {
							// ダイアログを表示する
							mEvaluateDialog.show();
							Log.v("[PhaseTrialEnd::onOpen] sendView 評価ダイアログ表示");
							AnalyticsManager.getInstance().trackView("013_eview");
							
							// 評価ダイアログ終了をジョインする
							gotoPc(PC_EVALUATE_DIALOG_OPEN);
						} else {
					        core.setTransition(0, 20);
					        changePhase(AppMain.PHASE_STAGESELECT);
						}
				    }
				    break;
				  }
				  case AppMain.GAME_MODE_FREE: {
				    core.setTransition(0, 20);
				    changePhase(AppMain.PHASE_STAGESELECT);
					break;
				  }
				  case AppMain.GAME_MODE_RANKING: {
					// The send count goes up on every next-button tap in ranking mode, before the
					// record check. Only a strictly faster clear is submitted: a previous best of
					// 6000 with a last clear of 5800 submits, while equal times go straight to
					// stage select.
					core.getApp().addRankingSendNum();
					if (core.getApp().gPrevBestTime <= core.getApp().gLastClearTime) {
						Log.d("記録非更新なのでそのまま終了します");
					    core.setTransition(0, 20);
					    changePhase(AppMain.PHASE_STAGESELECT);
					} else {
						Log.d("記録更新時なのでランキングを送信します");
						// ランキング送信
						joinPc(PC_RANKING_SUBMIT_INI);
					}
					break;
				  }
				  default: break;
				}
			}
			if (Util.isHit(x, y, POS_X_BTN_TWITTER, POS_Y_BTN_TWITTER, 
		                     POS_X_BTN_TWITTER+POS_W_BTN_TWITTER, POS_Y_BTN_TWITTER+POS_H_BTN_TWITTER)
			) {
				
				MainActivityForGoogleSega activity = (MainActivityForGoogleSega)core.getView().getContext();
				activity.doTwitterOauth();
				
				if (TWITTER_ENABLE) {
					// ツイッターボタン認証された
					Log.d("[PhaseResult::onTap] ツイッターのテスト　認証されている");
					core.playSe(AppMain.SND_SE_PUSH);
					joinPc(PC_TWEET_INPUT_INI);
				}
				
			}
		}
		return false;
	} // end of onTap()
	
	////////////////////////////////////////////////////////////////////////////
	// 描画
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDraw(Graphics g, int pc) {
		// The glass flag value is added to the character animation index, so each flag value
		// selects a different animation, animated by core.gCounter.
		int glass   = core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_GLASS);
		DataCache dc = core.getApp().getDataCache();
		
		// 背景描画
		core.drawImage(g, dc.getImage(mDf.getId(DF_IMG_BG)), 0, 0);
		
		// メッセージウインドウ
		drawMsgWin(g, pc, 0, 0);
		
		// キャラクター（ちびキャラ）描画
		dc.getSlice(mDf.getId(DF_IMG_CH)).drawAnime(g, glass + 0, POS_X_CH_POSX, POS_Y_CH_POSY, core.gCounter, 0);
		
		// ボタン
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_NEXT_BUTTON, POS_X_BTN_NEXT, POS_Y_BTN_NEXT, 0, 0);
		
		// ボタン
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_TWITTER, POS_X_BTN_TWITTER, POS_Y_BTN_TWITTER, 0, 0);
		
	} // end of onDraw()
	
	////////////////////////////////////////////////////////////////////////////
	// 描画（オーバーレイ）
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDrawOverlay(Graphics g, int pc) {
	} // end of onDrawOverlay()
	
	////////////////////////////////////////////////////////////////////////////
	// メッセージウィンドウ
	////////////////////////////////////////////////////////////////////////////
	private void drawMsgWin(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		
		String str = "";
		int rcd;
		
		// ウインドウ（横方向は中央基準）
		if (core.getApp().gGameMode == AppMain.GAME_MODE_CHALLENGE) {
			dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_STAGECLEAR_WINDOW, POS_X_MSG_WIN + POS_W_MSG_WIN / 2, POS_Y_MSG_WIN, 0, 0);
		} else {
			dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_CONGRATULATIONS_WINDOW, POS_X_MSG_WIN + POS_W_MSG_WIN / 2, POS_Y_MSG_WIN, 0, 0);
		}
		
		// メッセージ
		switch (core.getApp().gGameMode) {
		  case AppMain.GAME_MODE_CHALLENGE: {
			// The challenge message is read from the stage table at record gStage +
			// DB_CHALLENGE_STAGE1.
			rcd = core.getApp().gStage + DbH.DB_CHALLENGE_STAGE1;
			str = dc.getDb(mDf.getId(DF_DB_STAGE)).getStr(rcd, DbH.DB_CHALLENGE_CLEAR_MESSAGE);
		    break;
		  }
		  case AppMain.GAME_MODE_FREE: {
			
			// When the previous best equals AppMain.TIME_LIMIT, a level-specific clear string at
			// gLevel + DB_STRING_FREE_EASY_CLEAR is used. Otherwise a strictly faster time shows
			// the update string, and a tie shows the failed string.
			if (core.getApp().gPrevBestTime == AppMain.TIME_LIMIT) {
			  rcd = core.getApp().gLevel + DbH.DB_STRING_FREE_EASY_CLEAR;
			  str = dc.getDb(mDf.getId(DF_DB_STRING)).getStr(rcd, DbH.DB_STRING_STRING);
			} else {
				if (core.getApp().gPrevBestTime > core.getApp().gLastClearTime) {
				  str = dc.getDb(mDf.getId(DF_DB_STRING)).getStr(DbH.DB_STRING_FREE_TIME_UPDATE, DbH.DB_STRING_STRING);
				} else {
				  str = dc.getDb(mDf.getId(DF_DB_STRING)).getStr(DbH.DB_STRING_FREE_FAILED, DbH.DB_STRING_STRING);
				}
			}
			
		    break;
		  }
		  case AppMain.GAME_MODE_RANKING: {
			rcd = DbH.DB_STRING_RANKING_CLEAR;
			str = dc.getDb(mDf.getId(DF_DB_STRING)).getStr(rcd, DbH.DB_STRING_STRING);
			break;
		  }
		  default: break;
		}
		
		g.setColor(AppMain.COLOR_MESSAGE);
		// The clip keeps the wrapped message inside the 260 by 42 box. clearClip afterwards lets
		// the time labels below draw outside that box.
		core.setClip(POS_X_MSG_MSG, POS_Y_MSG_MSG, POS_W_MSG_MSG, POS_H_MSG_MSG); {
		  core.drawWrapString(g, str, POS_X_MSG_MSG, POS_Y_MSG_MSG, POS_W_MSG_MSG, POS_H_MSG_MSG, 17, 0, '\n');
		} core.clearClip();
		
		// クリアタイム
		core.drawString(g, "クリアタイム", POS_X_MSG_CLEAR_TITLE, POS_Y_MSG_CLEAR, 17);
		core.drawString(g, mStrClearTime, POS_X_MSG_CLEAR, POS_Y_MSG_CLEAR, 17);
		
		// ベストタイム
		core.drawString(g, "ベストタイム", POS_X_MSG_BEST_CLEAR_TITLE, POS_Y_MSG_BEST_CLEAR, 17);
		core.drawString(g, mStrBestTime, POS_X_MSG_BEST_CLEAR, POS_Y_MSG_BEST_CLEAR, 17);
		
		// ベストタイム更新アイコン
		if (core.getApp().gPrevBestTime > core.getApp().gLastClearTime) {
			dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_RECORD_UPDATE_MARK, 260, 168, core.gCounter, 0);
		}
		
	} // end of drawMsgWin()
	////////////////////////////////////////////////////////////////////////////

} // end of class PhaseResult
