package com.pelreren.fw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture: empty at a given size, or made from a PNG. Pixels go up through GL10 calls.
 */
public class Image {
	private GL10 gl;
	private int texture;
	private int width;
	private int height;

	public void setGl(GL10 gl) {
		this.gl = gl;
	}

	/** An empty texture of w x h pixels. */
	public boolean initWithSize(int w, int h) {
		return upload(w, h, ByteBuffer.allocateDirect(w * h * 4));
	}

	/** A texture from the bytes of a PNG file; false when they are no image. */
	public boolean load(byte[] png) {
		Bitmap bmp = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
		if (bmp == null) return false;
		ByteBuffer pixels = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 4);
		pixels.order(ByteOrder.nativeOrder());
		bmp.copyPixelsToBuffer(pixels);
		pixels.position(0);
		boolean ok = upload(bmp.getWidth(), bmp.getHeight(), pixels);
		bmp.recycle();
		return ok;
	}

	private boolean upload(int w, int h, ByteBuffer pixels) {
		release();
		width = w;
		height = h;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		texture = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixels);
		return true;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getTexture() { return texture; }

	public void release() {
		if (texture != 0 && gl != null) {
			gl.glDeleteTextures(1, new int[] { texture }, 0);
		}
		texture = 0;
	}
}
