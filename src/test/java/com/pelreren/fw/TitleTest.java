/*
 * Tests the title screen: a launch reaches the title, START leads to the menu, and back offers a
 * quit dialog whose yes ends the game. The launch count is kept across launches.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.PhaseMenu;
import com.pelreren.app.PhaseTitle;
import com.pelreren.app.component.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch to the title, START, and quitting through the back key. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

	/**
	 * Ten ticks after START the core's transition state is 1. The menu is in place 30 ticks later.
	 */
	@Test
	public void launchOpensTitleAndStartGoesToMenu() {
		Game game = new Game().launch().wait(5);
		assertTrue(game.phase() instanceof PhaseTitle);
		assertEquals(1, game.app().getInvokeNum());
		game.tap(160, 320).wait(10);
		assertEquals(1, game.core().getTransState());
		game.wait(30);
		assertTrue(game.phase() instanceof PhaseMenu);
	}

	/**
	 * In the quit dialog, no is at x 210 and yes at x 110. Yes stops the core, finishes the
	 * activity and writes gdRecI.inf, so the next launch counts 2.
	 */
	@Test
	public void backAsksToQuitNoStaysYesEndsAndLaunchesAreCounted() {
		Game game = new Game().launch().wait(5);
		game.back().wait(20);
		Dialog dialog = Game.child(game.phase(), Dialog.class);
		assertTrue(dialog.isShow());
		game.tap(210, 325).wait(30);
		assertFalse(dialog.isShow());
		assertTrue(game.phase() instanceof PhaseTitle);

		game.back().wait(20).tap(110, 325).wait(50);
		assertFalse(game.running());
		assertTrue(game.controller.get().isFinishing());
		assertTrue(game.core().fileExists("gdRecI.inf"));

		Game again = new Game().launch().wait(1);
		assertEquals(2, again.app().getInvokeNum());
	}
}
