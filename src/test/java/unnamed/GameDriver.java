package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: runs the real GameScene frame by frame as the canvas loop does, paints every frame
 * into an off-screen 640x360 image and taps the current screen as a finger would.
 */
final class GameDriver
{
	interface Condition
	{
		boolean holds();
	}

	final GameScene scene;
	private final Image canvas;
	// Simulated clock, in milliseconds: each frame moves it on by the frame length
	long clock = System.currentTimeMillis();
	int frameLength = 33;

	GameDriver()
	{
		Emulator.setUp();
		scene = new GameScene();
		scene.createLoader();
		canvas = Image.createImage(640, 360);
	}

	/** One frame of the canvas loop: update, then paint the current screen and its popups. */
	void frame()
	{
		clock += frameLength;
		// The game sees only the simulated clock, so every frame lasts exactly frameLength.
		scene.update(clock);
		if (scene.currentScreen != null)
		{
			// A fresh Graphics each frame starts with no clip or translation left over from the
			// last one.
			Graphics g = canvas.getGraphics();
			scene.currentScreen.paint(g);
			scene.currentScreen.paintOverlay(g);
		}
	}

	void frames(int count)
	{
		while (count-- > 0)
			frame();
	}

	/** Runs frames until the condition holds; false when it still fails after maxFrames. */
	boolean runUntil(Condition condition, int maxFrames)
	{
		while (maxFrames-- > 0)
		{
			if (condition.holds())
				return true;
			frame();
		}
		// Checks once more after the last frame, so all maxFrames frames are used.
		return condition.holds();
	}

	/** Runs frames until the given screen is the current one, waiting in real time for the splash. */
	void runTo(final BaseScreen screen)
	{
		runUntilShown(new Condition()
		{
			public boolean holds()
			{
				// The null check stops a null argument from matching a null current screen.
				return scene.currentScreen == screen && screen != null;
			}
		});
	}

	/** Starts the game and runs it until the main menu shows. */
	void startToMenu()
	{
		runUntilShown(new Condition()
		{
			public boolean holds()
			{
				return scene.menuScreen != null && scene.currentScreen == scene.menuScreen;
			}
		});
	}

	private void runUntilShown(Condition condition)
	{
		// The limit is real time because the splash advances only on real time.
		long end = System.currentTimeMillis() + 20000L;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("screen never showed");
			frame();
			// The splash waits 1.5 s of real time
			if (scene.currentScreen == scene.splashScreen)
				sleep(20);
		}
	}

	/** From the menu's Play to the map (not the first run, so level 0 does not start at once). */
	void toMap()
	{
		GameState.firstRun = false;
		tap(button(scene.menuScreen, 0));
		if (!runUntil(new Condition()
		{
			public boolean holds()
			{
				return scene.currentScreen == scene.mapScreen;
			}
		}, 600))
			throw new AssertionError("the map never showed");
	}

	/** From the map, plays its first stage (declining a quit level's resume) and closes the level's goals dialog. */
	GameScreen toFirstStage()
	{
		if (scene.mapScreen.child == scene.resumeDialog)
			tap(button(scene.resumeDialog, 1));
		tap((Button) scene.mapScreen.stageButtons.elementAt(0));
		return toGameScreen();
	}

	/** Starts the game and plays the map's first stage for twenty frames. */
	GameScreen startFirstStage()
	{
		startToMenu();
		toMap();
		toFirstStage();
		frames(20);
		return scene.gameScreen;
	}

	/** From the menu's Play straight into the given level, with every hint seen and no quit level kept. */
	GameScreen playLevel(int number)
	{
		// With firstRun set, Play goes straight to a level. Marking all hints seen and dropping
		// saveData keeps any dialog from coming first.
		GameState.firstRun = true;
		java.util.Arrays.fill(GameState.hintShown, true);
		scene.saveData = null;
		tap(button(scene.menuScreen, 0));
		if (!runUntil(new Condition()
		{
			public boolean holds()
			{
				return ((Integer) field(scene, "state", null)).intValue() == 10;
			}
		}, 2000))
			throw new AssertionError("no level loading");
		// selectedLevel is overwritten once the state reaches 10, before the level shows.
		field(scene, "selectedLevel", new Integer(number));
		return toGameScreen();
	}

	private GameScreen toGameScreen()
	{
		if (!runUntil(new Condition()
		{
			public boolean holds()
			{
				return scene.currentScreen == scene.gameScreen;
			}
		}, 2000))
			throw new AssertionError("the level never showed");
		// The goals dialog's button starts the clock
		tap(button(scene.gameScreen.goalsPopup, 16));
		frame();
		return scene.gameScreen;
	}

	/**
	 * Taps a button that returns to the level. The level restarts its clock from real time, so the
	 * simulated clock is set back to real time first.
	 */
	void resumeBy(Element button)
	{
		clock = System.currentTimeMillis();
		tap(button);
		frame();
	}

	/** A private field's value, after setting it when value is not null. */
	static Object field(Object o, String name, Object value)
	{
		try
		{
			// getDeclaredField looks only in the object's own class, not in its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// null means read only, so this cannot set a field to null.
			if (value != null)
				f.set(o, value);
			return f.get(o);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new AssertionError(ex);
		}
	}

	/** A finger's tap at screen coordinates. */
	void tap(int x, int y)
	{
		// Down, then click, in the order the canvas passes press and release on.
		scene.currentScreen.onPointerDown(x, y);
		scene.currentScreen.onPointerClick(x, y);
	}

	/** Taps the middle of an element, whatever screen or popup holds it. */
	void tap(Element e)
	{
		int[] p = centre(e);
		tap(p[0], p[1]);
	}

	/** A drag from one point to another in steps of 10 px, then the release. */
	void drag(int x0, int y0, int x1, int y1)
	{
		scene.currentScreen.onPointerDown(x0, y0);
		// From 0 to 35 px this makes 4 steps, at 8, 17, 26 and 35. The last step always lands on
		// the end point.
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10 + 1;
		int i = 0;
		while (++i <= steps)
			scene.currentScreen.onPointerDragged(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		scene.currentScreen.onPointerClick(x1, y1);
	}

	/** Screen coordinates of an element's centre: children sit relative to their owners, popups are absolute. */
	static int[] centre(Element e)
	{
		int x = e.x + e.width / 2;
		int y = e.y + e.height / 2;
		for (BaseScreen o = e.owner; o != null; o = o.owner)
		{
			x += o.x;
			y += o.y;
			// A popup's bounds are already screen coordinates
			if (o.owner != null && o.owner.child == o)
				break;
		}
		return new int[] { x, y };
	}

	/** The button with that id among a screen's children, or null. */
	static Button button(BaseScreen screen, int id)
	{
		int i = -1;
		while (++i < screen.children.size())
		{
			Object o = screen.children.elementAt(i);
			if (o instanceof Button && ((Button) o).id == id)
				return (Button) o;
		}
		return null;
	}

	/** The colour of one pixel of the last painted frame. */
	int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		canvas.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte, leaving 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ex) {}
	}
}
