/*
 * Runs the screen where the player picks what to play: a horizontally scrolled strip of 100 stages
 * in challenge mode, or three difficulty icons in free and ranking modes. onOpen loads the images,
 * sound and two DB tables into a DataFrame, builds the scroller (challenge mode only) and two
 * trial dialogs, then starts the state machine at PC_START_INI. onProc moves through paired *_INI
 * and running states chosen by the game mode, while onTap, onKeyDown and onEvent act only in the
 * running selection states. They change mIdx, the selection index shared by every method, and
 * refresh mStrBestTime through setBestTime, which onDraw and drawMsgWin then render. Confirming
 * writes mIdx into the app's gStage or gLevel and switches to the game phase; the ranking button
 * opens the ranking phase and back returns to the menu.
 */
package com.pelreren.app;

import android.app.Activity;
import android.content.Intent;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.Scroller;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

import jp.co.sega.skeleton.google.monthly.GoogleSubscriptions;

public class PhaseStageSelect extends PhaseBase {
    
    // PcList
    public final int PC_START_INI               = 0;
    public final int PC_START                   = PC_START_INI + 1;
    public final int PC_END_INI                 = PC_START_INI + 4;
    public final int PC_END                     = PC_START_INI + 5;
    public final int PC_END_SELECT_INI          = PC_START_INI + 6;
    public final int PC_END_SELECT              = PC_START_INI + 7;
    public final int PC_STAGESELECT_INI         = PC_START_INI + 17;
    public final int PC_STAGESELECT             = PC_START_INI + 18;
    public final int PC_LEVELSELECT_INI         = PC_START_INI + 33;
    public final int PC_LEVELSELECT             = PC_START_INI + 34;
    public final int PC_RANKING_INI             = PC_START_INI + 49;
    public final int PC_RANKING                 = PC_START_INI + 50;
    public final int PC_RANKING_CONFIRM_INI     = PC_START_INI + 51;
    public final int PC_RANKING_CONFIRM         = PC_START_INI + 52;
    
    // ポジション
    private final int POS_X_MSG_WIN = 7;
    private final int POS_Y_MSG_WIN = 261;
    private final int POS_W_MSG_WIN = 190;
    private final int POS_H_MSG_WIN = 200;
    private final int POS_X_MSG_MSG = 12;
    private final int POS_Y_MSG_MSG = 266;
    private final int POS_W_MSG_MSG = 180;
    private final int POS_H_MSG_MSG = 190;
    private final int POS_X_MSG_LEVEL_TITLE = 16;
    private final int POS_Y_MSG_LEVEL_TITLE = 367;
    private final int POS_X_MSG_LEVEL_ICON = 32;
    private final int POS_Y_MSG_LEVEL_ICON = 385;
    private final int POS_X_MSG_BEST_TIME_TITLE = 16;
    private final int POS_Y_MSG_BEST_TIME_TITLE = 417;
    private final int POS_X_MSG_BEST_TIME = 32;
    private final int POS_Y_MSG_BEST_TIME = 437;
    private final int POS_X_CH_POSX = 270;
    private final int POS_Y_CH_POSY = 480;
    private final int POS_X_ICON_EASY = 60;
    private final int POS_Y_ICON_EASY = 145;
    private final int POS_X_ICON_NORMAL = 160;
    private final int POS_Y_ICON_NORMAL = 145;
    private final int POS_X_ICON_HARD = 260;
    private final int POS_Y_ICON_HARD = 145;
    private final int POS_W_ICON_LEVEL = 70;
    private final int POS_H_ICON_LEVEL = 70;
    private final int POS_X_ICON_STAGE = 65;
    private final int POS_Y_ICON_STAGE = 150;
    private final int POS_H_ICON_STAGE = 40;
    private final int POS_C_ICON_STAGE = 100;
    private final int POS_X_BTN_RANKING = 108;
    private final int POS_Y_BTN_RANKING = 228;
    private final int POS_W_BTN_RANKING = 128;
    private final int POS_H_BTN_RANKING = 42;
    
    // データフレーム
    private final int DF_IMG_START = 0;
    private final int DF_IMG_BG = DF_IMG_START + 0;
    private final int DF_IMG_IF = DF_IMG_START + 1;
    private final int DF_IMG_CH = DF_IMG_START + 2;
    private final int DF_IMG_CMN_IF = DF_IMG_START + 3;
    private final int DF_IMG_END = DF_IMG_START + 4;
    private final int DF_DB_START = DF_IMG_END;
    private final int DF_DB_STRING = DF_DB_START + 0;
    private final int DF_DB_STAGE = DF_DB_START + 1;
    private final int DF_MAX_NUM = DF_DB_START + 2;
    
