/*
 * Draws textured quads, glyph quads, lines and filled rectangles through OpenGL ES 1.x calls,
 * converting every pixel value to 16.16 fixed point by multiplying by FIXED_ONE. init must run
 * first to allocate the direct buffers, and update must hand over the GL object before any draw,
 * because every draw goes through mGl. Each draw fills the shared vertex, texture-coordinate and
 * colour arrays, copies them into the direct buffers and ends with glDrawArrays. Blend factors,
 * texture environment mode and bound texture are cached so repeated draws skip identical GL state
 * changes, and update clears those caches.
 */
package com.pelreren.fw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 描画用クラス
 *
 */
public class Graphics {
	/**
	 * 1.0 and 0.5 in 16.16 fixed point (65536 and 32768); a pixel value multiplied by FIXED_ONE
	 * overflows int once it reaches 32768.
	 */
	public static final int FIXED_ONE = 1 << 16;
	public static final int FIXED_HALF = 1 << 15;
	/**
	 * Scratch arrays reused by every draw: four corners in triangle-strip order (x1,y1), (x2,y1),
	 * (x1,y2), (x2,y2), and colours of which only slots 0 to 3 are ever sent to GL.
	 */
	private int[] mTexCoords = new int[8];
	private int[] mSquareVertices = new int[8];
	private int[] mSquareColors = new int[16];

	private int mCurrentColorRed;
	private int mCurrentColorGreen;
	private int mCurrentColorBlue;
	private int mCurrentAlpha;
	private IntBuffer mVertexBuffer; /* 頂点バッファ */
	private IntBuffer mTextureBuffer; /* テクスチャバッファ */
	/**
	 * GL reads these when glDrawArrays runs, so they are direct buffers in native byte order, each
	 * sized for 8 ints.
	 */
	private ByteBuffer mVbb;
	private ByteBuffer mTbb;
	private GL10 mGl;
	/**
	 * Last values sent to GL; -1 marks the state as unknown so the next request is passed through.
	 */
	private int mBlendMode;
	private int mSrcBlend;
	private int mDstBlend;
	private int mTextureCache;

	/**
	 * 初期化処理
	 */
	public boolean init() {
		setColor(0xFFFFFF);
		setAlpha(255);
		/* バッファ初期化 */
		mVbb = ByteBuffer.allocateDirect(8 * 4); // (# of coordinate values *
		// 4
		// bytes per int)
		mTbb = ByteBuffer.allocateDirect(8 * 4);
		mVbb.order(ByteOrder.nativeOrder());
		mTbb.order(ByteOrder.nativeOrder());
		mBlendMode = -1;
		mSrcBlend = -1;
		mDstBlend = -1;
		mTextureCache = -1;
		return true;
	}

	/**
	 * 更新処理
	 * @param gl GLオブジェクト
	 */
	public void update(GL10 gl) {
		// A new GL object may hold different state, so the caches are reset and the next blend,
		// texture-mode and bind requests reach GL.
		mGl = gl;
		mBlendMode = -1;
		mSrcBlend = -1;
		mDstBlend = -1;
		mTextureCache = -1;
	}

	public GL10 getGl() {
		return mGl;
	}

	/**
	 * 描画色を設定
	 * @param color 色コード
	 */
	public void setColor(int color) {
		// Expects 0xRRGGBB and ignores bits above 24; each byte becomes a fixed-point fraction,
		// e.g. 0x80 gives 65536*128/255 = 32896 (about 0.502).
		mCurrentColorRed = color >> 16 & 0xFF; // 高位バイト
		mCurrentColorGreen = color >> 8 & 0xFF;
		mCurrentColorBlue = color >> 0 & 0xFF; // 低位バイト
		mSquareColors[0] = mSquareColors[4] = mSquareColors[8] = mSquareColors[12] = FIXED_ONE
				* mCurrentColorRed / 255;
		mSquareColors[1] = mSquareColors[5] = mSquareColors[9] = mSquareColors[13] = FIXED_ONE
				* mCurrentColorGreen / 255;
		mSquareColors[2] = mSquareColors[6] = mSquareColors[10] = mSquareColors[14] = FIXED_ONE
				* mCurrentColorBlue / 255;
	}

