package com.pelreren.fw;

/**
 * Every coordinate, including texture positions, is multiplied by POWER: sx 10 draws at 20.
 * drawImageFont is not overridden and stays unscaled. drawRect is scaled through drawLine.
 */
public class GraphicsEx extends Graphics {

	private static final int POWER = 2;

	/**
	 * 描画
	 * @param image 描画対象の画像
	 * @param sx 描画位置(x)
	 * @param sy 描画位置(y)
	 * @param sw 描画位置(width)
	 * @param sh 描画位置(height)
	 * @param dx テクスチャ内の位置(x)
	 * @param dy テクスチャ内の位置(y)
	 * @param dw テクスチャ内の位置(width)
	 * @param dh テクスチャ内の位置(height)
	 * @param flipX xの反転有無
	 * @param flipY yの反転有無
	 */
	@Override
	public void drawImage(Image image, int sx, int sy, int sw, int sh, int dx,
			int dy, int dw, int dh, boolean flipX, boolean flipY) {
		// Texture positions are scaled too, so the source image must be laid out at POWER times
		// logical size.
		super.drawImage(image, sx * POWER, sy * POWER, sw * POWER, sh * POWER,
				dx * POWER, dy * POWER, dw * POWER, dh * POWER, flipX, flipY);
	}

	/**
	 * 線の描画をする
	 * @param sx 開始位置(x)
	 * @param sy 開始位置(y)
	 * @param dx 終了位置(x)
	 * @param dy 終了位置(y)
	 */
	@Override
	public void drawLine(int sx, int sy, int dx, int dy) {
		super.drawLine(sx * POWER, sy * POWER, dx * POWER, dy * POWER);
	}

	@Override
	public void fillRect(int sx, int sy, int w, int h) {
		super.fillRect(sx * POWER, sy * POWER, w * POWER, h * POWER);
	}
}