    private static final int TRIAL_PLAY_FREE_STAGE_NUM = 1; // 体験版でプレイ可能な難易度数
    /**
     * Stage indices at or above 3 (shown as stage 4 onward, since labels are i + 1) are locked in
     * trial builds by onOpen, onTap, onDraw and drawMsgWin alike.
     */
    public static final int TRIAL_PLAY_CHALLENGE_STAGE_NUM = 3; // 体験版でプレイ可能なステージ数
    private DataFrame mDf = null;
    /**
     * Cached text for the selected entry, rebuilt by setBestTime whenever the selection may change
     * and only read while drawing, so drawing never queries clear times.
     */
    private String mStrBestTime;
    private Scroller mScroller = null;
    /**
     * Means a stage index 0..99 in challenge mode and a difficulty 0..2 (easy, normal, hard) in
     * free and ranking modes; the running states and drawing all read it.
     */
    private int mIdx = 0;
    
    // 体験版
    private static final int TRIAL_FREE_PLAY_MAX        = 3;
    /**
     * Passed to the dialogs through setEventId and received back as eventId in onEvent, with the
     * pressed button in wParam.
     */
    public final int EVID_DIALOG_TRIAL_END              = 0;
    public final int EVID_DIALOG_BUY_INFO               = 1;
    private Dialog dialogTrialEnd = null;               // [お知らせ画面]  体験版プレイ回数終了表示
    private Dialog dialogBuyInfo = null;                // [ダイアログ]購入かどうか問い合わせ
    
    @Override
    protected void onOpen() {

        Log.i("[PhaseStageSelect::onOpen]");
        
        // メモリー管理呼び出し
        mDf = new DataFrame(core, core.getApp().getDataCache());
        // Six slots are reserved: images at indices 0..3 and the string and challenge DB tables at
        // 4 and 5; every loadData index below must stay under DF_MAX_NUM.
        mDf.init(DF_MAX_NUM);
        
        // The scroller exists only in challenge mode, and PC_STAGESELECT, the only state that
        // reads it, is reached only in that mode, so those reads never see null.
        if (core.getApp().gGameMode == AppMain.GAME_MODE_CHALLENGE) {
            // スクロール
            mScroller = new Scroller();
            add(mScroller);
            mScroller.enable(true);
            mScroller.visible(true);
            mScroller.setPos(0, 54, 320, 190);
            // 10030 wide holds 100 stage icons at the 100-pixel spacing used in onDraw plus a
            // small margin.
            mScroller.setContentsSize(10030, mScroller.getHeight());
            mScroller.visibleScrollBar(false, false);
            // Stops at the first stage whose state is STAGE_STATE_ENABLE. If none has it, mIdx ends at 100.
            for (mIdx = 0; mIdx < 100; mIdx++) {
                if (core.getApp().getStageState(mIdx) == AppMain.STAGE_STATE_ENABLE) {
                    break;
                }
            }
            // In trial builds an index above 3, including the 100 left when no stage is enabled,
            // is pulled back to 2, so the fallback below only runs in full builds.
            if (core.isTrial()) {
                if (mIdx > TRIAL_PLAY_CHALLENGE_STAGE_NUM) {
                    mIdx = TRIAL_PLAY_CHALLENGE_STAGE_NUM -1;
                }
            }
            // With no enabled stage the last played stage in gStage is reused, and an out-of-range
            // value falls back to stage 0.
            if (mIdx == 100) {
                mIdx = core.getApp().gStage;
                if (mIdx < 0 || 100 <= mIdx) {
                    mIdx = 0;
                }
            }
            // Shifts the strip so the selected icon lands in the second 100-pixel slot: for mIdx 5
            // the scroll is -400, and onDraw places icon 5 at 65 - 400 + 500 = 165, near the
            // screen centre.
            mScroller.addScroll(-(mIdx - 1) * 100, 0);
        }
        
        // リソース
        core.usePackFile("select.dcz");
        switch (core.getApp().gGameMode) {
        case AppMain.GAME_MODE_CHALLENGE:
            mDf.loadData(DF_IMG_BG, 0, "select_bg_a");
            break;
        case AppMain.GAME_MODE_FREE:
            mDf.loadData(DF_IMG_BG, 0, "select_bg_b");
            break;
        case AppMain.GAME_MODE_RANKING:
            mDf.loadData(DF_IMG_BG, 0, "select_bg_b");
            break;
        }
        mDf.loadData(DF_IMG_IF, 1, "select_if");
        mDf.loadData(DF_IMG_CH, 1, "select_ch");
        mDf.loadData(DF_IMG_CMN_IF, 1, "common_if");
        core.openSound(AppMain.SND_BGM, "select.ogg");
        core.playBgm(AppMain.SND_BGM);
        
        // The pack is switched before the DB loads; these tables give drawMsgWin its message
        // strings and each challenge stage's difficulty stars.
        core.usePackFile("db.dcz");
        mDf.loadData(DF_DB_STRING, 3, "db_string");
        mDf.loadData(DF_DB_STAGE, 3, "db_challenge");
        
        // ボタン
        core.getApp().visibleBackButton(true);
        
        //////////////////////////////////////////////////
        // 体験版
        // ダイアログボタン作成
        dialogTrialEnd = new Dialog();
        // Both dialogs must exist before any tap or key arrives, because isAcceptableUserInput
        // calls isShow on each.
        add(dialogTrialEnd);
        dialogTrialEnd.setEventId(EVID_DIALOG_TRIAL_END);
        dialogTrialEnd.setDialog(DbH.DB_DIALOG_FREE_MODE_TRIAL);
        // ダイアログボタン作成
        dialogBuyInfo = new Dialog();
        add(dialogBuyInfo);
        dialogBuyInfo.setEventId(EVID_DIALOG_BUY_INFO);
        dialogBuyInfo.setDialog(DbH.DB_DIALOG_TRIAL_SITE_INFO);
                
        // Set last, after every resource and dialog is in place, because onProc and onDraw read
        // them from the first frame.
        gotoPc(PC_START_INI);
    }
    
