/*
 * Tests the menu, settings, help and records screens by driving a Game in the 320x480 coordinates,
 * where each wait tick is a thirtieth of a second. State that the screens do not show is read from
 * private fields of the current phase with Game.field. A tap on a menu entry first selects it and
 * shows its message in mMessage, and a second tap on the same entry enters it. The helpers toMenu
 * and toOptions are shared with the other test classes as starting points.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.pelreren.app.AppMain;
import com.pelreren.app.DbH;
import com.pelreren.app.PhaseGame;
import com.pelreren.app.PhaseHelp;
import com.pelreren.app.PhaseMenu;
import com.pelreren.app.PhaseOption;
import com.pelreren.app.PhaseRecord;
import com.pelreren.app.PhaseTitle;
import com.pelreren.app.component.Scroller;
import com.pelreren.app.component.TextArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu, settings, help and records screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Waits 5 ticks for the title, taps START at (160, 320), then gives the change of screen 60
	 * ticks, two seconds.
	 */
	static Game toMenu() {
		return new Game().launch().wait(5).tap(160, 320).wait(60);
	}

	/**
	 * The two taps at 330 select and then enter that menu entry. Its list leads to the settings at
	 * 130 and to help at 230.
	 */
	static Game toOptions() {
		return toMenu().tap(160, 330).tap(160, 330).wait(5);
	}

	/**
	 * The text the phase shows for the entry that is selected now.
	 */
	private static String message(Game game) {
		return (String) Game.field(game.phase(), "mMessage");
	}

	/**
	 * The text of the phase's first TextArea, the page that help and records display.
	 */
	private static String text(Game game) {
		return (String) Game.field(Game.child(game.phase(), TextArea.class), "text");
	}

	/**
	 * One tap at 230 only changes the message. Two taps at 130 enter, the first back returns to
	 * the menu's message, and a second back reaches the title after 60 ticks.
	 */
	@Test
	public void menuSelectsThenEntersAndBackClimbsToTheTitle() {
		Game game = toMenu();
		game.tap(160, 230);
		assertEquals("獲得した実績を見ます。", message(game));
		game.tap(160, 130).tap(160, 130);
		assertEquals("用意された100ステージに\n順番に挑戦します。", message(game));
		game.back();
		assertEquals("パズルを遊びます。\nモードを選んでください。", message(game));
		game.back().wait(60);
		assertTrue(game.phase() instanceof PhaseTitle);
	}

	/**
	 * Each switch row has an on half at x 230, stored as 0, and an off half at x 270, stored as 1.
	 */
	@Test
	public void settingsSwitchHalvesAreStoredAndApplied() {
		Game game = toOptions().tap(160, 130).wait(60);
		assertTrue(game.phase() instanceof PhaseOption);
		game.tap(270, 150);                       // sound: right half, off
		assertEquals(1, game.app().getSystemFlg(DbH.DB_SYSTEM_FLG_SOUND));
		game.tap(270, 190);                       // hint off
		game.tap(230, 230).tap(270, 230);         // glasses: left, then right
		assertEquals(1, game.app().getSystemFlg(DbH.DB_SYSTEM_FLG_GLASS));
		game.tap(230, 150);                       // sound on again
		assertEquals(0, game.app().getSystemFlg(DbH.DB_SYSTEM_FLG_SOUND));
		// Sound is left off, so the relaunch below must read 1.
		game.tap(270, 150);

		// A new Game launches another activity, so the flags asserted here come from storage and
		// not from the first game.
		Game again = new Game().launch().wait(1);
		assertEquals(1, again.app().getSystemFlg(DbH.DB_SYSTEM_FLG_SOUND));
		assertEquals(1, again.app().getSystemFlg(DbH.DB_SYSTEM_FLG_HINT));
		// Flag index 12 is refused: the setter returns false and the getter still reads 0.
		assertFalse(again.app().setSystemFlg(12, 1));
		assertEquals(0, again.app().getSystemFlg(12));

		// Goes to the game screen directly by setting the mode and stage before changePhase. The
		// board then carries the stored hint setting in mUseHint.
		again.app().gGameMode = AppMain.GAME_MODE_CHALLENGE;
		again.app().gStage = 0;
		again.phase().changePhase(AppMain.PHASE_GAME);
		again.wait(2);
		assertTrue(again.phase() instanceof PhaseGame);
		assertFalse((Boolean) Game.field(again.board(), "mUseHint"));
	}

	/**
	 * The first entry plus nine rounds of back and re-entry make 10 visits, which unlock record
	 * 46. A single tap re-enters because the settings entry is still the selected one.
	 */
	@Test
	public void tenVisitsToTheSettingsUnlockTheirRecord() {
		Game game = toOptions().tap(160, 130).wait(60);
		for (int i = 1; i < 10; i++) game.back().wait(60).tap(160, 130).wait(60);
		assertEquals(10, game.app().getViewOptionNum());
		assertEquals(1, game.app().getGameRedord(46));
	}

	/**
	 * Help rows are 46 apart from y 150, so 150 + 46 * 2 opens entry 2. The left arrow wraps 2, 1,
	 * 0, 5 and the right arrow wraps 5 to 0. The seen mask 0x27 has bits 0, 1, 2 and 5 set. Four
	 * more right taps add bits 1 to 4 in turn, which gives 0x3f for all six and unlocks record 47.
	 */
	@Test
	public void helpEntriesOpenArrowsWrapTextScrollsAndAllSixUnlockTheRecord() {
		Game game = toOptions().tap(160, 230).tap(160, 230).wait(60);
		assertTrue(game.phase() instanceof PhaseHelp);
		game.tap(160, 150 + 46 * 2).wait(2);
		assertTrue(text(game).startsWith("ヒント一覧から"));
		game.tap(33, 110).wait(8).tap(33, 110).wait(8).tap(33, 110).wait(8);
		assertEquals(5, (int) (Integer) Game.field(game.phase(), "mIdx")); // 2 -> 1 -> 0 -> 5
		assertTrue(text(game).startsWith("条件を満たすと"));
		game.tap(285, 110).wait(8);
		assertEquals(0, (int) (Integer) Game.field(game.phase(), "mIdx"));
		assertEquals(0x27, game.app().getSeeHelpNum());
		assertEquals(0, game.app().getGameRedord(47));
		for (int i = 0; i < 4; i++) game.tap(285, 110).wait(8);
		assertEquals(0x3f, game.app().getSeeHelpNum());
		assertEquals(1, game.app().getGameRedord(47));

		game.back().wait(2).tap(160, 150).wait(2); // the long first entry
		Scroller scroller = Game.child(Game.child(game.phase(), TextArea.class), Scroller.class);
		// A 200-unit drag spread over 40 ticks is slow enough not to flick, so the scroll stops at
		// exactly -200.
		game.drag(160, 400, 160, 200, 40).wait(5);
		assertEquals(-200, scroller.getScrollY());
		// From -200, moving down 240 would put the text 40 past the top, yet the assertion expects
		// 20, half of that overshoot, while the touch is held.
		game.touch(MotionEvent.ACTION_DOWN, 160, 200);
		game.wait(1).touch(MotionEvent.ACTION_MOVE, 160, 440); // held 40 past the top
		game.wait(1);
		assertEquals(20, scroller.getScrollY());
		game.touch(MotionEvent.ACTION_UP, 160, 440);
	}

	/**
	 * Records indexes 31 to 36 are a block that the arrows and the list skip. Shown numbers are
	 * index + 1 below the block and index - 5 above it: 49 shows No.44 and 37 shows No.32.
	 */
	@Test
	public void recordsListSkipsTheRankingBlockMasksHiddenOnesAndCountsVisits() {
		Game game = toMenu().tap(160, 230).tap(160, 230).wait(60);
		assertTrue(game.phase() instanceof PhaseRecord);
		game.tap(160, 150).wait(2);               // row 0
		assertTrue(text(game).startsWith("No.1\nアプリを10回"));
		game.tap(33, 110).wait(8);                // wraps to 49, hidden and locked
		assertEquals("No.44\n？？？？？？？？？？？？？？？", text(game));
		// From 49, twelve taps step down to 37 and the thirteenth jumps over 36 to 31, landing on
		// 30.
		for (int i = 0; i < 13; i++) game.tap(33, 110).wait(8);
		assertEquals(30, (int) (Integer) Game.field(game.phase(), "mIdx"));
		game.tap(285, 110).wait(8);               // skips 31..36
		assertEquals(37, (int) (Integer) Game.field(game.phase(), "mIdx"));
		assertTrue(text(game).startsWith("No.32\n"));
		game.tap(33, 110).wait(8);
		assertEquals(30, (int) (Integer) Game.field(game.phase(), "mIdx"));

		game.back().wait(2);                      // back to the list; row 31 maps past the block
		// List rows are 48 high, so this scroll brings list row 31 to the top row, which opens
		// index 37.
		Game.child(game.phase(), Scroller.class).setScroll(0, -31 * 48);
		game.tap(160, 150).wait(2);
		assertEquals(37, (int) (Integer) Game.field(game.phase(), "mIdx"));

		// Each round leaves the page and the list, then one tap at 230 re-enters, bringing the
		// visit count to 10 and unlocking record 45.
		for (int i = 1; i < 10; i++) game.back().wait(2).back().wait(60).tap(160, 230).wait(60);
		assertEquals(10, game.app().getViewRecordNum());
		assertEquals(1, game.app().getGameRedord(45));
	}
}
