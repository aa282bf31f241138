/*
 * Runs one level of the game screen. It loads level or saved data in stages, advances creatures,
 * waves, bullets, shots, units and vehicles each tick in 21.11 fixed-point seconds, paints them
 * under the HUD and popups, and turns touches into purchases, bullet placement and pickups. Shots
 * are items that are collected into a warehouse of limited space, stored, and later sent out to
 * units; the methods that move them also keep gold, goal counters and warehouse totals in step.
 * The tower, enemy, wave, bullet, shot and stored-shot lists are each paired with an Integer id
 * list at the same indices, so every add and remove touches both. load() must be called repeatedly
 * until it returns true before update() and paint() run, and saveState() writes the tagged
 * sections that load() reads back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements PointerListener, EventSink {
	private SceneLayer camera;
	public Image bottomImage;
	private Image frameSheet;
	/**
	 * One flag per unit place 0-5. createUnit sets it, and paint() draws that place's frame from
	 * frameSheet only while it is set.
	 */
	private boolean[] slotFilled = {
		false, false, false, false, false, false
	};
	/**
	 * Source rectangles within frameSheet, one row per place, read by paint() as x, y, width,
	 * height.
	 */
	private int[][] frameRects;
	/**
	 * Static so getLevel() works without an instance. load() sets it from the chapter argument and
	 * then overwrites it with the saved level when restoring.
	 */
	private static int currentLevel;
	private Vector towers;
	private Vector towerIds;
	/**
	 * Live tower count per tower kind 0-3, kept in step by createCreature, removeEntity and
	 * removeTowers. refreshMarks needs every entry above zero for its unlock.
	 */
	public int[] towerCounts;
	private int nextTowerId;
	private Vector enemies;
	private Vector enemyIds;
	private int nextEnemyId;
	/**
	 * Countdown in 21.11 seconds; 4096 is 2 s. When it runs out, update() hands idle shots to
	 * enemies without a target and restarts it.
	 */
	private int assignTimer = 4096;
	private Vector mines;
	private int nextMineId;
	private Vector waveList;
	private Vector waveIds;
	private int nextWaveId;
	private Vector bullets;
	private Vector bulletIds;
	private int nextBulletId;
	private Vector shots;
	private Vector shotIds;
	private int nextShotId;
	/**
	 * Set by collectShot and cleared by load(). If it is still false when the level ends,
	 * achievement 7 is unlocked.
	 */
	public static boolean shotCollected = false;
	/**
	 * Nothing here resets it. Once a level below 3 is finished it stays true, so achievement 9 is
	 * unlocked only by finishing a level of 3 or more while it is still false.
	 */
	public static boolean earlyLevelFinished = false;
	private Vector storedShots;
	private Vector storedShotIds;
	/**
	 * Up to four goal rows. Each row holds a goal-counter index (or -1 for an unused row), the
	 * required amount, and a done flag that allGoalsMet latches to 1.
	 */
	private int[][] goals;
	/**
	 * Static progress counters indexed by goal kind. Index 0 mirrors gold, stored items raise
	 * their item's counter, and removing a tower lowers the counter for its kind and tier.
	 */
	private static int[] goalCounts;
	/**
	 * Twelve unit slots: index place holds the first unit at a place 0-5, and place + 6 holds the
	 * second.
	 */
	private Unit[] units;
	private Sprite grassSprite;
	private Actor well;
	private byte wellLevel;
	public Sprite[] wellSprites;
	private boolean wellWorking;
	/**
	 * Water left in the well, 0-100. Each bullet placed below well level 4 subtracts that level's
	 * cost, and a refill brings it back up.
	 */
	private int waterPercent = 100;
	/**
	 * Below level 4 this is the refill time left, in 21.11. At level 4 it is the interval between
	 * automatic bullets, 2048 or 1 s.
	 */
	private int refillTime;
	private Image shotImage;
	/**
	 * Static unit sprite cache indexed by unit type and level - 1. ensureUnitSprite fills it on
	 * demand, and each unit gets its own copy.
	 */
	public static Sprite[][] spriteCache;
	public Sprite baseSprite;
	private Actor plane;
	public byte planeLevel;
	public boolean planeAway;
	public boolean planeOutbound;
	public int planeTimer;
	/**
	 * Plane order, one count per item kind 16-20. dropGoods turns each count into that many shots
	 * when the plane comes back.
	 */
	public int[] planeOrder;
	public int streak;
	private Actor truck;
	public byte truckLevel;
	public boolean truckAway;
	public boolean truckOutbound;
	public int truckTimer;
	/**
	 * Gold the truck carries. It is added to gold only when the truck finishes its return leg.
	 */
	public int truckGold;
	private Actor warehouse;
	private Sprite markSprite;
	/**
	 * Item kind of each mark drawn on the warehouse, in drawing order. refreshMarks rebuilds it
	 * from storedSpace.
	 */
	private Vector storedMarks;
	/**
	 * Number of stored items per item kind. storedSpace holds the warehouse space those items
	 * take.
	 */
	public int[] storedCounts;
	/**
	 * Unlock flags for item kinds 16-20 at index kind - 16. The same offset is used when saving
	 * and loading.
	 */
	public boolean[] unlocked;
	public int[] storedSpace;
	public byte warehouseLevel;
	/**
	 * Warehouse space per drawn mark in 21.11: capacity << 11 divided by markCount. A capacity of
	 * 120 gives 245760 / 24 = 10240, which is 5 units of space per mark.
	 */
	private int spacePerMark;
	private int markHeight;
	private int markWidth;
	private int markCount;
	/**
	 * Warehouse space still free. Collecting a shot subtracts its item's space, and taking a
	 * stored shot out adds it back.
	 */
	public int freeSpace;
	private int[] warehouseBounds;
	private int warehouseX;
	private int warehouseY;
	/**
	 * Left exit x, right exit x and top y of the warehouse. Shots sent to a unit start from the
	 * exit on that unit's side of the screen.
	 */
	private int[] warehouseExits;
	private int[] wellBounds;
	private Sprite[] entitySprites;
	public Sprite goodsSprite;
	private Sprite[] cageSprites;
	public byte cageSet;
	private Button[] buyButtons;
	public Button offerButton;
	private int focusedButton;
	private int[] levelValues;
	public Sprite vehicleSprite;
	public Sprite ratingSprite;
	public Image goldFrame;
	public int trackLength;
	public Image hungerIcon;
	public Image barFill;
	public Image barFrame;
	public Image warningImage;
	/**
	 * The three warning timers count down in 21.11; 8192 is 4 s. While a timer runs, its frame
	 * index steps through shakeFrames every 200 units.
	 */
	public int wellWarningTime;
	public int wellWarningFrame;
	public int warehouseWarningTime;
	public int warehouseWarningFrame;
	/**
	 * Static because the static trySpend starts the gold warning.
	 */
	public static int goldWarningTime;
	public static int goldWarningFrame;
	/**
	 * Play area as left, top, right, bottom in screen pixels. Creatures, waves, bullets and
	 * dropped goods are placed inside it.
	 */
	private static int[] spawnRegion = {
		165, 135, 470, 300
	};
	// the spawn region in 21.11 fixed point
	private static int[] scaledRegion = {
		spawnRegion[0] << 11, spawnRegion[1] << 11, spawnRegion[2] << 11, spawnRegion[3] << 11
	};
	/**
	 * Set when a shot took the pointer-down or a wave took the click. While it is true, units get
	 * no click and no bullet is placed.
	 */
	public boolean touchConsumed;
	/**
	 * Static so trySpend and getGold work without an instance. addGold and trySpend also copy it
	 * into goalCounts[0].
	 */
	public static int gold;
	/**
	 * goldTime and silverTime are whole-second limits for the rating, compared against elapsedTime
	 * >> 11.
	 */
	public static int goldTime;
	public static int silverTime;
	public static int baseCoins;
	public static int silverCoins;
	public static int goldCoins;
	public static int targetTime;
	public int stars;
	public int rating;
	public int coinsEarned;
	/**
	 * Level time in 21.11 seconds, so 2048 is one second.
	 */
	public static int elapsedTime = 0;
	/**
	 * Pending waves as Long values: the wave kind in the high 32 bits and the due time, in 21.11,
	 * in the low 32 bits.
	 */
	public Vector scheduledSpawns;
	/**
	 * -1 until the first update(). setPausedState resets it on resume so paused time is not
	 * counted.
	 */
	public long lastTickMillis;
	public boolean paused;
	public boolean levelEnded;
	public BaseScreen goalsPopup;
	public BaseScreen resultsPopup;
	public BaseScreen pauseScreen;
	public BaseScreen hintPopup;
	public BaseScreen quitDialog;
	public int currentHint;
	public boolean hintVisible;
	public Button goalsButton;
	public boolean goalsVisible;
	public boolean resultsVisible;
	/**
	 * Delay in 21.11 before leftover gold is banked. load() sets 4096, so banking starts 2 s after
	 * the results appear.
	 */
	public int bankTimer;
	public boolean inputEnabled;
	public boolean pauseMenuShown;
	public NodeHeader goalsPanel;
	public Button goalsOkButton;
	public Gauge goalsTitle;
	public Gauge goalsText;
	public Gauge bonusText;
	public NodeHeader resultsPanel;
	public Button resultsButton;
	public Gauge resultsTitle;
	public Image goldAwardIcon;
	public Image silverAwardIcon;
	public Image goldIcon;
	public Image coinIcon;
	public Image bankIcon;
	public Image timeIcon;
	public Image checkIcon;
	public Image shadowImage;
	/**
	 * Stage of the incremental load(): -1 before the first call, 0-7 while loading, and -1 again
	 * once finished.
	 */
	private int loadStep = -1;
	/**
	 * paint() skips a numbered layer (1-5) while this equals that layer's number.
	 */
	public static int paintPhase = 0;

	/**
	 * Sets the per-level counters and flags and allocates the lists and fixed-size arrays. Art,
	 * goals and entities arrive later through the setters and load().
	 */
	public GameScreen(int id, EventSink listener) {
		super(id, listener);
		nextTowerId = 0;
		nextEnemyId = 0;
		nextMineId = 0;
		nextWaveId = 0;
		nextBulletId = 0;
		nextShotId = 0;
		wellLevel = 1;
		wellWorking = false;
		streak = 0;
		truckAway = false;
		truckOutbound = true;
		planeAway = false;
		planeOutbound = true;
		warehouseLevel = 1;
		truckLevel = 1;
		planeLevel = 1;
		cageSet = 1;
		focusedButton = -1;
		stars = -1;
		rating = 0;
		coinsEarned = 0;
		lastTickMillis = -1L;
		paused = false;
		currentHint = -1;
		hintVisible = false;
		goalsVisible = true;
		resultsVisible = false;
		bankTimer = 0;
		inputEnabled = true;
		pauseMenuShown = false;
		loadStep = -1;
		markCount = 24;
		touchConsumed = false;
		towers = new Vector();
		towerIds = new Vector();
		mines = new Vector();
		enemies = new Vector();
		enemyIds = new Vector();
		waveList = new Vector();
		waveIds = new Vector();
		bullets = new Vector();
		bulletIds = new Vector();
		storedShots = new Vector();
		storedShotIds = new Vector();
		shots = new Vector();
		shotIds = new Vector();
		units = new Unit[12];
		spriteCache = new Sprite[12][5];
		wellSprites = new Sprite[4];
		cageSprites = new Sprite[4];
		entitySprites = new Sprite[10];
		towerCounts = new int[4];
		storedMarks = new Vector();
		scheduledSpawns = new Vector();
		buyButtons = new Button[6];
		unlocked = new boolean[5];
		goals = new int[4][3];
		goalCounts = new int[30];
		// Template button; a copy is given to the well, warehouse, vehicles and each unit.
		offerButton = new Button(-1, -1, (byte) 0, 0);
		// Seventeen level values filled by setLevelValues. Entry 16 selects the 1-based cage
		// sprite set.
		levelValues = new int[17];
		storedCounts = new int[25];
		storedSpace = new int[25];
		planeOrder = new int[5];
	}

	/**
	 * Adds amount to one goal counter. An index outside 0-29 throws.
	 */
	public static void addCount(int index, int amount) {
		goalCounts[index] += amount;
	}

	/**
	 * Showing the pause menu clears the results, goals and hint flags so that only the pause
	 * screen counts as visible. Hiding it closes the current popup and turns input back on. While
	 * pauseMenuShown is true, the pointer handlers pass touches only to the base class.
	 */
	public final void setPaused(boolean show) {
		if (show) {
			if (resultsVisible) {
				resultsVisible = false;
			}
			if (goalsVisible) {
				goalsVisible = false;
			}
			if (hintVisible) {
				hintVisible = false;
			}
			showPopup(pauseScreen);
		} else {
			closePopup();
			if (!inputEnabled) {
				inputEnabled = true;
			}
		}
		pauseMenuShown = show;
	}

	/**
	 * Builds the pause screen once; later calls keep the first one. Four buttons are stacked with
	 * 12-pixel gaps and centred in the 270-pixel panel. A button height of 40 gives 4 * 40 + 36 =
	 * 196, so the first button sits at (270 - 196) / 2 = 37.
	 */
	public final void buildPauseMenu(NodeHeader titleLabel, Button buttonTemplate) {
		if (pauseScreen == null) {
			pauseScreen = new BaseScreen(13, listener);
			pauseScreen.setBounds((new int[] {
					160, 45, 320, 270
			}));
			pauseScreen.add(titleLabel);
			int menuHeight = buttonTemplate.height * 3 + buttonTemplate.height + 12 * 3;
			int menuY = (270 - menuHeight) / 2;
			Button resumeButton = new Button(buttonTemplate, 0, 14, buttonTemplate.style);
			resumeButton.setPosition(30, menuY);
			pauseScreen.add(resumeButton);
			menuY += resumeButton.height + 12;
			Button restartButton = new Button(buttonTemplate, 1, 15, buttonTemplate.style);
			restartButton.setPosition(30, menuY);
			pauseScreen.add(restartButton);
			menuY += restartButton.height + 12;
			Button mapButton = new Button(buttonTemplate, 2, 16, buttonTemplate.style);
			mapButton.setPosition(30, menuY);
			pauseScreen.add(mapButton);
			menuY += mapButton.height + 12;
			Button mainMenuButton = new Button(buttonTemplate, 3, 18, buttonTemplate.style);
			mainMenuButton.setPosition(30, menuY);
			pauseScreen.add(mainMenuButton);
		}
	}

	/**
	 * Shows or closes the quit dialog as a popup of the pause screen, so buildPauseMenu must have
	 * run first.
	 */
	public final void showQuitDialog(boolean show) {
		if (show) {
			pauseScreen.showPopup(quitDialog);
			return;
		}
		pauseScreen.closePopup();
	}

	/**
	 * Starts the outbound leg with cost as the gold to bring back. update() pays that gold out
	 * after both legs.
	 */
	public final void sendTruck(int cost) {
		truckGold = cost;
		truckAway = true;
		truckOutbound = true;
		truckTimer = 0;
	}

	/**
	 * Starts the plane's outbound leg. The goods it brings back come from planeOrder, which
	 * orderGoods fills.
	 */
	public final void sendPlane() {
		planeAway = true;
		planeOutbound = true;
		planeTimer = 0;
		SoundManager.play(0, 1, false);
	}

	public final void setImages(Image hunger, Image fill, Image frame) {
		hungerIcon = hunger;
		barFill = fill;
		barFrame = frame;
	}

	/**
	 * Rows with kind -1 are skipped, so a level with no goals counts as met. A row is met once its
	 * counter reaches the required amount; the done flag then latches and the sound plays once.
	 * For example, required 10 with counter 12 sets the flag, and a later counter of 8 still
	 * counts as met.
	 */
	private boolean allGoalsMet() {
		boolean met = true;
		int i = -1;
		while (++i < 4) {
			if (goals[i][0] != -1) {
				if (goals[i][1] > goalCounts[goals[i][0]] && goals[i][2] == 0) {
					met = false;
				} else if (goals[i][2] == 0) {
					SoundManager.play(37, 1, true);
					goals[i][2] = 1;
				}
			}
		}
		return met;
	}

	/**
	 * Copies column 0 of the first 17 rows of data, so data needs at least that many rows.
	 */
	public final void setLevelValues(int[][] data) {
		int index = -1;
		while (++index < levelValues.length) {
			levelValues[index] = data[index][0];
		}
	}

	/**
	 * Writes a 33-byte header followed by tagged sections in this order: towers, goals, state,
	 * bullets, shots, stored shots, spawns with waves, enemies, mines, units and unlocks. Dead
	 * creatures and shots in flight are settled first, which changes the live lists. An exception
	 * is swallowed, and whatever was written up to that point is returned.
	 */
	public final byte[] saveState() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		try {
			os.writeByte(currentLevel);
			os.writeInt(elapsedTime);
			os.writeInt(gold);
			os.writeInt(goldTime);
			os.writeInt(silverTime);
			os.writeInt(baseCoins);
			os.writeInt(silverCoins);
			os.writeInt(goldCoins);
			os.writeInt(targetTime);
			// Dead towers are removed before counting. k advances only when nothing was removed,
			// because a removal shifts the next tower into index k.
			int k = 0;
			while (k < towers.size()) {
				Tower t = (Tower) towers.elementAt(k);
				if (t.dead) {
					removeEntity(1, t.type, t.id);
				} else {
					k++;
				}
			}
			// each section starts with a tag in the high byte and a count in the low byte
			int tCount = towers.size();
			os.writeShort(256 | tCount);
			k = -1;
			while (++k < tCount) {
				Tower t = (Tower) towers.elementAt(k);
				os.writeByte(t.type);
				int[] pos = t.getCenter();
				// Positions pack y into the high 16 bits and x into the low 16. load() reads x
				// back as an unsigned 16-bit value and y with its sign.
				os.writeInt(pos[1] << 16 | pos[0] & '\uFFFF');
			}
			// Each goal record is 1+4+4+2 = 11 bytes, which is the per-entry size load()
			// subtracts from its remaining count.
			os.writeShort(512 | goals.length);
			k = -1;
			while (++k < goals.length) {
				os.writeByte(goals[k][0]);
				os.writeInt(goals[k][1]);
				// The two fields after the required amount are fixed filler, which load() reads
				// and discards.
				os.writeInt(-1);
				os.writeShort(65535);
			}
			// Tag 1792 carries no count. Its payload is a fixed 33 bytes followed by one short per
			// planeOrder entry, and load() subtracts exactly that size.
			os.writeShort(1792);
			os.writeInt(elapsedTime);
			os.writeByte(wellLevel);
			os.writeBoolean(wellWorking);
			os.writeInt(refillTime);
			os.writeShort(waterPercent);
			os.writeByte(warehouseLevel);
			os.writeShort(freeSpace);
			os.writeByte(truckLevel);
			os.writeBoolean(truckAway);
			os.writeBoolean(truckOutbound);
			os.writeInt(truckTimer);
			os.writeInt(truckGold);
			os.writeByte(planeLevel);
			os.writeBoolean(planeAway);
			os.writeBoolean(planeOutbound);
			os.writeInt(planeTimer);
			k = -1;
			while (++k < planeOrder.length) {
				os.writeShort(planeOrder[k]);
			}
			int bCount = bullets.size();
			os.writeShort(2560 | bCount);
			k = -1;
			while (++k < bCount) {
				Bullet b = (Bullet) bullets.elementAt(k);
				int[] pos = b.getPosition();
				// Each bullet entry is one packed int, which load() splits and passes to
				// createBullet as x and y.
				os.writeInt(pos[1] << 16 | pos[0]);
			}
			// Shots in flight are resolved before writing. States 1 and 3 finish through
			// onShotDone, so they end up stored or consumed by their unit; state 4 is removed;
			// every other shot stays.
			k = 0;
			while (k < shots.size()) {
				Shot s = (Shot) shots.elementAt(k);
				switch (s.state) {
					case 1:
					case 3:
						onShotDone(s.id, s.unitId);
						break;
					case 4:
						removeEntity(0, -1, s.id);
						break;
					default:
						k++;
				}
			}
			os.writeShort(2048 | shots.size());
			k = -1;
			while (++k < shots.size()) {
				Shot s = (Shot) shots.elementAt(k);
				os.writeByte(s.itemType);
				int[] pos = s.getPosition();
				os.writeInt(pos[1] << 16 | pos[0] & '\uFFFF');
				os.writeByte(s.state);
			}
			// This tag is written with a zero low byte, and its count follows as a separate short.
			// That lets the stored list hold more than 255 entries.
			os.writeShort(2304);
			os.writeShort(storedShots.size());
			k = -1;
			while (++k < storedShots.size()) {
				Shot s = (Shot) storedShots.elementAt(k);
				os.writeByte(s.itemType);
			}
			os.writeShort(768 | scheduledSpawns.size());
			k = -1;
			while (++k < scheduledSpawns.size()) {
				long v = ((Long) scheduledSpawns.elementAt(k)).longValue();
				// The wave kind is stored minus 6 in one byte. The due time is stored as whole
				// seconds (the 21.11 value shifted right by 11) in a short. load() reverses both
				// steps.
				os.writeByte((byte) (int) ((v >> 32) - 6));
				os.writeShort((short) (int) ((v & ~0L) >> 11));
			}
			// The wave list follows the spawns with only a count short and no tag. load() reads it
			// inside the 768 section, and only for saves.
			os.writeShort(waveList.size());
			k = -1;
			while (++k < waveList.size()) {
				Wave w = (Wave) waveList.elementAt(k);
				os.writeByte(w.type);
				os.writeBoolean(w.ramp);
				int[] pos = w.getCenter();
				os.writeInt(pos[1] << 16 | pos[0] & '\uFFFF');
			}
			k = 0;
			while (k < enemies.size()) {
				Enemy e = (Enemy) enemies.elementAt(k);
				if (e.dead) {
					removeEntity(1, e.type, e.id);
				} else {
					k++;
				}
			}
			int eCount = enemies.size();
			os.writeShort(2816 | eCount);
			k = -1;
			while (++k < eCount) {
				Enemy e = (Enemy) enemies.elementAt(k);
				os.writeByte(e.type);
				int[] pos = e.getCenter();
				os.writeInt(pos[1] << 16 | pos[0] & '\uFFFF');
			}
			os.writeShort(3072 | mines.size());
			k = -1;
			while (++k < mines.size()) {
				Mine m = (Mine) mines.elementAt(k);
				os.writeByte(m.type);
				int[] pos = m.getCenter();
				os.writeInt(pos[1] << 16 | pos[0] & '\uFFFF');
			}
			// Units are counted first because the tag's low byte must hold the count before the
			// entries are written.
			int uCount = 0;
			k = -1;
			while (++k < units.length) {
				if (units[k] != null) {
					uCount++;
				}
			}
			// Each unit entry is 9 bytes: type, slot, level, shot count, busy flag and a 4-byte
			// timer.
			os.writeShort(1024 | uCount);
			k = -1;
			while (++k < units.length) {
				if (units[k] != null) {
					os.writeByte(units[k].type);
					os.writeByte(units[k].slot);
					os.writeByte(units[k].level);
					os.writeByte(units[k].shotCount);
					os.writeBoolean(units[k].busy);
					os.writeInt(units[k].timer);
				}
			}
			uCount = 0;
			k = -1;
			while (++k < unlocked.length) {
				if (unlocked[k]) {
					uCount++;
				}
			}
			// The unlock section goes last because load() stops reading once it has read it.
			os.writeShort(1280 | uCount);
			k = -1;
			while (++k < unlocked.length) {
				if (unlocked[k]) {
					os.writeByte(k + 16);
				}
			}
		} catch (Exception e) {
		}
		return baos.toByteArray();
	}

	/**
	 * Loads a level in steps, one step per call, so the caller can spread the work over frames. It
	 * returns true only on the call after the last step, which is the tenth call from a fresh
	 * state. With saveData null it reads chapterLevel's level data from the resource file;
	 * otherwise it rebuilds the level from a saveState() buffer. It throws IOException when no
	 * data could be read.
	 */
	public final boolean load(int chapterLevel, byte[] saveData) throws IOException {
		switch (loadStep) {
			case -1:
				currentLevel = chapterLevel;
				++loadStep;
				break;
			case 0: {
				// Step 0 clears every list, counter, flag and vehicle of the previous level before
				// reading, so entity ids restart at 0.
				Unit.activeCount = 0;
				bankTimer = 4096;
				hintVisible = false;
				currentHint = -1;
				shotCollected = false;
				elapsedTime = 0;
				rating = 0;
				coinsEarned = 0;
				stars = 2;
				int i = -1;
				while (++i < 4) {
					goals[i][0] = -1;
					goals[i][1] = 0;
					goals[i][2] = 0;
				}
				levelEnded = false;
				resultsVisible = false;
				goalsVisible = false;
				pauseMenuShown = false;
				if (towers != null && towerIds != null) {
					towers.removeAllElements();
					towerIds.removeAllElements();
					nextTowerId = 0;
				}
				if (waveList != null && waveIds != null) {
					waveList.removeAllElements();
					waveIds.removeAllElements();
					nextWaveId = 0;
				}
				if (enemies != null && enemyIds != null) {
					enemies.removeAllElements();
					enemyIds.removeAllElements();
					nextEnemyId = 0;
				}
				if (mines != null) {
					mines.removeAllElements();
					nextMineId = 0;
				}
				if (bullets != null && bulletIds != null) {
					bullets.removeAllElements();
					bulletIds.removeAllElements();
					nextBulletId = 0;
				}
				if (storedShots != null && storedShotIds != null) {
					storedShots.removeAllElements();
					storedShotIds.removeAllElements();
				}
				if (shots != null && shotIds != null) {
					shots.removeAllElements();
					shotIds.removeAllElements();
					nextShotId = 0;
				}
				i = -1;
				while (++i < 5) {
					unlocked[i] = false;
				}
				i = -1;
				while (++i < units.length) {
					units[i] = null;
				}
				i = -1;
				while (++i < slotFilled.length) {
					slotFilled[i] = false;
				}
				i = -1;
				while (++i < goalCounts.length) {
					goalCounts[i] = 0;
				}
				i = -1;
				while (++i < towerCounts.length) {
					towerCounts[i] = 0;
				}
				storedMarks.removeAllElements();
				i = -1;
				while (++i < storedCounts.length) {
					storedCounts[i] = 0;
					storedSpace[i] = 0;
				}
				if (scheduledSpawns != null) {
					scheduledSpawns.removeAllElements();
				}
				plane = null;
				warehouse = null;
				truck = null;
				well = null;
				truckGold = 0;
				truckAway = false;
				planeAway = false;
				wellWorking = false;
				waterPercent = 100;
				wellLevel = 1;
				warehouseLevel = 1;
				// A fresh level starts with the full level-1 warehouse capacity free.
				freeSpace = upgradeTable[3][warehouseLevel - 1][1];
				spacePerMark = upgradeTable[3][warehouseLevel - 1][1] << 11;
				spacePerMark /= markCount;
				truckLevel = 1;
				planeLevel = 1;
				byte[] levelData = null;
				boolean hasSave = saveData != null;
				try {
					Loader.open(resourceFiles[4]);
					if (hasSave) {
						levelData = saveData;
					} else {
						levelData = Loader.readBytes(chapterLevel);
					}
				} catch (Exception e) {
				}
				if (levelData == null) {
					throw new IOException();
				}
				if (levelData != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(levelData);
					DataInputStream is = new DataInputStream(bais);
					boolean reading = true;
					// remaining counts unread bytes so the section loop stops at the end of the
					// data. Each case subtracts what it reads.
					int remaining = is.available();
					try {
						if (hasSave) {
							currentLevel = is.readByte();
							elapsedTime = is.readInt();
							remaining -= 5;
						}
						gold = is.readInt();
						goldTime = is.readInt();
						silverTime = is.readInt();
						if (!hasSave) {
							// Level data gets 20 extra seconds on both time limits. Saved times
							// already include them.
							goldTime += 20;
							silverTime += 20;
						}
						baseCoins = is.readInt();
						silverCoins = is.readInt();
						goldCoins = is.readInt();
						targetTime = is.readInt();
						remaining -= 28;
						// Sections are read in stored order until the data runs out or the unlock
						// section has been read.
						while (reading && remaining > 0) {
							short section = is.readShort();
							remaining -= 2;
							switch (section & '\uff00') {
								case 256:
								case 2816:
								case 3072: {
									int k = -1;
									// Tower, enemy and mine sections share one format.
									// createCreature picks the right list from the kind.
									while (++k < (section & 255)) {
										byte kind = is.readByte();
										--remaining;
										int packed;
										// Level data holds only the kinds, so fresh creatures get
										// random spawn positions. Saved creatures keep their packed
										// centre.
										if (hasSave) {
											packed = is.readInt();
											createCreature(kind, packed & '\uFFFF', packed >> 16);
											--remaining;
										} else {
											createCreature(kind, -1, -1);
										}
									}
								}
								break;
								case 512: {
									int k = -1;
									while (++k < (section & 255)) {
										byte resourceKind = is.readByte();
										int required = is.readInt();
										is.readInt();
										is.readShort();
										goals[k][0] = resourceKind;
										goals[k][1] = required;
									}
									remaining -= (section & 255) * 11;
								}
								break;
								case 768: {
									int k = -1;
									while (++k < (section & 255)) {
										// The stored byte is offset by 6 to give the wave kind. It
										// is then packed into the high word, with the due time as a
										// 21.11 value in the low word.
										long kind = is.readByte() + 6;
										short dueSeconds = is.readShort();
										scheduledSpawns.addElement(new Long(kind << 32 | dueSeconds << 11));
									}
									remaining -= (section & 255) * 3;
									if (hasSave) {
										short count = is.readShort();
										k = -1;
										while (++k < count) {
											byte kind = is.readByte();
											boolean ramp = is.readBoolean();
											int packed = is.readInt();
											createWave(kind, ramp, packed & '\uFFFF', packed >> 16);
										}
										remaining -= count * 8;
									}
								}
								break;
								case 1024: {
									int k = -1;
									while (++k < (section & 255)) {
										byte type = is.readByte();
										byte place = is.readByte();
										byte level = is.readByte();
										// The first entry for a place fills slot place, and a
										// second entry fills place + 6.
										int side = units[place] == null ? 0 : 1;
										createUnit(place, side, type, level);
										if (hasSave) {
											byte count = is.readByte();
											boolean working = is.readBoolean();
											int time = is.readInt();
											units[place + 6 * side].restore(count, working, time);
											remaining -= 6;
										}
										remaining -= 3;
									}
								}
								break;
								case 1280: {
									int k = -1;
									while (++k < (section & 255)) {
										byte kind = is.readByte();
										// Unlock bytes hold item kinds 16-20, and the offset maps
										// them onto unlocked[0..4].
										unlocked[kind - 16] = true;
									}
									remaining -= section & 255;
									// Ends the section loop; any bytes after this section are
									// ignored.
									reading = false;
								}
								break;
								case 1792: {
									elapsedTime = is.readInt();
									wellLevel = is.readByte();
									wellWorking = is.readBoolean();
									refillTime = is.readInt();
									waterPercent = is.readShort();
									warehouseLevel = is.readByte();
									freeSpace = is.readShort();
									// The space per mark is recomputed from the restored warehouse
									// level rather than stored. It is the table value in 21.11 divided
									// by markCount.
									spacePerMark = upgradeTable[3][warehouseLevel - 1][1] << 11;
									spacePerMark /= markCount;
									truckLevel = is.readByte();
									truckAway = is.readBoolean();
									truckOutbound = is.readBoolean();
									truckTimer = is.readInt();
									truckGold = is.readInt();
									planeLevel = is.readByte();
									planeAway = is.readBoolean();
									planeOutbound = is.readBoolean();
									planeTimer = is.readInt();
									int k = -1;
									while (++k < planeOrder.length) {
										planeOrder[k] = is.readShort();
									}
									remaining -= 33 + planeOrder.length * 2;
								}
								break;
								case 2048: {
									int k = -1;
									while (++k < (section & 255)) {
										byte kind = is.readByte();
										int packed = is.readInt();
										addShot(kind, packed & '\uFFFF', packed >> 16, is.readByte());
									}
									remaining -= (section & 255) * 6;
								}
								break;
								case 2304: {
									// Each stored kind is recreated as a shot and stored at once
									// through onShotDone with unit -1. That rebuilds storedCounts,
									// storedSpace and the goal counters but leaves the freeSpace
									// restored by the 1792 section untouched.
									int n = is.readShort();
									int k = -1;
									while (++k < n) {
										byte kind = is.readByte();
										onShotDone(addShot(kind, 0, 0, 0), -1);
									}
									remaining -= 2 + n;
									refreshMarks();
								}
								break;
								case 2560: {
									int k = -1;
									while (++k < (section & 255)) {
										int packed = is.readInt();
										createBullet(packed & '\uFFFF', packed >> 16, false);
									}
									remaining -= (section & 255) * 4;
								}
								break;
								default:
									break;
							}
						}
					} catch (IOException e) {
					} finally {
						is.close();
					}
				}
				// Goal counter 0 mirrors gold so that gold can be used as a goal.
				goalCounts[0] = gold;
				++loadStep;
				break;
			}
			case 1: {
				// Step 1 takes the shot icon and builds the six buy buttons left to right along
				// the top edge, each placed at the sum of the widths before it, then enables them
				// by price. The button ids run 0, 1, 2, 5, 4, 3, so screen order differs from
				// creature kind order.
				if (shotImage == null) {
					shotImage = (Image) GameScene.resources.elementAt(GameScene.indexOf(3, 655362));
					GameScene.release(3, 655362);
				}
				int offsetX = 0;
				if (buyButtons[0] == null) {
					buyButtons[0] = new Button(0, -1, (byte) 0, 0);
					buyButtons[0].setSkin((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 131074)), buttonFrames, (byte) 3);
					buyButtons[0].setBounds(new int[] {
							offsetX, 0, buyButtons[0].width, buyButtons[0].height
					});
					GameScene.release(3, 131074);
				}
				offsetX += buyButtons[0].width;
				if (buyButtons[1] == null) {
					buyButtons[1] = new Button(1, -1, (byte) 0, 0);
					buyButtons[1].setSkin((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 786433)), buttonFrames, (byte) 3);
					buyButtons[1].setBounds(new int[] {
							offsetX, 0, buyButtons[1].width, buyButtons[1].height
					});
					GameScene.release(3, 786433);
				}
				offsetX += buyButtons[1].width;
				if (buyButtons[2] == null) {
					buyButtons[2] = new Button(2, -1, (byte) 0, 0);
					buyButtons[2].setSkin((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 196610)), buttonFrames, (byte) 3);
					buyButtons[2].setBounds(new int[] {
							offsetX, 0, buyButtons[2].width, buyButtons[2].height
					});
					GameScene.release(3, 196610);
				}
				offsetX += buyButtons[2].width;
				if (buyButtons[3] == null) {
					buyButtons[3] = new Button(5, -1, (byte) 0, 0);
					buyButtons[3].setSkin((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 65556)), buttonFrames, (byte) 3);
					buyButtons[3].setBounds(new int[] {
							offsetX, 0, buyButtons[3].width, buyButtons[3].height
					});
					GameScene.release(3, 65556);
				}
				offsetX += buyButtons[3].width;
				if (buyButtons[4] == null) {
					buyButtons[4] = new Button(4, -1, (byte) 0, 0);
					buyButtons[4].setSkin((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 262148)), buttonFrames, (byte) 3);
					buyButtons[4].setBounds(new int[] {
							offsetX, 0, buyButtons[4].width, buyButtons[4].height
					});
					GameScene.release(3, 262148);
				}
				offsetX += buyButtons[4].width;
				if (buyButtons[5] == null) {
					buyButtons[5] = new Button(3, -1, (byte) 0, 0);
					buyButtons[5].setSkin((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 589828)), buttonFrames, (byte) 3);
					buyButtons[5].setBounds(new int[] {
							offsetX, 0, buyButtons[5].width, buyButtons[5].height
					});
					GameScene.release(3, 589828);
				}
				updateBuyButtons();
				++loadStep;
				break;
			}
			case 2:
				// Step 2 loads the mark sprite. Its size sets the column grid that paintWarehouse
				// draws into.
				if (markSprite == null) {
					markSprite = new Sprite(-1, false);
					markSprite.setFrames((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 262144)),
							GameScene.readFrames((byte[]) GameScene.resources.elementAt(GameScene.indexOf(3, 262145))));
					markHeight = markSprite.height;
					markWidth = markSprite.width;
					GameScene.release(3, 262144);
					GameScene.release(3, 262145);
				}
				++loadStep;
				break;
			case 3:
				// Step 3 loads the cage sprite set chosen by levelValues[16], unless that set is
				// already loaded.
				if (cageSprites[(byte) levelValues[16] - 1] == null) {
					cageSet = (byte) levelValues[16];
					cageSprites[cageSet - 1] = new Sprite(-1, false);
					cageSprites[cageSet - 1].setFrames(
							(Image) GameScene.resources.elementAt(GameScene.indexOf(3, cageSpriteIds[cageSet - 1][0])),
							GameScene.readFrames((byte[]) GameScene.resources
									.elementAt(GameScene.indexOf(3, cageSpriteIds[cageSet - 1][1]))));
				}
				++loadStep;
				break;
			case 4:
				// Step 4 builds the well for the current well level. Its bounds put the sprite's
				// bottom-left corner at HUD layout entry 8, and the warning mark is later drawn
				// from those bounds.
				if (well == null) {
					well = new Actor(-1, 2, wellLevel);
					if (wellSprites[wellLevel - 1] == null) {
						Loader.open(resourceFiles[5]);
						wellSprites[wellLevel - 1] = new Sprite(-1, true);
						try {
							wellSprites[well.level - 1].setFrames(Loader.readImage(wellSpriteIds[wellLevel - 1][0]),
									GameScene.readFrames(Loader.readBytes(wellSpriteIds[wellLevel - 1][1])));
						} catch (Exception e) {
						}
					}
					well.setSprite(wellSprites[wellLevel - 1]);
					wellBounds = new int[] {
							hudLayout[8][0], hudLayout[8][1] - wellSprites[wellLevel - 1].height,
							wellSprites[wellLevel - 1].width, wellSprites[wellLevel - 1].height
					};
					wellSprites[wellLevel - 1].setDelay(120);
					well.setButton(new Button(offerButton, -1, -1, (byte) 0));
					well.listener = this;
					well.setLayout(8);
				}
				if (grassSprite == null) {
					grassSprite = new Sprite(-1, false);
					grassSprite.setFrames((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 262156)),
							GameScene.readFrames((byte[]) GameScene.resources.elementAt(GameScene.indexOf(3, 262157))));
					grassSprite.setDelay(20);
				}
				wellWarningTime = 0;
				wellWarningFrame = 0;
				++loadStep;
				break;
			case 5:
				if (warehouse == null) {
					warehouse = new Actor(16, 3, warehouseLevel);
					Sprite warehouseSprite = new Sprite(-1, false);
					warehouseSprite.setFrames((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 196612)),
							GameScene.readFrames((byte[]) GameScene.resources.elementAt(GameScene.indexOf(3, 196613))));
					// The warehouse's bottom-left corner sits at HUD layout entry 7. warehouseX
					// and warehouseY are its centre, which collected shots fly to.
					warehouseBounds = (new int[] {
							hudLayout[7][0], hudLayout[7][1] - warehouseSprite.height, warehouseSprite.width, warehouseSprite.height
					});
					warehouseX = hudLayout[7][0] + warehouseSprite.width / 2;
					warehouseY = hudLayout[7][1] - warehouseSprite.height / 2;
					warehouse.setButton(new Button(offerButton, -1, -1, (byte) 0));
					warehouse.setSprite(warehouseSprite);
					warehouse.listener = this;
					warehouse.setLayout(7);
					warehouseSprite.setFrame(warehouseLevel - 1);
					// The exits sit 20 pixels outside each side of the warehouse, at its top edge.
					warehouseExits = (new int[] {
							warehouseBounds[0] - 20, warehouseBounds[0] + warehouseBounds[2] + 20, warehouseBounds[1]
					});
				}
				++loadStep;
				break;
			case 6: {
				// Step 6 builds the plane and truck from resource file 3. If reading fails, the
				// actor is left without a sprite.
				if (plane == null) {
					plane = new Actor(18, 1, planeLevel);
					Loader.open(resourceFiles[3]);
					try {
						Sprite planeSprite = new Sprite(-1, false);
						planeSprite.setFrames(Loader.readImage(5), GameScene.readFrames(Loader.readBytes(6)));
						plane.setSprite(planeSprite);
						planeSprite.setFrame(planeLevel - 1);
					} catch (Exception e) {
					}
					plane.listener = this;
					plane.setButton(new Button(offerButton, -1, -1, (byte) 0));
					plane.setLayout(9);
				}
				if (truck == null) {
					truck = new Actor(19, 0, truckLevel);
					Loader.open(resourceFiles[3]);
					try {
						Sprite truckSprite = new Sprite(-1, false);
						truckSprite.setFrames(Loader.readImage(65552), GameScene.readFrames(Loader.readBytes(65553)));
						truck.setSprite(truckSprite);
						truckSprite.setFrame(truckLevel - 1);
					} catch (Exception e) {
					}
					truck.setButton(new Button(offerButton, -1, -1, (byte) 0));
					truck.listener = this;
					truck.setLayout(6);
				}
				++loadStep;
				break;
			}
			case 7:
				// Step 7 builds the goals and results popups and the goals button once, then loads
				// the HUD icons.
				if (goalsPopup == null) {
					goalsPopup = new BaseScreen(6, this);
					goalsPopup.setBounds((new int[] {
							80, 30, 480, 300
					}));
					goalsPopup.modal = true;
					goalsPopup.add(goalsPanel);
					goalsPopup.add(goalsTitle);
					goalsPopup.add(goalsText);
					goalsPopup.add(bonusText);
					goalsPopup.add(goalsOkButton);
				}
				if (resultsPopup == null) {
					resultsPopup = new BaseScreen(7, this);
					resultsPopup.setBounds(new int[] {
							128, 45, 384, 270
					});
					resultsPopup.modal = true;
					resultsPopup.blocking = true;
					resultsPopup.add(resultsPanel);
					resultsPopup.add(resultsTitle);
					resultsPopup.add(resultsButton);
				}
				if (goalsButton == null) {
					goalsButton = new Button(17, -1, (byte) 0, 0);
					goalsButton.setBounds((new int[] {
							510, 295, 130, 65
					}));
					goalsButton.listener = this;
				}
				Loader.open(resourceFiles[3]);
				try {
					if (goldAwardIcon == null) {
						goldAwardIcon = Loader.readImage(262152);
					}
					if (silverAwardIcon == null) {
						silverAwardIcon = Loader.readImage(262153);
					}
					if (goldIcon == null) {
						goldIcon = Loader.readImage(131077);
					}
					if (coinIcon == null) {
						coinIcon = Loader.readImage(262154);
					}
					if (bankIcon == null) {
						bankIcon = Loader.readImage(15);
					}
					if (timeIcon == null) {
						timeIcon = Loader.readImage(131076);
					}
					if (checkIcon == null) {
						checkIcon = Loader.readImage(262151);
					}
				} catch (Exception e) {
				}
				// The level starts paused behind the goals popup with input off. onAction with id
				// 16 resumes it.
				setPausedState(true);
				goalsVisible = true;
				inputEnabled = false;
				showPopup(goalsPopup);
				++loadStep;
				break;
			default:
				loadStep = -1;
				break;
		}
		if (loadStep == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Handles popup buttons. 16 closes the goals popup and resumes play, 17 reopens it, 20 marks
	 * the results as shown and passes the event up, and 32 closes a hint and opens its follow-up.
	 */
	public final void onAction(Element source, Element widget) {
		switch (widget.id) {
			case 16:
				setPausedState(false);
				goalsVisible = false;
				closePopup();
				inputEnabled = true;
				return;
			case 17:
				inputEnabled = false;
				setPausedState(true);
				showPopup(goalsPopup);
				goalsVisible = true;
				return;
			case 20:
				resultsVisible = true;
				setPausedState(true);
				listener.onAction(this, widget);
				return;
			case 32:
				setPausedState(false);
				closePopup();
				hintVisible = false;
				// Hints can chain. Column 1 names the follow-up hint, or holds -1. Column 4
				// set to 1 keeps the popup where it is instead of repositioning it.
				if (hints[currentHint][1] != -1) {
					currentHint = hints[currentHint][1];
					showHint(currentHint, -1, -1, hints[currentHint][4] == 1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Each hint is shown at most once, as tracked by GameState.hintShown. A hint whose text id is
	 * -1 is marked shown without any popup. For example, a point at (500, 100) is in the right
	 * half and the top half, giving corner 1 and a popup at (228, 116).
	 */
	public final void showHint(int hint, int x, int y, boolean keepPlace) {
		if (GameState.hintShown[hint]) {
			return;
		}
		GameState.hintShown[hint] = true;
		currentHint = hint;
		if (hints[hint][0] == -1) {
			return;
		}
		if (!keepPlace) {
			// A coordinate of -1 means the hint's own stored position is used.
			if (x == -1) {
				x = hints[currentHint][2];
			}
			if (y == -1) {
				y = hints[currentHint][3];
			}
			// place the popup in the quadrant away from the point it refers to
			int corner;
			if (x < 320) {
				corner = 0;
			} else {
				corner = 1;
			}
			if (corner == 0) {
				x += 16;
			} else {
				x -= 272;
			}
			corner += y < 180 ? 0 : 2;
			if (corner < 2) {
				y += 16;
			} else {
				y -= 160;
			}
			((NodeHeader) hintPopup.getChild(0)).corner = corner;
			hintPopup.setBounds(new int[] {
					x, y, 256, 144
			});
		}
		((Gauge) hintPopup.getChild(1)).textId = hints[hint][0];
		showPopup(hintPopup);
		setPausedState(true);
		hintVisible = true;
	}

	public static int getLevel() {
		return currentLevel;
	}

	/**
	 * A buy button is enabled when the price in column 2 of its creature id's entityTable row is
	 * no more than the current gold.
	 */
	private void updateBuyButtons() {
		int index = -1;
		while (++index < buyButtons.length) {
			buyButtons[index].setEnabled(entityTable[buyButtons[index].id][2] <= gold);
		}
	}

	public final void setGoalsItems(NodeHeader panel, Button button, Gauge title, Gauge goals, Gauge bonus) {
		goalsPanel = panel;
		goalsOkButton = button;
		goalsTitle = title;
		goalsText = goals;
		bonusText = bonus;
	}

	public final void setResultsItems(NodeHeader panel, Button button, Gauge title) {
		resultsPanel = panel;
		resultsButton = button;
		resultsTitle = title;
	}

	public final void setFrames(Image img, int[][] data) {
		frameSheet = img;
		frameRects = data;
	}

	/**
	 * trackLength is how far the vehicle marker can travel inside the 104-pixel track. The rating
	 * badge is pinned 4 pixels in from the bottom-right of the 640 x 360 screen.
	 */
	public final void setHud(Sprite vehicle, Image frame, Sprite rating) {
		goldFrame = frame;
		vehicleSprite = vehicle;
		ratingSprite = rating;
		trackLength = 104 - vehicleSprite.width;
		rating.setPosition(640 - rating.width - 4, 360 - rating.height - 4);
	}

	/**
	 * A negative delta spends gold; unlike trySpend, this does no balance check.
	 */
	private void addGold(int delta) {
		gold += delta;
		goalCounts[0] = gold;
	}

	/**
	 * now is an absolute millisecond clock, not a delta. The first call only records it, so the
	 * first frame advances nothing.
	 */
	public final void update(long now) {
		if (lastTickMillis == -1L) {
			lastTickMillis = now;
		}
		// elapsed is in milliseconds. Each timer below converts it with (elapsed << 11) / 1000, so
		// 500 ms adds 1024.
		long elapsed = now - lastTickMillis;
		lastTickMillis = now;
		if (levelEnded && resultsVisible) {
			// After the level ends with the results shown, leftover gold is moved into the bank
			// one unit per call.
			if (bankTimer <= 0 && gold > 0) {
				// Once the timer has run out it is held at 0, so one gold is banked per call until
				// none is left.
				bankTimer = 0;
				--gold;
				++GameState.bonusCount;
			} else {
				bankTimer = (int) (bankTimer - (elapsed << 11) / 1000L);
			}
		}
		// While paused, entities and level timers stand still, but the banking above still runs.
		if (paused) {
			return;
		}
		// times are kept in 21.11 fixed point seconds
		elapsedTime = (int) (elapsedTime + (elapsed << 11) / 1000L);
		if (elapsedTime >> 11 > 3 && currentLevel == 1) {
			showHint(11, -1, -1, false);
		}
		// Rating 0 holds while the time is within goldTime seconds, 1 after that, and 2 after
		// silverTime. It never improves within a level, because time only grows.
		if (elapsedTime >> 11 > goldTime) {
			if (elapsedTime >> 11 > silverTime) {
				rating = 2;
			} else {
				rating = 1;
			}
		}
		assignTimer = (int) (assignTimer - (elapsed << 11) / 1000L);
		if (towers != null) {
			int k;
			for (k = -1; ++k < towers.size();) {
				Tower t = (Tower) towers.elementAt(k);
				t.update(elapsed);
			}
		}
		if (enemies != null) {
			int k;
			for (k = -1; ++k < enemies.size();) {
				Enemy e = (Enemy) enemies.elementAt(k);
				e.update(elapsed);
			}
		}
		if (mines != null) {
			int k;
			for (k = -1; ++k < mines.size();) {
				Mine m = (Mine) mines.elementAt(k);
				m.update(elapsed);
			}
		}
		if (waveList != null) {
			int k = 0;
			while (k < waveList.size()) {
				Wave w = (Wave) waveList.elementAt(k);
				// The centre is read before the wave moves, so hits are tested at its position at
				// the start of this tick.
				int[] center = w.getCenter();
				w.update(elapsed);
				// Only a wave whose ramp and grabbed flags are both false knocks things about.
				// Each idle shot, tower or enemy touching its centre gets a 21.11 unit direction
				// toward the point whose coordinates are 1000 times the wave's speeds, shifted out
				// of 21.11.
				if (!w.ramp && !w.grabbed) {
					int index;
					for (index = -1; ++index < shots.size();) {
						Shot s = (Shot) shots.elementAt(index);
						if (s.state == 0 && s.intersects(center[0], center[1], 1, 1)) {
							int x = 1000 * w.speedX >> 11;
							int y = 1000 * w.speedY >> 11;
							int[] pos = s.getPosition();
							int dx = Math.abs(x - pos[0]);
							int dy = Math.abs(y - pos[1]);
							int len = Random.sqrt(dx * dx + dy * dy);
							s.launch((new int[] {
									x, y, 1, 1
							}), -1, (x - pos[0] << 11) / len, (y - pos[1] << 11) / len, 0);
							// State 4 marks a knocked shot; saveState() removes shots in this
							// state.
							s.setState(4);
							SoundManager.play(10, 1, false);
						}
					}
					for (index = -1; ++index < towers.size();) {
						Tower t = (Tower) towers.elementAt(index);
						if (!t.dead && !t.grabbed && t.intersects(center[0], center[1], 1, 1)) {
							int x = 1000 * w.speedX >> 11;
							int y = 1000 * w.speedY >> 11;
							int[] pos = t.getCenter();
							int dx = Math.abs(x - pos[0]);
							int dy = Math.abs(y - pos[1]);
							int len = Random.sqrt(dx * dx + dy * dy);
							t.push((x - pos[0] << 11) / len, (y - pos[1] << 11) / len);
							GameState.towerHit = true;
							int effect = -1;
							switch (t.type) {
								case 0:
									effect = 8;
									break;
								case 1:
									effect = 11;
									break;
								case 2:
									effect = 7;
									break;
								case 3:
									effect = 9;
									break;
								default:
									break;
							}
							SoundManager.play(effect, 1, false);
						}
					}
					for (index = -1; ++index < enemies.size();) {
						Enemy e = (Enemy) enemies.elementAt(index);
						if (!e.dead && !e.grabbed && e.intersects(center[0], center[1], 1, 1)) {
							int x = 1000 * w.speedX >> 11;
							int y = 1000 * w.speedY >> 11;
							int[] pos = e.getCenter();
							int dx = Math.abs(x - pos[0]);
							int dy = Math.abs(y - pos[1]);
							int len = Random.sqrt(dx * dx + dy * dy);
							e.push((x - pos[0] << 11) / len, (y - pos[1] << 11) / len);
							SoundManager.play(6, 1, false);
						}
					}
				}
				// An escaping wave is removed once it is more than 50 pixels above the top.
				// continue skips k++ because the next wave has moved into index k.
				if (w.escaping && w.posY < -50) {
					int index = waveIds.indexOf(new Integer(w.id));
					waveIds.removeElementAt(index);
					waveList.removeElementAt(index);
					continue;
				}
				k++;
			}
		}
		if (bullets != null) {
			int k;
			for (k = -1; ++k < bullets.size();) {
				Bullet b = (Bullet) bullets.elementAt(k);
				b.update(elapsed);
			}
		}
		if (shots != null) {
			int k;
			for (k = -1; ++k < shots.size();) {
				Shot s = (Shot) shots.elementAt(k);
				s.update(elapsed);
			}
		}
		if (units != null) {
			int k;
			for (k = -1; ++k < units.length;) {
				if (units[k] != null) {
					units[k].update(elapsed);
				}
			}
		}
		well.update(elapsed);
		// Below level 4, a working well is refilling. At level 4, working means automatic mode:
		// each 1 s interval spends the well price and drops a bullet at a random spot. If the
		// payment fails, nothing is added and it tries again on the next tick.
		if (wellWorking) {
			if (refillTime > 0) {
				well.sprite.update(elapsed);
				refillTime = (int) (refillTime - (elapsed << 11) / 1000L);
				// A refill lasts 6144 (3 s in 21.11), and the bar fills as it runs. For example,
				// 3072 left gives 100 - 50 = 50.
				waterPercent = 100 - 100 * refillTime / 6144;
			} else if (well.level < 4) {
				if (refillTime <= 0) {
					wellWorking = false;
					well.sprite.reset();
					waterPercent = 100;
				}
			} else if (trySpend(upgradeTable[2][well.level - 1][2])) {
				createBullet(-1, -1, true);
				refillTime = 2048;
			}
		}
		warehouse.update(elapsed);
		if (truckAway) {
			// Each leg lasts the table value shifted left by 10, which is half that many seconds
			// in 21.11. A value of 20 gives 20480, so 10 s out and 10 s back. The timer advances
			// after the check, so a leg ends on the first tick after it passes the limit.
			if (truckOutbound && truckTimer >= upgradeTable[0][truckLevel - 1][2] << 10) {
				truckOutbound = false;
				truckTimer = 0;
			} else if (truckTimer >= upgradeTable[0][truckLevel - 1][2] << 10) {
				truckAway = false;
				addGold(truckGold);
				truckGold = 0;
			}
			truckTimer = (int) (truckTimer + (elapsed << 11) / 1000L);
		}
		plane.update(elapsed);
		if (planeAway) {
			// The plane has the same two-phase timing as the truck. When it is back it drops the
			// ordered goods and resets the streak.
			if (planeOutbound && planeTimer >= upgradeTable[1][planeLevel - 1][2] << 10) {
				planeOutbound = false;
				planeTimer = 0;
			} else if (planeTimer >= upgradeTable[1][planeLevel - 1][2] << 10) {
				planeAway = false;
				streak = 0;
				dropGoods();
			}
			planeTimer = (int) (planeTimer + (elapsed << 11) / 1000L);
		}
		truck.update(elapsed);
		if (assignTimer <= 0) {
			assignTimer = 4096;
			assignShots();
		}
		int k = -1;
		// Each mine without a target takes the first wave that is neither held nor already
		// targeted, so this loop never gives two mines the same wave.
		while (++k < mines.size()) {
			Mine m = (Mine) mines.elementAt(k);
			if (m.hasTarget()) {
				continue;
			}
			int index = -1;
			while (++index < waveList.size()) {
				Wave w = (Wave) waveList.elementAt(index);
				if (w.grabbed || w.targeted) {
					continue;
				}
				m.setTarget(w);
				w.targeted = true;
				break;
			}
		}
		// scheduled spawns pack the wave kind in the high word and the due time in the low word
		k = 0;
		while (k < scheduledSpawns.size()) {
			long spawn = ((Long) scheduledSpawns.elementAt(k)).longValue();
			// For example, kind 7 due at 10 s is stored as 7 << 32 | 20480 and fires on the first
			// tick where elapsedTime reaches 20480.
			if ((spawn & 4294967295L) <= elapsedTime) {
				scheduledSpawns.removeElementAt(k);
				createWave((int) (spawn >> 32), false, -1, -1);
			} else {
				++k;
			}
		}
		if (wellWarningTime > 0) {
			wellWarningTime = (int) (wellWarningTime - (elapsed << 11) / 1000L);
			// The frame index follows the falling timer: 8192 left gives 8192 / 200 = 40, taken
			// modulo the shake table length.
			wellWarningFrame = wellWarningTime / 200 % shakeFrames.length;
		}
		if (warehouseWarningTime > 0) {
			warehouseWarningTime = (int) (warehouseWarningTime - (elapsed << 11) / 1000L);
			warehouseWarningFrame = warehouseWarningTime / 200 % shakeFrames.length;
		}
		if (goldWarningTime > 0) {
			goldWarningTime = (int) (goldWarningTime - (elapsed << 11) / 1000L);
			goldWarningFrame = goldWarningTime / 200 % shakeFrames.length;
		}
		// The first tick with all goals met fixes coins and stars from the rating (4 stars for
		// gold, 3 for silver, otherwise 2) and checks achievements. Over 30 minutes unlocks 4, and
		// a time under two thirds of goldTime unlocks 2. Later ticks only keep the results popup
		// up, and returning here skips the buy-button refresh.
		if (allGoalsMet()) {
			if (!levelEnded) {
				coinsEarned = rating == 0 ? goldCoins : rating == 1 ? silverCoins : baseCoins;
				stars = rating == 0 ? 4 : rating == 1 ? 3 : 2;
				if ((elapsedTime >> 11) / 60 > 30) {
					AchievementScreen.unlock(4);
				}
				if ((elapsedTime >> 11) * 3 / 2 < goldTime) {
					AchievementScreen.unlock(2);
				}
				if (currentLevel < 3) {
					earlyLevelFinished = true;
				}
				if (!earlyLevelFinished) {
					AchievementScreen.unlock(9);
				}
				if (!shotCollected) {
					AchievementScreen.unlock(7);
				}
				GameState.onLevelComplete();
				SoundManager.play(29, 1, false);
			}
			setPausedState(true);
			levelEnded = true;
			resultsVisible = true;
			showPopup(resultsPopup);
			return;
		}
		updateBuyButtons();
	}

	public static int getGold() {
		return gold;
	}

	/**
	 * Paints back to front: backdrop, filled place frames, well and water bar, bullets, the first
	 * group of units, towers, then enemies, mines and waves, the second group of units, HUD,
	 * warehouse, vehicles at home, shots, warning marks, and finally the base class's children. A
	 * numbered layer is skipped while paintPhase equals its number.
	 */
	public final void paint(Graphics g) {
		if (camera != null) {
			camera.paint(g);
		}
		if (frameRects != null && frameSheet != null) {
			int count = -1;
			while (++count < frameRects.length) {
				if (slotFilled[count]) {
					// Each frame is drawn by clipping to the place's rectangle and offsetting the
					// sheet so the frame's source corner lands on it. The clip is reset to the
					// full screen afterwards.
					g.setClip(slotPositions[count][0], slotPositions[count][1], frameRects[count][2], frameRects[count][3]);
					g.drawImage(frameSheet, slotPositions[count][0] - frameRects[count][0],
							slotPositions[count][1] - frameRects[count][1], 0);
				}
			}
			g.setClip(0, 0, 640, 360);
		}
		if (paintPhase != 1 && well != null) {
			well.paint(g);
			if (barFrame != null) {
				g.drawImage(barFrame, hudLayout[8][4], hudLayout[8][5], 0);
			}
			if (barFill != null) {
				// The fill is clipped from the top, so it shows waterPercent of its height
				// from the bottom up.
				int h = barFill.getHeight() * waterPercent / 100;
				// For example, with frame and fill both 40 pixels high, 25% gives h = 10, so the
				// clip starts 30 pixels below the frame top.
				g.setClip(hudLayout[8][4], hudLayout[8][5] + (barFrame.getHeight() - h),
						barFill.getWidth(), h);
				g.drawImage(barFill, hudLayout[8][4], hudLayout[8][5], 0);
				g.setClip(0, 0, 640, 360);
			}
		}
		if (paintPhase != 2 && bullets != null) {
			int count = bullets.size();
			int k = -1;
			while (++k < count) {
				Bullet b = (Bullet) bullets.elementAt(k);
				b.paint(g);
			}
		}
		if (paintPhase != 3) {
			// Units at indices 6, 0, 7, 1, 9, 3 are drawn before towers and creatures, and 10, 4,
			// 8, 2, 11, 5 after them, so the second group appears in front.
			if (units != null && units[6] != null && units[6].visible) {
				units[6].paint(g);
			}
			if (units != null && units[0] != null && units[0].visible) {
				units[0].paint(g);
			}
			if (units != null && units[7] != null && units[7].visible) {
				units[7].paint(g);
			}
			if (units != null && units[1] != null && units[1].visible) {
				units[1].paint(g);
			}
			if (units != null && units[9] != null && units[9].visible) {
				units[9].paint(g);
			}
			if (units != null && units[3] != null && units[3].visible) {
				units[3].paint(g);
			}
		}
		if (paintPhase != 4 && towers != null) {
			int count = towers.size();
			int k = -1;
			while (++k < count) {
				Tower t = (Tower) towers.elementAt(k);
				t.paint(g);
			}
		}
		if (paintPhase != 5) {
			if (enemies != null) {
				int count = enemies.size();
				int k = -1;
				while (++k < count) {
					Enemy e = (Enemy) enemies.elementAt(k);
					e.paint(g);
				}
			}
			if (mines != null) {
				int count = mines.size();
				int k = -1;
				while (++k < count) {
					Mine m = (Mine) mines.elementAt(k);
					m.paint(g);
				}
			}
			if (waveList != null) {
				int count = waveList.size();
				int k = -1;
				while (++k < count) {
					Wave w = (Wave) waveList.elementAt(k);
					w.paint(g);
				}
			}
		}
		if (paintPhase != 3) {
			if (units != null && units[10] != null && units[10].visible) {
				units[10].paint(g);
			}
			if (units != null && units[4] != null && units[4].visible) {
				units[4].paint(g);
			}
			if (units != null && units[8] != null && units[8].visible) {
				units[8].paint(g);
			}
			if (units != null && units[2] != null && units[2].visible) {
				units[2].paint(g);
			}
			if (units != null && units[11] != null && units[11].visible) {
				units[11].paint(g);
			}
			if (units != null && units[5] != null && units[5].visible) {
				units[5].paint(g);
			}
		}
		paintHud(g);
		paintWarehouse(g);
		// Vehicles are drawn at home only. While one is away, its progress marker is drawn in the
		// HUD instead.
		if (truck != null && !truckAway) {
			truck.paint(g);
		}
		if (plane != null && !planeAway) {
			plane.paint(g);
		}
		if (shots != null) {
			int count = shots.size();
			int k = -1;
			while (++k < count) {
				Shot s = (Shot) shots.elementAt(k);
				s.paint(g);
			}
		}
		if (wellWarningTime > 0) {
			g.drawImage(warningImage,
					wellBounds[0] + wellBounds[2] / 2 + shakeOffsets[shakeFrames[wellWarningFrame]][0],
					wellBounds[1] + shakeOffsets[shakeFrames[wellWarningFrame]][1], 0);
		}
		if (warehouseWarningTime > 0) {
			g.drawImage(warningImage,
					warehouseBounds[0] + warehouseBounds[2] / 2 + shakeOffsets[shakeFrames[warehouseWarningFrame]][0],
					warehouseBounds[1] + shakeOffsets[shakeFrames[warehouseWarningFrame]][1], 0);
		}
		super.paint(g);
		paintPhase = paintPhase++ % 6;
	}

	/**
	 * The goals and results popups get their own content drawn between the popup's paint and its
	 * overlay, so their buttons and text widgets stay on top.
	 */
	public final void paintOverlay(Graphics g) {
		if (goalsVisible && child == goalsPopup) {
			child.paint(g);
			paintGoals(g);
			child.paintOverlay(g);
			return;
		}
		if (resultsVisible && child == resultsPopup) {
			child.paint(g);
			paintResults(g);
			child.paintOverlay(g);
			return;
		}
		super.paintOverlay(g);
	}

	/**
	 * Divides by 1000 per step, appending a k each time and keeping the first digit below the last
	 * division as a decimal when it is nonzero. For example, 1234 gives 1.2k, 999 stays 999, and
	 * 1200000 gives 1.2kk.
	 */
	public static String formatNumber(int n) {
		String suffix = "";
		String divider = "";
		while (n % 1000 != n) {
			int decimal = n % 1000 / 100;
			if (decimal != 0) {
				divider = "." + decimal;
			}
			n /= 1000;
			suffix += "k";
		}

		return n + divider + suffix;
	}

	/**
	 * Draws the goals popup body. The left column has four 42-pixel goal rows, each with an icon
	 * cell and either the required amount or a check mark. The right column shows the base coin
	 * reward, then the gold and silver time limits with their coin rewards.
	 */
	private void paintGoals(Graphics g) {
		g.setColor(13075517);
		g.fillRoundRect(152, 98, 160, 176, 8, 8);
		g.fillRoundRect(327, 98, 160, 176, 8, 8);
		g.setColor(16766593);
		g.drawRoundRect(154, 100, 155, 172, 8, 8);
		g.drawRoundRect(329, 100, 155, 172, 8, 8);
		int i = -1;
		while (++i < 4) {
			g.setColor(16766593);
			g.fillRoundRect(156, 102 + i * 42, 152, 42, 8, 8);
			g.setColor(7945984);
			g.fillRoundRect(157, 102 + i * 42 + 1, 50, 40, 4, 4);
			g.setColor(9392129);
			g.fillRoundRect(207, 102 + i * 42 + 1, 99, 40, 4, 4);
			g.setColor(5774848);
			g.drawLine(206, 102 + i * 42 + 2, 206, 102 + i * 42 + 2 + 42 - 5);
			g.setColor(12024627);
			g.drawLine(207, 102 + i * 42 + 2, 207, 102 + i * 42 + 2 + 42 - 5);
			if (i == 0) {
				g.setColor(16766593);
				g.fillRoundRect(331, 102 + i * 42, 152, 42, 8, 8);
				g.setColor(13728516);
				g.fillRoundRect(332, 102 + i * 42 + 1, 150, 40, 4, 4);
				Fonts.get(-1).draw(g, 0, String.valueOf(baseCoins),
						331 + goldAwardIcon.getWidth() / 2,
						102 + (42 - (42 - Fonts.get(-1).getHeight(0)) / 2), 0);
				g.drawImage(coinIcon,
						331 + goldAwardIcon.getWidth()
								+ (152 - goldAwardIcon.getWidth() - coinIcon.getWidth()) / 2,
						102 + (42 - coinIcon.getHeight()) / 2, 0);
			}
			if (goals[i][0] != -1) {
				if (goals[i][0] == 0) {
					g.drawImage(goldIcon, 157 + (50 - goldIcon.getWidth()) / 2,
							102 + i * 42 + (42 - goldIcon.getHeight()) / 2, 0);
				} else {
					goodsSprite.setPosition(157 + (50 - goodsSprite.width) / 2,
							102 + i * 42 + (42 - goodsSprite.height) / 2);
					goodsSprite.setFrame(itemFrames[goals[i][0]]);
					goodsSprite.paint(g);
				}
				// The required amount shows until the live counter reaches it, then a check mark
				// replaces it. This test uses the counter, not the latched done flag.
				if (goals[i][1] > goalCounts[goals[i][0]]) {
					Fonts.get(-1).draw(g, 0, formatNumber(goals[i][1]), 258,
							102 + (i + 1) * 42 - (42 - Fonts.get(-1).getHeight(0)) / 2, 0);
				} else {
					g.drawImage(checkIcon, 258, 102 + i * 42 + (42 - checkIcon.getHeight()) / 2, 17);
				}
			}
		}
		// The two award rows share the 126 pixels below the first row, with three equal gaps.
		int stackedHeight = goldAwardIcon.getHeight() + silverAwardIcon.getHeight();
		int spacing = (126 - stackedHeight) / 3;
		int y = 144 + spacing;
		g.drawImage(goldAwardIcon, 331, y, 0);
		Fonts.get(-1).draw(g, 0, String.valueOf(goldCoins),
				331
						+ goldAwardIcon.getWidth()
						+ (152 - goldAwardIcon.getWidth() - coinIcon.getWidth()) / 2
						+ coinIcon.getWidth() / 2,
				y + (goldAwardIcon.getHeight() - coinIcon.getHeight()) - 2, 0);
		Fonts.get(-1).draw(g, 1,
				formatTime(goldTime), 331
						+ goldAwardIcon.getWidth() / 2,
				y + 30, 0);
		y += goldAwardIcon.getHeight();
		g.drawImage(coinIcon,
				331 + goldAwardIcon.getWidth()
						+ (152 - goldAwardIcon.getWidth() - coinIcon.getWidth()) / 2,
				y - coinIcon.getHeight(), 0);
		y += spacing;
		g.drawImage(silverAwardIcon, 331, y, 0);
		Fonts.get(-1).draw(g, 0, String.valueOf(silverCoins),
				331
						+ silverAwardIcon.getWidth()
						+ (152 - silverAwardIcon.getWidth() - coinIcon.getWidth()) / 2
						+ coinIcon.getWidth() / 2,
				y + (silverAwardIcon.getHeight() - coinIcon.getHeight()) - 2, 0);
		Fonts.get(-1).draw(g, 1,
				formatTime(silverTime), 331
						+ goldAwardIcon.getWidth() / 2,
				y + 30, 0);
		y += goldAwardIcon.getHeight();
		g.drawImage(coinIcon,
				331 + goldAwardIcon.getWidth()
						+ (152 - goldAwardIcon.getWidth() - coinIcon.getWidth()) / 2,
				y - coinIcon.getHeight(), 0);
	}

	/**
	 * Lists gold left, elapsed time, coins earned and banked gold as rows of icon, label and
	 * right-aligned value. An award line is added for ratings 0 and 1 only.
	 */
	private void paintResults(Graphics g) {
		g.drawImage(goldIcon, 176, 90, 17);
		// padding is a quarter of the gold icon's width, and the row gaps are multiples of it.
		int padding = goldIcon.getWidth() >> 2;
		int textY = Fonts.get(-1).getHeight(0);
		Fonts.get(-1).draw(g, 0, GameScene.getString(75), 216, 90
				+ (goldIcon.getHeight() - (goldIcon.getHeight() - textY) / 2), 1);
		Fonts.get(-1).draw(g, 0, String.valueOf(gold), 464, 90
				+ goldIcon.getHeight() - (goldIcon.getHeight() - textY) / 2, 2);
		int nextY = 90 + (goldIcon.getHeight() + padding);
		g.drawImage(timeIcon, 176, nextY, 17);
		Fonts.get(-1).draw(g, 0, GameScene.getString(76), 216, nextY
				+ (timeIcon.getHeight() - (timeIcon.getHeight() - textY) / 2), 1);
		Fonts.get(-1).draw(g, 0, formatTime(elapsedTime >> 11), 464, nextY
				+ timeIcon.getHeight() - (timeIcon.getHeight() - textY) / 2, 2);
		nextY += timeIcon.getHeight() + (padding << 1);
		g.setColor(9392129);
		g.fillRect(176, nextY, 288, 2);
		nextY += padding << 1;
		g.drawImage(coinIcon, 176, nextY, 17);
		Fonts.get(-1).draw(g, 0, GameScene.getString(77), 216, nextY
				+ coinIcon.getHeight() - (coinIcon.getHeight() - textY) / 2, 1);
		Fonts.get(-1).draw(g, 0, String.valueOf(coinsEarned), 464,
				nextY + coinIcon.getHeight() - (coinIcon.getHeight() - textY) / 2, 2);
		nextY += coinIcon.getHeight() + padding;
		g.drawImage(bankIcon, 176, nextY, 17);
		Fonts.get(-1).draw(g, 0, GameScene.getString(78), 216, nextY
				+ (bankIcon.getHeight() - (bankIcon.getHeight() - textY) / 2), 1);
		Fonts.get(-1).draw(g, 0, String.valueOf(GameState.bonusCount), 464,
				nextY + (bankIcon.getHeight() - (bankIcon.getHeight() - textY) / 2), 2);
		if (rating != 2) {
			nextY += bankIcon.getHeight() + (padding << 1);
			g.drawImage(rating == 0 ? goldAwardIcon : silverAwardIcon, 176 + goldAwardIcon.getWidth() / 2, nextY, 0);
			Fonts.get(-1).draw(g, 0,
					GameScene.getString(rating == 0 ? 79 : 80),
					176
							+ goldAwardIcon.getWidth() / 2
							+ goldAwardIcon.getWidth() / 2,
					nextY + goldAwardIcon.getHeight() * 4 / 5, 0);
		}
	}

	/**
	 * Builds the marks stacked on the warehouse. Each spacePerMark's worth of a stored kind's space
	 * adds one mark of that kind. For example, a space of 30 with 10 per mark adds three entries.
	 */
	private void refreshMarks() {
		// The 21.11 comparison keeps the remainder, so a mark needs a full spacePerMark of a
		// kind's space and any partial mark is dropped.
		storedMarks.removeAllElements();
		int k = -1;
		while (++k < storedSpace.length) {
			int space = storedSpace[k];
			space <<= 11;
			for (; space >= spacePerMark; space -= spacePerMark) {
				storedMarks.addElement(new Integer(k));
			}
		}

		// Free space above zero clears a running warehouse warning.
		if (freeSpace > 0) {
			warehouseWarningTime = 0;
			warehouseWarningFrame = 0;
		}
		// The unlock is awarded only when every one of kinds 0-20 has been stored and every tower
		// kind is present. It returns as soon as any count is zero.
		k = -1;
		do {
			if (++k >= 21) {
				k = -1;
				do {
					if (++k >= 4) {
						break;
					}
					if (towerCounts[k] == 0) {
						return;
					}
				} while (true);
				break;
			}
			if (storedCounts[k] == 0) {
				return;
			}
		} while (true);
		AchievementScreen.unlock(6);
	}

	/**
	 * Marks start at the bottom-left of a six-column grid centred on the warehouse, 6 pixels above
	 * its base, and fill each column upwards. With marks 10 pixels high, four marks sit at baseY,
	 * -10, -20 and -30, and the fifth starts the next column.
	 */
	private void paintWarehouse(Graphics g) {
		if (warehouse != null) {
			warehouse.paint(g);
		}
		int offsetX = (warehouse.sprite.width - markWidth * 6) / 2;
		int x = warehouseBounds[0] + offsetX;
		int y = warehouseBounds[1];
		int baseY = y + (warehouseBounds[3] - 6) - markHeight;
		int yPos = baseY;
		int r = -1;
		while (++r < storedMarks.size()) {
			markSprite.setFrame(((Integer) storedMarks.elementAt(r)).intValue());
			markSprite.setPosition(x, yPos);
			markSprite.paint(g);
			yPos -= markHeight;
			// stack at most four marks per column
			if (yPos < baseY - markHeight * 3) {
				x += markWidth;
				yPos = baseY;
			}
		}

	}

	/**
	 * Each enemy without a target is given the nearest available shot. That shot is flagged
	 * claimed, so later enemies in the same pass skip it.
	 */
	private void assignShots() {
		int k = -1;
		do {
			if (++k >= enemies.size()) {
				break;
			}
			Enemy e = (Enemy) enemies.elementAt(k);
			if (!e.hasTarget()) {
				int index = findNearestShot(e);
				if (index != -1) {
					Shot s = (Shot) shots.elementAt(index);
					s.claimed = true;
					e.setTarget(s);
				}
			}
		} while (true);
	}

	/**
	 * t is in whole seconds. Minutes and seconds are padded to two digits, so 75 gives 01:15 and
	 * 605 gives 10:05.
	 */
	private static String formatTime(long t) {
		return (t / 60L > 9L ? "" + t / 60L : "0" + t / 60L) + ":"
				+ (t % 60L > 9L ? "" + t % 60L : "0" + t % 60L);
	}

	/**
	 * Draws the bottom bar, the rating badge, the gold frame and amount, the level timer, the away
	 * vehicles' progress, the buy buttons, and the four goal icons with their progress.
	 */
	private void paintHud(Graphics g) {
		if (bottomImage != null) {
			g.drawImage(bottomImage, 0, height - bottomImage.getHeight(), 0);
		}
		// Ratings 0 and 1 show the time limit still to beat; rating 2 shows no badge.
		switch (rating) {
			case 0:
				ratingSprite.setFrame(0);
				ratingSprite.paint(g);
				Fonts.get(-1).draw(g, 1,
						formatTime(goldTime), 636
								- ratingSprite.width / 2,
						360
								- (ratingSprite.height - Fonts.get(-1).getHeight(1)) / 2
								- 4,
						0);
				break;
			case 1:
				ratingSprite.setFrame(1);
				ratingSprite.paint(g);
				Fonts.get(-1).draw(g, 1, formatTime(silverTime), 638 - ratingSprite.width / 2,
						360 - (ratingSprite.height - Fonts.get(-1).getHeight(1)) / 2 - 4, 0);
				break;
			default:
				break;
		}
		int x = 640 - goldFrame.getWidth();
		if (goldFrame != null) {
			g.drawImage(goldFrame, x, 0, 0);
		}
		Fonts.get(-1).draw(g, 4, formatTime(elapsedTime >> 11), 473 + timeIcon.getWidth(), 356, 1);
		Fonts.get(-1).draw(g, 1,
				formatNumber(gold), x + 31, 35, 0);
		if (goldWarningTime > 0) {
			g.drawImage(warningImage,
					x + 31 + shakeOffsets[shakeFrames[goldWarningFrame]][0],
					38
							- warningImage.getHeight()
							+ shakeOffsets[shakeFrames[goldWarningFrame]][1],
					0);
		}
		if (truckAway) {
			vehicleSprite.setFrame(truckLevel - 1);
			// The marker starts 60 pixels into the gold frame. With trackLength 80 and a leg of
			// 20480, a timer of 10240 puts it 40 pixels along.
			int x1 = x + 60;
			int y = 38 - vehicleSprite.height;
			if (truckOutbound) {
				vehicleSprite.transform = 2;
				// The marker slides across trackLength pixels during the first phase, then back
				// during the second. The sprite is mirrored in the first phase.
				x1 += trackLength * truckTimer / (upgradeTable[0][truckLevel - 1][2] << 10);
			} else {
				vehicleSprite.transform = 0;
				x1 += trackLength
						* ((upgradeTable[0][truckLevel - 1][2] << 10) - truckTimer)
						/ (upgradeTable[0][truckLevel - 1][2] << 10);
			}
			vehicleSprite.setPosition(x1, y);
			vehicleSprite.paint(g);
			// The gold the truck will bring back is drawn beneath its marker.
			Fonts.get(-1).draw(g, 3,
					String.valueOf(truckGold),
					x1
							+ vehicleSprite.width / 2,
					38
							+ Fonts.get(-1).getHeight(3) * 5 / 4,
					0);
		}
		if (planeAway) {
			// Plane frames start at index 4, so a level-2 plane uses frame 5.
			vehicleSprite.setFrame(4 + (planeLevel - 1));
			int x1 = 640 - goldFrame.getWidth() + 60;
			int y = 18 - vehicleSprite.height;
			if (planeOutbound) {
				vehicleSprite.transform = 2;
				x1 += trackLength * planeTimer / (upgradeTable[1][planeLevel - 1][2] << 10);
			} else {
				vehicleSprite.transform = 0;
				x1 += trackLength
						* ((upgradeTable[1][planeLevel - 1][2] << 10) - planeTimer)
						/ (upgradeTable[1][planeLevel - 1][2] << 10);
			}
			vehicleSprite.setPosition(x1, y);
			vehicleSprite.paint(g);
		}
		int k;
		if (buyButtons != null) {
			k = -1;
			while (++k < buyButtons.length) {
				buyButtons[k].paint(g);
			}
		}
		k = -1;
		while (++k < 4) {
			if (goals[k][0] != -1) {
				if (goals[k][0] == 0) {
					g.drawImage(goldIcon, goalPositions[k][0] - goldIcon.getWidth() / 2,
							goalPositions[k][1] - goldIcon.getHeight() / 2, 0);
				} else {
					goodsSprite.setPosition(goalPositions[k][0] - goodsSprite.width / 2,
							goalPositions[k][1] - goodsSprite.height / 2);
					goodsSprite.setFrame(itemFrames[goals[k][0]]);
					goodsSprite.paint(g);
				}
				// Progress text shows until the goal's done flag latches; after that only a check
				// mark is drawn.
				if (goals[k][2] == 0) {
					// split the progress text over two lines when it is too wide
					if (Fonts.get(-1).stringWidth(formatNumber(
							goalCounts[goals[k][0]]) + "/"
							+ formatNumber(goals[k][1]), 3) > 38) {
						Fonts.get(-1).draw(g, 3, formatNumber(goalCounts[goals[k][0]]) + "/", goalPositions[k][0], goalPositions[k][1] + 24, 0);
						Fonts.get(-1).draw(g, 3, formatNumber(goals[k][1]), goalPositions[k][0], goalPositions[k][1] + 24
								+ Fonts.get(-1).getHeight(3) * 5 / 4, 0);
					} else {
						Fonts.get(-1).draw(g, 3, formatNumber(goalCounts[goals[k][0]]) + "/"
								+ formatNumber(goals[k][1]), goalPositions[k][0],
								goalPositions[k][1] + 24 + Fonts.get(-1).getHeight(3), 0);
					}
				} else {
					g.drawImage(checkIcon, goalPositions[k][0], goalPositions[k][1] + checkIcon.getWidth(), 17);
				}
			}
		}

	}

	/**
	 * Adds a shot and returns its id, which is the id used in shotIds. Level 0 shows a hint for
	 * the first kind-0 shot.
	 */
	public final int addShot(int kind, int x, int y, int state) {
		Shot s = new Shot(nextShotId, kind);
		s.owner = this;
		s.setBounds(new int[] {
				x, y, goodsSprite.width, goodsSprite.height
		});
		s.setSprite(new Sprite(goodsSprite, -1));
		s.setState(state);
		shots.addElement(s);
		shotIds.addElement(new Integer(s.id));
		if (currentLevel == 0 && kind == 0) {
			showHint(9, x + goodsSprite.width / 2, y + goodsSprite.height / 2, false);
		}
		// nextShotId still equals s.id here, so the returned value matches the id put in shotIds
		// before the counter moves on.
		return nextShotId++;
	}

	/**
	 * entityType 0 removes a shot by id and clears it from every enemy's target. entityType 1
	 * removes either a tower (kinds 0-3), undoing its count and goal counter, or an enemy (kind
	 * 5). All other combinations change nothing, and a missing id is ignored.
	 */
	public final void removeEntity(int entityType, int kind, int id) {
		switch (entityType) {
			case 0: {
				int shotIndex = -1;
				if ((shotIndex = shotIds.indexOf(new Integer(id))) != -1) {
					shots.removeElementAt(shotIndex);
					shotIds.removeElementAt(shotIndex);
				}
				int k = -1;
				while (++k < enemies.size()) {
					Enemy e = (Enemy) enemies.elementAt(k);
					e.dropTarget(id);
				}
			}
			return;
			case 1:
				switch (kind) {
					case 0:
					case 1:
					case 2:
					case 3:
						int towerIndex = -1;
						if ((towerIndex = towerIds.indexOf(new Integer(id))) != -1) {
							towers.removeElementAt(towerIndex);
							towerIds.removeElementAt(towerIndex);
							towerCounts[kind]--;
							// The goal counter lowered depends on the tower kind and the static
							// Tower.tier.
							goalCounts[Tower.goalCounters[kind][Tower.tier]]--;
						}
						return;
					case 5:
						int enemyIndex = -1;
						if ((enemyIndex = enemyIds.indexOf(new Integer(id))) != -1) {
							enemies.removeElementAt(enemyIndex);
							enemyIds.removeElementAt(enemyIndex);
						}
						break;
					default:
						break;
				}
				return;
			case 2:
				return;
			default:
				break;
		}
	}

	/**
	 * The tower with id towerId targets the bullet nearest to it, if there is one.
	 */
	public final void assignBullet(int towerId) {
		int bulletIndex = -1;
		if ((bulletIndex = findNearestBullet(towerId)) != -1) {
			// Both lookups go through towerIds, so towerId must belong to a listed tower.
			int towerIndex = towerIds.indexOf(new Integer(towerId));
			Tower t = (Tower) towers.elementAt(towerIndex);
			t.setTarget((Bullet) bullets.elementAt(bulletIndex));
		}
	}

	/**
	 * Removes the bullet if it is still listed, then clears it from every tower's target even if
	 * it was already gone.
	 */
	public final void removeBullet(int bulletId) {
		int index = -1;
		if ((index = bulletIds.indexOf(new Integer(bulletId))) != -1) {
			bullets.removeElementAt(index);
			bulletIds.removeElementAt(index);
		}
		index = -1;
		while (++index < towers.size()) {
			Tower t = (Tower) towers.elementAt(index);
			t.clearTarget(bulletId);
		}

	}

	/**
	 * Collecting a shot takes its item's space from the warehouse's free space. On success it flies
	 * to the warehouse. On failure the warehouse's warning mark shakes and the full-warehouse hint
	 * plays.
	 */
	public final void collectShot(int shotId) {
		// Set even when the shot is missing or the warehouse is full.
		shotCollected = true;
		int index = -1;
		if ((index = shotIds.indexOf(new Integer(shotId))) != -1) {
			Shot s = (Shot) shots.elementAt(index);
			int cost = itemTable[s.itemType][1];
			if (!(cost > freeSpace)) {
				freeSpace -= cost;
				if (s.isBonus()) {
					// Bonus shots collected in a row raise streak; more than 7 unlocks achievement
					// 14. The plane's return resets the streak.
					++streak;
					if (streak > 7) {
						AchievementScreen.unlock(14);
					}
				}
				s.setState(1);
				int[] pos = s.getPosition();
				int dx;
				dx = Math.abs(warehouseX - pos[0]);
				int dy;
				dy = Math.abs(warehouseY - pos[1]);
				// The launch direction is a 21.11 unit vector toward the warehouse centre. A shot
				// 30 pixels left of and 40 below the centre gives len 50 and a direction of (1228,
				// -1638).
				int len = Random.sqrt(dx * dx + dy * dy);
				s.launch((new int[] {
						warehouseX, warehouseY, 1, 1
				}), -1, (warehouseX - pos[0] << 11) / len, (warehouseY - pos[1] << 11) / len, 0);
				int k = -1;
				while (++k < enemies.size()) {
					Enemy e = (Enemy) enemies.elementAt(k);
					// Every enemy drops this shot so none keeps chasing it.
					e.dropTarget(s.id);
				}
				SoundManager.play(38, 1, false);
			} else {
				warehouseWarningTime = 8192;
				warehouseWarningFrame = 0;
				GameState.outOfFunds = true;
				showHint(22, -1, -1, false);
				SoundManager.play(24, 1, false);
			}
		}
	}

	/**
	 * Spends only when gold covers the whole cost. Otherwise gold is left unchanged and the gold
	 * warning shakes for 4 s (8192).
	 */
	public static boolean trySpend(int cost) {
		if (gold >= cost) {
			gold -= cost;
			goalCounts[0] = gold;
			return true;
		} else {
			goldWarningFrame = 0;
			goldWarningTime = 8192;
			GameState.outOfFunds = true;
			return false;
		}
	}

	/**
	 * When unitId is -1 the shot is stored: it is moved to the stored list, its kind's totals go up,
	 * and the warehouse's marks are rebuilt. Otherwise the shot is consumed by unit unitId.
	 */
	public final void onShotDone(int shotId, int unitId) {
		int index = -1;
		if ((index = shotIds.indexOf(new Integer(shotId))) != -1) {
			if (unitId == -1) {
				Shot s = (Shot) shots.elementAt(index);
				int type = s.itemType;
				storedCounts[s.itemType]++;
				storedSpace[type] += itemTable[type][1];
				s.setState(2);
				storedShots.addElement(s);
				storedShotIds.addElement(new Integer(s.id));
				// The shot moves from the active lists to the stored lists and keeps its id.
				shots.removeElementAt(index);
				shotIds.removeElementAt(index);
				refreshMarks();
				// Column 4 of itemTable names a goal counter, or holds -1 for items that count
				// toward no goal.
				if (itemTable[type][4] != -1) {
					goalCounts[itemTable[type][4]]++;
				}
				GameState.collectedCount++;
				if (GameState.collectedCount > 300) {
					AchievementScreen.unlock(8);
				}
			} else {
				// A consumed shot leaves both active lists and is not stored.
				Unit u = units[unitId];
				u.consume();
				shots.removeElementAt(index);
				shotIds.removeElementAt(index);
			}
		}
	}

	/**
	 * target 0-5 reassigns a unit's slot and sprite, with level 0 giving the base sprite. Targets
	 * 6-9 are the truck, warehouse, well and plane, charging the price of the level being left,
	 * which is why level - 2 is used.
	 */
	public final void applyUpgrade(int unitId, int target, int type, int level) {
		switch (target) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// The unit is deactivated while its sprites and bounds change and reactivated at
				// the end.
				units[unitId].setActive(false);
				if (level > 0) {
					if (spriteCache[type][level - 1] == null) {
						// ensureUnitSprite takes the 0-based level.
						ensureUnitSprite(type, level - 1);
					}
				}
				if (level <= 0) {
					units[unitId].setBounds((new int[] {
							-1, -1, baseSprite.width, baseSprite.height
					}));
					units[unitId].setSlot(target);
					units[unitId].setSprites(new Sprite(baseSprite, -1), new Sprite(goodsSprite, -1));
				} else {
					units[unitId].clearSprites();
					units[unitId].setBounds((new int[] {
							-1, -1, spriteCache[type][level - 1].width, spriteCache[type][level - 1].height
					}));
					units[unitId].setSlot(target);
					units[unitId].setSprites(new Sprite(spriteCache[type][level - 1], -1), new Sprite(goodsSprite, -1));
				}
				units[unitId].setActive(true);
				return;
			case 6:
				// For targets 6-9 the actor's level was raised before this call. The screen copies
				// the new level and charges column 0 of the old level's row.
				truckLevel = truck.level;
				addGold(-upgradeTable[0][truck.level - 2][0]);
				return;
			case 7:
				warehouseLevel = warehouse.level;
				// Space already used at the old level stays used at the new one. For example,
				// old 100 with 40 left gives 60 used, so a new 150 leaves 90.
				int delta = upgradeTable[3][warehouse.level - 2][1] - freeSpace;
				freeSpace = upgradeTable[3][warehouse.level - 1][1] - delta;
				spacePerMark = upgradeTable[3][warehouse.level - 1][1] << 11;
				spacePerMark /= markCount;
				refreshMarks();
				addGold(-upgradeTable[3][warehouse.level - 2][0]);
				warehouseWarningTime = 0;
				warehouseWarningFrame = 0;
				return;
			case 8:
				if (wellSprites[well.level - 1] == null) {
					Loader.open(resourceFiles[5]);
					wellSprites[well.level - 1] = new Sprite(-1, true);
					try {
						wellSprites[well.level - 1].setFrames(Loader.readImage(wellSpriteIds[level - 1][0]),
								GameScene.readFrames(Loader.readBytes(wellSpriteIds[level - 1][1])));
					} catch (Exception e) {
					}
				}
				// The animation restarts, and the upgraded well starts full with its warning
				// cleared.
				wellSprites[well.level - 1].reset();
				well.setSprite(wellSprites[well.level - 1]);
				wellLevel = well.level;
				wellBounds = (new int[] {
						hudLayout[8][0], hudLayout[8][1] - wellSprites[well.level - 1].height,
						wellSprites[well.level - 1].width, wellSprites[well.level - 1].height
				});
				wellSprites[well.level - 1].setDelay(120);
				well.setButton(new Button(offerButton, -1, -1, (byte) 0));
				well.setLayout(8);
				addGold(-upgradeTable[2][well.level - 2][0]);
				waterPercent = 100;
				wellWarningTime = 0;
				wellWarningFrame = 0;
				return;
			case 9:
				planeLevel = plane.level;
				addGold(-upgradeTable[1][plane.level - 2][0]);
				break;
			default:
				break;
		}
	}

	/**
	 * If the wave is found but the warehouse lacks space for its cage item, the wave stays and
	 * only the warning shakes. Otherwise the wave is removed, every mine lets go of it, and a shot
	 * of itemType is created at (x, y) and collected at once. collectShot then repeats the space
	 * check using that item's size.
	 */
	public final void collectCage(int waveId, int x, int y, int itemType) {
		int index = -1;
		if ((index = waveIds.indexOf(new Integer(waveId))) != -1) {
			Wave w = (Wave) waveList.elementAt(index);
			int cost = itemTable[cageItems[w.type]][1];
			if (cost > freeSpace) {
				warehouseWarningFrame = 0;
				warehouseWarningTime = 8192;
				GameState.outOfFunds = true;
				return;
			}
			waveList.removeElementAt(index);
			waveIds.removeElementAt(index);
		}
		index = -1;
		while (++index < mines.size()) {
			Mine m = (Mine) mines.elementAt(index);
			m.dropTarget(waveId);
		}

		int shotId = addShot(itemType, x, y, 0);
		collectShot(shotId);
	}

	public final void notifyMines(int waveId) {
		int k = -1;
		while (++k < mines.size()) {
			Mine m = (Mine) mines.elementAt(k);
			m.dropTarget(waveId);
		}
	}

	/**
	 * level is 0-based. The sprite is created before reading, so a failed read leaves an empty
	 * sprite in the cache, which is not loaded again.
	 */
	public final void ensureUnitSprite(int type, int level) {
		if (spriteCache[type][level] == null) {
			Loader.open(resourceFiles[5]);
			try {
				spriteCache[type][level] = new Sprite(-1, true);
				spriteCache[type][level].setFrames(Loader.readImage(unitSpriteIds[type][level][0]),
						GameScene.readFrames(Loader.readBytes(unitSpriteIds[type][level][1])));
			} catch (Exception e) {
			}
			spriteCache[type][level].setDelay(120);
		}
	}

	/**
	 * Counts stored shots of one item kind with a linear scan of the stored list.
	 */
	private int countStored(int type) {
		int count = 0;
		int k = -1;
		while (++k < storedShots.size()) {
			Shot s = (Shot) storedShots.elementAt(k);
			if (s.itemType == type) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Takes the first stored shot of the given type out of the stored list and gives its space
	 * back to freeSpace. When nothing matches, it returns the last shot inspected, or null if the
	 * list is empty.
	 */
	private Shot takeStored(int type) {
		int k = -1;
		Shot s = null;
		do {
			if (++k >= storedShots.size()) {
				break;
			}
			s = (Shot) storedShots.elementAt(k);
			if (s.itemType == type) {
				int index;
				index = storedShotIds.indexOf(new Integer(s.id));
				storedShotIds.removeElementAt(index);
				storedShots.removeElementAt(k);
				storedCounts[s.itemType]--;
				storedSpace[s.itemType] -= itemTable[s.itemType][1];
				freeSpace += itemTable[s.itemType][1];
				return s;
			}
		} while (true);
		return s;
	}

	/**
	 * Sends up to amount stored shots of kind type (paired with secondType when that is not -1) to
	 * unit unitId. The number is limited by how many of each kind are available.
	 */
	public final void spawnShots(int unitId, int type, int secondType, int amount) {
		// count is capped by the stock of both kinds, so every takeStored call below finds a
		// match.
		int count = Math.min(amount, countStored(type));
		if (secondType != -1) {
			count = Math.min(count, countStored(secondType));
		}
		if (count > 0) {
			Unit u = units[unitId];
			// The unit's shotCount is set to the number of shots, or pairs, sent.
			u.shotCount = count;
			int[] pos = u.getPosition();
			int k = -1;
			int delay = 204;
			while (++k < count) {
				Shot fired = takeStored(type);
				fired.setState(3);
				// A unit at x of 320 or more gets shots from the right exit, and one in the left
				// half gets them from the left exit.
				int side = pos[0] >= 320 ? 0 : 1;
				fired.setOrigin(warehouseExits[side != 0 ? 0 : 1], warehouseExits[2]);
				int[] shotPos = fired.getPosition();
				int dx;
				dx = Math.abs(pos[0] - shotPos[0]);
				int dy;
				dy = Math.abs(pos[1] - shotPos[1]);
				int len = Random.sqrt(dx * dx + dy * dy);
				fired.launch((new int[] {
						pos[0], pos[1], 1, 1
				}), unitId, (pos[0] - shotPos[0] << 11) / len, (pos[1] - shotPos[1] << 11) / len, delay);
				shots.addElement(fired);
				shotIds.addElement(new Integer(fired.id));
				if (secondType != -1) {
					Shot second = takeStored(secondType);
					second.setState(3);
					second.setOrigin(warehouseExits[side != 0 ? 0 : 1], warehouseExits[2]);
					shotPos = second.getPosition();
					dx = Math.abs(pos[0] - shotPos[0]);
					dy = Math.abs(pos[1] - shotPos[1]);
					len = Random.sqrt(dx * dx + dy * dy);
					second.launch((new int[] {
							pos[0], pos[1], 1, 1
					}), unitId, (pos[0] - shotPos[0] << 11) / len, (pos[1] - shotPos[1] << 11) / len, delay);
					shots.addElement(second);
					shotIds.addElement(new Integer(second.id));
				}
				// Each shot or pair waits twice as long as the previous one: 204, 408, 816 and so
				// on in 21.11, starting near 0.1 s.
				delay += delay;
			}

			refreshMarks();
		}
	}

	/**
	 * Returns the index in shots of the nearest unclaimed idle shot the freeSpace can pay for, or -1
	 * if there is none.
	 */
	private int findNearestShot(Enemy e) {
		int nearest = -1;
		int best = 0x7fffffff;
		int[] enemyPos = e.getPosition();
		int k = -1;
		while (++k < shots.size()) {
			Shot s = (Shot) shots.elementAt(k);
			int dist = s.distanceTo(enemyPos[0], enemyPos[1]);
			// Only idle state-0 shots qualify. Ties keep the earlier shot because the test is
			// strictly less than.
			if (!s.claimed && s.state == 0 && dist < best && freeSpace >= itemTable[s.itemType][1]) {
				best = dist;
				nearest = k;
			}
		}
		return nearest;
	}

	/**
	 * Returns the index in bullets of the bullet nearest the tower, or -1 when there are none;
	 * ties keep the earlier bullet.
	 */
	private int findNearestBullet(int towerId) {
		int k = towerIds.indexOf(new Integer(towerId));
		int[] towerPos = ((Pin) towers.elementAt(k)).getPosition();
		int best = 0x7fffffff;
		int nearest = -1;
		k = -1;
		while (++k < bullets.size()) {
			Bullet b = (Bullet) bullets.elementAt(k);
			int dist = b.distanceTo(towerPos[0], towerPos[1]);
			if (dist < best) {
				best = dist;
				nearest = k;
			}
		}
		return nearest;
	}

	/**
	 * A position of -1 puts the creature at a random point in the spawn region.
	 */
	private void createCreature(int kind, int centerX, int centerY) {
		// Each kind's sprite is loaded once and kept as the template that every creature of that
		// kind copies.
		if (entitySprites[kind] == null) {
			try {
				Loader.open(resourceFiles[3]);
				entitySprites[kind] = new Sprite(-1, true);
				entitySprites[kind].setFrames(Loader.readImage(entityTable[kind][0]),
						GameScene.readFrames(Loader.readBytes(entityTable[kind][1])));
				entitySprites[kind].setDelay(170);
			} catch (Exception e) {
			}
		}
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
				Tower t = new Tower(nextTowerId, kind);
				t.shadow = shadowImage;
				t.setSprite(new Sprite(entitySprites[kind], -1));
				// A random corner x falls from 165 up to below 470 minus half the sprite width. A
				// random corner y falls from 135 up to below 300 minus the sprite height.
				t.setBounds((new int[] {
						centerX == -1
								? spawnRegion[0] + Random.next() % (spawnRegion[2] - spawnRegion[0] - entitySprites[kind].width / 2)
								: centerX - entitySprites[kind].width / 2,
						centerY == -1
								? spawnRegion[1] + Random.next() % (spawnRegion[3] - spawnRegion[1] - entitySprites[kind].height)
								: centerY - entitySprites[kind].height / 2,
						entitySprites[kind].width, entitySprites[kind].height
				}));
				t.owner = this;
				t.setArea(scaledRegion);
				t.icon = hungerIcon;
				towers.addElement(t);
				towerIds.addElement(new Integer(nextTowerId++));
				towerCounts[kind]++;
				return;
			case 4:
				// Mines have no id list, only a running id counter.
				Mine m = new Mine(nextMineId);
				m.shadow = shadowImage;
				m.setSprite(new Sprite(entitySprites[kind], -1));
				m.setBounds((new int[] {
						centerX == -1
								? spawnRegion[0] + Random.next() % (spawnRegion[2] - spawnRegion[0] - entitySprites[kind].width / 2)
								: centerX - entitySprites[kind].width / 2,
						centerY == -1
								? spawnRegion[1] + Random.next() % (spawnRegion[3] - spawnRegion[1] - entitySprites[kind].height)
								: centerY - entitySprites[kind].height / 2,
						entitySprites[kind].width, entitySprites[kind].height
				}));
				m.owner = this;
				m.setArea(scaledRegion);
				mines.addElement(m);
				nextMineId++;
				break;
			case 5:
				Enemy e = new Enemy(nextEnemyId);
				e.shadow = shadowImage;
				e.setSprite(new Sprite(entitySprites[kind], -1));
				e.setBounds((new int[] {
						centerX == -1
								? spawnRegion[0] + Random.next() % (spawnRegion[2] - spawnRegion[0] - entitySprites[kind].width / 2)
								: centerX - entitySprites[kind].width / 2,
						centerY == -1
								? spawnRegion[1] + Random.next() % (spawnRegion[3] - spawnRegion[1] - entitySprites[kind].height)
								: centerY - entitySprites[kind].height / 2,
						entitySprites[kind].width, entitySprites[kind].height
				}));
				e.owner = this;
				e.setArea(scaledRegion);
				enemies.addElement(e);
				enemyIds.addElement(new Integer(nextEnemyId++));
				return;
			default:
				break;
		}
	}

	private void createWave(int kind, boolean ramp, int centerX, int centerY) {
		Wave w = new Wave(nextWaveId, kind);
		// Loads the cage set on first use in case load() step 3 has not done so.
		if (cageSprites[(byte) levelValues[16] - 1] == null) {
			cageSet = (byte) levelValues[16];
			cageSprites[cageSet - 1] = new Sprite(-1, false);
			cageSprites[cageSet - 1].setFrames(
					(Image) GameScene.resources.elementAt(GameScene.indexOf(3, cageSpriteIds[cageSet - 1][0])),
					GameScene.readFrames((byte[]) GameScene.resources
							.elementAt(GameScene.indexOf(3, cageSpriteIds[cageSet - 1][1]))));
		}
		if (entitySprites[kind] == null) {
			try {
				Loader.open(resourceFiles[3]);
				entitySprites[kind] = new Sprite(-1, true);
				entitySprites[kind].setFrames(Loader.readImage(entityTable[kind][0]),
						GameScene.readFrames(Loader.readBytes(entityTable[kind][1])));
				entitySprites[kind].setDelay(170);
			} catch (Exception e) {
			}
		}
		w.shadow = shadowImage;
		w.setSprite(new Sprite(entitySprites[kind], -1));
		// A random wave's centre y falls in the top fifth of the region: (300 - 135) / 5 = 33, so
		// between 135 and 167.
		w.setBounds((new int[] {
				centerX == -1
						? spawnRegion[0] + entitySprites[kind].width / 2
								+ Random.next() % (spawnRegion[2] - spawnRegion[0] - entitySprites[kind].width)
						: centerX - entitySprites[kind].width / 2,
				centerY == -1
						? spawnRegion[1] + Random.next() % ((spawnRegion[3] - spawnRegion[1]) / 5)
								- entitySprites[kind].height / 2
						: centerY - entitySprites[kind].height / 2,
				entitySprites[kind].width, entitySprites[kind].height
		}));
		w.setCageSprite(new Sprite(cageSprites[cageSet - 1], -1), cageSet - 1);
		w.setRamp(ramp);
		w.owner = this;
		w.setArea(scaledRegion);
		waveList.addElement(w);
		waveIds.addElement(new Integer(nextWaveId++));
		int effect = -1;
		// Kinds 6-9 each have a sound; any other kind passes -1.
		switch (kind) {
			case 6:
				effect = 4;
				break;
			case 7:
				effect = 2;
				break;
			case 8:
				effect = 3;
				break;
			case 9:
				effect = 5;
				break;
			default:
				break;
		}
		SoundManager.play(effect, 1, false);
	}

	// slots 0-5 hold the first unit at a place, slots 6-11 the second one
	private void createUnit(int place, int side, int type, byte level) {
		boolean moved = false;
		if (units[place + 6 * side] == null) {
			// When a second unit with a nonzero level arrives at a place held by a level-0 unit,
			// the level-0 unit moves to slot place + 6 and the new unit takes slot place.
			if (side == 1 && level != 0 && units[place] != null && units[place].level == 0) {
				units[place + 6] = units[place];
				units[place + 6].setSide(1);
				units[place + 6].id = place + 6;
				side = 0;
				moved = true;
			}
			units[place + 6 * side] = new Unit((place + 6 * side), type, Random.next() % 100, level);
			units[place + 6 * side].setBarImages(barFill, barFrame);
			units[place + 6 * side].setButton(new Button(offerButton, -1, -1, (byte) 0));
			units[place + 6 * side].setSide(side);
		}
		units[place + 6 * side].setActive(false);
		// The two units at one place are linked as partners in both directions.
		if (side == 1) {
			units[place + 6 * side].partner = units[place];
			units[place].partner = units[place + 6 * side];
		}
		if (moved) {
			units[place + 6].partner = units[place];
			units[place].partner = units[place + 6];
			units[place + 6].setSlot(place);
		}
		if (level > 0) {
			ensureUnitSprite(type, level - 1);
			units[place + 6 * side].setBounds((new int[] {
					-1, -1, spriteCache[type][level - 1].width, spriteCache[type][level - 1].height
			}));
			units[place + 6 * side].setSprites(new Sprite(spriteCache[type][level - 1], -1), new Sprite(goodsSprite, -1));
		} else {
			if (baseSprite == null) {
				Loader.open(resourceFiles[3]);
				baseSprite = new Sprite(-1, false);
				try {
					Image baseImg = Loader.readImage(262150);
					int[][] baseRects = {
							{
									0, 0, baseImg.getWidth(), baseImg.getHeight()
							}
					};
					baseSprite.setFrames(baseImg, baseRects);
				} catch (Exception e) {
				}
			}
			units[place + 6 * side].setSprites(new Sprite(baseSprite, -1), new Sprite(goodsSprite, -1));
		}
		units[place + 6 * side].setSlot(place);
		// Places 0-2 use transform 0 and places 3-5 use transform 2.
		units[place + 6 * side].sprite.transform = place <= 2 ? 0 : 2;
		units[place + 6 * side].listener = this;
		slotFilled[place] = true;
		units[place + 6 * side].setActive(true);
	}

	/**
	 * With randomPos, the centre is picked anywhere in the spawn region; otherwise (x, y) is the
	 * centre. Each bullet gets the next id and plays sound 28.
	 */
	private void createBullet(int x, int y, boolean randomPos) {
		Bullet bullet = new Bullet(nextBulletId);
		bullet.owner = this;
		if (grassSprite == null) {
			grassSprite = new Sprite(-1, false);
			grassSprite.setFrames((Image) GameScene.resources.elementAt(GameScene.indexOf(3, 262156)),
					GameScene.readFrames((byte[]) GameScene.resources.elementAt(GameScene.indexOf(3, 262157))));
			grassSprite.setDelay(20);
		}
		if (randomPos) {
			int cx = spawnRegion[0] + Random.next() % (spawnRegion[2] - spawnRegion[0]);
			int cy = spawnRegion[1] + Random.next() % (spawnRegion[3] - spawnRegion[1]);
			bullet.setBounds((new int[] {
					cx - grassSprite.width / 2, cy - grassSprite.height / 2, grassSprite.width, grassSprite.height
			}));
		} else {
			bullet.setBounds((new int[] {
					x - grassSprite.width / 2, y - grassSprite.height / 2, grassSprite.width, grassSprite.height
			}));
		}
		bullet.setSprite(new Sprite(grassSprite, -1));
		bullets.addElement(bullet);
		bulletIds.addElement(new Integer(nextBulletId++));
		SoundManager.play(28, 1, true);
	}

	/**
	 * This screen ignores keys; each key handler reports the key as not handled.
	 */
	public final boolean keyPressed(int key) {
		return false;
	}

	public final boolean keyReleased(int key) {
		return false;
	}

	public final boolean keyRepeated(int key) {
		return false;
	}

	/**
	 * While the level has ended, input is off, or the pause menu or a hint is up, the touch goes
	 * only to the base class.
	 */
	public final boolean onPointerDown(int x, int y) {
		if (levelEnded || !inputEnabled || pauseMenuShown || hintVisible) {
			return super.onPointerDown(x, y);
		}

		touchConsumed = false;

		// Every shot sees the touch, not just the first, and any hit marks it consumed.
		int k = -1;
		do {
			if (++k >= shots.size()) {
				break;
			}
			Shot s = (Shot) shots.elementAt(k);
			if (s.onPointerDown(x, y)) {
				touchConsumed = true;
			}
		} while (true);

		// stop at the first unit that takes the touch
		k = -1;
		do {
			if (++k >= units.length || (units[k] != null && units[k].onPointerDown(x, y))) {
				break;
			}
		} while (true);

		if (warehouse != null) {
			warehouse.onPointerDown(x, y);
		}
		if (plane != null && !planeAway) {
			plane.onPointerDown(x, y);
		}
		if (truck != null && !truckAway) {
			truck.onPointerDown(x, y);
		}
		if (well != null) {
			well.onPointerDown(x, y);
		}
		if (buyButtons != null) {
			k = -1;
			do {
				if (++k >= buyButtons.length) {
					break;
				}
				// A buy button that takes the touch becomes the pressed one and releases the one
				// pressed before it.
				if (buyButtons[k].onPointerDown(x, y) && focusedButton != k) {
					buyButtons[k].setPressed(true);
					if (focusedButton != -1) {
						buyButtons[focusedButton].setPressed(false);
					}
					focusedButton = k;
				}
			} while (true);
		}
		return super.onPointerDown(x, y);
	}

	/**
	 * Handles a click in this order: waves, units if nothing was consumed, bullet placement, well,
	 * warehouse and vehicles, buy buttons, goals button. touchConsumed carries over from the
	 * preceding pointer-down and the wave pass.
	 */
	public final boolean onPointerClick(int x, int y) {
		if (levelEnded || !inputEnabled || pauseMenuShown || hintVisible) {
			return super.onPointerClick(x, y);
		}

		int k = -1;
		do {
			if (++k >= waveList.size()) {
				break;
			}
			Wave w = (Wave) waveList.elementAt(k);
			if (w.onPointerClick(x, y)) {
				touchConsumed = true;
			}
		} while (true);

		if (!touchConsumed) {
			k = -1;
			do {
				if (++k >= units.length || (units[k] != null && units[k].onPointerClick(x, y))) {
					break;
				}
			} while (true);
		}

		// A bullet can be placed only where the grass sprite, inset by a third of its size, lies
		// fully inside the spawn region.
		if (!touchConsumed && !wellWorking && spawnRegion[0] < x - grassSprite.width / 3
				&& spawnRegion[1] < y - grassSprite.height / 3
				&& spawnRegion[2] > x + grassSprite.width / 3
				&& spawnRegion[3] > y + grassSprite.height / 3) {
			if (waterPercent > 0) {
				// Below level 4 a bullet costs water. At level 4 it costs the well's gold price
				// instead and the water is left alone.
				if (well.level < 4 || well.level == 4 && trySpend(upgradeTable[2][wellLevel - 1][2])) {
					createBullet(x, y, false);
					if (well.level < 4) {
						// For example, 30% water with a per-bullet cost of 40 gives -10, which is
						// clamped to 0.
						waterPercent -= upgradeTable[2][well.level - 1][1];
						if (waterPercent < 0) {
							waterPercent = 0;
						}
					}
				}
			} else {
				// With the well empty, the well warning shakes and hint 10 plays instead of a
				// bullet being placed.
				wellWarningTime = 8192;
				wellWarningFrame = 0;
				GameState.outOfFunds = true;
				showHint(10, -1, -1, false);
				SoundManager.play(24, 1, true);
			}
		}
		if (well != null && well.onPointerClick(x, y)) {
			if (well.level < 4) {
				// A refill starts only when the well is empty, not already working, and the refill
				// price has been paid.
				if (waterPercent <= 0
						&& !wellWorking
						&& trySpend(upgradeTable[2][well.level - 1][2])) {
					wellWorking = true;
					refillTime = 6144;
					wellWarningTime = 0;
					wellWarningFrame = 0;
					SoundManager.play(40, 1, true);
				}
			} else {
				// At level 4, tapping the well toggles automatic mode, and turning it off resets
				// the animation.
				wellWorking = !wellWorking;
				if (!wellWorking) {
					well.sprite.reset();
				}
			}
		}
		if (warehouse != null && warehouse.onPointerClick(x, y)) {
			listener.onAction(this, warehouse);
		}
		if (plane != null && !planeAway && plane.onPointerClick(x, y)) {
			listener.onAction(this, plane);
		}
		if (truck != null && !truckAway && truck.onPointerClick(x, y)) {
			listener.onAction(this, truck);
		}
		if (buyButtons != null) {
			k = -1;
			do {
				if (++k >= buyButtons.length) {
					break;
				}
				if (buyButtons[k].onPointerClick(x, y)) {
					// Enabling a button uses entityTable column 2, but the purchase charges
					// creaturePrices for the same id; trySpend decides whether it goes ahead.
					if (trySpend(creaturePrices[buyButtons[k].id])) {
						createCreature(buyButtons[k].id, -1, -1);
						buyButtons[k].setPressed(false);
						if (focusedButton != -1 && focusedButton != k) {
							buyButtons[focusedButton].setPressed(false);
							focusedButton = -1;
						}
						int effect = -1;
						switch (buyButtons[k].id) {
							case 0:
								effect = 26;
								break;
							case 1:
								effect = 33;
								break;
							case 2:
								effect = 18;
								break;
							case 3:
								effect = 31;
								break;
							case 4:
								effect = 21;
								break;
							case 5:
								effect = 17;
								break;
							default:
								break;
						}
						SoundManager.play(effect, 1, true);
					}
				}
			} while (true);
			// Any button still pressed is released after the click.
			if (focusedButton != -1) {
				buyButtons[focusedButton].setPressed(false);
				focusedButton = -1;
			}
		}
		if (goalsButton != null && goalsButton.onPointerClick(x, y)) {
			// In debug mode the goals button sets every goal counter to its required amount
			// instead of opening the goals popup.
			if (GameScene.debugMode) {
				k = -1;
				do {
					if (++k >= goals.length) {
						break;
					}
					if (goals[k][0] != -1) {
						goalCounts[goals[k][0]] = goals[k][1];
					}
				} while (true);
			} else {
				goalsButton.click();
			}
		}
		return super.onPointerClick(x, y);
	}

	public final boolean onPointerDragged(int x, int y) {
		return super.onPointerDragged(x, y);
	}

	public final void setCamera(SceneLayer backdrop) {
		camera = backdrop;
		camera.paused = false;
	}

	public final void onEnter() {
		super.onEnter();
		camera.paused = false;
	}

	public final void onLeave() {
		super.onLeave();
		camera.paused = true;
		closePopup();
	}

	/**
	 * Resuming resets the tick clock, so the next update() sees only the time since resume and not
	 * the paused span.
	 */
	public final void setPausedState(boolean pause) {
		if (!pause && paused) {
			lastTickMillis = System.currentTimeMillis();
		}
		paused = pause;
	}

	/**
	 * Takes counts[k] stored shots of item kind k out and frees their space. takeStored does
	 * nothing for a kind with none left.
	 */
	public final void recallShots(int[] counts) {
		int k = -1;
		while (++k < counts.length) {
			for (int i = -1; ++i < counts[k];) {
				takeStored(k);
			}

		}

		refreshMarks();
	}

	/**
	 * For each kind k, removes kinds[k] towers of that kind, scanning from the front of the list.
	 * The inner loop needs that many towers of the kind to be present.
	 */
	public final void removeTowers(int[] kinds) {
		int k = -1;
		while (++k < kinds.length) {
			int x = 0;
			int amount = kinds[k];
			while (amount > 0) {
				Tower t = (Tower) towers.elementAt(x);
				if (t.type == k) {
					towers.removeElementAt(x);
					towerIds.removeElementAt(x);
					towerCounts[k]--;
					goalCounts[Tower.goalCounters[k][Tower.tier]]--;
					amount--;
				} else {
					x++;
				}
			}

		}
	}

	/**
	 * Charges cost at once and copies the first five amounts as the plane's order. dropGoods
	 * delivers the order when the plane returns.
	 */
	public final void orderGoods(int[] amounts, int cost) {
		addGold(-cost);
		int k = -1;
		while (++k < 5) {
			planeOrder[k] = amounts[k];
		}
	}

	/**
	 * Each ordered amount becomes that many shots of item kind k + 16, in state 5, at random spots
	 * in the region. These shots share the id counter with addShot.
	 */
	private void dropGoods() {
		int k = -1;
		while (++k < planeOrder.length) {
			for (int i = planeOrder[k]; i > 0; i--) {
				Shot s = new Shot(nextShotId, k + 16);
				s.owner = this;
				s.setBounds((new int[] {
						spawnRegion[0] + Random.next() % (spawnRegion[2] - spawnRegion[0]),
						spawnRegion[1] + Random.next() % (spawnRegion[3] - spawnRegion[1]),
						goodsSprite.width, goodsSprite.height
				}));
				s.setSprite(new Sprite(goodsSprite, -1));
				s.setState(5);
				s.icon = shotImage;
				s.shadow = shadowImage;
				shots.addElement(s);
				shotIds.addElement(new Integer(s.id));
				nextShotId++;
			}

		}
	}
}
