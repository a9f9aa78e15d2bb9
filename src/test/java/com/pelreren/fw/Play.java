package com.pelreren.fw;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * Starts the game and plays it from a script (-Dplay.script=FILE, else standard input), a command
 * a line: "tap X Y", "drag X1 Y1 X2 Y2", "back", "menu", "wait N", "text WORDS", "ok", "cancel".
 * The game's log goes to standard output. It ends with the script or when the game ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		String script = System.getProperty("play.script", "");
		BufferedReader in = new BufferedReader(script.isEmpty()
				? new InputStreamReader(System.in) : new FileReader(script));
		Game game = new Game().launch().wait(1);
		for (String line; game.running() && (line = in.readLine()) != null;) {
			String[] f = line.trim().split("\\s+", 2);
			String[] n = f.length > 1 ? f[1].split("\\s+") : new String[0];
			System.out.println("> " + line.trim());
			switch (f[0]) {
			case "tap": game.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
			case "drag": game.drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]),
					Integer.parseInt(n[2]), Integer.parseInt(n[3]), 6); break;
			case "back": game.back(); break;
			case "menu": game.key(KeyEvent.KEYCODE_MENU); break;
			case "wait": game.wait(Integer.parseInt(n[0])); break;
			case "text": game.textBox(f.length > 1 ? f[1] : "", true); break;
			case "ok": game.textBox(null, true); break;
			case "cancel": game.textBox(null, false); break;
			}
		}
		System.out.println(game.running() ? "script ended" : "game ended");
	}
}
