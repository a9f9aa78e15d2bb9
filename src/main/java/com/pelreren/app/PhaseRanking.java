/*
 * Shows the stored online ranking for three difficulty levels, and sends the player's best time
 * for the shown level to the ranking server. onOpen loads images and two databases into a
 * DataFrame, then builds thirty list strings and the player's own best-record line from the
 * ranking database. onProc steps an integer state machine each frame, and input is accepted only
 * in PC_MAIN with no dialog open. A send runs from a tap, through dialog confirmation and
 * submitRanking, to the asynchronous onConnectEnded callback. That callback writes the reply into
 * the ranking database, saves it and refreshes the strings that onDraw renders.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

import java.io.UnsupportedEncodingException;

import jp.co.sega.skeleton.google.monthly.R;

/* スコア送信・ランキング表示画面 */
public class PhaseRanking extends PhaseBase implements SegaColConnectClient.SegaColConnectListener
{
	/**
	 * Passed to the dialog in onOpen so that its button presses reach onEvent under this id.
	 */
	public final int	EVID_DIALOG = 0;					// イベントID: ダイアログ

	// 画面の状態
	public final int	PC_START_INI = 0;					// 画面の初期化
	public final int	PC_START = 1;						// 画面の遷移待ち
	public final int	PC_MAIN_INI = 2;					// 画面の表示
	public final int	PC_MAIN = 3;						// ユーザの操作待ち
	public final int	PC_RANKING_INI = 4;					// ランキング更新開始
	public final int	PC_RANKING = 5;						// ランキングを更新します… （ダイアログ表示中）
	public final int	PC_RANKING_SUBMIT_INI = 6; 			// ランキング送信開始
	public final int	PC_RANKING_SUBMIT = 7;				// ランキングを送信します… （ダイアログ表示中）
	public final int	PC_RANKING_CHANGE_INI = 8;			// ランキング変更開始
	public final int	PC_RANKING_CHANGE = 9;				// ランキング変更中

	/**
	 * These state values are not consecutive with the ranking states, so code must compare against
	 * the named constants rather than step through the numbers.
	 */
	public final int	PC_TWEET_INPUT_INI = 32;			// ツイート入力開始
	public final int	PC_TWEET_INPUT = 33;				// ツイート入力

	public final int	PC_ERROR_INI = 128;					// エラー表示（通信エラー）
	public final int	PC_ERROR	 = 129;					// エラー表示（通信エラー）

	public final int	PC_END_INI = 144;					// 画面の終了
	public final int	PC_END = 145;						// 画面の終了

	/**
	 * Layout constants are in screen pixels, and several are centre points for drawAnime.
	 */
	private final int	POS_X_CAPTION				= 160;
	private final int	POS_Y_CAPTION				= 2;
	private final int	POS_X_TITLE_CENTER			= 160;
	private final int	POS_Y_TITLE_CENTER			= 42;

	private final int	POS_X_RANKING_WIN_TOP		= 160;
	private final int	POS_Y_RANKING_WIN_TOP		= 74;
	private final int	POS_W_RANKING_WIN			= 256;
	private final int	POS_H_RANKING_WIN			= 14;

	/**
	 * List rows are spaced by height plus gap, 18 + 5 = 23 pixels, so row 9 sits at 88 + 9 * 23 =
	 * 295.
	 */
	private final int	POS_X_RANKING_LIST			= 150;
	private final int	POS_Y_RANKING_LIST			= 88;
	private final int	POS_W_RANKING_LIST			= 320;
	private final int	POS_H_RANKING_LIST			= 18;
	private final int	POS_L_RANKING_LIST			= 5;

	private final int	POS_X_RANKING_WIN_IN		= 32;
	private final int	POS_Y_RANKING_WIN_IN		= 89;
	private final int	POS_W_RANKING_WIN_IN		= 256;
	private final int	POS_H_RANKING_WIN_IN		= 230;

	private final int	POS_X_RANKING_WIN_BTM		= 160;
	private final int	POS_Y_RANKING_WIN_BTM		= 319;

	/**
	 * The arrow hit band spans y 204 ± 16, which is 188 to 220; the left arrow covers x 43 to 59
	 * and the right arrow covers x 264 to 280.
	 */
	private final int	POS_X_RANKING_WIN_ARROW		= 160;
	private final int	POS_Y_RANKING_WIN_ARROW		= 204;
	private final int	POS_W_RANKING_WIN_ARROW		= 16;
	private final int	POS_H_RANKING_WIN_ARROW		= 32;
	private final int	POS_X_RANKING_WIN_ARROW_L	= 43;
	private final int	POS_X_RANKING_WIN_ARROW_R	= 264;


