/*
 * Holds int index constants grouped by screen. The AN_ values are pattern indices of the kind
 * passed to Button.setImage and drawPattern for a loaded slice. Each group counts from 0 within
 * its own slice, so equal values in different groups do not clash. The PT_ groups number the same
 * screens separately and in a different order, so the two families cannot be swapped.
 */
package com.pelreren.app;

/**
 * Only static constants are declared, so the class is used without creating an instance.
 */
public class ResH {
	// Common
	public static final int AN_COMMON_IF_CLOSE_BUTTON				= 0;
	public static final int AN_COMMON_IF_BACK_BUTTON				= 1;
	public static final int AN_COMMON_IF_CAPTION_MODE_SELECT		= 2;
	public static final int AN_COMMON_IF_CAPTION_PLAYMODE_SELECT	= 3;
	public static final int AN_COMMON_IF_CAPTION_CHALLENGE_MODE		= 4;
	public static final int AN_COMMON_IF_CAPTION_FREE_MODE			= 5;
	public static final int AN_COMMON_IF_CAPTION_RECORD				= 6;
	public static final int AN_COMMON_IF_CAPTION_OPTION_SELECT		= 7;
	public static final int AN_COMMON_IF_CAPTION_SETTING			= 8;
	public static final int AN_COMMON_IF_CAPTION_HELP				= 9;
	public static final int AN_COMMON_IF_MESSAGE_WINDOW_S			= 10;
	public static final int AN_COMMON_IF_MESSAGE_WINDOW_M			= 11;
	public static final int AN_COMMON_IF_DIALOG_WINDOW				= 12;
	/**
	 * Each entry such as OK, YES or NO is followed by its _PUSHED variant at the next index,
	 * giving pairs of the shape that Button.setImage takes as its last two arguments.
	 */
	public static final int AN_COMMON_IF_DIALOG_BTN_OK				= 13;
	public static final int AN_COMMON_IF_DIALOG_BTN_OK_PUSHED		= 14;
	public static final int AN_COMMON_IF_DIALOG_BTN_YES				= 15;
	public static final int AN_COMMON_IF_DIALOG_BTN_YES_PUSHED		= 16;
	public static final int AN_COMMON_IF_DIALOG_BTN_NO				= 17;
	public static final int AN_COMMON_IF_DIALOG_BTN_NO_PUSHED		= 18;
	/**
	 * The ranking caption continues the common sequence at 19, after the dialog entries rather
	 * than beside the other captions.
	 */
	public static final int AN_COMMON_IF_CAPTION_RANKING_MODE		= 19;

	// TitleBG
	public static final int AN_TITLEBG_START_00	= 0;
	/**
	 * PhaseTitle uses the START pair 0 and 1 and the LOGIN pair 2 and 3. For the more-games button
	 * it passes MOREGAME (4) as both patterns, so that button looks the same in either state.
	 */
	public static final int AN_TITLEBG_START_01	= 1;
	public static final int AN_TITLEBG_LOGIN_00 = 2;
	public static final int AN_TITLEBG_LOGIN_01 = 3;
	public static final int AN_TITLEBG_MOREGAME = 4;

	// TrialEnd
	public static final int AN_TRIALEND_LOGIN_00 = 0;
	/**
	 * PhaseTrialEnd uses the LOGIN pair 0 and 1 and the TITLE pair 2 and 3. BG and BG_OFF follow
	 * at 4 and 5.
	 */
	public static final int AN_TRIALEND_LOGIN_01 = 1;
	public static final int AN_TRIALEND_TITLE_00 = 2;
	public static final int AN_TRIALEND_TITLE_01 = 3;
	public static final int AN_TRIALEND_BG = 4;
	public static final int AN_TRIALEND_BG_OFF = 5;

