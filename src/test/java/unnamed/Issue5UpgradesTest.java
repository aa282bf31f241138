package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** Issue 5 job 3: the well, warehouse, truck, plane and the workshops' places buy their next level for gold. */
public class Issue5UpgradesTest
{
	private static final int[][][] TABLE = PointerListener.upgradeTable;
	private GameDriver game;
	private GameScreen level;

	@Test
	public void buildingsBuyTheirNextLevelWhichChangesBarSpaceSlotsAndSpeed()
	{
		enter(1);
		GameScreen.gold = 5000;
		game.frame();
		int space = level.budget;
		String[] names = { "bossMenu", "waveMenu", "actor", "towerMenu" };
		int k = -1;
		while (++k < 4)
		{
			Actor building = actor(names[k]);
			int gold = GameScreen.gold;
			game.tap((Button) field(building, "button", null));
			game.frame();
			assertEquals(2, building.level);
			assertEquals(TABLE[building.kind][0][0], gold - GameScreen.gold);
		}
		// Warehouse space, well bar per tap of grass
		assertEquals(space + TABLE[3][1][1] - TABLE[3][0][1], level.budget);
		game.tap(300, 160);
		assertEquals(100 - TABLE[2][1][1], ((Integer) field(level, "bossHealthPercent", null)).intValue());
		// Truck slots
		game.tap(actor("bossMenu"));
		int slots = 0;
		k = -1;
		while (++k < 7)
			slots += game.scene.craftScreen.getChild(k).enabled ? 1 : 0;
		assertEquals(PointerListener.stageLayouts[0][1][1], slots);
		resumeBy(game.scene.craftScreen.getChild(11));
		// Plane speed: an empty order flies out and back in the level-2 time
		game.tap(actor("waveMenu"));
		resumeBy(game.scene.shopScreen.getChild(6));
		assertTrue(level.rushActive);
		int tripMs = (TABLE[1][1][2] << 11) * 1000 / 2048;
		assertTrue(tripMs < (TABLE[1][0][2] << 11) * 1000 / 2048 - 300);
		game.frames((tripMs + 300) / game.frameLength);
		assertFalse(level.rushActive);
	}

	@Test
	public void noOfferWithoutTheGoldNorPastTheTopLevel()
	{
		enter(1);
		Actor well = actor("actor");
		GameScreen.gold = TABLE[2][0][0] - 1;
		game.frame();
		game.tap((Button) field(well, "button", null));
		assertEquals(1, well.level);
		assertEquals(TABLE[2][0][0] - 1, GameScreen.gold);
		GameScreen.gold = 5000;
		int k = -1;
		while (++k < 4)
		{
			game.frame();
			game.tap((Button) field(well, "button", null));
		}
		assertEquals(4, well.level);
		assertEquals(5000 - TABLE[2][0][0] - TABLE[2][1][0] - TABLE[2][2][0], GameScreen.gold);
		// At the top level each tap of grass costs gold and leaves the bar
		game.tap(300, 160);
		assertEquals(5000 - TABLE[2][0][0] - TABLE[2][1][0] - TABLE[2][2][0] - TABLE[2][3][2], GameScreen.gold);
		assertEquals(100, ((Integer) field(level, "bossHealthPercent", null)).intValue());
	}

	@Test
	public void workshopPlacesBuildThenUpgradeAsFarAsTheMapUpgradesAllow()
	{
		enter(4);
		Unit[] units = (Unit[]) field(level, "units", null);
		Unit place = null;
		int k = -1;
		while (++k < units.length)
			if (place == null && units[k] != null && units[k].level == 0)
				place = units[k];
		assertNotNull(place);
		int bought = InfoPanel.upgradeData[place.type][0];
		InfoPanel.upgradeData[place.type][0] = 1;
		GameScreen.gold = 5000;
		Button offer = (Button) field(place, "button", null);
		game.tap(offer);
		game.frame();
		assertEquals(1, place.level);
		assertEquals(5000 - Unit.prices[place.type], GameScreen.gold);
		assertNotNull(place.sprite);
		game.tap(offer);
		assertEquals(1, place.level);
		InfoPanel.upgradeData[place.type][0] = 2;
		game.tap(offer);
		assertEquals(2, place.level);
		assertEquals(5000 - 3 * Unit.prices[place.type], GameScreen.gold);
		InfoPanel.upgradeData[place.type][0] = bought;
	}

	@Test
	public void aQuitAndResumedLevelKeepsTheBoughtLevels()
	{
		enter(1);
		GameScreen.gold = 5000;
		game.frame();
		game.tap((Button) field(actor("actor"), "button", null));
		game.tap((Button) field(actor("towerMenu"), "button", null));
		game.tap(GameDriver.button(level, 0));
		game.tap(GameDriver.button(level.pauseScreen, 3));
		game.tap(GameDriver.button(level.pauseScreen.child, 0));
		game.tap(GameDriver.button(game.scene.menuScreen, 0));
		assertTrue(game.runUntil(() -> game.scene.currentScreen == game.scene.mapScreen && game.scene.mapScreen.child != null, 2000));
		game.tap(GameDriver.button(game.scene.mapScreen.child, 0));
		assertTrue(game.runUntil(() -> game.scene.currentScreen == level, 2000));
		assertEquals(2, actor("actor").level);
		assertEquals(2, actor("towerMenu").level);
	}

	/** Starts the game and plays the given level from the menu's Play, without hints or a quit level's save. */
	private void enter(int number)
	{
		game = new GameDriver();
		game.startToMenu();
		GameState.firstRun = true;
		Arrays.fill(GameState.hintShown, true);
		game.scene.saveData = null;
		game.tap(GameDriver.button(game.scene.menuScreen, 0));
		assertTrue(game.runUntil(() -> ((Integer) field(game.scene, "state", null)).intValue() == 10, 2000));
		field(game.scene, "selectedLevel", new Integer(number));
		assertTrue(game.runUntil(() -> game.scene.currentScreen == game.scene.gameScreen, 2000));
		level = game.scene.gameScreen;
		// The goals dialog's button starts the clock
		game.tap(GameDriver.button(level.menuScreen, 16));
		game.frame();
	}

	private Actor actor(String name)
	{
		return (Actor) field(level, name, null);
	}

	/** Taps a button that returns to the level, with the clock at real time as the level resumes by it. */
	private void resumeBy(Element button)
	{
		game.clock = System.currentTimeMillis();
		game.tap(button);
		game.frame();
	}

	/** A private field's value, after setting it when value is not null. */
	static Object field(Object o, String name, Object value)
	{
		try
		{
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			if (value != null)
				f.set(o, value);
			return f.get(o);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new AssertionError(ex);
		}
	}
}
