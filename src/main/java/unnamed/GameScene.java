/*
 * Runs the whole game as a state machine stepped once per frame. update does the work for the
 * current state value, and onAction takes UI events keyed by the source screen id and the element
 * id, then changes screens by setting state and nextScreen and calling showNextScreen. buildScreen
 * fills each screen by its id from a cache of loaded resources. startLoading and loadNextResource
 * stream that cache one entry per call into the shared resources and resourceKeys vectors, which
 * indexOf reads and release trims. Boot passes through states 0, 1, 2 and 3 in that order, and the
 * first Play press runs state 5 to build the game screens. Screens have to be built in a fixed
 * order, because later builders read fields set by earlier ones and release cache entries that
 * earlier ones share.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Screen fields stay null until the state that creates them has run. Code that can run earlier,
 * such as the profile branch of onAction, checks them for null first.
 */
public final class GameScene extends waveList implements PointerListener
{
	/**
	 * Static, so the request stays visible through isExitRequested after exit() has disposed the
	 * current screen.
	 */
	private static boolean exitRequested = false;
	private Loader loader;
	/**
	 * The mode update reads each frame: 0 boot setup, 1 group 0 streaming, 2 splash wait, 3 menu
	 * loading, 4 menu, 5 game asset loading, 6 play, 10 level loading, 12 upgrade panel, 16
	 * paused. onAction also sets 7 (map), 9 (craft), 11 (shop), 13 (achievements), 17 (help) and
	 * 458753, for which update does no per-frame work.
	 */
	private int state = 0;
	/**
	 * Cached data, each entry an Image or a byte[], kept index-aligned with resourceKeys.
	 * loadNextResource appends entries and release removes them.
	 */
	public static Vector resources = new Vector();
	// Keys of the cached resources, packed as group << 24 | resource id
	public static Vector resourceKeys = new Vector();
	/**
	 * Streaming cursor: groups lists the group numbers to load, groupIndex is the position in that
	 * list, and resourceIndex is the next entry of resourceLists for the current group.
	 * startLoading resets all three.
	 */
	private int resourceIndex = -1;
	private int groupIndex = -1;
	private int[] groups = null;
	/**
	 * True from startLoading until loadNextResource has consumed the last entry of the last group.
	 * States 1, 3 and 5 poll it to decide when to move on.
	 */
	private boolean loading = false;
	
	/**
	 * Serves as both the persisted GameState and the profile screen with id 10. It is created once
	 * in state 0, and buildScreen case 10 casts the screen back to GameState.
	 */
	public GameState profile;
	public SplashScreen splashScreen;
	/**
	 * Time at which the splash was shown. State 2 waits 1500 ms from this value.
	 */
	public long splashStartTime = 0L;
	public MenuScreen menuScreen;
	/**
	 * Set while building the menu, and left at 0 if the title image is missing. In that case the
	 * menu panel starts at y 12.
	 */
	public static int titleHeight = 0;
	public SettingsScreen settingsScreen;
	public BaseScreen languageScreen;
	public GameScreen gameScreen;
	public MapScreen mapScreen;
	public CraftScreen craftScreen;
	public InfoPanel infoPanel;
	public ShopScreen shopScreen;
	public AchievementScreen achievementScreen;
	public boolean returnToMap = false;
	public BaseScreen pauseScreen;
	public BaseScreen pausedScreen;
	/**
	 * The screen the pause overlay was opened on. It is kept so that resume closes the overlay
	 * there even if currentScreen has changed since.
	 */
	public BaseScreen pauseHost;
	public SelectDialog selectDialog;
	public bulletFrames helpScreen;
	public BaseScreen exitDialog;
	public BaseScreen resetDialog;
	public BaseScreen resumeDialog;
	/**
	 * Snapshot of an interrupted level, with the level number in its first byte. Null means there
	 * is nothing to offer for resume.
	 */
	public byte[] saveData;
	/**
	 * The state that setPaused(false) restores. It is written only when pausing from a state other
	 * than 16.
	 */
	public int stateBeforePause = -1;
	/**
	 * Sub-step of state 5. The Play action sets it to 0, it advances at most once per frame, and 8
	 * is the final step.
	 */
	private short gameLoadStep = -1;
	/**
	 * Sub-step of state 3. It starts at -1, which is itself a step: the one that drops the splash
	 * screen.
	 */
	private short menuLoadStep = -1;
	/**
	 * Next row of PointerListener.soundTable for menu step 6. It counts up to soundCount.
	 */
	private short soundLoadIndex = -1;	
	public int currentLevel = 0;	
	private LoadingScreen loadingScreen;	
	/**
	 * The level that state 10 passes to gameScreen.load. It keeps its value after a successful
	 * load, which is what lets the restart action reload the same level.
	 */
	private int selectedLevel = -1;
	/**
	 * Localized text table. It is replaced whole at boot and on a language change.
	 */
	private static String[] strings;
	public static int languageIndex = 0;
	public static boolean debugMode = false;

	/**
	 * A negative index or one past the end gives an empty string instead of throwing, so a label
	 * with a bad id renders blank.
	 */
	public static String getString(int index)
	{
		if ((index < 0) || (index >= strings.length))
			return "";
		return strings[index];
	}

	public final boolean isExitRequested()
	{
		return exitRequested;
	}

	public final void createLoader()
	{
		loader = new Loader();
	}

	public final void exit()
	{
		currentScreen.dispose();
		exitRequested = true;
	}

	/**
	 * Follows the child links down to the deepest open popup. A screen with no child is returned
	 * itself. setPaused uses this so the pause overlay is stacked above any popup that is already
	 * open.
	 */
	private static BaseScreen findTopmost(BaseScreen screen)
	{
		BaseScreen topmost = screen;
		for (BaseScreen child = screen.child; child != null; child = child.child)
		{
			topmost = child;
		}
		return topmost;
	}

	/**
	 * Does nothing until pauseScreen exists, which happens at the end of state 1. Pausing records
	 * the current screen, its topmost popup and the state, shows the overlay, and switches to 16.
	 * While the state is 16, update does nothing, so no screen advances.
	 */
	public final void setPaused(boolean paused)
	{
		if (pauseScreen == null)
			return;
		if (paused)
		{
			// A second pause while already paused would overwrite stateBeforePause with 16, and
			// resuming would then stay in 16. The early return prevents that.
			if (state == 16)
				return;
			pausedScreen = currentScreen;
			pauseHost = findTopmost(currentScreen);
			stateBeforePause = state;
			if (currentScreen == gameScreen)
				gameScreen.setPausedState(true);
			pauseHost.showPopup(pauseScreen);
			state = 16;
		}
		else
		{
			// The overlay was shown on pauseHost, so it is closed from there. The game screen then
			// gets setPaused(true), the same call the in-game pause button makes, so play does not
			// resume directly.
			if (pauseHost != null)
				pauseHost.closePopup();
			if (pausedScreen == gameScreen)
				gameScreen.setPaused(true);
			if (pausedScreen == menuScreen)
				menuScreen.lastTick = -1L;
			state = stateBeforePause;
		}
	}	

