package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** After a quit, Play offers to resume the level (27). */
public class ResumeTest
{

	/** The in-level menu's Quit, then Yes. */
	private static void quit(GameDriver game)
	{
		GameScreen level = game.scene.gameScreen;
		// This works whether or not the in-level menu is already open; level button 0 opens it.
		if (level.child != level.pauseScreen)
			game.tap(GameDriver.button(level, 0));
		// In-level menu button 3 is Quit, and quit dialog button 0 is Yes.
		game.tap(GameDriver.button(level.pauseScreen, 3));
		game.tap(GameDriver.button(level.quitDialog, 0));
		assertSame(game.scene.menuScreen, game.scene.currentScreen);
	}

	/** The level's products (a private field of GameScreen). */
	private static java.util.Vector shots(GameScreen level) throws Exception
	{
		java.lang.reflect.Field f = GameScreen.class.getDeclaredField("shots");
		// setAccessible lets the test read the private field.
		f.setAccessible(true);
		return (java.util.Vector) f.get(level);
	}

	private static Shot shotAt(GameScreen level, int x, int y) throws Exception
	{
		int i = -1;
		while (++i < shots(level).size())
		{
			Shot s = (Shot) shots(level).elementAt(i);
			if (s.x == x && s.y == y)
				return s;
		}
		return null;
	}

	@Test
	public void yesLoadsTheLevelWhereItWasLeft() throws Exception
	{
		GameDriver game = new GameDriver();
		GameScreen level = game.startFirstStage();
		// A product lying on the field, away from the diagonal
		level.addShot(1, 120, 230, 0);
		// A fox still to come, at 1000 s
		long fox = 6L << 32 | 1000 << 11;
		level.scheduledSpawns.addElement(new Long(fox));
		// The in-level menu opens first, so the clock stands still while the values to compare are
		// read.
		game.tap(GameDriver.button(level, 0));
		int time = level.elapsedTime;
		int gold = GameScreen.gold;
		int shots = shots(level).size();
		quit(game);
		game.toMap();
		assertSame("Play asks over the map", game.scene.resumeDialog, game.scene.mapScreen.child);
		// Resume dialog button 0 is Yes; button 1 is No.
		game.tap(GameDriver.button(game.scene.resumeDialog, 0));
		assertNull(game.scene.mapScreen.child);
		game.runTo(game.scene.gameScreen);
		assertEquals(time, level.elapsedTime);
		assertEquals(gold, GameScreen.gold);
		assertEquals(shots, shots(level).size());
		assertTrue("the product lies where it was", shotAt(level, 120, 230) != null);
		assertEquals(fox, ((Long) level.scheduledSpawns.elementAt(0)).longValue());
	}

	@Test
	public void noDropsTheQuitLevelAlsoForTheNextStart()
	{
		GameDriver game = new GameDriver();
		game.startFirstStage();
		quit(game);
		game.toMap();
		assertSame(game.scene.resumeDialog, game.scene.mapScreen.child);
		game.tap(GameDriver.button(game.scene.resumeDialog, 1));
		assertNull(game.scene.mapScreen.child);
		// No drops the save data, and the drop is stored, so a fresh driver also reads null.
		assertNull(game.scene.saveData);
		// A new start of the MIDlet does not offer it again
		GameDriver again = new GameDriver();
		again.startToMenu();
		assertNull(again.scene.saveData);
	}
}
