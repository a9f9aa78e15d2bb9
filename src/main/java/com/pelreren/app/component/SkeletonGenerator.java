/*
 * Builds a digit-crossword puzzle on a 12x12 grid in stages. It first lays a skeleton of
 * horizontal and vertical runs whose lengths follow per-level targets, then gives digits to
 * crossing cells, then fills every remaining cell, and rejects layouts where two hints could swap
 * places. The steps share mField, the parallel hint tables mHintWords and mHintData, the step
 * cursor mCurrentCnt and the call counter mLoopCnt, so they must run in order: makeDigit,
 * setDigit, checkDigit, makeForbitNum, setCrossNum, sortHint, setAllNum, checkNum. onProc runs
 * them one slice per callback and finishes by sending EVENT_SUCCESS or EVENT_FAIL, while
 * generatePuzzle(level, true) runs the same sequence in one call.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataInputStreamEx;
import com.pelreren.app.tools.DataOutputStreamEx;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

import java.io.IOException;

/**
 * 問題生成用スケルトン
 */
public class SkeletonGenerator extends SkeletonBase {

    /**
     * General state codes for the state machine. Each *_INI state does one-time work in onProc and
     * then hands over to its partner state. Generation itself runs in the 0x10-range codes further
     * down, entered from PC_START.
     */
    public final int PC_START_INI = 0;
    public final int PC_START = 1;
    public final int PC_MAIN_INI = 2;
    public final int PC_MAIN = 3;
    public final int PC_SUCCESS_INI = 4;
    public final int PC_SUCCESS = 5;
    public final int PC_FAIL_INI = 6;
    public final int PC_FAIL = 7;
    public final int PC_END_INI = 8;
    public final int PC_END = 9;

    /**
     * Fixed size handed to super.setPos by setPos(int, int).
     */
    private final int COMPONENT_WIDTH = 318;
    private final int COMPONENT_HEIGHT = 318;

    /**
     * Event codes sent through sendEvent when generation finishes, from PC_FAIL_INI and
     * PC_SUCCESS_INI respectively.
     */
    public static final int EVENT_FAIL = 0;
    public static final int EVENT_SUCCESS = 1;

    /**
     * Preallocated pool of Range objects that hands out one element per get() call, so the search
     * helpers can use temporaries without allocating. The objects stay owned by the pool: after
     * reset() the same Range is handed out again, so a caller must not keep one across steps.
     */
    private class TemporaryPoolRange {
        Range[]     data = null;
        private int current = 0;
        private int num = 0;

        public TemporaryPoolRange() {
        }

        /**
         * Allocates temp_num fresh objects and records the capacity. It must run before get(), and
         * again after release().
         */
        public void init(int temp_num) {
            data = new Range[temp_num];
            for(int i = 0; i < temp_num; i++){
                data[i] = new Range();
            }
            num = temp_num;
        }

        /**
         * Drops the array, so get() cannot be used until init() runs again.
         */
        public void release() {
            if(data != null) {
                data = null;
            }
        }

        /**
         * Rewinds the cursor so the next get() hands out data[0] again; objects handed out before
         * are then shared with new callers.
         */
        public void reset() {
            current = 0;
        }

        /**
         * Returns the element at the cursor and advances the cursor. Once the advanced cursor
         * reaches num the call returns null instead, so with 4000 slots one cycle yields 3999
         * objects before callers receive null.
         */
        public Range get() {
            Range ret = data[current];

            current++;
            if(current >= num){
                ret = null;
            }

            return ret;
        }

    }

    /**
     * Same pool scheme as TemporaryPoolRange, for the Point2 temporaries drawn by
     * getCardinalPoint.
     */
    private class TemporaryPoolPoint2 {
        Point2[]    data = null;
        private int current = 0;
        private int num = 0;

        public TemporaryPoolPoint2() {
        }

        public void init(int temp_num) {
            data = new Point2[temp_num];
            for(int i = 0; i < temp_num; i++){
                data[i] = new Point2();
            }
            num = temp_num;
        }

        public void release() {
            if(data != null) {
                data = null;
            }
        }

        public void reset() {
            current = 0;
        }

        public Point2 get() {
            Point2 ret = data[current];

            current++;
            if(current >= num){
                ret = null;
            }

            return ret;
        }

    }

    /**
     * Both pools are reset at the top of every onProc call and between unfinished steps in
     * generatePuzzle(). This bounds how many temporaries one step may draw between resets.
     */
    public TemporaryPoolRange rangePool;
    public TemporaryPoolPoint2 pointPool;

    /**
     * Difficulty used as a table row in makeDigitProc and makeForbitNumIni and as a rule switch in
     * checkDigitProc. It must be LEVEL_EASY, LEVEL_NORMAL or LEVEL_HARD by the time those run,
     * because a larger value indexes past both tables.
     */
    public int mLevel;

    /**
     * Tallies per length slot, indexed through getDigitIndex. mStageDigitNum counts the runs of
     * that length on the field, mStageDigitMax holds the target chosen by makeDigitProc, and
     * mStageCrossNum counts runs of that length with exactly one crossing cell. setDigitCellCount
     * rebuilds the counts but never the targets.
     */
    public int[] mStageDigitNum;
    public int[] mStageDigitMax;
    public int[] mStageCrossNum;

    /**
     * Parallel hint tables of 128 entries. mHintWords holds the digit string of a run. mHintData
     * holds its packed options: flags in the low byte, then digit count, start x and start y in
     * the higher bytes.
     */
    public String[] mHintWords;
    public int[]    mHintData;

    /**
     * Scratch positions shared between steps: the cursor chosen by makeCurrentCursor, and the
     * horizontal and vertical runs through a cell as filled by setRange or checkValidCross.
     */
    public Point2 mSelectCursor;
    public Range  mSelectRange;
    public Range  mSelectRangeH;
    public Range  mSelectRangeV;
    /**
     * Bounding box of occupied cells, computed by checkDigitIni and read by checkDigitProc.
     */
    public Range  mFieldRange;
    /**
     * One backup buffer per orientation, 12 cells each, filled by backUpStageData and consumed by
     * rollBackStageData. A second backup in the same orientation overwrites the first.
     */
    public int[]  mBackUpFieldH;
    public int[]  mBackUpFieldV;

    /**
     * Progress cursor whose meaning depends on the step: a run length in makeDigit and setDigit, a
     * cell index from 0 to 143 in setCrossNum, and a hint table index in setAllNum and checkNum.
     */
    public int    mCurrentCnt;
    /**
     * Number of Proc calls since the current step's Ini. setDigitProc also compares it with
     * SET_ENABLE_STAGE_LOOP_MAX.
     */
    public long   mLoopCnt;
    /**
     * Bits 1 to 9 mark digits banned from the whole puzzle. makeForbitNumIni sets them and only
     * reset() clears them.
     */
    public int    mForbidNumFlg;
    /**
     * Number of placed runs, summed from mStageDigitNum in setDigitProc. Zero means the first run
     * is still being placed; checkNumProc uses it as the count of entries to check.
     */
    public int    mHintNum;
    /**
     * Drawn once in makeDigitIni. Its remainder modulo 5 selects which of the level's five length
     * patterns makeDigitProc reads.
     */
    public long    mRandSeed;

    /**
     * LEVEL_MAX serves both as the number of level rows in the tables and as a request to
     * generatePuzzle for a random level.
     */
    public final int LEVEL_EASY = 0;
    public final int LEVEL_NORMAL = 1;
    public final int LEVEL_HARD = 2;
    public final int LEVEL_MAX = 3;

    /**
     * Generation step codes. Each *_INI calls the matching Ini method once, and each following
     * state calls the Proc method until it returns true (or 1 for checkNumProc).
     */
    final public int PC_MAKE_DIGIT_INI    = 0x10;
    final public int PC_MAKE_DIGIT        = 0x11;
    final public int PC_SET_DIGIT_INI     = 0x12;
    final public int PC_SET_DIGIT         = 0x13;
    final public int PC_CHECK_DIGIT_INI   = 0x14;
    final public int PC_CHECK_DIGIT       = 0x15;
    final public int PC_MAKE_FORBIT_NUM_INI = 0x20;
    final public int PC_MAKE_FORBIT_NUM     = 0x21;
    final public int PC_SET_CROSS_NUM_INI   = 0x22;
    final public int PC_SET_CROSS_NUM       = 0x23;
    final public int PC_SORT_HINT_INI       = 0x24;
    final public int PC_SORT_HINT           = 0x25;
    final public int PC_SET_ALL_NUM_INI     = 0x26;
    final public int PC_SET_ALL_NUM         = 0x27;
    final public int PC_CHECK_NUM_INI       = 0x28;
    final public int PC_CHECK_NUM           = 0x29;

    /**
     * The packed hint option int keeps the digit count in bits 8-15, start x in bits 16-23 and
     * start y in bits 24-31, leaving the low byte for the HINT_OPT_* flag bits. Example:
     * setOptDigit(0, 5) gives 0x00000500, setOptSX of that with 3 gives 0x00030500, and setOptSY
     * with 7 gives 0x07030500. getOptSY masks after the signed shift, so values up to 255 read
     * back intact.
     */
    public static int getOptSX(int opt) {
        return (opt >> 16) & 0x00ff;
    }
    /**
     * Each setter clears its own byte and masks v to 8 bits, so a value above 255 wraps instead of
     * spilling into a neighbouring field.
     */
    public static int setOptSX(int opt, int v) {
        return (opt & 0xff00ffff) | ((v << 16) & 0x00ff0000);
    }
    public static int getOptSY(int opt) {
        return (opt >> 24) & 0x00ff;
    }
    public static int setOptSY(int opt, int v) {
        return (opt & 0x00ffffff) | ((v << 24) & 0xff000000);
    }
    public static int getOptDigit(int opt) {
        return (opt >> 8) & 0x00ff;
    }
    public static int setOptDigit(int opt, int v) {
        return (opt & 0xffff00ff) | ((v << 8) & 0x0000ff00);
    }

    /**
     * Results of getHintDigitSetState. setDigitProc rejects a placement only on SET_STATE_OVER.
     */
    final public int SET_STATE_NONE       = 0;
    final public int SET_STATE_ENOUGH     = 1;
    final public int SET_STATE_NOT_ENOUGH = 2;
    final public int SET_STATE_OVER       = 3;

    /**
     * One bit per digit 1 to 9 (bits 1..9). Bit 0 stands for no digit and is dropped whenever a
     * flag set is masked with this value.
     */
    final public int NUM_MASK             = 0x3fe;

    public SkeletonGenerator() {
        Log.d("[SkeletonGenerator::SkeletonGenerator] ");
    }

    /**
     * Bit indices inside the low byte of a mHintData entry: the entry is in use, the run goes
     * downward rather than rightward, and the digits were fixed by setAllNumProc.
     */
    final public static int HINT_OPT_USED_FLAG     = 0;
    final public static int HINT_OPT_IS_VERTICAL_FLAG = 1;
    final public static int HINT_OPT_IS_FIXED_FLAG = 2;

    /**
     * Once setDigitProc has run more than this many times since mLoopCnt was last cleared, the
     * target for the current length is lowered to the count already placed, so the step can move
     * on.
     */
    final public int SET_ENABLE_STAGE_LOOP_MAX = 164;

