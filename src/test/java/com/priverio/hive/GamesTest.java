/*
 * Checks that sign-in follows the device's player and that score calls succeed only while signed
 * in. The leaderboard opens with rc as its request code. Loaded scores reach the engine tagged
 * with their rc: the best, 300, for rc 5, and both scores, best first, for rc 6.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Arrays;

import stub.engine.ShadowHiveLib;
import stub.games.GamesService;

public class GamesTest extends ShellTest
{
	@Test
	public void signedInPlayerScoresAreLoaded()
	{
		HiveLib.play_start();
		// With no player on the device, sign-in fails.
		GamesService.setDevicePlayer(null);
		assertEquals(0, HiveLib.play_login());
		assertEquals(0, HiveLib.play_isLoggedIn());
		GamesService.setDevicePlayer("Bunny");
		assertEquals(1, HiveLib.play_login());
		assertEquals("Bunny", HiveLib.play_getPlayerName());

		assertEquals(1, HiveLib.play_submitScore("maze", 1, 120));
		assertEquals(1, HiveLib.play_submitScore("maze", 2, 300));
		assertEquals(1, HiveLib.play_loadPlayerScore("maze", 5, 0, 0));
		assertEquals(1, HiveLib.play_loadTopScores("maze", 6, 0, 0, 10));
		assertEquals(1, HiveLib.play_showLeaderboard("maze", 7, 0, 0));
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertEquals(Arrays.asList("metagameAction [5, 300]",
			"metagameAction [6, [[\"Bunny\",300],[\"Bunny\",120]]]"), ShadowHiveLib.calls);

		// Sign-out always answers 1.
		assertEquals(1, HiveLib.play_logout());
		assertEquals(0, HiveLib.play_isLoggedIn());
		assertEquals("", HiveLib.play_getPlayerName());
		assertEquals(0, HiveLib.play_loadTopScores("maze", 8, 0, 0, 10));
	}
}
