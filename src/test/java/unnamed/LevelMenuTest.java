/*
 * Drives the first stage through its in-level menu and checks the result by the level's child
 * screens and its elapsedTime. The first test shows that opening the menu stops the clock and
 * Continue restarts it, that No on Quit's question closes only the question, and that Yes shows
 * the main menu with save data holding the current level. The second test shows that Restart
 * starts the level from zero with its goals popup, and that Map leads to the map screen; neither
 * leaves save data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-level menu (13) and its quit question (26). */
public class LevelMenuTest
{
	@Test
	public void menuStopsTheClockAndContinueOrQuitLeaveIt()
	{
		GameDriver game = new GameDriver();
		GameScreen level = game.startFirstStage();
		// Button 0 of the level opens the menu as the level's child.
		game.tap(GameDriver.button(level, 0));
		assertSame(level.pauseScreen, level.child);
		int time = level.elapsedTime;
		// Twenty frames must leave elapsedTime where it was while the menu is open.
		game.frames(20);
		assertEquals("the clock stops", time, level.elapsedTime);
		game.tap(GameDriver.button(level.pauseScreen, 0));
		assertNull(level.child);
		game.frames(20);
		assertTrue("Continue runs the clock again", level.elapsedTime > time);
		// Quit asks; No closes only the question
		game.tap(GameDriver.button(level, 0));
		// Pause button 3 is Quit; its question opens over the menu, not over the level.
		game.tap(GameDriver.button(level.pauseScreen, 3));
		assertSame(level.quitDialog, level.pauseScreen.child);
		game.tap(GameDriver.button(level.quitDialog, 1));
		assertNull(level.pauseScreen.child);
		assertSame(level.pauseScreen, level.child);
		// Yes keeps the level's state and goes to the main menu
		game.tap(GameDriver.button(level.pauseScreen, 3));
		game.tap(GameDriver.button(level.quitDialog, 0));
		assertSame(game.scene.menuScreen, game.scene.currentScreen);
		assertNotNull(game.scene.saveData);
		// The scene's save data is the array the profile holds, and its first byte equals the
		// current level.
		assertSame(game.scene.saveData, game.scene.profile.getSaveData());
		assertEquals(game.scene.currentLevel, game.scene.saveData[0]);
	}

	@Test
	public void restartReloadsTheLevelAndMapReturnsToTheMap()
	{
		final GameDriver game = new GameDriver();
		final GameScreen level = game.startFirstStage();
		// Thirty frames let elapsedTime grow, so the zero asserted after Restart proves a reset.
		game.frames(30);
		game.tap(GameDriver.button(level, 0));
		// Pause button 1 is Restart; the loading happens over several frames, hence the wait
		// below.
		game.tap(GameDriver.button(level.pauseScreen, 1));
		assertTrue(game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				return game.scene.currentScreen == level;
			}
		}, 600));
		assertEquals("the level starts again", 0, level.elapsedTime);
		assertSame("with its goals dialog", level.goalsPopup, level.child);
		assertNull(game.scene.saveData);
		game.tap(GameDriver.button(level.goalsPopup, 16));
		game.tap(GameDriver.button(level, 0));
		// Pause button 2 is Map.
		game.tap(GameDriver.button(level.pauseScreen, 2));
		assertSame(game.scene.mapScreen, game.scene.currentScreen);
		assertNull(game.scene.saveData);
	}
}
