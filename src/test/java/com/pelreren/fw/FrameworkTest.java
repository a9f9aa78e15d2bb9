/*
 * Checks the rules under every screen: tap routing and pc through Node, child phases and the end
 * of the game through PhaseBase, core records, saved tables loaded ahead of the pack's copy, and
 * Mover's command list. Box logs each open, tap and tick into a shared list, so tests compare the
 * exact order of calls and the local coordinates each component got.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.AppMain;
import com.pelreren.app.PhaseOption;
import com.pelreren.app.PhaseTitle;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Db;
import com.pelreren.app.tools.Mover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Framework rules under every screen: tap routing, pc changes, phase changes, records. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	/**
	 * A 100 by 100 component at x, y that takes a tap only when takes is true.
	 */
	static class Box extends Component {
		final ArrayList<String> log;
		final String name;
		final boolean takes;

		/**
		 * setPos gets 100 for both width and height, so every Box covers 100 by 100 pixels.
		 */
		Box(ArrayList<String> log, String name, boolean takes, int x, int y) {
			this.log = log;
			this.name = name;
			this.takes = takes;
			setPos(x, y, 100, 100);
		}

		@Override
		protected void onOpen() {
			log.add(name + " open");
		}

		@Override
		protected boolean onTap(int x, int y) {
			log.add(name + " " + x + "," + y);
			return takes;
		}

		@Override
		protected void onProc(int pc) {
			log.add(name + " pc" + pc);
		}
	}

	@Test
	public void tapGoesToTopmostEnabledComponentInLocalCoordinates() {
		Game game = new Game().launch().wait(1);
		PhaseBase phase = game.phase();
		ArrayList<String> log = new ArrayList<String>();
		Box below = new Box(log, "below", true, 10, 10);
		Box above = new Box(log, "above", false, 50, 50);
		Box hidden = new Box(log, "hidden", true, 60, 60);
		phase.add(below);
		phase.add(above);
		phase.add(hidden);
		// Each add opens its component at once, in the order added.
		assertEquals("[below open, above open, hidden open]", log.toString());
		// Components start disabled, so only below and above are enabled here.
		below.enable(true);
		above.enable(true);
		log.clear();
		// hidden stays disabled: it neither ticks nor takes the tap; above declines it
		assertTrue(phase.tap(70, 80));
		// 70,80 lies 20,30 inside above at 50,50, which declines, then 60,70 inside below at
		// 10,10, which takes it, so tap returns true.
		assertEquals("[above 20,30, below 60,70]", log.toString());
		log.clear();
		// gotoPc sets the pc that the next tick's onProc gets.
		above.gotoPc(7);
		game.wait(1);
		assertTrue(log.contains("above pc7"));
		assertTrue(!log.toString().contains("hidden"));
	}

	/**
	 * entry puts PhaseOption on top of the title; its changePhase to PHASE_END closes it after the
	 * tick and leaves the title on top with the game still running.
	 */
	@Test
	public void entryOpensChildAndClosingItReturnsToParent() {
		Game game = new Game().launch().wait(1);
		PhaseBase title = game.phase();
		title.entry(AppMain.PHASE_OPTION);
		assertTrue(game.phase() instanceof PhaseOption);
		game.phase().changePhase(AppMain.PHASE_END);
		game.wait(1);
		assertSame(title, game.phase());
		assertTrue(game.running());
		// a change without a transition happens after the tick; 65535 of the last phase ends the game
		title.changePhase(AppMain.PHASE_END);
		assertTrue(game.phase() instanceof PhaseTitle);
		game.wait(1);
		assertTrue(!game.running());
		// Ending the last phase also finishes the activity.
		assertTrue(game.controller.get().isFinishing());
	}

	/**
	 * A record round-trips and reads as null once deleted; values set and saved under db_dialog
	 * come back after release and a new loadData, a string with a newline among them.
	 */
	@Test
	public void recordsRoundTripAndSavedTablesLoadFirst() {
		Game game = new Game().launch().wait(1);
		Core core = game.core();
		byte[] data = { 1, 2, 3 };
		assertTrue(core.saveRecord("t.dat", data));
		assertArrayEquals(data, core.loadRecord("t.dat"));
		assertTrue(core.deleteRecord("t.dat"));
		assertNull(core.loadRecord("t.dat"));

		DataFrame df = new DataFrame(core, game.app().getDataCache());
		df.init(1);
		core.usePackFile("db.dcz");
		df.loadData(0, 3, "db_dialog");
		Db db = game.app().getDataCache().getDb(df.getId(0));
		assertEquals(1, db.getInt(0, 2));
		db.setStr(0, 1, "two\nlines");
		db.setInt(30, 2, 5);
		db.save("db_dialog");
		df.release();
		df.loadData(0, 3, "db_dialog");
		db = game.app().getDataCache().getDb(df.getId(0));
		assertEquals("two\nlines", db.getStr(0, 1));
		assertEquals(5, db.getInt(30, 2));
		// 30, 2 had no value before and reads 5 after the save, while 30, 0, never set, reads 0.
		assertEquals(0, db.getInt(30, 0));
	}

	/**
	 * The list ends on SETPOS with no move after it; update runs until it returns false or 5
	 * times, and the mover must rest at 5, 5.
	 */
	@Test
	public void aCommandListEndingWithoutAMoveStopsWhereItsLastEntryPuts() {
		Mover mover = new Mover();
		mover.createCommandList(2);
		mover.appendCommand(Mover.MOV_COMMAND_LINEAR, 10, 0, 1);
		mover.appendCommand(Mover.MOV_COMMAND_SETPOS, 5, 5);
		mover.startCommandMode();
		for (int i = 0; i < 5 && mover.update(); i++) {}
		assertEquals(5, mover.getX());
		assertEquals(5, mover.getY());
	}
}
