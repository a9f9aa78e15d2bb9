package com.pelreren.fw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelreren.app.AppMain;
import com.pelreren.app.component.Point2;
import com.pelreren.app.component.SkeletonBase;
import com.pelreren.app.component.SkeletonBoard;
import com.pelreren.app.component.SkeletonSystem;
import com.pelreren.app.tools.Mover;
import com.pelreren.stub.StubGL;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The device's part for tests and the launcher: starts MainActivityForGoogleSega, drives its
 * GLView's renderer with the stand-in GL at 30 ticks a second, and feeds touches and keys in the
 * game's 320x480 coordinates. Activities the game starts are started as the device would.
 */
public class Game {
	public final StubGL gl = new StubGL();
	public ActivityController<MainActivityForGoogleSega> controller;
	public GLView view;
	/** The activities the game started, in order. */
	public final java.util.List<Intent> started = new java.util.ArrayList<Intent>();
	private long tick;

	public Game launch() {
		// the device's media: every sound lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(MainActivityForGoogleSega.class).setup();
		attach();
		return this;
	}

	private void attach() {
		view = (GLView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		view.onSurfaceCreated(gl.gl(), null);
		view.onSurfaceChanged(gl.gl(), 640, 960);
		view.onDrawFrame(gl.gl());
	}

	public Core core() { return view.core; }
	public AppMain app() { return view.core.getApp(); }
	public boolean running() { return view.core.isRunning(); }

	/** The phase that takes the input now. */
	public PhaseBase phase() {
		return view.core.isRunning() ? ((PhaseBase) app()).top() : null;
	}

	/** The first component of the class under node. */
	public static <T> T child(Node node, Class<T> cls) {
		for (Component c : node.children) if (cls.isInstance(c)) return cls.cast(c);
		return null;
	}

	/** Taps stage index i on the challenge select, its icon scrolled into view. */
	public Game tapStage(int i) {
		int x = i * 100 + child(phase(), com.pelreren.app.component.Scroller.class).getScrollX() + 50;
		if (x < 0 || x >= 320) throw new IllegalStateException("stage " + i + " is off screen at " + x);
		return tap(x, 150);
	}

	/** Marks the full game as bought, as only a test may. */
	public static void setPaid(boolean paid) {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("billing", 0)
				.edit().putBoolean("subscribed", paid).commit();
	}

	/** A private field of obj or of its superclasses. */
	public static Object field(Object obj, String name) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The board of the game screen. */
	public SkeletonBoard board() {
		return child(child(phase(), SkeletonSystem.class), SkeletonBoard.class);
	}

	/** Taps a cell of the board (the board lies at 1,40 in the game screen). */
	public Game tapCell(int x, int y) {
		Point2 off = (Point2) field(board(), "mFieldDrawOffset");
		return tap(1 + off.x + x * 26 + 13, 40 + off.y + y * 26 + 13);
	}

	/**
	 * Fills every run of the board by taps as a player does: its first cell, the direction, then
	 * its word in the hint window.
	 */
	public Game solve() {
		return solve(Integer.MAX_VALUE);
	}

	/** Fills the first words runs only. */
	public Game solve(int words) {
		SkeletonBoard board = board();
		int[][] f = (int[][]) field(board, "mField");
		for (int dir = 0; dir < 2; dir++) {
			for (int y = 0; y < 12; y++) {
				for (int x = 0; x < 12; x++) {
					int px = dir == 0 ? x - 1 : x, py = dir == 0 ? y : y - 1;
					if (!open(f, x, y) || open(f, px, py)) continue;
					StringBuilder word = new StringBuilder();
					for (int i = 0; open(f, dir == 0 ? x + i : x, dir == 0 ? y : y + i); i++) {
						word.append(SkeletonBase.getCellAnswer(f[dir == 0 ? x + i : x][dir == 0 ? y : y + i]));
					}
					if (word.length() >= 2 && words-- > 0) place(board, x, y, dir == 0 ? 1 : 2, word.toString());
				}
			}
		}
		return this;
	}

	private static boolean open(int[][] f, int x, int y) {
		return x >= 0 && y >= 0 && x < 12 && y < 12 && SkeletonBase.getCellType(f[x][y]) == 1;
	}

	/** mode 1 across, 2 down. A word that its crossings already filled is left as it is. */
	private void place(SkeletonBoard board, int x, int y, int mode, String word) {
		// the number pad's hint key closes a hint window that could cover the cell
		if (board.isHintWindowVisible()) tap(232, 456).wait(10);
		tapCell(x, y).wait(10);
		for (int i = 0; i < 2 && (Integer) field(board, "mHintWinMode") != mode; i++) tapCell(x, y).wait(10);
		Point2 range = (Point2) field(board, "mHintCurrentRange");
		String[] words = (String[]) field(board, "mHintWords");
		int[] data = (int[]) field(board, "mHintData");
		for (int i = range.min(); i <= range.max(); i++) {
			if (words[i].equals(word) && SkeletonBoard.getHintUse(data[i]) == 0) {
				Mover mover = (Mover) field(board, "mMvr");
				tap(1 + mover.getX() + 70, 40 + mover.getY() + 34 + (i - range.min()) * 29 + 14).wait(10);
				return;
			}
		}
	}

	/** Runs n ticks, one frame each, starting what the game started. */
	public Game wait(int n) {
		for (int i = 0; i < n; i++) {
			tick++;
			long next = (tick * 1000 + 29) / 30;
			long prev = ((tick - 1) * 1000 + 29) / 30;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next - prev));
			if (controller.get().isFinishing()) {
				if (!follow()) return this;
			} else {
				view.onDrawFrame(gl.gl());
			}
		}
		return this;
	}

	/** After the game activity finished: launches what it started; false when nothing. */
	private boolean follow() {
		Activity act = controller.get();
		Intent next = shadowOf(act).getNextStartedActivity();
		controller.pause().stop().destroy();
		if (next != null) started.add(next);
		while (next != null && !next.getComponent().getClassName().equals(MainActivityForGoogleSega.class.getName())) {
			Activity other = Robolectric.buildActivity(classOf(next), next).setup().get();
			next = shadowOf(other).getNextStartedActivity();
		}
		if (next == null) return false;
		controller = Robolectric.buildActivity(MainActivityForGoogleSega.class, next).setup();
		attach();
		return true;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Game tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		return wait(1);
	}

	/** A drag over steps ticks, released at once: fast drags end in a flick. */
	public Game drag(int x1, int y1, int x2, int y2, int steps) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		wait(1);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			wait(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		return wait(1);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * 2, y * 2, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses a key on the game's view for a tick. */
	public Game key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		wait(1);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return wait(1);
	}

	/** The back key for a tick, as the activity hands it to the game. */
	public Game back() {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wait(1);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return wait(1);
	}

	/** Edits the open text box (text null keeps it) and closes it with OK or cancel. */
	public Game textBox(String text, boolean ok) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		return wait(1);
	}
}
