package com.pelreren.fw;

import java.util.ArrayList;

/**
 * What phases and components share: the core, the state (pc) that onProc gets, the child
 * components, and the routing of touches to the topmost enabled component under them.
 */
public abstract class Node {
	public Core core;

	Node parent;
	final ArrayList<Component> children = new ArrayList<Component>();
	private int pc;

	protected void onOpen() {}
	protected void onClose() {}
	protected void onProc(int pc) {}
	protected boolean onEvent(int eventId, int wParam, int lParam) { return false; }
	protected boolean onTap(int x, int y) { return false; }
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) { return false; }
	protected boolean onFrick(int dx, int dy) { return false; }

	public void gotoPc(int pc) { this.pc = pc; }
	public void joinPc(int pc) { this.pc = pc; }
	public int getPc() { return pc; }

	/** Opens the component at once: callers use what its onOpen made right after add. */
	public void add(Component c) {
		if (children.contains(c)) return;
		c.parent = this;
		c.core = core;
		children.add(c);
		c.onOpen();
	}

	public void remove(Component c) {
		if (children.remove(c)) c.parent = null;
	}

	/** Each tick: this node's onProc, then its enabled components'. */
	void proc() {
		onProc(pc);
		for (Component c : new ArrayList<Component>(children)) {
			if (c.isEnable() && c.parent == this) c.proc();
		}
	}

	void closeAll() {
		for (Component c : new ArrayList<Component>(children)) c.closeAll();
		children.clear();
		onClose();
	}

	/** The topmost enabled component under (x, y), local to this node, or this node itself. */
	Node find(int x, int y, int[] origin) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Component c = children.get(i);
			if (c.takes(x, y)) {
				origin[0] += c.getX();
				origin[1] += c.getY();
				return c.find(x - c.getX(), y - c.getY(), origin);
			}
		}
		return this;
	}

	/** A tap goes to the topmost enabled component under it, then down to those below. */
	boolean tap(int x, int y) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Component c = children.get(i);
			if (c.takes(x, y) && c.tap(x - c.getX(), y - c.getY())) {
				return true;
			}
		}
		return onTap(x, y);
	}
}
