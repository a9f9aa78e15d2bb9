/*
 * Draws and hit-tests a number pad made of ten 48-pixel buttons in two rows of five, where buttons
 * 0–8 pick digits 1–9 and button 9 toggles the hint state, plus undo and redo in a column at the
 * right. onTap records the chosen digit or the toggled state and notifies the parent with
 * sendEvent; the parent then reads getSelectedNumber or getSpBtnState. The parent pushes state
 * back through setInputEnable, setUndoEnable, setRedoEnable and setSelectCell, and onDraw uses
 * that state to pick each frame. onOpen must run before setInputEnable, since it allocates
 * mInputEnable and loads the images.
 */
package com.pelreren.app.component;

import com.pelreren.app.AppMain;
import com.pelreren.app.ResH;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class SkeletonInputNum extends Component
{
		/**
		 * These event ids are sent with no extra argument, so the parent must read the digit back
		 * with getSelectedNumber.
		 */
		public static final int EVENT_TAP_NUM  = 0x00;
		public static final int EVENT_TAP_UNDO = 0x01;
		public static final int EVENT_TAP_REDO = 0x02;
		public static final int EVENT_TAP_HINT = 0x03;

		/**
		 * onTap flips the hint state by negation, so it alternates between these two values only
		 * while it holds one of them.
		 */
		public static final int SP_BTN_STATE_OFF = -1;
		public static final int SP_BTN_STATE_ON  = 1;

		private final int COMPONENT_WIDTH  = 320;
		private final int COMPONENT_HEIGHT = 112;

		private final int POS_W_BTN_INPUT = 48;
		private final int POS_H_BTN_INPUT = 48;
		private final int POS_X_BTN_INPUT = 16;
		private final int POS_Y_BTN_INPUT = 16;

		/**
		 * Undo sits at x = 264, just right of the digit rows, which end at x = 16 + 5 * 48 = 256,
		 * and redo sits directly below it at y = 64.
		 */
		private final int POS_X_BTN_UNDO = POS_X_BTN_INPUT + 248;
		private final int POS_Y_BTN_UNDO = POS_Y_BTN_INPUT;
		private final int POS_W_BTN_UNDO = 40;
		private final int POS_H_BTN_UNDO = 40;

		private final int POS_X_BTN_REDO = POS_X_BTN_INPUT + 248;
		private final int POS_Y_BTN_REDO = POS_Y_BTN_INPUT + POS_H_BTN_INPUT;

		private final int DF_IMG_START         = 0x0000;
		private final int DF_IMG_INPUT_BASE    = DF_IMG_START;
		private final int DF_IMG_BTN_INPUT     = DF_IMG_START + 1;
		private final int DF_MAX_NUM           = 2;

		private DataFrame mDf = null;

		private int      mSpBtnState        = SP_BTN_STATE_ON;
		private int      mSelectNum         = 1;
		private boolean  mUndoEnable;
		private boolean  mRedoEnable;
        private int      mSelectCellType;
        private int      mSelectCellVal     = -1;
		private boolean[] mInputEnable      = null;

		// Constructor
		public SkeletonInputNum() {}
		protected void onOpen() {
				Log.i("[SkeletonInputNum::onOpen]");

				// DataFrameの初期化
				mDf = new DataFrame(core, core.getApp().getDataCache());
				mDf.init(DF_MAX_NUM);

				// 数字ボタンの選択を可能にする
				mInputEnable = new boolean[9];
				for(int i = 0; i < 9; ++i) mInputEnable[i] = true;

				mUndoEnable = false;
				mRedoEnable = false;

				// mSpBtnState is not reset here, so it keeps its last value across a close and
				// reopen of the same instance.
				mSelectNum          = 0;
				mSelectCellVal      = 0;

				// パックファイルからデータロード
				core.usePackFile("game.dcz");
				// The pack file is selected first, so this image slice is read from game.dcz.
				mDf.loadData(DF_IMG_BTN_INPUT, 1, "game_if_btn_input");
		}

		protected void onClose() {
				Log.i("[SkeletonInputNum::onClose]");

				// After close mInputEnable is null, so setInputEnable, or a tap on a digit button,
				// throws NullPointerException until onOpen runs again.
				if(mInputEnable != null) mInputEnable = null;

				// Finish DataFrame
				if(mDf != null) {
						mDf.release();
						mDf = null;
				}
		}

		public void setPos(int x, int y) {
			    super.setPos(x, y, COMPONENT_WIDTH, COMPONENT_HEIGHT);
		}

		protected void onProc(int pc) {}

		protected boolean onEvent(int eventId, int wParam, int lParam) {
				return false;
		}

		/**
		 * Every path returns true, including taps that hit no button and taps on a disabled digit,
		 * so this handler reports every tap as handled.
		 */
		protected boolean onTap(int x, int y) {
		    int ox = POS_X_BTN_INPUT;
		    int oy = POS_Y_BTN_INPUT;
		    // Button i sits in row i / 5; after i == 4, x wraps back and y moves down one row.
		    // Buttons 0–8 select the number i + 1 unless setInputEnable turned them off, and button 9
		    // is the hint toggle.
		    for(int i=0;i<10;i++)
		    {
		        // Example: a tap at (70, 20) misses button 0 (x 16–63), hits button 1 (x 64–111, y
		        // 16–63) and selects 2; a tap at (20, 70) hits button 5 in the second row and
		        // selects 6.
		        if(ox <= x && x < ox + POS_W_BTN_INPUT &&
		           oy <= y && y < oy + POS_H_BTN_INPUT)
		        {
		            if(i == 9)
		            {
	                    // Negation swaps SP_BTN_STATE_ON and SP_BTN_STATE_OFF, and the select
	                    // sound plays before the parent is told.
	                    mSpBtnState = -mSpBtnState;
	                    core.playSe(AppMain.SND_SE_SELECT);
	                    sendEvent(EVENT_TAP_HINT);
		            }
		            else if(mInputEnable[i])
		            {
		                mSelectNum = (i == 9) ? 0 : i + 1;
		                sendEvent(EVENT_TAP_NUM);
		            }
		            return true;
                }
				ox += POS_W_BTN_INPUT;
				if(i == 4) { ox = POS_X_BTN_INPUT; oy += POS_H_BTN_INPUT; }
		    }

            // UNDO REDO
            oy = POS_Y_BTN_UNDO;
            ox = POS_X_BTN_UNDO;
		    // Undo is tested first, then the same-sized rectangle at POS_Y_BTN_REDO, where redo is
		    // drawn.
		    for(int i=0; i < 2 ; i++)
		    {
                // Undo covers x 264–303 and y 16–55, and redo uses the same size at y 64–103, so y
                // 56–63 in that column matches neither.
                if(ox <= x && x < ox + POS_W_BTN_UNDO &&
                   oy <= y && y < oy + POS_H_BTN_UNDO)
                {
                    if(i == 0)
                    {
                            sendEvent(EVENT_TAP_UNDO);
                            return true;
                    }
                    else
                    {
                            sendEvent(EVENT_TAP_REDO);
                            return true;
                    }
                }
                oy = POS_Y_BTN_REDO;
		    }
			return true;
		}

		public int getSelectedNumber() {
				return mSelectNum;
		}

		public void clearNumber() {
				// -1 is the "no number" that SkeletonSystem skips; 0 would clear the cell.
				mSelectNum = -1;
		}

		public int getSpBtnState() {
			return mSpBtnState;
		}

		public void setSpBtnState(int mode) {
				mSpBtnState = mode;
		}

		/**
		 * n is the button index 0–8, so it controls digit n + 1; an index outside 0–8 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void setInputEnable(int n, boolean b) {
				mInputEnable[n] = b;
		}

        public void setUndoEnable(boolean b) {
                mUndoEnable = b;
        }
        public void setRedoEnable(boolean b) {
                mRedoEnable = b;
        }

		public void setSelectCell(int type, int val) {
		        mSelectCellType = type;
		        mSelectCellVal  = val;
		}

		protected void onDraw(Graphics g, int pc, int ox, int oy)
		{
				g.setAlpha(255);

        		// tx and ty follow the same grid walk as onTap, so each drawn button lines up with
        		// its hit box.
        		int tx = POS_X_BTN_INPUT;
        		int ty = POS_Y_BTN_INPUT;

				// Draw num button
				for(int i = 0; i < 10; ++i)
				{
				        if(i == 9)
				        {
				            // The hint button draws frame 1 when off and frame 0 when on.
				            if(getSpBtnState() == SP_BTN_STATE_OFF)
				            {
                                core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_MEMO, ox+tx, oy+ty, 1, 0);
				            }
				            else
				            {
                                core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_MEMO, ox+tx, oy+ty, 0, 0);
				            }
				        }
				        else
				        if(SkeletonBoard.getCellType(mSelectCellType) == SkeletonBoard.CELL_TYPE_ENABLE && Util.isBitOn(mSelectCellVal, i+1))
				        {
                            // The selected digit image is used when the selected type, decoded with
                            // SkeletonBoard.getCellType, is CELL_TYPE_ENABLE and Util.isBitOn
                            // reports position i + 1 of mSelectCellVal, so digit n maps to
                            // position n. Otherwise the normal digit image is used.
                            core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_NUMBER_MEMO_SELECT, ox+tx, oy+ty, i+1, 0);
				        }
				        else
			            {
                            core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_NUMBER_MEMO_NORMAL, ox+tx, oy+ty, i+1, 0);
				        }

						tx += POS_W_BTN_INPUT;
						if(i == 4) { tx = POS_X_BTN_INPUT; ty += POS_H_BTN_INPUT; }
				}

        		// Draw undo redo button
        		ty = POS_Y_BTN_UNDO;
        		tx = POS_X_BTN_UNDO;
                // Disabled undo and redo draw frame 0, and enabled ones draw frame 1.
                if(mUndoEnable == false)
                {
                    core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_UNDO, ox+tx, oy+ty, 0, 0);
                }
                else
                {
                    core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_UNDO, ox+tx, oy+ty, 1, 0);
                }
        		ty = POS_Y_BTN_REDO;
        		tx = POS_X_BTN_REDO;
                if(mRedoEnable == false)
                {
                    core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_REDO, ox+tx, oy+ty, 0, 0);
                }
                else
                {
                    core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BTN_INPUT)).drawAnime(g,ResH.AN_GAME_IF_BTN_INPUT_REDO, ox+tx, oy+ty, 1, 0);
                }
		}

}