    /**
     * Allocation happens here and release in onClose, so the working arrays exist only between
     * these two callbacks.
     */
    @Override
    protected void onOpen() {
        Log.i("[SkeletonGenerator::onOpen]");
        init();
    }

    @Override
    protected void onClose() {
        Log.i("[SkeletonGenerator::onClose]");
        release();
    }

    /**
     * 問題生成用に初期化する
     * @return true:生成OK
     */
    public boolean init()
    {
        Log.d("[SkeletonGenerator::init] ");

        // mField is not declared in this class; it is indexed [x][y] throughout.
        mField = new int[12][12];
        mFieldRange = new Range();

        mStageDigitNum = new int[8];
        mStageDigitMax = new int[8];
        mStageCrossNum = new int[8];

        mHintWords = new String[128];
        mHintData = new int[128];

        mSelectCursor = new Point2();
        mSelectRange = new Range();
        mSelectRangeH = new Range();
        mSelectRangeV = new Range();
        mBackUpFieldH = new int[12];
        mBackUpFieldV = new int[12];

        rangePool = new TemporaryPoolRange();
        pointPool = new TemporaryPoolPoint2();

        // Each pool gets 4000 entries. One step must draw fewer than that between resets, because
        // get() then returns null.
        rangePool.init(4000);
        pointPool.init(4000);

        // The level is left at LEVEL_MAX, so generatePuzzle(int, ...) has to pick a concrete level
        // before makeDigitProc runs.
        mLevel = LEVEL_MAX;
        mForbidNumFlg = 0;
        mCurrentCnt = 0;
        mLoopCnt = 0;

        reset();

        // Parks the state machine in the end state until startGenerate switches it to
        // PC_START_INI.
        gotoPc(PC_END_INI);

        return true;
    }

    /**
     * 盤面を初期化する
     */
    public void reset()
    {
        // Clears every cell and the hint tables in place without reallocating, so init() must have
        // run first. It also clears mForbidNumFlg, which makeForbitNumIni otherwise only adds to.
        for(int y = 0; y < 12; y++){
            for(int x = 0; x < 12; x++){
                mField[x][y] = 0;
            }
        }

        // Until checkDigitIni runs, the range covers the whole grid.
        mFieldRange.set(0, 0, 12, 12);


        for(int i = 0; i < 8; i++){
            mStageDigitNum[i] = 0;
        }
        for(int i = 0; i < 8; i++){
            mStageDigitMax[i] = 0;
        }
        for(int i = 0; i < 8; i++){
            mStageCrossNum[i] = 0;
        }

        for(int i = 0; i < 128; i++){
            // Empty strings, rather than null, keep the length() and compareTo calls in the hint
            // searches valid for unused entries.
            mHintWords[i] = "";
        }
        for(int i = 0; i < 128; i++){
            mHintData[i] = 0;
        }

        mHintNum = 0;

        mSelectCursor.set(0,  0);
        mSelectRange.set(0, 0, 0, 0);
        mSelectRangeH.set(0, 0, 0, 0);
        mSelectRangeV.set(0, 0, 0, 0);

        for(int i = 0; i < 12; i++){
            mBackUpFieldH[i] = 0;
        }
        for(int i = 0; i < 12; i++){
            mBackUpFieldV[i] = 0;
        }

        mForbidNumFlg = 0;
        mCurrentCnt = 0;
        mLoopCnt = 0;
    }

    /**
     * Nulls the arrays and empties both pools. init() has to run again before reset() or any
     * generation step.
     */
    @Override
    public void release() {
        if(mSelectCursor != null) {
            mSelectCursor = null;
        }
        if(mSelectRange != null) {
            mSelectRange = null;
        }
        if(mSelectRangeH != null) {
            mSelectRangeH = null;
        }
        if(mSelectRangeV != null) {
            mSelectRangeV = null;
        }
        if(mFieldRange != null) {
            mFieldRange = null;
        }
        if(mStageDigitNum != null) {
            mStageDigitNum = null;
        }
        if(mStageDigitMax != null) {
            mStageDigitMax = null;
        }
        if(mStageCrossNum != null) {
            mStageCrossNum = null;
        }
        if(mHintWords != null) {
            mHintWords = null;
        }
        if(mHintData != null) {
            mHintData = null;
        }
        if(mBackUpFieldH != null) {
            mBackUpFieldH = null;
        }
        if(mBackUpFieldV != null) {
            mBackUpFieldV = null;
        }

        rangePool.release();
        pointPool.release();
    }