    @Override
    protected void onClose() {
        
        Log.i("[PhaseStageSelect::onClose]");
        
        if (mScroller != null) {
            mScroller = null;
        }
        
        if (mDf != null) {
            mDf.release();
            mDf = null;
        }        
        
        //////////////////////////////////////////////////
        // 体験版用
        if (dialogTrialEnd != null) {
            dialogTrialEnd = null;
        }
        if (dialogBuyInfo != null) {
            dialogBuyInfo = null;
        }
    }

    @Override
    protected void onProc(int pc) {
        
        // Each *_INI state hands off to its running state through joinPc; the running selection
        // states do nothing here, and progress comes from onTap and onEvent.
        switch (pc) {
        
        //////////////////////////////////////////////////
        case PC_START_INI:
            joinPc(PC_START);
            break;
        // Chooses the mode's default selection and its best time before entering the mode's
        // selection state; challenge keeps the index found in onOpen.
        case PC_START:
            switch (core.getApp().gGameMode){
            case AppMain.GAME_MODE_CHALLENGE:
                setBestTime(mIdx);
                gotoPc(PC_STAGESELECT_INI);
                return;
            case AppMain.GAME_MODE_FREE:
                // Free mode starts on normal, but trial builds start on easy because easy is the
                // only difficulty they can enter.
                mIdx = 1;
                if (core.isTrial()) {
                    mIdx = 0;
                }
                setBestTime(mIdx);
                gotoPc(PC_LEVELSELECT_INI);
                return;
            case AppMain.GAME_MODE_RANKING:
                mIdx = 1;
                setBestTime(mIdx);
                gotoPc(PC_RANKING_INI);
                return;
            }
            break;
            
        //////////////////////////////////////////////////
        case PC_END_INI:
            joinPc(PC_END);
            break;
        case PC_END:
            switch (core.getApp().gGameMode){
            case AppMain.GAME_MODE_CHALLENGE:
                joinPc(PC_STAGESELECT_INI);
                break;
            case AppMain.GAME_MODE_FREE:
                joinPc(PC_LEVELSELECT_INI);
                break;
            case AppMain.GAME_MODE_RANKING:
                joinPc(PC_RANKING_INI);
                break;
            }
            // mIdx is reset here without calling setBestTime, so mStrBestTime keeps the previous
            // entry's time until the next selection change.
            mIdx = 0;
            break;
        
        //////////////////////////////////////////////////
        case PC_END_SELECT_INI:
            
            // Hands the choice to the game phase: challenge stores a stage, while free and ranking
            // both store a difficulty in gLevel.
            switch (core.getApp().gGameMode){
            case AppMain.GAME_MODE_CHALLENGE:
                core.getApp().gStage = mIdx;
                break;
            case AppMain.GAME_MODE_FREE:
                core.getApp().gLevel = mIdx;
                break;
            case AppMain.GAME_MODE_RANKING:
                core.getApp().gLevel = mIdx;
                break;
            }
            
            joinPc(PC_END_SELECT);
            break;
        case PC_END_SELECT:
            // The same transition setting precedes every phase change in this class, including the
            // ranking and menu exits.
            core.setTransition(0, 20);
            changePhase(AppMain.PHASE_GAME);
            break;
            
        //////////////////////////////////////////////////
        case PC_STAGESELECT_INI:
            joinPc(PC_STAGESELECT);
            break;
        case PC_LEVELSELECT_INI:
            joinPc(PC_LEVELSELECT);
            break;
        case PC_RANKING_INI:
            joinPc(PC_RANKING);
            break;
        case PC_RANKING_CONFIRM_INI:
            joinPc(PC_RANKING_CONFIRM);
            break;
        
        //////////////////////////////////////////////////
        case PC_RANKING_CONFIRM:
            core.setTransition(0, 20);
            changePhase(AppMain.PHASE_RANKING);
            break;
            
        // The running states wait here for input; onTap and onEvent move them on.
        case PC_STAGESELECT:
        case PC_LEVELSELECT:
        case PC_RANKING:
            break;
        }
    }
    