	// Menu
	public static final int AN_MENU_IF_ICON_CHALLENGE_MODE			= 0;
	public static final int AN_MENU_IF_ICON_CHALLENGE_MODE_SELECTED	= 1;
	public static final int AN_MENU_IF_ICON_FREE_MODE				= 2;
	public static final int AN_MENU_IF_ICON_FREE_MODE_SELECTED		= 3;
	public static final int AN_MENU_IF_ICON_RANKING_MODE			= 4;
	public static final int AN_MENU_IF_ICON_RANKING_MODE_SELECTED	= 5;
	public static final int AN_MENU_IF_ICON_PLAY					= 6;
	public static final int AN_MENU_IF_ICON_PLAY_SELECTED			= 7;
	public static final int AN_MENU_IF_ICON_RANKING					= 8;
	public static final int AN_MENU_IF_ICON_RANKING_SELECTED		= 9;
	public static final int AN_MENU_IF_ICON_OPTION					= 10;
	public static final int AN_MENU_IF_ICON_OPTION_SELECTED			= 11;
	public static final int AN_MENU_IF_ICON_HELP					= 12;
	public static final int AN_MENU_IF_ICON_HELP_SELECTED			= 13;
	public static final int AN_MENU_IF_ICON_SETTING					= 14;
	public static final int AN_MENU_IF_ICON_SETTING_SELECTED		= 15;

	/**
	 * The menu CH entries restart at 0 because they index a different slice from the menu IF icons
	 * above.
	 */
	public static final int AN_MENU_CH_GLASS	= 0;
	public static final int AN_MENU_CH			= 1;

	// Select
	public static final int AN_SELECT_IF_ARROW_L				= 0;
	public static final int AN_SELECT_IF_ARROW_R				= 1;
	public static final int AN_SELECT_IF_LEVEL_BASE				= 2;
	public static final int AN_SELECT_IF_ICON_EASY				= 3;
	public static final int AN_SELECT_IF_ICON_NORMAL			= 4;
	public static final int AN_SELECT_IF_ICON_HARD				= 5;
	public static final int AN_SELECT_IF_STAGE_NUMBER_A			= 6;
	public static final int AN_SELECT_IF_STAGE_NUMBER_B			= 7;
	public static final int AN_SELECT_IF_STAGE_ICON_NEW			= 8;
	public static final int AN_SELECT_IF_STAGE_ICON_NORMAL		= 9;
	public static final int AN_SELECT_IF_STAGE_ICON_LOCK		= 10;
	public static final int AN_SELECT_IF_LEVEL_STAR				= 11;
	public static final int AN_SELECT_IF_STAGE_ICON_RANKING_CONFIRM = 12;
	
	/**
	 * Each GLASS entry sits directly before its plain counterpart, so the plain index is the glass
	 * index plus 1. For example, B_GLASS is 2 and B is 3.
	 */
	public static final int AN_SELECT_CH_A_GLASS				= 0;
	public static final int AN_SELECT_CH_A						= 1;
	public static final int AN_SELECT_CH_B_GLASS				= 2;
	public static final int AN_SELECT_CH_B						= 3;
	public static final int AN_SELECT_CH_C_GLASS				= 4;
	public static final int AN_SELECT_CH_C						= 5;

