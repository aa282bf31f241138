package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The upgrades screen (8) bought with coins from the map. */
public class UpgradesScreenTest
{
	/** Plays from the menu to the map, with one stage that has requirements opened but locked; returns that stage. */
	private static int toMapWithLockedStage(final GameDriver game)
	{
		game.startToMenu();
		game.toMap();
		MapScreen map = game.scene.mapScreen;
		int stage = 0;
		// This is the first stage with requirements. One must exist, or the index runs past the
		// array.
		while (map.stageRequirements[stage] == null)
			stage++;
		// As a finished predecessor leaves it: opened, then locked while its requirements are unmet
		int r = -1;
		// Level 0 for every required upgrade leaves them all unmet.
		while (++r < map.stageRequirements[stage].length)
			GameState.upgradeData[map.stageRequirements[stage][r][0]][0] = 0;
		map.stageStates[stage] = 0;
		map.clearStages();
		map.enterMap();
		return stage;
	}

	private static Button item(InfoPanel panel, int upgrade)
	{
		// Upgrade items start at panel child 2.
		return (Button) panel.getChild(upgrade + 2);
	}

	private static Button buyButton(InfoPanel panel)
	{
		// Id 17 is the buy button.
		return GameDriver.button(panel, 17);
	}

	@Test
	public void buyingTheNeededUpgradesOpensTheLockedStage()
	{
		GameDriver game = new GameDriver();
		int stage = toMapWithLockedStage(game);
		MapScreen map = game.scene.mapScreen;
		assertEquals(0, map.stageStates[stage]);
		GameState.coins = 20000;
		// A tap 4 px inside the right button's corner opens the upgrades panel.
		game.tap(map.rightButton.x + 4, map.rightButton.y + 4);
		InfoPanel panel = game.scene.infoPanel;
		assertSame(panel, game.scene.currentScreen);
		assertEquals(20000, panel.coins);
		int spent = 0;
		int r = -1;
		while (++r < map.stageRequirements[stage].length)
		{
			int upgrade = map.stageRequirements[stage][r][0];
			assertTrue("a needed upgrade is marked", InfoPanel.marks[upgrade]);
			game.tap(item(panel, upgrade));
			// Each purchase asks first, and confirm popup button 256 accepts.
			while (InfoPanel.upgradeData[upgrade][0] < map.stageRequirements[stage][r][1])
			{
				int level = InfoPanel.upgradeData[upgrade][0];
				game.tap(buyButton(panel));
				assertSame("buying asks first", panel.confirmPopup, panel.child);
				assertEquals(level, InfoPanel.upgradeData[upgrade][0]);
				game.tap(GameDriver.button(panel.confirmPopup, 256));
				assertEquals(level + 1, InfoPanel.upgradeData[upgrade][0]);
				// The price is indexed by the level before buying: level 0 costs
				// upgradePrices[u][0].
				spent += InfoPanel.upgradePrices[upgrade][level];
				assertEquals(20000 - spent, panel.coins);
			}
			// Once the requirement is met, the mark goes.
			assertFalse(InfoPanel.marks[upgrade]);
		}
		// Button 0 is Back, and on the map the met requirements open the stage.
		game.tap(GameDriver.button(panel, 0));
		assertSame(map, game.scene.currentScreen);
		assertEquals("the stage opens", 1, map.stageStates[stage]);
		assertEquals(20000 - spent, GameState.coins);
		// Back stored the profile: a new start reads the coins and the levels back
		int upgrade = map.stageRequirements[stage][0][0];
		GameState.coins = 0;
		// These are zeroed so the assertions can only pass from the stored profile.
		GameState.upgradeData[upgrade][0] = 0;
		new GameDriver().startToMenu();
		assertEquals(20000 - spent, GameState.coins);
		assertEquals(map.stageRequirements[stage][0][1], GameState.upgradeData[upgrade][0]);
	}

	@Test
	public void tooFewCoinsBuyNothingAndTheTopLevelHidesTheBuyButton()
	{
		GameDriver game = new GameDriver();
		toMapWithLockedStage(game);
		GameState.coins = 10;
		// Upgrade 1 at level 0 costs more than the 10 coins.
		GameState.upgradeData[1][0] = 0;
		MapScreen map = game.scene.mapScreen;
		game.tap(map.rightButton.x + 4, map.rightButton.y + 4);
		InfoPanel panel = game.scene.infoPanel;
		game.tap(item(panel, 1));
		game.tap(buyButton(panel));
		assertSame("the info popup says so", panel.popup, panel.child);
		assertEquals(0, InfoPanel.upgradeData[1][0]);
		assertEquals(10, panel.coins);
		game.tap(GameDriver.button(panel.popup, 0));
		assertEquals(null, panel.child);
		// With enough coins, a tap beside the question closes it and buys nothing
		panel.coins = 100000;
		// The panel keeps its own coin count, which is set directly here.
		game.tap(buyButton(panel));
		assertSame(panel.confirmPopup, panel.child);
		// The point (5, 5) lies outside the question popup.
		game.tap(5, 5);
		assertEquals(null, panel.child);
		assertEquals(0, InfoPanel.upgradeData[1][0]);
		// At the top level the buy button goes
		InfoPanel.upgradeData[1][0] = InfoPanel.upgradePrices[1].length;
		// A level equal to the number of prices has no next price, so it is the top level.
		// Selecting another item and coming back refreshes the panel for upgrade 1.
		game.tap(item(panel, 2));
		game.tap(item(panel, 1));
		assertTrue(buyButton(panel).hidden);
	}
}
