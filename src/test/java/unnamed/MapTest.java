package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Play from the menu (loading, level 0 on the first run, later the map) and the map's stages. */
public class MapTest
{
	final GameDriver game = new GameDriver();

	/** Runs until the screen in that field of GameScene shows. */
	void runTo(final String screen) throws Exception
	{
		// getField finds only public fields of GameScene.
		final Field f = GameScene.class.getField(screen);
		assertTrue(screen, game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				try
				{
					// The null test keeps a screen that is not yet created from matching an empty
					// current screen.
					return game.scene.currentScreen != null && game.scene.currentScreen == f.get(game.scene);
				}
				catch (Exception e)
				{
					// A field that cannot be read counts as not shown yet.
					return false;
				}
			}
		}, 300));
	}

	void play()
	{
		game.tap(GameDriver.button(game.scene.menuScreen, 0));
		assertTrue(game.scene.currentScreen instanceof LoadingScreen);
	}

	/** Screen centre of a stage button, checked against its point on the map less the scroll. */
	Button stage(int id)
	{
		MapScreen map = game.scene.mapScreen;
		Button b = (Button) map.stageButtons.elementAt(map.stageIds.indexOf(new Integer(id)));
		assertEquals(map.levelPoints[id][0] - map.scrollX, b.x + b.width / 2);
		assertEquals(map.levelPoints[id][1] - map.scrollY, b.y + b.height / 2);
		return b;
	}

	@Test
	public void playLoadsTheGameScreensThenStartsLevelZeroOnceAndLaterShowsTheMap() throws Exception
	{
		game.startToMenu();
		game.scene.profile.deleteSave();
		GameState.progressReset = false;
		play();
		assertEquals(PointerListener.resourceLists[3].length + 9, ((LoadingScreen) game.scene.currentScreen).total);
		runTo("gameScreen");
		assertTrue(game.scene.mapScreen != null && game.scene.craftScreen != null && game.scene.shopScreen != null
			&& game.scene.infoPanel != null && game.scene.mapScreen.background != null);
		assertEquals(0, GameScreen.getLevel());
		// The first-run flag is cleared once level 0 starts, so the next Play leads to the map.
		assertTrue(!GameState.firstRun);
		// The in-level menu's Map, then Back to the menu; Play now shows the map
		GameScreen gs = game.scene.gameScreen;
		game.tap(GameDriver.button(gs.goalsPopup, 16));
		game.tap(GameDriver.button(gs, 0));
		game.tap(GameDriver.button(gs.pauseScreen, 2));
		runTo("mapScreen");
		game.tap(game.scene.mapScreen.leftButton);
		runTo("menuScreen");
		play();
		runTo("mapScreen");
		// 20 more frames check that the map stays and does not move on by itself.
		game.frames(20);
		assertTrue(game.scene.currentScreen == game.scene.mapScreen);
	}

	@Test
	public void theMapShowsSavedStatesScrollsAndLeadsALockedStageToItsUpgrade() throws Exception
	{
		game.startToMenu();
		GameState.firstRun = false;
		// States by stage; stage 4's 1 is overridden to 0 because its upgrade row 2 is unmet.
		byte[] saved = { 4, 3, 2, 1, 1 };
		System.arraycopy(saved, 0, GameState.mapProgress, 0, 5);
		GameState.upgradeData[0][0] = 1;
		GameState.upgradeData[2][0] = 0;
		play();
		runTo("mapScreen");
		MapScreen map = game.scene.mapScreen;
		// Results 4, 3, 2, an open stage and one locked by its unmet upgrade, each at its point
		assertEquals(5, map.stageButtons.size());
		int i = -1;
		while (++i < 5)
		{
			stage(i);
			assertEquals(i == 4 ? 0 : saved[i], map.stageStates[i]);
		}
		// Dragging scrolls, and stops at the edges of the map image
		game.drag(620, 280, 20, 20);
		game.drag(620, 280, 20, 20);
		assertEquals(map.background.getWidth() - 640, map.scrollX);
		assertEquals(map.background.getHeight() - 360, map.scrollY);
		game.drag(20, 20, 620, 280);
		game.drag(20, 20, 620, 280);
		assertEquals(0, map.scrollX);
		assertEquals(0, map.scrollY);
		// The locked stage opens its requirement popup; its button selects the first unmet upgrade
		game.drag(620, 280, 20, 20);
		game.tap(stage(4));
		assertTrue(map.child == map.popup && map.popupVisible);
		// Row 2 is the first unmet requirement, as upgradeData[2][0] is 0.
		assertEquals(2, map.neededUpgrade);
		game.tap(map.popup.getChild(1));
		runTo("infoPanel");
		Field selected = InfoPanel.class.getDeclaredField("selected");
		selected.setAccessible(true);
		assertEquals(2, selected.getInt(game.scene.infoPanel));
		// Back on the map an open stage loads its level
		game.tap(GameDriver.button(game.scene.infoPanel, 0));
		runTo("mapScreen");
		game.tap(stage(1));
		runTo("gameScreen");
		assertEquals(1, GameScreen.getLevel());
	}
}