	// Game
	public static final int AN_GAME_IF_MENU						= 0;
	public static final int AN_GAME_IF_QUESTION					= 1;
	public static final int AN_GAME_IF_CORON					= 2;
	public static final int AN_GAME_IF_GENERATOR_GLASS			= 3;
	public static final int AN_GAME_IF_GENERATOR				= 4;
	/**
	 * The menu buttons restart at 1 and repeat values used above (QUESTION is also 1), so they
	 * belong to a separate slice. Each _PUSHED value is its button plus 5: OPTION 1 gives
	 * OPTION_PUSHED 6, and CHECK 5 gives CHECK_PUSHED 10.
	 */
	public static final int AN_GAME_IF_MENU_BUTTON_OPTION		= 1;
	public static final int AN_GAME_IF_MENU_BUTTON_SAVE			= 2;
	public static final int AN_GAME_IF_MENU_BUTTON_RETRY		= 3;
	public static final int AN_GAME_IF_MENU_BUTTON_GIVEUP		= 4;
	public static final int AN_GAME_IF_MENU_BUTTON_CHECK		= 5;
	public static final int AN_GAME_IF_MENU_BUTTON_OPTION_PUSHED= 6;
	public static final int AN_GAME_IF_MENU_BUTTON_SAVE_PUSHED	= 7;
	public static final int AN_GAME_IF_MENU_BUTTON_RETRY_PUSHED	= 8;
	public static final int AN_GAME_IF_MENU_BUTTON_GIVEUP_PUSHED= 9;
	public static final int AN_GAME_IF_MENU_BUTTON_CHECK_PUSHED	= 10;
	/**
	 * The hint, board, input and effect groups each restart at 0, one slice per group.
	 */
	public static final int AN_GAME_IF_HINT_BG					= 0;
	public static final int AN_GAME_IF_HINT_BG_VIEW				= 1;
	public static final int AN_GAME_IF_HINT_BOARD				= 2;
	public static final int AN_GAME_IF_HINT_BOARD_VIEW			= 3;
	public static final int AN_GAME_IF_HINT_NUMBER_NORMAL		= 4;
	public static final int AN_GAME_IF_HINT_NUMBER_USED			= 5;
	public static final int AN_GAME_IF_HINT_NUMBER_UNSELECT		= 6;
	public static final int AN_GAME_IF_HINT_NUMBER_SELECT		= 7;
	public static final int AN_GAME_IF_HINT_TITLE_NORMAL		= 8;
	public static final int AN_GAME_IF_HINT_TITLE_SELECT		= 9;
	public static final int AN_GAME_IF_HINT_TAB_S				= 10;
	public static final int AN_GAME_IF_HINT_TAB_M				= 11;
	public static final int AN_GAME_IF_HINT_TAB_L				= 12;
	public static final int AN_GAME_IF_HINT_TAB_VIEW			= 13;
	public static final int AN_GAME_IF_BOARD_CELL				= 0;
	public static final int AN_GAME_IF_BOARD_NUMBER_NORMAL		= 1;
	public static final int AN_GAME_IF_BOARD_NUMBER_NORMAL_SELECT= 2;
	public static final int AN_GAME_IF_BOARD_NUMBER_MEMO		= 3;
	public static final int AN_GAME_IF_BOARD_NUMBER_MEMO_DISABLE= 4;
	public static final int AN_GAME_IF_BTN_INPUT_NUMBER_MEMO_NORMAL	= 0;
	public static final int AN_GAME_IF_BTN_INPUT_NUMBER_MEMO_SELECT = 1;
	public static final int AN_GAME_IF_BTN_INPUT_MEMO			= 2;
	public static final int AN_GAME_IF_BTN_INPUT_UNDO			= 3;
	public static final int AN_GAME_IF_BTN_INPUT_REDO			= 4;
	public static final int AN_GAME_IF_EFFECT_COUNT				= 0;
	/**
	 * EFFECT_COUNT and EFFECT_CLEAR share index 0. The countdown entries rise as their digits fall
	 * (COUNT_03 is 1, COUNT_02 is 2, COUNT_01 is 3, START is 4), so adding 1 to the index steps
	 * through the sequence.
	 */
	public static final int AN_GAME_IF_EFFECT_CLEAR				= 0;
	public static final int AN_GAME_IF_EFFECT_COUNT_03			= 1;
	public static final int AN_GAME_IF_EFFECT_COUNT_02			= 2;
	public static final int AN_GAME_IF_EFFECT_COUNT_01			= 3;
	public static final int AN_GAME_IF_EFFECT_COUNT_START		= 4;
	public static final int AN_GAME_IF_TIME_NUMBER				= 0;
	public static final int AN_GAME_BG_CHALLENGE				= 0;
	public static final int AN_GAME_BG_FREE						= 1;
	public static final int AN_GAME_BG_RANKING					= 2;
	/**
	 * These effect entries share values with the BG modes above (CHALLENGE 0, FREE 1, RANKING 2),
	 * so they index another slice.
	 */
	public static final int AN_GAME_BG_EFFECT_CLEAR_GLASS		= 1;
	public static final int AN_GAME_BG_EFFECT_CLEAR				= 2;
	public static final int AN_GAME_BG_EFFECT_START				= 0;