	/**
	 * Dispatches first on source.id, the id a screen or dialog received when constructed (for
	 * example new MenuScreen(0, this) or exitDialog 24), then on element.id, the id of the pressed
	 * element. Most branches set state and nextScreen together and call showNextScreen, which
	 * keeps update's switch in step with the visible screen.
	 */
	public final void onAction(Element source, Element element)
	{
		switch (source.id)
		{
		case 0: 
			switch (element.id)
			{
			case 0:
				// Play starts state 5 at step 0. The total is the group 3 list length plus nine
				// fixed steps, and the sound is paused while loading.
				state = 5;
				nextScreen = loadingScreen;
				showNextScreen();
				gameLoadStep = 0;
				currentLevel = 0;
				loadingScreen.total = resourceLists[3].length + 9;
				SoundManager.pauseAll();
				break;
			case 1:
				// The sliders are refreshed from GameState each time the popup opens. The settings
				// OK branch under source 11 copies their values back.
				settingsScreen.setSoundVolume(GameState.soundVolume);
				settingsScreen.setMusicVolume(GameState.musicVolume);
				menuScreen.showPopup(settingsScreen);
				SoundManager.player.stopChannel(0);
				break;
			case 2:
				state = 17;
				nextScreen = helpScreen;
				showNextScreen();
				break;
			case 3:
				state = 13;
				nextScreen = achievementScreen;
				showNextScreen();
				returnToMap = false;
				break;
			case 5:
				menuScreen.showPopup(profile);
				break;
			case 4:
				menuScreen.showPopup(exitDialog);
			}
			break;
		case 1: 
			switch (element.id)
			{
			// The shop and craft screens receive the game's gold, unlocks, counts and truck state
			// before they are shown, and the game screen is flagged paused while they are up.
			// Their OK handlers under sources 5 and 3 write the choices back.
			case 18:
				shopScreen.setUnlockedGoods(gameScreen.unlocked);
				shopScreen.setPurse(gameScreen.gold);
				state = 11;
				nextScreen = shopScreen;
				showNextScreen();
				gameScreen.setPausedState(true);
				break;
			// Two element ids open the same craft screen.
			case 16: 
			case 19: 
				craftScreen.setGoodsCounts(gameScreen.storedCounts);
				craftScreen.setAnimalCounts(gameScreen.towerCounts);
				craftScreen.setTruckLevel(gameScreen.truckLevel);
				craftScreen.locked = gameScreen.truckAway;
				state = 9;
				nextScreen = craftScreen;
				showNextScreen();
				gameScreen.setPausedState(true);
				break;
			case 0:
				gameScreen.setPaused(true);
				gameScreen.setPausedState(true);
				break;
			case 20:
				// Commits a finished level. Coins and score move into GameState, and the static
				// gold counter is zeroed so the next level does not add it again. saveData is
				// dropped because the level is over, and the map records the stars.
				GameState.coins += gameScreen.coinsEarned;
				GameState.totalScore += GameScreen.getGold();
				GameScreen.gold = 0;
				GameState.lastLevel = (byte) currentLevel;
				// Every completion with a total above one million calls unlock(11), not only the
				// first one to cross it.
				if (GameState.totalScore > 1000000)
					AchievementScreen.unlock(11);
				GameState.saveProgress();
				saveData = null;
				mapScreen.completeStage(currentLevel, gameScreen.stars);
				profile.store();
				// When an achievement was newly unlocked, the achievement screen comes first.
				// returnToMap makes its back button lead to the map instead of the menu.
				if (AchievementScreen.hasNewUnlock())
				{
					nextScreen = achievementScreen;
					state = 13;
					showNextScreen();
					returnToMap = true;
				}
				else
				{
					nextScreen = mapScreen;
					state = 7;
					showNextScreen();
					SoundManager.play(30, 0, false);
				}
				break;
			}
			break;
		case 3: 
			switch (element.id)
			{
			// Craft OK applies the taken goods and animals, sends the truck, then falls through
			// into the cancel branch to return to play. Cancel alone returns without applying
			// anything.
			case 0: 
				gameScreen.recallShots(craftScreen.goodsTaken);
				gameScreen.removeTowers(craftScreen.animalsTaken);
				gameScreen.sendTruck(craftScreen.trayItemCost);
				SoundManager.play(20, 1, true);
			case 1: 
				state = 6;
				nextScreen = gameScreen;
				showNextScreen();
				gameScreen.setPausedState(false);
			}
			break;
		case 5: 
			switch (element.id)
			{
			// Shop OK places the order and sends the plane, then falls through to return to play.
			// Cancel skips the order.
			case 0: 
				gameScreen.orderGoods(shopScreen.orderCounts, shopScreen.orderCost);
				gameScreen.sendPlane();
			case 1: 
				state = 6;
				nextScreen = gameScreen;
				showNextScreen();
				gameScreen.setPausedState(false);
			}
			break;
		case 9: 
			switch (element.id)
			{
			case 0: 
				// returnToMap is false when the screen was opened from the menu (source 0, element
				// 3) and true when it followed a completed level.
				if (!returnToMap)
				{
					state = 4;
					nextScreen = menuScreen;
					showNextScreen();
					SoundManager.play(30, 0, false);
				}
				else
				{
					state = 7;
					nextScreen = mapScreen;
					showNextScreen();
					SoundManager.play(30, 0, false);
				}
				profile.store();
			}
			break;
		case 21: 
			// Any element from source 21 leads back to the menu. The backdrop is flagged for reset
			// before it shows again.
			state = 4;
			nextScreen = menuScreen;
			menuScreen.backdrop.needsReset = true;
			showNextScreen();
			SoundManager.play(30, 0, false);
			break;
		case 2: 
			switch (element.id)
			{
			// Element ids 256, 257 and 279 are the map's fixed controls. Any other id is taken as
			// a level number and stored in selectedLevel, and state 10 passes it to
			// gameScreen.load together with saveData.
			case 256: 
				state = 4;
				nextScreen = menuScreen;
				menuScreen.backdrop.needsReset = true;
				showNextScreen();
				SoundManager.play(30, 0, true);
				break;
			case 257:
				infoPanel.coins = GameState.coins;
				state = 12;
				nextScreen = infoPanel;
				showNextScreen();
				break;
			case 279: 
				// Opens the upgrade panel with the upgrade the map reports as needed already
				// selected.
				infoPanel.selectUpgrade(mapScreen.neededUpgrade);
				infoPanel.coins = GameState.coins;
				state = 12;
				nextScreen = infoPanel;
				showNextScreen();
				break;
			default: 
				nextScreen = loadingScreen;
				loadingScreen.total = 8;
				state = 10;
				showNextScreen();
				selectedLevel = element.id;
			}
			break;
		case 27:
			// The resume dialog closes first, whichever answer was chosen.
			mapScreen.closePopup();
			switch (element.id)
			{
			case 0:
				nextScreen = loadingScreen;
				loadingScreen.total = 8;
				state = 10;
				showNextScreen();
				// Resuming replays the level stored in the first byte of the save data; state 10
				// then passes the whole saveData to gameScreen.load.
				selectedLevel = saveData[0];
				break;
			case 1:
				// Declining clears the save both here and in the profile, so step 8 of state 5 no
				// longer shows the resume dialog.
				saveData = null;
				profile.setSaveData(null);
				SoundManager.stopAll();
				SoundManager.play(30, 0, true);
			}
			break;
		case 26:
			switch (element.id)
			{
			case 0:
				// Quitting mid-level snapshots the game with saveState and stores it in the
				// profile. This is the data the resume dialog later offers.
				state = 4;
				nextScreen = menuScreen;
				showNextScreen();
				saveData = gameScreen.saveState();
				profile.setSaveData(saveData);
				gameScreen.showQuitDialog(false);
				SoundManager.play(30, 0, false);
				break;
			case 1: 
				gameScreen.showQuitDialog(false);
			}
			break;
		case 25: 
			// The reset dialog closes on either answer. Only element 0 deletes the save.
			profile.closePopup();
			switch (element.id)
			{
			case 0: 
				profile.deleteSave();
			}
			break;
		case 10: 
			switch (element.id)
			{
			case 0:
				// Applies the chosen profile, then pushes its data into every screen that already
				// exists. infoPanel and mapScreen are created only by the first game load, and
				// achievementScreen by state 3, hence the null checks. The volumes are then
				// reapplied to both player channels, and saveData is reloaded from the profile.
				profile.startNewGame();
				if (infoPanel != null)
				{
					InfoPanel.setUpgradeData(GameState.upgradeData);
					infoPanel.refresh();
				}
				if (mapScreen != null)
				{
					mapScreen.clearStages();
					mapScreen.setStageStates(GameState.mapProgress);
					mapScreen.enterMap();
				}
				if (achievementScreen != null)
					AchievementScreen.setAchievements(GameState.achievementData);
				menuScreen.closePopup();
				SoundManager.volumes[0] = GameState.musicVolume;
				SoundManager.volumes[1] = GameState.soundVolume;
				SoundManager.player.setVolume(0, SoundManager.volumes[0]);
				SoundManager.player.setVolume(1, SoundManager.volumes[1]);
				SoundManager.player.updateChannel(0);
				saveData = profile.getSaveData();
				break;
			case 1:
				profile.showPopup(selectDialog);
				break;
			case 2:
				profile.showPopup(resetDialog);
			}
			break;
		case 11: 
			switch (element.id)
			{
			case 0: 
				// Volumes flow from the sliders to GameState, to SoundManager.volumes, and then to
				// player channels 0 and 1, the same order used when a profile is applied.
				// profile.store then persists them.
				GameState.musicVolume = settingsScreen.getMusicVolume();
				GameState.soundVolume = settingsScreen.getSoundVolume();
				SoundManager.volumes[0] = GameState.musicVolume;
				SoundManager.volumes[1] = GameState.soundVolume;
				SoundManager.player.setVolume(0, SoundManager.volumes[0]);
				SoundManager.player.setVolume(1, SoundManager.volumes[1]);
				SoundManager.player.updateChannel(0);
				menuScreen.closePopup();
				profile.store();
				break;
			case 1: 
				settingsScreen.showPopup(languageScreen);
			}
			break;
		case 8: 
			switch (element.id)
			{
			case 0: 
				// Coins spent in the upgrade panel are copied back into GameState before storing
				// and returning to the map.
				GameState.coins = infoPanel.coins;
				mapScreen.refreshStates();
				profile.store();
				state = 458753;
				nextScreen = mapScreen;
				showNextScreen();
			}
			break;
		case 12: 
			// The popup closes before loading. If reading the locale file throws, the catch leaves
			// strings, the language fields and both button labels unchanged, because every
			// assignment comes after the read. localeCodes is indexed by the pressed button id,
			// which buildScreen case 12 sets to 0 through 5.
			settingsScreen.closePopup();
			try
			{
				strings = Loader.readStrings("locale_" + localeCodes[element.id], 0, "UTF-8");
				GameState.language = element.id;
				languageIndex = element.id;
				((Button) settingsScreen.getChild(5)).text = (getString(277) + ": " + getString(GameState.optionEnabled ? 275 : 276));
				((Button) settingsScreen.getChild(4)).textId = languageIndex;
				profile.store();
			}
			catch (Exception ex) {}
			break;
		case 13:
			switch (element.id)
			{
			case 0:
				gameScreen.setPaused(false);
				gameScreen.setPausedState(false);
				break;
			case 1:
				// Restart saves progress and clears saveData so the load starts fresh. State 10
				// then reloads selectedLevel, which still holds the level being played.
				GameState.saveProgress();
				saveData = null;
				nextScreen = loadingScreen;
				loadingScreen.total = 8;
				state = 10;
				showNextScreen();
				break;
			case 2:
				// Returning to the map drops saveData and stops the player before starting the map
				// music.
				state = 458753;
				nextScreen = mapScreen;
				showNextScreen();
				saveData = null;
				SoundManager.player.stop();
				SoundManager.play(30, 0, false);
				break;
			case 3:
				gameScreen.showQuitDialog(true);
			}
			break;
		case 14: 
			// The full-screen button from buildScreen case 14 sends this event. setPaused(false)
			// runs first, so the test below sees the restored state. Music channel 0 is resumed
			// only outside the loading states 3, 5 and 10.
			setPaused(false);
			if ((state != 3) && (state != 10) && (state != 5) && (SoundManager.player != null))
			{
				SoundManager.stopAll();
				SoundManager.resume(0);
			}
			break;
		case 15: 
			switch (element.id)
			{
			case 0: 
				// Confirm applies the selection and falls through to close the popup. Cancel only
				// closes it.
				profile.applySelection(SelectDialog.getSelection());
			case 1: 
				profile.closePopup();
			}
			break;
		case 24: 
			// The exit dialog closes on either answer. Confirm stores the profile before exit.
			menuScreen.closePopup();
			switch (element.id)
			{
			case 0: 
				profile.store();
				exit();
			}
			break;
		}
	}

