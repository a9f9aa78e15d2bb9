/*
 * Runs the board of a puzzle on a 12 by 12 field in which digit strings are fitted into runs of
 * input cells, with a sliding hint list beside it. loadStage, loadGenerateStage and deserialize
 * fill mField and mFieldMemo, after which initFieldAndHint derives the centring offset, the sorted
 * hint list and the per-length counts. onTap offers a tap first to the hint window, then to cell
 * selection; picking a hint row goes through selectHint into setStageHintData or
 * unsetStageHintData and stores an undo/redo pair in SkeletonBoardHistory. mHintWords and
 * mHintData stay parallel and in ascending numeric order for the binary search. onOpen allocates
 * all arrays, so it must run before any load.
 */
package com.pelreren.app.component;

import com.pelreren.app.AppMain;
import com.pelreren.app.ResH;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.DataInputStreamEx;
import com.pelreren.app.tools.DataOutputStreamEx;
import com.pelreren.app.tools.Mover;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

import java.io.IOException;

/**
 * Uses the inherited mField, the cell accessors getCellType, getCellAnswer, getCellVal and their
 * setters, the direction helpers and the process calls gotoPc, joinPc and sendEvent; type 1 marks
 * an input cell and type 0 a blank one.
 */
public class SkeletonBoard extends SkeletonBase {

	// モード
	public final int 	PC_START_INI		= 0;
	/**
	 * The process steps are consecutive, 0 through 5; onProc turns each *_INI step into the step
	 * after it with joinPc, and gotoPc(PC_START_INI) starts the sequence again after open or
	 * reset.
	 */
	public final int 	PC_START			= PC_START_INI+1;
	public final int 	PC_MAIN_INI			= PC_START+1;
	public final int 	PC_MAIN				= PC_MAIN_INI+1;
	public final int 	PC_CLEAR_INI		= PC_MAIN+1;
	public final int 	PC_CLEAR			= PC_CLEAR_INI+1;

	// 通知
	public final int	EVID_GENERATOR		= 0x0300;

	// イベント
	public static final int	EVENT_TAP			= 0;
	/**
	 * Sent through sendEvent: EVENT_TAP after every tap handled in the main step, EVENT_MAIN_INI
	 * on entering it, EVENT_CLEAR once the clear check passes, and the two window events from
	 * showHintWindow and hideHintWindow.
	 */
	public static final int	EVENT_MAIN_INI		= 1;
	public static final int	EVENT_CLEAR			= 2;
	public static final int EVENT_GENERATED		= 3;
	public static final int EVENT_HINT_WIN_OPEN	= 4;
	public static final int EVENT_HINT_WIN_CLOSE= 5;

	// 各サイズ
	private final int COMPONENT_WIDTH			= 322;
	/**
	 * Size handed to the base setPos as width and height, so callers of setPos supply only the
	 * position.
	 */
	private final int COMPONENT_HEIGHT			= 326;

	/**
	 * CELL_SIZE is the pixel pitch of one cell in both axes; CELL_STAGE_POSX and CELL_STAGE_POSY
	 * are a fixed margin that initFieldAndHint adds into mFieldDrawOffset.
	 */
	private final int CELL_SIZE					= 26;
	private final int CELL_LINE_SIZE			= 1;
	private final int CELL_STAGE_POSX			= 4;
	private final int CELL_STAGE_POSY			= 8;

	// ヒント窓
	private final int HINT_WIN_BG_VIEW_WIDTH	= 280;
	/**
	 * The browse window is 280 px wide; openHintWindowView starts it at y =
	 * HINT_WIN_BG_VIEW_HEIGHT (328) and slides it up to y 0, and closeHintWindowView slides it
	 * back down there.
	 */
	private final int HINT_WIN_BG_VIEW_HEIGHT	= 328;
	private final int HINT_WIN_BG_VIEW_POSX		= 16;
	private final int HINT_WIN_BG_VIEW_POSY		= 0;

	/**
	 * 140 px is the width of the select window and its tab strip; getCellRelativePos and
	 * getHintWindowRelativePos also use it as the split between the left and right part of the
	 * component.
	 */
	private final int HINT_WIN_BG_WIDTH			= 140;
	private final int HINT_WIN_BG_HEIGHT		= 328;

	private final int HINT_WIN_TAB_WIDTH		= 140;
	private final int HINT_WIN_TAB_HEIGHT		= 34;
	private final int HINT_WIN_TAB_POSX			= 0;
	private final int HINT_WIN_TAB_POSY			= 1;
	/**
	 * Tab widths: 35 px per length tab in the browse window, 70 px for each of the two orientation
	 * tabs in the select window, and 140 px for a single tab.
	 */
	private final int HINT_WIN_TAB_S_WIDTH		= 35;
	private final int HINT_WIN_TAB_M_WIDTH		= 70;
	private final int HINT_WIN_TAB_L_WIDTH		= 140;
	private final int HINT_WIN_DIGIT_WIDTH		= 16;
	private final int HINT_WIN_DIGIT_HEIGHT		= 34;
	private final int HINT_WIN_DIGIT_POSX		= 5;
	private final int HINT_WIN_DIGIT_POSY		= 9;
	private final int HINT_WIN_DIGIT_POSY_DIS	= 5;

	/**
	 * Hint rows start 34 px below the window top, under the tab strip, and are 29 px apart; tap
	 * tests use the 272 px view width in the browse window and the 140 px board width in the
	 * select window.
	 */
	private final int HINT_WIN_BOARD_VIEW_WIDTH	= 272;
	private final int HINT_WIN_BOARD_VIEW_HEIGHT= 29;
	private final int HINT_WIN_BOARD_VIEW_POSX	= 0;
	private final int HINT_WIN_BOARD_VIEW_POSY	= 34;

	private final int HINT_WIN_BOARD_WIDTH		= 140;
	private final int HINT_WIN_BOARD_HEIGHT		= 29;
	private final int HINT_WIN_BOARD_POSX		= 0;
	private final int HINT_WIN_BOARD_POSY		= 34;

	/**
	 * Pitch and origin of the digits of one hint number; drawHintNum passes HINT_WIN_NUM_WIDTH as
	 * the digit step in the select window and HINT_WIN_DIGIT_WIDTH in the browse window.
	 */
	private final int HINT_WIN_NUM_WIDTH		= 12;
	private final int HINT_WIN_NUM_HEIGHT		= 16;
	private final int HINT_WIN_NUM_POSX			= 5;
	private final int HINT_WIN_NUM_POSY			= 39;

	// イメージファイルのID
	private final int DF_IMG_START				= 0;
	/**
	 * Image slots 0 to 4 inside mDf; onOpen loads only DF_IMG_IF, used for cells and digits, and
	 * DF_IMG_HINT, used for the window, and drawHintNum passes slot 4, which is DF_IMG_HINT, by
	 * number.
	 */
	private final int DF_IMG_BG					= DF_IMG_START + 0;
	private final int DF_IMG_IF					= DF_IMG_START + 1;
	private final int DF_IMG_CH					= DF_IMG_START + 2;
	private final int DF_IMG_CMN_IF				= DF_IMG_START + 3;
	private final int DF_IMG_HINT				= DF_IMG_START + 4;
	private final int DF_IMG_END				= DF_IMG_START + 5;

	// DBのID
	private final int DF_DB_START				= DF_IMG_END;
	/**
	 * Database slots continue after the images: DF_DB_STRING is 5, DF_DB_STAGE 6, and DF_MAX_NUM =
	 * 7 is the slot count given to mDf.init.
	 */
	private final int DF_DB_STRING				= DF_DB_START + 0;
	private final int DF_DB_STAGE				= DF_DB_START + 1;
	private final int DF_MAX_NUM				= DF_DB_START + 2;

	// 書き込み可否
	public final int WRITE_HINT_ENABLE			= 0; // 書き込み可能
	/**
	 * Results of checkHintWritable; setStageHintData writes on ENABLE or OVERWRITE, and
	 * initHintValid marks a hint disabled on anything else.
	 */
	public final int WRITE_HINT_OVERWRITE		= 1; // 上書き可能
	public final int WRITE_HINT_DISABLE			= 2; // 書き込めない

	public final int VALID_HINT_LENGTH			= 0;
	public final int VALID_HINT_INDEX			= 1;

	// ヒント窓の状態
	public static final int HINT_STATE_NONE		= 0;
	/**
	 * Values of mHintWinMode: NONE draws no window, H and V show the select window for the run
	 * through the cursor in one orientation, and VIEW shows the browse list with length tabs.
	 */
	public static final int HINT_STATE_H		= 1;
	public static final int HINT_STATE_V		= 2;
	public static final int HINT_STATE_VIEW		= 3;

	/**
	 * Values for the use nibble packed by setHintUse; the valid nibble below takes HINT_VALID_*.
	 */
	public static final int HINT_FLAG_UNUSED	= 0;
	public static final int HINT_FLAG_USED		= 1;

	public static final int HINT_VALID_DISABLE	= 0;
	public static final int HINT_VALID_ENABLE	= 1;

	/**
	 * A hint entry packs three fields into one int: the use flag in bits 28 to 31, the valid flag
	 * in bits 24 to 27 and the digit count in bits 0 to 7. For example use 1, valid 1 and 4 digits
	 * give 0x11000004, and shifting right by 28 gives back 1.
	 */
	public static final int getHintUse(int hintData) {
		return ( hintData >> 28 ) & 0xff;
	}

	public static final int setHintUse(int hintData, int use) {
		// Because & binds tighter than |, this is (hintData & 0x0fffffff) | ((use << 28) &
		// 0xf0000000): the old nibble is cleared and the new one put in, with the other bits
		// untouched.
		return ( hintData & 0x0fffffff | ( use << 28 & 0xf0000000 ) );
	}

	public static final int getHintValid(int hintData) {
		// Bits 24 to 27 after the shift; for 0x11000004 the shift by 24 gives 0x11 and the mask
		// leaves 1.
		return ( hintData >> 24 ) & 0x000f;
	}

	public static final int setHintValid(int hintData, int valid) {
		// Clears bits 24 to 27 and ors in the shifted value; with the flag values 0 and 1 used
		// here only bit 24 can become set, so the use nibble keeps its value.
		return ( hintData & 0xf0ffffff | ( valid << 24 & 0xff000000 ) );
	}

	public static final int getHintDigit(int hintData) {
		// Low byte, the number of digits in the hint word, set from its string length in
		// initFieldAndHint.
		return hintData & 0x000000ff;
	}

	public static final int setHintDigit(int hintData, int digit) {
		// Replaces only the low byte; the count is cut to its low eight bits.
		return ( hintData & 0xffffff00 | digit & 0x000000ff );
	}

	// 選択ステージ関係
	private String []	mHintWords	= null;
	/**
	 * mHintWords and mHintData are parallel: index i holds a hint's answer digits as a string and
	 * its packed flags. Only the first mHintNum entries count, and after initFieldAndHint they are
	 * in ascending numeric order.
	 */
	private int [] 		mHintData	= null;
	private int 		mHintNum	= 0;
	/**
	 * Count of hints per digit length, indexed through getDigitIndex, eight slots.
	 */
	private byte [] 	mHintWordsDigitNum	= null;
	/**
	 * Number of non-zero slots in mHintWordsDigitNum, which is the number of length tabs drawn and
	 * tested in the browse window.
	 */
	private int 		mHintDigitNum	= 0;

	// メモデータ
	private int [][]	mFieldMemo;

	// フィールドデータ
	private DataFrame mDf		= null; // データファイル

	/**
	 * Undo/redo ring for hint placements and memo edits; created and cleared in onOpen, cleared
	 * again by resetStage.
	 */
	private SkeletonBoardHistory mHistory= null;// 履歴

	// セレクトデータ
	private Mover mMvr	= null;

	// 盤面データ
	private Range mFieldRange			= null; // フィールドの有効座標範囲
	/**
	 * Pixel position at which cell (0, 0) would be drawn, chosen so the bounding box of input
	 * cells sits centred; checkTapCell subtracts it to map taps back to cells.
	 */
	private Point2 mFieldDrawOffset		= null; // フィールド描画の座標オフセット

	// 選択データ
	private Point2 mSelectCursor		= null; // 現在選択中のマス
	/**
	 * Previous cursor; getPriorityHintState compares it with mSelectCursor to prefer H after a
	 * move along a row and V after a move along a column.
	 */
	private Point2 mSelectCursorOld		= null; // １つ前に選択してたマス
	/**
	 * Direction of the selected run, set from the hint state by getHintStateToDirection; reset to
	 * DIRECTION_MAX when the selection is cleared.
	 */
	private int mSelectDirection		= DIRECTION_MAX; // 現在の選択方向
	/**
	 * Run through the cursor in mSelectDirection; all -1 when unset, which checkInSelectRange
	 * treats as no selection.
	 */
	private Range mSelectRange			= null; // 選択したマスから連なるマス情報
	/**
	 * Index of the hint whose number fills the selected run, or -1; selectHint lets a used hint be
	 * taken out only when it is this one.
	 */
	private int mSelectHintIdx			= -1;// 選択したマスの連なるヒントインデックス

	// ヒントデータ
	private int mHintWinMode			= 0; // ヒント窓が出るモード
	/**
	 * Digit length of the hints listed in the window; -1 when none.
	 */
	private int mHintCurrentDigit		= -1; // ヒントデータの現在の文字数
	/**
	 * First and last index in the sorted hint arrays of hints with length mHintCurrentDigit, read
	 * back with min() and max(); both -1 when there are none.
	 */
	private Point2 mHintCurrentRange	= null; // 参照可能なヒントデータインデックスの範囲
	/**
	 * Hint last chosen in the list; -1 after a removal or when a list is rebuilt.
	 */
	private int mHintCursorIdx			= -1; // ヒントデータの選択中のインデックス

	// フラグ
	private boolean mHintWinVisible		= false; // ヒント窓描画有無フラグ
	/**
	 * Set by checkClear after each tap; onProc reacts to it in the main step.
	 */
	private boolean mIsClear			= false; // クリアチェック
	/**
	 * When false, drawHintNum stops greying hints that cannot be written and drawImageUnsignedNum
	 * stops drawing the memo guide digits.
	 */
	private boolean mUseHint			= true;  // ヒントを使うフラグ
	/**
	 * Toggled by changeDispAnswer; drawStage then draws each input cell's answer digit in grey.
	 */
	private boolean mIsDispAnswer		= false; // 正解を表示するフラグ

	// -----------------------------
	// 構築
	// -----------------------------
	public SkeletonBoard() {
		// Only resets references and flags; the arrays and helper objects are allocated in onOpen.
		mDf		= null;
		mHistory= null;

		mMvr	= null;

		mFieldRange			= null;
		mFieldDrawOffset	= null;

		mSelectCursor		= null;
		mSelectCursorOld	= null;
		mSelectDirection	= DIRECTION_MAX;
		mSelectRange		= null;
		mSelectHintIdx		= -1;

		mHintWinMode		= 0;
		mHintCurrentDigit	= -1;
		mHintCurrentRange	= null;
		mHintCursorIdx		= -1;

		mHintWinVisible		= false;
		mIsClear			= false;
		mUseHint			= true;
		mIsDispAnswer		= false;
	}

