/*
 * Checks how the scene's hideNotify pause works over a level and over the menu. Over a level the
 * pause popup stops the clock, and a tap swaps it for the in-level menu, whose Continue runs the
 * clock again. Over the menu a second hide adds nothing, the backdrop's lastTick stops, and a tap
 * only closes the popup, after which the next frame brings lastTick up to the driver's clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause popup (14) when the MIDlet is hidden. */
public class PauseTest
{
	@Test
	public void hidingPausesTheLevelAndATapOpensTheInLevelMenu()
	{
		GameDriver game = new GameDriver();
		GameScreen level = game.startFirstStage();
		game.scene.hideNotify();
		assertSame(game.scene.pauseScreen, level.child);
		int time = level.elapsedTime;
		game.frames(20);
		assertEquals("the clock stops", time, level.elapsedTime);
		// A tap anywhere, here the screen centre, closes the pause popup.
		game.tap(320, 180);
		assertSame("the tap closes it and opens the in-level menu", level.pauseScreen, level.child);
		game.frames(20);
		// The in-level menu keeps the clock stopped until Continue.
		assertEquals(time, level.elapsedTime);
		game.tap(GameDriver.button(level.pauseScreen, 0));
		game.frames(20);
		assertTrue(level.elapsedTime > time);
	}

	@Test
	public void onTheMenuATapOnlyClosesThePauseAndASecondHideIsIgnored()
	{
		GameDriver game = new GameDriver();
		game.startToMenu();
		MenuScreen menu = game.scene.menuScreen;
		game.scene.hideNotify();
		// Only one pause popup results.
		game.scene.hideNotify();
		assertSame(game.scene.pauseScreen, menu.child);
		long stopped = menu.lastTick;
		game.frames(5);
		assertEquals("the backdrop stops", stopped, menu.lastTick);
		game.tap(320, 180);
		assertNull(menu.child);
		assertSame(menu, game.scene.currentScreen);
		game.frame();
		// lastTick catches up to the driver's clock on the first frame after the popup closes.
		assertEquals("and runs again", game.clock, menu.lastTick);
	}
}
