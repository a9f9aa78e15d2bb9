/*
 * Shows a box with a title, wrapped text and either one OK button or Yes and No buttons, read from
 * a dialog database row or passed in directly. onOpen loads the images and the database, builds
 * all three buttons and enters the fade-in, and setDialog then attaches the buttons for the mode.
 * onProc fades in, waits in PC_MAIN for a button push delivered through onEvent, fades out, sends
 * BUTTON_OK, BUTTON_YES or BUTTON_NO and hides itself. setDialog needs onOpen to have run first,
 * since it uses mDf and mButtons.
 */
package com.pelreren.app.component;

import com.pelreren.app.DbH;
import com.pelreren.app.ResH;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class Dialog extends Component {
	
	/**
	 * Indexed by BTN_ID_*. All three exist from onOpen on, but only those added by setDialog are
	 * children.
	 */
	private Button mButtons[];
	
	public final int PC_START_INI = 0x00;
	public final int PC_START = 0x01;
	public final int PC_MAIN_INI = 0x02;
	public final int PC_MAIN = 0x03;
	public final int PC_ENTER_INI = 0x04;
	public final int PC_ENTER = 0x05;
	public final int PC_END = 0x06;
	
	public final int MODE_ALERT = 0x00;
	public final int MODE_YESNO = 0x01;
	
	public final int EVID_BUTTON_YES = 0x00;
	public final int EVID_BUTTON_NO = 0x01;
	public final int EVID_BUTTON_OK = 0x02;
	
	public static final int BUTTON_YES = 0x00;
	public static final int BUTTON_NO = 0x01;
	public static final int BUTTON_OK = 0x02;
	
	private final int DF_IMG_START = 0;
	
	private final int DF_DB_DIALOG = 0;
	private final int DF_IMG_IF_DIALOG = 1;
	private final int DF_MAX_NUM = 2;
	
	private final int COMPONENT_WIDTH = 232;
	private final int COMPONENT_HEIGHT = 240;
	
	private final int POS_X_TITLE = 116;
	private final int POS_Y_TITLE = 20;
	
	private final int POS_X_TEXT = 16;
	private final int POS_Y_TEXT = 48;
	private final int POS_W_TEXT = 200;
	private final int POS_H_TEXT = 160;
	
	private final int POS_X_BTN_OK = 116;
	private final int POS_Y_BTN_OK = 220;
	private final int POS_W_BTN_OK = 160;
	private final int POS_H_BTN_OK = 32;
	
	private final int POS_X_BTN_YES = 66;
	private final int POS_Y_BTN_YES = 220;
	private final int POS_W_BTN_YES = 88;
	private final int POS_H_BTN_YES = 32;
	
	private final int POS_X_BTN_NO = 168;
	private final int POS_Y_BTN_NO = 220;
	private final int POS_W_BTN_NO = 88;
	private final int POS_H_BTN_NO = 32;
	
	private final int BTN_ID_YES = 0;
	private final int BTN_ID_NO = 1;
	private final int BTN_ID_OK = 2;
	
	private final int BTN_MAX = 3;
	
	private DataFrame mDf = null;
	
	private int mDialogId = 0;
	
	private int mMode = MODE_ALERT;
	private String mTitle = "";
	private String mText = "";
	
	/**
	 * Index of the pushed button: 0 Yes, 1 No, 2 OK. Outside alert mode, PC_END treats any
	 * non-zero value as No.
	 */
	private int mIdx = 0;
	
	private int mEffect = 255;
	
	@Override
	protected void onOpen() {
		Log.i("[Dialog::onOpen]");
		
		setPos(40, 190, 240, 100);
		
		// Two slots: slot 1 holds the dialog image slice and slot 0 the dialog database, both read
		// back through mDf.getId.
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_MAX_NUM);
		mDf.loadData(DF_IMG_IF_DIALOG, 1, "common_if");
		core.usePackFile("db.dcz");
		mDf.loadData(DF_DB_DIALOG, 3, "db_dialog");
		
		mButtons = new Button[BTN_MAX];
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i] = new Button();
		}
		
		mButtons[BTN_ID_YES].setEventId(EVID_BUTTON_YES);
		// Align 66 is 0x40 | 0x02, so each given point is the button's bottom centre. OK at 116,
		// 220 with size 160 by 32 spans x 36 to 196 and y 188 to 220.
		mButtons[BTN_ID_YES].setPos(POS_X_BTN_YES, POS_Y_BTN_YES, POS_W_BTN_YES, POS_H_BTN_YES, 66);
		mButtons[BTN_ID_YES].setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF_DIALOG)), ResH.AN_COMMON_IF_DIALOG_BTN_YES, ResH.AN_COMMON_IF_DIALOG_BTN_YES_PUSHED);

		mButtons[BTN_ID_NO].setEventId(EVID_BUTTON_NO);
		mButtons[BTN_ID_NO].setPos(POS_X_BTN_NO, POS_Y_BTN_NO, POS_W_BTN_NO, POS_H_BTN_NO, 66);
		mButtons[BTN_ID_NO].setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF_DIALOG)), ResH.AN_COMMON_IF_DIALOG_BTN_NO, ResH.AN_COMMON_IF_DIALOG_BTN_NO_PUSHED);
		
		mButtons[BTN_ID_OK].setEventId(EVID_BUTTON_OK);
		mButtons[BTN_ID_OK].setPos(POS_X_BTN_OK, POS_Y_BTN_OK, POS_W_BTN_OK, POS_H_BTN_OK, 66);
		mButtons[BTN_ID_OK].setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF_DIALOG)), ResH.AN_COMMON_IF_DIALOG_BTN_OK, ResH.AN_COMMON_IF_DIALOG_BTN_OK_PUSHED);
		
		super.setPos(44, 120, COMPONENT_WIDTH, COMPONENT_HEIGHT);
		
		gotoPc(PC_START_INI);
	}

	@Override
	protected void onClose() {
		Log.i("[Dialog::onClose]");
		
		for (int i = 0; i < mButtons.length; i++) {
			if (mButtons[i] != null) {
				mButtons[i] = null;
			}
		}
		
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}
	
	public boolean isShow() {
		return isVisible() && isEnable();
	}
	
	/**
	 * Re-enters PC_START_INI, so each show re-enables the buttons and replays the fade-in from
	 * alpha 0.
	 */
	public void show() {
		enable(true);
		visible(true);
		
		joinPc(PC_START_INI);
	}
	
	public void hidden() {
		enable(false);
		visible(false);
	}

	/**
	 * Column 2 of the row gives the mode and column 3 a start index; title and text come from the
	 * DbH columns.
	 */
	public void setDialog(int dialogId) {
		mDialogId = dialogId;
		
		final int mode = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DIALOG)).getInt(dialogId, 2);

			setDialog(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DIALOG)).getStr(dialogId, DbH.DB_DIALOG_TITLE),
					core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DIALOG)).getStr(dialogId, DbH.DB_DIALOG_TEXT),
					mode,
					core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DIALOG)).getInt(dialogId, 3));
	}
	
	public void setDialog(String title, String text, int mode) {
		
		// All three buttons are removed first so a mode switch leaves no stale buttons. A mode
		// other than alert or yes-no ends with no buttons.
		for (int i = 0; i < mButtons.length; i++) {
			remove(mButtons[i]);
		}
		
		mTitle = title;
		mText = text;
		
		mMode = mode;
		mIdx = 0;
		
		switch (mMode) {
			case MODE_ALERT:
				add(mButtons[BTN_ID_OK]);
				break;
			case MODE_YESNO:
				add(mButtons[BTN_ID_YES]);
				add(mButtons[BTN_ID_NO]);
				break;
		}
	}

	public void setDialog(String title, String text, int mode, int startIdx) {
		setDialog(title, text, mode);
	}
	
	@Override
	protected void onProc(int pc) {
		switch (pc) {
			case PC_START_INI:
				for (int i = 0; i < mButtons.length; i++) {
					mButtons[i].enable(true);
				}
				
				mEffect = 0;
				joinPc(PC_START);
				break;
			case PC_START:
				// Each tick closes a fifth of the gap to 255, plus one: 0, 52, 93, 126, 152 and so
				// on. It reaches 240 after twelve steps, and the next tick snaps to 255.
				if (mEffect < 240) {
					mEffect += (255 - mEffect) / 5 + 1; 
				}
				else {
					mEffect = 255;
					gotoPc(PC_MAIN_INI);
				}
				break;
			case PC_MAIN_INI:
				joinPc(PC_MAIN);
				break;
			case PC_ENTER_INI:
				for (int i = 0; i < mButtons.length; i++) {
					mButtons[i].enable(false);
				}
				
				mEffect = 255;
				joinPc(PC_ENTER);
				break;
			case PC_ENTER:
				// Mirrors the fade-in by removing a fifth plus one each tick: 255, 203, 162, 129
				// and so on. At 16 or less it drops to 0 and moves to PC_END.
				if (mEffect > 16) {
					mEffect -= (mEffect + 0) / 5 + 1; 
				}
				else {
					mEffect = 0;
					gotoPc(PC_END);
				}
				break;
			case PC_END:
				// Alert mode reports BUTTON_OK. Otherwise mIdx 0 reports Yes and anything else No.
				// The BUTTON_* values equal the EVID_* ones.
				if (mMode == MODE_ALERT) {
					sendEvent(BUTTON_OK);
				}
				else {
					if (mIdx == 0) {
						sendEvent(BUTTON_YES);
					}
					else {
						sendEvent(BUTTON_NO);
					}
				}
				hidden();
				break;
		}
	}

	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		boolean handled = false;
		
		// Any event arriving in PC_MAIN counts as handled, even unknown ids. In other states
		// events are left unhandled, so only the first push picks the result.
		if (getPc() == PC_MAIN) {
			switch (eventId) {
				case EVID_BUTTON_YES:
					if (wParam == Button.EVENT_PUSHED) {
						mIdx = 0;
						joinPc(PC_ENTER_INI);
					}
					break;
				case EVID_BUTTON_NO:
					if (wParam == Button.EVENT_PUSHED) {
						mIdx = 1;
						joinPc(PC_ENTER_INI);
					}
					break;
				case EVID_BUTTON_OK:
					if (wParam == Button.EVENT_PUSHED) {
						mIdx = 2;
						joinPc(PC_ENTER_INI);
					}
					break;
			}
			
			handled = true;
		}

		
		return handled;
	}

	@Override
	protected boolean onTap(int x, int y) {
		return false;
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		final int w = getWidth();
		final int h = getHeight();
		
		// frame
		g.setAlpha(mEffect);
		// The alpha set here stays in effect for the title and text; onDrawOverlay puts it back to
		// 255.
		core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF_DIALOG)).drawAnime(g, ResH.AN_COMMON_IF_DIALOG_WINDOW, ox, oy, 0, 0);
		
		// タイトル
		g.setColor(0xffffff);
		core.drawString(g, mTitle, ox + POS_X_TITLE, oy + POS_Y_TITLE, 68);
		
		g.setColor(0x000000);
				
		// テキスト
		core.setClip(ox, oy, w, h);
		// Clipping to the dialog bounds keeps wrapped text that runs past the box from drawing
		// outside it.
		core.drawWrapString(g, mText, ox + POS_X_TEXT, oy + POS_Y_TEXT, POS_W_TEXT, POS_H_TEXT, 17, 10, '\n');
		core.clearClip();
	}
	
	@Override
	protected void onDrawOverlay(Graphics g, int pc, int ox, int oy) {
		g.setAlpha(255);
	}
}
