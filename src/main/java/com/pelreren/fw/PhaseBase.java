package com.pelreren.fw;

import com.pelreren.app.PhaseFactory;

/**
 * A screen. entry opens a child phase on top of this one, which then takes the input;
 * changePhase replaces this phase in its parent (65535 closes it).
 */
public abstract class PhaseBase extends Node {
	PhaseBase child;

	protected boolean onKeyDown(int key) { return false; }
	protected void onSuspend() {}
	protected void onResume() {}
	protected void onDraw(Graphics g, int pc) {}
	protected void onDrawOverlay(Graphics g, int pc) {}

	/** Opens the phase that PhaseFactory makes for id as the child of this one. */
	public void entry(int id) {
		PhaseBase p = PhaseFactory.createPhase(id);
		if (p == null) return;
		if (child != null) child.close();
		open(p);
	}

	void open(PhaseBase p) {
		child = p;
		p.parent = this;
		p.core = core;
		p.onOpen();
	}

	/** Replaces this phase with the one for id, after the transition that setTransition chose. */
	public void changePhase(int id) {
		core.requestPhase(this, id);
	}

	void close() {
		if (child != null) child.close();
		child = null;
		closeAll();
	}

	PhaseBase top() {
		return child != null ? child.top() : this;
	}

	@Override
	void proc() {
		super.proc();
		if (child != null) child.proc();
	}

	void suspend(boolean suspend) {
		if (suspend) onSuspend(); else onResume();
		if (child != null) child.suspend(suspend);
	}

	void draw(Graphics g) {
		onDraw(g, getPc());
		for (Component c : children.toArray(new Component[0])) c.draw(g, 0, 0);
		if (child != null) child.draw(g);
		onDrawOverlay(g, getPc());
	}
}
