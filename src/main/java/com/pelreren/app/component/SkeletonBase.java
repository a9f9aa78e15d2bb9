/*
 * Stores the 12 by 12 puzzle field as one packed int per cell in mField, indexed [x][y], and gives
 * helpers to pack cell fields, check coordinates, step along a direction and read a row or column.
 * getRange walks from a cell to both field edges through getCardinalPoint. getRangeToLength
 * measures the result, and getWords turns it into text; getCellHintString chains all three. A
 * subclass must fill mField before any reading helper runs.
 */
package com.pelreren.app.component;

import com.pelreren.fw.Component;

public class SkeletonBase extends Component {

    public static final int END_OF_STRING  = 0;

	public static final int DIRECTION_TOP      = 0;
	public static final int DIRECTION_BOTTOM   = 1;
	public static final int DIRECTION_LEFT     = 2;
	public static final int DIRECTION_RIGHT    = 3;
	public static final int DIRECTION_MAX      = 4;

	public static final int HINT_DATA_MAX  = 128;
	/**
	 * Valid word lengths run from HINT_DIGIT_MIN up to but not including HINT_DIGIT_MAX, that is 3
	 * to 10, which is HINT_DIGIT_NUM = 8 lengths; getDigitIndex maps them onto 0..7.
	 */
	public static final int HINT_DIGIT_NUM = 8;
	public static final int HINT_DIGIT_MIN = 3;
	public static final int HINT_DIGIT_MAX = 11;

	public static final int STAGE_SIZE_W = 12;
	public static final int STAGE_SIZE_H = 12;

	public static final int CELL_TYPE_DISABLE       = 0;
	public static final int CELL_TYPE_ENABLE        = 1;

	public static final int CELL_VAL_NONE           = 0;
	public static final int CELL_VAL_MIN            = 1;
	public static final int CELL_VAL_MAX            = 10;

	protected int[][] mField;

	protected void onOpen()  {}
	protected void onClose() {}

	/**
	 * Cell layout: bits 24–31 hold the type, bits 16–23 the answer and bits 0–7 the value, and no
	 * setter touches bits 8–15. Masking with 0xff after the shift keeps a type of 128 or more
	 * positive even though it sets the sign bit.
	 */
	public static int getCellType(int val) {
	    return (val >> 24) & 0xff;
	}
	public static int setCellType(int val, int newVal) {
	    // Each setter clears only its own byte and ORs in the low 8 bits of newVal, so
	    // setCellType(0x00030205, 1) gives 0x01030205 and setCellVal(0x01020304, 7) gives
	    // 0x01020307.
	    val = val & 0xffffff;
        return val |= ((newVal << 24) & 0xff000000);
	}

	public static int getCellAnswer(int val) {
	    return (val >> 16) & 0xff;
	}
	public static int setCellAnswer(int val, int newVal) {
        val = val & 0xff00ffff;
	    return val |= ((newVal << 16) & 0x00ff0000);
	}

    public static int getCellVal(int val) {
        return (val & 0xff);
    }
    public static int setCellVal(int val, int newVal) {
	    val = val & 0xffffff00;
        return val |= (newVal & 0xff);
    }

    protected boolean isValidField(int x, int y) {
        if(x < 0 || y < 0) return false;
        if(x >= STAGE_SIZE_W || y >= STAGE_SIZE_H) return false;
        return true;
    }

	// 有効な桁数か
	protected boolean isValidDigit(int digit) {
	    if(digit < HINT_DIGIT_MIN || digit >= HINT_DIGIT_MAX) return false;
	    return true;
	}

	protected boolean isHorizon(int direction) {
	    return (direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT);
	}

	protected boolean isVertical(int direction) {
	    return (direction == DIRECTION_TOP || direction == DIRECTION_BOTTOM);
	}

	/**
	 * DIRECTION_RIGHT, and any value that is neither vertical nor DIRECTION_LEFT, steps by +add,
	 * while vertical directions give 0. getAddVertical mirrors this on y, with DIRECTION_TOP
	 * negative as in getCardinalPointTop.
	 */
	protected int getAddHorizontal(int direction, int add) {
	    int ret = 0;
	    if(isVertical(direction)) {
	        ret = 0;
	    } else if(direction == DIRECTION_LEFT) {
	        ret = -add;
	    } else {
	        ret = add;
	    }
	    return ret;
	}

    protected int getAddHorizontal(int direction) {
        return getAddHorizontal(direction, 1);
    }

    protected int getAddVertical(int direction, int add) {
        int ret = 0;
        if(isHorizon(direction)) {
            ret = 0;
        } else if(direction == DIRECTION_TOP) {
            ret = -add;
        } else {
            ret = add;
        }
        return ret;
    }

    protected int getAddVertical(int direction) {
        return getAddVertical(direction, 1);
    }

	/**
	 * Gives the first direction of the other axis rather than the opposite direction: LEFT or
	 * RIGHT returns DIRECTION_TOP, and any other value returns DIRECTION_LEFT.
	 */
	protected int getReverseDirection(int direction) {
	    return isHorizon(direction) ? DIRECTION_TOP : DIRECTION_LEFT;
	}

