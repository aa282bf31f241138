package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The truck screen loads the warehouse's goods and the animals, sells them on OK, keeps all on Cancel. */
public class TruckTest
{
	private GameDriver game;
	private GameScreen level;
	private CraftScreen truck;

	@Test
	public void truckLoadsGoodsAndAnimalsThenDrivesOutAndBackAndPays()
	{
		enter(1);
		// Three products of kind 0 and two of kind 1.
		store(new int[] { 0, 0, 0, 1, 1 });
		// The warehouse and the truck both open the scene's craft screen.
		game.tap((Element) GameDriver.field(level, "warehouse", null));
		assertSame(truck, game.scene.currentScreen);
		Button[] tabs = (Button[]) GameDriver.field(truck, "tabButtons", null);
		assertEquals("Goods", GameScene.getString(tabs[0].textId));
		assertEquals("Animals", GameScene.getString(tabs[1].textId));
		ItemSlot[] goods = (ItemSlot[]) GameDriver.field(truck, "goodsRows", null);
		assertEquals(3, goods[0].count);
		// Three single eggs share one slot; take-all puts the other kind in the next
		game.tap(goods[0].getChild(0));
		game.tap(goods[0].getChild(0));
		game.tap(goods[0].getChild(0));
		// Child 0 of a row moves one item into the tray, and child 1 moves the whole row.
		game.tap(goods[1].getChild(1));
		// Only the first three tray slots are compared.
		assertEquals("[3, 2, 0]", Arrays.toString(Arrays.copyOf((int[]) GameDriver.field(truck, "trayItemCounts", null), 3)));
		int sum = 3 * PointerListener.itemTable[0][0] + 2 * PointerListener.itemTable[1][0];
		assertEquals(sum, truck.trayItemCost);
		// Tapping a slot empties it back into its row
		game.tap(truck.getChild(1));
		// Truck child 1, the second slot, held the two of kind 1.
		assertEquals(2, goods[1].count);
		assertEquals(3 * PointerListener.itemTable[0][0], truck.trayItemCost);
		// Kind 1 goes back on, so the sale includes it again.
		game.tap(goods[1].getChild(1));
		game.tap(tabs[1]);
		int hens = level.towerCounts[0];
		game.tap(((ItemSlot[]) GameDriver.field(truck, "animalRows", null))[0].getChild(0));
		// An animal sells for half its buying price, rounded down: 75 gives 37.
		sum += PointerListener.creaturePrices[0] / 2;
		assertEquals(sum, truck.trayItemCost);
		int gold = GameScreen.gold;
		// Truck child 10 is OK. Child 11 closes without selling.
		game.resumeBy(truck.getChild(10));
		assertSame(level, game.scene.currentScreen);
		assertEquals(0, level.storedCounts[0] + level.storedCounts[1]);
		assertEquals(hens - 1, level.towerCounts[0]);
		assertTrue(level.truckAway);
		// While the truck is away its screen only shows
		game.tap((Element) GameDriver.field(level, "warehouse", null));
		// A locked screen ignores loading, so the tray cost stays 0.
		assertTrue(truck.locked);
		game.tap(tabs[1]);
		game.tap(((ItemSlot[]) GameDriver.field(truck, "animalRows", null))[0].getChild(1));
		assertEquals(0, truck.trayItemCost);
		game.resumeBy(truck.getChild(11));
		// Out and back: each leg takes the truck level's time, then the sum is paid
		int legMs = (PointerListener.upgradeTable[0][0][2] << 10) * 1000 / 2048;
		// A leg is the upgrade value times 500 ms, and a value of 20 gives 10000 ms. The run stops
		// 300 ms before the return, so nothing is paid yet; the 20 frames after it must cover
		// those 300 ms.
		game.frames((2 * legMs - 300) / game.frameLength);
		assertTrue(level.truckAway);
		assertEquals(gold, GameScreen.gold);
		game.frames(20);
		assertFalse(level.truckAway);
		assertEquals(gold + sum, GameScreen.gold);
	}

	@Test
	public void slotsRunOutAtTheTruckLevelAndCancelKeepsEverything()
	{
		enter(1);
		store(new int[] { 0, 1, 2, 3 });
		int gold = GameScreen.gold;
		game.tap((Element) GameDriver.field(level, "truck", null));
		assertSame(truck, game.scene.currentScreen);
		ItemSlot[] goods = (ItemSlot[]) GameDriver.field(truck, "goodsRows", null);
		int k = -1;
		while (++k < 4)
			game.tap(goods[k].getChild(1));
		// The level-1 truck's three slots run out: the fourth kind stays in its row
		assertEquals(3, PointerListener.truckLayouts[0][0][1]);
		assertEquals(1, goods[3].count);
		assertEquals(PointerListener.itemTable[0][0] + PointerListener.itemTable[1][0] + PointerListener.itemTable[2][0],
				truck.trayItemCost);
		game.resumeBy(truck.getChild(11));
		assertSame(level, game.scene.currentScreen);
		// Cancel puts every tray item back into store.
		assertEquals("[1, 1, 1, 1]", Arrays.toString(Arrays.copyOf(level.storedCounts, 4)));
		assertFalse(level.truckAway);
		assertEquals(gold, GameScreen.gold);
		game.tap((Element) GameDriver.field(level, "truck", null));
		assertEquals(0, truck.trayItemCost);
		// Reopening the screen starts with an empty tray.
		assertEquals(1, goods[0].count);
	}

	@Test
	public void aListScrolledDownShowsItsTopRowsAgainOnceTheyFit()
	{
		enter(1);
		store(new int[] { 0, 1, 2, 3, 4, 5, 6 });
		game.tap((Element) GameDriver.field(level, "warehouse", null));
		ItemSlot[] goods = (ItemSlot[]) GameDriver.field(truck, "goodsRows", null);
		// Seven rows: the drag shows the last five
		game.drag(18, 300, 18, 60);
		// Dragging from y 300 to y 60 scrolls the list by 240 px.
		assertTrue(goods[0].hidden && goods[1].hidden);
		// Three rows go into the truck's three slots; the four left fit from the top
		int k = 1;
		// k runs 2, 3, 4, so rows 2 to 4 fill the three slots.
		while (++k < 5)
			game.tap(goods[k].getChild(1));
		assertFalse(goods[0].hidden);
		// 78 is the y of the list's top row.
		assertEquals(78, goods[0].y);
	}

	/** Starts the game and plays the given level from the menu's Play. */
	private void enter(int number)
	{
		game = new GameDriver();
		game.startToMenu();
		level = game.playLevel(number);
		truck = game.scene.craftScreen;
	}

	/** Lays products of the given kinds on the field and taps each into the warehouse. */
	private void store(int[] kinds)
	{
		int i = -1;
		// Products sit 50 px apart, and the taps at +10, +10 land inside each one.
		while (++i < kinds.length)
			level.addShot(kinds[i], 180 + i * 50, 150, 0);
		i = -1;
		while (++i < kinds.length)
			game.tap(190 + i * 50, 160);
		// Waits up to 300 steps until every product has reached the warehouse.
		assertTrue(game.runUntil(() -> ((java.util.Vector) GameDriver.field(level, "storedShots", null)).size() == kinds.length, 300));
	}
}
