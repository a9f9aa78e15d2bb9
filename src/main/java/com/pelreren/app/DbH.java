/*
 * Integer index constants with no state or methods, grouped by comments into strings, options,
 * help pages, dialogs, challenge, free mode, system flags, ranking, ranking lists and game
 * records. Most groups count from zero on their own, so the same number turns up in many groups,
 * and a constant's group, not its value, tells what it selects. Several names within one group
 * also share a value; these are noted where they occur.
 */
package com.pelreren.app;

public class DbH {

    /* [文字列] */
    public static final int DB_STRING_STRING       = 0;

    /**
     * DB_STRING_MENU_DEFAULT shares 0 with DB_STRING_STRING above. From here the string ids run
     * without gaps or repeats from 0 to 25 through the menu, mode, challenge, free, ranking and
     * option entries.
     */
    public static final int DB_STRING_MENU_DEFAULT = 0;
    public static final int DB_STRING_MENU_PLAY    = 1;
    public static final int DB_STRING_MENU_RECORD  = 2;
    public static final int DB_STRING_MENU_OPTION  = 3;

    /**
     * Mode ids carry on from the menu run at 4 instead of restarting at 0, which keeps every
     * string id in this section distinct.
     */
    public static final int DB_STRING_MODE_DEFAULT   = 4;
    public static final int DB_STRING_MODE_CHALLENGE = 5;
    public static final int DB_STRING_MODE_FREE      = 6;
    public static final int DB_STRING_MODE_RANKING   = 7;

    public static final int DB_STRING_CHALLENGE_DEFAULT        = 8;
    public static final int DB_STRING_CHALLENGE_PLAY_FIRST     = 9;
    public static final int DB_STRING_CHALLENGE_NEW            = 10;
    public static final int DB_STRING_CHALLENGE_RECHALLENGE    = 11;
    public static final int DB_STRING_CHALLENGE_DISABLE        = 12;

    /**
     * Free strings 13 to 21 list the three levels, then their clear entries in the same order. A
     * level and its clear entry are therefore 3 apart, e.g. EASY 14 and EASY_CLEAR 17, HARD 16 and
     * HARD_CLEAR 19.
     */
    public static final int DB_STRING_FREE_DEFAULT       = 13;
    public static final int DB_STRING_FREE_EASY          = 14;
    public static final int DB_STRING_FREE_NORMAL        = 15;
    public static final int DB_STRING_FREE_HARD          = 16;
    public static final int DB_STRING_FREE_EASY_CLEAR    = 17;
    public static final int DB_STRING_FREE_NORMAL_CLEAR  = 18;
    public static final int DB_STRING_FREE_HARD_CLEAR    = 19;
    public static final int DB_STRING_FREE_TIME_UPDATE   = 20;
    public static final int DB_STRING_FREE_FAILED        = 21;

    public static final int DB_STRING_RANKING_CLEAR = 22;

    public static final int DB_STRING_OPTION_DEFAULT = 23;
    public static final int DB_STRING_OPTION_HELP    = 24;
    public static final int DB_STRING_OPTION_SETTING = 25;


    /* [OPTION] */
    public static final int DB_OPTION_TITLE        = 0;
    public static final int DB_OPTION_TEXT         = 1;
    public static final int DB_OPTION_FLG          = 2;
    /**
     * Has the same value, 2, as DB_OPTION_FLG on the line before, so the two can't be told apart
     * by value.
     */
    public static final int DB_OPTION_MAX_PAGE     = 2;

    /* [HELP] */
    public static final int DB_HELP_TITLE  = 0;
    public static final int DB_HELP_TEXT   = 1;
    /**
     * DB_HELP_PAGE takes 2, the next index after the title at 0 and the text at 1.
     */
    public static final int DB_HELP_PAGE   = 2;

