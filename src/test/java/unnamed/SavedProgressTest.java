package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first start's defaults and language, and the saved progress read back by a new start. */
public class SavedProgressTest
{
	@Test
	public void firstStartTakesDefaultsAndLocaleThenANewStartReadsEverythingBack()
	{
		// No record store yet: the defaults, and the language that matches the device's locale
		System.setProperty("microedition.locale", "fr-FR");
		// The locale is read only when no language is stored. fr-FR gives language 2, whose name
		// is string 2.
		GameDriver game = new GameDriver();
		game.startToMenu();
		assertTrue(GameState.firstRun);
		assertEquals(2, GameState.language);
		// Settings child 4 shows the current language's name.
		assertEquals("Français", GameScene.getString(((Button) game.scene.settingsScreen.getChild(4)).textId));
		assertEquals(0, GameState.coins);
		assertEquals(1, GameState.upgradeData[16][0]);
		assertEquals(PointerListener.stageNames.length, GameState.mapProgress.length);
		assertEquals(-1, GameState.mapProgress[0]);
		assertEquals(null, game.scene.saveData);
		// Change every saved value, then store through the profile's OK
		GameState.coins = 321;
		GameState.totalScore = 4567;
		GameState.musicVolume = 30;
		GameState.soundVolume = 60;
		GameState.language = 4;
		GameState.optionEnabled = true;
		GameState.upgradeData[3][0] = 2;
		GameState.mapProgress[1] = 3;
		GameState.achievementData[6] = true;
		GameState.hintShown[2] = true;
		GameState.firstRun = false;
		// The save data is stored together with the profile.
		game.scene.profile.setSaveData(new byte[] { 1, 7, 9 });
		// Menu button 5 opens the profile. Profile button 0 is OK and stores everything.
		game.tap(GameDriver.button(game.scene.menuScreen, 5));
		game.tap(GameDriver.button(game.scene.profile, 0));
		// Forget them; a new start of the MIDlet reads them back, the stored language before the locale
		GameState.coins = GameState.totalScore = GameState.musicVolume = GameState.soundVolume = GameState.upgradeData[3][0] = 0;
		// With -1 here and the locale still fr-FR, a 4 after the restart can only come from the
		// store.
		GameState.language = -1;
		GameState.optionEnabled = GameState.achievementData[6] = GameState.hintShown[2] = false;
		GameState.mapProgress[1] = -1;
		GameState.firstRun = true;
		game = new GameDriver();
		game.startToMenu();
		assertEquals(321, GameState.coins);
		assertEquals(4567, GameState.totalScore);
		assertEquals(30, GameState.musicVolume);
		// The stored sound volume lands in SoundManager.volumes[1].
		assertEquals(60, SoundManager.volumes[1]);
		assertEquals(4, GameState.language);
		// String 0 + languageIndex is the stored language's name, here string 4.
		assertEquals("Italiano", GameScene.getString(0 + GameScene.languageIndex));
		assertTrue(GameState.optionEnabled);
		assertEquals(2, GameState.upgradeData[3][0]);
		assertEquals(3, GameState.mapProgress[1]);
		assertTrue(GameState.achievementData[6] && GameState.hintShown[2]);
		assertFalse(GameState.firstRun);
		assertArrayEquals(new byte[] { 1, 7, 9 }, game.scene.saveData);
	}
}