    //////////////////////////////////////////////////
    // 体験版用
    @Override
    protected boolean onEvent(int eventId, int wParam, int lParam) {
        
        // メイン処理
        if (getPc() == PC_STAGESELECT || getPc() == PC_LEVELSELECT || getPc() == PC_RANKING) {
            // 処理分け
            switch (getPc()) {
            // The only label is default, so every event in the three selection states reaches the
            // eventId switch below.
            default:
                // どのタイミングでも処理可能なイベント
                switch (eventId) {
                //////////////////////////////////////////////////
                // 体験版用 (体験版終了時ダイアログ)
                case EVID_DIALOG_TRIAL_END:
                    // Any other button is ignored, and the trial-end dialog stays on screen.
                    switch (wParam) {
                    // Only BUTTON_OK of the trial-end dialog is acted on, and it swaps in the
                    // purchase dialog.
                    case Dialog.BUTTON_OK:
                        dialogBuyInfo.show();
                        dialogTrialEnd.hidden();
                        break;
                    }
                    break;
                    
                //////////////////////////////////////////////////
                // 体験版用 (購入ダイアログ)
                case EVID_DIALOG_BUY_INFO:
                    switch (wParam) {
                    // YES hides the dialog, opens the subscription screen with PURCHASE set to
                    // true, finishes the current activity and then resets the selection through
                    // PC_END.
                    case Dialog.BUTTON_YES:
                        dialogBuyInfo.hidden();
                        // 購入画面へ。
                        Activity activity = (Activity) core.getView().getContext();
                        Intent intent = new Intent(activity, GoogleSubscriptions.class);
                        intent.putExtra("PURCHASE", true);
                        activity.startActivity(intent);
                        activity.finish();
                        // 選択状態をリセットする。
                        joinPc(PC_END);
                        break;
                    }
                    break;
                }
                break;
            }
        }
        // Returns true for every event, whether it was handled or not.
        return true;
    }
    