    /* ヘルプページ */
    public static final int DB_HELP_PAGE1  = 0;
    public static final int DB_HELP_PAGE2  = 1;
    public static final int DB_HELP_PAGE3  = 2;
    public static final int DB_HELP_PAGE4  = 3;
    public static final int DB_HELP_PAGE5  = 4;
    /**
     * Pages 1 to 5 map to indices 0 to 4, so each page index is below this value of 5; a loop with
     * index < DB_HELP_MAX_PAGE visits all five.
     */
    public static final int DB_HELP_MAX_PAGE = 5;


    /* [TITLE]:ダイアログタイトル */
    public static final int DB_DIALOG_TITLE = 0;
    /* [TEXT]:ダイアログテキスト */
    public static final int DB_DIALOG_TEXT = 1;
    /* [EXIT PHASE]:アプリ終了ダイアログ */
    public static final int DB_DIALOG_APP_EXIT = 0;
    /* [RETRY PHASE]:リトライダイアログ */
    public static final int DB_DIALOG_CONTINUE  = 1;
    /* [TRANS MODE PHASE]:モード推移ダイアログ */
    public static final int DB_DIALOG_MODE = 2;
    /* Web推移ダイアログ */
    public static final int DB_DIALOG_WEB_TO = 2;

    /**
     * DB_DIALOG_MODE and DB_DIALOG_WEB_TO above share 2, and DB_DIALOG_DEFAULT and DB_DIALOG_RETRY
     * share 3. The 29 dialog names from DB_DIALOG_APP_EXIT to DB_DIALOG_EVALUATE therefore hold
     * only 27 distinct values, 0 to 26, and a switch can't list both names of a pair as separate
     * cases.
     */
    public static final int DB_DIALOG_DEFAULT = 3;
    public static final int DB_DIALOG_RETRY   = 3;

    /* [GAME PHASE]:ゲーム終了ダイアログ */
    public static final int DB_DIALOG_GAME_EXIT              = 4;
    /* [GAME PHASE]:チャレンジ失敗ダイアログ */
    public static final int DB_DIALOG_GAME_GIVEUP_CHALLENGE  = 5;
    /* [GAME PHASE]:フリー失敗ダイアログ */
    public static final int DB_DIALOG_GAME_GIVEUP_FREE       = 6;
    /* [GAME PHASE]:ランキング失敗ダイアログ */
    public static final int DB_DIALOG_GAME_GIVEUP_RANKING    = 7;
    /* [GAME PHASE]:回答チェックダイアログ */
    public static final int DB_DIALOG_GAME_ANS_CHECK         = 8;
    /* [GAME PHASE]:時間切れダイアログ */
    public static final int DB_DIALOG_GAME_ERROR_TIME        = 9;
    /* [GAME PHASE]:ランキング更新ダイアログ */
    public static final int DB_DIALOG_RANKING_UPDATE         = 10;
    /* [GAME PHASE]:ランキング成功ダイアログ */
    public static final int DB_DIALOG_RANKING_SUCCESS        = 11;

    public static final int DB_DIALOG_NETWORK_AUTH_ERROR     = 12;
    /* [GAME PHASE]:ネットワークエラーダイアログ */
    public static final int DB_DIALOG_NETWORK_ERROR          = 13;


    /**
     * Registration dialogs follow at 14 to 16; the two error ids differ only in the number in
     * their names, 1000 and 1100.
     */
    public static final int DB_DIALOG_RANKING_REGIST              = 14;  /* ランキング登録ダイアログ */
    public static final int DB_DIALOG_RANKING_REGIST_ERROR_1000   = 15;  /* ランキング登録失敗ダイアログ */
    public static final int DB_DIALOG_RANKING_REGIST_ERROR_1100   = 16;  /* ランキング登録失敗ダイアログ */

