/*
 * Exercises the main menu's side screens by tapping their buttons through GameDriver and reading
 * the static GameState and SoundManager values afterwards. Settings sliders and OK store the
 * volumes, a fake player stands in for the menu music, and the option button flips its flag and
 * text. Other tests cover language choice and its persistence, the three help pages, achievement
 * unlocks and where Back leads, the profile's name editor and reset, and which achievements
 * onLevelComplete grants. Static state changed here, such as the language and a locale code, is
 * put back so later tests see the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/** The menu's settings, language, help, achievements and profile. */
public class MenuTest
{
	@Test
	public void settingsSlidersSetVolumesOkStoresThemAndOptionToggles() throws Exception
	{
		GameDriver game = new GameDriver();
		game.startToMenu();
		// This machine has no audio line: the menu music gets a fake player
		Player player = fakePlayer();
		musicPlayers()[channelSounds()[0]] = player;
		SettingsScreen settings = game.scene.settingsScreen;
		game.tap(GameDriver.button(game.scene.menuScreen, 1));
		assertSame(settings, game.scene.menuScreen.child);
		// Opening the settings stops the music, which the fake records as PREFETCHED.
		assertEquals(Player.PREFETCHED, player.getState());
		Slider music = (Slider) settings.getChild(1);
		Slider sound = (Slider) settings.getChild(2);
		int[] m = GameDriver.centre(music);
		int[] s = GameDriver.centre(sound);
		// Dragging each knob to a quarter and three quarters of the slider's width should give
		// about 25 and 75; the tolerance of 2 allows for pixel rounding.
		game.drag(m[0], m[1], music.x + music.width / 4, m[1]);
		game.drag(s[0], s[1], sound.x + sound.width * 3 / 4, s[1]);
		assertEquals(25, music.value, 2);
		assertEquals(75, sound.value, 2);
		// The option button toggles its text and the option
		Button option = (Button) settings.getChild(5);
		boolean before = GameState.optionEnabled;
		game.tap(option);
		assertEquals(!before, GameState.optionEnabled);
		// The text joins string 277, a colon and string 276 when the option was on before the tap,
		// otherwise 275.
		assertEquals(GameScene.getString(277) + ": " + GameScene.getString(before ? 276 : 275), option.text);
		// Button 0 is OK: it closes the settings and copies both slider values into GameState and
		// SoundManager.
		game.tap(GameDriver.button(settings, 0));
		assertNull(game.scene.menuScreen.child);
		assertEquals(music.value, GameState.musicVolume);
		assertEquals(sound.value, GameState.soundVolume);
		assertEquals(music.value, SoundManager.volumes[0]);
		assertEquals(sound.value, SoundManager.volumes[1]);
		// The menu music plays on at the new volume
		assertEquals(Player.STARTED, player.getState());
		assertEquals(music.value, ((VolumeControl) player.getControl("VolumeControl")).getLevel());
	}

	@Test
	public void languageChoiceLoadsItsStringsAndAnUnreadableCodeKeepsTheLanguage()
	{
		GameDriver game = new GameDriver();
		game.startToMenu();
		SettingsScreen settings = game.scene.settingsScreen;
		// Index 1 selects German, whose strings replace the current ones at once.
		chooseLanguage(game, 1);
		assertNull(settings.child);
		assertEquals(1, GameState.language);
		assertEquals("Spielen", GameScene.getString(GameDriver.button(game.scene.menuScreen, 0).textId));
		assertEquals("Deutsch", GameScene.getString(((Button) settings.getChild(4)).textId));
		// A code without a strings file leaves everything as it was
		String code = PointerListener.localeCodes[2];
		// "xx" has no strings file; the finally block puts the real code back even if an assertion
		// fails.
		PointerListener.localeCodes[2] = "xx";
		try
		{
			chooseLanguage(game, 2);
		}
		finally
		{
			PointerListener.localeCodes[2] = code;
		}
		assertEquals(1, GameState.language);
		int play = GameDriver.button(game.scene.menuScreen, 0).textId;
		assertEquals("Spielen", GameScene.getString(play));
		// The choice is stored: a new start keeps it
		GameState.language = 0;
		game = new GameDriver();
		game.startToMenu();
		assertEquals(1, GameState.language);
		assertEquals("Spielen", GameScene.getString(play));
		// Switching back to index 0 leaves English for the tests after this one.
		chooseLanguage(game, 0);
		assertEquals("Play", GameScene.getString(play));
	}

