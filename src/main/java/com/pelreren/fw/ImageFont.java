/*
 * Renders single characters into a one-cell bitmap with Android's Canvas and uploads each into a
 * fixed-size cell of one of several GL texture pages, remembering where it went. init builds the
 * pages and measures a monospace cell from the Paint, appendChar draws and uploads one character
 * using the GL object held by the given Graphics, and getFontValue returns the packed location for
 * later drawing. Cells fill row by row, page by page, and once the last page is full appendChar
 * returns false.
 */
package com.pelreren.fw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class ImageFont {
	private Image[] mFontCacheImages = null;
	private HashMap<Character, Integer> mFontMap;
	private Paint mPaint = null;
	private Paint.FontMetrics mFontMetrics = null;
	private Bitmap mFontBitmap = null;
	private Canvas mFontCanvas = null;
	private ByteBuffer mFontCacheByteBuffer;
	private int mFontWidth; // 文字サイズ幅
	private int mFontHeight; // 文字サイズ高さ
	/**
	 * Index of the next free cell in page mCurrentPage, counted row by row.
	 */
	private int mCurrentBlock = 0;
	private int mCurrentPage = 0;

	/**
	 * 画像を取得する
	 * 
	 * @param no
	 *            画像番号
	 * @return 画像オブジェクト
	 */
	public Image getImage(int no) {
		return mFontCacheImages[no];
	}

	/**
	 * 画像数の取得する
	 * 
	 * @return 画像数
	 */
	public int getImageLength() {
		return mFontCacheImages.length;
	}

	/**
	 * 初期値を設定する
	 * 
	 * @param gl
	 *            GL10オブジェクト
	 * @param chacheCanvasNum
	 *            キャッシュ用の画像数
	 * @param cacheWidth
	 *            キャッシュ用の画像幅
	 * @param cacheHeight
	 *            キャッシュ用の画像高さ
	 * @param fontSize
	 *            フォントサイズ
	 * @return true:成功、false:エラー
	 */
	public boolean init(GL10 gl, int chacheCanvasNum, int cacheWidth,
			int cacheHeight, int fontSize) {
		/* サーフェイスを解放 */
		release();
		/* 変数を初期化 */
		mPaint = new Paint();
		// Cell 0 of the first page stays blank, so the 0 that getFontValue returns for an unknown
		// character points at an empty cell.
		mCurrentBlock = 1; // 一個目は空にする
		mCurrentPage = 0;
		/* フォント管理用のキャンバスを作成 */
		mFontCacheImages = new Image[chacheCanvasNum];
		for (int i = 0; i < mFontCacheImages.length; i++) {
			mFontCacheImages[i] = new Image();
			mFontCacheImages[i].setGl(gl);
			mFontCacheImages[i].initWithSize(cacheWidth, cacheHeight);
		}
		/* Paintオブジェクトを初期化 */
		mPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(fontSize);
		mFontMetrics = mPaint.getFontMetrics();
		// The cell is as wide as a full-width space and as high as ascent plus descent plus one,
		// truncated.
		mFontWidth = Math.round(mPaint.measureText("　"));
		mFontHeight = (int) (Math.abs(mFontMetrics.ascent) + mFontMetrics.descent) + 1;
		/* フォント用キャンバス情報を設定 */
		mFontBitmap = Bitmap.createBitmap(mFontWidth, mFontHeight,
				Bitmap.Config.ARGB_8888);
		mFontCanvas = new Canvas(mFontBitmap);
		mFontMap = new HashMap<Character, Integer>();
		// Holds exactly one cell of 4-byte pixels; copyPixelsToBuffer refills it for each
		// character.
		mFontCacheByteBuffer = ByteBuffer.allocateDirect(mFontBitmap.getHeight()
				* mFontBitmap.getWidth() * 4); // ARGB 32bit
		Log.v("[ImageFont::init] 文字サイズは、" + mFontWidth + "/" + mFontHeight
				+ " です。");
		Log.v("[ImageFont::init] 最大文字数は、"
				+ ((cacheWidth / mFontWidth) * (cacheHeight / mFontHeight) * chacheCanvasNum)
				+ " です。");
		return true;
	}

	public void release() {
		if (mFontCacheImages != null) {
			for (int i = 0; i < mFontCacheImages.length; i++) {
				if (mFontCacheImages[i] != null) {
					mFontCacheImages[i].release();
					mFontCacheImages[i] = null;
				}
			}
		}
		if (mFontBitmap != null) {
			mFontBitmap.recycle();
			mFontBitmap = null;
		}
		if (mFontCanvas != null) {
			mFontCanvas = null;
		}
		if (mPaint != null) {
			mPaint = null;
		}
	}

	/**
	 * 文字画像をキャッシュに追加する
	 * 
	 * @param graphics
	 *            グラフィックオブジェクト
	 * @param ch
	 *            文字コード
	 * @return true:成功、false:エラー
	 */
	public boolean appendChar(Graphics graphics, char ch) {
		/* 容量がオーバーしているかチェック */
		if (mCurrentPage >= mFontCacheImages.length) {
			return false;
		}
		/* グラフィックオブジェクトを取得 */
		GL10 gl = graphics.getGl();
		Character mojiCode = new Character(ch);
		/* すでにキャッシュにあるかチェック */
		if (mFontMap.containsKey(mojiCode)) {
			// A duplicate returns true without using a cell.
			Log.v("[ImageFont::appendChar] " + ch + " すでにその文字は登録されています");
			return true;
		}
		/* フォントを描画する */
		mFontCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// The canvas was cleared to transparent just before, so only the black glyph pixels carry
		// alpha.
		mPaint.setColor(Color.BLACK);
		// A 24-pixel cell and a 12-pixel glyph give xOffset 6; the baseline sits at the ascent, so
		// the glyph top meets the cell top.
		int xOffset = (mFontWidth - Math.round(mPaint.measureText(ch + "")))
				/ 2; // xは中央に寄せる
		float yOffset = Math.abs(mFontMetrics.ascent); // yは上基準
		mFontCanvas.drawText(mojiCode.toString(), xOffset, yOffset, mPaint);
		/* GLに文字情報を追加する */
		mFontCacheByteBuffer.order(ByteOrder.nativeOrder());
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャマッピング
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		mFontBitmap.copyPixelsToBuffer(mFontCacheByteBuffer);
		// copyPixelsToBuffer advances the position, so it is rewound before glTexSubImage2D reads
		// the buffer.
		mFontCacheByteBuffer.position(0);
		/* フォント座標情報を計算して更新 */
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャマッピング
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		// Binding through Graphics keeps its texture cache in step with GL; the filter and wrap
		// settings below apply to this page.
		graphics.bindTexture(mFontCacheImages[mCurrentPage]);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		graphics.setTextureBlendMode(GL10.GL_BLEND);
		/* GLに文字を更新する */
		int page = (mFontCacheImages[mCurrentPage].getWidth() / mFontWidth);
		// page is cells per row: a 256-wide page with 24-pixel cells holds 10, so block 13 lands
		// at column 3, row 1, uploaded at x 72.
		int mx = mCurrentBlock % page;
		int my = mCurrentBlock / page;
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, mx * mFontWidth, my
				* mFontHeight, mFontWidth, mFontHeight, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, mFontCacheByteBuffer);
		// Packed as page<<16 | column<<8 | row, so column and row must stay below 256 to decode;
		// the example above gives 0x000103.
		mFontMap.put(mojiCode, (mCurrentPage << 16) |
				   (mx << 8) |
				   my);
		mCurrentBlock++;
		// With 256×256 pages and 24×28 cells, 10×9 = 90 cells fit, so after block 89 the next
		// character goes to cell 0 of the next page.
		if (mCurrentBlock >= (mFontCacheImages[mCurrentPage].getWidth() / mFontWidth)
				* (mFontCacheImages[mCurrentPage].getHeight() / mFontHeight)) {
			mCurrentBlock = 0;
			mCurrentPage++;
			if (mCurrentPage >= mFontCacheImages.length) {
				Log.w("[ImageFont::appendChar] 文字キャッシュが満タンになりました。");
			}
		}
		return true;
	}

	/**
	 * 文字コードからフォントオブジェクトを取得する
	 * 
	 * @param ch
	 *            文字コード
	 */
	public int getFontValue(char ch) {
		Character mojiCode = new Character(ch);
		if (!mFontMap.containsKey(mojiCode)) {
			return 0;
		}
		return mFontMap.get(mojiCode);
	}

	public int getFontWidth() {
		return mFontWidth;
	}

	public int getFontHeight() {
		return mFontHeight;
	}
}
