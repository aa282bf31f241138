package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with frames, drawn one frame at a time; an animated sprite steps through its frames.
 */
public class Sprite extends Element
{
	private Image image;
	private int[][] frames;
	private boolean animated;
	private int delay = 100;
	// Frame order, null for all frames in turn
	public byte[] sequence;
	// 0 loop forward, 2 ping-pong
	public int mode = 0;
	public boolean looping = true;
	// MIDP Sprite transform passed to drawRegion, 2 = TRANS_MIRROR
	public int transform = 0;
	private int frame = 0;
	// Position in the cycle of the animation and the time spent on it
	private int phase = 0;
	private long time = 0L;

	public Sprite(int id, boolean animated)
	{
		super(id);
		this.animated = animated;
	}

	/**
	 * Shares the image and frames of template and copies its timing, order and bounds.
	 */
	public Sprite(Sprite template, int id)
	{
		super(id);
		image = template.image;
		frames = template.frames;
		animated = template.animated;
		delay = template.delay;
		sequence = template.sequence;
		mode = template.mode;
		looping = template.looping;
		transform = template.transform;
		x = template.x;
		y = template.y;
		width = template.width;
		height = template.height;
	}

	/**
	 * rects are {x, y, w, h} in the image; the sprite takes the size of frame 0.
	 */
	public void setFrames(Image image, int[][] rects)
	{
		this.image = image;
		frames = rects;
		// rects needs at least one entry, because the sprite takes its size from rects[0].
		width = rects[0][2];
		height = rects[0][3];
		reset();
	}

	/**
	 * Shows frame n; an animated sprite continues its cycle from step n.
	 */
	public void setFrame(int n)
	{
		frame = n;
		if (animated)
		{
			phase = n;
			time = 0L;
		}
	}

	public void setDelay(int ms)
	{
		delay = ms;
	}

	/**
	 * Restarts the animation at its first step.
	 */
	public void reset()
	{
		phase = 0;
		time = 0L;
		frame = frameAt(0);
	}

	private int length()
	{
		return sequence != null ? sequence.length : frames.length;
	}

	/**
	 * Steps in one cycle: n forward, or 2n - 2 back and forth.
	 */
	private int period()
	{
		int n = length();
		return (mode == 2) && (n > 1) ? 2 * n - 2 : n;
	}

	private int frameAt(int phase)
	{
		if (frames == null)
			return 0;
		int n = length();
		// In ping-pong the phases past the end count back. With n = 4 the period is 6, and phases
		// 4 and 5 show steps 2 and 1.
		int step = phase < n ? phase : period() - phase;
		return sequence != null ? sequence[step] : step;
	}

	public void update(long elapsedMs)
	{
		// A delay of 0 or less would divide by zero below, so such a sprite never animates.
		if (!animated || (frames == null) || (delay <= 0))
			return;
		time += elapsedMs;
		if (time < delay)
			return;
		// Several delays in one update skip that many steps, and the remainder is kept so timing
		// doesn't drift. With delay 100 and time 250, it moves 2 steps and keeps 50.
		int steps = (int) (time / delay);
		time %= delay;
		int period = period();
		if (looping)
			phase = (phase + steps) % period;
		else if (phase + steps >= period - 1)
			phase = period - 1;
		else
			phase += steps;
		frame = frameAt(phase);
	}

	/**
	 * Draws the current frame at x, y; a sprite set wider than frame 0 repeats the frame across its
	 * width.
	 */
	public void paint(Graphics g)
	{
		if ((image == null) || (frames == null))
			return;
		int[] rect = frames[animated ? frameAt(phase) : frame];
		// A narrower or equal width draws one region. A wider one tiles the frame and cuts the
		// last piece short: width 50 over a 20-wide frame draws 20, 20 and 10.
		if (width <= frames[0][2])
		{
			g.drawRegion(image, rect[0], rect[1], rect[2], rect[3], transform, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int dx = 0;
		while (dx < width)
		{
			int w = width - dx < rect[2] ? width - dx : rect[2];
			g.drawRegion(image, rect[0], rect[1], w, rect[3], transform, x + dx, y, Graphics.TOP | Graphics.LEFT);
			dx += w;
		}
	}
}