	@Test
	public void helpPagesMoveWithinThreeAndBackReturnsToTheMenu()
	{
		GameDriver game = new GameDriver();
		game.startToMenu();
		game.tap(GameDriver.button(game.scene.menuScreen, 2));
		game.frame();
		bulletFrames help = game.scene.helpScreen;
		assertSame(help, game.scene.currentScreen);
		Button previous = (Button) help.getChild(1);
		Button next = (Button) help.getChild(2);
		String first = picture(game);
		// Previous on the first page and Next on the third change nothing, so the pages stay
		// within three.
		game.tap(previous);
		assertEquals(first, picture(game));
		game.tap(next);
		String second = picture(game);
		game.tap(next);
		String third = picture(game);
		game.tap(next);
		assertEquals(third, picture(game));
		game.tap(previous);
		assertEquals(second, picture(game));
		// The three pictures must differ, or the paging asserts above would pass without paging at
		// all.
		assertNotEquals(first, second);
		assertNotEquals(second, third);
		assertNotEquals(first, third);
		game.tap((Button) help.getChild(3));
		game.frame();
		assertSame(game.scene.menuScreen, game.scene.currentScreen);
	}

	@Test
	public void achievementsShowUnlocksAndBackFollowsReturnToMap()
	{
		final GameDriver game = new GameDriver();
		game.startToMenu();
		AchievementScreen screen = game.scene.achievementScreen;
		// Unlocking sets the flag and a new-unlock mark that hasNewUnlock reports once and then
		// clears.
		AchievementScreen.unlock(7);
		assertTrue(GameState.achievementData[7]);
		assertTrue(AchievementScreen.hasNewUnlock());
		assertFalse(AchievementScreen.hasNewUnlock());
		game.tap(GameDriver.button(game.scene.menuScreen, 3));
		game.frame();
		assertSame(screen, game.scene.currentScreen);
		// Entering the screen shows the unlock popup first; its button 0 closes it.
		assertSame(screen.popup, screen.child);
		game.tap(GameDriver.button(screen.popup, 0));
		assertNull(screen.child);
		// Row 7 (column 1, row 2) shows the unlocked icon, row 6 above it the locked one
		game.frame();
		// One pixel in each icon is enough to tell the unlocked icon from the locked one.
		assertNotEquals(game.pixel(244, 110), game.pixel(244, 158));
		game.tap(GameDriver.button(screen, 0));
		game.frame();
		assertSame(game.scene.menuScreen, game.scene.currentScreen);
		// After a level whose result unlocks something, Back goes to the map
		game.toMap();
		// Every map stage at its best result: achievements 0 and 13
		for (int i = 0; i < PointerListener.stageNames.length; i++)
			GameState.mapProgress[i] = 4;
		// An action with element 20 makes the scene show the achievements screen with returnToMap
		// set.
		game.scene.onAction(new BaseScreen(1, null), new Element(20));
		game.frame();
		assertSame(screen, game.scene.currentScreen);
		assertTrue(game.scene.returnToMap);
		assertTrue(GameState.achievementData[0] && GameState.achievementData[13]);
		// Two taps are needed here, where one closed the popup for the single unlock above.
		game.tap(GameDriver.button(screen.popup, 0));
		game.tap(GameDriver.button(screen.popup, 0));
		assertNull(screen.child);
		game.tap(GameDriver.button(screen, 0));
		game.frame();
		assertSame(game.scene.mapScreen, game.scene.currentScreen);
	}

	@Test
	public void profileSelectsNameResetsProgressAndOkApplies()
	{
		GameDriver game = new GameDriver();
		game.startToMenu();
		GameState profile = game.scene.profile;
		SelectDialog dialog = game.scene.selectDialog;
		// The header shows whatever name is in GameState when the profile opens.
		GameState.playerName = "ANN";
		game.tap(GameDriver.button(game.scene.menuScreen, 5));
		assertSame(profile, game.scene.menuScreen.child);
		assertEquals("ANN", profile.header.text);
		// Up changes the letter at the cursor, right moves on; Cancel keeps the name
		game.tap(GameDriver.button(profile, 1));
		assertSame(dialog, profile.child);
		// Button 2 raises the letter A to B, 5 moves the cursor right, and 3 lowers N to M, giving
		// "BMN".
		game.tap(GameDriver.button(dialog, 2));
		game.tap(GameDriver.button(dialog, 5));
		game.tap(GameDriver.button(dialog, 3));
		assertEquals("BMN", SelectDialog.getSelection());
		// Button 1 cancels: the dialog closes and the name stays "ANN".
		game.tap(GameDriver.button(dialog, 1));
		assertNull(profile.child);
		assertEquals("ANN", GameState.playerName);
		game.tap(GameDriver.button(profile, 1));
		// Reopened, one tap of button 3 and then OK (button 0) store "NN" as the name and the
		// header text.
		game.tap(GameDriver.button(dialog, 3));
		game.tap(GameDriver.button(dialog, 0));
		assertEquals("NN", GameState.playerName);
		assertEquals("NN", profile.header.text);
		// Reset asks; No keeps the progress, Yes deletes it
		GameState.coins = 500;
		GameState.upgradeData[16][0] = 3;
		GameState.mapProgress[1] = 2;
		GameState.achievementData[4] = true;
		profile.setSaveData(new byte[] { 1, 2 });
		// Profile button 2 opens the reset question; its button 1 is No and button 0 is Yes.
		game.tap(GameDriver.button(profile, 2));
		assertSame(game.scene.resetDialog, profile.child);
		game.tap(GameDriver.button(game.scene.resetDialog, 1));
		assertNull(profile.child);
		assertEquals(500, GameState.coins);
		game.tap(GameDriver.button(profile, 2));
		game.tap(GameDriver.button(game.scene.resetDialog, 0));
		assertEquals(0, GameState.coins);
		// Reset puts the upgrade back to 1, not 0, marks the stage -1, clears save data and sets
		// firstRun, but keeps the name.
		assertEquals(1, GameState.upgradeData[16][0]);
		assertEquals(-1, GameState.mapProgress[1]);
		assertFalse(GameState.achievementData[4]);
		assertNull(profile.getSaveData());
		assertTrue(GameState.firstRun);
		assertEquals("NN", GameState.playerName);
		// OK closes the profile and takes its values
		GameState.musicVolume = 40;
		game.tap(GameDriver.button(profile, 0));
		assertNull(game.scene.menuScreen.child);
		assertEquals(40, SoundManager.volumes[0]);
	}

