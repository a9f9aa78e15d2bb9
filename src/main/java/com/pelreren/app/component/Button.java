/*
 * A tap in the normal state plays a sound and enters the pushed state; onProc counts down there,
 * then sends EVENT_PUSHED and returns to normal. onDraw shows the normal or pushed animation of
 * the slice given to setImage, or a translucent rectangle when there is none.
 */
package com.pelreren.app.component;

import com.pelreren.app.AppMain;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class Button extends Component {

	public static final int EVENT_PUSHED = 0x01;
	
	private final int PC_STATE_NORMAL = 0x01;
	private final int PC_STATE_PUSHED = 0x02;
	
	private int timer;
	
	private Slice slice = null;
	private int animeId = -1;
	private int pushAnimeId;
	private int imageOffsetX = 0;
	private int imageOffsetY = 0;
	
	@Override
	protected void onOpen() {
		Log.i("[Button::onOpen]");
		visible(true);
		enable(true);
		joinPc(PC_STATE_NORMAL);
	}

	@Override
	protected void onClose() {
		Log.i("[Button::onClose]");
	}
	
	/**
	 * Shifts x and y so that the given point becomes the chosen anchor. Dialog passes 66 (0x40 |
	 * 0x02), so x 66, y 220, w 88, h 32 give a box starting at 22, 188.
	 */
	public void setPos(int x, int y, int w, int h, int align) {
		// 0x20: right, 0x40: horizontal center, 0x02: bottom, 0x04: vertical center
		if ((align & 0x20) != 0) {
			x -= w;
		}
		else
		if ((align & 0x40) != 0) {
			x -= w / 2;
		}
		if ((align & 0x02) != 0) {
			y -= h;
		}
		else
		if ((align & 0x04) != 0) {
			y -= h / 2;
		}
		
		super.setPos(x, y, w, h);
	}
	
	public void setImageOffset(int x, int y) {
		imageOffsetX = x;
		imageOffsetY = y;
	}
	
	public void setImage(Slice slice, int animeId, int pushAnimeId) {
		this.slice = slice;
		this.animeId = animeId;
		this.pushAnimeId = pushAnimeId;
	}

	@Override
	protected void onProc(int pc) {
		switch (pc) {
			case PC_STATE_PUSHED:
				// Starting from 5, the sixth tick takes timer below zero, so the event fires six
				// ticks after the tap.
				timer--;
				if (timer < 0) {
					sendEvent(EVENT_PUSHED);
					gotoPc(PC_STATE_NORMAL);
				}
				break;
		}
	}
	
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		return false;
	}

	@Override
	protected boolean onTap(int x, int y) {
		// Taps while already pushed are ignored but still consumed, so the countdown is not
		// restarted.
		if (getPc() == PC_STATE_NORMAL) {
			core.playSe(AppMain.SND_SE_PUSH);
			timer = 5;
			joinPc(PC_STATE_PUSHED);
		}
		return true;
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		if (slice != null) {
			slice.drawAnime(g, pc == PC_STATE_NORMAL ? animeId : pushAnimeId, ox + imageOffsetX, oy + imageOffsetY, core.gCounter, false);
		}
		else {
			if (pc == PC_STATE_NORMAL) {
				g.setColor(0xff0000);
			}
			else {
				g.setColor(0xffff00);
			}
			g.setAlpha(128);
			g.fillRect(ox, oy, getWidth(), getHeight());
			
			g.setAlpha(255);
		}
	}

}
