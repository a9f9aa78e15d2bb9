/*
 * Drives the app through Robolectric with a Game helper that taps screen points and waits a number
 * of ticks, then checks which phase is on top, the board's cell arrays read by field name, and the
 * stage state and times that AppMain keeps. toSelect and play give the path from the title to a
 * stage's board that most tests start from. filled, field and dialog read the current
 * SkeletonBoard and the current phase's Dialog. The stage-1 test launches a second Game to check
 * that its clear was stored and is read back on start.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.AppMain;
import com.pelreren.app.PhaseGame;
import com.pelreren.app.PhaseMenu;
import com.pelreren.app.PhaseOption;
import com.pelreren.app.PhaseResult;
import com.pelreren.app.PhaseStageSelect;
import com.pelreren.app.PhaseTrialEnd;
import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.SkeletonBase;
import com.pelreren.app.component.SkeletonBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Challenge mode, the in-game controls, and resuming a saved game. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	/** From the title to the challenge select. */
	static Game toSelect() {
		Game game = new Game().launch().wait(5);
		game.tap(160, 320).wait(60);              // START -> menu
		game.tap(160, 130).tap(160, 130).wait(5); // play
		return game.tap(160, 130).tap(160, 130).wait(60); // challenge -> select
	}

	/** Into a stage's board, its start effect over. */
	static Game play(Game game, int stage) {
		// The wait(60) covers the change into PhaseGame and the wait(120) the board's start
		// effect, so callers can act on the board at once.
		return game.tapStage(stage).tapStage(stage).wait(60).wait(120);
	}

	/**
	 * The board's cells are indexed [x][y], as the search in the memo test walks them: x runs to
	 * 11, then y moves on.
	 */
	private static int[][] field(Game game) {
		return (int[][]) Game.field(game.board(), "mField");
	}

	/**
	 * A board just reset counts 0, as the retry case checks, so any cell SkeletonBase reads as
	 * nonzero comes from play.
	 */
	private static int filled(Game game) {
		int n = 0;
		for (int[] col : field(game)) for (int c : col) if (SkeletonBase.getCellVal(c) != 0) n++;
		return n;
	}

	private static Dialog dialog(Game game) {
		return Game.child(game.phase(), Dialog.class);
	}

	/**
	 * The 40-tick wait lets the menu open before its items are tapped.
	 */
	private static Game openMenu(Game game) {
		return game.tap(240, 20).wait(40);
	}

	/**
	 * Clearing stage 0 sets it to state 2 with its time, opens stage 1 at state 1 and sets record
	 * 5 to 1.
	 */
	@Test
	public void stage1PlayedToItsClearIsSavedAndOpensStage2() {
		Game game = play(toSelect(), 0);
		assertTrue(game.phase() instanceof PhaseGame);
		game.solve().wait(150);
		assertTrue(game.phase() instanceof PhaseResult);
		int time = game.app().gLastClearTime;
		assertTrue(time > 0);
		game.tap(270, 440).wait(60);              // next
		assertTrue(game.phase() instanceof PhaseStageSelect);
		assertEquals(2, game.app().getStageState(0));
		assertEquals(time, game.app().getStageClearTime(0));
		assertEquals(1, game.app().getStageState(1));
		assertEquals(1, game.app().getGameRedord(5));

		// A fresh launch that reads the same state and time shows the clear was stored, not only
		// kept in memory.
		AppMain again = new Game().launch().wait(1).app();
		assertEquals(2, again.getStageState(0));
		assertEquals(time, again.getStageClearTime(0));
	}

	/**
	 * Retry empties the board and zeroes both gLastClearTime and mElapsedTime; back from the
	 * option window must give the very same board phase object.
	 */
	@Test
	public void menuRetriesOpensOptionsAndGivesUp() {
		Game game = play(toSelect(), 0).solve(1);
		assertTrue(filled(game) > 0);
		openMenu(game).tap(160, 195).wait(20);     // retry
		assertTrue(dialog(game).isShow());
		game.tap(110, 325).wait(20);              // yes
		assertEquals(0, filled(game));
		assertTrue(game.app().gLastClearTime == 0 && (Integer) Game.field(game.phase(), "mElapsedTime") == 0);
		game.wait(40);                            // the menu closes

		// Kept to compare by identity, so a rebuilt board phase after back would fail the check.
		PhaseBase board = game.phase();
		openMenu(game).tap(160, 95).wait(10);     // option window
		assertTrue(game.phase() instanceof PhaseOption);
		game.back().wait(5);
		assertTrue(game.phase() == board);

		openMenu(game).tap(160, 245).wait(20).tap(110, 325).wait(60); // give up, yes
		assertTrue(game.phase() instanceof PhaseStageSelect);
	}

	@Test
	public void memoDigitsToggleAndUndoRedoRestoreThem() {
		Game game = play(toSelect(), 0);
		int[][] f = field(game);
		int x = 0, y = 0;
		// Takes the first cell of type 1 in that scan order as the cell that gets the memo.
		while (SkeletonBase.getCellType(f[x][y]) != 1) if (++x == 12) { x = 0; y++; }
		// Memo digits are bits of mFieldMemo: digit 3 sets 1 << 3, which is 8; undo clears it to
		// 0, redo sets 8 again, and a second tap on 3 toggles it off.
		game.tapCell(x, y).wait(10).tap(136, 408).wait(2); // memo 3
		int[][] memo = (int[][]) Game.field(game.board(), "mFieldMemo");
		assertEquals(1 << 3, memo[x][y]);
		game.tap(284, 404).wait(2);               // undo
		assertEquals(0, memo[x][y]);
		game.tap(284, 444).wait(2);               // redo
		assertEquals(1 << 3, memo[x][y]);
		game.tap(136, 408).wait(2);
		assertEquals(0, memo[x][y]);
	}

	/**
	 * Reloading db_stage1 must give the same total of mHintWordsDigitNum, so the counts are
	 * rebuilt rather than added to the old ones.
	 */
	@Test
	public void aReloadCountsItsHintsAfreshAndUndoPutsBackAWordRemovedByZero() {
		Game game = play(toSelect(), 0);
		SkeletonBoard board = game.board();
		int words = 0;
		for (byte n : (byte[]) Game.field(board, "mHintWordsDigitNum")) words += n;
		board.loadStage("db_stage1");
		int again = 0;
		for (byte n : (byte[]) Game.field(board, "mHintWordsDigitNum")) again += n;
		assertEquals(words, again);

		game.solve(1);
		int filled = filled(game);
		board.setMemoNumber(board.getSelectX(), board.getSelectY(), 0); // no pad key gives zero
		assertEquals(0, filled(game));
		game.tap(284, 404).wait(2);               // undo
		assertEquals(filled, filled(game));
	}

	/**
	 * Save & quit writes cdC.inf and goes to PhaseMenu; choosing challenge then asks to resume, no
	 * stays on the menu, and yes restores the same filled count and elapsed time and deletes the
	 * file.
	 */
	@Test
	public void saveAndQuitThenResumeTheSameBoard() {
		Game game = play(toSelect(), 0).solve(2).wait(60);
		int filled = filled(game);
		openMenu(game).tap(160, 145).wait(20).tap(110, 325).wait(60); // save & quit, yes
		assertTrue(game.phase() instanceof PhaseMenu);
		assertTrue(game.core().fileExists("cdC.inf"));
		// wrap with offset 2 starts at index 2 and getInt reads four bytes big-endian, so these
		// are bytes 2 to 5, at least 2000 after the 60-tick wait.
		int saved = java.nio.ByteBuffer.wrap(game.core().loadRecord("cdC.inf"), 2, 4).getInt();
		assertTrue(saved >= 2000);

		game.tap(160, 130).wait(20);              // challenge asks to resume
		assertTrue(dialog(game).isShow());
		game.tap(210, 325).wait(20);              // no: back to the mode choice
		assertTrue(game.phase() instanceof PhaseMenu);
		game.tap(160, 130).wait(20).tap(110, 325).wait(60); // again, yes
		assertTrue(game.phase() instanceof PhaseGame);
		assertEquals(filled, filled(game));
		assertEquals(saved, (int) (Integer) Game.field(game.phase(), "mElapsedTime"));
		assertFalse(game.core().fileExists("cdC.inf"));
	}

	@Test
	public void trialLocksStagesFromIndex3AndEndsAfterTheThird() {
		Game game = new Game().launch().wait(1);
		// A clear time marks the stage cleared and opens the next, as the last test checks, so
		// stages 1 and 2 are open.
		game.app().setStageClearTime(0, 60000);
		game.app().setStageClearTime(1, 60000);
		game = toSelect();
		// Stage 3 is locked in trial, so the double tap leaves the select on top.
		game.tapStage(3).tapStage(3).wait(60);
		assertTrue(game.phase() instanceof PhaseStageSelect);
		play(game, 2).solve().wait(150).tap(270, 440).wait(60);
		assertTrue(game.phase() instanceof PhaseTrialEnd);

		// setPaid lifts the trial lock for Games launched after it; stage 3 is already open from
		// the clear of stage 2.
		Game.setPaid(true);
		game = toSelect();
		play(game, 3);
		assertTrue(game.phase() instanceof PhaseGame);
	}

	@Test
	public void selectScrollsByDragAndFlick() {
		Game game = toSelect();
		com.pelreren.app.component.Scroller scroller = Game.child(game.phase(), com.pelreren.app.component.Scroller.class);
		// The last argument sets the drag's pace: spread over 40, the 200-pixel drag moves the
		// scroll by exactly -200, while over 2 it flicks on past -400.
		game.drag(300, 150, 100, 150, 40).wait(5);
		assertEquals(-200, scroller.getScrollX());
		game.drag(300, 150, 100, 150, 2).wait(30);
		assertTrue(scroller.getScrollX() < -400);
	}

	/**
	 * Pausing suspends the game, so the 60 seconds added to the clock must not reach mElapsedTime,
	 * which may grow by under 1000 across the resume and 3 ticks.
	 */
	@Test
	public void theTimerStopsWhileSuspended() {
		Game game = play(toSelect(), 0).wait(30);
		game.controller.pause();
		int stopped = (Integer) Game.field(game.phase(), "mElapsedTime");
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(60));
		game.controller.resume();
		game.wait(3);
		game.controller.pause();
		int after = (Integer) Game.field(game.phase(), "mElapsedTime");
		assertTrue(stopped > 0 && after - stopped < 1000);
	}

	/**
	 * Best times keep the smaller value, states never fall back, and clearing stage 99 leaves
	 * stage 100 at 0.
	 */
	@Test
	public void bestTimesOnlyImproveStatesOnlyRiseAndTheLastStageOpensNothing() {
		AppMain app = new Game().launch().wait(1).app();
		app.setStageClearTime(4, 50000);
		app.setStageClearTime(4, 70000);
		assertEquals(50000, app.getStageClearTime(4));
		app.setStageState(4, AppMain.STAGE_STATE_ENABLE);
		assertEquals(AppMain.STAGE_STATE_CLEAR, app.getStageState(4));
		assertEquals(AppMain.STAGE_STATE_ENABLE, app.getStageState(5));
		app.setStageClearTime(99, 40000);
		assertEquals(AppMain.STAGE_STATE_CLEAR, app.getStageState(99));
		assertEquals(0, app.getStageState(100));
		assertEquals(1, app.getGameRedord(25));
	}
}