	/**
	 * アルファ値を設定
	 * @param alpha アルファ値
	 */
	public void setAlpha(int alpha) {
		mCurrentAlpha = alpha;
		mSquareColors[3] = mSquareColors[7] = mSquareColors[11] = mSquareColors[15] = FIXED_ONE
				* mCurrentAlpha / 255;
	}

	/**
	 * イメージを描画する
	 * @param image 描画対象
	 * @param sx 描画位置(x)
	 * @param sy 描画位置(y)
	 * @param sw 描画位置(width)
	 * @param sh 描画位置(height)
	 * @param dx テクスチャ位置(x)
	 * @param dy テクスチャ位置(y)
	 * @param dw テクスチャ位置(width)
	 * @param dh テクスチャ位置(height)
	 * @param flipX 左右反転の有無
	 * @param flipY 上下反転の有無
	 */
	public void drawImage(Image image, int sx, int sy, int sw, int sh, int dx,
			int dy, int dw, int dh, boolean flipX, boolean flipY) {
		// Source rectangle divided by image size in fixed point: dx=32, dw=16 on a 128-pixel-wide
		// image gives tu1=16384 (0.25) and tu2=24576 (0.375).
		int tu1 = FIXED_ONE * dx / image.getWidth();
		int tu2 = FIXED_ONE * (dx + dw) / image.getWidth();
		int tv1 = FIXED_ONE * dy / image.getHeight();
		int tv2 = FIXED_ONE * (dy + dh) / image.getHeight();
		// The quad grows by half a pixel on each side: sx=10, sw=20 spans 9.5 to 30.5, i.e. 622592
		// to 1998848.
		mSquareVertices[0] = FIXED_ONE * sx + 0 - FIXED_HALF;
		mSquareVertices[1] = FIXED_ONE * sy + 0 - FIXED_HALF;
		mSquareVertices[2] = FIXED_ONE * (sx + sw) + 0 + FIXED_HALF;
		mSquareVertices[3] = FIXED_ONE * sy + 0 - FIXED_HALF;
		mSquareVertices[4] = FIXED_ONE * sx + 0 - FIXED_HALF;
		mSquareVertices[5] = FIXED_ONE * (sy + sh) + 0 + FIXED_HALF;
		mSquareVertices[6] = FIXED_ONE * (sx + sw) + 0 + FIXED_HALF;
		mSquareVertices[7] = FIXED_ONE * (sy + sh) + 0 + FIXED_HALF;
		// Flipping swaps which source edge lands on which corner; u values sit in even slots and v
		// values in odd slots, paired to the vertex order above.
		mTexCoords[4] = mTexCoords[0] = !flipX ? tu1 : tu2; // u1
		mTexCoords[6] = mTexCoords[2] = !flipX ? tu2 : tu1; // u2
		mTexCoords[3] = mTexCoords[1] = !flipY ? tv1 : tv2; // v1
		mTexCoords[7] = mTexCoords[5] = !flipY ? tv2 : tv1; // v2
		/* 頂点バッファを設定 */
		mVertexBuffer = mVbb.asIntBuffer();
		// asIntBuffer gives a fresh view at position 0 over the shared bytes; after put,
		// position(0) rewinds so GL reads from the first vertex.
		mVertexBuffer.put(mSquareVertices); /* 頂点バッファ */
		mVertexBuffer.position(0);
		/* テクスチャバッファを設定 */
		mTextureBuffer = mTbb.asIntBuffer();
		mTextureBuffer.put(mTexCoords);
		mTextureBuffer.position(0);
		bindTexture(image);
		mGl.glVertexPointer(2, GL10.GL_FIXED, 0, mVertexBuffer);
		// Every channel gets the alpha fraction, so under GL_MODULATE the texel is scaled by alpha
		// and the RGB from setColor is not used here.
		mGl.glColor4x(mSquareColors[3], mSquareColors[3], mSquareColors[3],
				mSquareColors[3]);
		mGl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		mGl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);
		setBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		setTextureBlendMode(GL10.GL_MODULATE);
		// Clears any translation left by drawLine or fillRect, since these vertices are already
		// absolute.
		mGl.glLoadIdentity();
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * イメージ文字を描画する
	 * @param image 描画対象
	 * @param sx 描画位置(x)
	 * @param sy 描画位置(y)
	 * @param sw 描画位置(width)
	 * @param sh 描画位置(height)
	 * @param dx テクスチャ位置(x)
	 * @param dy テクスチャ位置(y)
	 * @param dw テクスチャ位置(width)
	 * @param dh テクスチャ位置(height)
	 * @param flipX 左右反転の有無
	 * @param flipY 上下反転の有無
	 */
	public void drawImageFont(Image image, int sx, int sy, int sw, int sh,
			int dx, int dy, int dw, int dh, boolean flipX, boolean flipY) {
		int tu1 = FIXED_ONE * dx / image.getWidth();
		int tu2 = FIXED_ONE * (dx + dw) / image.getWidth();
		int tv1 = FIXED_ONE * dy / image.getHeight();
		int tv2 = FIXED_ONE * (dy + dh) / image.getHeight();
		mSquareVertices[0] = FIXED_ONE * sx + 0;
		mSquareVertices[1] = FIXED_ONE * sy + 0;
		mSquareVertices[2] = FIXED_ONE * (sx + sw) + 0;
		mSquareVertices[3] = FIXED_ONE * sy + 0;
		mSquareVertices[4] = FIXED_ONE * sx + 0;
		mSquareVertices[5] = FIXED_ONE * (sy + sh) + 0;
		mSquareVertices[6] = FIXED_ONE * (sx + sw) + 0;
		mSquareVertices[7] = FIXED_ONE * (sy + sh) + 0;
		mTexCoords[4] = mTexCoords[0] = !flipX ? tu1 : tu2; // u1
		mTexCoords[6] = mTexCoords[2] = !flipX ? tu2 : tu1; // u2
		mTexCoords[3] = mTexCoords[1] = !flipY ? tv1 : tv2; // v1
		mTexCoords[7] = mTexCoords[5] = !flipY ? tv2 : tv1; // v2
		/* 頂点バッファを設定 */
		mVertexBuffer = mVbb.asIntBuffer();
		mVertexBuffer.put(mSquareVertices); /* 頂点バッファ */
		mVertexBuffer.position(0);
		/* テクスチャバッファを設定 */
		mTextureBuffer = mTbb.asIntBuffer();
		mTextureBuffer.put(mTexCoords);
		mTextureBuffer.position(0);
		bindTexture(image);
		mGl.glVertexPointer(2, GL10.GL_FIXED, 0, mVertexBuffer);
		// Under GL_BLEND a black texel keeps the fragment colour and its alpha scales coverage, so
		// ImageFont's black glyphs take the current colour.
		mGl.glColor4x(mSquareColors[0], mSquareColors[1], mSquareColors[2],
				mSquareColors[3]);
		mGl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		mGl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);
		setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		setTextureBlendMode(GL10.GL_BLEND);
		mGl.glLoadIdentity();
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * 直線を描画する
	 * @param sx 開始位置(x)
	 * @param sy 開始位置(y)
	 * @param dx 終了位置(x)
	 * @param dy 終了位置(y)
	 */
	public void drawLine(int sx, int sy, int dx, int dy) {
		// Vertices run from (0,0) to (dx-sx, dy-sy) and glTranslatex below moves them to the start
		// point; only these two of the eight uploaded ints pairs are drawn.
		mSquareVertices[0] = 0;
		mSquareVertices[1] = 0;
		mSquareVertices[2] = FIXED_ONE * (dx - sx) + 0;
		mSquareVertices[3] = FIXED_ONE * (dy - sy) + 0;
		/* 頂点バッファを設定 */
		mVertexBuffer = mVbb.asIntBuffer();
		mVertexBuffer.put(mSquareVertices); /* 頂点バッファ */
		mVertexBuffer.position(0);
		mGl.glColor4x(mSquareColors[0], mSquareColors[1], mSquareColors[2],
				mSquareColors[3]);
		setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		bindTexture(null);
		setTextureBlendMode(GL10.GL_MODULATE);
		mGl.glVertexPointer(2, GL10.GL_FIXED, 0, mVertexBuffer);
		mGl.glLineWidthx(FIXED_ONE);
		mGl.glLoadIdentity();
		mGl.glTranslatex(sx * FIXED_ONE, sy * FIXED_ONE, 0);
		mGl.glDrawArrays(GL10.GL_LINES, 0, 2);
	}