    /* [MENU PHASE]:ランキング試用期間ダイアログ */
    public static final int DB_DIALOG_RANKING_MODE_TRIAL     = 17;
    /* [MENU PHASE]:ランキングトライアル ダイアログ */
    public static final int DB_DIALOG_RANKING_TRIAL          = 18;
    /* [MENU PHASE]:ランキングモード推移ダイアログ */
    public static final int DB_DIALOG_RANKING_MODE_TO        = 19;
    /* [MENU PHASE]:ランキングモード停止中ダイアログ */
    public static final int DB_DIALOG_RANKING_MODE_STOP      = 20;
    /* [MENU PHASE]:ランキングモード無効ダイアログ */
    public static final int DB_DIALOG_RANKING_MODE_DISABLE   = 21;
    /* [MENU PHASE]:フリーモードステージ選択ダイアログ */
    public static final int DB_DIALOG_STAGE_SELECT_TRIAL     = 22;
    /* [MENU PHASE]:フリーモード難易度選択ダイアログ */
    public static final int DB_DIALOG_LEVEL_SELECT_TRIAL     = 23;
    /* [MENU PHASE]:フリーモードトライアルダイアログ */
    public static final int DB_DIALOG_FREE_MODE_TRIAL        = 24;
    /* [MENU PHASE]:ゲームサイトインフォメーションダイアログ */
    public static final int DB_DIALOG_TRIAL_SITE_INFO        = 25;
    /* [MENU PHASE]:評価要請ダイアログ */
    public static final int DB_DIALOG_EVALUATE               = 26;

    /* [CHALLENGE MODE] */
    public static final int DB_CHALLENGE_LEVEL              = 0;
    /**
     * LEVEL 0 and CLEAR_MESSAGE 1 form a two-entry index set, separate from the stage indices
     * below, which also start at 0.
     */
    public static final int DB_CHALLENGE_CLEAR_MESSAGE      = 1;

    public static final int DB_CHALLENGE_STAGE1             = 0;

    /**
     * The stage bound 99 equals DB_CHALLENGE_RECORD_STAGE_MAX, and both stage sets start at 0, so
     * stage and record stage indices cover the same range.
     */
    public static final int DB_CHALLENGE_STAGE_MAX             = 99;
    public static final int DB_CHALLENGE_RECORD_STAGE1         = 0;
    public static final int DB_CHALLENGE_RECORD_STAGE_MAX      = 99;
    public static final int DB_CHALLENGE_RECORD_BEST_TIME      = 0;
    public static final int DB_CHALLENGE_RECORD_STATE          = 1;

    /* [FREE MODE] */
    public static final int DB_FREE_RECORD_EASY            = 0;
    /**
     * Free record levels EASY, NORMAL and HARD take 0, 1 and 2, and DB_FREE_RECORD_BEST_TIME below
     * reuses 0 in its own group.
     */
    public static final int DB_FREE_RECORD_NORMAL          = 1;
    public static final int DB_FREE_RECORD_HARD            = 2;

    public static final int DB_FREE_RECORD_BEST_TIME       = 0;


    /* [系統] */
    public static final int DB_SYSTEM_FLG_VALUE        = 0;    /* フラグ値 */
    /**
     * DB_SYSTEM_FLG_SOUND shares 0 with DB_SYSTEM_FLG_VALUE above; the flag indices then run 0 to
     * 11 without gaps, twelve in all.
     */
    public static final int DB_SYSTEM_FLG_SOUND        = 0;    /* サウンドフラグ */
    public static final int DB_SYSTEM_FLG_HINT         = 1;    /* ヒントフラグ */
    public static final int DB_SYSTEM_FLG_GLASS        = 2;    /* 黒眼鏡 */
    public static final int DB_SYSTEM_FLG_OPTION_3     = 3;    /* オプション */
    public static final int DB_SYSTEM_FLG_OPTION_4     = 4;    /* オプション */
    public static final int DB_SYSTEM_FLG_OPTION_5     = 5;    /* オプション */
    public static final int DB_SYSTEM_FLG_OPTION_6     = 6;    /* オプション */
    public static final int DB_SYSTEM_FLG_OPTION_7     = 7;    /* オプション */
    public static final int DB_SYSTEM_FLG_OPTION_8     = 8;    /* オプション */
    public static final int DB_SYSTEM_FLG_OPTION_9     = 9;    /* オプション */
    public static final int DB_SYSTEM_FLG_EVALUATE     = 10;   /* 評価要請 */
    public static final int DB_SYSTEM_FLG_LAST_SAVE    = 11;   /* 最終セーブ */


