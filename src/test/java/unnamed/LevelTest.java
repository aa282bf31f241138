package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** A level played by taps, the levels opened in turn on the map, and the rules of the field. */
public class LevelTest
{
	GameDriver game;
	GameScreen gs;

	/**
	 * Reads a non-public field of the current level; any reflection failure is rethrown unchecked,
	 * so a renamed field fails the test at once.
	 */
	Object field(String name)
	{
		try
		{
			Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(gs);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Starts the game and plays: the first run goes straight into level 0. */
	void toFirstLevel()
	{
		game = new GameDriver();
		game.startToMenu();
		// Each test starts from a new profile
		game.scene.profile.deleteSave();
		GameState.progressReset = false;
		game.tap(GameDriver.button(game.scene.menuScreen, 0));
		assertTrue(game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				// gameScreen can still be null while loading, and a null current screen would then
				// match it; the first test rules that out.
				return game.scene.currentScreen != null && game.scene.currentScreen == game.scene.gameScreen;
			}
		}, 300));
		gs = game.scene.gameScreen;
	}

	/** Taps a button of the level; a popup closed by a tap restarts the level's clock at the driver's time. */
	void press(BaseScreen screen, int id)
	{
		game.tap(GameDriver.button(screen, id));
		gs.lastTickMillis = game.clock;
	}

	void buy(int kind)
	{
		// Taps every buy button whose id equals kind; when none matches, nothing is bought.
		Button[] buttons = (Button[]) field("buyButtons");
		int i = -1;
		while (++i < buttons.length)
			if (buttons[i].id == kind)
				game.tap(buttons[i]);
	}

	/** One move of a player: close popups, tap products and predators, buy what the goals need, build, plant grass. */
	void move(int frame)
	{
		if (gs.child == gs.goalsPopup)
			press(gs.goalsPopup, 16);
		if (gs.child == gs.hintPopup)
			press(gs.hintPopup, 32);
		Vector shots = (Vector) field("shots");
		Vector waves = (Vector) field("waveList");
		int[][] goals = (int[][]) field("goals");
		Unit[] units = (Unit[]) field("units");
		// Products that a goal or a workshop wants are taken; others only while the warehouse keeps room for a predator.
		// Taps stay above y 270, where the buildings and their offer buttons start: a tap there would also reach them.
		int i = -1;
		while (++i < shots.size())
		{
			Shot shot = (Shot) shots.elementAt(i);
			// k runs over the six workshop places, but goals has four rows, so k % 4 checks rows 0
			// to 3 and then rows 0 and 1 again.
			boolean wanted = gs.freeSpace >= PointerListener.itemTable[shot.itemType][1] + 8;
			int k = -1;
			while (++k < 6)
				wanted |= goals[k % 4][0] == PointerListener.itemTable[shot.itemType][4] && goals[k % 4][2] == 0
					|| units[k] != null && units[k].level > 0 && Unit.recipes[units[k].type][0] == shot.itemType;
			// Only products still lying on the field (state 0) are tapped.
			if (shot.state == 0 && wanted && GameDriver.centre(shot)[1] < 270)
				game.tap(shot);
		}
		i = -1;
		while (++i < waves.size())
			if (!((Wave) waves.elementAt(i)).escaping && ((Wave) waves.elementAt(i)).y > 140
					&& GameDriver.centre((Wave) waves.elementAt(i))[1] < 270)
				game.tap((Wave) waves.elementAt(i));
		// Buying, building and planting happen only on every 20th frame, which is every two
		// seconds at the 100 ms frames of play().
		if (frame % 20 != 0)
			return;
		i = -1;
		while (++i < 4)
		{
			// Goal ids from 26 up give kind id - 26 and lower ids give id - 1, e.g. 27 gives 1 and
			// 3 gives 2. Only kinds 0 to 3 are bought, and below 26 only while none of that kind
			// is on the field.
			int kind = goals[i][0] >= 26 ? goals[i][0] - 26 : goals[i][0] - 1;
			if (goals[i][2] == 0 && kind >= 0 && kind < 4 && (gs.towerCounts[kind] == 0 || goals[i][0] >= 26))
				buy(kind);
		}
		i = -1;
		while (++i < 6)
			if (units[i] != null && units[i].level == 0)
				game.tap(PointerListener.hudLayout[i][2] + 10, PointerListener.hudLayout[i][3] + 10);
		// Grass is planted only while fewer than two patches lie on the field and the well is
		// idle; an empty well is tapped for a refill instead.
		if (((Vector) field("bullets")).size() < 2 && !((Boolean) field("wellWorking")).booleanValue())
		{
			if (((Integer) field("waterPercent")).intValue() <= 0)
				game.tap((Actor) field("well"));
			else
				game.tap(200 + frame * 37 % 240, 170 + frame * 13 % 100);
		}
	}

	/** Plays the level in 100 ms frames until its goals are met; false when two minutes of play were not enough. */
	boolean play()
	{
		// 1200 frames of 100 ms are the two minutes; frameLength goes back to 33 afterwards for
		// the steps that follow.
		game.frameLength = 100;
		int frame = 0;
		while (!gs.levelEnded && frame < 1200)
		{
			move(frame++);
			game.frame();
		}
		game.frameLength = 33;
		// Won means the level has ended and shows its results popup.
		return gs.levelEnded && gs.child == gs.resultsPopup;
	}

	/** Takes the result and comes back to the map, through the achievements when one is new; then reads the map's hints. */
	boolean bankResult(boolean readHints)
	{
		game.tap(GameDriver.button(gs.resultsPopup, 20));
		AchievementScreen awards = game.scene.achievementScreen;
		boolean awarded = game.scene.currentScreen == awards;
		MapScreen map = game.scene.mapScreen;
		int taps = 0;
		// At most nine taps: each closes an achievement popup or the achievements screen, or moves
		// past a map hint.
		while (++taps < 10 && (game.scene.currentScreen == awards || readHints && map.child == map.hintPopup))
			if (game.scene.currentScreen == map)
				game.tap(GameDriver.button(map.hintPopup, 258));
			else
				game.tap(GameDriver.button(awards.child != null ? awards.child : awards, 0));
		assertTrue(game.scene.currentScreen == map);
		return awarded;
	}

	@Test
	public void aLevelIsWonByTapsAndItsResultIsBankedAndShownOnTheMap()
	{
		toFirstLevel();
		// The goals dialog comes first and holds the clock; its button starts it, the help button shows it again
		assertTrue(gs.child == gs.goalsPopup && gs.paused);
		press(gs.goalsPopup, 16);
		assertTrue(gs.child == null && !gs.paused);
		game.tap(gs.goalsButton);
		assertTrue(gs.child == gs.goalsPopup && gs.paused);
		press(gs.goalsPopup, 16);
		// A hen for 100 gold; a tap plants grass and spends a tenth of the well
		buy(0);
		// 250 - 100 = 150, and the hen joins the one already on the field.
		assertEquals(150, GameScreen.gold);
		assertEquals(2, gs.towerCounts[0]);
		game.tap(300, 200);
		assertEquals(1, ((Vector) field("bullets")).size());
		// One planting takes a tenth of the well: 100 - 10 = 90.
		assertEquals(90, ((Integer) field("waterPercent")).intValue());
		assertTrue(play());
		assertTrue(gs.stars >= 2 && gs.coinsEarned > 0);
		int coins = gs.coinsEarned;
		// The first result brings new awards, shown before the map
		assertTrue(bankResult(false));
		// The map's hint points at the new stage, and its button chains to the next hint
		MapScreen map = game.scene.mapScreen;
		assertEquals(326, ((Gauge) map.hintPopup.getChild(1)).textId);
		game.tap(GameDriver.button(map.hintPopup, 258));
		assertTrue(map.child == map.hintPopup && ((Gauge) map.hintPopup.getChild(1)).textId == 327);
		game.tap(GameDriver.button(map.hintPopup, 258));
		assertTrue(map.child == null);
		assertEquals(coins, GameState.coins);
		// mapProgress[0] holds the stars of stage 0; stage 1 is now open, with state 1.
		assertEquals(gs.stars, GameState.mapProgress[0]);
		assertEquals(1, GameState.mapProgress[1]);
		assertEquals(2, map.stageButtons.size());
		// Saved: a new start reads the map back
		GameState.mapProgress[0] = -1;
		new GameDriver().startToMenu();
		assertEquals(coins, GameState.coins);
		assertTrue(GameState.mapProgress[0] >= 2);
	}

	@Test
	public void everyLevelOpensInTurnOnTheMapAndIsWonByPlay()
	{
		toFirstLevel();
		assertTrue(play());
		bankResult(true);
		MapScreen map = game.scene.mapScreen;
		int stage = 0;
		// Stages 1 to 4; stage 4 starts locked (state 0), the others open (state 1).
		while (++stage < 5)
		{
			assertEquals(stage == 4 ? 0 : 1, map.stageStates[stage]);
			if (stage == 4)
			{
				// The last stage waits for two workshops bought on the upgrades screen
				GameState.upgradeData[0][0] = 1;
				GameState.upgradeData[2][0] = 1;
				game.tap(map.rightButton);
				game.tap(GameDriver.button(game.scene.infoPanel, 0));
				assertEquals(1, map.stageStates[4]);
			}
			Button button = (Button) map.stageButtons.elementAt(map.stageIds.indexOf(new Integer(stage)));
			// Brought into view by dragging the map
			map.onPointerDown(320, 180);
			// The drag moves the map by the button's distance from (296, 126), so the button lands
			// at that point, in view.
			map.onPointerDragged(320 - (button.x - 296), 180 - (button.y - 126));
			game.tap(button);
			assertTrue(game.runUntil(new GameDriver.Condition()
			{
				public boolean holds()
				{
					return game.scene.currentScreen == gs;
				}
			}, 100));
			assertEquals(stage, GameScreen.getLevel());
			assertTrue("level " + stage, play());
			bankResult(true);
			assertTrue(map.stageStates[stage] >= 2);
		}
	}

	@Test
	public void predatorsPushAndAreCaughtAndTheCatAndDogWork()
	{
		toFirstLevel();
		press(gs.goalsPopup, 16);
		// 1000 - 450: kinds 5 and 4 together cost 550.
		GameScreen.gold = 1000;
		game.frame();
		buy(5);
		buy(4);
		assertEquals(450, GameScreen.gold);
		assertEquals(1, ((Vector) field("enemies")).size());
		assertEquals(1, ((Vector) field("mines")).size());
		// The cat walks to a product and takes it to the warehouse
		gs.addShot(0, 400, 250, 0);
		press(gs.hintPopup, 32);
		game.frameLength = 100;
		assertTrue(game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				return gs.storedCounts[0] == 1;
			}
		}, 300));
		// A scheduled predator comes and pushes the animal it touches
		Tower hen = (Tower) ((Vector) field("towers")).elementAt(0);
		gs.scheduledSpawns.addElement(new Long(6L << 32));
		game.frame();
		Wave fox = (Wave) ((Vector) field("waveList")).elementAt(0);
		// Centres the fox on the hen so they touch on the next frame.
		fox.setPosition(hen.x + hen.width / 2 - fox.width / 2, hen.y + hen.height / 2 - fox.height / 2);
		int henX = hen.x;
		game.frames(3);
		assertTrue(GameState.towerHit && hen.x != henX);
		// The dog runs to it and catches it: it becomes a product in the warehouse
		assertTrue(game.runUntil(new GameDriver.Condition()
		{
			public boolean holds()
			{
				return gs.storedCounts[21] == 1;
			}
		}, 300));
		assertEquals(0, ((Vector) field("waveList")).size());
		// Taps cage a predator too
		gs.scheduledSpawns.addElement(new Long(7L << 32));
		game.frame();
		Wave wolf = (Wave) ((Vector) field("waveList")).elementAt(0);
		int taps = 0;
		// At most 19 taps until the predator is grabbed.
		while (!wolf.grabbed && ++taps < 20)
			game.tap(wolf);
		assertEquals(0, ((Vector) field("waveList")).size());
	}

	@Test
	public void aFullWarehouseAndAnEmptyWellRefuseUntilPaid()
	{
		toFirstLevel();
		press(gs.goalsPopup, 16);
		// No room: the product stays on the field and the warehouse hint shows
		gs.freeSpace = 0;
		gs.addShot(1, 200, 180, 0);
		Shot feather = (Shot) ((Vector) field("shots")).lastElement();
		game.tap(feather);
		assertEquals(0, feather.state);
		assertTrue(gs.child == gs.hintPopup && GameState.hintShown[22]);
		press(gs.hintPopup, 32);
		// Ten grass taps empty the well; the next one plants nothing and shows the well hint
		int i = -1;
		// Ten taps at x 200 to 425 along y 240.
		while (++i < 10)
			game.tap(200 + i * 25, 240);
		game.tap(300, 260);
		// Still ten patches: the eleventh tap planted nothing.
		assertEquals(10, ((Vector) field("bullets")).size());
		assertTrue(gs.child == gs.hintPopup && GameState.hintShown[10]);
		press(gs.hintPopup, 32);
		// Too little gold buys no cow; the well refills for its price
		buy(3);
		assertEquals(0, gs.towerCounts[3]);
		game.tap((Actor) field("well"));
		// 250 - 20 = 230: the refill costs 20 gold, and the refused cow cost nothing.
		assertEquals(230, GameScreen.gold);
		// 100 frames of 33 ms, about 3.3 seconds, fill the well back to 100.
		game.frames(100);
		assertEquals(100, ((Integer) field("waterPercent")).intValue());
	}
}
