package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The main menu: an animated backdrop, a bottom bar and the buttons GameScene adds. */
public final class MenuScreen extends BaseScreen
{
	public SceneLayer backdrop;
	// Time of the last update, -1 to restart the timing
	public long lastTick = -1L;
	private Image bar;
	private Image divider;
	private byte dividerCount;

	public MenuScreen(int id, EventSink listener)
	{
		super(id, listener);
	}

	/**
	 * Sets the bar tiled along the bottom edge and the divider drawn count times, spread evenly
	 * from x 16 to 624 (the gaps around the four bottom buttons).
	 */
	public final void setBottomBar(Image bar, Image divider, byte count)
	{
		this.bar = bar;
		this.divider = divider;
		dividerCount = count;
	}

	/** Advances the backdrop by the time since the last call. */
	public final void update(long time)
	{
		// After a reset the first update advances the backdrop by 0.
		if (lastTick == -1L)
			lastTick = time;
		backdrop.update(time - lastTick);
		lastTick = time;
	}

	public void onEnter()
	{
		super.onEnter();
		// The level screen pauses the shared backdrop when it is left.
		backdrop.paused = false;
		// Restarting the timing keeps the time spent away from jumping the backdrop forward.
		lastTick = -1L;
	}

	public void paint(Graphics g)
	{
		backdrop.paint(g);
		if (bar != null)
		{
			int barY = 360 - bar.getHeight();
			int barX = 0;
			// Tiles until x 640 is covered; the last tile may run past the edge.
			while (barX < 640)
			{
				g.drawImage(bar, barX, barY, Graphics.TOP | Graphics.LEFT);
				barX += bar.getWidth();
			}
			int i = -1;
			while (++i < dividerCount)
			{
				// Five dividers give x 16, 168, 320, 472 and 624. A single one sits at 320, and
				// none are drawn without the bar.
				int centre = dividerCount > 1 ? 16 + i * 608 / (dividerCount - 1) : 320;
				g.drawImage(divider, centre, 360, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		super.paint(g);
	}
}