    /* [ランキング] */
    public static final int DB_RANKING_RECORD_BEST_TIME   = 0;
    public static final int DB_RANKING_RECORD_RANKING_MAX = 4;

    /* [ランキングリスト] */
    public static final int DB_RANKING_LIST_RECORD_BEST_TIME      = 0;

    /**
     * Level lists start at 0, 10 and 20, ten indices apart. The self-best and self-rank pairs
     * follow at 30 to 35, two per level in EASY, NORMAL, HARD order, e.g. NORMAL_MY_BEST 32 and
     * NORMAL_MY_RANK 33.
     */
    public static final int DB_RANKING_LIST_RECORD_EASY_MY_BEST   = 30;   /* EASYモード自己ベスト */
    public static final int DB_RANKING_LIST_RECORD_EASY_MY_RANK   = 31;   /* EASYモード自己順位 */

    public static final int DB_RANKING_LIST_RECORD_EASY            = 0;    /* EASYモード */

    public static final int DB_RANKING_LIST_RECORD_NORMAL_MY_BEST   = 32;   /* NORMALモード自己ベスト */
    public static final int DB_RANKING_LIST_RECORD_NORMAL_MY_RANK   = 33;   /* NORMALモード自己順位 */

    public static final int DB_RANKING_LIST_RECORD_NORMAL          = 10;    /* NORMALモード */

    public static final int DB_RANKING_LIST_RECORD_HARD_MY_BEST   = 34;     /* HARDモード自己ベスト */
    public static final int DB_RANKING_LIST_RECORD_HARD_MY_RANK   = 35;     /* HARDモード自己順位 */

    public static final int DB_RANKING_LIST_RECORD_HARD            = 20;     /* HARDモード */


    /* [ゲーム記録] */
    public static final int DB_GAME_RECORD_TITLE                         = 0;    /* タイトル */
    public static final int DB_GAME_RECORD_DESC                          = 1;    /* 内容 */
    /**
     * TITLE 0, DESC 1 and TYPE 2 form one set; the INFO constants below restart at 0 as their own
     * set.
     */
    public static final int DB_GAME_RECORD_TYPE                          = 2;    /* 記録形式 */
    public static final int DB_GAME_RECORD_INFO_RECORD_GAME_INVOKE_NUM   = 0;    /* 起動回数 */
    /**
     * INFO_VALUE shares 0 with INFO_RECORD_GAME_INVOKE_NUM on the line before; the remaining INFO
     * entries run 1 to 6.
     */
    public static final int DB_GAME_RECORD_INFO_VALUE                    = 0;    /* 値 */
    public static final int DB_GAME_RECORD_INFO_RECORD_FREE_CLEAR        = 1;    /* フリー記録情報 */
    public static final int DB_GAME_RECORD_INFO_RECORD_RANKING           = 2;    /* 記録ランキング情報 */
    public static final int DB_GAME_RECORD_INFO_APP_PLAY_TIME            = 3;    /* アプリプレイ情報 */
    public static final int DB_GAME_RECORD_INFO_RECORD_VIEW_10           = 4;    /* 閲覧情報 */
    public static final int DB_GAME_RECORD_INFO_OPTION_VIEW_10           = 5;    /* オプション情報 */
    public static final int DB_GAME_RECORD_INFO_HELP_SEE_ALL             = 6;    /* ヘルプ閲覧情報 */

    public static final int DB_GAME_RECORD_APP_PLAY_TIME                 = 37;   /* プレイ時間 */

