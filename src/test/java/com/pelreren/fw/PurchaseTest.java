/*
 * Tests the screens that start other activities: login, more games, the trial end, tweets and the
 * evaluation request. Game.wait sees the game activity finishing and records the intent it started
 * in game.started. It then builds each activity named in turn until one starts
 * MainActivityForGoogleSega again. GoogleSubscriptions answers unpaid, so the game returns still
 * in trial. Each return is a new launch of the main activity.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelreren.app.AppMain;
import com.pelreren.app.DbH;
import com.pelreren.app.PhaseResult;
import com.pelreren.app.PhaseStageSelect;
import com.pelreren.app.PhaseTitle;
import com.pelreren.app.PhaseTrialEnd;
import com.pelreren.app.component.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sega.skeleton.google.monthly.GoogleSubscriptions;
import jp.co.sega.skeleton.google.monthly.MoreGames;
import jp.co.sega.skeleton.google.monthly.TwitterClient;

/** Purchase and more games from the title, the trial end, tweets, evaluation. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/** Taps at (x, y) and returns the activity that the game started. */
	private static Intent started(Game game, int x, int y) {
		// Clearing first makes index 0 the first activity started after this tap. get throws when
		// the tap started none.
		game.started.clear();
		game.tap(x, y).wait(7);
		return game.started.get(0);
	}

	/**
	 * Login at (160, 370) starts GoogleSubscriptions with PURCHASE set. The game returns to the
	 * title in trial with an invoke count of 2, because the return launched the main activity
	 * again.
	 */
	@Test
	public void loginAndMoreGamesLeaveTheTitleAndComeBackInTrial() {
		Game game = new Game().launch().wait(5);
		Intent purchase = started(game, 160, 370);
		assertEquals(GoogleSubscriptions.class.getName(), purchase.getComponent().getClassName());
		assertTrue(purchase.getBooleanExtra("PURCHASE", false));
		game.wait(5);
		assertTrue(game.phase() instanceof PhaseTitle);
		assertTrue(game.core().isTrial());
		assertEquals(2, game.app().getInvokeNum());

		Intent more = started(game, 68, 30);
		assertEquals(MoreGames.class.getName(), more.getComponent().getClassName());
		game.wait(5);
		assertTrue(game.phase() instanceof PhaseTitle);
	}

	/**
	 * On the trial end, the left button at x 81 starts the purchase and the right button at x 239
	 * goes to the title.
	 */
	@Test
	public void trialEndOffersLoginAndTitle() {
		Game game = new Game().launch().wait(2);
		game.phase().changePhase(AppMain.PHASE_TRIALEND);
		game.wait(2);
		assertTrue(game.phase() instanceof PhaseTrialEnd);
		Intent purchase = started(game, 81, 450);
		assertEquals(GoogleSubscriptions.class.getName(), purchase.getComponent().getClassName());
		game.wait(5);
		assertTrue(game.core().isTrial());

		game.phase().changePhase(AppMain.PHASE_TRIALEND);
		game.wait(2).tap(239, 450).wait(60);
		assertTrue(game.phase() instanceof PhaseTitle);
	}

	/**
	 * The button at (32, 440) opens the text box. Cancel posts nothing, OK posts the box's text,
	 * and both return to phase counter 3.
	 */
	@Test
	public void tweetGoesThroughTheTextBoxOnlyWithOk() {
		Game game = ChallengeTest.play(ChallengeTest.toSelect(), 0).solve().wait(150);
		assertTrue(game.phase() instanceof PhaseResult);
		TwitterClient.posted.clear();
		game.tap(32, 440).wait(3).textBox(null, false).wait(2);
		assertEquals(0, TwitterClient.posted.size());
		assertEquals(3, game.phase().getPc());      // back to PC_MAIN
		game.tap(32, 440).wait(3).textBox("cleared!", true).wait(2);
		assertEquals("[cleared!]", TwitterClient.posted.toString());
		assertEquals(3, game.phase().getPc());
	}

	/**
	 * Paid before launch, with clear times for stages 0 to 98. Clearing stage 99 asks for an
	 * evaluation once; after the answer no, the flag is 1 and a second clear goes straight back to
	 * stage select.
	 */
	@Test
	public void evaluationIsAskedOnceAfterTheLastStage() {
		Game.setPaid(true);
		Game game = new Game().launch().wait(1);
		for (int i = 0; i < 99; i++) game.app().setStageClearTime(i, 60000);
		game = ChallengeTest.play(ChallengeTest.toSelect(), 99).solve().wait(150);
		game.tap(270, 440).wait(20);
		Dialog evaluate = (Dialog) Game.field(game.phase(), "mEvaluateDialog");
		assertTrue(evaluate.isShow());
		game.tap(210, 325).wait(80);                 // no
		assertEquals(1, game.app().getSystemFlg(DbH.DB_SYSTEM_FLG_EVALUATE));
		assertTrue(game.phase() instanceof PhaseStageSelect);

		ChallengeTest.play(game, 99).solve().wait(150).tap(270, 440).wait(80);
		assertTrue(game.phase() instanceof PhaseStageSelect);
	}
}
