package com.pelreren.fw;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelreren.app.AppConfig;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface and its renderer. Touches and keys are queued as messages for the next
 * tick; each frame runs the ticks that are due at AppConfig.FPS and draws once.
 */
public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private static final int SCREEN_W = 640;
	private static final int SCREEN_H = 960;

	CoreEx core;
	private GraphicsEx graphics;
	private String userAgent = "";
	private final ArrayList<Object[]> events = new ArrayList<Object[]>();
	private GL10 gl;
	private int surfaceW = SCREEN_W, surfaceH = SCREEN_H;
	private long startTime = -1;
	private long ticks;

	public GLView(Context context) {
		super(context);
		setRenderer(this);
		setFocusableInTouchMode(true);
	}

	/** Logical size of the game (320x480); makes the core and the graphics. */
	public void init(int width, int height) {
		core = new CoreEx();
		core.view = this;
		graphics = new GraphicsEx();
		graphics.init();
	}

	public void setUserAgent(String ua) { userAgent = ua; }
	public String getUserAgent() { return userAgent; }

	public void resume() {
		onResume();
		core.suspend(false);
	}

	public void pause() {
		core.suspend(true);
		onPause();
	}

	/** The game ends: every phase closes. */
	public void finish() {
		core.finish();
	}

	/** Scissor in the 640x960 space; GL counts rows from the bottom. */
	public void setScreenClip(int x, int y, int w, int h) {
		if (gl == null) return;
		if (x <= 0 && y <= 0 && w >= SCREEN_W && h >= SCREEN_H) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			return;
		}
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		gl.glScissor(x * surfaceW / SCREEN_W, (SCREEN_H - y - h) * surfaceH / SCREEN_H,
				w * surfaceW / SCREEN_W, h * surfaceH / SCREEN_H);
	}

	void queueEvent(int msg, int wParam, int lParam, Object obj) {
		synchronized (events) {
			events.add(new Object[] { msg, wParam, lParam, obj });
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int x = (int) e.getX() * SCREEN_W / surfaceW;
		int y = (int) e.getY() * SCREEN_H / surfaceH;
		int pos = (x & 0xFFFF) | ((y & 0xFFFF) << 16);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: queueEvent(Core.MSG_TOUCH_DOWN, pos, 0, null); break;
		case MotionEvent.ACTION_MOVE: queueEvent(Core.MSG_TOUCH_MOVE, pos, 0, null); break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: queueEvent(Core.MSG_TOUCH_UP, pos, 0, null); break;
		}
		return true;
	}

	/** The back key is key 1, the menu key key 0. */
	private static int gameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: return 1;
		case KeyEvent.KEYCODE_MENU: return 0;
		}
		return -1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		if (key < 0) return super.onKeyDown(keyCode, event);
		if (event.getRepeatCount() == 0) queueEvent(Core.MSG_KEY_DOWN, key, 0, null);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		if (key < 0) return super.onKeyUp(keyCode, event);
		queueEvent(Core.MSG_KEY_UP, key, 0, null);
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		graphics.update(gl);
		core.start(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceW = width;
		surfaceH = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, SCREEN_W, SCREEN_H, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		this.gl = gl;
		long now = SystemClock.uptimeMillis();
		if (startTime < 0) startTime = now;
		long due = (now - startTime) * AppConfig.FPS / 1000 + 1;
		// after a long stall the game goes on from now instead of catching up
		if (due - ticks > AppConfig.FPS) ticks = due - 1;
		while (ticks < due && core.isRunning()) {
			ArrayList<Object[]> batch;
			synchronized (events) {
				batch = new ArrayList<Object[]>(events);
				events.clear();
			}
			core.tick(batch);
			ticks++;
		}
		graphics.update(gl);
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		core.draw(graphics);
	}
}