    /**
     * The values 42 to 49 run without gaps through the free clear counts, the view counts, the
     * help count and the two clear-time entries.
     */
    public static final int DB_GAME_RECORD_FREE_NORMAL_CLEAR             = 42;   /* フリー演算ノーマルクリア回数 */
    public static final int DB_GAME_RECORD_FREE_HARD_CLEAR               = 43;   /* フリー演算ハードクリア回数 */
    public static final int DB_GAME_RECORD_FREE_HARD_CLEAR_10            = 44;   /* フリー演算ハードクリア(整数)回数 */
    public static final int DB_GAME_RECORD_RECORD_VIEW_10                = 45;   /* 記録閲覧回数*10 */
    public static final int DB_GAME_RECORD_OPTION_VIEW_10                = 46;   /* オプション閲覧回数*10 */
    public static final int DB_GAME_RECORD_HELP_SEE_ALL                  = 47;   /* ヘルプ閲覧回数 */

    public static final int DB_GAME_RECORD_CLEAR_TIME_777                = 48;    /* クリアタイム 777 */
    public static final int DB_GAME_RECORD_CLEAR_TIME_45                 = 49;    /* クリアタイム 45 */

    /**
     * This name and the next both hold 0. The record ids in this block are 0, 5, 26, 31, 37 and 42
     * to 49.
     */
    public static final int DB_GAME_RECORD_RECORD_GAME_INVOKE_NUM        = 0;    /* 起動回数 */
    public static final int DB_GAME_RECORD_RECORD_RECORD_GAME_INVOKE_NUM = 0;    /* 起動回数 */
    public static final int DB_GAME_RECORD_RECORD_APP_PLAY_TIME          = 37;   /* プレイ時間 */

    /**
     * Each id in this block appears under two names, one with an extra RECORD, that hold the same
     * value, e.g. both FREE_CLEAR names are 26.
     */
    public static final int DB_GAME_RECORD_RECORD_FREE_CLEAR             = 26;  /* フリー記録としてのクリア回数 */
    public static final int DB_GAME_RECORD_RECORD_RECORD_FREE_CLEAR      = 26;  /* フリー記録としてのクリア回数 */
    public static final int DB_GAME_RECORD_RECORD_RANKING                = 31;  /* 記録としてのランキング */
    public static final int DB_GAME_RECORD_RECORD_RECORD_RANKING         = 31;  /* 記録としてのランキング */
    public static final int DB_GAME_RECORD_RECORD_CHALLENGE_CLEAR        = 5;   /* チャレンジクリア回数 */
    public static final int DB_GAME_RECORD_RECORD_RECORD_CHALLENGE_CLEAR = 5;   /* チャレンジクリア回数 */

    /**
     * The DB_GAME_RECORD_RECORD_ names for 42 to 49 match the DB_GAME_RECORD_ names above one for
     * one, so switching between them does not change the id.
     */
    public static final int DB_GAME_RECORD_RECORD_FREE_NORMAL_CLEAR      = 42;  /* フリー演算ノーマルクリア回数 */
    public static final int DB_GAME_RECORD_RECORD_FREE_HARD_CLEAR        = 43;  /* フリー演算ハードクリア回数 */
    public static final int DB_GAME_RECORD_RECORD_FREE_HARD_CLEAR_10     = 44;  /* フリー演算ハードクリア(整数)回数 */
    public static final int DB_GAME_RECORD_RECORD_RECORD_VIEW_10         = 45;  /* 記録閲覧回数*10 */
    public static final int DB_GAME_RECORD_RECORD_OPTION_VIEW_10         = 46;  /* オプション閲覧回数*10 */
    public static final int DB_GAME_RECORD_RECORD_HELP_SEE_ALL           = 47;  /* ヘルプ閲覧回数 */
    public static final int DB_GAME_RECORD_RECORD_CLEAR_TIME_777         = 48;  /* クリアタイム 777 */
    public static final int DB_GAME_RECORD_RECORD_CLEAR_TIME_45          = 49;  /* クリアタイム 45 */

    /**
     * Holds 0, as the invoke-count ids do, so only its name separates it from them.
     */
    public static final int DB_GAME_RECORD_RECORD_CLEAR_FLG              = 0;   /* クリアフラグtemplate */
}
