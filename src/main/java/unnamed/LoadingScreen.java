package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The loading screen: a bar filled by the share of steps done. */
public final class LoadingScreen extends BaseScreen
{
	// Number of steps of the current load
	public int total = 1;
	private int done = 0;
	private Image bar;
	private Image fill;

	public LoadingScreen(int id, EventSink listener)
	{
		super(id, listener);
	}

	public final void setImages(Image bar, Image fill)
	{
		this.bar = bar;
		this.fill = fill;
	}

	/** Counts one unit of the load done. */
	public final void step()
	{
		// Capped at total, so the bar never grows past its width.
		if (done < total)
			done++;
	}

	public void onEnter()
	{
		super.onEnter();
		// Only done is reset on entry, so total must be set for each load and stay above 0, as it
		// divides.
		done = 0;
	}

	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 640, 360);
		// Without the images (a failed lookup) a plain outline and bar are drawn.
		if (bar == null || fill == null)
		{
			g.setColor(0xFFFFFF);
			g.drawRect(170, 172, 300, 16);
			// The inner bar is 296 pixels wide, so 3 of 12 steps fill 74.
			g.fillRect(172, 174, 296 * done / total, 12);
			return;
		}
		int barX = (640 - bar.getWidth()) / 2;
		int barY = (360 - bar.getHeight()) / 2;
		g.drawImage(bar, barX, barY, Graphics.TOP | Graphics.LEFT);
		int fillX = barX + (bar.getWidth() - fill.getWidth()) / 2;
		int fillY = barY + (bar.getHeight() - fill.getHeight()) / 2;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip cuts the fill image to the done share. The old clip is restored after it so
		// later drawing is not cut.
		g.clipRect(fillX, fillY, fill.getWidth() * done / total, fill.getHeight());
		g.drawImage(fill, fillX, fillY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
