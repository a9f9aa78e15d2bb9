/*
 * Tests the game's sounds by reading the core's private sounds array of MediaPlayers by slot. Slot
 * 0 holds the music, slot 1 the push effect, slot 2 a switch effect and slot 8 the clear jingle. A
 * slot's sound is identified by comparing its data source with a file of that name in the
 * activity's cache directory.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Effects, music per screen, the jingle, and the sound switch. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private static MediaPlayer slot(Game game, int slot) {
		return ((MediaPlayer[]) Game.field(game.core(), "sounds"))[slot];
	}

	/** Whether the slot holds the named sound of the packs. */
	private static boolean holds(Game game, int slot, String name) {
		// The packs' sounds are expected as files under the cache directory, so the expected path
		// is built there.
		String path = new java.io.File(game.controller.get().getCacheDir(), name).getPath();
		return shadowOf(slot(game, slot)).getDataSource().equals(DataSource.toDataSource(path));
	}

	/**
	 * Music loops per screen, a tap plays the push in slot 1, and a clear stops the music while
	 * the jingle in slot 8 leaves the PREPARED state, so it was started.
	 */
	@Test
	public void eachScreenHasItsMusicTapsPushAndTheClearJingleReplacesTheMusic() {
		Game game = new Game().launch().wait(5);
		assertTrue(holds(game, 0, "title.ogg"));
		assertTrue(slot(game, 0).isPlaying() && slot(game, 0).isLooping());
		game.tap(160, 320);
		assertTrue(slot(game, 1).isPlaying());          // push
		game.wait(60);
		assertTrue(holds(game, 0, "menu.ogg") && slot(game, 0).isPlaying());

		game = ChallengeTest.play(ChallengeTest.toSelect(), 0);
		assertTrue(holds(game, 0, "challange.ogg") && slot(game, 0).isPlaying());
		game.solve().wait(40);
		assertFalse(slot(game, 0).isPlaying());
		assertTrue(holds(game, 8, "clear.ogg"));
		assertTrue(shadowOf(slot(game, 8)).getState() != org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED);
	}

	/**
	 * The sound switch stops the music at once and restarts it when turned on. Pausing the
	 * activity stops the music and resuming restarts it.
	 */
	@Test
	public void theSoundSwitchSilencesAtOnceAndBringsTheMusicBack() {
		Game game = MenuTest.toOptions().tap(160, 130).wait(60);
		MediaPlayer music = slot(game, 0);
		assertTrue(music.isPlaying());
		game.tap(270, 150);                               // sound off
		assertFalse(music.isPlaying());
		game.tap(270, 190);                               // a switch tap plays no effect now
		assertFalse(slot(game, 2).isPlaying());
		game.tap(230, 150);                               // on again
		assertTrue(music.isPlaying());

		game.controller.pause();
		assertFalse(music.isPlaying());
		game.controller.resume();
		assertTrue(music.isPlaying());
	}
}