	/**
	 * Direction codes for moveRanking: LEFT steps the level down by one and RIGHT steps it up,
	 * both with wraparound.
	 */
	private final int	RANKING_MOVE_LEFT			= 0;
	private final int	RANKING_MOVE_RIGHT			= 1;

	// 成績
	private final int	POS_X_MSG_WIN				= 4;
	private final int	POS_Y_MSG_WIN				= 348;
	private final int	POS_W_MSG_WIN				= 208;
	private final int	POS_H_MSG_WIN				= 80;

	private final int	POS_X_MSG_BEST_CLEAR		= 104;
	private final int	POS_Y_MSG_BEST_CLEAR		= 40;
	private final int	POS_X_MSG_BEST_RANK			= 104;
	private final int	POS_Y_MSG_BEST_RANK			= 56;

	// ボタン
	private final int	POS_X_BTN_RANKING			= 36;			// 送信ボタン
	private final int	POS_Y_BTN_RANKING			= 430;
	private final int	POS_W_BTN_RANKING			= 150;
	private final int	POS_H_BTN_RANKING			= 36;

	private final int	POS_X_BTN_TWITTER			= 250;			// Twitterボタン
	private final int	POS_Y_BTN_TWITTER			= 410;
	private final int	POS_W_BTN_TWITTER			= 64;
	private final int	POS_H_BTN_TWITTER			= 64;

	// キャラクター表示位置
	private final int	POS_X_CH_POSX				= 230;
	private final int	POS_Y_CH_POSY				= 592;

	/**
	 * Slot indices into mDf: four image slots (0 to 3), then the string database at 4 and the
	 * ranking database at 5.
	 */
	private final int	DF_IMG_START	= 0;
	private final int	DF_IMG_BG			= DF_IMG_START + 0;
	private final int	DF_IMG_IF			= DF_IMG_START + 1;
	private final int	DF_IMG_CH			= DF_IMG_START + 2;
	private final int	DF_IMG_CMN_IF		= DF_IMG_START + 3;
	private final int	DF_IMG_END			= DF_IMG_START + 4;
	private final int	DF_DB_START		= DF_IMG_END + 0;
	private final int	DF_DB_STRING		= DF_DB_START + 0;
	private final int	DF_DB_RANKING		= DF_DB_STRING + 1;

	/**
	 * The total slot count is 6, and mDf.init receives it before any loadData call.
	 */
	private final int	DF_MAX_NUM			= DF_DB_RANKING + 1;

	private DataFrame mDf = null;

	/**
	 * The state that a retry in PC_ERROR returns to; only the submit step assigns it.
	 */
	private int mPrevPc;
	/**
	 * The difficulty level currently shown, kept in the range 0 to 2 by addLevel.
	 */
	private int mLevel;
	/**
	 * The level shown before the last change, drawn as the outgoing panel while the slide runs.
	 */
	private int mPrevLevel;
	/**
	 * X offset of the outgoing panel relative to the incoming one: +320 or -320, so the two panels
	 * move together one screen width apart.
	 */
	private int mPrevLevelOx;
	private String mStrBestTime = "";		// 自分の最速記録
	private String mStrBestRank = "";		// 自分の最速順位
	/**
	 * Index = level * 10 + row, matching ranking database records 0 to 29.
	 */
	private String[] mStrRanking;			// ランキング表示用文字列（難易度ごとに10件）
	private Dialog mDialog = null;
	private SegaColConnectClient mSegaColConnectClient = null;
	private Mover mMv = null;
	/**
	 * Only toggled by a downward flick; no other shown code reads it.
	 */
	private boolean mDebug = false;

	@Override protected void onOpen()
	{
		Log.i("[PhaseRanking::onOpen]");


		// mDf must exist before every loadData and getId call below, and before dispDebug.
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_MAX_NUM);
		core.usePackFile("result.dcz");