	/**
	 * 矩形を描画する
	 * @param sx 描画開始位置(x)
	 * @param sy 描画開始位置(y)
	 * @param w 幅
	 * @param h 高さ
	 */
	public void drawRect(int sx, int sy, int w, int h) {
		drawLine(sx, sy, sx + w, sy);
		drawLine(sx, sy + h, sx + w, sy + h);
		drawLine(sx, sy, sx, sy + h);
		drawLine(sx + w, sy, sx + w, sy + h);
	}

	/**
	 * 塗つぶし矩形を描画する
	 * @param sx 描画開始位置(x)
	 * @param sy 描画開始位置(y)
	 * @param w 幅
	 * @param h 高さ
	 */
	public void fillRect(int sx, int sy, int w, int h) {
		mSquareVertices[0] = 0;
		mSquareVertices[1] = 0;
		mSquareVertices[2] = FIXED_ONE * w + 0;
		mSquareVertices[3] = 0;
		mSquareVertices[4] = 0;
		mSquareVertices[5] = FIXED_ONE * h + 0;
		mSquareVertices[6] = FIXED_ONE * w + 0;
		mSquareVertices[7] = FIXED_ONE * h + 0;
		/* 頂点バッファを設定 */
		mVertexBuffer = mVbb.asIntBuffer();
		mVertexBuffer.put(mSquareVertices); /* 頂点バッファ */
		mVertexBuffer.position(0);
		setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glVertexPointer(2, GL10.GL_FIXED, 0, mVertexBuffer);
		mGl.glColor4x(mSquareColors[0], mSquareColors[1], mSquareColors[2],
				mSquareColors[3]);
		bindTexture(null);
		setTextureBlendMode(GL10.GL_MODULATE);
		mGl.glLoadIdentity();
		mGl.glTranslatex(sx * FIXED_ONE, sy * FIXED_ONE, 0);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * ブレンド関数を設定する
	 * @param src src
	 * @param dst dst
	 */
	public void setBlendFunc(int src, int dst) {
		// GL is called only when either factor differs from the cached pair.
		if (mSrcBlend != src || mDstBlend != dst) {
			mGl.glBlendFunc(src, dst);
			mSrcBlend = src;
			mDstBlend = dst;
		}
	}

	/**
	 * テクスチャブレンドモードを設定する
	 * @param blendmode ブレンドモード
	 */
	public void setTextureBlendMode(int blendmode) {
		if (mBlendMode != blendmode) {
			mGl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					blendmode);
			mBlendMode = blendmode;
		}
	}

	/**
	 * テクスチャをバインド
	 * @param image
	 */
	public void bindTexture(Image image) {
		// null maps to texture name 0, so untextured draws unbind; the cache compares names, so
		// images sharing a name share one binding.
		int textureCache = 0;
		if (image != null)
			textureCache = image.getTexture();
		/* バインドされていなかったらバインドする */
		if (mTextureCache != textureCache) {
			mTextureCache = textureCache;
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureCache);
		}
	}
}