	@Test
	public void levelCompleteUnlocksOnlyWhatItsFlagsAllow()
	{
		GameDriver game = new GameDriver();
		game.startToMenu();
		GameState.towerHit = true;
		GameState.outOfFunds = false;
		GameState.collectedCount = 1000;
		GameState.coins = 20000;
		// With a tower hit and no shortage of funds, of the checked achievements only 3 unlocks;
		// towerHit is cleared afterwards.
		GameState.onLevelComplete();
		assertFalse(GameState.achievementData[1]);
		assertTrue(GameState.achievementData[3]);
		assertFalse(GameState.achievementData[5] || GameState.achievementData[10] || GameState.achievementData[12]);
		assertFalse(GameState.towerHit);
		GameState.outOfFunds = true;
		// With outOfFunds set, the next completion also unlocks achievement 1.
		GameState.onLevelComplete();
		assertTrue(GameState.achievementData[1]);
		assertFalse(GameState.achievementData[5]);
	}

	private static void chooseLanguage(GameDriver game, int index)
	{
		SettingsScreen settings = game.scene.settingsScreen;
		// Opens the settings only if they are not already the menu's child, so repeated calls stay
		// in the same screen.
		if (game.scene.menuScreen.child != settings)
			game.tap(GameDriver.button(game.scene.menuScreen, 1));
		// Settings button 1 opens the language screen; index picks a row on it.
		game.tap(GameDriver.button(settings, 1));
		assertSame(game.scene.languageScreen, settings.child);
		game.tap(GameDriver.button(game.scene.languageScreen, index));
	}

	/** A sample of the painted help page's pixels. */
	private static String picture(GameDriver game)
	{
		game.frame();
		StringBuffer b = new StringBuffer();
		// Samples a grid of 16 columns by 15 rows, 240 pixels in all, as comma-separated hex.
		for (int y = 10; y < 300; y += 20)
			for (int x = 10; x < 640; x += 40)
				b.append(Integer.toHexString(game.pixel(x, y))).append(',');
		return b.toString();
	}

	private static Player[] musicPlayers() throws Exception
	{
		// Reads the private sound array of the SoundManager.player instance.
		Field sounds = SoundManager.class.getDeclaredField("sounds");
		sounds.setAccessible(true);
		return (Player[]) sounds.get(SoundManager.player);
	}

	private static int[] channelSounds() throws Exception
	{
		// Maps each channel to its index in the sound array.
		Field channels = SoundManager.class.getDeclaredField("channelSound");
		channels.setAccessible(true);
		return (int[]) channels.get(SoundManager.player);
	}

	/** A started player that is its own VolumeControl and keeps its state and level. */
	private static Player fakePlayer()
	{
		// Index 0 holds the state, starting as STARTED; index 1 holds the volume level, starting
		// at -1.
		final int[] stateAndLevel = { Player.STARTED, -1 };
		// The proxy implements both interfaces, so the getControl result can be cast to
		// VolumeControl.
		return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class, VolumeControl.class }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				if (name.equals("start"))
					stateAndLevel[0] = Player.STARTED;
				else if (name.equals("stop"))
					stateAndLevel[0] = Player.PREFETCHED;
				else if (name.equals("setLevel"))
					stateAndLevel[1] = ((Integer) args[0]).intValue();
				else if (name.equals("getState"))
					return Integer.valueOf(stateAndLevel[0]);
				else if (name.equals("getLevel"))
					return Integer.valueOf(stateAndLevel[1]);
				else if (name.equals("getControl"))
					return proxy;
				// Any other method returns 0 when it returns long or int, otherwise null.
				return method.getReturnType() == Long.TYPE ? (Object) Long.valueOf(0L) : method.getReturnType() == Integer.TYPE ? (Object) Integer.valueOf(0) : null;
			}
		});
	}
}
