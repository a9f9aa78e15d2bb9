package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.PhaseGame;
import com.pelreren.app.PhaseResult;
import com.pelreren.app.PhaseStageSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: challenge mode from the menu to a cleared stage and back to the select. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	/** From the title to the first stage's board. */
	static Game toStage1() {
		Game game = new Game().launch().wait(5);
		game.tap(160, 320).wait(45);          // START -> menu
		game.tap(160, 130).tap(160, 130).wait(5); // play
		game.tap(160, 130).tap(160, 130).wait(45); // challenge -> stage select
		game.tap(50, 150).wait(45);           // stage 1 (already chosen) -> game
		return game;
	}

	@Test
	public void stage1PlayedToItsClearIsSavedAndOpensStage2() {
		Game game = toStage1();
		assertTrue(game.phase() instanceof PhaseGame);
		game.wait(120).solve().wait(120);
		assertTrue(game.phase() instanceof PhaseResult);
		int time = game.app().gLastClearTime;
		assertTrue(time > 0);
		game.tap(270, 440).wait(60);          // next
		assertTrue(game.phase() instanceof PhaseStageSelect);
		assertEquals(2, game.app().getStageState(0));
		assertEquals(time, game.app().getStageClearTime(0));
		assertEquals(1, game.app().getStageState(1));
		assertEquals(1, game.app().getGameRedord(5));
		assertTrue(game.core().fileExists("sdC.inf"));
	}
}
