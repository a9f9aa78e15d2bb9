/*
 * Holds a start corner (sx, sy) and an end corner (ex, ey) as public mutable fields. Every
 * constructor and both set forms go through set(int, int, int, int).
 */
package com.pelreren.app.component;

public class Range {
	public int sx, sy;
	public int ex, ey;
	
	public Range() {
		set(0, 0, 0, 0);
	}
	
	public Range(int sx, int sy, int ex, int ey) {
		set(sx, sy, ex, ey);
	}
	
	public Range(Range r) {
		set(r.sx, r.sy, r.ex, r.ey);
	}
	
	public void set(int sx, int sy, int ex, int ey) {
		this.sx = sx;
		this.sy = sy;
		this.ex = ex;
		this.ey = ey;
	}
	
	void set(Range r) {
		set(r.sx, r.sy, r.ex, r.ey);
	}
}
