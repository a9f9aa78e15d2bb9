package com.pelreren.fw;

/**
 * A part of a phase with a position relative to its parent. It starts hidden and disabled; only
 * enabled ones tick and take input, only visible ones draw.
 */
public abstract class Component extends Node {
	private int x, y, width, height;
	private boolean visible = false;
	private boolean enable = false;
	private int eventId;

	protected void onDraw(Graphics g, int pc, int x, int y) {}
	protected void onDrawOverlay(Graphics g, int pc, int x, int y) {}

	public void visible(boolean visible) { this.visible = visible; }
	public void enable(boolean enable) { this.enable = enable; }
	public boolean isVisible() { return visible; }
	public boolean isEnable() { return enable; }

	public void setPos(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	/** Whether it is enabled and (x, y), in its parent's coordinates, lies on it. */
	boolean takes(int x, int y) {
		return enable && Util.isHitRect(x, y, this.x, this.y, width, height);
	}

	public void setEventId(int id) { eventId = id; }

	/** The parent gets onEvent(this component's event id, v, 0). */
	public void sendEvent(int v) {
		if (parent != null) parent.onEvent(eventId, v, 0);
	}

	public void release() {
		if (parent != null) parent.remove(this);
		closeAll();
	}

	void draw(Graphics g, int ox, int oy) {
		if (!visible) return;
		int ax = ox + x, ay = oy + y;
		onDraw(g, getPc(), ax, ay);
		for (Component c : children.toArray(new Component[0])) c.draw(g, ax, ay);
		onDrawOverlay(g, getPc(), ax, ay);
	}
}