		switch (core.getApp().gGameMode)
		{
			// The background image depends on the game mode; any other mode value loads nothing
			// into slot DF_IMG_BG.
			case AppMain.GAME_MODE_CHALLENGE:	mDf.loadData(DF_IMG_BG, 0, "result_bg_a");break;		// チャレンジモード
			case AppMain.GAME_MODE_FREE:	mDf.loadData(DF_IMG_BG, 0, "result_bg_b");break;		// フリーモード
			case AppMain.GAME_MODE_RANKING:	mDf.loadData(DF_IMG_BG, 0, "result_bg_c");break;		// ランキングモード
		}
		mDf.loadData(DF_IMG_IF, 1, "result_if");
		// Free mode uses the second character image when the previous best time is at or below the
		// last clear time, meaning no faster time was set; all other cases use the first image.
		if (core.getApp().gGameMode == AppMain.GAME_MODE_FREE
				&& core.getApp().gPrevBestTime <= core.getApp().gLastClearTime)
			mDf.loadData(DF_IMG_CH, 1, "result_ch_02");
		else
			mDf.loadData(DF_IMG_CH, 1, "result_ch_01");
		mDf.loadData(DF_IMG_CMN_IF, 1, "common_if");

		// 音
		core.openSound(AppMain.SND_BGM, "result.ogg");
		core.playBgm(AppMain.SND_BGM);

		// The pack is switched before the database loads, so these names are looked up in db.dcz
		// rather than result.dcz.
		core.usePackFile("db.dcz");
		mDf.loadData(DF_DB_STRING, 3, "db_string");

		// 保存済みのランキングがあればそれを、無ければデフォルトを読み込む
		if(core.fileExists(AppMain.RANKING_DATA_LIST + ".inf")){
			Log.d(String.format("[onOpen] ランキング確認の セーブデータがありました。ロードします"));
			mDf.loadData(DF_DB_RANKING, 3, AppMain.RANKING_DATA_LIST);
		}else{
			Log.d(String.format("[onOpen] ランキング確認の セーブデータがありませんでした。デフォルトをロードします"));
			mDf.loadData(DF_DB_RANKING, 3, "db_ranking_list_record");
		}

		// dispDebug must run after the ranking database is loaded, because it reads records 0 to
		// 35 from it.
		dispDebug();
		mMv = new Mover();
		mMv.init();

		mDialog = new Dialog();
		add(mDialog);
		mDialog.setEventId(EVID_DIALOG);
		mDialog.setDialog(DbH.DB_DIALOG_RANKING_UPDATE);

		// This screen is registered as the listener, so the client reports completion through
		// onConnectEnded.
		mSegaColConnectClient = SegaColConnectClient.createSegaColConnectClient(this, core.getView().getContext(), core.getView().getUserAgent());
		mSegaColConnectClient.setAppId(core.getView().getContext().getString(R.string.gid));
		mSegaColConnectClient.setDefaultProgressDialog();


