package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/** The profile popup over the menu, and the holder of every saved value of the game. */
public final class GameState extends BaseScreen
{
	// Name of the record store; record 1 holds everything
	private static final String STORE = "farm";
	public static int coins = 0;
	public static int totalScore = 0;
	// Last level played, -1 for none
	public static byte lastLevel = -1;
	// Volumes, 0 to 100
	public static int soundVolume = 80;
	public static int musicVolume = 80;
	// Index into localeCodes, -1 until chosen
	public static int language = -1;
	public static boolean optionEnabled = false;
	// [i][0] is the level bought of upgrade i
	public static int[][] upgradeData = new int[17][2];
	// Per map stage: -1 unseen, 0 locked, 1 open, 2-4 results
	public static byte[] mapProgress = new byte[PointerListener.stageNames.length];
	public static boolean[] achievementData = new boolean[15];
	// Tutorial hints already shown, one per row of hints
	public static boolean[] hintShown = new boolean[PointerListener.hints.length];
	public static boolean firstRun = true;
	// Set by a reset, so the map starts over from stage 0
	public static boolean progressReset = false;
	// Per-level stats, cleared by onLevelComplete
	public static int bonusCount = 0;
	public static boolean towerHit = false;
	public static boolean outOfFunds = false;
	// Products collected over all levels
	public static int collectedCount = 0;
	public static String playerName = "";
	// Data of the level quit mid-play, null for none
	private static byte[] saveData = null;
	public Button header;

	/**
	 * Fills the arrays with their defaults before anything is loaded.
	 */
	static
	{
		resetProgress();
	}

	public GameState(int id, EventSink listener)
	{
		super(id, listener);
	}

	/**
	 * With stringsLoaded false, reads the saved values from the record store; a first start with
	 * no store keeps the defaults and firstRun. With stringsLoaded true, a profile without a name
	 * gets the default name.
	 */
	public final void loadData(boolean stringsLoaded)
	{
		if (stringsLoaded)
		{
			// The default name needs the strings, hence the second call with stringsLoaded true.
			if (playerName.length() == 0)
				playerName = GameScene.getString(299).toUpperCase();
			return;
		}
		try
		{
			// Without a store, opening throws and the catch keeps the defaults.
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			read(new DataInputStream(new ByteArrayInputStream(data)));
		}
		catch (Exception ex)
		{
			// A read failing midway keeps the fields already read; the rest keep their earlier
			// values.
			firstRun = true;
		}
	}

	/** Writes every saved value. */
	public final void store()
	{
		write();
	}

	/** Writes the progress; a finished or restarted level drops the quit level's data. */
	public static void saveProgress()
	{
		// Cleared before the write, so the quit level is gone from the store too.
		saveData = null;
		write();
	}

	public final byte[] getSaveData()
	{
		return saveData;
	}

	/** Keeps the data of a level quit mid-play in the store. */
	public final void setSaveData(byte[] data)
	{
		saveData = data;
		write();
	}

	/** Resets the progress (coins, score, upgrades, map, achievements, hints, quit level). */
	public final void deleteSave()
	{
		// The name, volumes, language and option survive a reset.
		resetProgress();
		firstRun = true;
		progressReset = true;
		write();
	}

	/** Keeps the profile as edited; GameScene then refreshes its screens from these values. */
	public final void startNewGame()
	{
		write();
	}

	/** Takes the name chosen in the select dialog. */
	public final void applySelection(String name)
	{
		playerName = name;
		header.text = name;
	}

	/** Turns the per-level flags into achievements and clears them for the next level. */
	public static void onLevelComplete()
	{
		// Each achievement needs its flag to have stayed false for the whole level.
		if (!towerHit)
			AchievementScreen.unlock(1);
		if (!outOfFunds)
			AchievementScreen.unlock(3);
		towerHit = false;
		outOfFunds = false;
		bonusCount = 0;
	}

	public void onEnter()
	{
		super.onEnter();
		header.text = playerName;
		// Centred on a 640-pixel-wide screen.
		header.setPosition((640 - header.width) / 2, 61);
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		g.translate(x, y);
		header.paint(g);
		Fonts fonts = Fonts.get(0);
		// Labels start at x 147 and values end at x 493, on rows 48 and 88 below the header.
		int line = header.y + header.height + 48;
		fonts.draw(g, 0, GameScene.getString(297), 147, line, 1);
		fonts.draw(g, 0, String.valueOf(coins), 493, line, 2);
		line += 40;
		fonts.draw(g, 0, GameScene.getString(298), 147, line, 1);
		fonts.draw(g, 0, String.valueOf(totalScore), 493, line, 2);
		g.translate(-x, -y);
	}

	private static void resetProgress()
	{
		coins = 0;
		totalScore = 0;
		lastLevel = -1;
		collectedCount = 0;
		saveData = null;
		int i = -1;
		while (++i < upgradeData.length)
		{
			upgradeData[i][0] = 0;
			upgradeData[i][1] = 0;
		}
		// The predator set (GameScreen.levelValues[16]) counts from 1
		upgradeData[16][0] = 1;
		i = -1;
		while (++i < mapProgress.length)
		{
			mapProgress[i] = -1;
		}
		i = -1;
		while (++i < achievementData.length)
		{
			achievementData[i] = false;
		}
		i = -1;
		while (++i < hintShown.length)
		{
			hintShown[i] = false;
		}
	}

	/**
	 * Reads in exactly the order write uses; any change to one must be made to the other.
	 */
	private static void read(DataInputStream in) throws Exception
	{
		playerName = in.readUTF();
		coins = in.readInt();
		totalScore = in.readInt();
		lastLevel = in.readByte();
		soundVolume = in.readInt();
		musicVolume = in.readInt();
		language = in.readInt();
		optionEnabled = in.readBoolean();
		firstRun = in.readBoolean();
		collectedCount = in.readInt();
		int i = -1;
		while (++i < upgradeData.length)
		{
			upgradeData[i][0] = in.readInt();
			upgradeData[i][1] = in.readInt();
		}
		in.readFully(mapProgress);
		i = -1;
		while (++i < achievementData.length)
		{
			achievementData[i] = in.readBoolean();
		}
		i = -1;
		while (++i < hintShown.length)
		{
			hintShown[i] = in.readBoolean();
		}
		// -1 means no quit level; 0 is a present but empty one.
		int n = in.readInt();
		saveData = null;
		if (n >= 0)
		{
			saveData = new byte[n];
			in.readFully(saveData);
		}
	}

	private static void write()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(playerName);
			out.writeInt(coins);
			out.writeInt(totalScore);
			// writeByte and readByte keep -1 as -1.
			out.writeByte(lastLevel);
			out.writeInt(soundVolume);
			out.writeInt(musicVolume);
			out.writeInt(language);
			out.writeBoolean(optionEnabled);
			out.writeBoolean(firstRun);
			out.writeInt(collectedCount);
			int i = -1;
			while (++i < upgradeData.length)
			{
				out.writeInt(upgradeData[i][0]);
				out.writeInt(upgradeData[i][1]);
			}
			out.write(mapProgress);
			i = -1;
			while (++i < achievementData.length)
			{
				out.writeBoolean(achievementData[i]);
			}
			i = -1;
			while (++i < hintShown.length)
			{
				out.writeBoolean(hintShown[i]);
			}
			if (saveData == null)
			{
				out.writeInt(-1);
			}
			else
			{
				out.writeInt(saveData.length);
				out.write(saveData);
			}
			out.close();
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// A new store's first record gets id 1, which every later write replaces.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception ex) {}
	}
}
