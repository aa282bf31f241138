package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas, shows it and starts its loop.
 */
public final class GameMIDlet extends MIDlet
{
	private GameScene scene;

	protected void startApp()
	{
		// A later startApp, as after a pause, keeps the running scene.
		if (scene != null)
			return;
		scene = new GameScene();
		scene.midlet = this;
		Display.getDisplay(this).setCurrent(scene);
		scene.start();
	}

	protected void pauseApp()
	{
		// Pauses while holding the scene's lock.
		synchronized (scene)
		{
			scene.setPaused(true);
		}
	}

	protected void destroyApp(boolean unconditional) {}
}