    @Override
    protected boolean onTap(int x, int y) {        
        
        // Taps are dropped while either trial dialog is open or during any *_INI, end or confirm
        // state.
        if (isAcceptableUserInput() == false) {
            return false;
        }
        
        // 「もどる」ボタン
        if (core.getApp().checkBackButtonRange(x, y)) {
            // The back hit does not return early, so the same tap also goes through the state
            // handling below.
            core.playSe(AppMain.SND_SE_CANCEL);
            doBackButtonAction();
        }
        
        // 処理分け
        switch (getPc()) {
        
        //////////////////////////////////////////////////
        case PC_STAGESELECT:
            // Only taps in the icon band are read; the icon under the finger is worked out from
            // the scroll offset.
            if (Util.isHit(x, y, 0, 130, 320, 170)) {
                // Turns screen x into a stage index by adding whole and partial scroll offsets:
                // with scrollX -250 and x 120, 250 / 100 = 2, (50 + 120) / 100 = 1, so idx is 3,
                // whose icon draws at 65 - 250 + 300 = 115.
                int idx = (-mScroller.getScrollX() / 100) + ((-mScroller.getScrollX() % 100) + x) / 100;
                // A second tap on the selected stage confirms it; a tap on another stage only
                // selects it.
                if (mIdx == idx) {
                    // 既に選択中
                    if (core.getApp().getStageState(mIdx) != AppMain.STAGE_STATE_DISABLE) {
                        
                        ////////////////////
                        // 体験版用
                        if (core.isTrial() && mIdx >= TRIAL_PLAY_CHALLENGE_STAGE_NUM) {
                            core.playSe(AppMain.SND_SE_CANCEL);
                        } else {
                            core.playSe(AppMain.SND_SE_PUSH);
                            joinPc(PC_END_SELECT_INI);
                        }
                    } else {    // 未開放
                        core.playSe(AppMain.SND_SE_CANCEL);
                    }
                } else if (idx >= 0 && idx < 100) {
                    // The range check stops taps beyond the last stage, or left of the first, from
                    // changing the selection.
                    core.playSe(AppMain.SND_SE_SELECT);
                    mIdx = idx;
                }
                // Runs for every tap in the band, even when the selection did not change.
                setBestTime(mIdx);
            }
            break;
            
        //////////////////////////////////////////////////
        case PC_RANKING:
            // The ranking button confirms straight away; any other tap in ranking mode goes on to
            // the shared difficulty handling below.
            if (Util.isHit(x, y, 44, 207, 172, 249)) {
                core.playSe(AppMain.SND_SE_PUSH);
                joinPc(PC_RANKING_CONFIRM_INI);
                return false;
            }
            // ランキングでも難易度選択を続けて処理する
            
        //////////////////////////////////////////////////
        case PC_LEVELSELECT:
            
            // isChange marks a tap on any difficulty icon and isEnter a confirming second tap on
            // the selected one; both are settled after all three icon checks.
            boolean isChange = false;
            boolean isEnter = false;
            if (Util.isHit(x, y, 25, 110, 95, 180)) {
                if (mIdx == 0) {
                    isEnter = true;
                    ////////////////////
                    // 体験版用
                    if (core.isTrial()) {
                        // A trial that has used its free-mode plays gets the trial-end dialog
                        // instead of entering, and isAcceptableUserInput then blocks taps until
                        // that dialog closes.
                        if(core.getApp().getFreeModePlayNum() >= TRIAL_FREE_PLAY_MAX) {
                            isEnter = false;
                            dialogTrialEnd.show();
                        }
                    }
                } else {
                    core.playSe(AppMain.SND_SE_SELECT);
                    mIdx = 0;
                    Log.v("[PhaseTrialEnd::onEvent] sendEvent 【かんたん】押下");
                    AnalyticsManager.getInstance().trackEvent("100_freemode_easy");
                }
                isChange = true;
            } else if (Util.isHit(x, y, 125, 110, 195, 180)) {
                if (mIdx == 1) {
                    isEnter = true;
                    ////////////////////
                    // 体験版用
                    if (core.isTrial()) {
                        // mIdx is 1 in this branch, so trial builds never enter normal and the tap
                        // stays silent; drawMsgWin explains the limit.
                        if (mIdx >= 1) {
                            isEnter = false;
                        }
                    }
                } else {
                    core.playSe(AppMain.SND_SE_SELECT);
                    mIdx = 1;
                    Log.v("[PhaseTrialEnd::onEvent] sendEvent 【ふつう】押下");
                    AnalyticsManager.getInstance().trackEvent("100_freemode_nomal");
                }
                isChange = true;
            } else if (Util.isHit(x, y, 225, 110, 295, 180)) {
                if (mIdx == 2) {
                    isEnter = true;
                    ////////////////////
                    // 体験版用
                    if (core.isTrial()) {
                        // As with normal, mIdx is 2 here, so trial builds never enter hard.
                        if (mIdx >= 1) {
                            isEnter = false;
                        }
                    }
                } else {
                    core.playSe(AppMain.SND_SE_SELECT);
                    mIdx = 2;
                    Log.v("[PhaseTrialEnd::onEvent] sendEvent 【むずかしい】押下");
                    AnalyticsManager.getInstance().trackEvent("100_freemode_hard");
                }
                isChange = true;
            }
            if (isEnter) {
                core.playSe(AppMain.SND_SE_PUSH);
                joinPc(PC_END_SELECT_INI);
            }
            // Any icon hit refreshes the best time and reports the tap as handled; other taps fall
            // through and return false.
            if (isChange) {
                setBestTime(mIdx);
                return true;
            }
            break;
        }
        
        return false;
    }
    