	/**
	 * Runs one step of the current state per call. The loading states do a bounded amount of work
	 * per call (one resource, one screen build or one sound), so the loading screen can advance
	 * between calls.
	 */
	public final void update(long time)
	{
		switch (state)
		{
		case 1: 
			// State 1 waits until group 0 has streamed completely. It then builds the data table,
			// fonts, splash screen and pause screen from that group.
			if (loading)
			{
				loadNextResource();
				return;
			}
			DataTable.load((byte[]) resources.elementAt(indexOf(0, 0)));
			release(0, 0);
			// Five glyph sets of font 6 are built from group 0 pairs. Sets 0 and 4 share the byte
			// table (0, 4), so it is released only after both have used it.
			Fonts.get(6).setGlyphs(0, (Image) resources.elementAt(indexOf(0, 3)), (byte[]) resources.elementAt(indexOf(0, 4)), (byte) 1, (byte) 15);
			Fonts.get(6).setGlyphs(1, (Image) resources.elementAt(indexOf(0, 9)), (byte[]) resources.elementAt(indexOf(0, 10)), (byte) 1, (byte) 10);
			Fonts.get(6).setGlyphs(2, (Image) resources.elementAt(indexOf(0, 7)), (byte[]) resources.elementAt(indexOf(0, 8)), (byte) 1, (byte) 24);
			Fonts.get(6).setGlyphs(3, (Image) resources.elementAt(indexOf(0, 11)), (byte[]) resources.elementAt(indexOf(0, 12)), (byte) 1, (byte) 9);
			Fonts.get(6).setGlyphs(4, (Image) resources.elementAt(indexOf(0, 5)), (byte[]) resources.elementAt(indexOf(0, 4)), (byte) 1, (byte) 15);
			release(0, 3);
			release(0, 4);
			release(0, 9);
			release(0, 10);
			release(0, 7);
			release(0, 8);
			release(0, 11);
			release(0, 12);
			try
			{
				splashScreen = new SplashScreen(0, this, (Image) resources.elementAt(indexOf(0, 6)), 16777215);
				loadingScreen.setImages((Image) resources.elementAt(indexOf(0, 1)), (Image) resources.elementAt(indexOf(0, 2)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// The pause screen is built here, at the end of state 1. From this point setPaused
			// takes effect.
			pauseScreen = new BaseScreen(14, this);
			buildScreen(pauseScreen);
			release(0, 1);
			release(0, 2);
			splashScreen.setBounds(new int[] { 0, 0, 640, 360 });
			nextScreen = splashScreen;
			splashStartTime = System.currentTimeMillis();
			showNextScreen();
			state = 2;
			break;
		case 2: 
			// Both conditions must hold: the splash must actually be the current screen, and 1500
			// ms must have passed since splashStartTime.
			if ((currentScreen == splashScreen) && (System.currentTimeMillis() - splashStartTime > 1500L))
			{
				// Groups 1 and 2 stream as one job. The total counts their entries, the sounds and
				// five fixed steps, and loadingScreen.step runs once per frame in state 3.
				startLoading(new int[] { 1, 2 });
				state = 3;
				nextScreen = loadingScreen;
				loadingScreen.total = resourceLists[1].length + resourceLists[2].length + 5 + soundCount;
				showNextScreen();
			}
			break;
		case 5: 
			loadingScreen.step();
			switch (gameLoadStep)
			{
			// Creates any of the five game screens that are still missing. If at least one was
			// created, group 3 streams and steps 3 to 7 build all five. Otherwise the state jumps
			// to step 8. The build order matters: the game screen sets goodsSprite, which the
			// craft and shop builders copy, and the shop and info builders release images taken by
			// the craft and game builders before them.
			case 0: 
			{
				int created = 0;
				if (infoPanel == null)
				{
					infoPanel = new InfoPanel(8, this);
					created = 1;
				}
				if (gameScreen == null)
				{
					gameScreen = new GameScreen(1, this);
					created = 1;
				}
				if (mapScreen == null)
				{
					mapScreen = new MapScreen(2, this);
					created = 1;
				}
				if (craftScreen == null)
				{
					craftScreen = new CraftScreen(3, this);
					created = 1;
				}
				if (shopScreen == null)
				{
					shopScreen = new ShopScreen(5, this);
					created = 1;
				}
				if (created != 0)
				{
					startLoading(new int[] { 3 });
					gameLoadStep++;
				}
				else
				{
					gameLoadStep = 8;
				}
				break;
			}
			case 1: 
				// Step 1 only advances, leaving one frame between opening group 3 and reading from
				// it.
				gameLoadStep++;
				break;
			case 2: 
				// One resource per frame until loadNextResource clears the loading flag.
				if (loading)
				{
					loadNextResource();
					break;
				}
				gameLoadStep++;
				break;
			case 3: 
				buildScreen(gameScreen);
				gameLoadStep++;
				break;
			case 4: 
				buildScreen(infoPanel);
				gameLoadStep++;
				break;
			case 5: 
				buildScreen(craftScreen);
				gameLoadStep++;
				break;
			case 6: 
				buildScreen(shopScreen);
				gameLoadStep++;
				break;
			case 7: 
				buildScreen(mapScreen);
				gameLoadStep++;
				break;
			case 8:
				// On the very first run, play goes straight into level 0 and firstRun is cleared.
				// Otherwise the map is shown, with the resume dialog on top when a save exists, or
				// with map music when none does.
				if (GameState.firstRun)
				{
					nextScreen = loadingScreen;
					loadingScreen.total = 8;
					state = 10;
					showNextScreen();
					selectedLevel = 0;
					GameState.firstRun = false;
				}
				else
				{
					nextScreen = mapScreen;
					state = 7;
					showNextScreen();
					if (saveData != null)
					{
						mapScreen.showPopup(resumeDialog);
					}
					else
					{
						SoundManager.stopAll();
						SoundManager.play(30, 0, true);
					}
				}
			}
			break;
		case 7: 
			break;
		case 6: 
			// Only state 6 advances the game screen. Every overlay state, including the shop,
			// craft and pause states, leaves it frozen.
			gameScreen.update(time);
			break;
		case 9: 
			break;
		case 3: 
			// State 3 builds the menu and its popups one step per frame, then loads sounds one per
			// frame.
			loadingScreen.step();
			switch (menuLoadStep)
			{
			case -1: 
				// The splash screen is no longer shown at this point, so its reference is dropped.
				splashScreen = null;
				menuLoadStep++;
				soundLoadIndex = 0;
				break;
			case 0: 
				if (loading)
				{
					loadNextResource();
					break;
				}
				menuLoadStep++;
				break;
			case 1: 
				buildScreen(profile);
				menuLoadStep++;
				break;
			case 2: 
				// The menu is recreated every time this step runs, unlike the screens below, which
				// are built only while still null. Its backdrop later serves as the camera for the
				// game and craft screens.
				menuScreen = new MenuScreen(0, this);
				buildScreen(menuScreen);
				menuLoadStep++;
				break;
			case 3: 
				if (achievementScreen == null)
				{
					achievementScreen = new AchievementScreen(9, this);
					buildScreen(achievementScreen);
				}
				menuLoadStep++;
				break;
			case 4: 
				if (settingsScreen == null)
				{
					settingsScreen = new SettingsScreen(11, this);
					buildScreen(settingsScreen);
				}
				if (languageScreen == null)
				{
					languageScreen = new BaseScreen(12, this);
					buildScreen(languageScreen);
				}
				menuLoadStep++;
				break;
			case 5: 
				// The help builder opens its own file, so the sound file is opened after it. Step
				// 6 then reads from this file.
				if (helpScreen == null)
				{
					helpScreen = new bulletFrames(21, this);
					buildScreen(helpScreen);
				}
				Loader.open(resourceFiles[8]);
				menuLoadStep++;
				break;
			case 6: 
				if (soundLoadIndex == soundCount)
				{
					menuLoadStep++;
					break;
				}
				try
				{
					// soundLoadIndex++ sits in the second argument, so it runs only after
					// readBytes returns. A read that throws leaves the index unchanged and retries
					// that row next frame, while a failure inside load comes after the increment
					// and moves on.
					SoundManager.player.load(Loader.readBytes(PointerListener.soundTable[soundLoadIndex][0]), PointerListener.soundTable[soundLoadIndex++][1]);
				}
				catch (Exception ex) {}
				break;
			case 7: 
				nextScreen = menuScreen;
				showNextScreen();
				state = 4;
				SoundManager.stopAll();
				SoundManager.play(30, 0, false);
			}
			break;
		case 4: 
			menuScreen.update(time);
			break;
		case 10: 
			loadingScreen.step();
			try
			{
				// Upgrade values are pushed into the game screen on each attempt, before load
				// runs.
				gameScreen.setLevelValues(InfoPanel.upgradeData);
				// gameScreen.load may return false, and state 10 stays until it returns true, so a level
				// may load over several frames. Exceptions are swallowed and the load simply
				// retries next frame.
				if (gameScreen.load(selectedLevel, saveData))
				{
					currentLevel = selectedLevel;
					state = 6;
					nextScreen = gameScreen;
					showNextScreen();
					SoundManager.stopAll();
					SoundManager.play(25, 0, true);
				}
			}
			catch (Exception ex) {}
			break;
		case 16: 
			break;
		case 12: 
			infoPanel.update(time);
			break;
		case 0: 
			// Runs once at start. It creates the profile and select dialog, picks a language,
			// loads strings, builds the shared shade image, and starts streaming group 0 before
			// moving to state 1.
			SoundManager.pauseAll();
			if (profile == null)
			{
				profile = new GameState(10, this);
				profile.loadData(false);
				selectDialog = new SelectDialog(15, this);
			}
			int index;
			// When no language is stored, the first two characters of the device locale are
			// compared with each localeCodes entry in turn. For en-US the code is en. If nothing
			// matches, the loop ends with index equal to localeCodes.length, the language stays
			// -1, and the fallback 0 applies.
			if (GameState.language == -1)
			{
				String property;
				if ((property = System.getProperty("microedition.locale")) != null)
				{
					String code = property.substring(0, 2);
					index = -1;
					do
					{
						index++;
						if (index >= localeCodes.length)
							break;
					} while (!code.equals(localeCodes[index]));
					if (index < localeCodes.length)
						GameState.language = index;
				}
				if (GameState.language == -1)
					GameState.language = 0;
			}
			languageIndex = GameState.language;
			try
			{
				strings = Loader.readStrings("locale_" + localeCodes[GameState.language], 0, "UTF-8");
			}
			catch (Exception ex) {}
			profile.loadData(true);
			saveData = profile.getSaveData();
			SoundManager.volumes[0] = GameState.musicVolume;
			SoundManager.volumes[1] = GameState.soundVolume;
			// Translucent black layer, 640x360
			int[] shade = new int[230400];
			index = -1;
			while (++index < shade.length)
			{
				shade[index] = -1610612736;
			}
			BaseScreen.setShade(Image.createRGBImage(shade, 640, 360, true));
			// loadingScreen is created just afterwards in the same call. It is first used in state
			// 1 to receive its images.
			startLoading(new int[] { 0 });
			state = 1;
			loadingScreen = new LoadingScreen(4, this);
			break;
		}
	}

	/**
	 * Sets full-screen bounds, then fills the screen according to its id. Each case takes images
	 * and frame tables from the cache through indexOf and releases the entries no later builder
	 * needs. Keys used by many screens, such as the button and panel skins, stay cached. Most
	 * lookups sit in try blocks catching ArrayIndexOutOfBoundsException, which indexOf and
	 * elementAt raise for an empty cache or a missing key, so that element is left without its
	 * skin.
	 */
	private void buildScreen(BaseScreen screen)
	{
		screen.setBounds(new int[] { 0, 0, 640, 360 });
		switch (screen.id)
		{
		// The menu case builds the animated backdrop layer, the title, the centred panel, the six
		// menu buttons and the exit dialog.
		case 0: 
		{
			SceneLayer backdrop;
			(backdrop = new SceneLayer(-1, 8)).setBounds(new int[] { 0, 0, 640, 360 });
			backdrop.setBackground((Image) resources.elementAt(indexOf(2, 10)));
			release(2, 10);
			Image[] corners = null;
			try
			{
				corners = new Image[] { (Image) resources.elementAt(indexOf(2, 12)), (Image) resources.elementAt(indexOf(2, 14)),
						(Image) resources.elementAt(indexOf(2, 11)), (Image) resources.elementAt(indexOf(2, 13)) };
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// Corner positions come from the loaded image sizes. The second corner sits at the
			// right edge, the third below the first, and the fourth at the right edge below the
			// second.
			backdrop.setTiles(corners, 
				new int[][] { 
				{ 0, 0 }, 
				{ 640 - corners[1].getWidth(), 0 }, 
				{ 0, corners[0].getHeight() }, 
				{ 640 - corners[3].getWidth(), corners[1].getHeight() } });
			backdrop.build();
			Image bar;
			// barHeight is the height of the bottom bar. The ground strip and the bottom button
			// row are placed relative to it.
			int barHeight = (bar = (Image) resources.elementAt(indexOf(1, 131080))).getHeight();
			try
			{
				((MenuScreen) screen).setBottomBar(bar, (Image) resources.elementAt(indexOf(1, 131081)), (byte) 5);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(1, 131080);
			release(1, 131081);
			release(2, 11);
			release(2, 12);
			release(2, 13);
			release(2, 14);
			// The figure and flyer images are read straight from file 3 rather than from the
			// cache.
			Loader.open(resourceFiles[3]);
			Sprite figure = new Sprite(-1, true);
			Sprite flyer = new Sprite(-1, true);
			try
			{
				figure.setFrames(Loader.readImage(262156), readFrames(Loader.readBytes(262157)));
				figure.setPosition(130, 158);
				figure.sequence = new byte[] { 3 };
				flyer.setFrames(Loader.readImage(131072), readFrames(Loader.readBytes(131073)));
				flyer.sequence = animations[0][6];
			}
			catch (Exception ex) {}
			backdrop.addSprite(figure);
			Sprite leftDecor = new Sprite(-1, true);
			Sprite rightDecor = new Sprite(-1, true);
			try
			{
				Image leftImage = (Image) resources.elementAt(indexOf(1, 131082));
				leftDecor.setFrames(leftImage, new int[][] { { 0, 0, leftImage.getWidth(), leftImage.getHeight() } });
				Image rightImage = (Image) resources.elementAt(indexOf(1, 131083));
				rightDecor.setFrames(rightImage, new int[][] { { 0, 0, rightImage.getWidth(), rightImage.getHeight() } });
				leftDecor.setPosition(26, 71);
				rightDecor.setPosition(502, 80);
			}
			catch (Exception ex) {}
			backdrop.addSprite(leftDecor);
			backdrop.addSprite(rightDecor);
			release(1, 131082);
			release(1, 131083);
			Sprite groundSprite;
			(groundSprite = new Sprite(16, true)).setDelay(200);
			groundSprite.setFrames((Image) resources.elementAt(indexOf(1, 262144)), readFrames((byte[]) resources.elementAt(indexOf(1, 262145))));
			// The ground strip's bottom sits on top of the bar: y = 360 - barHeight - its own
			// height.
			groundSprite.setBounds(new int[] { 0, 360 - barHeight - groundSprite.height, 640, 360 });
			release(1, 262144);
			release(1, 262145);
			backdrop.addSprite(groundSprite);
			Sprite centerSprite;
			(centerSprite = new Sprite(17, true)).setBounds(new int[] { 90, 110, 640, 360 });
			centerSprite.setDelay(120);
			centerSprite.mode = 2;
			centerSprite.setFrames((Image) resources.elementAt(indexOf(1, 196608)), readFrames((byte[]) resources.elementAt(indexOf(1, 196609))));
			release(1, 196608);
			release(1, 196609);
			backdrop.addSprite(centerSprite);
			flyer.setPosition(560, 200);
			flyer.setDelay(200);
			// The two extra flyers share the first flyer's frames through the copy constructor and
			// differ only in position, delay and mode.
			backdrop.addSprite(flyer);
			Sprite secondFlyer;
			(secondFlyer = new Sprite(flyer, -1)).setPosition(580, 230);
			secondFlyer.setDelay(250);
			backdrop.addSprite(secondFlyer);
			Sprite thirdFlyer;
			(thirdFlyer = new Sprite(flyer, -1)).setPosition(540, 220);
			thirdFlyer.setDelay(220);
			thirdFlyer.mode = 2;
			backdrop.addSprite(thirdFlyer);
			((MenuScreen) screen).backdrop = backdrop;
			Sprite title = new Sprite(16, false);
			titleHeight = 0;
			try
			{
				Image titleImage;
				titleHeight = (titleImage = (Image) resources.elementAt(indexOf(1, 131078))).getHeight();
				int[][] frames = { { 0, 0, titleImage.getWidth(), titleImage.getHeight() } };
				// (640 - width) >> 1 centres the title, because subtraction binds tighter than the
				// shift. A 400-wide title lands at x 120.
				title.setBounds(new int[] { 640 - titleImage.getWidth() >> 1, 8, titleImage.getWidth(), titleImage.getHeight() });
				title.setFrames(titleImage, frames);
				title.setSelectable(false);
				release(1, 131078);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(title);
			NodeHeader menuPanel;
			(menuPanel = new NodeHeader(6)).setBounds(new int[] { 160, 8 + titleHeight + 4, 320, 180 });
			try
			{
				menuPanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			menuPanel.setSelectable(false);
			screen.add(menuPanel);
			int buttonY = 8 + titleHeight + 4 + 40;
			Button playButton;
			(playButton = new Button(0, 22, (byte) 1, 2)).setBounds(new int[] { 210, buttonY, 220, -1 });
			try
			{
				playButton.setSkin((Image) resources.elementAt(indexOf(1, 131075)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// The profile button sits 20 px below the Play button's actual height.
			int profileY = buttonY + (playButton.height + 20);
			Button profileButton;
			(profileButton = new Button(5, 39, (byte) 1, 0)).setBounds(new int[] { 220, profileY, 200, -1 });
			try
			{
				profileButton.setSkin((Image) resources.elementAt(indexOf(1, 327696)), new byte[] { 0, 1, 1, 1 }, (byte) 2);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// The bottom buttons start 12 px below the top of the bar, at x 32, 184, 336 and 488:
			// 120-wide buttons with 32-px gaps.
			int bottomY = 360 - barHeight + 12;
			Button settingsButton;
			(settingsButton = new Button(1, 23, (byte) 1, 0)).setBounds(new int[] { 32, bottomY, 120, -1 });
			try
			{
				settingsButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button helpButton;
			(helpButton = new Button(2, 24, (byte) 1, 0)).setBounds(new int[] { 184, bottomY, 120, -1 });
			try
			{
				helpButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button achievementsButton;
			(achievementsButton = new Button(3, 27, (byte) 1, 0)).setBounds(new int[] { 336, bottomY, 120, -1 });
			try
			{
				achievementsButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button exitButton;
			(exitButton = new Button(4, 273, (byte) 1, 0)).setBounds(new int[] { 488, bottomY, 120, -1 });
			try
			{
				exitButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(playButton);
			screen.add(profileButton);
			screen.add(settingsButton);
			screen.add(helpButton);
			screen.add(achievementsButton);
			screen.add(exitButton);
			exitDialog = new BaseScreen(24, this);
			exitDialog.setBounds(new int[] { 160, 90, 320, 180 });
			NodeHeader dialogPanel;
			(dialogPanel = new NodeHeader(6)).setBounds(new int[] { 0, 0, 320, 180 });
			try
			{
				dialogPanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			dialogPanel.setSelectable(false);
			exitDialog.add(dialogPanel);
			Gauge message;
			(message = new Gauge(-1)).textId = 274;
			message.setFont(0);
			message.align = 0;
			message.setPadding(0, 4);
			message.setBounds(new int[] { 40, 7, 240, 120 });
			exitDialog.add(message);
			// Yes and no are each centred in one half of the 320-wide dialog and sit 1.5 button
			// heights above its bottom. A 60-wide, 40-tall button lands at x 50 or 210, y 120.
			Button yesButton = new Button(0, -1, (byte) 0, 0);
			try
			{
				yesButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
				yesButton.setBounds(new int[] { (160 - yesButton.width) / 2, 180 - yesButton.height * 3 / 2, yesButton.width, yesButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button noButton = new Button(1, -1, (byte) 0, 0);
			try
			{
				noButton.setSkin((Image) resources.elementAt(indexOf(1, 131076)), iconFrames, (byte) 3);
				noButton.setBounds(new int[] { 160 + (160 - noButton.width) / 2, 180 - noButton.height * 3 / 2, noButton.width, noButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			exitDialog.add(yesButton);
			exitDialog.add(noButton);
			return;
		}
		// The game case relies on menuScreen already having a backdrop, which becomes the game
		// camera. State 3 builds the menu before state 5 runs.
		case 1: 
		{
			((GameScreen) screen).setCamera(menuScreen.backdrop);
			try
			{
				((GameScreen) screen).bottomImage = (Image) resources.elementAt(indexOf(3, 16));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// goodsSprite, created next from (3, 786435), is copied later by the craft and shop
			// builders. The info builder also reads that key, so it is not released here.
			release(3, 16);
			((GameScreen) screen).goodsSprite = new Sprite(-1, false);
			((GameScreen) screen).goodsSprite.setFrames((Image) resources.elementAt(indexOf(3, 786435)), readFrames((byte[]) resources.elementAt(indexOf(3, 786436))));
			Button menuButton;
			(menuButton = new Button(0, 12, (byte) 1, 0)).setBounds(new int[] { 10, 314, 100, -1 });
			try
			{
				menuButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(menuButton);
			try
			{
				((GameScreen) screen).setFrames((Image) resources.elementAt(indexOf(3, 327682)), readFrames((byte[]) resources.elementAt(indexOf(3, 327683))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 327682);
			release(3, 327683);
			try
			{
				((GameScreen) screen).setImages((Image) resources.elementAt(indexOf(3, 9)), (Image) resources.elementAt(indexOf(3, 65539)), (Image) resources.elementAt(indexOf(3, 65538)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 9);
			release(3, 65538);
			release(3, 65539);
			NodeHeader goalsPanel;
			(goalsPanel = new NodeHeader(7)).setBounds(new int[] { 0, 0, 480, 300 });
			try
			{
				goalsPanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			goalsPanel.setSelectable(false);
			Button goalsButton = new Button(16, 6, (byte) 1, 0);
			try
			{
				goalsButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				goalsButton.setBounds(new int[] { 175, 300 - goalsButton.height - 16, 130, goalsButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Gauge goalsTitle;
			(goalsTitle = new Gauge(-1)).setFont(0);
			goalsTitle.textId = 64;
			goalsTitle.align = 0;
			// The goals texts are sized in font line heights. The title is one line down and 1.5
			// lines tall, and both columns start two lines down and are 2.5 lines tall.
			goalsTitle.setBounds(new int[] { 120, Fonts.get(-1).getLineHeight(0), 240, Fonts.get(-1).getLineHeight(0) * 3 / 2 });
			Gauge goalsText;
			(goalsText = new Gauge(-1)).setFont(0);
			goalsText.textId = 65;
			goalsText.align = 0;
			goalsText.setBounds(new int[] { 73, Fonts.get(-1).getLineHeight(0) * 2, 175, Fonts.get(-1).getLineHeight(0) * 5 / 2 });
			Gauge bonusText;
			(bonusText = new Gauge(-1)).setFont(0);
			bonusText.textId = 66;
			bonusText.align = 0;
			bonusText.setBounds(new int[] { 240, Fonts.get(-1).getLineHeight(0) * 2, 175, Fonts.get(-1).getLineHeight(0) * 5 / 2 });
			((GameScreen) screen).setGoalsItems(goalsPanel, goalsButton, goalsTitle, goalsText, bonusText);
			NodeHeader messagePanel;
			(messagePanel = new NodeHeader(8)).setBounds(new int[] { 0, 0, 384, 270 });
			try
			{
				messagePanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			messagePanel.setSelectable(false);
			Button messageButton = new Button(20, -1, (byte) 0, 0);
			try
			{
				messageButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
				// (192 - width) >> 1 centres the button in the right half of the 384-wide panel. A
				// 60-wide button goes to x 258, 16 px above the bottom.
				messageButton.setBounds(new int[] { 192 + (192 - messageButton.width >> 1), 270 - messageButton.height - 16, messageButton.width, messageButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Gauge messageText;
			(messageText = new Gauge(-1)).setFont(0);
			messageText.textId = 74;
			messageText.align = 0;
			messageText.setBounds(new int[] { 48, Fonts.get(-1).getLineHeight(0) / 2, 288, Fonts.get(-1).getLineHeight(0) * 5 / 2 });
			NodeHeader pausePanel;
			(pausePanel = new NodeHeader(8)).setBounds(new int[] { 0, 0, 320, 270 });
			try
			{
				pausePanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			pausePanel.setSelectable(false);
			Button pauseButton = new Button(20, -1, (byte) 1, 0);
			try
			{
				pauseButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				pauseButton.setBounds(new int[] { 0, 0, 260, pauseButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((GameScreen) screen).buildPauseMenu(pausePanel, pauseButton);
			((GameScreen) screen).setResultsItems(messagePanel, messageButton, messageText);
			((GameScreen) screen).offerButton.setSkin((Image) resources.elementAt(indexOf(3, 786441)), iconFrames, (byte) 3);
			((GameScreen) screen).offerButton.setBounds(new int[] { 0, 0, ((GameScreen) screen).offerButton.width, ((GameScreen) screen).offerButton.height });
			release(3, 786441);
			Sprite vehicle = new Sprite(-1, false);
			try
			{
				vehicle.setFrames((Image) resources.elementAt(indexOf(3, 327685)), readFrames((byte[]) resources.elementAt(indexOf(3, 327686))));
			}
			catch (Exception ex) {}
			release(3, 327685);
			release(3, 327686);
			Sprite rating = new Sprite(-1, false);
			try
			{
				Image image = (Image) resources.elementAt(indexOf(3, 262155));
				rating.setFrames(image, 
					new int[][] { 
					{ 0, 0, image.getWidth(), image.getHeight() / 2 }, 
					{ 0, image.getHeight() / 2, image.getWidth(), image.getHeight() / 2 } });
			}
			catch (Exception ex) {}
			((GameScreen) screen).setHud(vehicle, (Image) resources.elementAt(indexOf(3, 327684)), rating);
			release(3, 327684);
			try
			{
				((GameScreen) screen).warningImage = (Image) resources.elementAt(indexOf(3, 786438));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 786438);
			try
			{
				((GameScreen) screen).shadowImage = (Image) resources.elementAt(indexOf(3, 327687));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// The hint popup is not opaque, so the game shows around its 256x144 panel.
			BaseScreen popup;
			(popup = new BaseScreen(19, gameScreen)).setBounds(new int[] { 0, 0, 256, 144 });
			popup.opaque = false;
			NodeHeader popupPanel;
			(popupPanel = new NodeHeader(-1)).setSkin((Image) resources.elementAt(indexOf(1, 327682)), barBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327683))));
			popupPanel.icon = (Image) resources.elementAt(indexOf(1, 327695));
			popupPanel.setBounds(new int[] { 0, 0, 256, 144 });
			popup.add(popupPanel);
			Button popupButton = new Button(32, 6, (byte) 1, 0);
			try
			{
				popupButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				popupButton.setBounds(new int[] { 93, 144 - popupButton.height * 5 / 4, 70, popupButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Gauge popupText;
			(popupText = new Gauge(-1)).setFont(0);
			// The text runs from a quarter button height down to 1.5 heights above the bottom,
			// leaving a quarter height before the button. With 40-px buttons, the text spans y 10
			// to 84 and the button y 94 to 134.
			popupText.setBounds(new int[] { 16, popupButton.height / 4, 224, 144 - popupButton.height * 7 / 4 });
			popupText.setPadding(0, 4);
			popup.add(popupText);
			popup.add(popupButton);
			((GameScreen) screen).hintPopup = popup;
			BaseScreen quitDialog;
			(quitDialog = new BaseScreen(26, this)).setBounds(new int[] { 160, 90, 320, 180 });
			NodeHeader quitPanel;
			(quitPanel = new NodeHeader(6)).setBounds(new int[] { 0, 0, 320, 180 });
			try
			{
				quitPanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			quitPanel.setSelectable(false);
			quitDialog.add(quitPanel);
			Gauge quitText;
			(quitText = new Gauge(-1)).textId = 61;
			quitText.setFont(0);
			quitText.align = 0;
			quitText.setPadding(0, 4);
			quitText.setBounds(new int[] { 40, 7, 240, 120 });
			quitDialog.add(quitText);
			Button yesButton = new Button(0, -1, (byte) 0, 0);
			try
			{
				yesButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
				yesButton.setBounds(new int[] { (160 - yesButton.width) / 2, 180 - yesButton.height * 3 / 2, yesButton.width, yesButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button noButton = new Button(1, -1, (byte) 0, 0);
			try
			{
				noButton.setSkin((Image) resources.elementAt(indexOf(1, 131076)), iconFrames, (byte) 3);
				noButton.setBounds(new int[] { 160 + (160 - noButton.width) / 2, 180 - noButton.height * 3 / 2, noButton.width, noButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			quitDialog.add(yesButton);
			quitDialog.add(noButton);
			((GameScreen) screen).quitDialog = quitDialog;
			return;
		}
		// The map case reads its tables, background and stage button skin from group 3. The map
		// also keeps a reference to gameScreen, which exists from step 0 of state 5.
		case 2: 
		{
			BaseScreen levelPopup;
			(levelPopup = new BaseScreen(279, mapScreen)).setBounds(new int[] { 0, 0, 640, 360 });
			levelPopup.opaque = false;
			NodeHeader levelPanel;
			(levelPanel = new NodeHeader(-1)).setSkin((Image) resources.elementAt(indexOf(1, 327682)), barBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327683))));
			levelPopup.add(levelPanel);
			Button levelButton = new Button(0, 6, (byte) 1, 0);
			try
			{
				levelButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			levelPopup.add(levelButton);
			((MapScreen) screen).popup = levelPopup;
			BaseScreen hintPopup;
			(hintPopup = new BaseScreen(20, mapScreen)).setBounds(new int[] { 0, 0, 256, 144 });
			hintPopup.opaque = false;
			NodeHeader hintPanel;
			(hintPanel = new NodeHeader(-1)).setSkin((Image) resources.elementAt(indexOf(1, 327682)), barBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327683))));
			hintPanel.icon = (Image) resources.elementAt(indexOf(1, 327695));
			hintPanel.setBounds(new int[] { 0, 0, 256, 144 });
			hintPanel.fitContent();
			hintPopup.add(hintPanel);
			Button hintButton = new Button(258, 6, (byte) 1, 0);
			try
			{
				hintButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				hintButton.setBounds(new int[] { 93, 144 - hintButton.height * 5 / 4, 70, hintButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Gauge hintText;
			(hintText = new Gauge(-1)).setFont(0);
			hintText.setBounds(new int[] { 16, hintButton.height / 4, 224, 144 - hintButton.height * 7 / 4 });
			hintText.setPadding(0, 4);
			hintPopup.add(hintText);
			hintPopup.add(hintButton);
			((MapScreen) screen).hintPopup = hintPopup;
			((MapScreen) screen).setStageStates(GameState.mapProgress);
			try
			{
				((MapScreen) screen).loadLevelPoints((byte[]) resources.elementAt(indexOf(3, 458752)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			try
			{
				((MapScreen) screen).loadUnlockLists((byte[]) resources.elementAt(indexOf(3, 327688)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			try
			{
				((MapScreen) screen).loadRequirements((byte[]) resources.elementAt(indexOf(3, 7)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			try
			{
				((MapScreen) screen).loadUnlocks((byte[]) resources.elementAt(indexOf(3, 8)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 7);
			release(3, 8);
			release(3, 458752);
			release(3, 327688);
			((MapScreen) screen).footer = (Image) resources.elementAt(indexOf(3, 786439));
			release(3, 786439);
			try
			{
				((MapScreen) screen).setBackground((Image) resources.elementAt(indexOf(3, 393216)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 393216);
			((MapScreen) screen).gameScreen = gameScreen;
			Button stageButton;
			(stageButton = new Button(-1, -1, (byte) 0, 0)).setSkin((Image) resources.elementAt(indexOf(3, 589825)), PointerListener.stageFrames, (byte) 5);
			((MapScreen) screen).stageTemplate = stageButton;
			release(3, 589825);
			((MapScreen) screen).clearStages();
			((MapScreen) screen).enterMap();
			try
			{
				((MapScreen) screen).loadMap((Image) resources.elementAt(indexOf(3, 524288)),
						(byte[]) resources.elementAt(indexOf(3, 589824)),
						(byte[]) resources.elementAt(indexOf(3, 458753)));
			}
			catch (Exception ex) {}
			release(3, 524288);
			release(3, 589824);
			Button titleLabel = new Button(-1, -1, (byte) 1, 0);
			try
			{
				titleLabel.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				titleLabel.setBounds(new int[] { 0, 0, 108, titleLabel.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((MapScreen) screen).checkIcon = (Image) resources.elementAt(indexOf(3, 458754));
			((MapScreen) screen).createButtons(titleLabel);
			release(3, 458754);
			// Built together with the map because step 8 of state 5 shows it over the map. Source
			// id 27 routes its answers to onAction's resume branch.
			resumeDialog = new BaseScreen(27, this);
			resumeDialog.setBounds(new int[] { 160, 90, 320, 180 });
			NodeHeader dialogPanel;
			(dialogPanel = new NodeHeader(-1)).setBounds(new int[] { 0, 0, 320, 180 });
			try
			{
				dialogPanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			dialogPanel.setSelectable(false);
			resumeDialog.add(dialogPanel);
			Gauge dialogText;
			(dialogText = new Gauge(-1)).textId = 63;
			dialogText.setFont(0);
			dialogText.align = 0;
			dialogText.setPadding(0, 4);
			dialogText.setBounds(new int[] { 40, 7, 240, 120 });
			resumeDialog.add(dialogText);
			Button yesButton = new Button(0, -1, (byte) 0, 0);
			try
			{
				yesButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
				yesButton.setBounds(new int[] { (160 - yesButton.width) / 2, 180 - yesButton.height * 3 / 2, yesButton.width, yesButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button noButton = new Button(1, -1, (byte) 0, 0);
			try
			{
				noButton.setSkin((Image) resources.elementAt(indexOf(1, 131076)), iconFrames, (byte) 3);
				noButton.setBounds(new int[] { 160 + (160 - noButton.width) / 2, 180 - noButton.height * 3 / 2, noButton.width, noButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			resumeDialog.add(yesButton);
			resumeDialog.add(noButton);
			return;
		}
		// The craft case builds two tabs with a two-state skin, the second one tab width to the
		// right of the first. The panel starts below the tabs and fills the rest of the height.
		case 3: 
		{
			((CraftScreen) screen).camera = menuScreen.backdrop;
			NodeHeader panel = new NodeHeader(6);
			Button firstTab = new Button(80, 82, (byte) 0, 0);
			try
			{
				firstTab.setSkin((Image) resources.elementAt(indexOf(3, 786440)), tabFrames, (byte) 2);
				firstTab.setBounds(new int[] { 5, 0, firstTab.width, firstTab.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((CraftScreen) screen).allocTabs();
			((CraftScreen) screen).addTab(firstTab, 80);
			Button secondTab = new Button(81, 83, (byte) 0, 0);
			try
			{
				secondTab.setSkin((Image) resources.elementAt(indexOf(3, 786440)), tabFrames, (byte) 2);
				secondTab.setBounds(new int[] { secondTab.width + 5, 0, secondTab.width, secondTab.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((CraftScreen) screen).addTab(secondTab, 81);
			panel.setBounds(new int[] { 0, firstTab.height, 640, 360 - firstTab.height });
			try
			{
				panel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.wideBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			panel.setSelectable(false);
			screen.add(panel);
			((CraftScreen) screen).buildBackdrops();
			Button okButton = new Button(0, -1, (byte) 0, 0);
			try
			{
				okButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// The OK and cancel buttons share a 220-wide strip from x 402 in equal thirds. With
			// 60-wide buttons the gap is 33, OK sits at 435 and cancel at 528, each centred in the
			// 54-px row from y 295.
			int gap = (220 - okButton.width * 2) / 3;
			okButton.setBounds(new int[] { 402 + gap, 295 + (54 - okButton.height) / 2, okButton.width, okButton.height });
			screen.add(okButton);
			Button cancelButton = new Button(1, -1, (byte) 0, 0);
			try
			{
				cancelButton.setSkin((Image) resources.elementAt(indexOf(1, 131076)), iconFrames, (byte) 3);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			cancelButton.setBounds(new int[] { 402 + gap * 2 + cancelButton.width, 295 + (54 - cancelButton.height) / 2, cancelButton.width, cancelButton.height });
			screen.add(cancelButton);
			Button oneButton;
			(oneButton = new Button(-1, -1, (byte) 1, 0)).text = "1";
			try
			{
				oneButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				// (54 - height) >> 1 centres the button in a 54-px row.
				oneButton.setBounds(new int[] { 208, 54 - oneButton.height >> 1, 60, oneButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button allButton = new Button(-1, 87, (byte) 1, 0);
			try
			{
				allButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				allButton.setBounds(new int[] { 276, 54 - allButton.height >> 1, 60, allButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			// (3, 131077) is also read by the shop and stays cached. (3, 65558), (3, 65559) and
			// (3, 65560) are released by the shop builder, which runs after this one.
			try
			{
				((CraftScreen) screen).coinImage = (Image) resources.elementAt(indexOf(3, 131077));
			}
			catch (Exception ex) {}
			try
			{
				((CraftScreen) screen).filledSlotImage = (Image) resources.elementAt(indexOf(3, 65558));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((CraftScreen) screen).initGoodsRows();
			((CraftScreen) screen).initAnimalRows();
			((CraftScreen) screen).bindButtons(oneButton, allButton);
			((CraftScreen) screen).setGoodsIcons(new Sprite(gameScreen.goodsSprite, -1));
			((CraftScreen) screen).setAnimalIcons(new Sprite(gameScreen.goodsSprite, -1));
			release(3, 786440);
			try
			{
				((CraftScreen) screen).setSlotImages((Image) resources.elementAt(indexOf(3, 65559)), (Image) resources.elementAt(indexOf(3, 65560)));
			}
			catch (Exception ex) {}
			BaseScreen popup;
			(popup = new BaseScreen(22, craftScreen)).setBounds(new int[] { 0, 0, 256, 144 });
			popup.opaque = false;
			NodeHeader popupPanel;
			(popupPanel = new NodeHeader(-1)).setSkin((Image) resources.elementAt(indexOf(1, 327682)), barBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327683))));
			popupPanel.icon = (Image) resources.elementAt(indexOf(1, 327695));
			popupPanel.setBounds(new int[] { 0, 0, 256, 144 });
			popup.add(popupPanel);
			Button popupButton = new Button(256, 6, (byte) 1, 0);
			try
			{
				popupButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				popupButton.setBounds(new int[] { 93, 144 - popupButton.height * 5 / 4, 70, popupButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Gauge popupText;
			(popupText = new Gauge(-1)).setFont(0);
			popupText.setBounds(new int[] { 16, popupButton.height / 4, 224, 144 - popupButton.height * 7 / 4 });
			popupText.setPadding(0, 4);
			popup.add(popupText);
			popup.add(popupButton);
			((CraftScreen) screen).hintPopup = popup;
			return;
		}
		case 5: 
		{
			NodeHeader panel;
			(panel = new NodeHeader(6)).setBounds(new int[] { 0, 0, 374, 360 });
			try
			{
				panel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			panel.setSelectable(false);
			screen.add(panel);
			try
			{
				((ShopScreen) screen).slotImage = (Image) resources.elementAt(indexOf(3, 131077));
			}
			catch (Exception ex) {}
			((ShopScreen) screen).layout();
			Button okButton;
			(okButton = new Button(0, -1, (byte) 0, 0)).setBounds(new int[] { 440, 310, 80, -1 });
			try
			{
				okButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(okButton);
			Button cancelButton;
			(cancelButton = new Button(1, -1, (byte) 0, 0)).setBounds(new int[] { 490, 310, 80, -1 });
			try
			{
				cancelButton.setSkin((Image) resources.elementAt(indexOf(1, 131076)), iconFrames, (byte) 3);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(cancelButton);
			Button oneButton;
			(oneButton = new Button(-1, -1, (byte) 1, 0)).text = "1";
			try
			{
				oneButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				oneButton.setBounds(new int[] { 144, (52 - oneButton.height) / 2, 40, oneButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button fiveButton;
			(fiveButton = new Button(-1, -1, (byte) 1, 0)).text = "5";
			try
			{
				fiveButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				fiveButton.setBounds(new int[] { 192, (52 - fiveButton.height) / 2, 40, fiveButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button tenButton;
			(tenButton = new Button(-1, -1, (byte) 1, 0)).text = "10";
			try
			{
				tenButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				tenButton.setBounds(new int[] { 240, (52 - tenButton.height) / 2, 40, tenButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			try
			{
				((ShopScreen) screen).setItemImage((Image) resources.elementAt(indexOf(3, 786437)));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 786437);
			try
			{
				((ShopScreen) screen).cursor = (Image) resources.elementAt(indexOf(3, 65558));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 65558);
			((ShopScreen) screen).setAmountButtons(oneButton, fiveButton, tenButton);
			((ShopScreen) screen).setIconSprite(new Sprite(gameScreen.goodsSprite, -1));
			try
			{
				((ShopScreen) screen).setArrows((Image) resources.elementAt(indexOf(3, 65559)), (Image) resources.elementAt(indexOf(3, 65560)));
			}
			catch (Exception ex) {}
			release(3, 65559);
			release(3, 65560);
			try
			{
				((ShopScreen) screen).coinImage = (Image) resources.elementAt(indexOf(3, 4));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 4);
			return;
		}
		case 8: 
		{
			// Step 4 runs after the game screen took (3, 327687) as its shadow image in step 3, so
			// the release below comes after both users.
			Sprite icon;
			(icon = new Sprite(-1, false)).setFrames((Image) resources.elementAt(indexOf(3, 786435)), readFrames((byte[]) resources.elementAt(indexOf(3, 786436))));
			((InfoPanel) screen).iconSprite = icon;
			((InfoPanel) screen).frame = (Image) resources.elementAt(indexOf(1, 327689));
			release(1, 327689);
			BaseScreen popup;
			(popup = new BaseScreen(16, infoPanel)).setBounds(new int[] { 0, 0, 640, 360 });
			popup.opaque = false;
			NodeHeader popupPanel;
			(popupPanel = new NodeHeader(-1)).setSkin((Image) resources.elementAt(indexOf(1, 327682)), barBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327683))));
			popup.add(popupPanel);
			Button popupButton = new Button(0, 6, (byte) 1, 0);
			try
			{
				popupButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			popup.add(popupButton);
			((InfoPanel) screen).popup = popup;
			try
			{
				((InfoPanel) screen).shadow = (Image) resources.elementAt(indexOf(3, 327687));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(3, 327687);
			NodeHeader background;
			(background = new NodeHeader(-1)).setBounds(new int[] { 0, 0, 640, 360 });
			try
			{
				background.setSkin((Image) resources.elementAt(indexOf(1, 327684)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327685))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(1, 327684);
			release(1, 327685);
			Sprite glow = new Sprite(-1, false);
			try
			{
				glow.setFrames((Image) resources.elementAt(indexOf(1, 262146)), readFrames((byte[]) resources.elementAt(indexOf(1, 262147))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((InfoPanel) screen).glow = glow;
			release(1, 262146);
			release(1, 262147);
			background.setSelectable(false);
			screen.add(background);
			Button backButton = new Button(0, -1, (byte) 0, 0);
			try
			{
				backButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
				// The back button is placed two button widths plus 30 px from the right edge and
				// two heights up from the bottom.
				backButton.setBounds(new int[] { 640 - backButton.width * 2 - 30, 360 - backButton.height * 2, backButton.width, backButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(backButton);
			Button titleLabel = new Button(0, -1, (byte) 1, 0);
			try
			{
				titleLabel.setSkin((Image) resources.elementAt(indexOf(1, 327687)), iconFrames, (byte) 3);
				titleLabel.setBounds(new int[] { 0, 0, 108, titleLabel.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Sprite highlight = new Sprite(-1, true);
			try
			{
				highlight.setFrames((Image) resources.elementAt(indexOf(1, 327693)), readFrames((byte[]) resources.elementAt(indexOf(1, 327694))));
				highlight.setDelay(100);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((InfoPanel) screen).highlight = highlight;
			release(1, 327693);
			release(1, 327694);
			((InfoPanel) screen).setBars((Image) resources.elementAt(indexOf(1, 327686)), (Image) resources.elementAt(indexOf(1, 327688)));
			release(1, 327686);
			release(1, 327688);
			// Upgrade data is loaded into InfoPanel before its items are created, laid out and
			// refreshed.
			InfoPanel.setUpgradeData(GameState.upgradeData);
			((InfoPanel) screen).titleLabel = titleLabel;
			((InfoPanel) screen).createItems();
			((InfoPanel) screen).layout();
			((InfoPanel) screen).refresh();
			BaseScreen confirmPopup;
			(confirmPopup = new BaseScreen(23, infoPanel)).setBounds(new int[] { 0, 0, 256, 144 });
			confirmPopup.opaque = false;
			NodeHeader confirmPanel;
			(confirmPanel = new NodeHeader(-1)).setSkin((Image) resources.elementAt(indexOf(1, 327682)), barBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327683))));
			confirmPanel.icon = (Image) resources.elementAt(indexOf(1, 327695));
			confirmPanel.setBounds(new int[] { 0, 0, 256, 144 });
			confirmPopup.add(confirmPanel);
			Button confirmButton = new Button(256, 6, (byte) 1, 0);
			try
			{
				confirmButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				confirmButton.setBounds(new int[] { 93, 144 - confirmButton.height * 5 / 4, 70, confirmButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Gauge confirmText;
			(confirmText = new Gauge(-1)).setFont(0);
			confirmText.setBounds(new int[] { 16, confirmButton.height / 4, 224, 144 - confirmButton.height * 7 / 4 });
			confirmText.setPadding(0, 4);
			confirmPopup.add(confirmText);
			confirmPopup.add(confirmButton);
			((InfoPanel) screen).confirmPopup = confirmPopup;
			return;
		}
		case 9: 
		{
			BaseScreen popup;
			(popup = new BaseScreen(18, achievementScreen)).setBounds(new int[] { 0, 0, 640, 360 });
			popup.opaque = false;
			NodeHeader popupPanel;
			(popupPanel = new NodeHeader(-1)).setSkin((Image) resources.elementAt(indexOf(1, 327682)), barBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327683))));
			popup.add(popupPanel);
			Button popupButton = new Button(0, 6, (byte) 1, 0);
			try
			{
				popupButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			popup.add(popupButton);
			((AchievementScreen) screen).popup = popup;
			NodeHeader background;
			(background = new NodeHeader(-1)).setBounds(new int[] { 0, 0, 640, 360 });
			try
			{
				background.setSkin((Image) resources.elementAt(indexOf(1, 327684)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327685))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(background);
			Button backButton = new Button(0, -1, (byte) 0, 0);
			try
			{
				backButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
				backButton.setBounds(new int[] { (640 - backButton.width) / 2, 360 - backButton.height * 3 / 2, backButton.width, backButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(backButton);
			// The icon sprite plays once (looping false) instead of repeating.
			Sprite icon = new Sprite(-1, false);
			try
			{
				icon.setFrames((Image) resources.elementAt(indexOf(1, 65536)), readFrames((byte[]) resources.elementAt(indexOf(1, 131072))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			icon.looping = false;
			release(1, 65536);
			release(1, 131072);
			((AchievementScreen) screen).setIconSprite(icon);
			AchievementScreen.setAchievements(GameState.achievementData);
			return;
		}
		case 10: 
		{
			// Besides the profile screen, this case fills selectDialog, which state 0 created, and
			// creates resetDialog.
			NodeHeader panel;
			(panel = new NodeHeader(6)).setBounds(new int[] { 107, 45, 426, 270 });
			try
			{
				panel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			panel.setSelectable(false);
			screen.add(panel);
			Button header;
			(header = new Button(-1, -1, (byte) 1, 0)).setBounds(new int[] { 0, 0, 200, -1 });
			try
			{
				header.setSkin((Image) resources.elementAt(indexOf(1, 327696)), new byte[] { 0, 1, 1, 1 }, (byte) 2);
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			((GameState) screen).header = header;
			Button selectButton = new Button(1, 10, (byte) 1, 0);
			try
			{
				selectButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				selectButton.setBounds(new int[] { 135, 315 - selectButton.height * 2, 120, selectButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button resetButton = new Button(2, 11, (byte) 1, 0);
			try
			{
				resetButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				resetButton.setBounds(new int[] { 385, 315 - resetButton.height * 2, 120, resetButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button okButton = new Button(0, 6, (byte) 1, 0);
			try
			{
				okButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				okButton.setBounds(new int[] { 260, 315 - okButton.height * 3 / 2, 120, okButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(selectButton);
			screen.add(resetButton);
			screen.add(okButton);
			selectDialog.setBounds(new int[] { 107, 30, 426, 300 });
			NodeHeader dialogPanel;
			(dialogPanel = new NodeHeader(6)).setBounds(new int[] { 0, 0, 426, 300 });
			try
			{
				dialogPanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			dialogPanel.setSelectable(false);
			selectDialog.add(dialogPanel);
			Button inputField = new Button(-1, -1, (byte) 1, 0);
			try
			{
				inputField.setSkin((Image) resources.elementAt(indexOf(1, 131079)), plainFrames, (byte) 1);
				inputField.setBounds(new int[] { 80, 70, 266, inputField.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			release(1, 131079);
			inputField.multiline = true;
			inputField.setFont(0);
			inputField.setSelectable(false);
			selectDialog.add(inputField);
			selectDialog.fieldHeight = inputField.height;
			Button dialogOkButton = new Button(0, 6, (byte) 1, 0);
			try
			{
				dialogOkButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				dialogOkButton.setBounds(new int[] { 142, 300 - dialogOkButton.height * 3 / 2, 142, dialogOkButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button dialogCancelButton = new Button(1, 7, (byte) 1, 0);
			try
			{
				dialogCancelButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				// Cancel sits a quarter of its height above OK. OK is at 300 - 1.5h, and cancel a
				// further 1.25h up.
				dialogCancelButton.setBounds(new int[] { 142, 300 - dialogCancelButton.height * 5 / 4 - dialogOkButton.height * 3 / 2, 142, dialogCancelButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			selectDialog.add(dialogOkButton);
			selectDialog.add(dialogCancelButton);
			Button topArrow;
			(topArrow = new Button(2, -1, (byte) 0, 1)).setSkin((Image) resources.elementAt(indexOf(1, 3)), plainFrames, (byte) 2);
			topArrow.setBounds(new int[] { 0, 0, topArrow.width, topArrow.height });
			Button bottomArrow;
			(bottomArrow = new Button(3, -1, (byte) 0, 1)).setSkin((Image) resources.elementAt(indexOf(1, 0)), plainFrames, (byte) 2);
			bottomArrow.setBounds(new int[] { 0, 100, bottomArrow.width, bottomArrow.height });
			Button leftArrow;
			(leftArrow = new Button(4, -1, (byte) 0, 1)).setSkin((Image) resources.elementAt(indexOf(1, 1)), plainFrames, (byte) 2);
			leftArrow.setBounds(new int[] { 187 - leftArrow.width, 100 + (inputField.height - leftArrow.height) / 2, leftArrow.width, leftArrow.height });
			Button rightArrow;
			(rightArrow = new Button(5, -1, (byte) 0, 1)).setSkin((Image) resources.elementAt(indexOf(1, 2)), plainFrames, (byte) 2);
			rightArrow.setBounds(new int[] { 453, 100 + (inputField.height - rightArrow.height) / 2, rightArrow.width, rightArrow.height });
			selectDialog.setArrows(topArrow, bottomArrow, leftArrow, rightArrow);
			release(1, 3);
			release(1, 0);
			release(1, 1);
			release(1, 2);
			resetDialog = new BaseScreen(25, this);
			resetDialog.setBounds(new int[] { 160, 90, 320, 180 });
			NodeHeader resetPanel;
			(resetPanel = new NodeHeader(-1)).setBounds(new int[] { 0, 0, 320, 180 });
			try
			{
				resetPanel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			resetPanel.setSelectable(false);
			resetDialog.add(resetPanel);
			Gauge resetText;
			(resetText = new Gauge(-1)).textId = 41;
			resetText.setFont(0);
			resetText.align = 0;
			resetText.setPadding(0, 4);
			resetText.setBounds(new int[] { 40, 7, 240, 120 });
			resetDialog.add(resetText);
			Button yesButton = new Button(0, -1, (byte) 0, 0);
			try
			{
				yesButton.setSkin((Image) resources.elementAt(indexOf(1, 131077)), iconFrames, (byte) 3);
				yesButton.setBounds(new int[] { (160 - yesButton.width) / 2, 180 - yesButton.height * 3 / 2, yesButton.width, yesButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			Button noButton = new Button(1, -1, (byte) 0, 0);
			try
			{
				noButton.setSkin((Image) resources.elementAt(indexOf(1, 131076)), iconFrames, (byte) 3);
				noButton.setBounds(new int[] { 160 + (160 - noButton.width) / 2, 180 - noButton.height * 3 / 2, noButton.width, noButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			resetDialog.add(yesButton);
			resetDialog.add(noButton);
			return;
		}
		case 11: 
		{
			NodeHeader panel;
			(panel = new NodeHeader(-1)).setBounds(new int[] { 107, 22, 426, 315 });
			try
			{
				panel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			panel.setSelectable(false);
			screen.add(panel);
			// The two sliders take a volume and a maximum of 100. The sound slider reuses the
			// music knob skin through the Button copy constructor.
			Slider musicSlider = new Slider(16, this);
			Button musicKnob = new Button(-1, -1, (byte) 0, 0);
			try
			{
				musicKnob.setSkin((Image) resources.elementAt(indexOf(1, 327690)), plainFrames, (byte) 2);
				musicKnob.setBounds(new int[] { 0, 0, musicKnob.width, musicKnob.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			musicSlider.setBounds(new int[] { 220, 82, 200, 40 });
			musicSlider.setSkin((Image) resources.elementAt(indexOf(1, 327691)), musicKnob);
			musicSlider.setValue(GameState.musicVolume, 100);
			screen.add(musicSlider);
			Slider soundSlider = new Slider(17, this);
			Button soundKnob = new Button(musicKnob, -1, -1, (byte) 0);
			soundSlider.setBounds(new int[] { 220, 142, 200, 40 });
			soundSlider.setSkin((Image) resources.elementAt(indexOf(1, 327691)), soundKnob);
			soundSlider.setValue(GameState.soundVolume, 100);
			screen.add(soundSlider);
			Button okButton = new Button(0, 6, (byte) 1, 0);
			// The buttons stack upward from 337. OK sits 1.5 heights up, and language and option
			// each 1.25 heights above the previous one: with 40-px buttons, y 277, 227 and 177. If
			// the skin lookup fails, buttonY stays 337.
			int buttonY = 337;
			try
			{
				okButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				buttonY = 337 - okButton.height * 3 / 2;
				okButton.setBounds(new int[] { 190, buttonY, 260, okButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(okButton);
			Button languageButton = new Button(1, languageIndex, (byte) 1, 0);
			try
			{
				languageButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				buttonY -= languageButton.height * 5 / 4;
				languageButton.setBounds(new int[] { 190, buttonY, 260, languageButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(languageButton);
			Button optionButton;
			(optionButton = new Button(2, -1, (byte) 1, 0)).text = getString(277) + ": " + getString(GameState.optionEnabled ? 275 : 276);
			try
			{
				optionButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				int optionY = buttonY - optionButton.height * 5 / 4;
				optionButton.setBounds(new int[] { 190, optionY, 260, languageButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(optionButton);
			// The option button reports to settingsScreen directly. This works because the field
			// is assigned before buildScreen is called in state 3, step 4.
			optionButton.listener = settingsScreen;
			return;
		}
		case 12: 
		{
			NodeHeader panel;
			(panel = new NodeHeader(-1)).setBounds(new int[] { 80, 45, 480, 270 });
			try
			{
				panel.setSkin((Image) resources.elementAt(indexOf(1, 327680)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327681))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			panel.setSelectable(false);
			screen.add(panel);
			// Six language buttons in two columns of three
			int x = 100;
			int index = -1;
			while (++index < 6)
			{
				Button button = new Button(index, index, (byte) 1, 0);
				try
				{
					button.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
					// The three rows are centred in the 270-px panel from y 45. With 40-px
					// buttons, rowHeight is 52, the rows need 156 px, the top is 45 + 57 = 102,
					// and the rows sit at 102, 154 and 206. Buttons 0 to 2 use x 100, and 3 to 5
					// use x 340.
					int top = 45 + (270 - (button.height + 12) * 6 / 2) / 2;
					int rowHeight = button.height + 12;
					int row = index < 3 ? index : index - 3;
					button.setBounds(new int[] { x, top + rowHeight * row, 200, button.height });
				}
				catch (ArrayIndexOutOfBoundsException ex) {}
				screen.add(button);
				if (index == 2)
				{
					x += 240;
				}
			}
			return;
		}
		// An unskinned full-screen button with id 0 catches a tap anywhere, so touching the
		// overlay sends source 14 to onAction and resumes.
		case 14: 
		{
			Button shade;
			(shade = new Button(0, -1, (byte) 0, 0)).setBounds(new int[] { 0, 0, 640, 360 });
			screen.add(shade);
			Gauge label;
			(label = new Gauge(-1)).setBounds(new int[] { 0, 0, 640, 360 });
			label.textId = 278;
			label.setFont(0);
			label.setPadding(0, 4);
			label.align = 0;
			screen.add(label);
			return;
		}
		// The help case builds three pages as separate BaseScreens added to the help screen. Their
		// pictures are read by index from file 9, opened below, rather than from the cache, and
		// are placed at positions taken from helpLayout.
		case 21: 
		{
			NodeHeader background;
			(background = new NodeHeader(-1)).setBounds(new int[] { 0, 0, 640, 360 });
			try
			{
				background.setSkin((Image) resources.elementAt(indexOf(1, 327684)), PointerListener.panelBorders, readFrames((byte[]) resources.elementAt(indexOf(1, 327685))));
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			background.setSelectable(false);
			screen.add(background);
			Button leftButton = new Button(0, 13, (byte) 1, 0);
			try
			{
				leftButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				leftButton.setBounds(new int[] { 100, 360 - leftButton.height * 3 / 2, 120, leftButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(leftButton);
			leftButton.listener = (bulletFrames) screen;
			Button rightButton = new Button(2, 25, (byte) 1, 0);
			try
			{
				rightButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				rightButton.setBounds(new int[] { 420, 360 - rightButton.height * 3 / 2, 120, rightButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(rightButton);
			rightButton.listener = (bulletFrames) screen;
			Button backButton = new Button(0, 6, (byte) 1, 0);
			try
			{
				backButton.setSkin((Image) resources.elementAt(indexOf(1, 131074)), buttonFrames, (byte) 4);
				backButton.setBounds(new int[] { 260, 360 - backButton.height * 3 / 2, 120, backButton.height });
			}
			catch (ArrayIndexOutOfBoundsException ex) {}
			screen.add(backButton);
			Loader.open(resourceFiles[9]);
			BaseScreen firstPage;
			(firstPage = new BaseScreen(-1, helpScreen)).setBounds(new int[] { 0, 0, 640, 360 });
			int lineHeight = Fonts.get(-1).getLineHeight(0);
			Sprite firstPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(3);
				firstPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			firstPicture.setPosition(helpLayout[0][0][0], helpLayout[0][0][1]);
			firstPage.add(firstPicture);
			Sprite secondPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(5);
				secondPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			secondPicture.setPosition(helpLayout[0][1][0], helpLayout[0][1][1]);
			firstPage.add(secondPicture);
			Sprite thirdPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(2);
				thirdPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			thirdPicture.setPosition(helpLayout[0][3][0], helpLayout[0][3][1]);
			firstPage.add(thirdPicture);
			Sprite fourthPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(4);
				fourthPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			fourthPicture.setPosition(helpLayout[0][2][0], helpLayout[0][2][1]);
			firstPage.add(fourthPicture);
			Gauge firstText;
			(firstText = new Gauge(-1)).setFont(0);
			firstText.textId = 89;
			firstText.setBounds(new int[] { helpLayout[0][4][0], helpLayout[0][4][1], 320, lineHeight * 4 });
			firstText.setPadding(0, 4);
			firstPage.add(firstText);
			Gauge secondText;
			(secondText = new Gauge(-1)).setFont(0);
			secondText.textId = 270;
			secondText.setBounds(new int[] { helpLayout[0][5][0], helpLayout[0][5][1], 320, lineHeight * 4 });
			secondText.setPadding(0, 4);
			firstPage.add(secondText);
			Gauge thirdText;
			(thirdText = new Gauge(-1)).setFont(0);
			thirdText.textId = 106;
			thirdText.setBounds(new int[] { helpLayout[0][6][0], helpLayout[0][6][1], 320, lineHeight * 4 });
			thirdText.setPadding(0, 4);
			firstPage.add(thirdText);
			((bulletFrames) screen).addPage(firstPage);
			BaseScreen secondPage;
			(secondPage = new BaseScreen(-1, helpScreen)).setBounds(new int[] { 0, 0, 640, 360 });
			Sprite fifthPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(0);
				fifthPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			fifthPicture.setPosition(helpLayout[1][0][0], helpLayout[1][0][1]);
			secondPage.add(fifthPicture);
			Sprite sixthPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(7);
				sixthPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			sixthPicture.setPosition(helpLayout[1][1][0], helpLayout[1][1][1]);
			secondPage.add(sixthPicture);
			Gauge fourthText;
			(fourthText = new Gauge(-1)).setFont(0);
			fourthText.textId = 96;
			fourthText.setBounds(new int[] { helpLayout[1][2][0], helpLayout[1][2][1], 480, lineHeight * 6 });
			fourthText.setPadding(0, 4);
			secondPage.add(fourthText);
			Gauge fifthText;
			(fifthText = new Gauge(-1)).setFont(0);
			fifthText.textId = 97;
			// The fifth text starts five lines below the fourth. The fourth is six lines tall, so
			// the two boxes overlap by one line.
			fifthText.setBounds(new int[] { helpLayout[1][2][0], helpLayout[1][2][1] + lineHeight * 5, 480, lineHeight * 4 });
			fifthText.setPadding(0, 4);
			secondPage.add(fifthText);
			Gauge sixthText;
			(sixthText = new Gauge(-1)).setFont(0);
			sixthText.textId = 95;
			sixthText.setBounds(new int[] { helpLayout[1][3][0], helpLayout[1][3][1], 320, lineHeight * 6 });
			sixthText.setPadding(0, 4);
			secondPage.add(sixthText);
			((bulletFrames) screen).addPage(secondPage);
			BaseScreen thirdPage;
			(thirdPage = new BaseScreen(-1, helpScreen)).setBounds(new int[] { 0, 0, 640, 360 });
			Sprite seventhPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(1);
				seventhPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			seventhPicture.setPosition(helpLayout[2][0][0], helpLayout[2][0][1]);
			thirdPage.add(seventhPicture);
			Sprite eighthPicture = new Sprite(-1, false);
			try
			{
				Image image = Loader.readImage(6);
				eighthPicture.setFrames(image, new int[][] { { 0, 0, image.getWidth(), image.getHeight() } });
			}
			catch (Exception ex) {}
			eighthPicture.setPosition(helpLayout[2][1][0], helpLayout[2][1][1]);
			thirdPage.add(eighthPicture);
			Gauge seventhText;
			(seventhText = new Gauge(-1)).setFont(0);
			seventhText.textId = 94;
			seventhText.setBounds(new int[] { helpLayout[2][2][0], helpLayout[2][2][1], 320, lineHeight * 6 });
			seventhText.setPadding(0, 4);
			thirdPage.add(seventhText);
			Gauge eighthText;
			(eighthText = new Gauge(-1)).setFont(0);
			eighthText.textId = 271;
			eighthText.setBounds(new int[] { helpLayout[2][3][0], helpLayout[2][3][1], 320, lineHeight * 5 });
			eighthText.setPadding(0, 4);
			thirdPage.add(eighthText);
			((bulletFrames) screen).addPage(thirdPage);
			break;
		}
		default:
			break;
		}
	}

	// Reads a frame table: a count, the order of the entries, then x, y, width and height per entry
	public static int[][] readFrames(byte[] data)
	{
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
		int[][] frames = null;
		try
		{
			short count;
			// Each rectangle goes into the slot named by its order value, so entries may arrive in
			// any order. With count 2 and order {1, 0}, the first rectangle read fills frames[1].
			// If the data ends early, the catch returns the partly filled array, or null when even
			// the count could not be read.
			frames = new int[count = stream.readShort()][4];
			short[] order = new short[count];
			int index = -1;
			while (++index < count)
			{
				order[index] = stream.readShort();
			}
			index = -1;
			while (++index < count)
			{
				frames[order[index]][0] = stream.readShort();
				frames[order[index]][1] = stream.readShort();
				frames[order[index]][2] = stream.readShort();
				frames[order[index]][3] = stream.readShort();
			}
		}
		catch (IOException ex) {}
		finally
		{
			try
			{
				// The stream is closed in finally whether or not the read succeeded, and a failing
				// close is ignored.
				stream.close();
			}
			catch (Exception ex) {}
		}
		return frames;
	}

	/**
	 * Opens the first group's file and resets the cursor. The caller then calls loadNextResource
	 * once per frame until loading turns false. Calling startLoading again during a load starts
	 * over with the new list.
	 */
	private void startLoading(int[] groups)
	{
		groupIndex = 0;
		this.groups = groups;
		resourceIndex = 0;
		Loader.open(resourceFiles[this.groups[groupIndex]]);
		loading = true;
	}

	/**
	 * Reads one entry per call. In each resourceLists row, value 0 is the type (0 for an image, 1
	 * for raw bytes) and value 1 is the resource id. A read that throws leaves resourceIndex
	 * unchanged, so the same entry is retried next call. An empty list skips the read, and since 0
	 * equals its length, the cursor moves straight on.
	 */
	private void loadNextResource()
	{
		if (!loading)
			return;
		int group = groups[groupIndex];
		if (resourceLists[group].length != 0) switch (resourceLists[group][resourceIndex][0])
		{
		case 0: 
			try
			{
				resources.addElement(Loader.readImage(resourceLists[group][resourceIndex][1]));
				// The key is added only after the element, so resources and resourceKeys stay the
				// same length and each key sits at the index of its data.
				resourceKeys.addElement(new Integer(group << 24 | resourceLists[group][resourceIndex][1]));
				resourceIndex += 1;
			}
			catch (Exception ex)
			{
				// Image failures are printed, while byte failures are silently retried. Either way
				// the entry is not skipped.
				ex.printStackTrace();
			}
			break;
		case 1: 
			try
			{
				resources.addElement(Loader.readBytes(resourceLists[group][resourceIndex][1]));
				resourceKeys.addElement(new Integer(group << 24 | resourceLists[group][resourceIndex][1]));
				resourceIndex += 1;
			}
			catch (Exception ex) {}
			break;
		}
		// After the last entry of a group, the next group's file is opened and the cursor resets.
		// After the last group, loading ends. For groups {1, 2}, reaching the end of list 1 opens
		// resourceFiles[2] with resourceIndex back at 0.
		if ((resourceIndex == resourceLists[group].length) 
				&& (groupIndex < groups.length - 1))
		{
			resourceIndex = 0;
			groupIndex += 1;
			Loader.open(resourceFiles[groups[groupIndex]]);
		}
		else if ((resourceIndex == resourceLists[group].length) 
				&& (groupIndex == groups.length - 1)) loading = false;
	}

	/**
	 * Looks up the cache slot for a resource key; the result is the same index in resources and
	 * resourceKeys. An empty cache throws ArrayIndexOutOfBoundsException rather than returning -1,
	 * so callers wrapped in a catch for that exception skip the step when nothing is cached. A
	 * non-empty cache without the key returns -1, and elementAt(-1) then throws the same
	 * exception, so both cases land in the same catch blocks.
	 */
	public static int indexOf(int group, int id) throws ArrayIndexOutOfBoundsException
	{
		if (resourceKeys.isEmpty())
			throw new ArrayIndexOutOfBoundsException();
		return resourceKeys.indexOf(new Integer(group << 24 | id));
	}

	/**
	 * A key that is not cached is ignored, so releasing the same key twice does no harm. Removal
	 * shifts every later entry down by one in both vectors, so an index from indexOf is valid only
	 * until the next release. An empty cache throws instead.
	 */
	public static void release(int group, int id) throws ArrayIndexOutOfBoundsException
	{
		if ((resources.isEmpty()) && (resourceKeys.isEmpty()))
		{
			System.out.println("cache is empty");
			throw new ArrayIndexOutOfBoundsException();
		}
		int index;
		if ((index = indexOf(group, id)) != -1)
		{
			resources.removeElementAt(index);
			resourceKeys.removeElementAt(index);
		}
	}
}
