/*
 * Reaches PhaseDebug by calling changePhase on the first phase, since no screen leads to it, then
 * checks the five image packs in the core's images map, a 13-byte record holding 0 to 12, a draw
 * on each tick, drag and flick moves of the phase's x and y, and back-key counting. getKeyCount
 * counts the ticks a key is held from 1, gives -1 on the tick of its release, then 0.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelreren.app.AppMain;
import com.pelreren.app.PhaseDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The debug screen, which no screen leads to, entered by the test. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	static Game debug() {
		Game game = new Game().launch().wait(2);
		game.phase().changePhase(AppMain.PHASE_DEBUG);
		return game.wait(2);
	}

	private static int pos(Game game, String axis) {
		return (Integer) Game.field(game.phase(), axis);
	}

	@Test
	public void debugScreenLoadsItsPacksDrawsAndRoundTripsItsRecord() {
		Game game = debug();
		assertTrue(game.phase() instanceof PhaseDebug);
		Map<?, ?> images = (Map<?, ?>) Game.field(game.core(), "images");
		assertEquals("[0, 1, 2, 3, 4]", images.keySet().toString());
		byte[] expected = new byte[13];
		for (int i = 0; i < 13; i++) expected[i] = (byte) i;
		assertArrayEquals(expected, game.core().loadRecord("test.dat"));
		int draws = game.gl.draws;
		game.wait(1);
		assertTrue(game.gl.draws > draws);

		// The last argument sets the drag's pace; a slow drag on the object ends with x at 210 and
		// y at 150.
		game.drag(180, 120, 230, 170, 25).wait(2);      // slow: moves on release
		assertEquals(210, pos(game, "x"));
		assertEquals(150, pos(game, "y"));
		// A drag that starts beside the object leaves x as it was.
		game.drag(20, 300, 60, 340, 25).wait(2);        // beside it: stays
		assertEquals(210, pos(game, "x"));
		// A fast drag leaves the object moving, so x still grows over the next 3 ticks.
		game.drag(230, 170, 290, 170, 2).wait(1);       // fast: keeps moving
		int x = pos(game, "x");
		game.wait(3);
		assertTrue(pos(game, "x") > x);

		PhaseBase before = game.phase();
		// The tap brings a new PhaseDebug instance, not the same object, after 45 ticks.
		game.tap(10, 400).wait(45);
		assertNotSame(before, game.phase());
		assertTrue(game.phase() instanceof PhaseDebug);
	}

	@Test
	public void backReleaseTogglesTheGridAndKeyZeroLeaves() {
		Game game = debug();
		Core core = game.core();
		game.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.wait(1);
		// One tick after the press the count is 1 and two ticks later 3, while bGridDraw is on.
		assertEquals(1, core.getKeyCount(1));
		game.wait(2);
		assertEquals(3, core.getKeyCount(1));
		assertTrue((Boolean) Game.field(game.phase(), "bGridDraw"));
		game.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		game.wait(1);
		// On release the count is -1 for one tick and the grid flag turns off; the next tick it is
		// 0.
		assertEquals(-1, core.getKeyCount(1));
		assertFalse((Boolean) Game.field(game.phase(), "bGridDraw"));
		game.wait(1);
		assertEquals(0, core.getKeyCount(1));

		game.key(KeyEvent.KEYCODE_MENU).wait(30);
		assertFalse(game.running());
	}
}
