package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A predator (kinds 6-9): comes onto the field from the top, roams and pushes what it touches,
 * is caged by taps and then taken to the warehouse; one left too long runs off up the ramp.
 */
public class Wave extends Pin
{
	/** Frames of a cage sheet: closing steps, the last one shut. */
	public static final int CAGE_FRAMES = 4;
	/** Milliseconds on the field before the predator escapes. */
	private static final int STAY_MS = 40000;
	/** Milliseconds after which an untapped cage loses a step. */
	private static final int DECAY_MS = 2000;
	/** Walking speed of each kind 6-9, pixels a second. */
	private static final int[] speeds = {
		40, 50, 60, 35
	};
	private static final int ESCAPE_SPEED = 120;

	public int type;
	/** On the ramp: running off the top of the screen. */
	public boolean ramp = false;
	/** Held in its cage. */
	public boolean grabbed = false;
	/** Already chased by a dog. */
	public boolean targeted = false;
	public boolean escaping = false;
	/** Top edge in pixels. */
	public int posY;
	/** Velocity in 21.11 pixels a millisecond. */
	public int speedX;
	public int speedY;
	private Sprite cage;
	private int tapsNeeded;
	private int taps = 0;
	private int decayMs = 0;
	private int stayMs = 0;
	private int turnMs = 0;

	public Wave(int id, int kind)
	{
		super(id);
		type = kind;
	}

	/**
	 * The cage sprite of the given set (0-3); a better set needs fewer taps.
	 */
	public void setCageSprite(Sprite cageSprite, int set)
	{
		cage = cageSprite;
		// Kind 6 with set 0 needs 5 taps, kind 9 with set 0 needs 8, and kind 6 with set 3 needs
		// 2. It is never fewer than 2.
		tapsNeeded = Math.max(2, 5 + (type - 6) - set);
	}

	/**
	 * A predator put on the ramp runs off the top.
	 */
	public void setRamp(boolean onRamp)
	{
		ramp = onRamp;
		if (onRamp)
		{
			escape();
		}
		else
		{
			// it comes in from the top: the first walk leads down into the field
			turnMs = 1500 + Random.next() % 1500;
			aim(x, y + 80);
		}
		posY = y;
	}

	private void escape()
	{
		escaping = true;
		ramp = true;
		targeted = true;
		speedX = 0;
		// 120 px/s in 21.11 per millisecond: -(120 << 11) / 1000 = -245.
		speedY = -(ESCAPE_SPEED << 11) / 1000;
		if (owner != null)
		{
			((GameScreen) owner).notifyMines(id);
		}
	}

	/**
	 * Sets the velocity towards the top-left pixel point.
	 */
	private void aim(int tx, int ty)
	{
		int dx = tx - x;
		int dy = ty - y;
		int len = Random.sqrt(dx * dx + dy * dy);
		int speed = speeds[type - 6];
		// Pixels per second into 21.11 per millisecond. With speed 40 and a 30, 40 offset (length
		// 50), speedX = 30 * 40 * 2048 / 50 / 1000 = 49.
		speedX = dx * speed * 2048 / len / 1000;
		speedY = dy * speed * 2048 / len / 1000;
		if (sprite != null && dx != 0)
		{
			// Mirrored when walking right.
			sprite.transform = dx > 0 ? 2 : 0;
		}
	}

	public void update(long elapsedMs)
	{
		long ms = Math.min(elapsedMs, MAX_STEP);
		// Without taps, an open cage loses one step every 2000 ms.
		if (taps > 0 && !grabbed)
		{
			decayMs += ms;
			if (decayMs >= DECAY_MS)
			{
				decayMs = 0;
				taps--;
			}
		}
		if (!grabbed)
		{
			moveTo((int) (fx + speedX * ms), (int) (fy + speedY * ms));
			if (sprite != null)
			{
				sprite.update(ms);
			}
		}
		if (!grabbed && !escaping)
		{
			stayMs += ms;
			turnMs -= ms;
			if (stayMs >= STAY_MS)
			{
				escape();
			}
			else
			{
				// The && skips clampToArea while the predator is still above the area's top.
				boolean hitEdge = y > (area[1] >> 11) && clampToArea();
				if (y <= area[1] >> 11)
				{
					// still coming in over the top edge
					moveTo(fx, Math.max(fy, area[1] - (height << 11)));
					// While entering, touching a side counts as hitting an edge and picks a new
					// walk.
					hitEdge = fx != Math.max(area[0], Math.min(fx, area[2] - (width << 11)));
					moveTo(Math.max(area[0], Math.min(fx, area[2] - (width << 11))), fy);
				}
				if (hitEdge || turnMs <= 0)
				{
					// Picks a new random goal inside the area after its timer runs out or on an
					// edge hit.
					turnMs = 2000 + Random.next() % 2500;
					// Math.max(1, ...) keeps the modulus non-zero when the predator barely fits
					// the area.
					int w = Math.max(1, (area[2] - area[0] >> 11) - width);
					int h = Math.max(1, (area[3] - area[1] >> 11) - height);
					aim((area[0] >> 11) + Random.next() % w, (area[1] >> 11) + Random.next() % h);
				}
			}
		}
		posY = y;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		if (cage != null && (taps > 0 || grabbed))
		{
			// The open steps use frames 0 to CAGE_FRAMES - 2, and the shut frame shows only when
			// grabbed. With 5 taps needed, 3 taps show frame 3 * 3 / 5 = 1.
			cage.setFrame(grabbed ? CAGE_FRAMES - 1 : Math.min(CAGE_FRAMES - 2, taps * (CAGE_FRAMES - 1) / tapsNeeded));
			cage.setPosition(x + (width - cage.width) / 2, y + height - cage.height);
			cage.paint(g);
		}
	}

	/**
	 * Each tap closes the cage a step; a shut cage goes to the warehouse when it has room.
	 */
	public boolean onPointerClick(int px, int py)
	{
		if (!contains(px, py))
		{
			return false;
		}
		if (!grabbed)
		{
			taps++;
			decayMs = 0;
			if (taps >= tapsNeeded)
			{
				grabbed = true;
				// Caging cancels an escape already under way.
				escaping = false;
				ramp = false;
				speedX = 0;
				speedY = 0;
			}
		}
		// This runs on the closing tap and on every later tap of a shut cage.
		if (grabbed)
		{
			GameScreen screen = (GameScreen) owner;
			int[] center = getCenter();
			screen.collectCage(id, center[0] - screen.goodsSprite.width / 2, center[1] - screen.goodsSprite.height / 2,
					PointerListener.cageItems[type]);
		}
		return true;
	}
}
