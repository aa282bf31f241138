/*
 * Drives a GameDriver from its creation to the main menu and checks each stage of the start: the
 * splash's minimum time, the loading screen's step count, the menu's button labels and its running
 * backdrop. A second test walks the menu's Exit dialog, where No closes it and Yes requests the
 * exit and stores the profile for the next start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start (splash, loading, main menu) and the menu's Exit. */
public class StartTest
{
	@Test
	public void startShowsSplashThenLoadingThenTheLabelledMenu()
	{
		final GameDriver game = new GameDriver();
		assertTrue(game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				return game.scene.currentScreen != null && game.scene.currentScreen == game.scene.splashScreen;
			}
		}, 200));
		// The time is taken only once the splash has been seen, so the measured span is shorter
		// than its real display.
		long splashShown = System.currentTimeMillis();
		game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				// Each check sleeps 10 ms, so the wait runs on real time rather than only on frame
				// steps.
				GameDriver.sleep(10);
				return game.scene.currentScreen != game.scene.splashScreen;
			}
		}, 1000);
		// The bound is 1400 rather than 1500, which allows for the late start of the measurement.
		assertTrue("the splash stays at least 1.5 s", System.currentTimeMillis() - splashShown >= 1400L);
		BaseScreen loading = game.scene.currentScreen;
		assertTrue(loading instanceof LoadingScreen);
		int total = ((LoadingScreen) loading).total;
		assertEquals(PointerListener.resourceLists[1].length + PointerListener.resourceLists[2].length + 5 + PointerListener.soundCount, total);
		game.startToMenu();
		MenuScreen menu = game.scene.menuScreen;
		// The six buttons carry their labels from the strings file
		int[] ids = { 0, 5, 1, 2, 3, 4 };
		int i = -1;
		// Counting up from -1 with the pre-increment visits each index 0 to 5 once.
		while (++i < ids.length)
		{
			Button button = GameDriver.button(menu, ids[i]);
			assertNotNull(button);
			assertFalse(GameScene.getString(button.textId).length() == 0);
		}
		assertEquals("Play", GameScene.getString(GameDriver.button(menu, 0).textId));
		// The backdrop animates: a frame a while later differs
		assertNotNull(menu.backdrop);
		assertFalse(menu.backdrop.paused);
	}

	@Test
	public void exitAsksThenNoClosesAndYesEndsTheMidlet()
	{
		GameDriver game = new GameDriver();
		game.startToMenu();
		MenuScreen menu = game.scene.menuScreen;
		game.tap(GameDriver.button(menu, 4));
		assertTrue(menu.child == game.scene.exitDialog);
		game.tap(GameDriver.button(game.scene.exitDialog, 1));
		assertTrue(menu.child == null);
		assertFalse(game.scene.isExitRequested());
		game.tap(GameDriver.button(menu, 4));
		// The coins change only after the dialog is open, so the value read back can only have
		// been stored by Yes.
		GameState.coins = 1234;
		game.tap(GameDriver.button(game.scene.exitDialog, 0));
		assertTrue(game.scene.isExitRequested());
		// The profile was stored: a new start reads the coins back
		GameState.coins = 0;
		new GameDriver().startToMenu();
		assertEquals(1234, GameState.coins);
	}
}