    /**
     * ゲーム状態をシリアライズする
     * @return true:セーブ成功
     */
    public boolean serialize(DataOutputStreamEx ds)
    {
        // Writes 144 ints with x varying fastest. deserialize must read them in the same order. An
        // IOException is printed and false is returned.
        for(int y = 0; y < 12; y++) {
            for(int x = 0; x < 12; x++) {
                try {
                    ds.writeInt(mField[x][y]);
                } catch(IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * ゲーム状態を復帰する
     * @return true:復帰成功
     */
    public boolean deserialize(DataInputStreamEx ds) {

        // On an IOException the cells read so far are already overwritten, so mField is left
        // partly old and partly new.
        for(int y = 0; y < 12; y++) {
            for(int x = 0; x < 12; x++) {
                try {
                    mField[x][y] = ds.readInt();
                } catch(IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the packed cell int as stored; getAnswer decodes only its answer part through
     * getCellAnswer.
     */
    public int getNumber(int x, int y) {
        return mField[x][y];
    }

    public int getAnswer(int x, int y) {
        return getCellAnswer(mField[x][y]);
    }

    public void setPos(int x, int y) {
        super.setPos(x, y, COMPONENT_WIDTH, COMPONENT_HEIGHT);
    }

    /**
     * ステートマシンでの生成を開始する
     */
    public void startGenerate()
    {
        Log.d("[SkeletonGenerator::startGenerate]");

        // The next onProc call enters PC_START_INI, which resets the board before the generation
        // steps begin.
        gotoPc(PC_START_INI);
    }

    /**
     * Maps the long-running loop states to a progress stage from 1 to 5. Every other state,
     * including each *_INI state and PC_CHECK_DIGIT, gives -1. Example: while setCrossNumProc is
     * still scanning cells the value is 3.
     */
    public int getGenerateProcess()
    {
        int ret = -1;
        int pc = getPc();
        switch(pc) {
            case PC_MAKE_DIGIT : {
                ret = 1;
                break;
            }
            case PC_SET_DIGIT : {
                ret = 2;
                break;
            }
            case PC_SET_CROSS_NUM : {
                ret = 3;
                break;
            }
            case PC_SET_ALL_NUM : {
                ret = 4;
                break;
            }
            case PC_CHECK_NUM : {
                ret = 5;
                break;
            }
            default : {
                break;
            }
        }

        return ret;
    }


    /**
     * コールバック
     * @param pc ステートマシン種別
     */
    @Override
    protected void onProc(int pc)
    {
        boolean ret;
        int i;
        // Each looping state calls its Proc at most loop_max times per callback. With 1, a step
        // advances by one unit per callback, such as one cell, one run length or one hint.
        int loop_max = 1; // 1回の呼び出しで処理する回数

        // Pool objects from the previous callback are reclaimed here, so no Range or Point2 may be
        // kept from one callback to the next.
        rangePool.reset();
        pointPool.reset();

        switch(pc) {
            case PC_START_INI : {

                // reset clears the field, the hint tables and the banned digits, so a new run does
                // not inherit the previous puzzle.
                reset();

                joinPc(PC_START);

                break;
            }
            case PC_START : {

                joinPc(PC_MAKE_DIGIT_INI);

                break;
            }
            case PC_MAIN_INI : {
                joinPc(PC_MAIN);

                break;
            }
            case PC_MAIN : {
                joinPc(PC_MAKE_DIGIT_INI);

                break;
            }
            // The success event is sent after the next state is chosen. Success and failure both
            // then pass through PC_END_INI to PC_END.
            case PC_SUCCESS_INI : {
                debugPrintFieldFigure();

                joinPc(PC_SUCCESS);
                sendEvent(EVENT_SUCCESS);

                break;
            }
            case PC_SUCCESS : {
                joinPc(PC_END_INI);

                break;
            }
            case PC_FAIL_INI : {
                joinPc(PC_FAIL);

                sendEvent(EVENT_FAIL);

                break;
            }
            case PC_FAIL : {
                joinPc(PC_END_INI);

                break;
            }
            case PC_END_INI : {
                joinPc(PC_END);

                break;
            }
            case PC_MAKE_DIGIT_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_MAKE_DIGIT_INI");
                makeDigitIni();
                joinPc(PC_MAKE_DIGIT);
                break;
            }
            // The state is left only when makeDigitProc reports true; otherwise the same state
            // repeats on the next callback.
            case PC_MAKE_DIGIT : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_MAKE_DIGIT loop:%d", mLoopCnt));
                for(i = 0; i < loop_max; i++){
                    ret = makeDigitProc();
                    if(ret){
                        joinPc(PC_SET_DIGIT_INI);
                        break;
                    }
                }

                break;
            }
            case PC_SET_DIGIT_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_SET_DIGIT_INI");
                setDigitIni();
                joinPc(PC_SET_DIGIT);
                break;
            }
            case PC_SET_DIGIT : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_SET_DIGIT loop:%d", mLoopCnt));
                for(i = 0; i < loop_max; i++){
                    ret = setDigitProc();
                    if(ret){
                        joinPc(PC_CHECK_DIGIT_INI);
                        break;
                    }
                }

                break;
            }
            case PC_CHECK_DIGIT_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_CHECK_DIGIT_INI");
                checkDigitIni();
                joinPc(PC_CHECK_DIGIT);
                break;
            }
            // The rule check is a single call, so it either proceeds to digit assignment or fails
            // the whole generation; the state machine does not retry here.
            case PC_CHECK_DIGIT : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_CHECK_DIGIT loop:%d", mLoopCnt));
                ret = checkDigitProc();
                if(ret){
                    joinPc(PC_MAKE_FORBIT_NUM_INI);
                }
                else{
                    joinPc(PC_FAIL_INI);
                }

                break;
            }
            case PC_MAKE_FORBIT_NUM_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_MAKE_FORBIT_NUM_INI");
                makeForbitNumIni();
                joinPc(PC_MAKE_FORBIT_NUM);
                break;
            }
            // The banned digits are fully chosen in makeForbitNumIni, so this state, like
            // PC_SORT_HINT, only advances.
            case PC_MAKE_FORBIT_NUM : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_MAKE_FORBIT_NUM loop:%d", mLoopCnt));
                joinPc(PC_SET_CROSS_NUM_INI);
                break;
            }
            case PC_SET_CROSS_NUM_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_SET_CROSS_NUM_INI");
                setCrossNumIni();
                joinPc(PC_SET_CROSS_NUM);
                break;
            }
            case PC_SET_CROSS_NUM : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_SET_CROSS_NUM loop:%d", mLoopCnt));
                for(i = 0; i < loop_max; i++){
                    ret = setCrossNumProc();
                    if(ret){
                        joinPc(PC_SORT_HINT_INI);
                        break;
                    }
                }

                break;
            }
            case PC_SORT_HINT_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_SORT_HINT_INI");
                sortHintIni();
                joinPc(PC_SORT_HINT);
                break;
            }
            case PC_SORT_HINT : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_SORT_HINT loop:%d", mLoopCnt));
                joinPc(PC_SET_ALL_NUM_INI);
                break;
            }
            case PC_SET_ALL_NUM_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_SET_ALL_NUM_INI");
                setAllNumIni();
                joinPc(PC_SET_ALL_NUM);
                break;
            }
            case PC_SET_ALL_NUM : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_SET_ALL_NUM loop:%d", mLoopCnt));
                for(i = 0; i < loop_max; i++){
                    ret = setAllNumProc();
                    if(ret){
                        joinPc(PC_CHECK_NUM_INI);
                        break;
                    }
                }

                break;
            }
            case PC_CHECK_NUM_INI : {
                Log.d("[SkeletonGenerator::onProc] PC_CHECK_NUM_INI");
                checkNumIni();
                joinPc(PC_CHECK_NUM);
                break;
            }
            // checkNumProc returns 1 when every hint has passed and -1 when two hints are
            // interchangeable. It returns 0 to stay in this state and check the next hint.
            case PC_CHECK_NUM : {
                Log.d(String.format("[SkeletonGenerator::onProc] PC_CHECK_NUM loop:%d", mLoopCnt));
                int r = checkNumProc();
                if(r == 1){
                    joinPc(PC_SUCCESS_INI);
                }
                else if(r == -1){
                    joinPc(PC_FAIL_INI);
                }

                break;
            }
            default : {
                break;
            }
        }
    }

    /**
     * Passes isNow false, so this overload only settles the level and returns false.
     */
    public boolean generatePuzzle(int level) {
        return generatePuzzle(level, false);
    }

    /**
     * 問題生成
     * @param level 問題難易度
     * @param isNow true:即実行
     */
    public boolean generatePuzzle(int level, boolean isNow)
    {
        // LEVEL_MAX picks a random level from r = Util.getRand(100): r up to 20 gives HARD, 21 to
        // 65 gives NORMAL, and larger values give EASY. Example: r = 40 selects NORMAL.
        mLevel = level;

        if(mLevel == LEVEL_MAX){
            int r = Util.getRand(100);
            if(r <= 20){
                mLevel = LEVEL_HARD;
            }
            else if(r <= 65){
                mLevel = LEVEL_NORMAL;
            }
            else{
                mLevel = LEVEL_EASY;
            }
        }

        boolean isGen = false;
        // Makes up to two full attempts. reset() between them clears the field, the tables and the
        // banned digits, so the second attempt starts clean. With isNow false nothing is generated
        // and false comes back.
        if(isNow) {
            // 即実行
            for(int j = 0; j < 2; j++) {
                Log.d("問題生成中");

                isGen = generatePuzzle();

                if (isGen) {
                    Log.d("問題生成完了");

                    debugPrintDigit();

                    debugPrintHint();

                    debugPrintField();

                    break;
                }
                reset();

            }
        }

        return isGen;
    }

    /**
     * 問題生成
     * @return true:生成成功
     */
    public boolean generatePuzzle()
    {
        // Runs the same steps as the state machine in one call. Pools are reset between unfinished
        // steps because each step draws from them. A failed checkDigitProc or uniqueness check
        // makes this return false.
        boolean ret = true;
        boolean result = true;

        // makeDigitProc draws no pool objects, so unlike the later loops this one needs no pool
        // reset.
        makeDigitIni();
        while(true){
            result = makeDigitProc();
            if(result){
                break;
            }
        }

        setDigitIni();
        while(true){
            result = setDigitProc();
            if(result){
                break;
            }

            rangePool.reset();
            pointPool.reset();
        }

        // A layout that fails the level rules ends the attempt with false. The cross-number and
        // full-number steps run only on a passing layout.
        checkDigitIni();
        result = checkDigitProc();
        if(result){
            makeForbitNumIni();
            setCrossNumIni();
            while(true){
                result = setCrossNumProc();
                if(result){
                    break;
                }

                rangePool.reset();
                pointPool.reset();
            }

            // sortHintIni must run before setAllNumIni, because setAllNumProc stops at the first
            // unused entry and the sort moves used entries to the front.
            sortHintIni();
            setAllNumIni();
            while(true){
                result = setAllNumProc();
                if(result){
                    break;
                }

                rangePool.reset();
                pointPool.reset();
            }

            checkNumIni();
            // 判定結果が出るまで続ける
            while(true){
                int r = checkNumProc();
                if(r == 1 || r == -1){
                    // Interchangeable hints (-1) fail the puzzle, as PC_CHECK_NUM does.
                    ret = (r == 1);
                    break;
                }

                rangePool.reset();
                pointPool.reset();
            }
        }
        else{
            ret = false;
        }

        return ret;
    }

    /**
     * Logs the eight per-length tallies and targets. It is called from setDigitIni and after a
     * successful immediate generation.
     */
    public void debugPrintDigit()
    {
        Log.d(String.format("桁 %d", 8));
        for(int i = 0; i < 8; i++) {
            Log.d(String.format("[SkeletonGenerator::generatePuzzle] mStageDigitNum[%d] %d", i, mStageDigitNum[i]));
            Log.d(String.format("[SkeletonGenerator::generatePuzzle] mStageDigitMax[%d] %d", i, mStageDigitMax[i]));
        }
    }

    public void debugPrintHint()
    {
        Log.d(String.format("ヒント %d", 128));
        for(int i = 0; i < 128; i++) {
            Log.d(String.format("[SkeletonGenerator::generatePuzzle] mHintWords[%d] %s", i, mHintWords[i]));
            Log.d(String.format("[SkeletonGenerator::generatePuzzle] mHintData[%d] %d", i, mHintData[i]));
        }
    }

    public void debugPrintField()
    {
        int v;
        for(int y = 0; y < 12; y++) {
            for(int x = 0; x < 12; x++) {
                v = mField[x][y];
                Log.d(String.format("[SkeletonGenerator::generatePuzzle] mField[%02d][%02d] type:%d answer:%d val:%d %d", x, y, getCellType(v), getCellAnswer(v), getCellVal(v), mField[x][y]));
            }
        }
    }

    public void debugPrintFieldFigure()
    {
    }

    /**
     * The Japanese direction names only feed the log line in writeStageData; an unknown value
     * gives an empty string.
     */
    public String getDirectionName(int direction) {
        String s;
        switch(direction) {
            case DIRECTION_TOP : {
                s = "上";
                break;
            }
            case DIRECTION_BOTTOM : {
                s = "下";
                break;
            }
            case DIRECTION_LEFT : {
                s = "左";
                break;
            }
            case DIRECTION_RIGHT : {
                s = "右";
                break;
            }
            case DIRECTION_MAX : {
                s = "最大";
                break;
            }
            default : {
                s = "";
                break;
            }
        }

        return s;
    }

    /**
     * Starts the length cursor at 3 and draws the pattern seed once, so all eight lengths of one
     * puzzle come from the same pattern row.
     */
    private void makeDigitIni() {
        mLoopCnt = 0;

        mRandSeed = Util.getRand(Integer.MAX_VALUE);
        mCurrentCnt = 3;

    }


    /**
     * Each call fills the target for one run length, going from 3 up to 10, and returns true once
     * mCurrentCnt reaches 11. A full pass therefore takes eight false calls and one true call.
     */
    private boolean makeDigitProc() {

        mLoopCnt++;


        // 難易度ごとに5パターン、各パターン8桁分のヒント数
        int[] puzzleHintDigitNum = new int[8 * 5 * 3];

        // Target table indexed as level * 40 + pattern * 8 + slot, with five patterns of eight
        // length slots per level. Entries left unset are zero, meaning no runs of that length.
        puzzleHintDigitNum[0] = 6;
        puzzleHintDigitNum[1] = 3;
        puzzleHintDigitNum[2] = 5;
        puzzleHintDigitNum[4] = 2;
        puzzleHintDigitNum[5] = 1;

        puzzleHintDigitNum[8] = 4;
        puzzleHintDigitNum[9] = 1;
        puzzleHintDigitNum[10] = 7;

        puzzleHintDigitNum[16] = 5;
        puzzleHintDigitNum[17] = 4;
        puzzleHintDigitNum[18] = 5;
        puzzleHintDigitNum[19] = 1;
        puzzleHintDigitNum[20] = 1;

        puzzleHintDigitNum[24] = 2;
        puzzleHintDigitNum[25] = 1;
        puzzleHintDigitNum[26] = 2;
        puzzleHintDigitNum[29] = 4;
        puzzleHintDigitNum[30] = 1;
        puzzleHintDigitNum[31] = 5;

        puzzleHintDigitNum[32] = 3;
        puzzleHintDigitNum[34] = 2;
        puzzleHintDigitNum[39] = 8;

        puzzleHintDigitNum[40] = 3;
        puzzleHintDigitNum[41] = 3;
        puzzleHintDigitNum[42] = 3;
        puzzleHintDigitNum[43] = 3;
        puzzleHintDigitNum[44] = 3;
        puzzleHintDigitNum[45] = 3;
        puzzleHintDigitNum[46] = 3;

        puzzleHintDigitNum[48] = 9;
        puzzleHintDigitNum[49] = 10;
        puzzleHintDigitNum[50] = 8;
        puzzleHintDigitNum[51] = 4;
        puzzleHintDigitNum[52] = 4;
        puzzleHintDigitNum[53] = 2;
        puzzleHintDigitNum[55] = 3;

        puzzleHintDigitNum[56] = 5;
        puzzleHintDigitNum[57] = 5;
        puzzleHintDigitNum[58] = 5;
        puzzleHintDigitNum[59] = 4;

        puzzleHintDigitNum[64] = 2;
        puzzleHintDigitNum[65] = 8;
        puzzleHintDigitNum[67] = 2;
        puzzleHintDigitNum[68] = 4;

        puzzleHintDigitNum[73] = 8;
        puzzleHintDigitNum[74] = 3;
        puzzleHintDigitNum[76] = 3;

        puzzleHintDigitNum[80] = 10;
        puzzleHintDigitNum[81] = 10;
        puzzleHintDigitNum[82] = 8;

        puzzleHintDigitNum[88] = 10;
        puzzleHintDigitNum[89] = 10;
        puzzleHintDigitNum[90] = 8;

        puzzleHintDigitNum[96] = 10;
        puzzleHintDigitNum[97] = 8;
        puzzleHintDigitNum[98] = 10;

        puzzleHintDigitNum[104] = 9;
        puzzleHintDigitNum[105] = 10;
        puzzleHintDigitNum[106] = 10;

        puzzleHintDigitNum[112] = 10;
        puzzleHintDigitNum[113] = 8;
        puzzleHintDigitNum[114] = 10;


        // 難易度ごとの桁別の変動幅
        int[] puzzleHintDigitWeightNum = new int[LEVEL_MAX * 8];

        int index;
        // For each level and slot, the allowed random swing around the table value. Zero means the
        // table value is used as it stands.
        puzzleHintDigitWeightNum[LEVEL_EASY * 8 + 4] = 1;
        puzzleHintDigitWeightNum[LEVEL_EASY * 8 + 5] = 1;
        puzzleHintDigitWeightNum[LEVEL_EASY * 8 + 6] = 1;
        puzzleHintDigitWeightNum[LEVEL_EASY * 8 + 7] = 1;

        puzzleHintDigitWeightNum[LEVEL_NORMAL * 8 + 1] = 1;
        puzzleHintDigitWeightNum[LEVEL_NORMAL * 8 + 2] = 1;
        puzzleHintDigitWeightNum[LEVEL_NORMAL * 8 + 4] = 1;
        puzzleHintDigitWeightNum[LEVEL_NORMAL * 8 + 5] = 1;
        puzzleHintDigitWeightNum[LEVEL_NORMAL * 8 + 6] = 1;

        puzzleHintDigitWeightNum[LEVEL_HARD * 8 + 0] = 1;
        puzzleHintDigitWeightNum[LEVEL_HARD * 8 + 1] = 1;
        puzzleHintDigitWeightNum[LEVEL_HARD * 8 + 2] = 1;

        int rand_num = 5;
        boolean ret;
        if(mCurrentCnt >= 8 + 3) {
            ret = true;
        }
        else {
            /// 3桁からスタート
            index = getDigitIndex(mCurrentCnt);

            // Example for NORMAL with mRandSeed % 5 == 2: idx = 2 * 8 + 1 * 40 = 56, so the slots
            // read entries 56 to 63, namely 5, 5, 5, 4, 0, 0, 0, 0.
            int idx =  (int)(mRandSeed % rand_num) * 8 + (mLevel * (8 * rand_num));
            int idx_weight =  (mLevel * 8) + index;

            // Only targets strictly between 1 and 10 with a nonzero swing get jittered. With
            // weight 1, min is -1 and max is 2, so r = Util.getRand(0, 2) - 1. For slot 1 in the
            // example above the target becomes 5 + r, which is then clamped to 0..10.
            if(puzzleHintDigitNum[idx + index] > 1 &&
               puzzleHintDigitNum[idx + index] < 10 &&
               puzzleHintDigitWeightNum[idx_weight] != 0){
                int min = Math.abs(puzzleHintDigitWeightNum[idx_weight]) * -1;
                int max = Math.abs(puzzleHintDigitWeightNum[idx_weight]) + 1;
                int r = Util.getRand(0, max) + min;

                mStageDigitMax[index] = puzzleHintDigitNum[idx + index]+r;
                if(mStageDigitMax[index] < 0){
                    mStageDigitMax[index] = 0;
                }
                else if(mStageDigitMax[index] >= 10) {
                    mStageDigitMax[index] = 10;
                }
            }
            else{
                // Table values of 0, 1 or 10, and slots with no swing, are copied unchanged.
                mStageDigitMax[index] = puzzleHintDigitNum[idx + index];
            }

            mCurrentCnt++;

            ret = false;
        }

        return ret;
    }


    /**
     * Lengths are placed from 10 down to 3, so the long runs are laid first and the shorter ones
     * must fit around them.
     */
    private void setDigitIni() {
        mLoopCnt = 0;

        debugPrintDigit();

        /// 長い桁から順に配置する
        int startNum = 10;
        mCurrentCnt = startNum;

    }


    /**
     * Each call tries to place one run of length mCurrentCnt. While that length's slot is already
     * at target, the call only steps to the next shorter length. It returns true once the length
     * drops below 3.
     */
    private boolean setDigitProc() {

        mLoopCnt++;

        boolean ret;
        int index;
        int currentCnt;
        if(mCurrentCnt < 3) {
            ret = true;
        }
        else {
            index = getDigitIndex(mCurrentCnt);
            if(mStageDigitNum[index] < mStageDigitMax[index]) {
                currentCnt = mCurrentCnt;
                int nowDirection = 0;
                ret = false;

                // makeCurrentCursor keeps drawing positions until at least one direction is
                // usable, and returns those directions as a bit set.
                nowDirection = makeCurrentCursor(currentCnt);

                ret = false;
                int sum = 0;
                for(int i = 0; i < 8; i++){
                    sum += mStageDigitNum[i];
                }
                mHintNum = sum;

                boolean isSet = false;
                // After the first run, each candidate direction is tried in random order and
                // removed from the set when rejected. The loop ends on the first accepted
                // placement or when the set is empty.
                if(mHintNum > 0) {
                    int direction;
                    int hintLength;
                    String selectHintString;
                    while(nowDirection != 0) {
                        direction = makeCurrentDirection(nowDirection);
                        hintLength = 0;
                        selectHintString = getCellHintString(mSelectCursor.x, mSelectCursor.y, direction);
                        hintLength += selectHintString.length();

                        // A valid-length string here means the cursor cell already belongs to a
                        // run of valid length along this direction, so that direction is skipped.
                        if(isValidDigit(hintLength)) {
                            nowDirection = Util.bitOff(nowDirection, direction);
                            continue;
                        }

                        // The cells along the new run are saved first, so each rejection below can
                        // restore them with rollBackStageData.
                        backUpStageData(mSelectCursor.x, mSelectCursor.y, direction, currentCnt);

                        writeCellType(mSelectCursor.x, mSelectCursor.y, direction, currentCnt, 1);

                        // After writing, the run through the cursor may have joined neighbouring
                        // occupied cells, and its whole length must still pass isValidDigit.
                        hintLength = 0;
                        selectHintString = getCellHintString(mSelectCursor.x, mSelectCursor.y, direction);
                        hintLength += selectHintString.length();

                        if(!isValidDigit(hintLength)) {
                            rollBackStageData(mSelectCursor.x, mSelectCursor.y, direction, currentCnt);
                            nowDirection = Util.bitOff(nowDirection, direction);
                            continue;
                        }

                        // Recounts the tallies from the whole field, so the checks below see the
                        // layout including the tentative run.
                        setDigitCellCount();

                        // A run with exactly one crossing is rejected when the single-crossing
                        // tally for its length, plus one, reaches 9, that is when the tally is
                        // already 8 or more.
                        if(getCellSideCross(mSelectCursor.x, mSelectCursor.y, direction, currentCnt) == 1 && mStageCrossNum[index] + 1 >= 9){
                            rollBackStageData(mSelectCursor.x, mSelectCursor.y, direction, currentCnt);
                            nowDirection = Util.bitOff(nowDirection, direction);
                            continue;
                        }

                        // Every run through the new cells in the reverse direction must either
                        // stay one cell long or have a valid length.
                        if(!checkValidRevDirectionCell(mSelectCursor.x, mSelectCursor.y, direction, currentCnt)) {
                            rollBackStageData(mSelectCursor.x, mSelectCursor.y, direction, currentCnt);
                            nowDirection = Util.bitOff(nowDirection, direction);
                            continue;
                        }

                        // Only an overshoot rejects the placement; NOT_ENOUGH and ENOUGH both keep
                        // it.
                        int ok = getHintDigitSetState();
                        if (ok != SET_STATE_OVER){
                            isSet = true;
                            break;
                        }

                        rollBackStageData(mSelectCursor.x, mSelectCursor.y, direction, currentCnt);
                        nowDirection = Util.bitOff(nowDirection, direction);
                        continue;
                    }
                }
                else {
                    // The first run skips all the checks and is written in one randomly chosen
                    // direction from the cursor's set.
                    isSet = true;

                    int direction = makeCurrentDirection(nowDirection);
                    writeCellType(mSelectCursor.x, mSelectCursor.y, direction, currentCnt, 1);
                    setDigitCellCount();
                }

                // After rollbacks the tallies can still include a rejected run, so they are
                // recounted from the restored field.
                if(!isSet) {
                    setDigitCellCount();

                }

                // Safety valve: once more than SET_ENABLE_STAGE_LOOP_MAX calls have passed, the
                // target for this length is lowered to the count already reached and the cursor
                // moves to the next shorter length. Example: a target of 5 with 3 placed becomes
                // 3.
                if(mLoopCnt > SET_ENABLE_STAGE_LOOP_MAX && mCurrentCnt >= 3){
                    Log.d("[SkeletonGenerator::setDigitProc] 安全策発動");
                    mLoopCnt = 0;
                    mStageDigitMax[index] = mStageDigitNum[index];
                    mCurrentCnt--;
                }
            }
            else {
                mCurrentCnt--;
                ret = false;
            }
        }

        return ret;
    }


    /**
     * Computes the bounding box of all cells with a nonzero type. With no occupied cell, the box
     * stays at minimum 12 and maximum 0.
     */
    private void checkDigitIni() {
        mLoopCnt = 0;

        int minX = 12;
        int minY = 12;
        int maxX = 0;
        int maxY = 0;
        int t;
        int v;
        for(int y = 0; y < 12; y++) {
            for(int x = 0; x < 12; x++) {
                v = mField[x][y];
                t = getCellType(v);
                if(t != 0) {

                    if(x < minX){
                        minX = x;
                    }
                    if(y < minY){
                        minY = y;
                    }
                    if(x > maxX){
                        maxX = x;
                    }
                    if(y > maxY){
                        maxY = y;
                    }
                }
            }
        }

        mFieldRange.set(minX, minY, maxX, maxY);

    }



    /**
     * EASY and NORMAL layouts always pass. A HARD layout needs ex - sx and ey - sy above 5, so the
     * occupied area spans at least 7 columns and 7 rows, and no length slot may hold between 1 and
     * 4 runs. Example: a slot with 3 runs fails the layout, while slots with 0 or 5 runs pass.
     */
    private boolean checkDigitProc() {

        mLoopCnt++;

        boolean ret;
        int v;

        int w = mFieldRange.ex - mFieldRange.sx;
        int h = mFieldRange.ey - mFieldRange.sy;

        if(mLevel != LEVEL_HARD){
            ret = true;
        }
        else{
            if(w > 5 && h > 5){
                ret = true;

                for(int i = 0; i < 8; i++) {
                    v = mStageDigitNum[i];
                    if(v != 0 && v <= 4){
                        ret = false;
                        break;
                    }
                }
            }
            else{
                ret = false;
            }
        }

        return ret;
    }


    /**
     * Bans 0, 2 or 3 distinct digits for EASY, NORMAL and HARD, drawn with Util.getRand(1, 9). A
     * digit that is already banned is redrawn, so the loop runs until maxCnt new bits are set.
     */
    private void makeForbitNumIni() {
        mLoopCnt = 0;

        int [] possibleNum = { 0, 2, 3 };
        int i;

        i = 0;
        int maxCnt = possibleNum[mLevel];
        int num = 0;
        while(i < maxCnt) {
            num = Util.getRand(1, 9);
            if(!Util.isBitOn(mForbidNumFlg, num)) {
                mForbidNumFlg = Util.bitOn(mForbidNumFlg, num);
                i++;
            }
        }
    }

    private void setCrossNumIni() {
        mLoopCnt = 0;
        mCurrentCnt = 0;
    }


    /**
     * Visits one cell per call in row order (x = count % 12, y = count / 12) and returns true
     * after all 144. Only occupied cells without a value that lie on both a valid horizontal and a
     * valid vertical run get a digit here, so crossings are settled before any other cell.
     * Example: count 27 is cell (3, 2).
     */
    private boolean setCrossNumProc() {

        mLoopCnt++;

        boolean ret;
        int x;
        int y;
        int indexH;
        int indexV;
        int num;

        if(mCurrentCnt >= 12 * 12) {
            ret = true;
        }
        else {
            x = mCurrentCnt % 12;
            y = mCurrentCnt / 12;
            int forbidNumFlg = 0;
            int length;
            int length2;
            if (getCellType(mField[x][y]) != 0 && getCellVal(mField[x][y]) == 0) {
                if(checkValidCross(x, y)) {
                    length = mSelectRangeH.ex - mSelectRangeH.sx + 1;
                    length2 = mSelectRangeV.ey - mSelectRangeV.sy + 1;

                    // Looks up an existing entry for each run by start position and orientation;
                    // -1 means the run has no hint yet.
                    indexH = searchHintBufferStartPositionIndex(mSelectRangeH.sx, mSelectRangeH.sy, 3);
                    indexV = searchHintBufferStartPositionIndex(mSelectRangeV.sx, mSelectRangeV.sy, 1);

                    // The global bans are merged first, so getForbidNumFlagHV skips those digits.
                    forbidNumFlg |= mForbidNumFlg;

                    // 横・縦それぞれのヒントから禁止数字を取得
                    forbidNumFlg |= getForbidNumFlagHV(x, y, mSelectRangeH.sx, mSelectRangeH.sy, 3, length, indexH, forbidNumFlg);

                    forbidNumFlg |= getForbidNumFlagHV(x, y, mSelectRangeV.sx, mSelectRangeV.sy, 1, length2, indexV, forbidNumFlg);

                    // New runs get a free table entry only after the forbid checks, so the checks
                    // do not see the new entry.
                    if (indexH == -1) {
                        indexH = searchHintBufferIndex();
                    }

                    if (indexV == -1) {
                        indexV = searchHintBufferIndex();
                    }

                    num = 0;

                    // When every digit 1 to 9 is banned, makeRandNum returns 0 and the cell stays
                    // empty, leaving it to setAllNumProc.
                    num = makeRandNum(forbidNumFlg);

                    mField[x][y] = setCellVal(mField[x][y], num);

                    // Both entries are rewritten after the digit is placed. A run of invalid
                    // length resets its entry to unused with an empty word.
                    if (setHintData(mSelectRangeH.sx, mSelectRangeH.sy, 3, indexH)) {
                        mHintWords[indexH] = getWordsHorizontal(mSelectRangeH.sx, mSelectRangeH.sy);
                    } else {
                        mHintWords[indexH] = "";
                        mHintData[indexH] = 0;
                    }

                    if (setHintData(mSelectRangeV.sx, mSelectRangeV.sy, 1, indexV)) {
                        mHintWords[indexV] = getWordsVertical(mSelectRangeV.sx, mSelectRangeV.sy);
                    } else {
                        mHintWords[indexV] = "";
                        mHintData[indexV] = 0;
                    }
                }
            }

            mCurrentCnt++;

            ret = false;
        }

        return ret;
    }


    /**
     * For each position i, any later entry with a larger digit count, or any entry at all while i
     * is unused, is swapped in. Used hints thus end up ahead of unused ones, with longer runs
     * earlier.
     */
    private void sortHintIni() {

        mLoopCnt = 0;

        for(int i = 0; i < 128; i++) {
            for(int j = i; j < 128; j++) {
                int a = getOptDigit(mHintData[i]);
                int b = getOptDigit(mHintData[j]);
                if(a < b || !Util.isBitOn(mHintData[i], HINT_OPT_USED_FLAG)) {
                    String s = mHintWords[i];
                    mHintWords[i] = mHintWords[j];
                    mHintWords[j] = s;

                    int t = mHintData[i];
                    mHintData[i] = mHintData[j];
                    mHintData[j] = t;
                }
            }
        }

    }


    private void setAllNumIni() {
        mLoopCnt = 0;
        mCurrentCnt = 0;
    }


    /**
     * Fills one hint per call in table order and returns true at index 128 or at the first unused
     * entry.
     */
    private boolean setAllNumProc() {

        mLoopCnt++;

        boolean ret = false;
        String hintWordsTarget;

        if(mCurrentCnt >= 128 || !Util.isBitOn(mHintData[mCurrentCnt], HINT_OPT_USED_FLAG)) {
            ret = true;
        }
        else {

            int direction;
            int index = mCurrentCnt;
            int hintData = mHintData[index];

            if(!Util.isBitOn(hintData, HINT_OPT_IS_VERTICAL_FLAG)){
                direction = DIRECTION_RIGHT;
            } else {
                direction = DIRECTION_BOTTOM;
            }

            int sx = getOptSX(hintData);
            int sy = getOptSY(hintData);
            int len = getOptDigit(hintData);

            // Retries until the filled word is unique among same-length hints and could not also
            // sit at any other same-length hint position. Only empty cells get new random digits,
            // so digits fixed by earlier hints stay put across retries.
            while(true) {

                backUpStageData(sx, sy, direction, len);

                hintWordsTarget = makeCurrentCellNum(sx, sy, direction, len);

                int target = searchHintDataIndexEx(hintWordsTarget, index);
                if(target != -1) {
                    // Rolling back empties those cells again, so the next try draws new digits.
                    rollBackStageData(sx, sy, direction, len);
                    continue;
                }
                else {
                    if(!checkDifferentPosSetHint(sx, sy, direction, hintWordsTarget)) {
                        break;
                    }
                    else {
                        rollBackStageData(sx, sy, direction, len);
                    }
                }

            }

            mHintWords[mCurrentCnt] = hintWordsTarget;
            // The entry is marked fixed after its word is stored. Its digits now constrain any
            // later hint that crosses it.
            mHintData[mCurrentCnt] = Util.bitOn(mHintData[mCurrentCnt], HINT_OPT_IS_FIXED_FLAG);

            mCurrentCnt++;

            ret = false;
        }

        if(ret) {
            Log.d("[SkeletonGenerator::setAllNumProc] 終わり");
        }

        return ret;
    }

    private void checkNumIni() {
        mLoopCnt = 0;
        mCurrentCnt = 0;
    }

    /**
     * Checks one hint per call against every other used hint with the same digit count. If each
     * can be substituted for the other, the puzzle is ambiguous and -1 is returned. An unused
     * entry returns 0 without moving the cursor.
     */
    private int checkNumProc() {

        mLoopCnt++;

        int ret = 0;
        int diffIdx;

        if(mCurrentCnt >= mHintNum) {
            ret = 1;
        }
        else {

            int opt = mHintData[mCurrentCnt];
            if(!Util.isBitOn(opt, HINT_OPT_USED_FLAG)) return ret;

            int len = getOptDigit(opt);
            int diffHintCnt = 0;
            int[] diffHint = new int[10];
            for(int i = 0; i < 10; i++){
                diffHint[i] = 0;
            }

            for(int i = 0; i < 128; i++) {
                if(!Util.isBitOn(mHintData[i], HINT_OPT_USED_FLAG)){
                    continue;
                }
                opt = mHintData[i];
                if(getOptDigit(opt) == len) {
                    if( i == mCurrentCnt ) {
                        continue;
                    }

                    // 桁が同じであれば、保存
                    diffHint[diffHintCnt++] = i;

                }
            }

            // 重複してヒントに置き換え可能な可能性のあるヒント
            for(int j = 0; j < diffHintCnt; j++) {
                diffIdx = diffHint[j];

                String s = mHintWords[diffIdx];

                // Substitution is tested both ways; a fit in only one direction is allowed.
                if (diffRepraceHintData(mCurrentCnt, diffIdx)) {
                    if (diffRepraceHintData(diffIdx, mCurrentCnt)) {
                        ret = -1;

                        break;
                    }
                }
            }
            mCurrentCnt++;
        }

        return ret;
    }

    @Override
    protected boolean onEvent(int what, int arg1, int arg2)
    {

        return false;
    }

    /**
     * タップ情報を送る
     */
    @Override
    protected boolean onTap(int x,int y)
    {

        return true;
    }

    @Override
    protected void onDraw(Graphics g, int pc, int x, int y) {

    }
    @Override
    protected void onDrawOverlay(Graphics g, int pc, int x, int y) {

    }

    /**
     * For the first run, with k = getDigitIndex(number_digit), the cursor is (8 - k, 5) or (5, 8 -
     * k), chosen by Util.getRand(2). Later runs take random cells and must touch an existing run
     * in some direction. The loop repeats until at least one of the four directions qualifies.
     */
    private int makeCurrentCursor(int number_digit) {

        int nowDirection = 0;

        do {

            // 始めは自動で指定する
            if(mHintNum == 0) {

                int r = Util.getRand(2);
                if(r == 0) {
                    mSelectCursor.x = 8 - getDigitIndex(number_digit);
                    mSelectCursor.y = 5;
                }
                else {
                    mSelectCursor.x = 5;
                    mSelectCursor.y = 8 - getDigitIndex(number_digit);
                }
            }
            else {
                mSelectCursor.x = Util.getRand(12);
                mSelectCursor.y = Util.getRand(12);
            }

            if(checkStageEnableCellSet(mSelectCursor.x, mSelectCursor.y, DIRECTION_TOP, number_digit)) {
                nowDirection = Util.bitOn(nowDirection, DIRECTION_TOP);
            }
            if(checkStageEnableCellSet(mSelectCursor.x, mSelectCursor.y, DIRECTION_BOTTOM, number_digit)) {
                nowDirection = Util.bitOn(nowDirection, DIRECTION_BOTTOM);
            }
            if(checkStageEnableCellSet(mSelectCursor.x, mSelectCursor.y, DIRECTION_LEFT, number_digit)) {
                nowDirection = Util.bitOn(nowDirection, DIRECTION_LEFT);
            }
            if(checkStageEnableCellSet(mSelectCursor.x, mSelectCursor.y, DIRECTION_RIGHT, number_digit)) {
                nowDirection = Util.bitOn(nowDirection, DIRECTION_RIGHT);
            }

        } while(nowDirection == 0);

        return nowDirection;
    }

    /**
     * Walks cellcount cells from the start, and leaving the grid rejects the direction. For the
     * first run any walk that stays in the grid passes. Afterwards at least one walked cell must
     * already have type 1, so each new run joins the existing skeleton.
     */
    private boolean checkStageEnableCellSet(int sx, int sy, int direction, int cellcount) {

        boolean ret = false;
        int i;
        int x = sx;
        int y = sy;

        if(mHintNum == 0) {
            ret = true;
        }

        for(i = 0; i < cellcount; i++) {

            if(!isValidField(x, y)){
                ret = false;
                break;
            }

            if(mHintNum > 0 && getCellType(mField[x][y]) == 1){
                ret = true;
            }

            x += getAddHorizontal(direction);
            y += getAddVertical(direction);
        }

        return ret;
    }


    /**
     * Draws a start with Util.getRand(max), where max is one more than the number of set bits,
     * then steps forward to the first set bit, wrapping at DIRECTION_MAX. An empty set returns 4.
     */
    private int makeCurrentDirection(int nowDirection) {

        int max = 1;

        if(nowDirection != 0) {
            if (Util.isBitOn(nowDirection, DIRECTION_TOP)) {
                max++;
            }
            if (Util.isBitOn(nowDirection, DIRECTION_BOTTOM)) {
                max++;
            }
            if (Util.isBitOn(nowDirection, DIRECTION_LEFT)) {
                max++;
            }
            if (Util.isBitOn(nowDirection, DIRECTION_RIGHT)) {
                max++;
            }

            int direction = Util.getRand(max);

            while(!Util.isBitOn(nowDirection, direction)) {
                direction++;
                if(direction >= DIRECTION_MAX) {
                    direction = 0;
                }
            }

            return direction;
        }
        else {
            return 4;
        }
    }

    /**
     * Writes a string of cellcount zeros, so the cells get the type while their answer and value
     * are 0.
     */
    private void writeCellType(int sx, int sy, int direction, int cellcount, int cellType) {

        String sWrite = "";
        for(int i = 0; i < cellcount; i++) {
            sWrite = sWrite.concat("0");
        }

        writeStageData(sx, sy, direction, sWrite, cellType);
    }

    /// フィールドにヒントをセットする
    private void writeStageData(int sx, int sy, int direction, String str, int cellType) {

        // Stops at the grid edge, so a run that would leave the grid is cut short. Each written
        // cell gets the type, and both its answer and its value come from the matching character.
        int i;
        int num;
        int x = sx;
        int y = sy;

        int dx = getAddHorizontal(direction);
        int dy = getAddVertical(direction);

        int len = 0;

        len += str.length();

        Log.d(String.format("[SkeletonGenerator::writeStageData] 今回のヒント %d, %d は、向き %s で、%s で、 %d桁", x, y, getDirectionName(direction), str, len));

        for(i = 0; i < len; i++){

            num = getStrNumDigit(str, i);

            if(!isValidField(x, y)) {
                break;
            }
            mField[x][y] = setCellType(mField[x][y], cellType);
            mField[x][y] = setCellAnswer(mField[x][y], num);
            mField[x][y] = setCellVal(mField[x][y], num);

            x += dx;
            y += dy;
        }

    }

    /**
     * Rebuilds the tallies from scratch. Each occupied cell that begins its horizontal or vertical
     * run adds one to the slot for that run's length, provided the length is valid.
     */
    private void setDigitCellCount()
    {
        for(int i = 0; i < 8; i++) {
            mStageDigitNum[i] = 0;
            mStageCrossNum[i] = 0;
        }

        int x_old = -1;
        int y_old = -1;
        int len;
        int index;
        int sideCrossNum;

        for(int y = 0; y < 12; y++) {
            for(int x = 0; x < 12; x++) {

                if(getCellType(mField[x][y]) == 0) {
                    continue;
                }

                setRange(x, y, 3, mSelectRangeH);
                setRange(x, y, 1, mSelectRangeV);

                // x_old and y_old take the vertical run's start x and the horizontal run's start
                // y. A run's single-crossing count is added only when its start matches that pair.
                x_old = mSelectRangeV.sx;
                y_old = mSelectRangeH.sy;

                // 横ヒントのとき
                if(mSelectRangeH.sx == x && mSelectRangeH.sy == y) {
                    len = 0;
                    len += getWordsHorizontal(mSelectRangeH.sx, mSelectRangeH.sy).length();
                    if(isValidDigit(len)) {
                        index = getDigitIndex(len);
                        mStageDigitNum[index]++;

                        if(mSelectRangeH.sx == x_old && mSelectRangeH.sy == y_old) {

                            sideCrossNum = getCellSideCross(mSelectRangeH.sx, mSelectRangeH.sy, 3, len);
                            if(sideCrossNum == 1) {
                                mStageCrossNum[index]++;
                            }
                        }
                    }
                }
                // 縦ヒントのとき
                if(mSelectRangeV.sx == x && mSelectRangeV.sy == y) {
                    len = 0;
                    len += getWordsVertical(mSelectRangeV.sx, mSelectRangeV.sy).length();
                    if(isValidDigit(len)) {
                        index = getDigitIndex(len);
                        mStageDigitNum[index]++;

                        if(mSelectRangeV.sx == x_old && mSelectRangeV.sy == y_old) {

                            sideCrossNum = getCellSideCross(mSelectRangeV.sx, mSelectRangeV.sy, 1, len);
                            if(sideCrossNum == 1) {
                                mStageCrossNum[index]++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each of the number_digit cells along the new run, the run through it in
     * getReverseDirection(direction) must be one cell long or of a length isValidDigit accepts.
     * The Range comes from rangePool and setRange refills it for each cell.
     */
    private boolean checkValidRevDirectionCell(int sx, int sy, int direction, int number_digit) {
        boolean bOK = true;
        int x = sx;
        int y = sy;
        int j;
        int revDirection = getReverseDirection(direction);
        String word;

        Range range = rangePool.get();
        range.set(0, 0, 0, 0);

        for(j = 0; j < number_digit; j++) {
            if(!isValidField(x, y)){
                break;
            }

            int len = 0;
            setRange(x, y, revDirection, range);

            word = getWordsAuto(range.sx, range.sy, revDirection);
            len += word.length();

            if(len > 1) {
                if(!isValidDigit(len)) {
                    bOK = false;
                    break;
                }
            }

            x += getAddHorizontal(direction);
            y += getAddVertical(direction);
        }

        return bOK;
    }

    /**
     * Returns OVER when any slot exceeds its target, or when more slots are in use than have
     * nonzero targets. Otherwise it returns ENOUGH when the number of slots whose tally equals the
     * target matches the number of nonzero targets, and NOT_ENOUGH in every other case. Example: a
     * tally of 5 against a target of 4 returns OVER at once.
     */
    private int getHintDigitSetState() {

        int ret = SET_STATE_NONE;
        int defMax = 0;
        int setCnt = 0;
        int cnt = 0;
        int i;

        for(i = 0; i < 8; i++) {
            if(mStageDigitMax[i] != 0) {
                defMax++;
            }
        }

        for(i = 0; i < 8; i++) {
            if(mStageDigitNum[i] > mStageDigitMax[i]) {
                Log.d(String.format("[SkeletonGenerator::getHintDigitSetState] 桁 %d は、設定数を超えた。今:%d 設定値:%d", getIndexDigit(i), mStageDigitNum[i], mStageDigitMax[i]));
                ret = SET_STATE_OVER;
                break;
            }
            if(mStageDigitNum[i] > 0) {
                cnt++;
            }
            if(ret == SET_STATE_NONE && mStageDigitNum[i] == mStageDigitMax[i]) {
                setCnt++;
            }
        }

        if(ret == SET_STATE_NONE) {
            if(cnt > defMax) {
                ret = SET_STATE_OVER;
            }
            else {
                if(defMax == setCnt){
                    ret = SET_STATE_ENOUGH;
                }
                else{
                    ret = SET_STATE_NOT_ENOUGH;
                }
            }
        }

        return ret;
    }

    /**
     * A cell counts as a crossing only when both the horizontal and the vertical run through it
     * have valid lengths. The ranges are left in mSelectRangeH and mSelectRangeV for the caller.
     * When the horizontal check fails, mSelectRangeV keeps its previous value.
     */
    private boolean checkValidCross(int x, int y) {
        boolean bOK = true;

        int length;

        setRange(x, y, 3, mSelectRangeH);
        length = mSelectRangeH.ex - mSelectRangeH.sx + 1;
        if(!isValidDigit(length)) {
            bOK = false;
        }
        else{
            setRange(x, y, 1, mSelectRangeV);
            length = mSelectRangeV.ey - mSelectRangeV.sy + 1;
            if(!isValidDigit(length)) {
                bOK = false;
            }
        }

        return bOK;
    }


    /**
     * Returns the first used entry with the same orientation and start cell, or -1 when there is
     * none.
     */
    private int searchHintBufferStartPositionIndex(int x, int y, int dir) {
        int index = -1;
        int opt;
        boolean fgData;
        boolean fgVertical;

        fgVertical = isVertical(dir);

        for (int i = 0; i < 128; i++) {
            opt = mHintData[i];

            if (!Util.isBitOn(opt, HINT_OPT_USED_FLAG)) {
                continue;
            }

            fgData = Util.isBitOn(opt, HINT_OPT_IS_VERTICAL_FLAG);

            if (fgData != fgVertical) {
                continue;
            }

            if (x == getOptSX(opt) && y == getOptSY(opt)) {
                index = i;

                break;
            }
        }

        return index;
    }

   /**
    * Tries each digit 1 to 9 not yet banned by writing it into (x, y) and comparing the resulting
    * run word with every other used hint of the same length. A digit is banned when the two words
    * fit each other's crossings, when checkCrossSet matches both runs, or, at the run's first
    * cell, when both runs have one side crossing and start with the same digit. The cell value
    * returns to 0 after each trial, and only bits 1..9 are returned.
    */
   private int getForbidNumFlagHV(int x, int y, int sx, int sy, int direction, int len, int index, int nowForbidNumFg) {

        int i;
        int j;
        int fin_cnt;
        int dir;
        String hintFormatCross;
        int opt;
        int forbidNumFlg = nowForbidNumFg;
        int nOldCrossNum;
        int nHintCrossNum;

       int cHintCrossNumHydrid;

       forbidNumFlg &= NUM_MASK;

       // A cell that already holds a digit needs no bans, so the incoming flags are returned
       // masked.
       if(getCellVal(mField[x][y]) != 0) {
           return forbidNumFlg;
       }

        char cNowWord = 0;
        fin_cnt = 0;
        String wordFormat = getWordsAuto(sx, sy, direction);
        for(i = 0; i < len; i++) {
            cNowWord = (char)getStrNumDigit(wordFormat, i);
            if(cNowWord != 0) {
                fin_cnt++;
            }
        }

       nHintCrossNum = getCellSideCross(sx, sy, direction, len);

       // Offset of (x, y) inside the run, passed to checkCrossSet as the position to compare.
       // Example: a run starting at sx = 2 with x = 5 gives offset 3.
       if(isHorizon(direction)){
           cHintCrossNumHydrid = x - sx;

       }else{
           cHintCrossNumHydrid = y - sy;

       }

        for(i = 1; i < 10; i++) {

            if(Util.isBitOn(forbidNumFlg, i)) {
                continue;
            }

            mField[x][y] = setCellVal(mField[x][y], i);

            wordFormat = getWordsAuto(sx, sy, direction);
            for(j = 0; j < 128; j++) {
                if(Util.isBitOn(forbidNumFlg, i)) {
                    break;
                }

                opt = mHintData[j];
                if(!Util.isBitOn(opt, HINT_OPT_USED_FLAG)) {
                    continue;
                }

                // Skips entries of another length, entries whose start isValidField rejects, and
                // the run's own entry.
                if(getOptDigit(opt) != len || !isValidField(getOptSX(opt), getOptSY(opt)) || (index != -1 && j == index)) {
                    continue;
                }

                if(!Util.isBitOn(opt, HINT_OPT_IS_VERTICAL_FLAG)) {
                    dir = DIRECTION_RIGHT;
                } else {
                    dir = DIRECTION_BOTTOM;
                }

                hintFormatCross = getWordsAuto(getOptSX(opt), getOptSY(opt), dir);

                if(checkHintSetData(getOptSX(opt), getOptSY(opt), dir, wordFormat) &&
                        checkHintSetData(sx, sy, direction, hintFormatCross)) {

                    forbidNumFlg = Util.bitOn(forbidNumFlg, i);
                }

                if( checkCrossSet(sx, sy, direction, len, cHintCrossNumHydrid, j) ) {
                    forbidNumFlg = Util.bitOn(forbidNumFlg, i);
                }

                // 側辺にある交差点が同じ場合、ヒントが一致を禁止する
                if(nHintCrossNum == 1 && x == sx && y == sy && isCrossPoint(getOptSX(opt), getOptSY(opt), dir)) {
                    nOldCrossNum = getCellSideCross(getOptSX(opt), getOptSY(opt), dir, len);
                    if(nOldCrossNum == 1) {
                        if(getStrNumDigit(wordFormat, 0) == getStrNumDigit(hintFormatCross, 0)) {
                            forbidNumFlg = Util.bitOn(forbidNumFlg, i);
                        }
                    }
                }

            }

            mField[x][y] = setCellVal(mField[x][y],  0);

        }

        forbidNumFlg = forbidNumFlg & NUM_MASK;
        return forbidNumFlg;
    }


    /**
     * Returns true when the run at (sx, sy) and hint old_hint_target have equal word lengths,
     * cross other runs at the same offsets with equal digits there, and also share the digit at
     * offset hint_target. Any mismatch in the crossing pattern or in those digits returns false.
     */
    private boolean checkCrossSet(int sx, int sy, int direction, int digit, int hint_target, int old_hint_target) {
        int x = sx;
        int y = sy;
        boolean IsCrossHint;
        boolean IsCrossOldHint;
        boolean IsSame = true;
        int nNewDir;
        int x2;
        int y2;
        int hintOpt;
        String zspHint = "";
        String zspOldHint = "";
        int len;
        int oldLen;

        hintOpt = mHintData[old_hint_target];
        x2 = getOptSX(hintOpt);
        y2 = getOptSY(hintOpt);

        if(!Util.isBitOn(hintOpt, HINT_OPT_IS_VERTICAL_FLAG)){
            nNewDir = DIRECTION_RIGHT;
        } else {
            nNewDir = DIRECTION_BOTTOM;
        }

        zspHint = getWordsAuto(sx, sy, direction);

        len = 0;
        len += zspHint.length();

        zspOldHint = getWordsAuto(x2, y2, nNewDir);


        oldLen = 0;
        oldLen +=zspOldHint.length();

        if(len != oldLen) {
            return false;
        }

        for(int i = 0; i < digit; i++) {

            IsCrossHint = isCrossPoint(x, y, direction);
            IsCrossOldHint = isCrossPoint(x2, y2, nNewDir);

            if(IsCrossHint && IsCrossOldHint) {
                if(getStrNumDigit(zspHint, i) != getStrNumDigit(zspOldHint, i)) {
                    IsSame = false;
                    break;
                }
            } else {
                if(IsCrossHint || IsCrossOldHint) {
                    IsSame = false;
                    break;
                }
            }

            x += getAddHorizontal(direction);
            y += getAddVertical(direction);
            x2 += getAddHorizontal(nNewDir);
            y2 += getAddVertical(nNewDir);
        }

        if(IsSame) {

            zspHint = getWordsAuto(sx, sy, direction);

            zspOldHint = getWordsAuto(getOptSX(mHintData[old_hint_target]), getOptSY(mHintData[old_hint_target]), nNewDir);

            if (getStrNumDigit(zspHint, hint_target) != getStrNumDigit(zspOldHint, hint_target)) {
                IsSame = false;
            }
        }

        return IsSame;
    }

    /**
     * Claims the first unused entry and marks it used with start (128, 128), outside the 0..11
     * grid, until setHintData stores the real start. With no free entry it returns 0.
     */
    private int searchHintBufferIndex() {

        int ret = 0;

        for(int i = 0; i < 128; i++) {
            int hintData = mHintData[i];
            if(!Util.isBitOn(hintData, HINT_OPT_USED_FLAG)) {
                mHintData[i] = Util.bitOn(mHintData[i], HINT_OPT_USED_FLAG);

                mHintData[i] = setOptSX(mHintData[i], 128);
                mHintData[i] = setOptSY(mHintData[i], 128);

                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Counts the allowed digits, starts at Util.getRand(sum) + 1 and walks upward, wrapping from
     * 10 to 1, to the first allowed digit. Example: with 2 and 3 banned, sum is 7, and a start of
     * 2 skips 2 and 3 and returns 4. With all nine banned it returns 0.
     */
    private int makeRandNum(int forbidNumFlg) {

        final int fin_cnt = 0x3fe;

        // すべての数字が禁止されていない場合
        if((forbidNumFlg & NUM_MASK) != fin_cnt) {

            int i;
            int sum = 0;
            int rnd;
            int num = 0;

            for(i = 1; i < 10; i++) {
                if(!Util.isBitOn(forbidNumFlg, i)) {
                    sum++;
                }
            }

            rnd = Util.getRand(sum) + 1;

            while(!(num > 0)) {
                if(!Util.isBitOn(forbidNumFlg, rnd)){
                    num = rnd;
                }
                else{
                    rnd++;
                    if(rnd >= 10){
                        rnd = 1;
                    }
                }
            }

            return num;

        }
        else {
            return 0;
        }
    }


    /**
     * Marks the entry used and sets its orientation first. A run of invalid length then clears the
     * used bit and returns false; otherwise the digit count and start are stored.
     */
    private boolean setHintData(int sx, int sy, int direction, int index) {
        int len;
        boolean fgVertical = isVertical(direction);
        boolean ret;
        mHintData[index] = Util.bitOn(mHintData[index], HINT_OPT_USED_FLAG);
        len = 0;

        len += getWordsAuto(sx, sy, direction).length();

        if(!fgVertical) {
            mHintData[index] = Util.bitOff(mHintData[index], HINT_OPT_IS_VERTICAL_FLAG);
        }
        else {
            mHintData[index] = Util.bitOn(mHintData[index], HINT_OPT_IS_VERTICAL_FLAG);
        }

        if(!isValidDigit(len)) {

            mHintData[index] = Util.bitOff(mHintData[index], HINT_OPT_USED_FLAG);
            ret = false;

        }
        else {
            mHintData[index] = setOptDigit(mHintData[index], len);
            mHintData[index] = setOptSX(mHintData[index], sx);
            mHintData[index] = setOptSY(mHintData[index], sy);

            ret = true;
        }

        return ret;
    }

    /**
     * Builds the word for a run, keeping digits already in cells and drawing non-banned digits for
     * empty ones, which are written into mField at once. Callers back the run up beforehand so
     * rollBackStageData can undo those draws.
     */
    private String makeCurrentCellNum(int sx, int sy, int direction, int len) {

        StringBuilder s = new StringBuilder();
        int x = sx;
        int y = sy;
        int v;
        int num;

        for(int i = 0; i < len; i++) {
            v = mField[x][y];
            if(getCellVal(v) == 0) {
                while(true) {
                    num = Util.getRand(1, 9);
                    if(!Util.isBitOn(mForbidNumFlg, num)) break;
                }
                mField[x][y] = setCellVal(mField[x][y], num);
                s.append(num);
            }
            else {
                num = getCellVal(v);
                s.append(num);
            }

            x += getAddHorizontal(direction);
            y += getAddVertical(direction);
        }

        return s.toString();
    }

    /**
     * Finds the first used entry of the same length with an identical word, ignoring the entry at
     * hintIndex; -1 means the word is unique. A hintIndex of -1, as searchHintDataIndexNoEx
     * passes, excludes nothing.
     */
    private int searchHintDataIndexEx(String str, int hintIndex) {

        int index = -1;
        int opt;
        int len;
        len = 0;
        len += str.length();

        for(int j = 0; j < 128; j++) {
            opt = mHintData[j];
            if(!Util.isBitOn(opt, HINT_OPT_USED_FLAG)) {
                continue;
            }

            if(getOptDigit(opt) == len) {
                if(str.compareTo(mHintWords[j]) == 0) {
                    if(hintIndex != j) {
                        index = j;
                        break;
                    }
                }
            }
        }

        return index;
    }


    /**
     * Returns true when some other same-length hint, at a different start or orientation, could
     * trade places with str. That means str fits that hint's crossings and that hint's word fits
     * the crossings at (sx, sy). An invalid start or length returns false.
     */
    private boolean checkDifferentPosSetHint(int sx, int sy, int direction, String str) {

        int opt;
        int len;
        int diferentDir = 0;
        boolean ret = false;
        String word = null;

        len = 0;
        len += str.length();

        if(!isValidField(sx, sy) || !isValidDigit(len)) {
            return false;
        }

        for(int j = 0; j < 128; j++){
            opt = mHintData[j];
            if(ret) {
                break;
            }
            if(!Util.isBitOn(opt, HINT_OPT_USED_FLAG)){
                continue;
            }

            if(getOptDigit(opt) == len) {
                if(sx == getOptSX(opt) && sy == getOptSY(opt) &&
                    ((Util.isBitOn(opt, HINT_OPT_IS_VERTICAL_FLAG) && isVertical(direction)) ||
                     (!Util.isBitOn(opt, HINT_OPT_IS_VERTICAL_FLAG) && isHorizon(direction)))) {

                    continue;
                }

                if(!Util.isBitOn(opt, HINT_OPT_IS_VERTICAL_FLAG)) {
                    diferentDir = DIRECTION_RIGHT;
                } else {
                    diferentDir = DIRECTION_BOTTOM;
                }

                if(isHorizon(diferentDir)) {
                    word = getWordsHorizontal(getOptSX(opt), getOptSY(opt));
                } else {
                    word = getWordsVertical(getOptSX(opt), getOptSY(opt));
                }

                if(checkHintSetData(getOptSX(opt), getOptSY(opt), diferentDir, str) &&
                    checkHintSetData(sx, sy, direction, word)) {
                    ret = true;
                }

            }


        }

        return ret;
    }

    /**
     * Temporarily writes the word of diffIndex into the run of index and checks the crossing runs.
     * For each crossing cell whose perpendicular word matches a used hint, unsetHint clears the
     * cells that belong to no other known word. repNum grows when a third hint of that length fits
     * the cleared run, or when nothing was cleared. The result is true when repNum reaches the
     * crossing count, and the run's digits are restored from hintWords.
     */
    private boolean diffRepraceHintData(int index, int diffIndex) {
        boolean bRet;
        int i;
        int x;
        int y;
        int sx;
        int sy;
        String word = "";
        int len;
        int wordLen;
        int repNum = 0;
        int nDifferedHintPosition;

        if(index < 0 || diffIndex < 0){
            bRet = false;
        }
        else {
            String hintWords = mHintWords[index];
            int opt1 = mHintData[index];
            String diffHintWords = mHintWords[diffIndex];
            int opt2 = mHintData[diffIndex];

            if (!Util.isBitOn(opt1, HINT_OPT_USED_FLAG) || !Util.isBitOn(opt2, HINT_OPT_USED_FLAG)) {
                bRet = false;
            } else {

                sx = getOptSX(opt1);
                sy = getOptSY(opt1);

                len = getOptDigit(opt1);

                int direction;
                if (!Util.isBitOn(opt1, HINT_OPT_IS_VERTICAL_FLAG)) {
                    direction = DIRECTION_RIGHT;
                } else {
                    direction = DIRECTION_BOTTOM;
                }

                int fgCrossHint = 0;
                int cross_num = 0;

                // Perpendicular direction value: 1 for a horizontal run and 3 for a vertical one,
                // matching the values used with mSelectRangeV and mSelectRangeH elsewhere.
                if(isHorizon(direction)) {
                    nDifferedHintPosition = 1;
                } else {
                    nDifferedHintPosition = 3;
                }

                for (i = 0; i < len; i++) {

                    x = sx + getAddHorizontal(direction, i);
                    y = sy + getAddVertical(direction, i);

                    if (isCrossPoint(x, y, direction)) {
                        fgCrossHint = Util.bitOn(fgCrossHint, i);
                        cross_num++;
                    }

                    mField[x][y] = setCellVal(mField[x][y], getStrNumDigit(diffHintWords, i));
                }

                for (i = 0; i < len; i++) {
                    x = sx + getAddHorizontal(direction, i);
                    y = sy + getAddVertical(direction, i);

                    if(Util.isBitOn(fgCrossHint, i)) {
                        word = getCellHintString(x, y, nDifferedHintPosition);
                        int wordIndex = searchHintDataIndexNoEx(word);
                        if(wordIndex != -1) {
                            wordLen = 0;
                            wordLen += word.length();

                            if (unsetHint(x, y, nDifferedHintPosition)) {
                                Range selectRange = getRange(x, y, nDifferedHintPosition);

                                for (int j = 0; j < 128; j++) {

                                    if (!Util.isBitOn(mHintData[j], HINT_OPT_USED_FLAG)) {
                                        continue;
                                    }

                                    if (j == index || j == diffIndex) {
                                        continue;
                                    }

                                    if (getOptDigit(mHintData[j]) == wordLen) {

                                        if (checkHintSetData(selectRange.sx, selectRange.sy, nDifferedHintPosition, mHintWords[j])) {

                                            repNum++;

                                            break;
                                        }
                                    }
                                }

                                // Puts the perpendicular run's digits back from its saved word,
                                // walking from its start.
                                for (int k = 0; k < wordLen; k++) {
                                    mField[selectRange.sx][selectRange.sy] = setCellVal(mField[selectRange.sx][selectRange.sy], getStrNumDigit(word, k));

                                    selectRange.sx += getAddHorizontal(nDifferedHintPosition);
                                    selectRange.sy += getAddVertical(nDifferedHintPosition);
                                }

                            } else {
                                repNum++;
                            }
                        }
                    }
                }

                // Example: a run with 3 crossings needs a repNum of at least 3, so only two
                // accounted crossings return false.
                if (repNum >= cross_num) {
                    bRet = true;
                } else {
                    bRet = false;
                }

                /// 元に戻す
                for (i = 0; i < len; i++) {

                    x = sx + getAddHorizontal(direction, i);
                    y = sy + getAddVertical(direction, i);

                    mField[x][y] = setCellVal(mField[x][y], getStrNumDigit(hintWords, i));
                }
            }
        }

        return bRet;
    }

    /**
     * Along the run through (mx, my) in direction, clears the value of each cell whose
     * reverse-direction run has an invalid length or matches no known hint. It reports whether any
     * cell was cleared. An off-grid or empty starting cell returns false.
     */
    private boolean unsetHint(int mx, int my, int direction) {
        String word;
        String word2;

        boolean ret = false;

        if(!isValidField(mx, my) || getCellType(mField[mx][my]) == 0)
            return false;

        int len;
        int revLen;
        int x, y;

        Range selectRange = getRange(mx, my, direction);

        word = getWordsAuto(selectRange.sx, selectRange.sy, direction);
        len = 0;
        len += word.length();

        x = selectRange.sx;
        y = selectRange.sy;

        if(isValidDigit(len)) {
            for(int i = 0; i < len; i++) {

                word2 = getCellHintString(x, y, getReverseDirection(direction));
                revLen = 0;
                revLen += word2.length();

                if(!isValidDigit(revLen) || searchHintDataIndexNoEx(word2) == -1) {
                    ret = true;

                    mField[x][y] = setCellVal(mField[x][y], 0);
                }
                if(isHorizon(direction)) {
                    x++;
                }
                if(isVertical(direction)) {
                    y++;
                }
            }
        }

        return ret;
    }

    /**
     * Zeroes all 12 slots of the buffer for the run's orientation, then saves value, type and
     * answer for up to len cells. Cells past the grid edge are not saved.
     */
    private void backUpStageData(int sx, int sy, int direction, int len) {

        int i;
        int x = sx;
        int y = sy;
        int v;
        int dx = getAddHorizontal(direction);
        int dy = getAddVertical(direction);

        if(isHorizon(direction)) {
            for(i = 0; i < 12; i++){
                mBackUpFieldH[i] = 0;
            }
        }
        else {
            for(i = 0; i < 12; i++){
                mBackUpFieldV[i] = 0;
            }
        }

        for(i = 0; i < len; i++){
            if(!isValidField(x, y))
                break;

            v = mField[x][y];

            if(isHorizon(direction)) {
                mBackUpFieldH[i] = setCellVal(mBackUpFieldH[i], getCellVal(v));
                mBackUpFieldH[i] = setCellType(mBackUpFieldH[i], getCellType(v));
                mBackUpFieldH[i] = setCellAnswer(mBackUpFieldH[i], getCellAnswer(v));
            }
            else{
                mBackUpFieldV[i] = setCellVal(mBackUpFieldV[i], getCellVal(v));
                mBackUpFieldV[i] = setCellType(mBackUpFieldV[i], getCellType(v));
                mBackUpFieldV[i] = setCellAnswer(mBackUpFieldV[i], getCellAnswer(v));
            }

            x += dx;
            y += dy;
        }
    }

    /**
     * Writes the saved values back to the same cells and then clears the buffer, so each backup
     * can be rolled back once. direction and len must match the backup.
     */
    private void rollBackStageData(int sx, int sy, int direction, int len) {

        int i;
        int x = sx;
        int y = sy;
        int backup;
        int dx = getAddHorizontal(direction);
        int dy = getAddVertical(direction);

        for(i = 0; i < len; i++){
            if(!isValidField(x, y))
                break;

            if(isHorizon(direction)){
                backup = mBackUpFieldH[i];
            }
            else {
                backup = mBackUpFieldV[i];
            }

            mField[x][y] = setCellVal(mField[x][y], getCellVal(backup));
            mField[x][y] = setCellType(mField[x][y], getCellType(backup));
            mField[x][y] = setCellAnswer(mField[x][y], getCellAnswer(backup));

            x += dx;
            y += dy;
        }

        if(isHorizon(direction)){
            for(i = 0; i < 12; i++){
                mBackUpFieldH[i] = 0;
            }
        }
        else{
            for(i = 0; i < 12; i++){
                mBackUpFieldV[i] = 0;
            }
        }

    }

    /**
     * Counts the crossing cells along up to len in-grid cells of the run.
     */
    private int getCellSideCross(int sx, int sy, int direction, int len) {

        int cross_num = 0;
        int x = sx;
        int y = sy;

        for(int i = 0; i < len; i++){
            if(!isValidField(x, y))
                break;

            if(isCrossPoint(x, y, direction)) {
                cross_num++;
            }

            x += getAddHorizontal(direction);
            y += getAddVertical(direction);
        }

        return cross_num;
    }

    /**
     * For a horizontal run, a cell is a crossing when the cell above or below it is occupied; for
     * a vertical run, when the cell to its left or right is.
     */
    private boolean isCrossPoint(int x, int y, int direction) {

        boolean bRet = true;

        if(isHorizon(direction)) {
            if(!isEnableCell(x, y + 1) && !isEnableCell(x, y - 1)) {
                bRet = false;
            }
        } else {
            if(!isEnableCell(x + 1, y) && !isEnableCell(x - 1, y)) {
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Treats off-grid positions as empty, so callers can probe neighbours at the edge without
     * bounds checks.
     */
    private boolean isEnableCell(int x, int y) {
        if(isValidField(x, y) && getCellType(mField[x][y]) != 0) return true;
        return false;
    }


    /**
     * Compares word with the word currently on the field at (sx, sy), but only at crossing cells,
     * each of which must hold equal nonzero digits in both. Example: with crossings at offsets 0
     * and 2, "415" against the field word "483" matches at 0 but has 5 against 3 at 2, so the
     * result is false. A run with no crossings returns true.
     */
    private boolean checkHintSetData(int sx, int sy, int direction, String word) {
        int x = sx;
        int y = sy;
        int len = 0;
        int i;
        boolean ret = true;

        len += word.length();

        String otherWord;
        if(isHorizon(direction)) {
            otherWord = getWordsHorizontal(sx, sy);
        } else {
            otherWord = getWordsVertical(sx, sy);
        }


        int cross_num = 0;
        int sameNum = 0;

        for(i = 0; i < len; i++){
            if(isCrossPoint(x, y, direction)) {
                if(getStrNumDigit(word, i) != 0 && getStrNumDigit(otherWord, i) != 0 && getStrNumDigit(word, i) == getStrNumDigit(otherWord, i)){
                    sameNum++;
                }
                cross_num++;
            }
            x += getAddHorizontal(direction);
            y += getAddVertical(direction);
        }

        if(cross_num != sameNum){
            ret = false;
        }

        return ret;
    }


    private int searchHintDataIndexNoEx(String str) {
        return searchHintDataIndexEx(str, -1);
    }


    /**
     * The returned Range belongs to rangePool and stays valid only until the next pool reset.
     */
    @Override
    protected Range getRange(int mx, int my, int direction) {

        int sx;
        int sy;
        int ex;
        int ey;

        Point2 pcs;
        Point2 pce;

        if(isHorizon(direction)) {
            pcs = getCardinalPointLeft(mx, my);
            pce = getCardinalPointRight(mx, my);
        } else {
            pcs = getCardinalPointTop(mx, my);
            pce = getCardinalPointBottom(mx, my);
        }

        sx = pcs.x;
        sy = pcs.y;
        ex = pce.x;
        ey = pce.y;

        Range result = rangePool.get();
        result.set( sx, sy, ex, ey );

        return result;
    }

    /**
     * Walks from (x, y) by (dx, dy) while cells are in the grid with type 1, and returns the last
     * such cell. If the start itself fails, the result is the cell one step behind the start. A
     * zero step returns (0, 0) instead of looping.
     */
    @Override
    protected Point2 getCardinalPoint(int x, int y, int dx, int dy) {

        Point2 result = pointPool.get();

        if(dx == 0 && dy == 0) {
            result.set(0,  0);
        }
        else {
            while(true){
                if(!isValidField(x, y)) break;
                if(getCellType(mField[x][y]) != 1) break;

                x += dx;
                y += dy;
            }
            result.set(x-dx, y-dy);
        }

        return result;
    }

    /**
     * Returns the run word through (mx, my) only when the run length is valid, and an empty string
     * otherwise. Callers can therefore test validity with isValidDigit on its length.
     */
    @Override
    protected String getCellHintString(int mx, int my, int direction) {
        String sDispHint = "";

        if(!isValidField(mx, my)) {
            sDispHint = "";
        }
        else {
            Range selectRange = getRange(mx, my, direction);

            int wordLength = 0;
            if(selectRange != null) {
                if(isHorizon(direction)) {
                    wordLength = selectRange.ex - selectRange.sx + 1;
                }
                else {
                    wordLength = selectRange.ey - selectRange.sy + 1;
                }
            }

            if(isValidDigit(wordLength)) {
                sDispHint = getWordsAuto(selectRange.sx, selectRange.sy, direction);
            }
        }

        return sDispHint;
    }


    /**
     * Concatenates answers or values from (x, y) onward until the grid edge or an empty cell. A
     * cell without a value contributes "0".
     */
    @Override
    protected String getWords(int x, int y, int dx, int dy, boolean isAnswer) {

        StringBuilder result1 = new StringBuilder();

        int num;
        while(true) {
            if(!isValidField(x, y)) break;
            if(getCellType(mField[x][y]) == 0) break;

            if(isAnswer) {
                num = getCellAnswer(mField[x][y]);
            }
            else {
                num = getCellVal(mField[x][y]);
            }

            result1.append(num);

            x += dx;
            y += dy;
        }

        return result1.toString();
    }

}