    //////////////////////////////////////////////////
    // 体験版用
    /**
     * ユーザの処理を受け付けるかどうかを判定する。
     * @return タッチを受け付ける場合はtrue
     */
    protected boolean isAcceptableUserInput() {
        // Gates both taps and the device back key, so dialogs and transitional states block all
        // input.
        boolean ret = true;
        
        // ダイアログ表示中はタッチを受け付けない
        if (dialogTrialEnd.isShow() == true
                || dialogBuyInfo.isShow() ==true ) {
            ret = false;
        } else if (this.getPc() != PC_STAGESELECT
        && this.getPc() != PC_LEVELSELECT
        && this.getPc() != PC_RANKING) {
            ret = false;
        }
        return ret;
    }
    /**
     * Shared by the on-screen back button and the device back key, so both leave for the menu the
     * same way.
     */
    protected void doBackButtonAction() {
        core.setTransition(0, 20);
        changePhase(AppMain.PHASE_MENU);
    }
    // 端末設定の戻るボタン
    @Override
    protected boolean onKeyDown(int key) {
        switch (key) {
        // Key 1 acts only while input is accepted, and the method returns false in every case.
        case 1:
            // 選択可能な時
            if(isAcceptableUserInput()) {
                core.playSe(AppMain.SND_SE_CANCEL);
                doBackButtonAction();
            }
            break;
        }
        return false;
    }

    /**
     * Builds the best-time text for challenge mode from the stage state, where only
     * STAGE_STATE_CLEAR has a time. Free and ranking modes count a stored time of 35999999 or more
     * as absent. Any other mode formats a score of 0.
     */
    private void setBestTime(int idx) {
        int score = 0;
        
        switch (core.getApp().gGameMode) {
        case AppMain.GAME_MODE_CHALLENGE:
            if (core.getApp().getStageState(idx) == AppMain.STAGE_STATE_CLEAR) {
                score = core.getApp().getStageClearTime(idx);
            } else {
                // Challenge stages that are not cleared get the placeholder text and return early,
                // so no time is formatted for them.
                mStrBestTime = String.format("-:--:--.--");
                return;
            }
            break;
        case AppMain.GAME_MODE_FREE:
            if (core.getApp().getLevelClearTime(idx) < AppMain.TIME_LIMIT) {
                score = core.getApp().getLevelClearTime(idx);
            } else {
                mStrBestTime = String.format("-:--:--.--");
                return;
            }
            break;
        case AppMain.GAME_MODE_RANKING:
            if (core.getApp().getRankingClearTime(idx) < AppMain.TIME_LIMIT) {
                score = core.getApp().getRankingClearTime(idx);
            } else {
                mStrBestTime = String.format("-:--:--.--");
                return;
            }
            break;
        }
        
        // Reached only with a stored time, or with 0 when the mode matched no case.
        mStrBestTime = core.getApp().getTimeFormatString(score);
    }
    
