package com.pelreren.app.tools;

import com.pelreren.fw.Graphics;
import com.pelreren.fw.Image;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * An image cut into patterns, and animations made of them. Its table is text, a line each:
 * "p x y w h [dx dy]" is the next pattern (a rectangle of the image in logical pixels, drawn
 * with its corner at x + dx, y + dy), "a p[:ticks] p[:ticks] ..." the next animation, whose
 * frames each last the ticks given (1 if none). What follows # is a note.
 */
public class Slice {
	private final Image image;
	private final ArrayList<int[]> patterns = new ArrayList<int[]>();
	/** each animation: pattern, ticks, pattern, ticks, ... */
	private final ArrayList<int[]> animes = new ArrayList<int[]>();

	public Slice(Image image, byte[] table) {
		this.image = image;
		if (table == null) return;
		for (String line : new String(table, StandardCharsets.UTF_8).split("\r?\n")) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			if (f[0].equals("p")) {
				int[] p = new int[6];
				for (int i = 1; i < f.length && i <= 6; i++) p[i - 1] = Integer.parseInt(f[i]);
				patterns.add(p);
			} else if (f[0].equals("a")) {
				int[] a = new int[(f.length - 1) * 2];
				for (int i = 1; i < f.length; i++) {
					String[] pt = f[i].split(":");
					a[(i - 1) * 2] = Integer.parseInt(pt[0]);
					a[(i - 1) * 2 + 1] = pt.length > 1 ? Integer.parseInt(pt[1]) : 1;
				}
				animes.add(a);
			}
		}
	}

	Image getImage() {
		return image;
	}

	public void drawPattern(Graphics g, int pattern, int x, int y, int flag) {
		if (pattern < 0 || pattern >= patterns.size() || image.getWidth() == 0) return;
		int[] p = patterns.get(pattern);
		g.drawImage(image, x + p[4], y + p[5], p[2], p[3], p[0], p[1], p[2], p[3], false, false);
	}

	/** Ticks the animation lasts: the sum of its frames' ticks. */
	public int getAnimeLength(int anime) {
		if (anime < 0 || anime >= animes.size()) return 0;
		int[] a = animes.get(anime);
		int len = 0;
		for (int i = 1; i < a.length; i += 2) len += a[i];
		return len;
	}

	/** frame is a tick count or a frame index; the animation loops over it. */
	public void drawAnime(Graphics g, int anime, int x, int y, int frame, int flag) {
		int len = getAnimeLength(anime);
		if (len > 0) drawAt(g, anime, x, y, ((frame % len) + len) % len);
	}

	public void drawAnime(Graphics g, int anime, int x, int y, int frame, boolean flag) {
		drawAnime(g, anime, x, y, frame, 0);
	}

	/** As drawAnime, but past its end the animation holds its last frame. */
	public void drawAnimeNoLoop(Graphics g, int anime, int x, int y, int frame, int flag) {
		int len = getAnimeLength(anime);
		if (len > 0) drawAt(g, anime, x, y, Math.max(0, Math.min(frame, len - 1)));
	}

	private void drawAt(Graphics g, int anime, int x, int y, int tick) {
		int[] a = animes.get(anime);
		for (int i = 0; i < a.length; i += 2) {
			tick -= a[i + 1];
			if (tick < 0) {
				drawPattern(g, a[i], x, y, 0);
				return;
			}
		}
	}

	public void release() {
		if (image != null) image.release();
	}
}