	// Result
	public static final int AN_RESULT_IF_CONGRATULATIONS_WINDOW = 0;
	public static final int AN_RESULT_IF_STAGECLEAR_WINDOW = 1;
	public static final int AN_RESULT_IF_NEXT_BUTTON = 2;
	public static final int AN_RESULT_IF_RECORD_UPDATE_MARK = 3;
	public static final int AN_RESULT_IF_TWITTER = 4;
	public static final int AN_RESULT_IF_CAPTION_RANKING = 5;
	public static final int AN_RESULT_IF_LABEL_DIFFICULTY = 6;
	public static final int AN_RESULT_IF_MESSAGE_WINDOW = 7;
	public static final int AN_RESULT_IF_BTN_RANKING = 8;
	public static final int AN_RESULT_IF_RANKING_WINDOW_TOP = 9;
	public static final int AN_RESULT_IF_RANKING_WINDOW_BOTTOM = 10;
	public static final int AN_RESULT_IF_ARROW = 11;
	public static final int AN_RESULT_CH_GLASS = 0;
	public static final int AN_RESULT_CH = 1;
	/**
	 * The CH02 pair repeats the values of the CH pair, which works only because each pair has its
	 * own slice.
	 */
	public static final int AN_RESULT_CH02_GLASS = 0;
	public static final int AN_RESULT_CH02 = 1;

	// Option
	public static final int AN_OPTION_IF_WINDOW = 0;
	public static final int AN_OPTION_IF_LABEL = 1;
	public static final int AN_OPTION_IF_SWITCH = 2;
	public static final int AN_OPTION_IF_ARROW_LEFT = 3;
	/**
	 * Each arrow's _PUSHED variant is its normal index plus 1: LEFT 3 gives 4, and RIGHT 5 gives
	 * 6.
	 */
	public static final int AN_OPTION_IF_ARROW_LEFT_PUSHED = 4;
	public static final int AN_OPTION_IF_ARROW_RIGHT = 5;
	public static final int AN_OPTION_IF_ARROW_RIGHT_PUSHED = 6;

	// Image Part
	// タイトル
	public static final int PT_TITLEBG_BG					= 0;
	/**
	 * The PT_TITLEBG order puts BG at 0 and places LOGO between LOGIN and MOREGAME. As a result
	 * PT_TITLEBG_START_00 is 1 while AN_TITLEBG_START_00 is 0.
	 */
	public static final int PT_TITLEBG_START_00				= 1;
	public static final int PT_TITLEBG_START_01				= 2;
	public static final int PT_TITLEBG_LOGIN_00				= 3;
	public static final int PT_TITLEBG_LOGIN_01				= 4;
	public static final int PT_TITLEBG_LOGO					= 5;
	public static final int PT_TITLEBG_MOREGAME				= 6;

	// 購入促進画面
	public static final int PT_TRIALEND_BG = 0;
	/**
	 * PT_TRIALEND puts BG and BG_OFF first at 0 and 1 and the button pairs at 2 to 5, whereas
	 * AN_TRIALEND puts the button pairs first and the backgrounds at 4 and 5.
	 */
	public static final int PT_TRIALEND_BG_OFF = 1;
	public static final int PT_TRIALEND_LOGIN_00 = 2;
	public static final int PT_TRIALEND_LOGIN_01 = 3;
	public static final int PT_TRIALEND_TITLE_00 = 4;
	public static final int PT_TRIALEND_TITLE_01 = 5;

}
