/*
 * Keeps a two-axis scroll offset over contents at least as large as the view and draws fading
 * scroll bars for it. Internally scrollX and scrollY run from 0 to the maximum, start at the
 * maximum and are clamped by addScroll. Callers see them shifted by the maximum, so getScrollX and
 * setScroll use 0 at the start, going down to minus the maximum. Pans keep a pending drag offset
 * that is committed on release, and flicks set a speed that onProc applies and decays.
 */
package com.pelreren.app.component;

import com.pelreren.fw.Component;
import com.pelreren.fw.Core;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class Scroller extends Component {
	
	private int scrollX = 0;
	private int scrollY = 0;
	private int maxScrollX = 0;
	private int maxScrollY = 0;
	private int contentsWidth = 0;
	private int contentsHeight = 0;
	private int dragX = 0;
	private int dragY = 0;
	private int speedX = 0;
	private int speedY = 0;
	private int alpha = 0;
	private boolean visibleHorizontalBar = true;
	private boolean visibleVerticalBar = true;
	private int horizontalBarOffset;
	private int verticalBarOffset;
	
	@Override
	protected void onOpen() {
		Log.i("[Scroller::onOpen]");
		visible(true);
		enable(true);
	}

	@Override
	protected void onClose() {
		Log.i("[Scroller::onClose]");
	}
	
	/**
	 * Sizes below the view are raised to it, which keeps both maxima at zero or more. The scroll
	 * resets to the maximum, which getScrollX reports as 0.
	 */
	public void setContentsSize(int width, int height) {
		contentsWidth = width;
		contentsHeight = height;
		
		if (contentsWidth < getWidth()) {
			contentsWidth = getWidth();
		}
		if (contentsHeight < getHeight()) {
			contentsHeight = getHeight();
		}

		maxScrollX = contentsWidth - getWidth();
		maxScrollY = contentsHeight - getHeight();
		
		scrollX = maxScrollX;
		scrollY = maxScrollY;
	}
	
	public void addScroll(int vx, int vy) {
		scrollX += vx;
		scrollY += vy;
		
		if (scrollX < 0) {
			scrollX = 0;
		}
		if (scrollX >= maxScrollX) {
			scrollX = maxScrollX;
		}
		if (scrollY < 0) {
			scrollY = 0;
		}
		if (scrollY >= maxScrollY) {
			scrollY = maxScrollY;
		}
	}

	/**
	 * Offsets are relative to the maximum, as in getScrollX. With max 300, setScroll(-100, 0)
	 * leaves scrollX 200 and getScrollX -100; positive values clamp back to 0.
	 */
	public void setScroll(int x, int y) {
		scrollX = maxScrollX;
		scrollY = maxScrollY;
		addScroll(x, y);
	}
	
	public boolean isScrollLeft() {
		return scrollX + dragX < maxScrollX;
	}
	
	public boolean isScrollRight() {
		return scrollX + dragX > 0;
	}
	
	public int getScrollX() {
		return scrollX + dragX - maxScrollX;
	}

	public int getScrollY() {
		return scrollY + dragY - maxScrollY;
	}

	public int getContentsWidth() {
		return contentsWidth;
	}
	
	public int getContentsHeight() {
		return contentsHeight;
	}

	public void visibleScrollBar(boolean horizontalBar, boolean verticalBar) {
		visibleHorizontalBar = horizontalBar;
		visibleVerticalBar = verticalBar;
	}
	
	public void setScrollBarOffset(int horizontalBarOffset, int verticalBarOffset) {
		this.horizontalBarOffset = horizontalBarOffset;
		this.verticalBarOffset = verticalBarOffset;
	}
	
	@Override
	protected void onProc(int pc) {
		if (speedX != 0 || speedY != 0) {
			addScroll(speedX, speedY);
			
			// Integer decay toward zero: a speed of 10 goes 8, 6, 4, 3, 2, 1, 0.
			speedX = speedX * 4 / 5; 
			speedY = speedY * 4 / 5;
		}
		else
		if (dragX != 0 || dragY != 0) {
			alpha = 128;
		}
		else {
			if (alpha != 0) {
				// Fades the bars once idle. 9 * alpha / 10 is smaller than every positive alpha,
				// so 128 steps down to 0.
				alpha = alpha * 9 / 10;
				if (alpha < 0) {
					alpha = 0;
				} 
			}
		}
	}

	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		if (maxScrollX == 0) {
			moveX = 0;
		}
		if (maxScrollY == 0) {
			moveY = 0;
		}
		
		switch (state) {
			// pan started
			case Core.PAN_START:
				// A new touch applies one more step of any fling, then stops it.
				addScroll(speedX, speedY);
				speedX = 0;
				speedY = 0;
				
				dragX = moveX;
				dragY = moveY;
				break;
			// pan moved
			case Core.PAN_MOVE:
				dragX = moveX;
				dragY = moveY;
				break;
			// pan ended
			case Core.PAN_END:
				// The raw move, not the damped dragX, is committed, and addScroll clamps any
				// overscroll back to the limits.
				addScroll(moveX, moveY);
				
				dragX = 0;
				dragY = 0;
				break;
		}
		
		// Dragging past an edge moves half as far beyond it. With max 100, scrollX 80 and a move
		// of 40, dragX becomes 20 + 10 = 30.
		if (scrollX + dragX >= maxScrollX) {
			dragX = maxScrollX - scrollX + (scrollX + dragX - maxScrollX) / 2;
		}
		// The low edge is damped the same way. scrollX 10 with dragX -30 gives (10 - 30) / 2 - 10
		// = -20, which shows at -10.
		if (scrollX + dragX < 0) {
			dragX = (scrollX + dragX) / 2 - scrollX;
		}
		
		if (scrollY + dragY >= maxScrollY) {
			dragY = maxScrollY - scrollY + (scrollY + dragY - maxScrollY) / 2;
		}
		if (scrollY + dragY < 0) {
			dragY = (scrollY + dragY) / 2 - scrollY;
		}
		
		return true;
	}

	@Override
	protected boolean onFrick(int dx, int dy) {
		// Speed is applied per onProc tick. It is not zeroed for axes with nothing to scroll, but
		// addScroll clamps it anyway.
		speedX = dx;
		speedY = dy;
		return true;
	}
	
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		final int w = getWidth();
		final int h = getHeight();
		int height;
		int item_height;
		int bar_y;
		int bar_h;
		final int bar_w = 5;
		
		if (visibleHorizontalBar && contentsWidth > getWidth()) {
			// Uses 8-bit fixed point. A view of 100 over contents of 400 gives item_height 64 and
			// bar length 25. At scrollX 300, the maximum, the bar starts at 0, and at scrollX 0 it
			// starts at 75.
			height = w * 256;
			item_height = height / contentsWidth; 
			bar_y = (scrollX + dragX) * item_height / 256;
			bar_h = (item_height * w) / 256;
			bar_y = w - bar_y - bar_h;
			
			core.setClip(ox, oy, w, h);
			g.setAlpha(alpha);
			g.setColor(0x999999);
			g.fillRect(ox + bar_y, oy + h - bar_w - 1 + horizontalBarOffset, bar_h, bar_w);
			g.setAlpha(255);
			core.clearClip();
		}
		if (visibleVerticalBar && contentsHeight > getHeight()) {
			height = h * 256;
			item_height = height / contentsHeight; 
			bar_y = (scrollY + dragY) * item_height / 256;
			bar_h = (item_height * h) / 256;
			bar_y = h - bar_y - bar_h;
			
			core.setClip(ox, oy, w, h);
			g.setAlpha(alpha);
			g.setColor(0x999999);
			g.fillRect(ox + w - bar_w - 1 + verticalBarOffset, oy + bar_y, bar_w, bar_h);
			g.setAlpha(255);
			core.clearClip();
		}
	}
}
