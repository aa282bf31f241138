/*
 * Checks the plane's shop on level 2: the rows shown match the level's unlocked goods, and an
 * order of item 16 costs its price from itemTable for each unit. Sending the order takes the cost
 * from the level's gold and sends the plane away; when it returns, one Shot per unit lies on the
 * field. The test waits until every shot reaches state 0, taps the top-most one and expects the
 * warehouse count to rise. A second test shows that the order is capped at what the gold pays for,
 * and that Cancel spends nothing and clears the counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The plane's shop orders goods with the level's gold; the plane drops them on the field. */
public class PlaneTest
{
	private GameDriver game;
	private GameScreen level;
	private ShopScreen shop;

	@Test
	public void planeBuysTheGoodsAndDropsThemWhereTapsCollectThem()
	{
		enter(2);
		int gold = GameScreen.gold;
		game.tap((Element) GameDriver.field(level, "plane", null));
		assertSame(shop, game.scene.currentScreen);
		// One row for each of the goods that the level unlocks
		assertTrue(level.unlocked[0]);
		int k = -1;
		while (++k < 5)
			assertEquals(level.unlocked[k], !shop.getChild(1 + k).hidden);
		BaseScreen row = (BaseScreen) shop.getChild(1);
		// These three taps order 16 units; the same taps plus two more give only 12 in the next
		// test, where the gold pays for just 12.
		game.tap(row.getChild(2));
		game.tap(row.getChild(1));
		game.tap(row.getChild(0));
		assertEquals(16, shop.orderCounts[0]);
		int cost = 16 * PointerListener.itemTable[16][0];
		assertEquals(cost, shop.orderCost);
		// Shop child 6 sends the order; child 7 in the next test cancels it.
		game.resumeBy(shop.getChild(6));
		assertSame(level, game.scene.currentScreen);
		assertEquals(gold - cost, GameScreen.gold);
		assertTrue(level.planeAway);
		assertTrue(game.runUntil(() -> !level.planeAway, 400));
		final Vector shots = (Vector) GameDriver.field(level, "shots", null);
		assertEquals(16, shots.size());
		// Every drop starts in state 5 and must reach state 0 before taps can collect it.
		assertEquals(5, ((Shot) shots.elementAt(0)).state);
		// The goods fall, then a tap sends one to the warehouse (the top-most, clear of the buildings)
		assertTrue(game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				int k = -1;
				while (++k < shots.size())
					if (((Shot) shots.elementAt(k)).state != 0)
						return false;
				return true;
			}
		}, 200));
		// The top-most shot, the smallest y, is chosen because it lies clear of the buildings.
		Shot top = (Shot) shots.elementAt(0);
		k = -1;
		while (++k < shots.size())
			if (((Shot) shots.elementAt(k)).y < top.y)
				top = (Shot) shots.elementAt(k);
		game.tap(top);
		// A tap sets state 1, and the good arrives in the warehouse over the following frames.
		assertEquals(1, top.state);
		assertTrue(game.runUntil(() -> level.storedCounts[16] > 0, 200));
	}

	@Test
	public void aCostPastTheGoldIsRefusedAndCancelBuysNothing()
	{
		enter(2);
		int price = PointerListener.itemTable[16][0];
		GameScreen.gold = 12 * price;
		game.tap((Element) GameDriver.field(level, "plane", null));
		BaseScreen row = (BaseScreen) shop.getChild(1);
		game.tap(row.getChild(2));
		game.tap(row.getChild(1));
		game.tap(row.getChild(0));
		game.tap(row.getChild(0));
		game.tap(row.getChild(0));
		assertEquals(12, shop.orderCounts[0]);
		assertEquals(12 * price, shop.orderCost);
		game.resumeBy(shop.getChild(7));
		assertSame(level, game.scene.currentScreen);
		assertEquals(12 * price, GameScreen.gold);
		assertFalse(level.planeAway);
		assertEquals(0, ((Vector) GameDriver.field(level, "shots", null)).size());
		game.tap((Element) GameDriver.field(level, "plane", null));
		// Reopening the shop shows all five counts at zero after the cancel.
		assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(shop.orderCounts));
	}

	/** Starts the game and plays the given level from the menu's Play. */
	private void enter(int number)
	{
		game = new GameDriver();
		game.startToMenu();
		level = game.playLevel(number);
		// The shop screen is the one instance the scene keeps, so the tests read it after opening
		// it from the level.
		shop = game.scene.shopScreen;
	}
}
