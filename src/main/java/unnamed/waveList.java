package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas and its loop: updates the game every frame, paints the current screen and its
 * popups, hands touches to it, pauses when hidden and ends the MIDlet once an exit is requested.
 */
public abstract class waveList extends Canvas implements Runnable, EventSink
{
	public BaseScreen currentScreen;
	public BaseScreen nextScreen;
	public MIDlet midlet;

	public abstract void update(long time);

	public abstract void setPaused(boolean paused);

	public abstract boolean isExitRequested();

	public abstract void createLoader();

	public waveList()
	{
		// Full screen, so the screens get the whole display.
		setFullScreenMode(true);
	}

	/**
	 * Leaves the current screen and enters nextScreen.
	 */
	public void showNextScreen()
	{
		if (currentScreen != null)
			currentScreen.onLeave();
		currentScreen = nextScreen;
		// nextScreen must be set. The old screen leaves before the new one enters.
		currentScreen.onEnter();
	}

	public final void start()
	{
		new Thread(this).start();
	}

	public final void run()
	{
		createLoader();
		while (!isExitRequested())
		{
			long time = System.currentTimeMillis();
			// update holds the canvas lock that paint and the pointer handlers also take, so none
			// of them sees a half-updated frame.
			synchronized (this)
			{
				update(time);
			}
			repaint();
			// Waits for the paint to finish before the rest of the frame is timed.
			serviceRepaints();
			// About 30 frames a second
			long rest = 33L - (System.currentTimeMillis() - time);
			try
			{
				Thread.sleep(rest > 5L ? rest : 5L);
			}
			catch (InterruptedException ex) {}
		}
		// The MIDlet is ended from the game thread, only after the loop stops.
		if (midlet != null)
			midlet.notifyDestroyed();
	}

	protected final synchronized void paint(Graphics g)
	{
		if (currentScreen == null)
		{
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			return;
		}
		currentScreen.paint(g);
		currentScreen.paintOverlay(g);
	}

	protected final synchronized void pointerPressed(int x, int y)
	{
		if (currentScreen != null)
			currentScreen.onPointerDown(x, y);
	}

	protected final synchronized void pointerReleased(int x, int y)
	{
		if (currentScreen != null)
			currentScreen.onPointerClick(x, y);
	}

	protected final synchronized void pointerDragged(int x, int y)
	{
		if (currentScreen != null)
			currentScreen.onPointerDragged(x, y);
	}

	protected final synchronized void hideNotify()
	{
		setPaused(true);
	}
}
