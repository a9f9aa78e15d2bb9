/*
 * Runs the game-play phase as a program-counter state machine. onOpen loads images and sounds,
 * builds the SkeletonSystem and Dialog children, restores a saved game when one exists and picks
 * the first pc. onProc then steps through the start countdown, stage generation, play and the
 * clear effect, and onDrawOverlay draws whatever the current pc shows. onEvent turns system, menu
 * and dialog events into pc jumps, saves, retries and phase changes, keeping the shown dialog in
 * mDialogId so a later Yes or cancel knows what it answers. Play time is kept by startTimer,
 * stopTimer and getElapsedTime across suspends and saves.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.SkeletonMenu;
import com.pelreren.app.component.SkeletonSystem;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.DataInputStreamEx;
import com.pelreren.app.tools.DataOutputStreamEx;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PhaseGame extends PhaseBase {
	// Constants
	private final int PC_START_EFFECT_INI = 0;
	/**
	 * PC_START_EFFECT_00 to _03 show animations 1 to 4 of the start-count image, because onProc
	 * and onDrawOverlay index it by pc - PC_START_EFFECT_00 + 1; PC_START_EFFECT_10 plays
	 * animation 0 between counts.
	 */
	private final int PC_START_EFFECT_00  = 1;
	private final int PC_START_EFFECT_01  = 2;
	private final int PC_START_EFFECT_02  = 3;
	private final int PC_START_EFFECT_03  = 4;
	private final int PC_START_EFFECT_04  = 5;
	private final int PC_START_EFFECT_10  = 6;
	/**
	 * Each *_INI state does its setup in a single frame and joins the next value, which then idles
	 * until an event or a finished animation moves on.
	 */
	private final int PC_MAIN_INI         = 16;
	private final int PC_MAIN             = 17;
	private final int PC_GENERATE_INI     = 18;
	private final int PC_GENERATE         = 19;
	/**
	 * PC_CLEAR_EFFECT_01 uses clear animation pc - PC_CLEAR_EFFECT_01, which is animation 0.
	 */
	private final int PC_CLEAR_EFFECT_INI = 32;
	private final int PC_CLEAR_EFFECT_00  = 33;
	private final int PC_CLEAR_EFFECT_01  = 34;
	/**
	 * Event ids set on the children, so onEvent can tell the game system's events from the
	 * dialog's.
	 */
	private final int EVID_GAME_SYS = 0;
	private final int EVID_DIALOG   = 1;
	/**
	 * Slot indices into mDf; DF_IMG_START and DF_IMG_BG share slot 0, and DF_MAX_NUM is the slot
	 * count given to init.
	 */
	private final int DF_IMG_START        = 0;
	private final int DF_IMG_BG           = 0;
	private final int DF_IMG_IF           = 1;
	private final int DF_IMG_BG_EFFECT    = 2;
	private final int DF_IMG_EFFECT_START = 3;
	private final int DF_IMG_EFFECT_CLEAR = 4;
	private final int DF_MAX_NUM            = 5;
	
	private final int GAME_BG_EFFECT_POSY = 40;
	
	// Members
	private DataFrame         mDf = null;
	private SkeletonSystem    gameSys = null;
	private Dialog            mDialog = null;
	/**
	 * Wall-clock milliseconds when the timer last started; meaningful only while mIsTimerTick is
	 * true.
	 */
	private int mStartTime = 0;
	/**
	 * Time in milliseconds already counted before mStartTime, also restored from and written to
	 * the continue data.
	 */
	private int mElapsedTime = 0;
	/**
	 * Set only in ranking mode, on suspend, for the clock check in onResume.
	 */
	private int mSuspendTime = 0;
	private boolean mIsTimerTick = false;
	private boolean mIsAcceptableUserInput = false;
	/**
	 * Overlay alpha from 0 to 255, faded by the start and clear effects.
	 */
	private int mAlpha = 255;
	/**
	 * Frame counter for the effect animation of the current pc, compared with its animation
	 * length.
	 */
	private int mTimer = 0;
	/**
	 * Count state to join once PC_START_EFFECT_10 finishes.
	 */
	private int mNextPc;
	/**
	 * The dialog last shown; the dialog-answer branch of onEvent switches on it.
	 */
	private int mDialogId;
	
	/* (非 Javadoc)
	 * @see com.pelreren.fw.PhaseBase#onOpen()
	 */
	@Override
    protected void onOpen() {
		// Images load into the slots named by the DF_IMG_* constants; onDraw and onDrawOverlay
		// look them up through mDf.getId.
		mDf = new DataFrame(super.core, super.core.getApp().getDataCache());
		mDf.init(DF_MAX_NUM);
		super.core.usePackFile("game.dcz");
		mDf.loadData(DF_IMG_BG,        1, "game_bg");
		mDf.loadData(DF_IMG_IF,        1, "game_if_time");
		mDf.loadData(DF_IMG_BG_EFFECT, 1, "game_bg_effect");
		mDf.loadData(DF_IMG_EFFECT_START, 1, "game_if_effect_count");
		mDf.loadData(DF_IMG_EFFECT_CLEAR, 1, "game_if_effect_clear");
		super.core.openSound(AppMain.SND_JNG_CLEAR, "clear.ogg");
		
		// BGMはまだ鳴らさない
		super.core.stopBgm();
		
		// ゲームシステムを初期化
		gameSys = new SkeletonSystem();
		gameSys.setEventId(EVID_GAME_SYS);
		super.add(gameSys);
		gameSys.setPos(0, 0, 320, 480);
		gameSys.visible(true);
		// The system is visible but takes no input until PC_MAIN_INI or PC_GENERATE_INI enables
		// it.
		gameSys.enable(false);

		// ダイアログを準備
		mDialog = new Dialog();
		super.add(mDialog);
		mDialog.setEventId(EVID_DIALOG);
		
		// パック済みリソースのロードを開始
		boolean isContinue = true;
		super.core.usePackFile("game.dcz");
		
		// Each mode opens its own music into the SND_BGM slot; challenge loads a fixed stage by
		// gStage, while free and ranking generate one from gLevel.
		switch (super.core.getApp().gGameMode) {
		case AppMain.GAME_MODE_CHALLENGE:
		{
			super.core.openSound(AppMain.SND_BGM, "challange.ogg");
			
			// 中断データロード
			if ((isContinue = this.loadContinueData(AppMain.CONTINUE_DATA_CHALLENGE)) == false) {
				// ステージを準備
				gameSys.loadStage(super.core.getApp().gStage);
			}
			break;
		}
		case AppMain.GAME_MODE_FREE:
		{
			super.core.openSound(AppMain.SND_BGM, "free.ogg");
			
			// 中断データロード
			if ((isContinue = this.loadContinueData(AppMain.CONTINUE_DATA_FREE)) == false) {
				// ステージを生成
				gameSys.generateStage(super.core.getApp().gLevel);
			}
			break;
		}
		case AppMain.GAME_MODE_RANKING:
		{
			super.core.openSound(AppMain.SND_BGM, "ranking.ogg");
			
			// Ranking mode never resumes from a save and never writes one (see DB_DIALOG_GAME_EXIT).
			isContinue = false;
			// ステージを生成
			gameSys.generateStage(super.core.getApp().gLevel);
			break;
		}
		default:
			break;
		}
		
		// ゲームモードに応じてヒント設定を制御
		if (super.core.getApp().gGameMode != AppMain.GAME_MODE_RANKING) {
			// Hints are on only when the hint flag is zero, and never in ranking mode; the menu's
			// EVENT_CLOSE applies the same rule again.
			gameSys.setUseHint(super.core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_HINT) == 0);
		}
		else {
			gameSys.setUseHint(false);
		}

		// The back button stays hidden and taps are refused until PC_MAIN_INI.
		super.core.getApp().visibleBackButton(false);
		mIsAcceptableUserInput = false;
		
		// A restored game skips countdown and generation; a new challenge stage starts the
		// countdown, and a new free or ranking stage first generates, after which EVENT_GENERATED
		// joins the countdown.
		if (isContinue) {
			super.gotoPc(PC_MAIN_INI);
		}
		else {
			// ゲームモードに応じて開始PCを制御
			if (super.core.getApp().gGameMode == AppMain.GAME_MODE_CHALLENGE) {
				super.gotoPc(PC_START_EFFECT_INI);
			}
			else {
				super.gotoPc(PC_GENERATE_INI);
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see com.pelreren.fw.PhaseBase#onClose()
	 */
	@Override
    protected void onClose() {
		// Pairs with openSound(AppMain.SND_JNG_CLEAR) in onOpen.
		super.core.closeSound(AppMain.SND_JNG_CLEAR);
		// The children are only dropped here; mDf is the one holder that is released.
		if (mDialog != null) {
			mDialog = null;
		}
		if (gameSys != null) {
			gameSys = null;
		}
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}
	
	/**
	 * Reads the layout saveContinueData writes: byte gStage, byte gLevel, int elapsed
	 * milliseconds, then the system's own data. Returns true only when the file exists and every
	 * read succeeds; the file is then deleted, so a save resumes once. gStage and gLevel are set
	 * before deserialize runs, so on a false return they may already hold the saved values.
	 */
	private boolean loadContinueData(String filename) {
		Log.d("中断データをロードします");
		
		if (super.core.fileExists(filename + ".inf")) {
			Log.d("中断データがありました。ロードします");
			
			byte[] buffer = super.core.getFile(filename + ".inf");
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			DataInputStreamEx ds = new DataInputStreamEx(bis);
			try {
				// 中断データ先頭にステージ番号
				super.core.getApp().gStage = ds.readByte();
				super.core.getApp().gLevel = ds.readByte();
				// 経過時間を読み込む
				mElapsedTime = ds.readInt();
				
				// 各ゲームシステムから中断データを読み込む
				if (!gameSys.deserialize(ds)) return false;
				
				// 読み込み完了したので中断データ削除
				super.core.deleteRecord(filename + ".inf");
			} catch (IOException e) {
				Log.d("中断データ読み込み失敗");
				return false;
			}
			finally {
				try {
					ds.close();
				} catch (IOException e) {
				}
			}
		}
		else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes gStage and gLevel as single bytes, the elapsed time including any running interval,
	 * then the system data, in the order loadContinueData reads them back.
	 */
	private boolean saveContinueData(String filename) {
		Log.d("中断データをセーブします");
		
		ByteArrayOutputStream bos = null;
		DataOutputStreamEx dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStreamEx(bos);
			
			// 中断データ先頭にステージ番号
			dos.writeByte(super.core.getApp().gStage);
			dos.writeByte(super.core.getApp().gLevel);
			// 経過時間を保存
			dos.writeInt(this.getElapsedTime());
			
			// ゲームシステムの中断データを書き込む
			if (!gameSys.serialize(dos)) return false;
			
			// 中断データ書き込み
			super.core.saveRecord(filename + ".inf", bos.toByteArray());
			// dos.size() gives the number of bytes written to the record.
			Log.d(String.format("中断データの保存サイズは %d", dos.size()));
		} catch (IOException e) {
			Log.d("中断データ保存失敗");
			return false;
		}
		finally {
			try {
				dos.close();
			}
			catch (IOException e) {
			}
		}
		return true;
	}
	
	/**
	 * While running, elapsed time is now - mStartTime + mElapsedTime: started at 10000 with 2000
	 * already counted, a reading at 13500 gives 5500. Results below zero, such as after the clock
	 * moves backwards, or at or above TIME_LIMIT are clamped to TIME_LIMIT.
	 */
	private int getElapsedTime() {
		int elapsedTime;
		if (mIsTimerTick) {
			elapsedTime = Util.currentTimeMillis() - mStartTime + mElapsedTime;
		}
		else {
			elapsedTime = mElapsedTime;
		}
		if (elapsedTime < 0 || elapsedTime >= AppMain.TIME_LIMIT) {
			elapsedTime = AppMain.TIME_LIMIT;
		}
		
		return elapsedTime;
	}
	
	/**
	 * Does nothing while running, so a repeated call never moves mStartTime.
	 */
	private void startTimer() {
		if (mIsTimerTick == false) {
			mStartTime = Util.currentTimeMillis();
			mIsTimerTick = true;
		}
	}
	
	/**
	 * Folds the running interval into mElapsedTime; getElapsedTime must be read before the flag is
	 * cleared, or the interval would be lost.
	 */
	private void stopTimer() {
		if (mIsTimerTick) {
			mElapsedTime = this.getElapsedTime();
			mIsTimerTick = false;
		}
	}


	/* (非 Javadoc)
	 * @see com.pelreren.fw.PhaseBase#onProc(int)
	 */
	@Override
    protected void onProc(int pc) {
		DataCache dc = super.core.getApp().getDataCache();

		switch (pc) {
		// 開始エフェクト
		case PC_START_EFFECT_INI:
		{
			// Waits while the transition state is 2; once past it, the first count sound plays and
			// animation 0 runs in PC_START_EFFECT_10 before PC_START_EFFECT_00.
			if (core.getTransState() != 2) {
				mTimer = 0;
				
				super.core.playSe(AppMain.SND_SE_COUNT);
				super.joinPc(PC_START_EFFECT_10);
				mNextPc = PC_START_EFFECT_00 + 0;
			}
			break;
		}
		case PC_START_EFFECT_00:
		case PC_START_EFFECT_01:
		case PC_START_EFFECT_02:
		{
			// Advances once mTimer reaches the length of this count's animation, resetting mTimer
			// for the next one.
			if (mTimer < dc.getSlice(mDf.getId(DF_IMG_EFFECT_START)).getAnimeLength(pc-PC_START_EFFECT_00+1)) {
				mTimer++;
			}
			else {
				mTimer = 0;
				
				// PC_START_EFFECT_00 and _01 return through PC_START_EFFECT_10 with another count
				// sound, while _02 goes straight on, giving the order 10, 00, 10, 01, 10, 02, 03,
				// 04.
				if (pc < PC_START_EFFECT_02) {
					super.core.playSe(AppMain.SND_SE_COUNT);
					super.joinPc(PC_START_EFFECT_10);
					mNextPc = pc + 1;
				}
				else {
					super.joinPc(PC_START_EFFECT_03);
				}
			}
			break;
		}
		case PC_START_EFFECT_03:
		{
			if (mTimer < dc.getSlice(mDf.getId(DF_IMG_EFFECT_START)).getAnimeLength(pc-PC_START_EFFECT_00+1)) {
				mTimer++;
			}
			else {
				// Full alpha here is the starting point for the fade in PC_START_EFFECT_04.
				mAlpha = 255;
				super.joinPc(PC_START_EFFECT_03 + 1);
			}
			break;
		}
		case PC_START_EFFECT_04:
		{
			// Fades 32 per frame: 255, 223, ... 31, then -1 is clamped to 0 on the eighth frame
			// and play begins.
			mAlpha -= 32;
			if (mAlpha < 0) {
				mAlpha = 0;
				super.gotoPc(PC_MAIN_INI);
			}
			break;
		}
		case PC_START_EFFECT_10:
		{
			if (mTimer < dc.getSlice(mDf.getId(DF_IMG_EFFECT_START)).getAnimeLength(0)) {
				mTimer++;
			}
			else {
				mTimer = 0;
				super.joinPc(mNextPc);
			}
			break;
		}
		// Turns on board, menu and number input, starts the timer and music, and shuts off the
		// generator.
		case PC_MAIN_INI:
		{
			core.getApp().visibleBackButton(true);
			mIsAcceptableUserInput = true;
			this.startTimer();
			mAlpha = 255;
			super.core.playBgm(AppMain.SND_BGM);
			gameSys.enable(true);
			gameSys.enableBoard(true);
			gameSys.enableMenu(true);
			gameSys.enableInputNum(true);
			gameSys.enableGenerator(false);

			super.joinPc(PC_MAIN);
			break;
		}
		// Play idles here; onDrawOverlay draws nothing in this state.
		case PC_MAIN:
			break;
		// Only the generator runs; input stays refused until EVENT_GENERATED starts the countdown.
		case PC_GENERATE_INI:
		{
			core.getApp().visibleBackButton(false);
			mIsAcceptableUserInput = false;
			gameSys.enable(true);
			gameSys.enableBoard(false);
			gameSys.enableMenu(false);
			gameSys.enableInputNum(false);
			gameSys.enableGenerator(true);
			
			super.joinPc(PC_GENERATE);
			break;
		}
		case PC_GENERATE:
			break;
			
		// ゲームクリアエフェクト
		case PC_CLEAR_EFFECT_INI:
		{
			// Input and the system stop before the fade, and alpha starts at 0 for the fade-in
			// below.
			core.getApp().visibleBackButton(false);
			mIsAcceptableUserInput = false;
			gameSys.enable(false);
			super.core.stopBgm();
			mAlpha = 0;
			super.joinPc(PC_CLEAR_EFFECT_INI + 1);
			break;
		}
		case PC_CLEAR_EFFECT_00:
		{
			// Fades in 8 per frame: 0 to 248 over 31 frames, then 256 on the 32nd meets the limit,
			// plays the jingle and moves to PC_CLEAR_EFFECT_01.
			mAlpha += 8;
			if (mAlpha >= 255) {
				super.core.playJingle(AppMain.SND_JNG_CLEAR);
				mAlpha = 255;
				
				mTimer = 0;
				super.joinPc((pc-PC_CLEAR_EFFECT_00 + 1) + PC_CLEAR_EFFECT_00);
			}
			break;
		}
		case PC_CLEAR_EFFECT_01:
		{
			// When the clear animation ends, the phase changes to the result phase.
			if (mTimer < dc.getSlice(mDf.getId(DF_IMG_EFFECT_CLEAR)).getAnimeLength(pc-PC_CLEAR_EFFECT_01)) {
				mTimer++;
			}
			else {
				super.core.setTransition(0, 20);
				super.changePhase(AppMain.PHASE_RESULT);
			}
			break;
		}
		default:
			break;
		}
	}
	
    /* (非 Javadoc)
     * @see com.pelreren.fw.PhaseBase#onEvent(int, int, int)
     */
    @Override
    protected boolean onEvent(int evid, int wParam, int lParam) {
    	switch (evid) {
		case EVID_GAME_SYS:
			switch (wParam) {
			case SkeletonMenu.EVID_BUTTON + SkeletonMenu.BUTTON_OPTION:
				super.entry(AppMain.PHASE_OPTION);
				return true;
			case SkeletonSystem.EVENT_GENERATED:
				Log.d("[PhaseGame::onEvent] システムから生成完了のイベントが送信された。");
				super.joinPc(PC_START_EFFECT_INI);
				return true;
			case SkeletonSystem.EVENT_CLEAR:
			{
				// クリア処理
				this.stopTimer();
				// stopTimer runs first so the recorded time is frozen. Challenge keys the best
				// time by gStage, free and ranking by gLevel, each in its own table, and the old
				// best is kept in gPrevBestTime before it is overwritten.
				super.core.getApp().gLastClearTime = this.getElapsedTime();
				switch (super.core.getApp().gGameMode) {
				case AppMain.GAME_MODE_CHALLENGE:
					Log.d(String.format("チャレンジモードをクリアしました。クリアタイムをセーブします"));
					
					// 直前ベストタイムを記憶しておく
					super.core.getApp().gPrevBestTime = super.core.getApp().getStageClearTime(super.core.getApp().gStage);
					// ベストタイムを更新する
					super.core.getApp().setStageClearTime(super.core.getApp().gStage, super.core.getApp().gLastClearTime);
					break;
				case AppMain.GAME_MODE_FREE:
					Log.d(String.format("フリーモードをクリアしました。クリアタイムをセーブします"));
					
					// 直前ベストタイムを記憶しておく
					super.core.getApp().gPrevBestTime = super.core.getApp().getLevelClearTime(super.core.getApp().gLevel);
					// ベストタイムを更新する
					super.core.getApp().setLevelClearTime(super.core.getApp().gLevel, super.core.getApp().gLastClearTime);
					break;
				case AppMain.GAME_MODE_RANKING:
					Log.d(String.format("ランキングモードをクリアしました。クリアタイムをセーブします"));
					
					// 直前ベストタイムを記憶しておく
					super.core.getApp().gPrevBestTime = super.core.getApp().getRankingClearTime(super.core.getApp().gLevel);
					// ベストタイムを更新する
					super.core.getApp().setRankingClearTime(super.core.getApp().gLevel, super.core.getApp().gLastClearTime);
					break;
				}
				super.joinPc(PC_CLEAR_EFFECT_INI);
				return true;
			}
			// Each menu button disables the system while its dialog shows; the cancel branch below
			// enables it again.
			case SkeletonMenu.EVID_BUTTON + SkeletonMenu.BUTTON_SAVE:
				// メニュー
				gameSys.enable(false);
				mDialogId = DbH.DB_DIALOG_GAME_EXIT;
				mDialog.setDialog(mDialogId);
				mDialog.show();
				return true;
			case SkeletonMenu.EVID_BUTTON + SkeletonMenu.BUTTON_RETRY:
				// リセット
				gameSys.enable(false);
				mDialogId = DbH.DB_DIALOG_RETRY;
				mDialog.setDialog(mDialogId);
				mDialog.show();
				return true;
			case SkeletonMenu.EVID_BUTTON + SkeletonMenu.BUTTON_GIVEUP:
				// ギブアップ
				gameSys.enable(false);
				switch (super.core.getApp().gGameMode) {
				case AppMain.GAME_MODE_CHALLENGE:
					mDialogId = DbH.DB_DIALOG_GAME_GIVEUP_CHALLENGE;
					break;
				case AppMain.GAME_MODE_FREE:
					mDialogId = DbH.DB_DIALOG_GAME_GIVEUP_FREE;
					break;
				case AppMain.GAME_MODE_RANKING:
					mDialogId = DbH.DB_DIALOG_GAME_GIVEUP_RANKING;
					break;
				}
				mDialog.setDialog(mDialogId);
				mDialog.show();
				return true;
			case SkeletonMenu.EVID_BUTTON + SkeletonMenu.BUTTON_CHECK:
				// 回答チェック
				gameSys.enable(false);
				mDialogId = DbH.DB_DIALOG_GAME_ANS_CHECK;
				mDialog.setDialog(mDialogId);
				mDialog.show();
				return true;
			case SkeletonMenu.EVENT_CLOSE:
				if (super.core.getApp().gGameMode != AppMain.GAME_MODE_RANKING) {
					gameSys.setUseHint(super.core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_HINT) == 0);
				}
				else {
					gameSys.setUseHint(false);
				}
				return true;
			}
			// 未処理のパラメータはダイアログと同じ処理へ
		case EVID_DIALOG:
			// BUTTON_YES acts on mDialogId; any other answer takes the cancel branch.
			switch (wParam) {
			case Dialog.BUTTON_YES:
			{
				switch (mDialogId) {
				case DbH.DB_DIALOG_RETRY:
					{
						Log.d("リトライします");
						// Resets the stage and restarts the count at zero by setting mStartTime to
						// now and clearing mElapsedTime.
						gameSys.resetStage();
						mDialog.hidden();
						gameSys.closeMenu();

						mStartTime = Util.currentTimeMillis();
						mElapsedTime = 0;

						gameSys.enable(true);
					}
					break;
				case DbH.DB_DIALOG_GAME_EXIT:
					{
						// 中断データのセーブ
						switch (super.core.getApp().gGameMode) {
						case AppMain.GAME_MODE_CHALLENGE:
							Log.d("チャレンジモードの中断データをセーブします");
							this.saveContinueData(AppMain.CONTINUE_DATA_CHALLENGE);
							break;
						case AppMain.GAME_MODE_FREE:
							Log.d("フリーモードの中断データをセーブします");
							this.saveContinueData(AppMain.CONTINUE_DATA_FREE);
							break;
						case AppMain.GAME_MODE_RANKING:
							Log.d("ランキングモードの中断データをセーブします");
							break;
						}
						super.core.setTransition(0, 20);
						super.changePhase(AppMain.PHASE_MENU);
						break;
					}
				case DbH.DB_DIALOG_GAME_GIVEUP_FREE:
				case DbH.DB_DIALOG_GAME_GIVEUP_RANKING:
				case DbH.DB_DIALOG_GAME_GIVEUP_CHALLENGE:
					{
						Log.d("ギブアップします");
						super.core.setTransition(0, 20);
						super.changePhase(AppMain.PHASE_STAGESELECT);
						break;
					}
				case DbH.DB_DIALOG_GAME_ANS_CHECK:
					Log.d("回答チェックします");
					gameSys.checkAnswer();
					mDialog.hidden();
					gameSys.closeMenu();
					gameSys.enable(true);
					break;
				}
			}
			break;
			
			// キャンセル系
			default:
				// The time-error dialog leaves the phase on any non-Yes answer; other dialogs just
				// close and give the system back its input.
				switch (mDialogId) {
				case DbH.DB_DIALOG_GAME_ERROR_TIME:
					Log.d("不正なので終了");
					super.core.setTransition(0, 20);
					super.changePhase(AppMain.PHASE_STAGESELECT);
					break;
				default:
					mDialog.hidden();
					gameSys.enable(true);
					break;
				}
				break;
			}
			break;
		default:
			break;
		}
    	// Every event is reported as handled, whichever branch ran.
    	return true;
    }
    
	@Override
    protected boolean onTap(int x, int y) {
		// The back-button area only responds while input is acceptable.
		if (this.isAcceptableUserInput() == true) {
			if (super.core.getApp().checkBackButtonRange(x, y)) {
				super.core.playSe(AppMain.SND_SE_CANCEL);
				doBackButtonAction();
				return true;
			}
		}
		return false;
	}
	
	protected boolean isAcceptableUserInput() {
		// Input is accepted only after PC_MAIN_INI and while no dialog is showing.
		return (mIsAcceptableUserInput == true) && !mDialog.isShow();
	}
	
	protected void doBackButtonAction() {
		gameSys.enable(false);
		// Ranking offers give-up, since it keeps no continue data; the other modes offer exit with
		// save.
		if (super.core.getApp().gGameMode == AppMain.GAME_MODE_RANKING) {
			mDialogId = DbH.DB_DIALOG_GAME_GIVEUP_RANKING;
		}
		else {
			mDialogId = DbH.DB_DIALOG_GAME_EXIT;
		}
		mDialog.setDialog(mDialogId);
		mDialog.show();
	}

	/* (非 Javadoc)
	 * @see com.pelreren.fw.PhaseBase#onKeyDown(int)
	 */
	@Override
    protected boolean onKeyDown(int keyCode) {
		switch (keyCode) {
		// Key code 1 acts like the back button; false is returned for every key.
		case 1:
			if (this.isAcceptableUserInput() == true) {
				// メニュー
				super.core.playSe(AppMain.SND_SE_CANCEL);
				doBackButtonAction();
			}
			break;
		default:
			break;
		}
		
		return false;
	}
	
	/* (非 Javadoc)
	 * @see com.pelreren.fw.PhaseBase#onSuspend()
	 */
	@Override
    protected void onSuspend() {
		if (super.core.getApp().gGameMode != AppMain.GAME_MODE_RANKING) {
			// Outside ranking, suspended time is not counted. In ranking, mStartTime is left
			// alone, so suspended time still counts.
			this.stopTimer();
		} else {
			// In ranking mode the timer keeps running through a suspend; only the wall-clock moment is
			// kept so onResume can spot a clock set backwards.
			mSuspendTime = Util.currentTimeMillis(); 
		}
	}
	
	/* (非 Javadoc)
	 * @see com.pelreren.fw.PhaseBase#onResume()
	 */
	@Override
    protected void onResume() {
		if (super.core.getApp().gGameMode != AppMain.GAME_MODE_RANKING) {
			// Restarts only in PC_MAIN; during countdown or generation PC_MAIN_INI starts the
			// timer later.
			if (super.getPc() == PC_MAIN) {
				this.startTimer();
			}
		}
		else {
			// A clock earlier than at suspend shows DB_DIALOG_GAME_ERROR_TIME, and any answer to it leaves
			// the phase through changePhase(AppMain.PHASE_STAGESELECT).
			if (mSuspendTime > Util.currentTimeMillis()) {
				// 不正なので終了
				mDialogId = DbH.DB_DIALOG_GAME_ERROR_TIME;
				mDialog.setDialog(mDialogId);
				mDialog.show();
				gameSys.closeMenu();
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see com.pelreren.fw.PhaseBase#onDraw(Graphics, int)
	 */
	@Override
    protected void onDraw(Graphics g, int pc) {
		DataCache dc = super.core.getApp().getDataCache();
		
		int bg = 0;
		// Background animation 0, 1 or 2 by mode; an unknown mode keeps 0.
		switch (super.core.getApp().gGameMode) {
		case AppMain.GAME_MODE_CHALLENGE:
			bg = 0;
			break;
		case AppMain.GAME_MODE_FREE:
			bg = 1;
			break;
		case AppMain.GAME_MODE_RANKING:
			bg = 2;
			break;
		default:
			break;
		}
		dc.getSlice(mDf.getId(DF_IMG_BG)).drawAnime(g, bg, 0, 0, super.core.gCounter, 0);
		
		// Read every frame, so the shown time runs live; hours, minutes and seconds are drawn as
		// two digits at x 70, 110 and 150, with colons at 98 and 138.
		int elapsedTime = this.getElapsedTime();
		int posy = 14;
		super.core.getApp().drawImageNum(g, dc.getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_GAME_IF_TIME_NUMBER, Util.getHourFromTime(elapsedTime),    70, posy, 2, 16, false);
		super.core.getApp().drawImageNum(g, dc.getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_GAME_IF_TIME_NUMBER, Util.getMinuteFromTime(elapsedTime),  110, posy, 2, 16, true);
		super.core.getApp().drawImageNum(g, dc.getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_GAME_IF_TIME_NUMBER, Util.getSecondsFromTime(elapsedTime), 150, posy, 2, 16, true);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_CORON,  98, posy, 0, 0);
		dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_CORON, 138, posy, 0, 0);
	}
	
	@Override
	protected void onDrawOverlay(Graphics g, int pc) {
		// The glasses flag is added to animation indices, selecting alternate clear and generator
		// animations.
		final int glass = super.core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_GLASS);
		
		switch (pc) {
		case PC_MAIN:
			break;
		default:
			DataCache dc = super.core.getApp().getDataCache();
			
			// Every overlay outside PC_MAIN draws at mAlpha, and alpha is reset to 255 afterwards
			// so later drawing is unaffected.
			g.setAlpha(mAlpha);
			switch (pc) {
			// 開始エフェクト
			case PC_START_EFFECT_INI:
				dc.getSlice(mDf.getId(DF_IMG_BG_EFFECT)).drawAnimeNoLoop(g, ResH.AN_GAME_BG_EFFECT_START, 0, GAME_BG_EFFECT_POSY, 0, 0);
				break;
			case PC_START_EFFECT_00:
			case PC_START_EFFECT_01:
			case PC_START_EFFECT_02:
			case PC_START_EFFECT_03:
			case PC_START_EFFECT_04:
				dc.getSlice(mDf.getId(DF_IMG_BG_EFFECT)).drawAnime(g, ResH.AN_GAME_BG_EFFECT_START, 0, GAME_BG_EFFECT_POSY, 0, 0);
				// Math.min keeps PC_START_EFFECT_04 on animation 4, so the last count frame stays
				// shown while it fades.
				dc.getSlice(mDf.getId(DF_IMG_EFFECT_START)).drawAnimeNoLoop(g, (Math.min(pc, PC_START_EFFECT_03) - PC_START_EFFECT_00) + 1, 160, 207, mTimer, 0);
				break;
			case PC_START_EFFECT_10:
				dc.getSlice(mDf.getId(DF_IMG_BG_EFFECT)).drawAnime(g, ResH.AN_GAME_BG_EFFECT_START, 0, GAME_BG_EFFECT_POSY, 0, 0);
				dc.getSlice(mDf.getId(DF_IMG_EFFECT_START)).drawAnimeNoLoop(g, ResH.AN_GAME_IF_EFFECT_COUNT, 160, 207, mTimer, 0);
				break;
			case PC_GENERATE:
				dc.getSlice(mDf.getId(DF_IMG_BG_EFFECT)).drawAnime(g, ResH.AN_GAME_BG_EFFECT_START, 0, GAME_BG_EFFECT_POSY, 0, 0);
				dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_QUESTION, 170, 75, super.core.gCounter, 0);
				if (gameSys.getGenerateProcess() != -1) {
					// The frame is the generate progress minus one; -1 from getGenerateProcess
					// shows frame 5. The glasses flag shifts the animation index.
					dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, glass + ResH.AN_GAME_IF_GENERATOR_GLASS, 160, 205, gameSys.getGenerateProcess() - 1, 0);
				}
				else {
					dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, glass + ResH.AN_GAME_IF_GENERATOR_GLASS, 160, 205, 5, 0);
				}
				break;
				
			// ゲームクリアエフェクト
			case PC_CLEAR_EFFECT_INI:
			case PC_CLEAR_EFFECT_00:
				// The clear background is drawn during the fade-in and the clear animation, driven
				// by the global frame counter.
				dc.getSlice(mDf.getId(DF_IMG_BG_EFFECT)).drawAnime(g, glass + ResH.AN_GAME_BG_EFFECT_CLEAR_GLASS, 0, GAME_BG_EFFECT_POSY, super.core.gCounter, 0);
				break;
			case PC_CLEAR_EFFECT_01:
				dc.getSlice(mDf.getId(DF_IMG_BG_EFFECT)).drawAnime(g, glass + ResH.AN_GAME_BG_EFFECT_CLEAR_GLASS, 0, GAME_BG_EFFECT_POSY, super.core.gCounter, 0);
				dc.getSlice(mDf.getId(DF_IMG_EFFECT_CLEAR)).drawAnimeNoLoop(g, ResH.AN_GAME_IF_EFFECT_CLEAR, 160, 300, mTimer, 0);
				break;
			default:
				break;
			}
			g.setAlpha(255);
			break;
		}
	}
}