        DataCache dc = core.getApp().getDataCache();
        mStrRanking = new String[30];
        // For example, i = 13 gives j = 3 and level 1, which reads record 10 + 3 = 13 and stores "
        // 4. <time>"; %2d pads ranks 1 to 9 so they align with 10.
        for (int i=0;i<30;++i){
        	int j = i % 10;
			mStrRanking[i] = String.format("%2d. %s", j + 1,dc.getDb(mDf.getId(DF_DB_RANKING)).getStr(getDbRankingStart(i / 10) + j, 0));
        }
        // addLevel(0) keeps the level at 1 but fills mStrBestTime, and it sets mPrevLevel equal to
        // mLevel.
        mLevel = 1;
        addLevel(0);
		core.getApp().visibleBackButton(true);
		gotoPc(PC_START_INI);
	}

	@Override protected void onClose()
	{
		Log.i("[PhaseRanking::onClose]");
		// Only the references are dropped here; mMv and mDf are released before being nulled.
		if (mSegaColConnectClient != null) mSegaColConnectClient = null;
		if (mDialog != null) mDialog = null;
		if (mMv != null)	{mMv.release();mMv = null;}
		if (mDf != null)	{mDf.release();mDf = null;}
	}

	/**
	 * Logs all 36 ranking records: three levels of ten times, plus a best-time and rank pair for
	 * each level at records 30 to 35.
	 */
	private void dispDebug(){
		DataCache dc = core.getApp().getDataCache();

		for(int i=0;i<36;i++){
			Log.d(i + " に " + dc.getDb(mDf.getId(DF_DB_RANKING)).getStr(i, 0) + " があった");
		}

		int score = core.getApp().getRankingClearTime(mLevel);
		score = core.getApp().getTimeFormatScore(score);
		Log.d("mLevel=" + mLevel + " 端末保存score=" + score);

	}

	/**
	 * 表示する難易度を切り替える（0～2で循環）
	 * @param d		増減値
	 */
	private void addLevel(int d)
	{
		// The old level is saved before it changes, so drawRanking can still render the outgoing
		// panel during a slide.
		mPrevLevel = mLevel;
		mLevel += d;
		// Wraparound handles one step at a time: from 2, adding 1 gives 3 and becomes 0; from 0,
		// subtracting 1 gives -1 and becomes 2.
		if (mLevel < 0) mLevel = 2;
		else if (mLevel > 2) mLevel = 0;

		setDispMyBest(mLevel);
	}

	/**
	 * 自分の最速タイムと順位を予め取り出しておく
	 */
	private void setDispMyBest(int level){

		DataCache dc = core.getApp().getDataCache();
		int rcdMyBest = getDbRankingMyBest(level);
		int rcdMyRank = getDbRankingMyRank(level);

		mStrBestTime = dc.getDb(mDf.getId(DF_DB_RANKING)).getStr(rcdMyBest, 0);
		mStrBestRank = dc.getDb(mDf.getId(DF_DB_RANKING)).getStr(rcdMyRank, 0) + "位";

		Log.d(rcdMyBest + " に " + mStrBestTime  + " があった");
		Log.d(rcdMyRank + " に " + mStrBestRank  + " があった");
		// This combined rank-plus-time string is what drawMsgWin draws. For example, rank "5" and
		// time "03:10" give "5 位03:10".
		mStrBestTime = dc.getDb(mDf.getId(DF_DB_RANKING)).getStr(rcdMyRank, 0) + " 位" + dc.getDb(mDf.getId(DF_DB_RANKING)).getStr(rcdMyBest, 0);
	}

	/**
	 * 自分の最速タイム記録からDB列番号を割り出す
	 * （自分の最速はランキング表示のタイムとは列が違う）
	 * @param 	level	難易度
	 * @return			列
	 */
	private int getDbRankingMyBest(int level){
		// Each level owns a pair of records: the best time is at the even index 30, 32 or 34, and
		// the rank follows it. Any level other than 0 or 1 maps to level 2.
		int memberId;
		switch(level){
			case 0:memberId = 30;break;		//（自分の最速記録 レベル低）
			case 1:memberId = 32;break;		//（自分の最速記録 レベル中）
			default:memberId = 34;break;	//（自分の最速記録 レベル高）
		}
		return memberId;
	}

	/**
	 * 自分の順位記録からDB列番号を割り出す
	 * （自分の順位はランキング表示のタイムとは列が違う）
	 * @param 	level	難易度
	 * @return			列
	 */
	private int getDbRankingMyRank(int level){
		int memberId;
		switch(level){
			case 0:memberId = 31;break;		//（自分の最速順位 レベル低）
			case 1:memberId = 33;break;		//（自分の最速順位 レベル中）
			default:memberId = 35;break;	//（自分の最速順位 レベル高）
		}
		return memberId;
	}


	/**
	 * ランキング表示番目のDB列取得
	 * @param level	難易度
	 * @return		DB列
	 */
	private int getDbRankingStart(int level){
		// Each level's ten list rows begin at level * 10; any value other than 0 or 1 is treated
		// as level 2.
		int rcdS;
		switch(level){
			case 0:rcdS = 0;break;
			case 1:rcdS = 10;break;
			default:rcdS = 20;break;
		}
		return rcdS;
	}

	private void moveRanking(int direction){
		if(direction == RANKING_MOVE_LEFT){
			addLevel(-1);

			// The new panel starts one screen width (320) away on the side it slides in from, and
			// moves linearly back to the origin with a duration argument of 30.
			mMv.setPos(-320, 0);
			mMv.setEasing(-1);
			mMv.moveLinear(0, 0, 30);

			// The old panel is drawn at mover x + 320, so it starts at 0 on screen and ends at
			// 320, off to the right, while the new panel enters from the left.
			mPrevLevelOx = 320;
		}else{
			addLevel(1);

			mMv.setPos(320, 0);
			mMv.setEasing(-1);
			mMv.moveLinear(0, 0, 30);

			mPrevLevelOx = -320;
		}
		// Leaving PC_MAIN here also blocks taps and flicks until the slide ends.
		joinPc(PC_RANKING_CHANGE_INI);
	}
	@Override protected void onProc(int pc)
	{
		switch (pc)
		{
			// ---------------------------------------- 初期化
			case PC_START_INI:
				// These states pass straight through, one per onProc call, to PC_MAIN, which then
				// waits for input.
				joinPc(PC_START);
				break;

			// ---------------------------------------- 遷移待ち
			case PC_START:
				joinPc(PC_MAIN_INI);
				break;

			// ---------------------------------------- 画面表示
			case PC_MAIN_INI:
				joinPc(PC_MAIN);
				break;

			// ---------------------------------------- ランキング表示

			case PC_MAIN:
				break;
			case PC_RANKING_INI:{
				joinPc(PC_RANKING);
				break;
			}
			// ---------------------------------------- ランキングデータを送信
			case PC_RANKING_SUBMIT_INI:{
				// Records the submit step so that a retry from PC_ERROR reruns submitRanking with
				// the level shown at that time.
				mPrevPc = PC_RANKING_SUBMIT_INI;
				submitRanking();
				joinPc(PC_RANKING_SUBMIT);
				break;
			}
			case PC_RANKING_CHANGE_INI:{
				joinPc(PC_RANKING_CHANGE);
				break;
			}
			case PC_RANKING_CHANGE:{
				// Polls the mover until it reports completion, then returns to the main state,
				// which lets input back in.
				if(!mMv.update()) joinPc(PC_MAIN_INI);
				break;
			}
			// ---------------------------------------- ツイート入力
			case PC_TWEET_INPUT_INI:
				// Builds a message from the mode, the stage or difficulty, and the formatted last
				// clear time; the string is local and goes no further inside this method.
				String str = "Androidセガコレのナンプレ ";
				switch(core.getApp().gGameMode){
					case AppMain.GAME_MODE_CHALLENGE:
						str += "チャレンジモード";
						String tmp = "";
						tmp += String.format("%dステージを",core.getApp().gStage + 1);
						str += tmp;
					break;
					case AppMain.GAME_MODE_FREE:
						str += "フリーモード難易度";
						tmp = "";
						switch(core.getApp().gLevel){
							case AppMain.GAME_LEVEL_EASY:tmp = "『やさしい』を";break;
							case AppMain.GAME_LEVEL_NORMAL:tmp = "『ふつう』を";break;
							case AppMain.GAME_LEVEL_HARD:tmp = "『むずかしい』を";break;
						}
						str += tmp;
					break;
					case AppMain.GAME_MODE_RANKING:
						str += "ランキングモード";
					break;
				}
				String timeStr = core.getApp().getTimeFormatString(core.getApp().gLastClearTime);
				str += timeStr;
				str += "でクリア！http://launcher.example/redirect.do?id=56 #segakore";
				joinPc(PC_TWEET_INPUT);

				break;

			// No transition is made out of this state in onProc.
			case PC_TWEET_INPUT:
				// ここは空処理
				break;

			// ---------------------------------------- 通信エラーの場合の表示
			case PC_ERROR_INI:{
				joinPc(PC_ERROR);
				break;
			}

			case PC_ERROR:

				break;

			// ---------------------------------------- 終了
			case PC_END_INI:

				joinPc(PC_END);
				break;

			case PC_END:
				// PC_END loops back to PC_START_INI, so this state machine never stops on its own;
				// leaving the screen happens through changePhase.
				joinPc(PC_START_INI);
				break;
		}
	}

	/**
	 * ランキングに自分の最速タイムを送信します
	 */
	private void submitRanking(){

		// The level is read once, so the score and the level number sent always refer to the same
		// difficulty.
		int level = mLevel;

		int score = core.getApp().getRankingClearTime(level);

		Log.d("mLevel=" + mLevel + " 端末保存score=" + score);

		// 初期値（一回もクリアしていない）の場合は、ランキングデータに「0」を与える
		if(score == AppMain.TIME_LIMIT){
			// TIME_LIMIT marks a level that was never cleared. Sending 0 still makes a request, so
			// the reply can still return the top ten for that level.
			score = 0;
			Log.d("mLevel=" + mLevel + " ランキング未クリアscore=" + score);
		}else{
			score = core.getApp().getTimeFormatScore(score);
			Log.d("mLevel=" + mLevel + " 端末保存補正後score=" + score);
		}

		// 送信
		mSegaColConnectClient.connectRanking(level + 1, score);
		mDialog.hidden();
	}

	/**
	 * ランキング結果
	 */
	@Override public void onConnectEnded(int connectId){
		// A transport error takes priority over any result code: it shows the network error dialog
		// and goes to the error state, where YES resends.
		if (mSegaColConnectClient.getErrorCode() != 0) {
			mErrorCode = 0;
			mDialog.setDialog(DbH.DB_DIALOG_NETWORK_ERROR);
			mDialog.show();
			joinPc(PC_ERROR_INI);
		}else{
			int code = mSegaColConnectClient.getResCode();
			String receiveStr = null;
			String aryReceive[] = null;
			try{
				// The reply is decoded as Shift_JIS text and split on commas. Field 0 is a leading
				// value, field 1 the rank, field 2 the player's best time, and fields 3 to 12 the
				// top-ten times.
				receiveStr = new String(mSegaColConnectClient.getResponseData(), "Shift_jis");
				aryReceive = receiveStr.split(",");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			mErrorCode = code;
			// Only connection id 2 is handled. Other ids, and result codes not listed below, leave
			// the dialog and state as they were.
			switch (connectId) {
				case 2:
					Log.v("ランキング取得");

					switch (mSegaColConnectClient.getResCode()) {
						case 0:

							Log.v("receiveStr=" + receiveStr);
							Log.v("aryReceive.length=" + aryReceive.length);

							// 先頭の値と順位、ベストタイム、上位10件のタイムが揃っているか
							if (aryReceive.length >= 13){

								Log.v("難易度 " + mLevel
										+ "順位 " + aryReceive[1]
										+ "自分のベストタイム " + aryReceive[2]
										+ "１位のタイム " + aryReceive[3]
										+ "２位のタイム " + aryReceive[4]
										+ "３位のタイム " + aryReceive[5]
										+ "４位のタイム " + aryReceive[6]
										+ "５位のタイム " + aryReceive[7]
										+ "６位のタイム " + aryReceive[8]
										+ "７位のタイム " + aryReceive[9]
										+ "８位のタイム " + aryReceive[10]
										+ "９位のタイム " + aryReceive[11]
										+ "１０位のタイム " + aryReceive[12]
									);

								// 自分の記録
								DataCache dc = core.getApp().getDataCache();
								int rcdMyBest = getDbRankingMyBest(mLevel);
								int rcdMyRank = getDbRankingMyRank(mLevel);

								// The rank and best time are written to the current level's pair
								// of records. For example, level 1 gets its time at 32 and its
								// rank at 33.
								dc.getDb(mDf.getId(DF_DB_RANKING)).setStr(rcdMyBest, 0,
										aryReceive[2]
								);
								dc.getDb(mDf.getId(DF_DB_RANKING)).setStr(rcdMyRank, 0,
										aryReceive[1]
								);

								Log.d(rcdMyBest + " に " + aryReceive[2] + " を保存");
								Log.d(rcdMyRank + " に " + aryReceive[1] + " を保存");


								int rcdS = getDbRankingStart(mLevel);
								for(int i=0;i<10;i++)
								{
									// Reply field i + 3 becomes row i. For level 2, field 3 goes
									// to record 20 and its list string is rebuilt as " 1. <time>".
									String rankingTime = aryReceive[i+3];

									Log.d((rcdS+i)+ " に " + rankingTime + " を保存");
									dc.getDb(mDf.getId(DF_DB_RANKING)).setStr(rcdS+i, 0,
										rankingTime
									);
									mStrRanking[rcdS + i] = String.format("%2d. %s", i + 1,
											dc.getDb(mDf.getId(DF_DB_RANKING)).getStr(rcdS + i, 0)
									);


								}

								// Saving under the name that onOpen checks lets the next visit
								// load these values instead of the default list.
								dc.getDb(mDf.getId(DF_DB_RANKING)).save(AppMain.RANKING_DATA_LIST);
								// Rebuilds the best-record line from the records just written,
								// before the success dialog is shown.
								setDispMyBest(mLevel);
								mDialog.setDialog(DbH.DB_DIALOG_RANKING_SUCCESS);
								mDialog.show();
								joinPc(PC_MAIN_INI);
							}else{
								mDialog.setDialog(DbH.DB_DIALOG_NETWORK_ERROR);
								mDialog.show();
								joinPc(PC_ERROR_INI);
							}
							break;
						case 100:
						case 1200:
						case 2000:
							mDialog.setDialog(DbH.DB_DIALOG_NETWORK_ERROR);
							mDialog.show();
							joinPc(PC_ERROR_INI);
							break;
					}
					break;
			}
		}
	}
	@Override protected boolean onEvent(int eventId, int wParam, int lParam)
	{
		switch (eventId)
		{
			case EVID_DIALOG:
				// The meaning of a dialog button depends on the state. In PC_ERROR, BUTTON_YES
				// retries and any other button gives up.
				switch(getPc()){
					case PC_ERROR:
						switch (wParam) {
							case Dialog.BUTTON_YES:
								Log.d("[PhaseRanking::onTap] リトライする");
								// mPrevPc holds PC_RANKING_SUBMIT_INI at this point, so YES sends
								// the score again.
								joinPc(mPrevPc);
								break;
							default:
								Log.d("[PhaseRanking::onTap] リトライしない");
								mDialog.hidden();
								joinPc(PC_MAIN_INI);
						}
						break;
					default:
						Log.d("[PhaseRanking::onTap] ランキング送信");
						// Outside the error state, BUTTON_YES sends, BUTTON_NO cancels, and any other value
						// closes the completion dialog.
						switch (wParam) {
							case Dialog.BUTTON_YES:
								Log.d("[PhaseRanking::onTap] ランキング送信する");
								joinPc(PC_RANKING_SUBMIT_INI);
								break;
							case Dialog.BUTTON_NO:
								Log.d("[PhaseRanking::onTap] ランキング送信しない");
								mDialog.hidden();
								joinPc(PC_MAIN_INI);
								break;
							default:
								Log.d("[PhaseRanking::onTap] ランキング送信完了");
								mDialog.hidden();
								joinPc(PC_MAIN_INI);
								break;
						}
				}
		}
		// Every event is reported as handled, including ids other than EVID_DIALOG.
		return true;
	}

	@Override protected boolean onFrick(int dx, int dy)
	{
		if (isAcceptableUserInput())
		{
			// A horizontal flick must move at least 10 pixels; a negative dx moves to the next
			// level, a positive dx to the previous one, and smaller movements are ignored.
			if (dx != 0)
			{
				if (dx <= -10){		// 右フリック
					moveRanking(RANKING_MOVE_RIGHT);
				}else if (dx >= 10){	// 左フリック
					moveRanking(RANKING_MOVE_LEFT);
				}
			}

			// 下方向にフリック（デバッグ用）
			if (dy >= 50)
			{
				dispDebug();
				mDebug ^= true;
			}
			return true;
		}
		return false;
	}

	@Override protected boolean onTap(int x, int y)
	{
		if (isAcceptableUserInput())
		{
			// The checks run in order, so the back button wins over the send button and the arrows
			// when areas overlap.
			if (core.getApp().checkBackButtonRange(x, y))
			{
				doBackButtonAction();
			}else if(Util.isHit(x, y, POS_X_BTN_RANKING, POS_Y_BTN_RANKING, POS_X_BTN_RANKING + POS_W_BTN_RANKING, POS_Y_BTN_RANKING + POS_H_BTN_RANKING)){	// 送信
				core.playSe(AppMain.SND_SE_PUSH);
				mDialog.setDialog(DbH.DB_DIALOG_RANKING_UPDATE);
				mDialog.show();
				// The update dialog opens first; the send itself waits for the YES press, which
				// onEvent turns into PC_RANKING_SUBMIT_INI.
				joinPc(PC_RANKING_INI);
			}else if((POS_Y_RANKING_WIN_ARROW - POS_H_RANKING_WIN_ARROW / 2) <= y && y <= (POS_Y_RANKING_WIN_ARROW + POS_H_RANKING_WIN_ARROW / 2)){
				if(POS_X_RANKING_WIN_ARROW_L <= x && x <= (POS_X_RANKING_WIN_ARROW_L + POS_W_RANKING_WIN_ARROW)){	// 左
					moveRanking(RANKING_MOVE_LEFT);
				}else if(POS_X_RANKING_WIN_ARROW_R <= x && x <= (POS_X_RANKING_WIN_ARROW_R + POS_W_RANKING_WIN_ARROW)){	// 右
					moveRanking(RANKING_MOVE_RIGHT);
				}
			}
	    }
		// Taps always return false, even when they were acted upon.
		return false;
	}

	protected boolean isAcceptableUserInput()
	{
		// Input is accepted only in the idle state with no dialog showing. This blocks input
		// during slides, sends and error handling.
		return !mDialog.isShow() && getPc() == PC_MAIN;
	}

	protected void doBackButtonAction()
	{
		// Starts a screen transition, then switches to stage select; onClose then releases this
		// screen's resources.
		core.setTransition(0, 20);
		changePhase(AppMain.PHASE_STAGESELECT);
	}

	@Override protected boolean onKeyDown(int key)
	{
		switch (key)
		{
			// Key code 1 acts like the on-screen back button, with a cancel sound, and only under
			// the same input conditions.
			case 1:		// 戻るキー
				if (isAcceptableUserInput()){
					core.playSe(AppMain.SND_SE_CANCEL);
					doBackButtonAction();
				}
				break;
		}
		return false;
	}

	@Override protected void onDraw(Graphics g, int pc)
	{
		// The glasses flag offsets the character animation index.
		int glass = core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_GLASS);
		final DataCache dc = core.getApp().getDataCache();

		core.drawImage(g, dc.getImage(mDf.getId(DF_IMG_BG)), 0, 0);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_CAPTION_RANKING, POS_X_CAPTION, POS_Y_CAPTION, 0, 0);
		// The difficulty label uses mLevel as its animation frame, so frames 0 to 2 correspond to
		// the three levels.
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_LABEL_DIFFICULTY, POS_X_TITLE_CENTER, POS_Y_TITLE_CENTER, mLevel, 0);
		switch(pc){
			default:
				drawRanking(g, pc, 0, 0, mLevel);
				break;
			// During a slide both panels are drawn with the mover offset: the new level at the
			// mover position, and the old level shifted by mPrevLevelOx.
			case PC_RANKING_CHANGE:
				// 新しい方
				drawRanking(g, pc, mMv.getX(), mMv.getY(), mLevel);
				// 前の方
				drawRanking(g, pc, mMv.getX() + mPrevLevelOx, mMv.getY(), mPrevLevel);

				break;
		}
		// The character frame follows core.gCounter, so it animates continuously in every state.
		dc.getSlice(mDf.getId(DF_IMG_CH)).drawAnime(g, glass + 0, POS_X_CH_POSX, POS_Y_CH_POSY, core.gCounter, 0);

		// The message window always shows mLevel, which during a slide is already the incoming
		// level.
		drawMsgWin(g, pc, POS_X_MSG_WIN, POS_Y_MSG_WIN, mLevel);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_BTN_RANKING, POS_X_BTN_RANKING, POS_Y_BTN_RANKING, 0, 0);

	}

	private void drawRanking(Graphics g, int pc, int ox, int oy, int level){
		final DataCache dc = core.getApp().getDataCache();
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_RANKING_WINDOW_TOP, ox + 160, oy + 74, 0, 0);
		g.setColor(0xFFFFFF);
		// Alpha 204 of 255, about 80% opacity, lets the background show through the list panel.
		// Alpha is reset to 255 afterwards so later drawing is opaque.
		g.setAlpha(204);
		g.fillRect(ox + POS_X_RANKING_WIN_IN, POS_Y_RANKING_WIN_IN, POS_W_RANKING_WIN_IN, POS_H_RANKING_WIN_IN);
		g.setAlpha(255);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_RANKING_WINDOW_BOTTOM, ox + 160, oy + 319, 0, 0);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_ARROW, ox + 160, oy + 204, 0, 0);

        g.setColor(AppMain.COLOR_MESSAGE);
        // Reads the ten prebuilt strings for this level starting at level * 10, so drawing does no
        // database lookups for the list.
        int rcdS = getDbRankingStart(level);
        for(int i=0;i<10;i++)
        	core.drawString(g, mStrRanking[rcdS + i],
					ox + POS_X_RANKING_LIST,
					oy + POS_Y_RANKING_LIST + (i * (POS_H_RANKING_LIST + POS_L_RANKING_LIST)),
					65
			);
	}
	private void drawMsgWin(Graphics g, int pc, int ox, int oy, int level){
		final DataCache dc = core.getApp().getDataCache();
		// The window is placed at x = ox + 104. With the ox of 4 used by onDraw, the best-record
		// text lands at (108, 388).
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_RESULT_IF_MESSAGE_WINDOW, ox + 104, 348, 0, 0);
        g.setColor(AppMain.COLOR_MESSAGE);
        core.drawString(g, mStrBestTime,
        			ox + POS_X_MSG_BEST_CLEAR,
        			oy + POS_Y_MSG_BEST_CLEAR,
        			65
        	);
	}

	@Override protected void onDrawOverlay(Graphics g, int pc)
	{
	}

	/**
	 * Set to 0 on a transport error and to the server result code otherwise; no shown code reads
	 * it.
	 */
	private int mErrorCode;
}
