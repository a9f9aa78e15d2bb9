/*
 * Runs a menu panel that slides down, with a Mover duration of 30, when its closed strip is tapped
 * and slides back when its close rectangle is tapped. While it is open it forwards the option,
 * save, retry, give-up and check button events to the parent. The state (getPc) moves from
 * PC_CLOSE_STATE through PC_MOVE to PC_OPEN_STATE and back. Each tap sets the Mover's target and
 * retPc; onProc copies the Mover's y onto the component on every step, and once the Mover reports
 * it has stopped the state becomes retPc. closeY, saved when the menu opens, is where closing
 * ends.
 */
package com.pelreren.app.component;

import com.pelreren.app.AppMain;
import com.pelreren.app.ResH;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class SkeletonMenu extends Component {
        /**
         * A button's event id is EVID_BUTTON plus this index, and its two image ids are this index
         * added to the option button's normal and pushed ids.
         */
        public static final int BUTTON_OPTION = 0x00;
        public static final int BUTTON_SAVE   = 0x01;
        public static final int BUTTON_RETRY  = 0x02;
        public static final int BUTTON_GIVEUP = 0x03;
        public static final int BUTTON_CHECK  = 0x04;
        public static final int BUTTON_MAX    = 0x05;

        public static final int EVENT_OPEN  = 0x10;
        public static final int EVENT_CLOSE = 0x11;
        public static final int EVID_BUTTON = 0x0100;

        private final int PC_CLOSE_STATE = 0x10;    // PC: Close state
        private final int PC_OPEN_STATE  = 0x11;    // PC: Open state

        private final int PC_MOVE        = 0x03;    // PC: Moving menu
        private final int POS_X_MENU_OPEN = 192;
        private final int POS_W_MENU_OPEN = 100;

        private final int POS_X_MENU_CLOSE = 65;
        private final int POS_Y_MENU_CLOSE = 350;
        private final int POS_W_MENU_CLOSE = 60;
        private final int POS_H_MENU_CLOSE = 30;

        private final int MENU_HEIGHT = 367;

        private final int DF_IMG_START  = 0x0000;
        private final int DF_IMG_IF     = DF_IMG_START;
        private final int DF_MAX_NUM    = 2;

        /**
         * State to enter once the current slide ends; it is set just before each move starts.
         */
        private int  retPc;

        /**
         * y of the closed menu, where every close slide ends.
         */
        private int  closeY;

        private DataFrame mDf = null;

        private Mover mover = null;
        private Button[] buttons = null;

        // Constructor
        public SkeletonMenu() {
        }
        protected void onOpen() {
                Log.i("[SkeletonMenu::onOpen]");

                // init DataFrame
                mDf = new DataFrame(core, core.getApp().getDataCache());
                mDf.init(DF_MAX_NUM);

                // load data
                core.usePackFile("game.dcz");
                mDf.loadData(DF_IMG_IF, 1, "game_if_menu");

                // Init mover
                mover = new Mover();
                mover.init();

                // Init buttons
                buttons = new Button[BUTTON_MAX];
                for(int i = 0; i < buttons.length; ++i) {
                        buttons[i] = new Button();
                        buttons[i].setEventId(EVID_BUTTON + i);
                        buttons[i].setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)), i + ResH.AN_GAME_IF_MENU_BUTTON_OPTION, i + ResH.AN_GAME_IF_MENU_BUTTON_OPTION_PUSHED);
                        buttons[i].setPos(160, 80 + i * 50, 175, 30, 65);
                        add(buttons[i]);
                }

                // ゲームモードごとのボタン設定
                switch(core.getApp().gGameMode) {
                // Challenge mode drops Check, and ranking mode drops Save, Retry and Check; other
                // modes keep all five. Removed buttons stay in the array and are still released in
                // onClose.
                case AppMain.GAME_MODE_CHALLENGE:
                    remove(buttons[BUTTON_CHECK]);
                    break;

                case AppMain.GAME_MODE_RANKING:
                    remove(buttons[BUTTON_SAVE]);
                    remove(buttons[BUTTON_RETRY]);
                    remove(buttons[BUTTON_CHECK]);
                    break;
                }

                // The menu starts closed, so closeMenu does nothing until a tap has opened the
                // menu and set closeY.
                joinPc(PC_CLOSE_STATE);
        }

        protected void onClose() {
                Log.i("[SkeletonMenu::onClose]");

                // 各種開放処理
                for(int i = 0; i < buttons.length; ++i) {
                        if(buttons[i] != null) {
                                buttons[i].release();
                                buttons[i] = null;
                        }
                }
                if(mover != null) {
                        mover.release();
                        mover = null;
                }

                // Finish DataFrame
                if(mDf != null) {
                        mDf.release();
                        mDf = null;
                }
        }

        public void setPos(int x, int y) {
                super.setPos(x, y, 320, MENU_HEIGHT + 40);
        }

        protected void onProc(int pc) {
                switch(pc) {
                case PC_MOVE:
                        // While the Mover still runs, only y follows it and x keeps its value.
                        // Once update returns false the state switches to retPc without another
                        // setPos.
                        if(mover.update() == false)
                                joinPc(retPc);
                        else
                                setPos(getX(), mover.getY());
                        break;
                }
        }

        /**
         * Button events that arrive while the menu is closed or mid-slide are dropped, and in the
         * open state each button id is re-sent unchanged to the parent. The method returns false
         * in every case.
         */
        protected boolean onEvent(int eventId, int wParam, int lParam) {
                // メニューが開いたときのみイベントを発行する
                if(getPc() == PC_OPEN_STATE) {
                        switch(eventId) {
                        case EVID_BUTTON + BUTTON_OPTION:
                                sendEvent(EVID_BUTTON + BUTTON_OPTION);
                                break;
                        case EVID_BUTTON + BUTTON_SAVE:
                                sendEvent(EVID_BUTTON + BUTTON_SAVE);
                                break;
                        case EVID_BUTTON + BUTTON_RETRY:
                                sendEvent(EVID_BUTTON + BUTTON_RETRY);
                                break;
                        case EVID_BUTTON + BUTTON_GIVEUP:
                                sendEvent(EVID_BUTTON + BUTTON_GIVEUP);
                                break;
                        case EVID_BUTTON + BUTTON_CHECK:
                                sendEvent(EVID_BUTTON + BUTTON_CHECK);
                                break;
                        }
                }
                return false;
        }

        // Close Menu Button.
        public void closeMenu() {
            // This also runs during PC_MOVE, so a close issued mid-slide slides up from the current
            // y to closeY. EVENT_CLOSE is sent as the slide starts, not when it ends.
            if(getPc() != PC_CLOSE_STATE)
            {
                // 一定時間開口部上へスライドさせ、ステートを閉じる
                mover.setPos(0, getY());
                mover.setEasing(-1);
                mover.moveLinear(0, closeY, 30);
                retPc = PC_CLOSE_STATE;
                sendEvent(EVENT_CLOSE);
                // The back button is shown again when closing and hidden when opening.
                core.getApp().visibleBackButton(true);
                joinPc(PC_MOVE);
            }
        }

        protected boolean onTap(int x, int y) {
            boolean bret = false;
            switch(getPc())
            {
            case PC_CLOSE_STATE:

		    	// 開口部上をタッチしたら一定時間同じ位置に下げ、ステートを開く。
        		if((POS_X_MENU_OPEN < x && x < POS_X_MENU_OPEN + POS_W_MENU_OPEN))
        		{
                    // Only x is tested above, so any tap with 192 < x < 292 opens the menu
                    // whatever its y. The current y is stored as closeY so that closing returns
                    // here, and the slide target is MENU_HEIGHT (367) lower.
                    closeY = getY();
                    mover.setPos(0, getY());
                    mover.setEasing(-1);
                    mover.moveLinear(0, getY() + MENU_HEIGHT, 30);
                    retPc = PC_OPEN_STATE;
                    sendEvent(EVENT_OPEN);
                    core.getApp().visibleBackButton(false);
                    joinPc(PC_MOVE);

                    bret = true;
        		}
            	break;

            case PC_OPEN_STATE:
                // In the open state every tap returns true whether or not it hits the close
                // rectangle, and a close slide starts only on a hit.
                if(Util.isHitRect(x,y, POS_X_MENU_CLOSE, POS_Y_MENU_CLOSE, POS_W_MENU_CLOSE, POS_H_MENU_CLOSE))
                {
                    closeMenu();
                }
                bret = true;
                break;
            }

            // Taps during PC_MOVE, and taps that miss the open strip while closed, return false.
            return bret;
        }

        protected void onDraw(Graphics g, int pc, int ox, int oy) {
                // 背景を描画
                core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, ResH.AN_GAME_IF_MENU, ox, oy, 0, 0);
        }
}
