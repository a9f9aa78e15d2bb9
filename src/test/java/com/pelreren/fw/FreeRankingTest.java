/*
 * Plays free and ranking modes on generated puzzles and drives the ranking screen, with network
 * loss, a failed generation and a short server reply. generated polls one tick at a time until the
 * phase's pc is 17, up to 3000 ticks, before play starts. answers turns the cells' answers into a
 * string so two boards can be compared. rankingSelect sets gGameMode itself and changes phase to
 * the select.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelreren.app.AppMain;
import com.pelreren.app.PhaseGame;
import com.pelreren.app.PhaseRanking;
import com.pelreren.app.PhaseResult;
import com.pelreren.app.PhaseStageSelect;
import com.pelreren.app.PhaseTitle;
import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.SkeletonBase;
import com.pelreren.app.component.SkeletonGenerator;
import com.pelreren.app.component.SkeletonSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Free mode and ranking mode with generated puzzles, and the ranking screen. */
@RunWith(RobolectricTestRunner.class)
public class FreeRankingTest {

	/** Waits until the generated board is ready to play. */
	static Game generated(Game game) {
		assertTrue(game.phase() instanceof PhaseGame);
		// At most 3000 ticks, so a generator that never finishes fails the test instead of hanging
		// it.
		for (int i = 0; i < 3000 && game.phase().getPc() != 17; i++) game.wait(1);
		assertEquals(17, game.phase().getPc());
		return game;
	}

	/**
	 * Joins each cell's answer column by column into one string.
	 */
	private static String answers(Game game) {
		StringBuilder sb = new StringBuilder();
		for (int[] col : (int[][]) Game.field(game.board(), "mField")) {
			for (int c : col) sb.append(SkeletonBase.getCellAnswer(c));
		}
		return sb.toString();
	}

	/** The ranking-mode select: the menu does not offer this mode, so the test enters it. */
	static Game rankingSelect() {
		Game game = new Game().launch().wait(2);
		game.app().gGameMode = AppMain.GAME_MODE_RANKING;
		game.phase().changePhase(AppMain.PHASE_STAGESELECT);
		return game.wait(5);
	}

	@Test
	public void freeEasyIsGeneratedPlayedAndItsBestKept() {
		Game game = MenuTest.toMenu().tap(160, 130).wait(5); // play (already chosen)
		game.tap(160, 230).tap(160, 230).wait(60);       // free -> level select
		assertTrue(game.phase() instanceof PhaseStageSelect);
		game.tap(60, 145).wait(60);                     // easy, chosen in trial
		String first = answers(generated(game));
		game.solve().wait(150);
		assertTrue(game.phase() instanceof PhaseResult);
		int time = game.app().gLastClearTime;
		assertEquals(time, game.app().getLevelClearTime(0));
		assertEquals(1, game.app().getFreeModePlayNum());
		assertEquals(1, game.app().getGameRedord(26));
		game.tap(270, 440).wait(60);
		assertTrue(game.phase() instanceof PhaseStageSelect);
		game.tap(60, 145).wait(60);
		assertNotEquals(first, answers(generated(game)));

		assertEquals(time, new Game().launch().wait(1).app().getLevelClearTime(0));
	}

	/**
	 * Three plays already counted make this the fourth; in trial it shows dialogTrialEnd, then
	 * dialogBuyInfo, and YES returns to the title still in trial.
	 */
	@Test
	public void theFourthTrialFreePlayLeadsToThePurchaseWhichAnswersUnpaid() {
		Game game = MenuTest.toMenu();
		for (int i = 0; i < 3; i++) game.app().addFreeModePlayNum();
		game.tap(160, 130).wait(5).tap(160, 230).tap(160, 230).wait(60);
		game.tap(160, 145).wait(2).tap(160, 145).wait(10); // normal is refused in trial
		assertTrue(game.phase() instanceof PhaseStageSelect);
		game.tap(60, 145).wait(2).tap(60, 145).wait(20);
		Dialog trialEnd = (Dialog) Game.field(game.phase(), "dialogTrialEnd");
		assertTrue(trialEnd.isShow());
		game.tap(160, 325).wait(30);                    // OK
		assertTrue(((Dialog) Game.field(game.phase(), "dialogBuyInfo")).isShow());
		game.tap(110, 325).wait(30).wait(10);           // YES: GoogleSubscriptions, then back
		assertTrue(game.phase() instanceof PhaseTitle);
		assertTrue(game.core().isTrial());
	}

