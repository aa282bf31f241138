/*
 * Checks that each building sells its next level for the price in PointerListener.upgradeTable and
 * that the bought level changes what the building does. The tests tap a building's private offer
 * button, fetched by reflection, and compare the gold spent, the warehouse space, the water bar
 * per grass tap, the truck's enabled slots and the plane's trip time with values read from the
 * table. Other tests check the refusal when gold is short, the stop at level 4, workshop places
 * bounded by the map upgrades in InfoPanel.upgradeData, and that levels survive a quit and resume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** The well, warehouse, truck, plane and the workshops' places buy their next level for gold. */
public class LevelUpgradesTest
{
	/**
	 * Indexed by building kind, then by current level minus one; column 0 is the price of the next
	 * level, and the tests read columns 1 and 2 as values of that level.
	 */
	private static final int[][][] TABLE = PointerListener.upgradeTable;
	private GameDriver game;
	private GameScreen level;

	@Test
	public void buildingsBuyTheirNextLevelWhichChangesBarSpaceSlotsAndSpeed()
	{
		enter(1);
		// 5000 gold covers all four purchases, so none is refused.
		GameScreen.gold = 5000;
		game.frame();
		// Free space before the warehouse grows; the upgrade must add the difference of column 1
		// between its level-2 and level-1 rows.
		int space = level.freeSpace;
		String[] names = { "truck", "plane", "well", "warehouse" };
		int k = -1;
		while (++k < 4)
		{
			Actor building = actor(names[k]);
			int gold = GameScreen.gold;
			game.tap((Button) GameDriver.field(building, "button", null));
			game.frame();
			assertEquals(2, building.level);
			// Each purchase takes exactly the price on the building's level-1 row.
			assertEquals(TABLE[building.kind][0][0], gold - GameScreen.gold);
		}
		// Warehouse space, well bar per tap of grass
		assertEquals(space + TABLE[3][1][1] - TABLE[3][0][1], level.freeSpace);
		// At well level 2 one tap on the grass takes the level-2 bar cost from a full bar of 100.
		game.tap(300, 160);
		assertEquals(100 - TABLE[2][1][1], ((Integer) GameDriver.field(level, "waterPercent", null)).intValue());
		// Truck slots
		game.tap(actor("truck"));
		// Slots are counted as the enabled children among the craft screen's first seven.
		int slots = 0;
		k = -1;
		while (++k < 7)
			slots += game.scene.craftScreen.getChild(k).enabled ? 1 : 0;
		assertEquals(PointerListener.truckLayouts[0][1][1], slots);
		// Child 11 of the craft screen closes it and returns to the level.
		game.resumeBy(game.scene.craftScreen.getChild(11));
		// Plane speed: an empty order flies out and back in the level-2 time
		game.tap(actor("plane"));
		// Child 6 of the shop sends the order, here empty, so the plane still flies.
		game.resumeBy(game.scene.shopScreen.getChild(6));
		assertTrue(level.planeAway);
		// The table value is shifted into 1/2048-second units, then turned into milliseconds: a
		// value of 10 gives 20480 units and 10000 ms.
		int tripMs = (TABLE[1][1][2] << 11) * 1000 / 2048;
		// The level-2 trip must be at least 300 ms shorter than the level-1 trip, or the wait
		// below could not tell the two apart.
		assertTrue(tripMs < (TABLE[1][0][2] << 11) * 1000 / 2048 - 300);
		// The 300 ms margin covers rounding: with a 10000 ms trip and 50 ms frames this runs 206
		// frames.
		game.frames((tripMs + 300) / game.frameLength);
		assertFalse(level.planeAway);
	}