    @Override
    protected void onDraw(Graphics g, int pc) {
        
        // The glass flag value is added to the character animation ids, so it picks a variant of
        // each pose.
        int glass = core.getApp().getSystemFlg(DbH.DB_SYSTEM_FLG_GLASS);
        DataCache dc = core.getApp().getDataCache();
        int type = 0;
        
        // 背景描画
        core.drawImage(g, core.getApp().getDataCache().getImage(mDf.getId(DF_IMG_BG)), 0, 0);
        
        switch (pc) {
        
        //////////////////////////////////////////////////
        case PC_STAGESELECT:
            // メッセージ枠
            dc.getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_CHALLENGE_MODE, 160, 10, 0, 0);
            
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_LEVEL_BASE, 0, 85, 0, 0);
            // The arrows only show while the scroller can move further that way, and core.gCounter
            // animates them.
            if (mScroller.isScrollLeft()) {
                dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_ARROW_L, 5, 90, core.gCounter, 0);
            }
            if (mScroller.isScrollRight()) {
                dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_ARROW_R, 291, 90, core.gCounter, 0);
            }
            
            ////////////////////
            // 体験版用
            if (core.isTrial() && mIdx >= TRIAL_PLAY_CHALLENGE_STAGE_NUM) {
                // Character pose by state: locked trial stages and disabled stages use 4, enabled
                // 0, cleared 2; a cleared stage with glass 1 draws animation 3.
                type = 4;
            } else {
                switch (core.getApp().getStageState(mIdx)) {
                case AppMain.STAGE_STATE_DISABLE:
                    type = 4;
                    break;
                case AppMain.STAGE_STATE_ENABLE:
                    type = 0;
                    break;
                case AppMain.STAGE_STATE_CLEAR:
                    type = 2;
                    break;
                }
            }
            dc.getSlice(mDf.getId(DF_IMG_CH)).drawAnime(g, type + glass, POS_X_CH_POSX, POS_Y_CH_POSY, core.gCounter, 0);
            
            // Icons start at 65 plus the scroll offset and step 100 pixels, the same spacing onTap
            // uses to turn x back into an index.
            int posX = POS_X_ICON_STAGE + mScroller.getScrollX();
            // All 100 icons are drawn each frame, including those outside the visible area.
            for (int i = 0; i < 100; i++) {
                ////////////////////
                // 体験版用
                if (core.isTrial() && i >= TRIAL_PLAY_CHALLENGE_STAGE_NUM) {
                    type = 10;
                } else {
                    switch (core.getApp().getStageState(i)) {
                    case AppMain.STAGE_STATE_DISABLE:
                        type = 10;
                        break;
                    case AppMain.STAGE_STATE_ENABLE:
                        type = 8;
                        break;
                    case AppMain.STAGE_STATE_CLEAR:
                        type = 9;
                        break;
                    }
                }
                // Icon types 10, 8 and 9 mark locked, enabled and cleared stages, and frame 1
                // highlights the selected one.
                dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, type, posX, POS_Y_ICON_STAGE, mIdx == i ? 1 : 0, 0);
                // The shown number is i + 1, placed 60 pixels left of and 30 pixels above the
                // icon's anchor.
                core.getApp().drawImageNum(g, dc.getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_SELECT_IF_STAGE_NUMBER_A, i + 1, posX - 60, POS_Y_ICON_STAGE - 30, 3, 20, false);
                posX += POS_C_ICON_STAGE;
            }
            
            drawMsgWin(g, pc);
            break;
            
        //////////////////////////////////////////////////
        case PC_LEVELSELECT:
        case PC_RANKING:
            // Free and ranking share the difficulty layout and differ only in the caption and, in
            // drawMsgWin, the ranking button.
            if (pc == PC_RANKING) {
                // メッセージ枠
                dc.getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_RANKING_MODE, 160, 10, 0, 0);
            } else {
                // メッセージ枠
                dc.getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_CAPTION_FREE_MODE, 160, 10, 0, 0);
            }
            
            // 難易度選択
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_LEVEL_BASE, 0, 85, 0, 0);
            // The difficulty screens use one fixed character pose, offset only by the glass flag.
            dc.getSlice(mDf.getId(DF_IMG_CH)).drawAnime(g, ResH.AN_SELECT_CH_B_GLASS + glass, POS_X_CH_POSX, POS_Y_CH_POSY, core.gCounter, 0);
            
            // かんたんアイコン
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_ICON_EASY, POS_X_ICON_EASY, POS_Y_ICON_EASY, mIdx == 0 ? 1 : 0, 0);
            // ふつうアイコン
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_ICON_NORMAL, POS_X_ICON_NORMAL, POS_Y_ICON_NORMAL, mIdx == 1 ? 1 : 0, 0);
            // むずかしいアイコン
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_ICON_HARD, POS_X_ICON_HARD, POS_Y_ICON_HARD, mIdx == 2 ? 1 : 0, 0);
            
            drawMsgWin(g, pc);
            break;
            
        //////////////////////////////////////////////////
        default:
            break;
        }
    }
    /**
     * Draws the message window, the mode's message, the difficulty stars and the best time for the
     * current mIdx, then the wrapped message inside a clip.
     */
    private void drawMsgWin(Graphics g, int pc) {
        
        DataCache dc = core.getApp().getDataCache();
        // i holds a string row or a star count, and l the difficulty star frame, depending on the
        // branch.
        int i = 0, l = 0;
        String str = "";
        
        // メッセージ枠
        core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CMN_IF)).drawAnime(g, ResH.AN_COMMON_IF_MESSAGE_WINDOW_M, POS_X_MSG_WIN + 95, POS_Y_MSG_WIN + 200, 0, 0);
        
        // The colour is set once and holds for every string this method draws.
        g.setColor(AppMain.COLOR_MESSAGE);
        
        switch (pc) {
        
        //////////////////////////////////////////////////
        case PC_STAGESELECT:
            ////////////////////
            // 体験版用
            if (core.isTrial() && mIdx >= TRIAL_PLAY_CHALLENGE_STAGE_NUM) {
                // Locked trial stages get this fixed text in place of the DB message.
                str = "体験版はここまでよ\n続きは定期購入をしてから遊んでね。\n";
            } else {
                switch (core.getApp().getStageState(mIdx)) {
                case AppMain.STAGE_STATE_DISABLE:
                    str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_STRING)).getStr(DbH.DB_STRING_CHALLENGE_DISABLE, DbH.DB_STRING_STRING);
                    break;
                case AppMain.STAGE_STATE_ENABLE:
                    // Stage 0 while still unplayed gets its own first-play message; later enabled
                    // stages get the new-stage message.
                    if (mIdx == 0) {
                        str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_STRING)).getStr(DbH.DB_STRING_CHALLENGE_PLAY_FIRST, DbH.DB_STRING_STRING);
                    } else {
                        str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_STRING)).getStr(DbH.DB_STRING_CHALLENGE_NEW, DbH.DB_STRING_STRING);
                    }
                    break;
                case AppMain.STAGE_STATE_CLEAR:
                    str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_STRING)).getStr(DbH.DB_STRING_CHALLENGE_RECHALLENGE, DbH.DB_STRING_STRING);
                    break;
                }
            }
                 
            // 難易度 & ベストタイム
            core.drawString(g, "難易度", POS_X_MSG_LEVEL_TITLE, POS_Y_MSG_LEVEL_TITLE, 17);
            // The challenge DB row for the stage gives its difficulty, which is used directly as
            // the star animation frame.
            i = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_STAGE)).getInt(mIdx,DbH.DB_CHALLENGE_LEVEL);
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_LEVEL_STAR, POS_X_MSG_LEVEL_ICON, POS_Y_MSG_LEVEL_ICON, i, 0);
            core.drawString(g, "ベストタイム", POS_X_MSG_BEST_TIME_TITLE, POS_Y_MSG_BEST_TIME_TITLE, 17);
            core.drawString(g, mStrBestTime, POS_X_MSG_BEST_TIME, POS_Y_MSG_BEST_TIME, 17);
            break;
            
        //////////////////////////////////////////////////
        case PC_RANKING:
            // ランキングボタン
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_STAGE_ICON_RANKING_CONFIRM, POS_X_BTN_RANKING, POS_Y_BTN_RANKING, 0, 0);
        // Ranking falls through after its button, so it shares the difficulty text and stars
        // below.
        case PC_LEVELSELECT:
            // Each difficulty maps to a string row and a star frame: easy 14 and 1, normal 15 and
            // 3, hard 16 and 5.
            switch (mIdx) {
            case 0:
                i = 14;
                l = 1;
                break;
            case 1:
                i = 15;
                l = 3;
                break;
            case 2:
                i = 16;
                l = 5;
                break;
            }
            // Trial builds show this fixed notice for normal and hard in place of the DB text.
            if (core.isTrial() && mIdx >= 1) {
                str = "体験版はかんたんのみプレイできるわ。\n続きは定期購入をしてから遊んでね。\n";
            } else {
                str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_STRING)).getStr(i, DbH.DB_STRING_STRING);
            }
            
            // 難易度 & ベストタイム
            core.drawString(g, "難易度", POS_X_MSG_LEVEL_TITLE, POS_Y_MSG_LEVEL_TITLE, 17);
            dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_SELECT_IF_LEVEL_STAR, POS_X_MSG_LEVEL_ICON, POS_Y_MSG_LEVEL_ICON, l, 0);
            core.drawString(g, "ベストタイム", POS_X_MSG_BEST_TIME_TITLE, POS_Y_MSG_BEST_TIME_TITLE, 17);
            core.drawString(g, mStrBestTime, POS_X_MSG_BEST_TIME, POS_Y_MSG_BEST_TIME, 17);
            break;
            
        //////////////////////////////////////////////////
        default:
            break;
        }
        
        // The clip is a little smaller than the window, 183 by 190, so wrapped text cannot draw
        // past its frame.
        core.setClip(POS_X_MSG_MSG, POS_Y_MSG_MSG, POS_W_MSG_WIN - 7, POS_H_MSG_WIN - 10);
        // Wraps the message to 180 pixels and also breaks at each '\n' in the string.
        core.drawWrapString(g, str, POS_X_MSG_MSG, POS_Y_MSG_MSG,POS_W_MSG_MSG, POS_H_MSG_MSG, 17, 4, '\n');
        // Clearing the clip keeps it from cutting off whatever draws after this method.
        core.clearClip();
    }

    @Override
    protected void onDrawOverlay(Graphics g, int pc) {
    }
}
