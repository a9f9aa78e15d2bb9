package com.pelreren.app.component;

/**
 * A pair of ints, also used as a range: min() is x and max() is y.
 */
public class Point2 {
	public int x, y;

	public Point2() {
	}

	public Point2(int x, int y) {
		set(x, y);
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int min() { return x; }
	public int max() { return y; }
}