	@Test
	public void noOfferWithoutTheGoldNorPastTheTopLevel()
	{
		enter(1);
		Actor well = actor("well");
		// One gold short of the first price.
		GameScreen.gold = TABLE[2][0][0] - 1;
		game.frame();
		game.tap((Button) GameDriver.field(well, "button", null));
		assertEquals(1, well.level);
		assertEquals(TABLE[2][0][0] - 1, GameScreen.gold);
		GameScreen.gold = 5000;
		int k = -1;
		// Four taps with enough gold: three buy levels 2 to 4, and the fourth must buy nothing,
		// since only three prices are taken.
		while (++k < 4)
		{
			game.frame();
			game.tap((Button) GameDriver.field(well, "button", null));
		}
		assertEquals(4, well.level);
		assertEquals(5000 - TABLE[2][0][0] - TABLE[2][1][0] - TABLE[2][2][0], GameScreen.gold);
		// At the top level each tap of grass costs gold and leaves the bar
		game.tap(300, 160);
		// At level 4 a grass tap costs column 2 of the level-4 row in gold and leaves the bar
		// full.
		assertEquals(5000 - TABLE[2][0][0] - TABLE[2][1][0] - TABLE[2][2][0] - TABLE[2][3][2], GameScreen.gold);
		assertEquals(100, ((Integer) GameDriver.field(level, "waterPercent", null)).intValue());
	}

	@Test
	public void workshopPlacesBuildThenUpgradeAsFarAsTheMapUpgradesAllow()
	{
		enter(4);
		Unit[] units = (Unit[]) GameDriver.field(level, "units", null);
		Unit place = null;
		int k = -1;
		// Takes the first unit still at level 0, an unbuilt place.
		while (++k < units.length)
			if (place == null && units[k] != null && units[k].level == 0)
				place = units[k];
		assertNotNull(place);
		int bought = InfoPanel.upgradeData[place.type][0];
		// The map upgrade for this type is set to 1, which allows one level; the shared static
		// value is put back at the end.
		InfoPanel.upgradeData[place.type][0] = 1;
		GameScreen.gold = 5000;
		Button offer = (Button) GameDriver.field(place, "button", null);
		game.tap(offer);
		game.frame();
		assertEquals(1, place.level);
		assertEquals(5000 - Unit.prices[place.type], GameScreen.gold);
		assertNotNull(place.sprite);
		// A second tap at map upgrade 1 must leave the place at level 1.
		game.tap(offer);
		assertEquals(1, place.level);
		InfoPanel.upgradeData[place.type][0] = 2;
		game.tap(offer);
		assertEquals(2, place.level);
		// Three base prices in all: the build cost one and the second level two.
		assertEquals(5000 - 3 * Unit.prices[place.type], GameScreen.gold);
		InfoPanel.upgradeData[place.type][0] = bought;
	}

	@Test
	public void aQuitAndResumedLevelKeepsTheBoughtLevels()
	{
		enter(1);
		GameScreen.gold = 5000;
		game.frame();
		game.tap((Button) GameDriver.field(actor("well"), "button", null));
		game.tap((Button) GameDriver.field(actor("warehouse"), "button", null));
		// Level button 0, Quit, then Yes on the question that opened as the pause menu's child.
		game.tap(GameDriver.button(level, 0));
		game.tap(GameDriver.button(level.pauseScreen, 3));
		game.tap(GameDriver.button(level.pauseScreen.child, 0));
		game.tap(GameDriver.button(game.scene.menuScreen, 0));
		// Play from the menu ends on the map with the resume question as its child.
		assertTrue(game.runUntil(() -> game.scene.currentScreen == game.scene.mapScreen && game.scene.mapScreen.child != null, 2000));
		game.tap(GameDriver.button(game.scene.mapScreen.child, 0));
		assertTrue(game.runUntil(() -> game.scene.currentScreen == level, 2000));
		assertEquals(2, actor("well").level);
		assertEquals(2, actor("warehouse").level);
	}

	/** Starts the game and plays the given level from the menu's Play. */
	private void enter(int number)
	{
		game = new GameDriver();
		game.startToMenu();
		level = game.playLevel(number);
	}

	private Actor actor(String name)
	{
		// Reads the level's field of that name by reflection.
		return (Actor) GameDriver.field(level, name, null);
	}
}