	// -----------------------------
	// 構造
	// -----------------------------
	protected void onOpen() {
		// Allocates the data frame, history, Mover, both 12 by 12 grids and the hint arrays, loads
		// the board and window images, then starts the process sequence; loading and drawing
		// depend on these allocations.
		Log.i(String.format("[SkeletonBoard::onOpen]"));

		// データファイル
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// Reserves DF_MAX_NUM (7) slots so both the image and the database slot numbers are
		// addressable.
		mDf.init(DF_MAX_NUM);

		// 履歴
		mHistory = new SkeletonBoardHistory();
		mHistory.init();

		// 移動
		mMvr	= new Mover();
		mMvr.init();

		// 盤面
		mField = new int [12][12];
		// Grids are indexed [x][y]. mFieldMemo holds per-cell memo digits as bits; drawStage shows
		// bits 1 to 9 in a 3 by 3 pattern.
		mFieldMemo = new int [12][12];
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 12; x++) {
				mField[x][y] = 0;
				mFieldMemo[x][y]	= 0;
			}
		}
		mFieldRange			= new Range();
		// Whole-grid range until initFieldAndHint sets the bounding box of input cells.
		mFieldRange.set(0, 0, 12, 12);
		mFieldDrawOffset	= new Point2();
		mFieldDrawOffset.set(0, 0);

		// ヒント
		mHintWords		= new String[128];
		mHintData		= new int[128];
		for (int i = 0; i < 128; i++) {
			mHintWords[i]		= "";
			mHintData[i]		= 0;
		}
		mHintNum			= 0;
		mHintWordsDigitNum	= new byte [8];	// 桁ごとのヒント数を記録しとく場所
		for (int i = 0; i < 8; i++) {
			mHintWordsDigitNum[i] = 0;
		}
		mHintDigitNum		= 0;

		// 選択
		mSelectCursor		= new Point2();
		mSelectCursor.set(-1, -1);
		mSelectCursorOld	= new Point2();
		mSelectCursorOld.set(-1, -1);
		mSelectDirection	= DIRECTION_TOP;
		mSelectRange		= new Range();
		mSelectRange.set(-1, -1, -1, -1);
		mSelectHintIdx		= -1;
		// ヒント
		mHintWinMode		= HINT_STATE_NONE;
		mHintCurrentDigit	= 0;
		mHintCurrentRange	= new Point2(); // 参照可能なヒントデータインデックスの範囲
		mHintCurrentRange.set(-1, -1); // 参照可能なヒントデータインデックスの範囲
		mHintCursorIdx		= 0;
		// フラグ
		mHintWinVisible		= false;
		mIsClear			= false;

		// データ
		core.usePackFile("game.dcz");
		mDf.loadData(DF_IMG_IF, 1, "game_if_board");
		mDf.loadData(DF_IMG_HINT, 1, "game_if_hint");

		mUseHint		= true;
		mIsDispAnswer	= false;

		// Starts the process sequence; onProc moves through the start steps into the main step and
		// sends EVENT_MAIN_INI on the way.
		gotoPc(PC_START_INI);

	}

    // -----------------------------
    // 破棄
    // -----------------------------
    protected void onClose(){
        // Releases the history and data frame and clears the references, so a later call skips
        // them.
        Log.i(String.format("[SkeletonBoard::onClose]"));
        if(mHistory != null){
            mHistory.release();  // 履歴
            mHistory = null;
        }
        if(mDf != null){
            mDf.release();
            mDf = null;
        }

    }

	// ステージをロード
	public void loadStage(String fileName) {
		Log.i(String.format("loadStage %s", fileName));

		// ステージ
		core.usePackFile("db.dcz");
		mDf.loadData(DF_DB_STAGE, 4, fileName);
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 12; x++) {
				// The stage table is read as getInt(row y, column x) while mField is [x][y]. A
				// non-zero entry makes an input cell with that answer and an empty value; zero
				// makes a blank cell. Memos are cleared in both cases.
				int dbValue = core.getApp().getDataCache().getDbs(mDf.getId(DF_DB_STAGE)).getInt(y, x);
				if (dbValue != 0) {
					mField[x][y] = setCellType(mField[x][y], 1);
					mField[x][y] = setCellAnswer(mField[x][y], dbValue);
					mField[x][y] = setCellVal(mField[x][y], 0);
				} else {
					mField[x][y] = setCellType(mField[x][y], 0);
					mField[x][y] = setCellAnswer(mField[x][y], 0);
					mField[x][y] = setCellVal(mField[x][y], 0);
				}
				mFieldMemo[x][y]	= 0;
			}
		}

		// フィールドとヒントの各種情報を設定
		initFieldAndHint();

		// フラグ
		mIsClear		= false;

	}

    /**
     * Fills the field from a generator instead of the stage table: getCellVal of each generated
     * cell becomes the answer, as a database entry does in loadStage, and values and memos start
     * empty.
     */
    public void loadGenerateStage(SkeletonGenerator gen) {

        // ステージ
        for(int y = 0; y < 12; y++){
            for(int x = 0; x < 12; x++){
                int number = gen.getNumber(x,y);
                int answer = getCellVal(number);
                if(answer != 0){
                    mField[x][y] = setCellType(mField[x][y], 1);
                    mField[x][y] = setCellAnswer(mField[x][y], answer);
                    mField[x][y] = setCellVal(mField[x][y], 0);
                }else{
                    mField[x][y] = setCellType(mField[x][y], 0);
                    mField[x][y] = setCellAnswer(mField[x][y], 0);
                    mField[x][y] = setCellVal(mField[x][y], 0);
                }
                mFieldMemo[x][y]  = 0;
            }
        }

        // フィールドとヒントの各種情報を設定
        initFieldAndHint();

        // フラグ
        mIsClear        = false;

    }


	// ステージをリセット
	public void resetStage() {

		// Clears what the player entered, the values of input cells and all memos, while answers,
		// the hint list and its order stay, so initFieldAndHint is not needed.
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 12; x++) {
				if (getCellType(mField[x][y]) == 1) {
					mField[x][y] = setCellVal(mField[x][y], 0);
				}
				mFieldMemo[x][y] = 0;
			}
		}

		// Every hint returns to unused and disabled; initHintValid sets validity again when a list
		// is next built.
		for (int i = 0; i < mHintNum; i++) {
			mHintData[i] = setHintUse(mHintData[i], HINT_FLAG_UNUSED);
			mHintData[i] = setHintValid(mHintData[i], HINT_VALID_DISABLE);
		}

		// フラグ
		mIsClear		= false;

		// 選択
		mSelectCursor.set(-1, -1);
		mSelectCursorOld.set(-1, -1);
		mSelectDirection	= DIRECTION_MAX;
		mSelectRange.set(-1, -1, -1, -1);
		mSelectHintIdx		= -1;

		// ヒント
		mHintWinMode		= HINT_STATE_NONE;
		mHintCurrentDigit	= -1;
		mHintCurrentRange.set(-1, -1); // 参照可能なヒントデータインデックスの範囲
		mHintCursorIdx		= -1;

		mHintWinVisible		= false;

		// 履歴
		mHistory.init();

		// Restarts from PC_START_INI, which also leaves the clear step and sends EVENT_MAIN_INI
		// again.
		gotoPc(PC_START_INI);

	}


	// シリアライズ
	public boolean serialize(DataOutputStreamEx ds){
		// Writes 288 ints: for each row y and each column x, the packed cell and then its memo,
		// the order deserialize reads in. On an IOException it returns false with part of the data
		// already written.
		for(int y = 0; y < 12; y++) {
			for(int x = 0; x < 12; x++) {
				try {
					ds.writeInt(mField[x][y]);
					ds.writeInt(mFieldMemo[x][y]);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	// デシリアライズ
	public boolean deserialize(DataInputStreamEx ds){
		// Reads the 288 ints back in serialize's order. On failure it returns false with the grids
		// partly overwritten and initFieldAndHint not run.
		for(int y = 0; y < 12; y++) {
			for(int x = 0; x < 12; x++) {
				try {
					mField[x][y] = ds.readInt();
					mFieldMemo[x][y] = ds.readInt();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// Hint use flags are not stored; initFieldAndHint rebuilds them, marking a hint used only
		// where the digits now in its run equal its answer.
		initFieldAndHint(); // フィールドとヒントの各種情報を設定
		return true;
	}

    // クリアチェック
    public boolean checkClear(){

        // 全て数値が入ったかチェック
        for(int y = 0; y < 12; y++){
            // The board counts as clear when every input cell has a value and every hint is marked
            // used; the first empty input cell ends the check with false. A board with no input
            // cells and no hints passes.
            for(int x = 0; x < 12; x++){
                int cell = mField[x][y];
                if((getCellType(cell) != 0) && (getCellVal(cell) == 0)) // 枠があるのに数値が入ってないとダメ
                    return false;
            }
        }

        // ヒント全て使用済みかチェック
        for(int i = 0; i < mHintNum; i++){
            int hintData = mHintData[i];
            if(getHintUse(hintData) != HINT_FLAG_USED)
                return false;
        }

        Log.d(String.format("[SkeletonBoard::checkClear] クリア"));

        return true;
    }

    // 回答チェックする
	public void checkAnswer(){

		// For each filled input cell, checks the run through it in both orientations against the
		// answers and takes a wrong word out through unsetStageHintData.
		Range range = new Range();

		for(int y = 0; y < 12; y++){
			for(int x = 0; x < 12; x++){
				int cell = mField[x][y];
				Log.d("x="+x+" y="+y);
				// The cell is read again on each pass, so a cell emptied by an earlier removal in
				// this loop is skipped.
				if((getCellType(cell) == 0) || (getCellVal(cell) == 0))
						continue;

				int len;

				//---------------------------
				// 横向きを確認
				//---------------------------
				setRange(x, y, 3, range);

				// Run length along x; a run from sx 3 to ex 6 gives 4. A length that isValidDigit
				// rejects is only logged.
				len = range.ex - range.sx + 1;
				Log.d("横向きヒントを調べる range.sx="+range.sx+" range.ex="+range.ex+" len="+len);

				if(isValidDigit(len)) {
					// A word that is not a listed hint is left in place, since unsetStageHintData
					// acts only on listed hints.
					if(!checkCellAnswer(range.sx, range.sy, range.ex, range.ey, 3)) {
						unsetStageHintData(range.sx, range.sy, 3);
					}
				} else {
					Log.d("横向きヒントは不正な桁");
				}
				//---------------------------
				// 縦向きを確認
				//---------------------------
				setRange(x, y, 1, range);

				len = range.ey - range.sy + 1;
				Log.d("縦向きヒントを調べる range.sy=" + range.sy + " range.ey=" + range.ey + " len=" + len);

				if(isValidDigit(len)) {
					if (!checkCellAnswer(range.sx, range.sy, range.ex, range.ey, 1)) {
						unsetStageHintData(range.sx, range.sy, 1);
					}
				} else {
					Log.d("縦向きヒントは不正な桁");
				}
			}
		}
	}

	// セルの回答チェック
	public boolean checkCellAnswer(int sx, int sy, int ex, int ey, int direction){

		// Walks len cells from (sx, sy), stepping by getAddHorizontal and getAddVertical for
		// direction, and returns false at the first blank cell or at a value that differs from the
		// answer. An empty cell has value 0, so it fails against any non-zero answer; answer 123
		// with 124 entered fails at the third cell.
		boolean ret = true;
		int x = sx;
		int y = sy;
		int len;

		// Length comes from the x extent when isHorizon(direction), otherwise from the y extent.
		if (isHorizon(direction)) {
			len = ex - sx + 1;
		} else {
			len = ey - sy + 1;
		}

		// チェック
		for(int i = 0; i < len; i++) {
			int cell = mField[x][y];
			if (getCellType(cell) == 0 || getCellAnswer(cell) != getCellVal(cell)) {
				Log.d(String.format("[SkeletonBoard::checkCellAnswer] %d, %d は正しくない %d : %d", x, y, getCellVal(cell), getCellAnswer(cell)));
				ret = false;
				break;
			}
			Log.d(String.format("[SkeletonBoard::checkCellAnswer] %d, %d は正しい %d : %d", x, y, getCellVal(cell), getCellAnswer(cell)));
			x += getAddHorizontal(direction);
			y += getAddVertical(direction);
		}
		return ret;
	}

	// 座標設定
	public void setPos(int x, int y) {
		// Fixes the size to 322 by 326 px.
		super.setPos(x, y, COMPONENT_WIDTH, COMPONENT_HEIGHT);
	}

	// ヒントを使うか設定
	public void setUseHint(boolean b) {
		mUseHint = b;
	}

	// 答えを表示する設定
	public void changeDispAnswer() {
		mIsDispAnswer = !mIsDispAnswer;
	}

	// ヒント画面が開いているか
	public boolean isHintWindowVisible() {
		return mHintWinVisible;
	}

	// ヒント画面の表示
	public void showHintWindow() {
		// Opens in select mode; any mode other than HINT_STATE_VIEW gives the select window.
		showHintWindow(HINT_STATE_NONE);
	}
	/**
	 * updateHintWindow runs before the slide-in so the mode, listed length and index range are set
	 * when drawing starts; openHintWindow then reads the cursor's side to choose where the window
	 * lands.
	 */
	public void showHintWindow(int mode) {
		updateHintWindow(mode);
		if (mode == HINT_STATE_VIEW) {
			openHintWindowView();
		} else {
			openHintWindow();
		}
		mHintWinVisible = true;
		sendEvent(EVENT_HINT_WIN_OPEN);
	}

	// ヒント画面を隠す
	public void hideHintWindow() {
		// The slide-out runs only when the window is shown; the flag is cleared and
		// EVENT_HINT_WIN_CLOSE sent in either case. mHintWinMode stays as it is, so the contents
		// are still drawn at the Mover's final position.
		if (isHintWindowVisible()) {
			if (mHintWinMode == HINT_STATE_VIEW) {
				closeHintWindowView();
			} else {
				closeHintWindow();
			}
		}
		mHintWinVisible = false;
		sendEvent(EVENT_HINT_WIN_CLOSE);
	}

	// 閲覧ヒントウィンドウを開く
	private void openHintWindowView() {
		// release drops the previous command list before a new one is built; the window starts at
		// (16, 328), moves linearly to (16, 0) and then gets a side quake.
		mMvr.release();
		mMvr.setPos(HINT_WIN_BG_VIEW_POSX, HINT_WIN_BG_VIEW_HEIGHT);
		mMvr.createCommandList(3);
		mMvr.appendCommand(Mover.MOV_COMMAND_LINEAR, HINT_WIN_BG_VIEW_POSX, 0, 3);
		mMvr.appendCommand(Mover.MOV_COMMAND_SIDEQUAKE, 2);
		mMvr.startCommandMode();
	}

	// 閲覧ヒントウィンドウを閉じる
	private void closeHintWindowView() {
		// Moves back down to y 328 from wherever the Mover is now.
		mMvr.release();
		mMvr.createCommandList(3);
		mMvr.appendCommand(Mover.MOV_COMMAND_LINEAR, HINT_WIN_BG_VIEW_POSX, HINT_WIN_BG_VIEW_HEIGHT, 2);
		mMvr.startCommandMode();
	}
	
	// 選択ヒントウィンドウを開く
	private void openHintWindow() {
		// Puts the window on the side away from the cursor: side 2 enters from x 460 and stops at
		// 180, side 3 enters from -140 and stops at 0. getCellRelativePos returns only 2 or 3, so
		// the zero defaults are not reached.
		int hx = 0;
		int fstPos = 0;
		// Example: cursor column 2 with offset x 4 gives 2 * 26 + 4 = 56, at most 140, so side 2
		// and the window stops at x 180.
		int side = getCellRelativePos(mSelectCursor.x, mSelectCursor.y);
		switch (side) {
			case 2:
				hx = 180;
				fstPos = 460;
				break;
			case 3:
				hx = 0;
				fstPos = -140;
				break;
		}

		mMvr.release();
		mMvr.setPos(fstPos, 0);
		mMvr.createCommandList(3);
		mMvr.appendCommand(Mover.MOV_COMMAND_LINEAR, hx, 0, 3);
		mMvr.appendCommand(Mover.MOV_COMMAND_SIDEQUAKE, 2);
		mMvr.startCommandMode();
	}

	// 選択ヒントウィンドウを閉じる
	private void closeHintWindow() {
		// The exit point comes from the current cursor's side: 460 for side 2 and -140 for side 3,
		// the same off-board points openHintWindow starts from.
		int hx = 0;
		int side = getCellRelativePos(mSelectCursor.x, mSelectCursor.y);
		switch (side) {
			case 2:
				hx = 460;
				break;
			case 3:
				hx = -140;
				break;
		}

		mMvr.release();
		mMvr.createCommandList(3);
		mMvr.appendCommand(Mover.MOV_COMMAND_LINEAR, hx, 0, 2);
		mMvr.startCommandMode();
	}

	// 選択ヒントウィンドウを閉じてもう1回開く
	private void reOpenHintWindow() {
		// One command list slides the window out to closeHx, jumps it to fstPos and slides it in
		// to hx with a quake, all taken from the new cursor's side.
		int hx = 0;
		int fstPos = 0;
		int closeHx = 0;
		switch (getCellRelativePos(mSelectCursor.x, mSelectCursor.y)) {
			case 2:
				closeHx = 460;
				hx = 180;
				fstPos = 460;
				break;
			case 3:
				closeHx = -140;
				hx = 0;
				fstPos = -140;
				break;
		}

		mMvr.release();
		mMvr.createCommandList(6);
		mMvr.appendCommand(Mover.MOV_COMMAND_LINEAR, closeHx, 0, 2);
		mMvr.appendCommand(Mover.MOV_COMMAND_SETPOS, fstPos, 0);// 戻す
		mMvr.appendCommand(Mover.MOV_COMMAND_LINEAR, hx, 0, 3);
		mMvr.appendCommand(Mover.MOV_COMMAND_SIDEQUAKE, 2);
		mMvr.startCommandMode();
	}

	// ヒントウィンドウの現在表示されている位置
	private int getHintWindowRelativePos() {
		// Returns 2 when the window's x is at least 140, where openHintWindow parks it for a cell
		// on the left, and 3 otherwise.
		return ( mMvr.getX() >= HINT_WIN_BG_WIDTH ? 2 : 3 );
	}

	// セルの表示位置（2: 左寄り、3: 右寄り）
	private int getCellRelativePos(int x, int y) {
		// Compares the cell's left pixel edge, x * 26 plus the draw offset, with 140; y plays no
		// part.
		return ( x * CELL_SIZE + mFieldDrawOffset.x <= HINT_WIN_BG_WIDTH ? 2 : 3 );
	}

	// データ共通処理
	private void initFieldAndHint() {

		// 盤面
		int sx = 12;
		// Bounding box of input cells: starting from sx, sy = 12 and ex, ey = 0, the loop pulls
		// each edge out to the outermost input cell.
		int sy = 12;
		int ex = 0;
		int ey = 0;
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 12; x++) {
				if (getCellType(mField[x][y]) != 0) {

					if (x < sx) sx = x;
					if (y < sy) sy = y;
					if (x > ex) ex = x;
					if (y > ey) ey = y;

				}
			}
		}
		mFieldRange.set(sx, sy, ex, ey);

		// セル
		int currentWidth = 12 - (mFieldRange.ex - mFieldRange.sx + 1);
		int currentHeight = 12 - (mFieldRange.ey - mFieldRange.sy + 1);
		currentWidth = currentWidth / 2;
		currentHeight = currentHeight / 2;
		// Subtracting sx * CELL_SIZE puts the box's first column, not column 0, at the centred
		// position, so drawing can keep using x * CELL_SIZE + offset for every x.
		mFieldDrawOffset.set(currentWidth * CELL_SIZE + CELL_STAGE_POSX - mFieldRange.sx * CELL_SIZE,
							 currentHeight * CELL_SIZE + CELL_STAGE_POSY - mFieldRange.sy * CELL_SIZE);
		Log.d("[SkeletonBoard::initFieldAndHint] ");

		// ヒント
		int hintNum = 0;
		// Collects one hint for each run of two or more input cells: a cell starts a vertical word
		// when it is in row 0 or the cell above is not an input cell, and a horizontal word
		// likewise with the cell to its left.
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 12; x++) {
				if (getCellType(mField[x][y]) != 0) {
					// 縦に見て、ヒント開始単語か調べる
					if (y == 0 || getCellType(mField[x][y-1]) == 0) {
						// ヒント開始単語設定
						mHintData[hintNum] = 0;
						// The word is the run's answer digits; a one-cell run is not counted, so
						// its slot is overwritten by the next hint.
						mHintWords[hintNum] = getWordsVerticalAnswer(x,y);// 答え
						int len = 0 + mHintWords[hintNum].length();
						if (len >= 2) {
							// A run whose entered digits already equal its answer, as after
							// deserialize, starts out used.
							if (mHintWords[hintNum].compareTo(getWordsVertical(x,y)) == 0)
								mHintData[hintNum] = setHintUse(mHintData[hintNum], HINT_FLAG_USED);
							else
								mHintData[hintNum] = setHintUse(mHintData[hintNum], HINT_FLAG_UNUSED);
							// Valid starts disabled and the digit field holds the word length;
							// initHintValid sets validity when a list is shown.
							mHintData[hintNum] = setHintValid(mHintData[hintNum], HINT_VALID_DISABLE);
							mHintData[hintNum] = setHintDigit(mHintData[hintNum], len);
							hintNum++;
						}
					}
					// 横に見て、ヒント開始単語か調べる
					if (x == 0 || getCellType(mField[x-1][y]) == 0) {
						// ヒント開始単語設定
						mHintData[hintNum] = 0;
						mHintWords[hintNum] = getWordsHorizontalAnswer(x,y);
						int len = 0 + mHintWords[hintNum].length();
						if (len >= 2) {
							if (mHintWords[hintNum].compareTo(getWordsHorizontal(x,y)) == 0)
								mHintData[hintNum] = setHintUse(mHintData[hintNum], HINT_FLAG_USED);
							else
								mHintData[hintNum] = setHintUse(mHintData[hintNum], HINT_FLAG_UNUSED);
							mHintData[hintNum] = setHintValid(mHintData[hintNum], HINT_VALID_DISABLE);
							mHintData[hintNum] = setHintDigit(mHintData[hintNum], len);
							hintNum++;
						}
					}
				}
			}
		}

		mHintNum = hintNum;
		for (int i = 0; i < mHintNum; i++) {
		}

		// 数値の昇順にソート
		for (int i = 0; i < mHintNum; i++) {
			// Exchange sort by numeric value, swapping words and flags together so both arrays
			// stay paired. When no word starts with 0 (loadStage and loadGenerateStage give input
			// cells only non-zero answers), a longer word is the larger number, so 987 sorts
			// before 1234 and hints of one length end up contiguous, which getHintDigitMinMax
			// relies on.
			for (int j = i; j < mHintNum; j++) {
				long numA = getStrNum(mHintWords[i]);
				long numB = getStrNum(mHintWords[j]);
				if (numA > numB) {
					String tmpStr	= mHintWords[i];
					mHintWords[i]	= mHintWords[j];
					mHintWords[j]	= tmpStr;
					int tmpData 	= mHintData[i];
					mHintData[i]	= mHintData[j];
					mHintData[j]	= tmpData;
				}
			}
		}

		// 桁ごとのヒント数を数える
		// Counted afresh, so a second stage or a restore does not add to the last counts.
		java.util.Arrays.fill(mHintWordsDigitNum, (byte) 0);
		for (int i = 0; i < mHintNum; i++) {
			Log.d(String.format("ソート後 mHintWords[%d] %s", i, mHintWords[i]));
			// Lengths that isValidDigit rejects are left out of the counts, so they get no tab and
			// no index range.
			int digit = getHintDigit(mHintData[i]);
			if (isValidDigit(digit)) {
				mHintWordsDigitNum[getDigitIndex(digit)]++;
			}
		}

		// 桁の種類数
		hintNum = 0;
		// Number of lengths present; hints of lengths 3, 4 and 6 give 3.
		for (int i = 0; i < 8; i++) {
			if (mHintWordsDigitNum[i] != 0) hintNum++;
		}
		mHintDigitNum = hintNum;

		// 選択
		mSelectCursor.set(-1, -1);
		// The earlier selection and window state refer to the old layout, so they are cleared.
		mSelectCursorOld.set(-1, -1);
		mSelectDirection	= DIRECTION_MAX;
		mSelectRange.set(-1, -1, -1, -1);
		mSelectHintIdx		= -1;
		// ヒント
		mHintWinMode		= HINT_STATE_NONE;
		mHintCurrentDigit	= -1;
		mHintCurrentRange.set(-1, -1); // 参照可能なヒントデータインデックスの範囲
		mHintCursorIdx		= -1;

		mHintWinVisible		= false;
	}

	// プロセス
	protected void onProc(int pc) {
		// PC_MAIN runs every step: it advances the window animation and, once mIsClear is set,
		// sends EVENT_CLEAR and leaves for PC_CLEAR, where nothing further happens.
		switch(pc){
		// -----------------------
		// 開始
		// -----------------------
		case PC_START_INI:
			joinPc(PC_START);
			break;

		case PC_START:
			joinPc(PC_MAIN_INI);
			break;

		// -----------------------
		// メイン
		// -----------------------
		case PC_MAIN_INI:
			// Sent each time the start sequence reaches the main step, including after resetStage.
			sendEvent(EVENT_MAIN_INI);

			joinPc(PC_MAIN);
			break;

		// 動作
		case PC_MAIN:
			// 入力待ち
			mMvr.update();

			// クリアチェック
			if(mIsClear){
				sendEvent(EVENT_CLEAR);
				gotoPc(PC_CLEAR_INI);
			}
			break;

		// onTap acts only in PC_MAIN, so taps are ignored after the clear until the sequence is
		// restarted, as resetStage does.
		case PC_CLEAR_INI:
			joinPc(PC_CLEAR);
			break;

		case PC_CLEAR:
			// クリア待ち
			break;
		}
	}

	// イベント
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		// No events are handled here.
		return false;
	}

	// タップ
	protected boolean onTap(int x, int y) {
		// Only the main step takes taps; every tap there is consumed, even one that hits nothing.
		boolean handled = false;
		
		Log.d(String.format("[SkeletonBoard::onTap] 座標 x:%d y:%d", x, y));

		if (getPc() == PC_MAIN) {
			// ヒント選択
			boolean ret = false;

			// The window gets the tap first in select and browse modes; a tap it does not take
			// falls through to checkTapCell.
			switch (mHintWinMode) {
				case HINT_STATE_H:
				case HINT_STATE_V:
					Log.d(String.format("[SkeletonBoard::onTap] ヒント選択モード"));
					ret = checkTapHintSelect(x, y);
					break;

				case HINT_STATE_VIEW:
					Log.d(String.format("[SkeletonBoard::onTap] ヒント閲覧モード"));
					ret = checkTapHintView(x, y);
					break;

				default:
					Log.d(String.format("[SkeletonBoard::onTap] ヒントその他モード"));
					break;
			}

			// フィールド選択
			if (!ret) {
				checkTapCell(x, y);
			}
			
			debugPrint();

            // タップ後は必ず通知
            sendEvent(EVENT_TAP);
            // The clear check runs after every handled tap, and onProc picks up the result on its
            // next step.
            mIsClear = checkClear();

            handled = true;

		}

		return handled;
	}

	// ヒント選択処理
	private boolean checkTapHintView(int x,int y) {
		// Browse window taps: the tab strip spans 280 by 34 px at the window's top, and a tap
		// elsewhere on the strip is taken without effect; below it, a tap on a row is taken but
		// changes nothing.
		boolean ret = false;

		int sx = mMvr.getX();
		int sy = mMvr.getY();
		int ex = sx + HINT_WIN_BG_VIEW_WIDTH;
		int ey = sy + HINT_WIN_TAB_HEIGHT;

		if(Util.isHit(x, y, sx, sy, ex, ey)){
			ret = true;
			// 桁数タブ
			final int w = HINT_WIN_TAB_S_WIDTH;

			// Tab i covers 35 px from window x + 35 * i and stands for the i-th non-empty length
			// slot counted from slot 0, the left-to-right order drawHintViewMode draws. Example: a
			// tap 40 px in gives i = 1, the second non-empty slot.
			for(int i = 0; i < mHintDigitNum; i++){
				sx = mMvr.getX() + w * i;
				sy = mMvr.getY();
				ex = sx + w;
				ey = sy + HINT_WIN_TAB_HEIGHT;
				Log.d(String.format("[SkeletonBoard::checkTapHintView] (%d,%d)~(%d,%d) をチェック", sx, sy, ex, ey));
				if(Util.isHit(x, y, sx, sy, ex, ey)){
					int hintDigitNum = 0;
					for (int j = 0; j < 8; j++) {
						if (mHintWordsDigitNum[j] != 0) {
							hintDigitNum++;
							if (hintDigitNum == i + 1) {
								// getViewDigitIndexAdd keeps the length when it has hints and
								// otherwise moves up to the next that has; the row range is then
								// rebuilt for it.
								mHintCurrentDigit = getViewDigitIndexAdd(getIndexDigit(j));
								mHintCurrentRange.set(-1, -1); // 参照可能なヒントデータインデックスの範囲
								Point2 minmaxIdx =  getHintDigitMinMax(mHintCurrentDigit);
								mHintCurrentRange.set(minmaxIdx.min(), minmaxIdx.max());
								ret = true;
								//音
								core.playSe(AppMain.SND_SE_PUSH);
							}
						}
					}
				}
			}

			// ヒント選択タップ
		}else{
			// Row i spans 29 px from window y + 34 + 29 * i across 272 px.
			for(int i = 0; i < mHintCurrentRange.max() - mHintCurrentRange.min() + 1; i++){
				sx = mMvr.getX() + HINT_WIN_BOARD_VIEW_POSX;
				sy = mMvr.getY() + HINT_WIN_BOARD_VIEW_POSY + i * HINT_WIN_BOARD_VIEW_HEIGHT;
				ex = sx + HINT_WIN_BOARD_VIEW_WIDTH;
				ey = sy + HINT_WIN_BOARD_VIEW_HEIGHT;
				if(Util.isHit(x, y, sx, sy, ex, ey)){
					Log.d(String.format("閲覧モードでヒント選択"));
					ret = true;
					break;
				}
			}
		}

		return ret;
	}
	/**
	 * Select window taps: a hit on the 140 by 34 px tab strip turns the orientation, a hit on a
	 * row places or removes that hint through selectHint.
	 */
	private boolean checkTapHintSelect(int x,int y) {
		boolean ret = false;

		int sx = mMvr.getX();
		int sy = mMvr.getY();
		int ex = sx + HINT_WIN_BG_WIDTH;
		int ey = sy + HINT_WIN_TAB_HEIGHT;

		// ヒント桁タブだったら、切り替え
		if(Util.isHit(x, y, sx, sy, ex, ey)){
			ret = true;
			// The two run lengths are read with the same arguments drawHintSelectMode uses, so the
			// hit zones match what is drawn.
			int lenH = getCellLength(mSelectCursor.x, mSelectCursor.y, 2);
			int lenV = getCellLength(mSelectCursor.x, mSelectCursor.y, 1);

			// When both directions have valid and different lengths there are two 70 px tabs, V on
			// the left and H on the right. Tapping the inactive tab turns the hint direction.
			// Tapping the active one only plays SND_SE_CANCEL.
			if (lenH != lenV && isValidDigit(lenH) && isValidDigit(lenV)) {
				// 文字数タブ判定
				if (mHintWinMode == HINT_STATE_V) {
					// With V active the inactive H tab is the right half, x + 70 to x + 140; with
					// H active it is the left half.
					sx = mMvr.getX() + HINT_WIN_TAB_M_WIDTH;
					sy = mMvr.getY();
					ex = sx + HINT_WIN_TAB_M_WIDTH;
					ey = sy + HINT_WIN_TAB_HEIGHT;
				}
				if (mHintWinMode == HINT_STATE_H) {
					sx = mMvr.getX();
					sy = mMvr.getY();
					ex = sx + HINT_WIN_TAB_M_WIDTH;
					ey = sy + HINT_WIN_TAB_HEIGHT;
				}
				// Only a tap on the inactive half turns the direction; a tap elsewhere on the
				// strip still counts as taken.
				if(Util.isHit(x, y, sx, sy, ex, ey)){
					changeHintDirection();
					ret = true;
					core.playSe(AppMain.SND_SE_PUSH);
				}else{
					// NG
					core.playSe(AppMain.SND_SE_CANCEL);
				}
			} else {
				// タップしたら変わる
				changeHintDirection();
				ret = true;
				core.playSe(AppMain.SND_SE_PUSH);
			}

			// ヒント選択タップ
		}else{
			// An empty range (-1, -1) has no rows.
			for(int i = 0; mHintCurrentRange.min() != -1 && i < mHintCurrentRange.max() - mHintCurrentRange.min() + 1; i++){
				sx = mMvr.getX();
				// Row i spans 140 by 29 px from window y + 34 + 29 * i. Example: range 5 to 8 and
				// a tap 34 + 29 * 2 + 10 px down give i = 2, hint 7.
				sy = mMvr.getY() + HINT_WIN_BOARD_VIEW_POSY + i * HINT_WIN_BOARD_VIEW_HEIGHT;
				ex = sx + HINT_WIN_BOARD_WIDTH;
				ey = sy + HINT_WIN_BOARD_VIEW_HEIGHT;
				if(Util.isHit(x, y, sx, sy, ex, ey)){
					// The row number is an offset into the sorted hint arrays from the first hint
					// of the listed length.
					selectHint(mHintCurrentRange.min() + i);
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	// セル選択処理
	private boolean checkTapCell(int x, int y) {
		boolean ret = false;

		int cellX, cellY;
		// Converts pixels to a cell using the centring offset. For example, x - offset = 60 gives
		// 60 / 26 = cell 2.
		// floorDiv keeps a tap just left of or above the field off cell 0.
		cellX = Math.floorDiv( x - mFieldDrawOffset.x, CELL_SIZE );
		cellY = Math.floorDiv( y - mFieldDrawOffset.y, CELL_SIZE );

		// isValidField requires an input cell inside the grid, so a tap on a blank cell or off the
		// field closes the window with the cancel sound.
		if(isValidField(cellX,cellY)){
			core.playSe(AppMain.SND_SE_PUSH);
			selectCell(cellX, cellY);
			ret = true;
		}else{
			core.playSe(AppMain.SND_SE_CANCEL);
			hideHintWindow();
		}

		return ret;
	}

	// セルを選択
	private void selectCell(int x, int y) {
		// 同じ選択可能セルをもう一度選択ならヒントモード切り替え
		if(isValidField(x, y) && mSelectCursor.x == x && mSelectCursor.y == y
				&& ( mHintWinMode == HINT_STATE_H || mHintWinMode == HINT_STATE_V) ){
			// 一度閉じていたらWindow開ける
			if(!isHintWindowVisible()){
				// Second tap on the selected cell: a hidden window is opened again, a shown one
				// turns orientation; changeHintDirection does nothing if the other run is shorter
				// than 3.
				showHintWindow();
			}
			// 表示していたらヒント方向変える
			else {
				changeHintDirection();

			}
		}
		// 新たなセルを選択した
		else{
			// 旧セルの状態保持
			int oldHintMode = mHintWinMode;
			// old and now are 1 when the previous and the new column lie in the left half of the
			// bounding box. Example: box columns 1 to 10 give (10 - 1) / 2 = 4, so column 5
			// (offset 4) is left and column 6 right. With no previous cursor, x = -1 counts as
			// left.
			int old = 0;
			int now = 0;
			// 新旧セルがフィールドの左半分にあるか
			if ((mFieldRange.ex - mFieldRange.sx) / 2 >= mSelectCursor.x - mFieldRange.sx) {
				old = 1;
			}
			if ((mFieldRange.ex - mFieldRange.sx) / 2 >= x - mFieldRange.sx) {
				now = 1;
			}

			// セルを変更
			mSelectCursorOld.x = mSelectCursor.x;
			mSelectCursorOld.y = mSelectCursor.y;
			mSelectCursor.x = x;
			mSelectCursor.y = y;
			// ゴリ押し選択状態を取得
			int state = getPriorityHintState(true);
			Log.d(String.format("[SkeletonBoard::selectCell] ヒントモードを %d から %dに 変更", mHintWinMode, state));
			// Orientation, direction, run and hint index are set here; updateHintWindow below may
			// still switch orientation when only one run through the cell has 3 or more cells.
			mHintWinMode = state;
			// ヒントの向き設定
			mSelectDirection = getHintStateToDirection(state);
			// ヒント範囲設定
			setRange(mSelectCursor.x, mSelectCursor.y, mSelectDirection, mSelectRange);
			// 選択していたヒントを取得
			mSelectHintIdx = getCellHintIndex(mSelectCursor.x, mSelectCursor.y, mSelectDirection);

			// ヒント選択画面を更新して開く
			updateHintWindow();
			// A shown window stays put while the cell stays in the same half; it is slid out and
			// back in when the cell crosses the middle, which changes the side openHintWindow
			// picks, or when it was the browse list.
			if(mHintWinVisible) {
				if (old != now || oldHintMode == HINT_STATE_VIEW) { reOpenHintWindow(); }
			}
			// A hidden window is opened for each newly selected cell.
			if(!isHintWindowVisible()){
				showHintWindow();
			}
		}
	}

	// 選択中のマスのX座標
	public int getSelectX() {
		return mSelectCursor.x;
	}
	// 選択中のマスのY座標
	public int getSelectY() {
		return mSelectCursor.y;
	}
	// 選択中のセル
	public int getSelectCell() {
		// Returns 0 when no input cell is selected, as getSelectCellMemo does below, so callers
		// need not check the cursor first.
		return ( !isValidField(mSelectCursor.x, mSelectCursor.y) ? 0 : mField[mSelectCursor.x][mSelectCursor.y] );
	}
	// 選択中のセルメモ
	public int getSelectCellMemo() {
		return ( !isValidField(mSelectCursor.x, mSelectCursor.y) ? 0 : mFieldMemo[mSelectCursor.x][mSelectCursor.y] );
	}
	// メモ数字を切り替える
	public void setMemoNumber(int x, int y, int n) {
		// 有効セルなら
		if(isValidField(x, y)){
			// Zero on a filled cell removes its word, which the history keeps as selectHint keeps
			// it, so undo puts the whole word back. Anything else is a memo entry.
			boolean isWord = (n == 0 && getCellVal(mField[x][y]) != 0);
			// Removal history uses the run direction of the current mode, DIRECTION_RIGHT for H
			// and DIRECTION_BOTTOM otherwise; memo edits store HISTORY_DATA_DUMMY, which makes
			// doHistory restore the raw cell and memo ints.
			int hisDir = (isWord ? (mHintWinMode == HINT_STATE_H ? DIRECTION_RIGHT : DIRECTION_BOTTOM) : SkeletonBoardHistory.HISTORY_DATA_DUMMY);
			// For a removal the UNDO entry keeps the index of the listed hint matching the word
			// through the cursor, so undo places it back; the REDO entry stores -1 so redo removes
			// it again.
			int hisIdx = (isWord ? getCellHintIndex(mSelectCursor.x, mSelectCursor.y, mSelectDirection) : SkeletonBoardHistory.HISTORY_DATA_DUMMY);
			// 現在のデータを移動前履歴とする
			mHistory.set( SkeletonBoardHistoryData.STATE_UNDO, mSelectCursor.x, mSelectCursor.y, hisDir, hisIdx, mField[x][y], mFieldMemo[x][y]);

			// データ変更
			if (n == 0) {
				if (getCellVal(mField[x][y]) == 0) {
					// Zero on an empty cell clears every memo digit at once.
					mFieldMemo[x][y] = 0;// メモを全消し
				} else {
					// 数値が入っていればヒントを外す
					// Zero on a filled cell removes the word in the current direction (hisDir)
					// instead of clearing the memo.
					unsetStageHintData(mSelectRange.sx, mSelectRange.sy, hisDir);
				}
				// 音
				core.playSe(AppMain.SND_SE_DELETE);
			} else {
				Log.d(String.format("[SkeletonBoard::setMemoNumber] 前 %d", mFieldMemo[x][y]));
				// Any other n toggles memo bit n. Example: n = 3 on memo 0 sets bit 3 and plays
				// the input sound; a second n = 3 clears it and plays the delete sound.
				if (Util.isBitOn(mFieldMemo[x][y], n)) {
					mFieldMemo[x][y] = Util.bitOff(mFieldMemo[x][y], n);
					// 音
					core.playSe(AppMain.SND_SE_DELETE);
				} else {
					mFieldMemo[x][y] = Util.bitOn(mFieldMemo[x][y], n);
					// 音
					core.playSe(AppMain.SND_SE_INPUT);
				}
				Log.d(String.format("[SkeletonBoard::setMemoNumber] 後 %d", mFieldMemo[x][y]));
			}

			// 現在のデータを移動後履歴とする
			mHistory.set( SkeletonBoardHistoryData.STATE_REDO, mSelectCursor.x, mSelectCursor.y, hisDir, (isWord ? -1 : hisIdx), mField[x][y], mFieldMemo[x][y]);
		}
	}

	// ヒントを埋める or 解除
	private void selectHint(int index) {
		// 別のと使用済みの場合
		if (getHintUse(mHintData[index]) == HINT_FLAG_USED && index != mSelectHintIdx) {
			// A used hint other than the one filling the selected run only plays the cancel sound.
			Log.d(String.format("[SkeletonBoard::selectHint] ヒント %d は使用済み かつ、現在選択されていない 現在ヒント %d", index, mSelectHintIdx));
			core.playSe(AppMain.SND_SE_CANCEL);
		}
		// 設置可能
		else {

			// An unused hint is placed into the selected run; the selected run's own hint, when
			// used, is removed, so tapping it again toggles it.
			mHintCursorIdx = index;
			// Only H and V reach this point. H writes along DIRECTION_RIGHT and anything else along
			// DIRECTION_BOTTOM.
			int direction = (mHintWinMode == HINT_STATE_H ? DIRECTION_RIGHT : DIRECTION_BOTTOM);
			// State before the change, the hint matching the word now through the cursor (or -1)
			// and the cursor cell's ints, goes into the UNDO entry.
			int oldHintIdx = getCellHintIndex(mSelectCursor.x, mSelectCursor.y, mSelectDirection);
			int oldField = mField[mSelectCursor.x][mSelectCursor.y];
			int oldFieldMemo = mFieldMemo[mSelectCursor.x][mSelectCursor.y];
			// sndId also serves as the success flag. While it is still SND_SE_CANCEL, nothing changed, so no
			// history is recorded.
			int sndId = AppMain.SND_SE_CANCEL;

			// Example: placing hint 5 into an empty run records UNDO with index -1 and REDO with
			// 5; undo then removes the word and redo places hint 5 again.
			if (getHintUse(mHintData[index]) != HINT_FLAG_USED) {
				// データセット
				if (setStageHintData(mSelectRange.sx, mSelectRange.sy, direction, mHintCursorIdx)) {
					Log.d(String.format("[SkeletonBoard::onTap] セットできた"));
					sndId = AppMain.SND_SE_INPUT;
				} else {
					Log.d(String.format("[SkeletonBoard::onTap] セットできなかった"));
				}
			} else {
				// データリセット
				if (unsetStageHintData(mSelectRange.sx, mSelectRange.sy, direction)) {
					// After a removal the cursor index is -1, which the REDO entry stores so redo
					// removes the word.
					mHintCursorIdx = -1;
					Log.d(String.format("[SkeletonBoard::onTap] 削除できた"));
					sndId = AppMain.SND_SE_DELETE;
				} else {
					Log.d(String.format("[SkeletonBoard::onTap] 削除できなかった"));
				}
			}

			// 履歴
			if (sndId != AppMain.SND_SE_CANCEL) {
				// 移動前データを履歴とする
				mHistory.set( SkeletonBoardHistoryData.STATE_UNDO, mSelectCursor.x, mSelectCursor.y, direction, oldHintIdx, oldField, oldFieldMemo);
				Log.d(String.format("[SkeletonBoard::selectHint] アンドゥ時の方向は %d", mSelectDirection));
				// 移動後データを履歴とする
				mHistory.set( SkeletonBoardHistoryData.STATE_REDO, mSelectCursor.x, mSelectCursor.y, direction, mHintCursorIdx, mField[mSelectCursor.x][mSelectCursor.y], mFieldMemo[mSelectCursor.x][mSelectCursor.y]);
				Log.d(String.format("[SkeletonBoard::selectHint] リドゥ時の方向は %d",mSelectDirection));
				// 選択ヒントインデックス更新
				mSelectHintIdx = mHintCursorIdx;
				// A successful change closes the window; a failed one leaves it open and plays the
				// cancel sound.
				if (isHintWindowVisible()) {
					hideHintWindow();
				}
			}

			// 音
			core.playSe(sndId);
		}
	}

	// 戻るできるか
	public boolean canUndo() {
		// True when an UNDO entry lies before current in the ring without crossing an empty slot.
		return (mHistory.isNextUndo() >= 0);
	}

	// 進むできるか
	public boolean canRedo() {
		// True when a REDO entry lies after current before the next empty slot.
		return (mHistory.isNextRedo() >= 0);
	}

	// 戻る
	public void boardUndo() {
		// getUndoData moves current to the entry it returns, so repeated calls step further back,
		// and getRedoData forward.
		doHistory(mHistory.getUndoData());
	}

	// 進む
	public void boardRedo() {
		doHistory(mHistory.getRedoData());
	}

	// 履歴を使う
	public void doHistory(SkeletonBoardHistoryData data) {
		// A null entry, when there is nothing to undo or redo, does nothing.
		if (data != null) {
			if(data.hintIdx != SkeletonBoardHistory.HISTORY_DATA_DUMMY) {
				// Word entries are replayed by placing or removing the hint along the run through
				// the stored cursor, not by restoring the saved cell ints; index -1 means remove.
				Range range = getRange(data.x, data.y, data.direction);
				if (data.hintIdx != -1) {
					Log.d(String.format("[SkeletonBoard::doHistory] 履歴入力します"));
					setStageHintData(range.sx, range.sy, data.direction, data.hintIdx);
					// 音
					core.playSe(AppMain.SND_SE_INPUT);
				} else {
					Log.d(String.format("[SkeletonBoard::doHistory] 履歴削除します"));
					unsetStageHintData(range.sx, range.sy, data.direction);
					// 音
					core.playSe(AppMain.SND_SE_DELETE);
				}

				// If the replayed run is the current selection, mSelectHintIdx is refreshed from
				// what the run now holds; validity is rechecked for the selected run and listed
				// length in either case.
				if (mSelectRange.sx == range.sx && mSelectRange.sy == range.sy && mSelectRange.ex == range.ex && mSelectRange.ey == range.ey) {
					mSelectHintIdx = getCellHintIndex(range.sx, range.sy, data.direction);
				}

				// 全有効ヒントチェック
				initHintValid(mSelectRange.sx, mSelectRange.sy, mSelectRange.ex, mSelectRange.ey, mHintCurrentDigit);

			}else{
				// メモ入力の履歴
				int oldFieldMemo = mFieldMemo[data.x][data.y];
				// Memo entries restore the cell and memo ints directly; the sound compares the
				// memo ints as numbers, so a larger restored mask plays the input sound.
				mField[data.x][data.y] = data.field;
				mFieldMemo[data.x][data.y] = data.fieldMemo;

				if (oldFieldMemo < data.fieldMemo) {
					// 音
					core.playSe(AppMain.SND_SE_INPUT);
				} else {
					// 音
					core.playSe(AppMain.SND_SE_DELETE);
				}
			}
		}
	}

	// ヒント関係
	// ヒントウィンドウ 閲覧描画モードor選択描画モードに切り替え
	private void updateHintWindow() { updateHintWindow(HINT_STATE_NONE); }
	private void updateHintWindow(int mode) {
		// Any mode other than VIEW builds the select list, whose orientation is chosen inside.
		if(mode == HINT_STATE_VIEW){
			Log.d(String.format("[SkeletonBoard::updateHintWindow] 閲覧モード"));
			initHintWindowViewMode();
		}else{
			Log.d(String.format("[SkeletonBoard::updateHintWindow] 選択モード"));
			initHintWindowSelectMode();
		}
	}

	// ヒント閲覧モードの初期化
	private void initHintWindowViewMode() {
		mHintWinMode		= HINT_STATE_VIEW;
		// Starts the browse list at the first length from 3 upward that has hints; -1 when no
		// length in 3 to 10 has any.
		mHintCurrentDigit	= getViewDigitIndex(3, 1);
		mHintCurrentRange.set(-1, -1); // 参照可能なヒントデータインデックスの範囲
		Point2 minmaxIdx =  getHintDigitMinMax(mHintCurrentDigit);
		mHintCurrentRange.set(minmaxIdx.min(), minmaxIdx.max());
		mHintCursorIdx		= -1;
		// 全有効ヒントチェック
		if (mHintCurrentDigit != -1) {
			// With digit -1 no hint's length matches, so this only sets every hint to enabled.
			initHintValid(-1, -1, -1, -1, -1);
		}
	}

	// 表示する文字数を決定
	private int getViewDigitIndex(int digit, int add) {
		// Lengths wrap within 3 to 10: 11 or more becomes 3 and below 3 becomes 10. The loop steps
		// by add until a length with hints is found, giving up after 8 steps with -1. Example:
		// hints of lengths 5 and 7 only, start 8, add 1: 8, 9, 10, 3 and 4 are empty and 5 is
		// returned after 5 steps.
		if(digit >= 11) digit = 3;
		if( digit < 3 ) digit = 10;
		int set_cnt = 0;

		while(true){
			Point2 minmaxIdx = getHintDigitMinMax(digit);
			// ヒントが無い時の処理
			if(set_cnt < 8 && ( minmaxIdx.min() == -1 || minmaxIdx.max() == -1 )){
				digit +=add;
				if(digit >= 11) digit = 3;
				if( digit < 3 ) digit = 10;
				set_cnt++;
			}else{
				return ( set_cnt >= 8 ? -1 : digit );
			}
		}
	}
	private int getViewDigitIndexAdd(int digit) { return getViewDigitIndex(digit, 1); }
	private int getViewDigitIndexSub(int digit) { return getViewDigitIndex(digit, -1); }

	// ヒント選択モードの初期化
	private void initHintWindowSelectMode() {
		int lenV = getCellLength(mSelectCursor.x, mSelectCursor.y, 0);
		int lenH = getCellLength(mSelectCursor.x, mSelectCursor.y, 2);

		// When exactly one of the two runs through the cursor has 3 or more cells, its orientation
		// is used; otherwise getPriorityHintState decides, falling back to V.
		if (lenV >= 3 && lenH < 3) {
			mHintWinMode = HINT_STATE_V;
		} else if (lenH >= 3 && lenV < 3) {
			mHintWinMode = HINT_STATE_H;
		} else {
			// 貪欲的選択を使用
			mHintWinMode = getPriorityHintState(true);
			if(mHintWinMode == HINT_STATE_NONE) mHintWinMode = HINT_STATE_V;
		}

		// ヒント選択モード更新
		if (mHintWinMode != HINT_STATE_NONE) {
			// lenV is reused to carry the length of whichever orientation was chosen into
			// updateHintSelectMode.
			if (mHintWinMode != HINT_STATE_V) lenV = lenH;
			updateHintSelectMode(lenV);
		}
	}
	
	// ヒント選択モードを更新
	private void updateHintSelectMode(int digit) {
		// An invalid length leaves the previous selection and list in place. Otherwise direction,
		// run, selected hint, listed length and index range are set in that order, since each step
		// reads the one before, and validity is rechecked for the new length.
		if (isValidDigit(digit)) {
			// ヒントの向き設定
			mSelectDirection = getHintStateToDirection(mHintWinMode);
			// ヒント範囲設定
			setRange(mSelectCursor.x, mSelectCursor.y, mSelectDirection, mSelectRange);
			// 選択していたヒントを取得
			mSelectHintIdx = getCellHintIndex(mSelectCursor.x, mSelectCursor.y, mSelectDirection);

			// 切り替える先のヒント桁設定とインデックス範囲確定
			mHintCurrentDigit = digit;
			mHintCurrentRange.set(-1, -1); // 参照可能なヒントデータインデックスの範囲
			Point2 minmaxIdx =  getHintDigitMinMax(mHintCurrentDigit);
			mHintCurrentRange.set(minmaxIdx.min(), minmaxIdx.max());
			// ヒントカーソル位置初期化
			mHintCursorIdx = -1;

			// 全有効ヒントチェック
			initHintValid(mSelectRange.sx, mSelectRange.sy, mSelectRange.ex, mSelectRange.ey, mHintCurrentDigit);

		}
	}

	// ヒントの向きを方向転換
	private boolean changeHintDirection() {
		boolean isRotate = false;
		int len = 0;

		// Turns only when the run in the other orientation has 3 or more cells, then rebuilds the
		// list for that run's length; the return value tells whether it turned.
		if (mHintWinMode == HINT_STATE_V) {
			len = getCellLength(mSelectCursor.x, mSelectCursor.y, 2);

			if (len >= 3) {
				// ヒント選択モード変更
				mHintWinMode = HINT_STATE_H;
				isRotate = true;
			}
		} else if (mHintWinMode == HINT_STATE_H) {
			len = getCellLength(mSelectCursor.x, mSelectCursor.y, 0);

			if (len >= 3) {
				// ヒント選択モード変更
				mHintWinMode = HINT_STATE_V;
				isRotate = true;
			}
		}

		// ヒント選択モード更新
		if (isRotate) {
			updateHintSelectMode(len);
		}

		return isRotate;
	}

	// 未使用のヒントのインデックスを進める
	private void addHintCursorIndexToNonSet() {
		if (!(getNonSetHintNum() == 0 || mHintCursorIdx == -1)) {
			do {
				mHintCursorIdx = addHintCursorIndex(mHintCursorIdx);
			} while (getHintUse(mHintData[mHintCursorIdx]) == HINT_FLAG_UNUSED
					|| getHintUse(mHintData[mHintCursorIdx]) == HINT_FLAG_USED);
		}
	}

	// 未使用のヒントのインデックスを戻す
	private void subHintCursorIndexToNonSet() {
		if (!(getNonSetHintNum() == 0 || mHintCursorIdx == -1)) {
			do {
				mHintCursorIdx = subHintCursorIndex(mHintCursorIdx);
			} while (getHintUse(mHintData[mHintCursorIdx]) == HINT_FLAG_UNUSED
					|| getHintUse(mHintData[mHintCursorIdx]) == HINT_FLAG_USED);
		}
	}

	// ヒントのインデックス進める
	private int addHintCursorIndex(int nowIdx) {
		// Moves to the next index in the listed range, wrapping from the last to the first: with
		// range 5 to 8, 8 becomes 5.
		int index = nowIdx;

		if (!(mHintCursorIdx == -1 || !isValidDigit(mHintCurrentRange.max()))) {
			if (++index > mHintCurrentRange.max()) {
				index = mHintCurrentRange.min();
			}
		}

		return index;
	}

	// ヒントのインデックス戻す
	private int subHintCursorIndex(int nowIdx) {
		// The reverse step: with range 5 to 8, 5 becomes 8.
		int index = nowIdx;

		if (!(mHintCursorIdx == -1 || !isValidDigit(mHintCurrentRange.min()))) {
			if (--index < mHintCurrentRange.min()) {
				index = mHintCurrentRange.max();
			}
		}

		return index;
	}

	// 未使用ヒントの数を取得
	private int getNonSetHintNum() {
		int cnt = 0;
		if ( mHintCurrentRange.min() != -1 && mHintCurrentRange.max() != -1) {
			for (int i = mHintCurrentRange.min(); i < mHintCurrentRange.max() + 1; i++) {
				if (getHintUse(mHintData[mHintCursorIdx]) != HINT_FLAG_UNUSED && getHintValid(mHintData[mHintCursorIdx]) != HINT_VALID_DISABLE) {
					cnt++;
				}
			}
		}

		return cnt;
	}

	// 該当ヒントをセル・FlgTableに設定
	private boolean setStageHintData(int x, int y, int direction, int hintIdx) {
		Log.d(String.format("[SkeletonBoard::setStageHintData] ヒントをセットする"));
		boolean ret = false;
		// An index of -1 or a hint already used is refused with false.
		if (!(hintIdx == -1 || getHintUse(mHintData[hintIdx]) == HINT_FLAG_USED)) {
			Range range = getRange(x, y, direction);
			// Placement is checked over the whole run found from (x, y); both ENABLE and OVERWRITE
			// go on to write.
			int state = checkHintWritable(range.sx, range.sy, range.ex, range.ey, direction, mHintWords[hintIdx]);

			// 設置可能かチェック
			if (state == WRITE_HINT_ENABLE) {
				Log.d(String.format("[SkeletonBoard::setStageHintData] ヒントは、設置できます"));
				if (setStageData(range.sx, range.sy, range.ex, range.ey, direction, hintIdx)) {
					Log.d(String.format("[SkeletonBoard::setStageHintData] ヒントを、設置しました"));
					ret = true;
				}
			} else if (state == WRITE_HINT_OVERWRITE) {
				Log.d(String.format("[SkeletonBoard::setStageHintData] ヒントは、上書きできます"));
				if (setStageData(range.sx, range.sy, range.ex, range.ey, direction, hintIdx)) {
					Log.d(String.format("[SkeletonBoard::setStageHintData] ヒントを、上書きしました"));
					ret = true;
				}
			} else {
				Log.d(String.format("[SkeletonBoard::setStageHintData] ヒントは、設置できません"));
			}

			// After a write, each cell of the run is checked for the word through it in the
			// direction getReverseDirection gives, and a word that now equals a listed hint is
			// marked used too. Example: writing 123 can complete a listed 42 read through the 2
			// that way, and hint 42 then counts as used.
			if (ret) {
				// ヒントが設置できたら、ついでに設置された番号のヒントも使用済みにしておく
				int cx =  range.sx;
				int cy =  range.sy;
				int revDirection = getReverseDirection(direction);

				// The loop runs over the placed hint's digit count, so each written cell is
				// visited once.
				for (int i = 0; i < getHintDigit(mHintData[hintIdx]); i++) {
					int rvX = cx + (isHorizon(direction) ? i : 0);
					int rvY = cy + (isVertical(direction) ? i : 0);

					setRange(rvX, rvY, revDirection, range);

					int index;
					String hint = getWordsAuto(range.sx, range.sy, revDirection);

					index = searchHintDataIndex(hint);
					// 該当するヒントがあれば
					if (index != -1) {
						mHintData[index] = setHintUse(mHintData[index], HINT_FLAG_USED);
					}
				}
			}
		}
		
		return ret;
	}

	// 該当ヒントをセル・FlgTableから解除
	private boolean unsetStageHintData(int x, int y, int direction) {
		// Removes the word in the run only if it is a listed hint. A cell stays when the word
		// through it in the direction getReverseDirection gives is itself a listed hint (bit 1 of
		// checkValidStageHint). Example: taking out 123 where the 2 also sits in a listed 42 read
		// that way clears only the 1 and the 3.
		Log.d(String.format("[SkeletonBoard::unsetStageHintData] 削除してみる 方向は %d", direction));

		boolean ret = false;
		Range range = getRange(x, y, direction);

		int index = 0;
		int len = 0;
		String hint = getWordsAuto(range.sx, range.sy, direction);
		len = 0 + hint.length();

		index = searchHintDataIndex(hint);
		// 該当するヒントがあれば
		if (index != -1) {
			int cnt = 0;
			for (int i = 0; i < len; i++) {
				int dx = getAddHorizontal(direction, i);
				int dy = getAddVertical(direction, i);
				if (Util.isBitOn(checkValidStageHint(range.sx + dx, range.sy + dy, getReverseDirection(direction)), 1)) {
					Log.d(String.format("[SkeletonBoard::unsetStageHintData] %d, %d は、有効なヒントなので消さない", range.sx + dx, range.sy + dy));
					continue;
				} else {
					Log.d(String.format("[SkeletonBoard::unsetStageHintData] %d, %d を削除", range.sx + dx, range.sy + dy));
					mField[range.sx + dx][range.sy + dy] = setCellVal(mField[range.sx + dx][range.sy + dy], 0);
					cnt++;
				}
			}
			// The hint is marked unused and true returned only when at least one cell was cleared;
			// if every cell is kept, nothing changes.
			if (cnt > 0) {
				Log.d(String.format("[SkeletonBoard::unsetStageHintData] ヒントインデックス %d を削除", index));
				mHintData[index] = setHintUse(mHintData[index], HINT_FLAG_UNUSED);
				ret =true;
			} else {
				Log.d(String.format("[SkeletonBoard::unsetStageHintData] 無効なインデックス %d なので削除できない", index));
			}
		}
		return ret;
	}
	
	// ステージ・FlgTableに設定
	private boolean setStageData(int sx, int sy, int ex, int ey, int direction, int hintIdx) {
		// Refuses negative indices and hints of fewer than 3 digits.
		boolean ret = true;

		Log.d(String.format("[SkeletonBoard::setStageData] %d は %d 桁で、 %s", hintIdx, getHintDigit(mHintData[hintIdx]), mHintWords[hintIdx]));

		// 正常チェック
		if (hintIdx < 0) {
			ret = false;
		} else if (getHintDigit(mHintData[hintIdx]) < 3) {
			ret = false; // 二桁以下
		} else {
			// データがすでに入っている場合含めて、現在の状態のヒント使用状態をリセット
			String hint = getWordsAuto(sx, sy, direction);
			// The word already in the run, if it is a listed hint, is marked unused first, so an
			// overwrite frees the hint it replaces.
			int hintIndex = searchHintDataIndex(hint);
			if (hintIndex >= 0) {
				mHintData[hintIndex] = setHintUse(mHintData[hintIndex], HINT_FLAG_UNUSED);
			}

			// 書き込み
			writeStageData(sx, sy, ex, ey, direction, mHintWords[hintIdx]);
			mHintData[hintIdx] = setHintUse(mHintData[hintIdx], HINT_FLAG_USED);
			Log.d(String.format("[SkeletonBoard::setStageData] ヒント %d を使用済みに", hintIdx));

			if (getHintUse(mHintData[hintIdx]) == HINT_FLAG_USED) {
				Log.d(String.format("[SkeletonBoard::setStageData] ヒント %d を使用済みにできてる", hintIdx));
			} else {
				Log.d(String.format("[SkeletonBoard::setStageData] ヒント %d を使用済みにできてない", hintIdx));
			}
		}
		return ret;
	}
	
	// ヒントの文字列をステージに書き込み
	private void writeStageData(int sx, int sy, int ex, int ey, int direction, String hint) {
		Log.d(String.format("[SkeletonBoard::writeStageData] ヒント書き込み。方向は %d", direction));

		// Writes digit i of the string into the i-th cell from (sx, sy), offset by
		// getAddHorizontal and getAddVertical for direction; ex and ey are not read.
		for(int i = 0; i < 0 + hint.length(); i++) {
			int num = getStrNumDigit(hint, i);
			int dx = getAddHorizontal(direction, i);
			int dy = getAddVertical(direction, i);

			mField[sx + dx][sy + dy] = setCellVal(mField[sx + dx][sy + dy], num);
			Log.d(String.format("[SkeletonBoard::writeStageData] %d, %d に、%d を書き込みます %s の %d 桁目", sx + dx, sy + dy, num, hint, i));
		}
	}

	// ヒントが書き込めるか初期化
	private void initHintValid(int sx, int sy, int ex, int ey, int digit) {

		// The range's shape picks the direction, 3 when it spans more than one column and 1
		// otherwise. Every hint is first enabled; only hints of the given length are then tested
		// and disabled when checkHintWritable gives neither ENABLE nor OVERWRITE, which
		// drawHintNum shows in grey.
		int direction = (ex - sx > 0 ? 3 : 1);

		for(int i = 0; i < mHintNum; i++){
			// とりあえず有効にしておく
			mHintData[i] = setHintValid(mHintData[i], HINT_VALID_ENABLE);
			// 選択文字数のデータだけチェック
			if(getHintDigit(mHintData[i]) == digit){
				int state = checkHintWritable(sx, sy, ex, ey, direction, mHintWords[i]);
				if (!( state == WRITE_HINT_ENABLE || state == WRITE_HINT_OVERWRITE ) ) {
					mHintData[i] = setHintValid(mHintData[i], HINT_VALID_DISABLE);// 書き込み不可に
				}
			}
		}
	}

	// ヒントが書き込み可能か調べる
	private int checkHintWritable(int sx, int sy, int ex, int ey, int direction, String hint) {

		// Tests whether the hint fits into the run from (sx, sy), one digit per cell, leaving the
		// field as it was.
		int state = WRITE_HINT_ENABLE;

		boolean overWrite	= false;
		int sameNum			= 0;
		int noneNum			= 0;

		// Both ends must be input cells and the listed length mHintCurrentDigit must be valid;
		// otherwise nothing is tested.
		if(!(isValidField(sx,sy) && isValidField(ex,ey)) || !isValidDigit(mHintCurrentDigit)){
			Log.d(String.format("[SkeletonBoard::checkHintWritable] セルが範囲外か、桁が範囲外なので書き込めません"));
			state = WRITE_HINT_DISABLE;
		}else{
			for(int i = 0; i < 0 + hint.length(); i++){
				// Digit i goes to the i-th cell along direction; a blank cell there ends the test
				// as DISABLE.
				int num = getStrNumDigit(hint, i);
				int x = sx + getAddHorizontal(direction,i);
				int y = sy + getAddVertical(direction,i);
				int cell = mField[x][y];

				// セルが枠無いのに、ヒントが重なる場合
				if(getCellType(cell) == 0){
					Log.d(String.format("[SkeletonBoard::checkHintWritable] %d, %d が無効セルなので書き込めません", x, y));
					// 書き込めるヒントで無い
					state = WRITE_HINT_DISABLE;
					break;
				}else{
					// セルに数値が無い
					if(getCellVal(cell) == 0){
						// 仮に入れてみる
						mField[x][y] = setCellVal(mField[x][y], num);
						// 入れてみたセルの逆方向のヒント
						String difi_hint = getCellHintString(x, y, getReverseDirection(direction));
						// 入れてみたセルのヒントのインデックス
						int index = searchHintDataIndex(difi_hint);
						// 元に戻す
						mField[x][y] = setCellVal(mField[x][y], 0);

						// 同じヒントだと設置できない
						if(hint.compareTo(difi_hint) == 0){
							// The trial digit was put in, the word through the cell in the reverse
							// direction read and the cell set back to 0 before this, so mField is
							// unchanged on return. The fit is refused when that word would be the
							// same number as the hint or a hint already used; otherwise the cell
							// counts as empty.
							Log.d(String.format("[SkeletonBoard::checkHintWritable] 自分と同じヒントなので書き込めません %s, %s", hint, difi_hint));
							// 書き込めるヒントで無い
							state = WRITE_HINT_DISABLE;
							break;

							// 逆方向が使用済みのヒントになる
						}else if(index != -1 && getHintUse(mHintData[index]) == HINT_FLAG_USED){
							Log.d(String.format("[SkeletonBoard::checkHintWritable] 既に設置済みなので書き込めません ヒントインデックス %d", index));
							// 書き込めるヒントで無い
							state = WRITE_HINT_DISABLE;
							break;

							// 空きセル
						} else {
							noneNum++;
						}
						// 数値がある
					}else{
						// 一致する数値（上書きではないけど、有効）
						if(getCellVal(cell) == num){
							// A cell already holding the same digit fits without change.
							sameNum++;

							// 間違った数値、現在のヒントを上書き有効に
						}else{
							// A different digit means overwriting; it is refused when the word
							// through that cell in the reverse direction is a listed hint of valid
							// length, bits 0 and 1 of checkValidStageHint both set.
							overWrite = true;

							int diff_sflag = checkValidStageHint(x, y, getReverseDirection(direction));

							// 逆方向が有効なヒントなら上書き不可
							if(Util.isBitOn(diff_sflag, 0) && Util.isBitOn(diff_sflag, 1)){
								// 書き込めるヒントで無い
								state = WRITE_HINT_DISABLE;
								break;
							}
						}
					}
				}
			}

		}

		// ダメな場合、再調査しない
		if(!(state == WRITE_HINT_DISABLE)){
			// When nothing refused the hint and every cell was empty or already matched, overWrite
			// is set as well, so such a fit also returns WRITE_HINT_OVERWRITE.
			if(noneNum + sameNum == 0 + hint.length())
				overWrite = true;
		}

		// ダメな場合、再調査しない
		if(!(state == WRITE_HINT_DISABLE) && overWrite){
			state = WRITE_HINT_OVERWRITE;
		}

		return state;
	}


	// ステージ・FlgTableが有効なヒントか調べる
	private int checkValidStageHint(int x, int y, int direction) {
		// Returns a bit set: bit 0 when the word through (x, y) in direction has a length
		// isValidDigit accepts, bit 1 as well when that word is a listed hint. So 3 means a listed
		// hint, 1 a valid-length run holding some other number, 0 anything else.
		int ret = 0;

		String hint = getCellHintString(x, y, direction);
		int len = 0 + hint.length();

		Log.d(String.format("[SkeletonBoard::checkValidStageHint] %d, %d, 向き %d のヒントは、%s", x, y, direction, hint));

		if(isValidDigit(len)){
			ret = Util.bitOn(ret, 0);
			Log.d(String.format("[SkeletonBoard::checkValidStageHint] ヒント長はOK"));

			if(searchHintDataIndex(hint) != -1){
				ret = Util.bitOn(ret, 1);
				Log.d(String.format("[SkeletonBoard::checkValidStageHint] ヒントインデックスもOK"));
			}
		}

		return ret;
	}

	// ゴリ押し選択の状態を取得
	private int getPriorityHintState(boolean isGreed) {
		int ret;
		// A blank cell or the same cell as before gives NONE.
		if (getCellType(mField[mSelectCursor.x][mSelectCursor.y]) == 0) {
			// 無効
			ret = HINT_STATE_NONE;
		} else if(mSelectCursorOld.x == mSelectCursor.x && mSelectCursorOld.y == mSelectCursor.y){
			// 前も同じセル
			ret = HINT_STATE_NONE;
		} else {
			// 横方向のみのin
			int dx = (-1) * (mSelectCursorOld.x - mSelectCursor.x);
			// Sign of the move from the old cursor, new minus old: a move along a row (dx only)
			// gives H, along a column V, and a diagonal jump keeps the current H or V or else H.
			// Example: from (2, 3) to (3, 3) dx = 1 and dy = 0, so H.
			int dy = (-1) * (mSelectCursorOld.y - mSelectCursor.y);
			if ((dx != 0) && (dy == 0)) ret = HINT_STATE_H;
			else if ((dx == 0) && (dy != 0)) ret = HINT_STATE_V;
			// 斜めのin
			else {
				if (mHintWinMode == HINT_STATE_H || mHintWinMode == HINT_STATE_V)
					ret = mHintWinMode;
				else
					ret = HINT_STATE_H;
			}

			// 所属範囲実体化
			Range range = new Range();
			// Reads the entered words of both runs from their first cells.
			setRange(mSelectCursor.x, mSelectCursor.y, 3, range);
			String hintStrH = getWordsHorizontal( range.sx, range.sy );// 現在セルの横向きヒント
			setRange(mSelectCursor.x, mSelectCursor.y, 0, range);
			String hintStrV = getWordsVertical( range.sx, range.sy );// 現在セルの縦向きヒント

			int hintIdxH = 0, hintIdxV = 0;

			// どちらも文字数満たしてない
			if(!isValidDigit(0 + hintStrH.length()) && !isValidDigit(0 + hintStrV.length())) {
				ret = HINT_STATE_NONE;
			}
			// どちらか文字数満たしてる
			else {
				// An index other than -1 means the run's entered digits already form a listed
				// hint.
				hintIdxH = searchHintDataIndex(hintStrH);
				hintIdxV = searchHintDataIndex(hintStrV);
				if (ret == HINT_STATE_H) {
					// Greedy rule for H: switch to V when the across word is already a hint and
					// the down word is not, or when the across run has an invalid length.
					if (isGreed) {
						// 横が入力済みで縦が未入力、または横の文字数を満たしてないなら縦に
						if ((hintIdxH != -1 && hintIdxV == -1) || !isValidDigit(0 + hintStrH.length())) {
							ret = HINT_STATE_V;
						}
					}
					else {
						// Non-greedy rule: switch to V only when the across word is not a hint and
						// either the down word is one or the across run has an invalid length.
						if ((hintIdxH == -1 && hintIdxV != -1) || (hintIdxH == -1 && !isValidDigit(0 + hintStrH.length()))) {
							ret = HINT_STATE_V;
						}
					}

					// 縦軸優先
				} else {
					// The same two rules with H and V exchanged.
					if (isGreed) {
						// 縦が入力済みで横が未入力、または縦の文字数を満たしてないなら横に
						if ((hintIdxV != -1 && hintIdxH == -1) || !isValidDigit(0 + hintStrV.length())) {
							ret = HINT_STATE_H;
						}
					} else {
						if ((hintIdxV == -1 && hintIdxH != -1) || (hintIdxV == -1 && !isValidDigit(0 + hintStrV.length()))) {
							ret = HINT_STATE_H;
						}
					}
				}
			}
		}

		return ret;
	}
	
	// 有効なフィールド
	protected boolean isValidField(int x, int y) {
		// True only for an input cell (type 1) inside the 12 by 12 grid.
		return isValidField(x, y, false);
	}
	/**
	 * With onlyRange the bounds alone count. The bounds are tested before mField is read, so
	 * out-of-grid coordinates give false rather than an index error.
	 */
	private boolean isValidField(int x, int y, boolean onlyRange) {
		boolean valid = true;
		if (onlyRange) {
			if( x < 0 || y < 0 || x >= 12 || y >= 12 ){
				valid = false;
			}
		} else {
			if( x < 0 || y < 0 || x >= 12 || y >= 12  ||
				getCellType(mField[x][y]) != 1 ){
				valid = false;
			}
		}
		return valid;
	}

	// ヒント状態 → 方向
	private int getHintStateToDirection(int state) {
		// Any state other than H and V maps to DIRECTION_MAX, which getDirectionName labels 不正.
		int direction;
		switch(state){
			case HINT_STATE_H: direction = DIRECTION_LEFT; break;
			case HINT_STATE_V: direction = DIRECTION_TOP; break;
			default: direction = DIRECTION_MAX; break;
		}
		return direction;
	}


	// 選択セルのヒント所属範囲
	protected Range getRange(int x, int y, int direction) {

		Point2 begin, end;

		// The run's two ends come from getCardinalPointLeft and Right when isHorizon(direction),
		// otherwise from Top and Bottom.
		if (isHorizon(direction)) {
			begin = getCardinalPointLeft(x, y);
			end = getCardinalPointRight(x, y);
		} else {
			begin = getCardinalPointTop(x, y);
			end = getCardinalPointBottom(x, y);
		}
		int sx = begin.x;
		int sy = begin.y;
		int ex = end.x;
		int ey = end.y;

		return new Range(sx, sy, ex, ey );
	}
	
	// セルのヒントインデックスを取得
	private int getCellHintIndex(int x, int y, int d) {
		// Index of the listed hint equal to the word through (x, y) in direction d, or -1.
		String hintStr = getCellHintString(x, y, d);
		return searchHintDataIndex(hintStr);
	}

	// セル正解単語チェック
	private int checkHintRight(int sx, int sy, int direction) {
		String inpStr = getWordsAuto(sx, sy, direction);
		String ansStr;
		if (isHorizon(direction))
			ansStr = getWordsHorizontalAnswer(sx, sy);
		else
			ansStr = getWordsVerticalAnswer(sx, sy);

		// Returns the hint index only when the entered word equals the answer and has a valid
		// length; otherwise -1.
		if ((inpStr.compareTo(ansStr) == 0) && isValidDigit(0 + inpStr.length())) {
			return searchHintDataIndex(inpStr);
		} else {
			return -1;
		}
	}

	// ヒントデータを二分探索で取得
	private int searchHintDataIndex(String hintStr) {

		// Binary search over the first mHintNum words by numeric value, so the arrays must be in
		// the ascending order initFieldAndHint sorts them into. Example: words 12, 345, 678, 9012
		// and a search for 678: mid 1 is smaller, low becomes 2, mid 2 matches. Returns -1 when no
		// value matches, and one of the matching indices when values repeat.
		int index = -1;
		int low		= 0;
		int high	= mHintNum - 1;
		long hintNum	=getStrNum(hintStr);

		while( low <= high ){
			int mid		= (low + high) / 2;
			long num	= getStrNum(mHintWords[mid]);

			long d = hintNum - num;
			if ( d == 0 ) {
				index = mid;
				break;
			} else if( d > 0 ){
				low		= mid + 1;
			} else {
				high	= mid - 1;
			}
		}

		return index;
	}

	// 現在表示されている文字数のインデックスの範囲指定
	private Point2 getHintDigitMinMax(int digit) {
		// First index with the given length; the last is that index plus the length's count minus
		// one, relying on equal-length hints being contiguous after the sort. Example: 3 hints of
		// length 4 starting at index 5 give (5, 7). A length with no hints or an invalid one gives
		// (-1, -1).
		int min = -1;

		if(isValidDigit(digit) && mHintWordsDigitNum[getDigitIndex(digit)] != 0){
			for(int i = 0;i < mHintNum; i++){
				if(getHintDigit(mHintData[i]) == digit){
					min = i;
					break;
				}
			}
		}

		int max = ( min != -1 ? (mHintWordsDigitNum[getDigitIndex(digit)] + min - 1) : min );

		return new Point2(min, max);
	}
	
	// 文字列データセット
	protected String getWords(int x, int y, int dx, int dy, boolean isAnswer) {
		StringBuilder stringBuilder = new StringBuilder();
		// Appends one digit per cell from (x, y), stepping by (dx, dy), until it leaves the grid
		// or meets a non-input cell. Empty cells add 0, so values 1, empty, 3 read as 103; a start
		// on a non-input cell gives an empty string.
		while(isValidField(x, y)) {
			if (isAnswer) {
				stringBuilder.append(getCellAnswer(mField[x][y]));
			} else {
				stringBuilder.append(getCellVal(mField[x][y]));
			}
			x += dx;
			y += dy;
		}

		return stringBuilder.toString();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// 描画
	////////////////////////////////////////////////////////////////////////////////
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		// ステージ
		drawStage(g, mFieldDrawOffset.x + ox, mFieldDrawOffset.y + oy);

		// ヒント画面
		drawHintWindow(g, mMvr.getX()+ox, mMvr.getY()+oy);
	}

	// ステージ描画
	private void drawStage(Graphics g, int ox, int oy) {

		DataCache dc = core.getApp().getDataCache();

		// Nothing is drawn before a stage has produced hints.
		if (mHintNum != 0) {
			// 入力マス
			for(int y = 0; y < 12; y++){
				for(int x = 0; x < 12; x++){
					int cell = mField[x][y];
					if (getCellType(cell) == 1) {
						boolean isSelected = checkInSelectRange(x,y);	// ヒント選択
						int dx = ox + x * CELL_SIZE, dy = oy + y * CELL_SIZE;
						int anime;
						// Cell frame 2 marks the cursor, 1 the rest of the selected run and 0 any
						// other input cell.
						if(x == mSelectCursor.x && y == mSelectCursor.y) {
							anime = 2;
						} else if(isSelected) {
							anime = 1;
						} else {
							anime = 0;
						}
						// Cells sit x * 26 and y * 26 from the origin passed in, which already
						// includes mFieldDrawOffset.
						dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_BOARD_CELL, dx, dy, anime, 0);

						if (mIsDispAnswer) {
							// 答え表示
							g.setColor(0xcccccc);
							// The answer overlay is drawn before the entered digit, which is drawn
							// over it.
							String str = String.format("%d", getCellAnswer(cell));
							core.drawString(g, str, dx + 5, dy + 1, 65);
						}

						if (getCellVal(cell) > 0) {
							if (!isSelected) {
								// A value v is drawn as animation frame v - 1; the selected run
								// uses the highlighted digit set.
								dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_BOARD_NUMBER_NORMAL, dx + 1, dy + 1, getCellVal(cell) - 1, 0);
							} else {
								dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_BOARD_NUMBER_NORMAL_SELECT, dx + 1, dy + 1, getCellVal(cell) - 1, 0);
							}
						} else {
							for (int i = 1; i < 10; i++) {
								if (Util.isBitOn(mFieldMemo[x][y], i)) {
									// Memo digits 1 to 9 sit in a 3 by 3 grid 8 px apart: digit i
									// goes to column (i - 1) % 3 and row (i - 1) / 3. Example:
									// memo 5 gives ofs 4 and is drawn at dx + 8, dy + 9.
									int ofs = i - 1;
									if (!isSelected) {
										dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_BOARD_NUMBER_MEMO, dx + ofs % 3 * 8, dy + 1 + ofs / 3 * 8,
												i - 1, 0);
									} else {
										dc.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_BOARD_NUMBER_MEMO_DISABLE, dx + ofs % 3 * 8, dy + 1 + ofs / 3 * 8,
												i - 1, 0);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	// ヒント描画
	private void drawHintWindow(Graphics g, int ox, int oy) {

		// 画面モード
		if (mHintNum <= 0 || mHintWinMode == HINT_STATE_NONE) return;

		// Nothing is drawn without hints or in mode NONE; H and V draw the select window and VIEW
		// the browse list.
		int x = ox, y = oy;

		switch (mHintWinMode) {
		case HINT_STATE_H: case HINT_STATE_V:
			drawHintSelectMode(g, x, y);
			break;

		case HINT_STATE_VIEW:
			drawHintViewMode(g, x, y);
			break;
		}

	}

	// 閲覧ウィンドウ
	private void drawHintViewMode(Graphics g, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();

		int x = ox, y = oy;
		int actX = x, actY = y;
		int digitNum = mHintDigitNum;

		// Clipped to the component's bounds, so the part of the browse window still below the
		// board while it slides is cut off.
		core.setClip(getX(), getY(), getWidth(), getHeight());

		// 背景板
		dc.getSlice(mDf.getId(DF_IMG_HINT)).drawAnime(g, ResH.AN_GAME_IF_HINT_BG_VIEW, x, y, 0, 0);

		// タブ
		x += HINT_WIN_TAB_S_WIDTH * (digitNum - 1);
		// Tabs are drawn from the highest slot at window x + 35 * (digitNum - 1) leftwards, so
		// slot order runs left to right as checkTapHintView expects. Example: three lengths land
		// at +70, +35 and +0.
		for (int i = 7; i >= 0; i--) {
			if (mHintWordsDigitNum[i] != 0) {
				int digit = getIndexDigit(i);

				// 背面タブ
				if (digit == mHintCurrentDigit) {
					// The active tab's position is kept and the tab drawn last, over its
					// neighbours.
					actX = x;
					actY = y;
				} else {
					drawHintDigitTab(g, x, y, digit, HINT_STATE_VIEW, false);
				}

				x -= HINT_WIN_TAB_S_WIDTH;
			}
		}
		// アクティブ
		drawHintDigitTab(g, actX, actY, mHintCurrentDigit, HINT_STATE_VIEW, true);

		// ボード・タイトル
		drawHintNum(g, ox, oy, HINT_STATE_VIEW);

		core.clearClip();
	}

	// 選択ウィンドウ
	private void drawHintSelectMode(Graphics g, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();

		int x = ox, y = oy;
		dc.getSlice(mDf.getId(DF_IMG_HINT)).drawAnime(g, ResH.AN_GAME_IF_HINT_BG, x, y, 0, 0);

		int lenH = getCellLength(mSelectCursor.x, mSelectCursor.y, 2);
		int lenV = getCellLength(mSelectCursor.x, mSelectCursor.y, 1);

		x += HINT_WIN_BOARD_POSX;

		// アクティブかノンアクティブどっちか一つだけなら
		if (lenH == lenV || !isValidDigit(lenH) || !isValidDigit(lenV)) {
			// One tab when both runs have the same length or either length is invalid; otherwise V
			// on the left and H on the right.
			drawHintDigitTab(g, x, y, mHintCurrentDigit, HINT_STATE_NONE, true);

		// アクティブとノンアクティブの2つを表示
		} else {
			int xLeft = x, xRight = xLeft + HINT_WIN_TAB_M_WIDTH;
			// Equal lengths were handled above, so comparing lenV with the listed length tells
			// which tab is active.
			if (lenV == mHintCurrentDigit) {
				drawHintDigitTab(g, xLeft, y, lenV, HINT_STATE_V, true);
				drawHintDigitTab(g, xRight, y, lenH, HINT_STATE_H, false);
			} else {
				drawHintDigitTab(g, xLeft, y, lenV, HINT_STATE_V, false);
				drawHintDigitTab(g, xRight, y, lenH, HINT_STATE_H, true);
			}
		}

		// ボード・タイトル
		drawHintNum(g, ox, oy, HINT_STATE_NONE);
	}

	// 桁数タブ描画
	private void drawHintDigitTab(Graphics g, int ox, int oy, int digit, int mode, boolean isActive) {
		// Lengths outside 3 to 10 draw nothing.
		if (!(digit < 3 || digit >= 11)) {
			DataCache dc = core.getApp().getDataCache();

			int x = ox, y = oy;
			int tabAnime = 13;
			int tabFrame = 0;
			int digAnime = 8;

			// Tab style by mode: 12 for the single select tab, 11 for the two orientation tabs and
			// 10 for browse tabs. The glyph x moves by half the tab width less half the 16 px
			// glyph, so a single select tab gives 140 / 2 - 8 = 62 px and a browse tab 280 / 16 -
			// 8 = 9 px.
			switch(mode){
			case HINT_STATE_NONE: tabAnime = 12; x += HINT_WIN_BG_WIDTH / 2; break;
			case HINT_STATE_H: case HINT_STATE_V: tabAnime = 11; x += HINT_WIN_TAB_M_WIDTH / 2; break;
			case HINT_STATE_VIEW: tabAnime = 10; x += HINT_WIN_BG_VIEW_WIDTH / 16; break;
			}
			x -= HINT_WIN_DIGIT_WIDTH / 2;

			// An active tab uses frame 1 in the browse and two-tab styles, the active glyph set,
			// and a glyph 9 px down instead of 5.
			if (isActive) {
				if (tabAnime == 10 || tabAnime == 11) tabFrame = 1;
				digAnime = 9;
				y += HINT_WIN_DIGIT_POSY;
			} else {
				y += HINT_WIN_DIGIT_POSY_DIS;
			}

			// The tab itself is drawn at the unshifted origin; only the glyph takes the offsets.
			dc.getSlice(mDf.getId(DF_IMG_HINT)).drawAnime(g, tabAnime, ox, oy, tabFrame, 0);
			dc.getSlice(mDf.getId(DF_IMG_HINT)).drawAnime(g, digAnime, x, y, digit, 0);
		}
	}

	// ボード・タイトル描画
	private void drawHintNum(Graphics g, int ox, int oy, int mode) {

		// Draws nothing while no index range is set.
		if (!(mHintCurrentRange.min() == -1 || mHintCurrentRange.max() == -1)) {
			DataCache dc = core.getApp().getDataCache();

			int x = ox, y = oy;
			// The browse list uses board animation 3 and a 16 px digit step, the select list 2 and
			// 12 px.
			int anime = 2, dstW = HINT_WIN_NUM_WIDTH;
			if(mode == HINT_STATE_VIEW){
				anime = 3; dstW = HINT_WIN_DIGIT_WIDTH;
			}

			for (int i = mHintCurrentRange.min(); i < mHintCurrentRange.max() + 1 ; i++) {
				int aniBoardFrame, aniNumIdx;
				int aniNumIdxEx = -1;

				// Row style by priority: the used hint filling the selected run (select mode
				// only), then any used hint, then a disabled one while mUseHint is on in select
				// mode, then the normal style; only the normal select style passes the memo guide
				// animation.
				if (getHintUse(mHintData[i]) == HINT_FLAG_USED && i == mSelectHintIdx && mHintWinMode != HINT_STATE_VIEW) {
					aniBoardFrame 	= 3;
					aniNumIdx		= 7;
				} else if (getHintUse(mHintData[i]) == HINT_FLAG_USED) {
					aniBoardFrame 	= 1;
					aniNumIdx		= 5;
				} else if (getHintValid(mHintData[i]) == HINT_VALID_DISABLE && mUseHint && mHintWinMode != HINT_STATE_VIEW) {
					aniBoardFrame 	= 2;
					aniNumIdx		= 6;
				} else {
					aniBoardFrame 	= 0;
					aniNumIdx		= 4;
					// 選択モードの時だけメモのガイドを表示
					if(mHintWinMode != HINT_STATE_VIEW) aniNumIdxEx = 7;
				}

				dc.getSlice(mDf.getId(DF_IMG_HINT)).drawAnime(g, anime, x + HINT_WIN_BOARD_POSX, y + HINT_WIN_BOARD_POSY, aniBoardFrame, 0);
				// The digit count is passed so each number is right-aligned within its width.
				drawImageUnsignedNum(g, 4, aniNumIdx, getStrNum(mHintWords[i]), x + HINT_WIN_NUM_POSX, y + HINT_WIN_NUM_POSY, getHintDigit(mHintData[i]), dstW, false, 4, aniNumIdxEx, mode);

				// Rows are 29 px apart, matching the tap rows in both windows.
				y += HINT_WIN_BOARD_HEIGHT;
			}
		}


	}

	// ヒント数字画像表示
	private void drawImageUnsignedNum(Graphics g, int sliceId, int animeId, long num, int x, int y, int digit, int dstW, boolean zeroDraw, int sliceIdEx, int animeIdEx, int mode) {
		DataCache dc = core.getApp().getDataCache();

		boolean isMinus = num < 0;
		if(isMinus) num *= 0;
		// Digits are drawn from the last one leftwards: i starts at x + (digit - 1) * dstW and
		// moves back by dstW. Example: 345 over 3 digits with step 12 draws 5 at x + 24, 4 at x +
		// 12 and 3 at x.
		int i = x + ((digit - 1) * dstW);
		do{
			int d = (int)(num % 10);
			// ヒント閲覧モードの場合、基本の画像表示
			if(mode == HINT_STATE_VIEW){
				dc.getSlice(mDf.getId(sliceId)).drawAnime(g, animeId, i, y, d, 0);
				// 選択中のセルが無効なときも基本の画像表示
			} else if(!isValidField(mSelectCursor.x, mSelectCursor.y)) {
				dc.getSlice(mDf.getId(sliceId)).drawAnime(g, animeId, i, y, d, 0);
			} else {
				// 選択されたヒントの向き・位置をもとに、セルの位置を割り出す
				int curX, curY;
				// digit counts down with each glyph, so run start + digit - 1 is the cell this
				// glyph lines up with. Example: a run starting at column 2 puts the last digit of
				// a 3-digit hint over column 4.
				if(isHorizon(mSelectDirection)) {
					curX = mSelectRange.sx + digit-1;
					curY = mSelectCursor.y;
				} else {
					curX = mSelectCursor.x;
					curY = mSelectRange.sy + digit-1;
				}
				int cell = mField[curX][curY];
				// Over an empty cell with the guide enabled, a digit already noted in that cell's
				// memo is drawn with the guide animation instead.
				if(getCellVal(cell) <= 0 && animeIdEx != -1 && mUseHint) {
					// セルメモが無い場合に表示する
					if (!Util.isBitOn(mFieldMemo[curX][curY], d))
						dc.getSlice(mDf.getId(sliceId)).drawAnime(g, animeId, i, y, d, 0);
						// セルメモが有る場合に表示するガイド
					else
						dc.getSlice(mDf.getId(sliceIdEx)).drawAnime(g, animeIdEx, i, y, d, 0);
				} else {
					dc.getSlice(mDf.getId(sliceId)).drawAnime(g, animeId, i, y, d, 0);
				}
			}
			// The loop ends after digit glyphs, or earlier once num reaches 0 unless zeroDraw is
			// set.
			i -= dstW;
			num /= 10;
		}while(--digit != 0 && (num != 0 || zeroDraw));
	}

	private boolean checkInSelectRange(int x,int y) {
		// Any -1 bound means no run is selected.
		if(mSelectRange.sx == -1 || mSelectRange.sy == -1 || mSelectRange.ex == -1 || mSelectRange.ey == -1){
			return false;
		}else{
			// 範囲内だったら選択色
			if(mSelectRange.sx <= x && mSelectRange.ex >= x
					&& mSelectRange.sy <= y && mSelectRange.ey >= y){
				return true;
			}
			return false;
		}
	}

	// デバッグ情報表示
	private void debugPrint() {
		int len = -1;
		int lenH = -1;
		int lenV = -1;
		// Lengths stay -1 when no input cell is selected.
		if (isValidField(mSelectCursor.x, mSelectCursor.y) && getCellType(mField[mSelectCursor.x][mSelectCursor.y]) != 0) {
			len = getCellLength(mSelectCursor.x, mSelectCursor.y, mSelectDirection);
			lenH = getCellLength(mSelectCursor.x, mSelectCursor.y, 2);
			lenV = getCellLength(mSelectCursor.x, mSelectCursor.y, 1);
		}
		Log.d(String.format("[SkeletonBoard::debugPrint] 選択セル:(%d, %d)", mSelectCursor.x, mSelectCursor.y));
		Log.d(String.format("[SkeletonBoard::debugPrint] 向き:%s 範囲長:%d 選択範囲:(%d, %d) ~ (%d, %d) 横長:%d 縦長:%d",
				getDirectionName(mSelectDirection),
				len,
				mSelectRange.sx,
				mSelectRange.sy,
				mSelectRange.ex,
				mSelectRange.ey,
				lenH,
				lenV));
		Log.d(String.format("[SkeletonBoard::debugPrint] ヒントウィンドウ:%s 表示ヒント桁:%d",
				getHintModeName(mHintWinMode),
				mHintCurrentDigit));
		Log.d(String.format("[SkeletonBoard::debugPrint] 選択ヒントインデックス:%d",
                mSelectHintIdx));
	}

	private String getDirectionName(int d) {
		String ret = "";

		switch (d) {
			case DIRECTION_TOP : 	ret = "上"; break;
			case DIRECTION_BOTTOM : 	ret = "下"; break;
			case DIRECTION_LEFT : 	ret = "左"; break;
			case DIRECTION_RIGHT : 	ret = "右"; break;
			case DIRECTION_MAX : 	ret = "不正"; break;
		}

		return ret;
	}

	private String getHintModeName(int d) {
		String ret;

		switch (d) {
			case HINT_STATE_H :ret = "選択モード"; break;
			case HINT_STATE_V :ret = "選択モード"; break;
			case HINT_STATE_VIEW : 		ret = "閲覧モード"; break;
			default : 			ret = "非表示"; break;
		}

		return ret;
	}

	/**
	 * Ring of 101 entries holding each action as an UNDO entry (state before) followed by a REDO
	 * entry (state after). current is the slot last written or last replayed; an empty slot
	 * (STATE_NONE) marks the edges, which the undo and redo walks do not cross.
	 */
	private class SkeletonBoardHistory {
		/**
		 * hintIdx marker for memo entries; doHistory restores their raw ints instead of replaying
		 * a hint.
		 */
		public static final int HISTORY_DATA_DUMMY = -2;

		public final int HISTORY_MAX = 101;
		public SkeletonBoardHistoryData [] history; // {state, x, y, direction, hintIndex,field, fieldMemo }
		public int current;
		/**
		 * begin stays 0 until the ring wraps; after that it is the slot just past the newest
		 * entry, which set keeps empty as the boundary to the oldest data.
		 */
		public int begin;
		public int end;
		
		// 構築
		public SkeletonBoardHistory() {
			current = 0;
			begin	= 0;
			end		= 0;
		}
		
		/**
		 * Allocates fresh entries, all STATE_NONE, and resets the indices, which clears both undo
		 * and redo.
		 */
		public void init() {
			history = new SkeletonBoardHistoryData[HISTORY_MAX];
			for (int i = 0; i < HISTORY_MAX; i++ ) {
				history[i] = new SkeletonBoardHistoryData();
				history[i].state = SkeletonBoardHistoryData.STATE_NONE;
				history[i].x = -1;
				history[i].y = -1;
				history[i].direction = -1;
				history[i].hintIdx = -1;
				history[i].field = -1;
				history[i].fieldMemo = -1;
			}
			current = 0;
			begin	= 0;
			end		= 0;
		}
		
		public void release() {
		}

		// フィールドの履歴データをセット
		public void set(int state, int x, int y, int direction, int hintIdx, int field, int fieldMemo) {

			// Example with an empty ring: an action writes UNDO at 1 and REDO at 2. Undo moves
			// current back to 1; the next action then finds REDO at 2, steps back to 1, clears 1
			// and 2 and writes its own pair from 1, dropping the old redo.
			current++;
			// Wrapping past the last slot marks the ring as full by making begin non-zero.
			if (current >= HISTORY_MAX) {
				current	= 0;
				begin 	= current+1; // 古いデータを消す用
			}
			if (history[current].state != SkeletonBoardHistoryData.STATE_NONE) {
				// REDOになってる場合current--するんでここに入ってくる、その為マイナス時の処理必要
				if( history[current].state == SkeletonBoardHistoryData.STATE_REDO){
					// After an undo, current sits on an UNDO slot and the next slot is its REDO;
					// stepping back one slot makes the new pair replace the undone one.
					current--;
					if (current < 0) {
						current	+= HISTORY_MAX;
						begin 	= getLoopNum(current,1); // 古いデータを消す用
					}
				}

				// これから先の履歴を削除する
				for(int n = current; history[n].state != SkeletonBoardHistoryData.STATE_NONE && history[n].state != SkeletonBoardHistoryData.STATE_NONE; n = getLoopNum(n,1)){
					// Clears every entry from current forward up to the next empty slot, which
					// discards what redo could have reached.
					history[n].state = SkeletonBoardHistoryData.STATE_NONE;
					history[n].x = -1;
					history[n].y = -1;
					history[n].direction = -1;
					history[n].hintIdx = -1;
					history[n].field = -1;
					history[n].fieldMemo = -1;
				}

			}

			Log.d(String.format("[SkeletonBoardHistory.set] 履歴をセットしました"));
			history[current].state	 = state;
			history[current].x		 = x;
			history[current].y		 = y;
			history[current].direction = direction;
			history[current].hintIdx = hintIdx;
			history[current].field	 = field;
			history[current].fieldMemo= fieldMemo;
			end = current;
			if (begin > 0) {
				begin = getLoopNum(current,1);
				// Once the ring has wrapped, the slot after the newest entry is emptied so the
				// walks stop before the oldest remaining entries.
				history[begin].state = SkeletonBoardHistoryData.STATE_NONE;
			}
			if (history[current].state == SkeletonBoardHistoryData.STATE_UNDO) {
				Log.d(String.format("[SkeletonBoardHistory.set] current:%d begin%d end:%d \nstate:%s x:%d y:%d direction:%d hintIdx:%d field:%d fieldMemo:%d",
						current, begin, end, "STATE_UNDO",
						history[current].x,
						history[current].y,
						history[current].direction,
						history[current].hintIdx,
						history[current].field,
						history[current].fieldMemo));
			} else if (history[current].state == SkeletonBoardHistoryData.STATE_REDO) {
				Log.d(String.format("[SkeletonBoardHistory.set] current:%d begin%d end:%d \nstate:%s x:%d y:%d direction:%d hintIdx:%d field:%d fieldMemo:%d",
						current, begin, end, "STATE_REDO",
						history[current].x,
						history[current].y,
						history[current].direction,
						history[current].hintIdx,
						history[current].field,
						history[current].fieldMemo));
			} else {
				Log.d(String.format("[SkeletonBoardHistory.set] current:%d begin%d end:%d \nstate:%s x:%d y:%d direction:%d hintIdx:%d field:%d fieldMemo:%d",
						current, begin, end, "STATE_NONE",
						history[current].x,
						history[current].y,
						history[current].direction,
						history[current].hintIdx,
						history[current].field,
						history[current].fieldMemo));
			}

		}
		
		// 戻れるか
		public int isNextUndo() { 
			// Walks back from current one slot at a time and returns the first UNDO slot, or -1
			// when an empty slot comes first. From a REDO slot this finds its own UNDO; from an
			// UNDO slot it passes the REDO before it to reach the previous pair.
			int ret = -1;
			int n = current;
			while(true) {
				if (history[n].state == SkeletonBoardHistoryData.STATE_NONE) break;
				n = getLoopNum(n,-1);
				if( history[n].state ==SkeletonBoardHistoryData.STATE_UNDO){
					ret = n;
					break;
				}
			}
			return ret;
		}
		// 進めるか
		public int isNextRedo() {
			// Walks forward the same way to the next REDO slot, or -1 at an empty slot.
			int ret = -1;
			int n = current;
			while(true) {
				if (history[n].state == SkeletonBoardHistoryData.STATE_NONE) break;
				n = getLoopNum(n,1);
				if( history[n].state ==SkeletonBoardHistoryData.STATE_REDO){
					ret = n;
					break;
				}
			}
			return ret;
		}

		// undo をする用
		public SkeletonBoardHistoryData getUndoData() {
			int n = isNextUndo();
			if(n<0) return null;
			current = n;
			return history[n];
		}
		// redo をする用
		public SkeletonBoardHistoryData getRedoData() {
			int n = isNextRedo();
			if(n<0) return null;
			current = n;
			return history[n];
		}
		
		// 0-len でループ用のインデックスを返却
		public int getLoopNum(int num, int add) {
			// Wraps num + add into 0 to 100 for steps of up to one ring length either way;
			// getLoopNum(0, -1) gives 100.
			int max = HISTORY_MAX;
			int i = num + add;
			if(i < 0) i += max;		// 0未満になれば周回してもらう
			return ( i >= max ? i - max : i );
		}
		
		// 一覧表示するための関数
		public void dispList(int num) {
			// Logs slot numbers and then states from begin onwards, with num in brackets; nothing
			// is changed.
			for(int i = 0; i < HISTORY_MAX; i++) {
				int loopIdx = getLoopNum(i,begin);
				if(loopIdx == num) {
					Log.d(String.format("[%2d] ",loopIdx));
				} else {
					Log.d(String.format("%2d ",loopIdx));
				}
			}
			Log.d(String.format("   %d\n",num));

			for(int i = 0; i < HISTORY_MAX; i++) {
				int loopIdx = getLoopNum(i,begin);
				switch(history[loopIdx].state) {
					case SkeletonBoardHistoryData.STATE_NONE:
						Log.d(String.format("  n"));
						break;
					case SkeletonBoardHistoryData.STATE_UNDO:
						Log.d(String.format("  u"));
						break;
					case SkeletonBoardHistoryData.STATE_REDO:
						Log.d(String.format("  r"));
						break;
				}
			}

			Log.d(String.format("   %d\n",num));
		}
	}

	/**
	 * One history slot: state, cursor x and y, run direction, hint index (a hint to place, -1 to
	 * remove, or HISTORY_DATA_DUMMY for a memo entry), and the cursor cell's field and memo ints.
	 */
	private class SkeletonBoardHistoryData {
		public static final int STATE_NONE = -1;
		public static final int STATE_UNDO = 0;
		public static final int STATE_REDO = 1;

		public int state;
		public int x, y;
		public int direction;
		public int hintIdx;
		public int field;
		public int fieldMemo;
	}
}