	/**
	 * A ranking clear after 1800 extra ticks is sent, then a faster one; both count as sends and
	 * the stored time drops to the faster.
	 */
	@Test
	public void rankingClearsAreSentRankedListedAndKept() {
		Game game = rankingSelect();
		game.tap(60, 145).tap(60, 145).wait(60);        // easy, the level a trial may play
		generated(game).wait(1800).solve().wait(150).tap(270, 440).wait(80);
		assertTrue(game.phase() instanceof PhaseStageSelect);
		int slow = game.app().getRankingClearTime(0);
		assertEquals(1, game.app().getRankingSendNum());

		game.tap(60, 145).tap(60, 145).wait(60);        // a faster clear is sent too
		generated(game).solve().wait(150).tap(270, 440).wait(80);
		int fast = game.app().getRankingClearTime(0);
		assertTrue(fast < slow);
		assertEquals(2, game.app().getRankingSendNum());

		game.tap(108, 228).wait(60);                    // the ranking screen
		assertTrue(game.phase() instanceof PhaseRanking);
		game.tap(50, 204).wait(40);                     // left arrow: easy
		String[] list = (String[]) Game.field(game.phase(), "mStrRanking");
		// The list puts the faster time first, the slower second, and an empty third place ends in
		// a dash.
		assertEquals(" 1. " + game.app().getTimeFormatString(fast), list[0]);
		assertEquals(" 2. " + game.app().getTimeFormatString(slow), list[1]);
		assertTrue(list[2].endsWith("-"));
		game.tap(100, 448).wait(20).tap(110, 325).wait(40); // send, yes: the same list comes back
		assertEquals(" 2. " + game.app().getTimeFormatString(slow), list[1]);
		game.tap(160, 325).wait(30);                    // OK

		game.drag(150, 200, 250, 200, 2).wait(40);      // flick right: the previous level, wrapping
		// Flicking right from level 0 gives level 2, and the right arrow from 2 gives 0.
		assertEquals(2, (int) (Integer) Game.field(game.phase(), "mLevel"));
		game.tap(270, 204).wait(40);                    // right arrow wraps back
		assertEquals(0, (int) (Integer) Game.field(game.phase(), "mLevel"));

		// A fresh launch shows the fast time first, so the ranking list is stored.
		Game again = new Game().launch().wait(2);
		again.app().gGameMode = AppMain.GAME_MODE_RANKING;
		again.phase().changePhase(AppMain.PHASE_RANKING);
		again.wait(2);
		assertEquals(" 1. " + game.app().getTimeFormatString(fast), ((String[]) Game.field(again.phase(), "mStrRanking"))[0]);
	}

	/**
	 * With no active network the send ends in pc 129 and writes no rdL.inf; with the network back,
	 * retry leaves pc 129 and writes the file.
	 */
	@Test
	public void aSendWithoutNetworkShowsTheErrorAndRetrySucceeds() {
		Game game = rankingSelect();
		game.tap(108, 228).wait(60);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info is kept so the retry can put it back.
		shadowOf(cm).setActiveNetworkInfo(null);
		game.tap(100, 448).wait(20).tap(110, 325).wait(40);
		assertEquals(129, game.phase().getPc());      // PC_ERROR with dialog 13
		shadowOf(cm).setActiveNetworkInfo(network);
		assertFalse(game.core().fileExists("rdL.inf"));
		game.tap(110, 325).wait(40);                    // retry
		assertFalse(game.phase().getPc() == 129);
		assertTrue(game.core().fileExists("rdL.inf"));
	}

	/**
	 * EVENT_FAIL sent to the generator sets its process back to 1 or below, and generated still
	 * reaches pc 17, so generation starts over.
	 */
	@Test
	public void aFailedGenerationStartsAgain() {
		Game game = rankingSelect().tap(60, 145).tap(60, 145).wait(60);
		SkeletonGenerator generator = Game.child(Game.child(game.phase(), SkeletonSystem.class), SkeletonGenerator.class);
		game.wait(3);
		generator.sendEvent(SkeletonGenerator.EVENT_FAIL);
		assertTrue(generator.getGenerateProcess() <= 1);
		generated(game);
	}

	/**
	 * A reply of four comma-separated fields, short of thirteen, must leave mStrRanking unchanged
	 * and show the Dialog.
	 */
	@Test
	public void rankingReplyNeedsAllThirteenFields() throws Exception {
		Game game = rankingSelect().tap(108, 228).wait(60);
		PhaseRanking ranking = (PhaseRanking) game.phase();
		String before = Arrays.toString((String[]) Game.field(ranking, "mStrRanking"));
		Object client = Game.field(ranking, "mSegaColConnectClient");
		java.lang.reflect.Field data = client.getClass().getDeclaredField("responseData");
		data.setAccessible(true);
		// The reply is set on the client by reflection as Shift_JIS bytes, and onConnectEnded is
		// called with 2 directly.
		data.set(client, "0,1,0:00:01.00,0:00:01.00".getBytes("Shift_JIS"));
		ranking.onConnectEnded(2);
		assertEquals(before, Arrays.toString((String[]) Game.field(ranking, "mStrRanking")));
		assertTrue(Game.child(ranking, Dialog.class).isShow());
	}
}