    //----------------------------------
    // Get Max Cell Range
    //----------------------------------
    protected Range getRange(int x, int y, int direction) {
        int sx, sy, ex, ey;
        Point2 begin, end;
        // The range spans the whole row or column through (x, y), from edge to edge, and cell
        // types are not checked; (5, 3) with DIRECTION_RIGHT gives sx=0, sy=3, ex=11, ey=3.
        if(isHorizon(direction)) {
            begin = getCardinalPointLeft(x,y);
            end = getCardinalPointRight(x,y);
        } else {
            begin = getCardinalPointTop(x,y);
            end = getCardinalPointBottom(x,y);
        }
        sx = begin.x;
        sy = begin.y;
        ex = end.x;
        ey = end.y;
        return new Range(sx,sy,ex,ey);
    }

    protected void setRange(int x, int y, int direction, Range destRange) {
        Range range = getRange(x,y, direction);
        destRange.set(range);
	}

	protected int getCellLength(int x, int y, int direction) {
	    Range range = getRange(x,y,direction);
	    return getRangeToLength(range, direction);
	}

    /**
     * The length counts both ends, so 0..11 gives 12. Only the axis chosen by direction is read,
     * and a null range gives 0.
     */
    protected int getRangeToLength(Range range, int direction) {
        int len = 0;
	    if(range != null)
	    {
	        if(isHorizon(direction))
	        {
	            len = range.ex - range.sx + 1;
	        }
	        else
	        {
	            len = range.ey - range.sy + 1;
	        }
	    }
        return len;
    }

    protected Point2 getCardinalPoint(int x, int y, int dx, int dy) {
        int tmpx = x;
        int tmpy = y;
        // With both steps zero the walk below would never leave the field.
        if(dx == 0 && dy == 0) return new Point2();

        // Walks to the first off-field coordinate and then backs up one step. For example, from
        // (5, 3) with dx = -1 it stops at (-1, 3) and returns (0, 3); a start already off the
        // field returns (x - dx, y - dy).
        while(isValidField(tmpx, tmpy))
        {
            tmpx = tmpx + dx;
            tmpy = tmpy + dy;
        }
        return new Point2(tmpx - dx, tmpy - dy);
    }

    protected Point2 getCardinalPointTop(int x, int y)    { return getCardinalPoint(x, y,  0, -1); }
    protected Point2 getCardinalPointBottom(int x, int y) { return getCardinalPoint(x, y,  0,  1); }
    protected Point2 getCardinalPointLeft(int x, int y)   { return getCardinalPoint(x, y, -1,  0); }
    protected Point2 getCardinalPointRight(int x, int y)  { return getCardinalPoint(x, y,  1,  0); }

    //----------------------------------
    // Get Text
    //----------------------------------
    // 単語のヒントを返す（セル位置から）
    protected String getCellHintString(int x, int y, int direction) {
        String word = "";
        // Off-field cells, and ranges whose length falls outside 3..10, give the empty string;
        // otherwise the values are read from the range start along the direction.
        if(!isValidField(x, y)) return word;

        Range range = getRange(x, y, direction);
        int len = getRangeToLength(range, direction);

        word = "";
        if(isValidDigit(len))
        {
            word = getWordsAuto(range.sx, range.sy, direction);
        }
        return word;
    }

    protected int getDigitIndex(int digit) { return digit - HINT_DIGIT_MIN; }
    protected int getIndexDigit(int idx)   { return idx + HINT_DIGIT_MIN; }

    /**
     * mul starts at 10^(length-1) and drops by ten per character, so "305" gives 3*100 + 0*10 + 5
     * = 305. An empty string, or one whose first character is '0' such as "045", gives 0.
     * Characters are not checked to be digits.
     */
    protected long getStrNum(String pStr) {
        long val = 0;
        long mul = 1;

        if(pStr.length() == 0) return 0;

        int idx = 0;
        int len = idx + pStr.length();
        for(int i = 0; i < len-1; ++i) mul *= 10;
        for(int i = 0; i < len;   ++i) {
            int num = getStrNumDigit(pStr, i);
            if(i == 0 && num == 0) return 0;

            val += num * mul;
            mul /= 10;
        }
        return val;
    }

    /**
     * An index past the end makes charAt throw StringIndexOutOfBoundsException.
     */
    protected int getStrNumDigit(String pStr, int digit) {
        int ret = 0;
        if(pStr.length() != 0) {
            ret = pStr.charAt(digit) - 0x30;
        }
        return ret;
    }

    //文字列の取得関数群
    protected String getWords(int x, int y, int dx, int dy, boolean isAnswer) {
        StringBuilder builder = new StringBuilder();
        int tmpx = x;
        int tmpy = y;
        while(isValidField(tmpx, tmpy)) {
            if(isAnswer) builder.append(getCellAnswer(mField[tmpx][tmpy]));
            else         builder.append(getCellVal(mField[tmpx][tmpy]));
            tmpx += dx;
            tmpy += dy;
        }
        return builder.toString();
    }

    protected String getWordsVerticalAnswer(int x,int y)    { return getWords(x, y, 0, 1, true); }
    protected String getWordsHorizontalAnswer(int x,int y)  { return getWords(x, y, 1, 0, true); }
    protected String getWordsVertical(int x,int y)          { return getWords(x, y, 0, 1, false); }
    protected String getWordsHorizontal(int x,int y)        { return getWords(x, y, 1, 0, false); }
    /**
     * Horizontal directions read rightwards and all others downwards, starting at (x, y) itself.
     */
    protected String getWordsAuto(int x, int y, int direction)
    {
        String answer = "";
        if(isHorizon(direction)) answer = getWordsHorizontal(x,y);
        else                     answer = getWordsVertical(x,y);
        return answer;
    }
}
