/*
 * A debug phase: onOpen loads pack files, images and sounds, sends one GET request and round-trips
 * a 13-byte record, and onDraw paints fills, lines, text and optional grids. A pan that starts
 * inside a 64 by 64 area at x, y moves that position by the drag on release. A fling then gives
 * the position a velocity that onProc applies and decays. In onProc, getKeyCount(1) returning -1
 * toggles the grids and getKeyCount(0) returning 1 switches to PHASE_END, while a tap switches to
 * PHASE_DEBUG.
 */
package com.pelreren.app;

import com.pelreren.app.tools.Db;
import com.pelreren.fw.Core;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

public class PhaseDebug extends PhaseBase
{
    private final static int STATE_NONE = 0;
    private final static int STATE_MOVE = 1;

    /**
     * Becomes STATE_MOVE only when a touch begins inside the 64 by 64 area whose top-left corner
     * is x, y.
     */
    private int moveState = STATE_NONE;

    private Db dbHelp = null;

    private boolean bGridDraw;

    private int x;
    private int y;
    private int mx;
    private int my;
    /**
     * Velocity from the last fling, added to x, y each frame in onProc and then cut to four
     * fifths.
     */
    private int dx;
    private int dy;

    @Override
    protected void onOpen()
    {
        Log.i("[PhaseDebug::onOpen]");

        core.usePackFile("common.dcz");

        // Pack slots 1 and 2 open after common.dcz is selected. Slot 2 stays open only while
        // images 0, 1, 2 and 4 load; image 3 loads after it closes.
        core.openPackFile(1, "db.dcz");
        core.openPackFile(2, "if.dcz");

        core.openImage(0, "icon.png");
        core.openImage(1, "ch.png");
        core.openImage(2, "ch_skeleton.png");
        core.openImage(4, "shop_icon.png");

        core.closePackFile(2);

        core.openImage(3, "bg_02.png");

        bGridDraw = true;

        moveState = STATE_NONE;

        // 00 is an octal literal for zero, so the start position is x = 160, y = 100.
        x = 00 + 160;
        y = 50 + 50;
        mx = 0;
        my = 0;
        dx = 0;
        dy = 0;

        core.getHttpConnection().requestGET("http://www.gamestudio.example/img/img_index_main.jpg");

        core.openSound(0, "bgm_game.ogg");
        core.openSound(1, "se_select.ogg");

        // Writes 13 bytes valued 0 to 12 to test.dat, then reloads the file, replacing buff with
        // the returned array.
        byte[] buff = new byte[13];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = (byte)i;
        }

        core.saveRecord("test.dat", buff);

        buff = core.loadRecord("test.dat");

