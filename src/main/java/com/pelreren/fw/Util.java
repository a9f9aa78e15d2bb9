package com.pelreren.fw;

import java.util.Random;

/**
 * Bit flags, hit tests, random numbers, time splitting and the 12-bit fixed point that Mover
 * uses (4096 is 1.0).
 */
public class Util {
	private static final Random random = new Random();

	public static boolean isBitOn(int value, int bit) {
		return (value & (1 << bit)) != 0;
	}

	public static int bitOn(int value, int bit) {
		return value | (1 << bit);
	}

	public static int bitOff(int value, int bit) {
		return value & ~(1 << bit);
	}

	/** (sx, sy) is the top-left corner and (ex, ey) the bottom-right one, which lies outside. */
	public static boolean isHit(int x, int y, int sx, int sy, int ex, int ey) {
		return x >= sx && x < ex && y >= sy && y < ey;
	}

	public static boolean isHitRect(int x, int y, int rx, int ry, int w, int h) {
		return isHit(x, y, rx, ry, rx + w, ry + h);
	}

	/** The anchor moves the rectangle as drawString's does: 0x40 or 0x20 across, 4 or 2 down. */
	public static boolean isHitRectEx(int x, int y, int rx, int ry, int w, int h, int anchor) {
		if ((anchor & 0x20) != 0) rx -= w;
		else if ((anchor & 0x40) != 0) rx -= w / 2;
		if ((anchor & 0x02) != 0) ry -= h;
		else if ((anchor & 0x04) != 0) ry -= h / 2;
		return isHitRect(x, y, rx, ry, w, h);
	}

	/** 0 to n - 1. */
	public static int getRand(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** min to max, both included. */
	public static int getRand(int min, int max) {
		return min + getRand(max - min + 1);
	}

	/** The clock in milliseconds, cut to an int: only differences between two readings count. */
	public static int currentTimeMillis() {
		return (int) System.currentTimeMillis();
	}

	public static int getHourFromTime(int ms) {
		return ms / 3600000;
	}

	public static int getMinuteFromTime(int ms) {
		return ms / 60000 % 60;
	}

	public static int getSecondsFromTime(int ms) {
		return ms / 1000 % 60;
	}

	public static int intToFx32(int v) {
		return v << 12;
	}

	public static int getFx32Whole(int fx) {
		return fx >> 12;
	}

	public static short fx32ToFx16(int fx) {
		return (short) fx;
	}

	public static int getFx16Mul(short a, short b) {
		return (a * b) >> 12;
	}
}