        for (int i = 0; i < buff.length; i++) {
        }
    }

    @Override
    protected void onClose()
    {
        Log.i("[PhaseDebug::onClose]");

        core.closeImage(0);
        core.closeImage(1);
        core.closeImage(2);

        if (dbHelp != null) {
            dbHelp.release();
            dbHelp = null;
        }

        core.closeSound(0);
        core.closeSound(1);
    }

    @Override
    protected void onProc(int pc)
    {
        x += dx;
        y += dy;

        // Integer math truncates toward zero, e.g. 10 becomes 8, 6, 4, 3, 2, 1, 0 over successive
        // frames, so a fling comes to a full stop instead of shrinking forever; negative values
        // mirror this.
        dx = dx * 4 / 5;
        dy = dy * 4 / 5;

        // Because of the else, key 0 is not checked in a frame where getKeyCount(1) returns -1.
        if (core.getKeyCount(1) == -1) {
            bGridDraw = !bGridDraw;

        } else if (core.getKeyCount(0) == 1) {
            // PHASE_END is the id for which PhaseFactory creates no phase.
            core.setTransition(0, 20);
            changePhase(AppMain.PHASE_END);
        }
    }

    @Override
    protected void onDraw(Graphics g, int pc)
    {
        g.setAlpha(255);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 320, 480);

        g.setAlpha(255);
        for (int y = 0; y < AppConfig.SCREEN_HEIGHT; y += 44) {
            for (int x = 0; x < AppConfig.SCREEN_WIDTH; x += 44) {
            }
        }


        // Three 64-pixel squares at x 0, 64 and 128, with alpha 255, 128 and 64, show the same
        // fill at falling opacity.
        g.setAlpha(255);
        g.setColor(0x00FFFF);
        g.fillRect(0, 0, 64, 64);
        g.setAlpha(128);
        g.setColor(0xFFFF00);
        g.fillRect(64, 0, 64, 64);
        g.setAlpha(64);
        g.setColor(0xFF00FF);
        g.fillRect(128, 0, 64, 64);

        g.setAlpha(255);
        g.setColor(0xFF00FF);
        g.drawLine(196, 0, 260, 64);
        g.drawLine(260, 0, 196, 64);
        g.drawRect(196, 0, 64, 64);

        g.setAlpha(255);
        g.setColor(0x0000FF);

        core.drawString(g, "あいうえお", 0, 0, 17);

        core.drawString(g, "", 0, 0, 17);
        core.drawWrapString(g, "", 0, 0, 200, 200, 17, 10, '\n');


        g.setAlpha(128);
        g.setColor(0x0000FF);
        core.drawString(g, "かきくけこ", 0, 40, 17);

        g.setAlpha(64);
        g.setColor(0x0000FF);
        core.drawString(g, "さしすせそ", 0, 80, 17);


        g.setAlpha(255);
        g.setColor(0x0000FF);
        // Both boxes are 200 wide and start at x 200 and 300, so on a 320-wide screen they extend
        // past the right edge, to 400 and 500.
        core.drawWrapString(g, "たち\nつてとなにぬねのはひふへほまみむめもやゆよわをん",
                            200, 100, 200, 100, 17, 0, '\n');

        core.drawWrapString(g, "abcdefghijklmnopqrstuvwxyz",
                            300, 200, 200, 100, 17, 0, '\n');

        g.setColor(0x0099FF);
        g.setAlpha(255);
        for (int i = 0; i < 20; i++) {
        }
        g.setAlpha(255);

        if (bGridDraw) {
            g.setColor(0xFF0000);
            g.setAlpha(64);
            // The loop variables x and y shadow the fields, so drawing the grid leaves the tracked
            // position unchanged.
            for (int y = 0; y < AppConfig.SCREEN_HEIGHT; y += 20) {
                g.drawLine(0, y, AppConfig.SCREEN_WIDTH, y);
            }
            for (int x = 0; x < AppConfig.SCREEN_WIDTH; x += 20) {
                g.drawLine(x, 0, x, AppConfig.SCREEN_HEIGHT);
            }

            g.setColor(0xFF0000);
            g.setAlpha(128);
            // Lines every 100 pixels land on lines already drawn every 20, so at 0, 100, 200 and
            // so on a second stroke at alpha 128 falls over the first.
            for (int y = 0; y < AppConfig.SCREEN_HEIGHT; y += 100) {
                g.drawLine(0, y, AppConfig.SCREEN_WIDTH, y);
            }
            for (int x = 0; x < AppConfig.SCREEN_WIDTH; x += 100) {
                g.drawLine(x, 0, x, AppConfig.SCREEN_HEIGHT);
            }
        }
    }

    @Override
    protected void onDrawOverlay(Graphics g, int pc)
    {
    }

    @Override
    protected boolean onTap(int x, int y)
    {
        // Any tap moves to PHASE_DEBUG, which PhaseFactory maps back to PhaseDebug, so a tap reopens
        // this phase.
        core.setTransition(0, 20);
        changePhase(AppMain.PHASE_DEBUG);
        return true;
    }

    @Override
    protected boolean onPan(int state, int x, int y, int moveX, int moveY)
    {
        switch (state) {
            // touch down
            case Core.PAN_START:
                core.playSe(1);
                core.playSe(1);
                core.playSe(1);
                // A release without a fling leaves STATE_MOVE, so each touch starts from none.
                moveState = STATE_NONE;
                if (moveState == STATE_NONE) {
                    // The test compares the fields this.x, this.y with the touch x, y and is
                    // inclusive on both sides, so with this.x = 160, touches from 160 to 224 hit.
                    if (this.x <= x && x <= this.x + 64 && this.y <= y && y <= this.y + 64) {
                        moveState = STATE_MOVE;
                    }
                }
                break;

            // touch move
            case Core.PAN_MOVE:
                if (moveState == STATE_MOVE) {
                    mx = moveX;
                    my = moveY;
                }
                break;

            // touch up
            case Core.PAN_END:
                // The drag offset is added to the position only on release. moveState stays
                // STATE_MOVE here, so the fling that follows the release can still apply.
                if (moveState == STATE_MOVE) {
                    this.x += moveX;
                    this.y += moveY;
                    mx = 0;
                    my = 0;
                }
                break;
        }

        return true;
    }

    @Override
    protected boolean onFrick(int dx, int dy)
    {
        // A fling sets the velocity used by onProc only while dragging, and returns moveState to
        // STATE_NONE; the next touch down does so too.
        if (moveState == STATE_MOVE) {
            this.dx = dx;
            this.dy = dy;
            moveState = STATE_NONE;
        }

        return true;
    }
}
