package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A product or good. States: 0 lying on the field, 1 flying to the warehouse, 2 stored, 3 flying
 * from the warehouse to a workshop, 4 pushed by a predator, 5 dropped by the plane.
 */
public class Shot extends Pin
{
	/** Milliseconds a product lies on the field before it spoils. */
	private static final int LIFE_MS = 20000;
	/** Milliseconds of the end of its life in which it blinks. */
	private static final int BLINK_MS = 5000;
	private static final int FLY_SPEED = 420;
	private static final int SLIDE_MS = 350;
	private static final int FALL_SPEED = 220;
	/** Extra pixels around the product that still count as a tap on it. */
	private static final int TAP_MARGIN = 8;

	public int itemType;
	public int state;
	/** Id of the workshop a state-3 shot flies to, or -1. */
	public int unitId = -1;
	public boolean claimed = false;
	private int[] target;
	private int dirX;
	private int dirY;
	/** Wait before the flight, 21.11 seconds. */
	private int delay;
	/**
	 * Milliseconds spent lying on the field, counted from setState(0).
	 */
	private int lifeMs;
	private int slideMs;
	/** Pixels above its place a dropped good still is. */
	private int fallPx;

	public Shot(int id, int itemType)
	{
		super(id);
		this.itemType = itemType;
	}

	public void setSprite(Sprite s)
	{
		super.setSprite(s);
		s.setFrame(itemType);
	}

	/**
	 * Sends the shot to target {x, y, w, h} (for state 1 and 3), or along the 2048-long
	 * direction vx, vy (state 4), after delay (21.11 seconds).
	 */
	public void launch(int[] target, int unitId, int vx, int vy, int delay)
	{
		this.target = target;
		this.unitId = unitId;
		dirX = vx;
		dirY = vy;
		this.delay = delay;
		slideMs = SLIDE_MS;
	}

	public void setState(int s)
	{
		state = s;
		if (s == 0)
		{
			lifeMs = 0;
		}
		else if (s == 5)
		{
			// Starts height pixels above y, since paint draws at y - fallPx.
			fallPx = y + height;
		}
	}

	public void setOrigin(int px, int py)
	{
		setPosition(px, py);
	}

	/**
	 * Goods bought with gold (kinds 16 and up).
	 */
	public boolean isBonus()
	{
		return itemType >= 16;
	}

	public void update(long elapsedMs)
	{
		// Capping the step keeps a long pause from moving the shot in one jump.
		long ms = Math.min(elapsedMs, MAX_STEP);
		GameScreen screen = (GameScreen) owner;
		switch (state)
		{
			case 0:
				lifeMs += ms;
				// Bonus goods never spoil.
				if (!isBonus() && lifeMs >= LIFE_MS)
				{
					screen.removeEntity(0, -1, id);
				}
				break;
			case 1:
			case 3:
				if (delay > 0)
				{
					// Converts milliseconds to seconds with 11 fraction bits. For example, 500 ms
					// takes 1024 off.
					delay -= (int) ((ms << 11) / 1000L);
					break;
				}
				if (stepTo(target[0], target[1], FLY_SPEED, ms))
				{
					// A state-1 shot reports -1, and a state-3 shot reports its workshop.
					screen.onShotDone(id, state == 1 ? -1 : unitId);
				}
				break;
			case 4:
				slideMs -= ms;
				// fx and fy carry 11 fraction bits, and the 2048-long direction moves 150 pixels
				// per second. For example, dirX 2048 over 100 ms gives 30720, which is 15 px. The
				// long cast keeps the product from overflowing.
				moveTo((int) (fx + (long) dirX * 150 * ms / 1000L), (int) (fy + (long) dirY * 150 * ms / 1000L));
				if (field != null)
				{
					// The field bounds carry 11 fraction bits and x, y are whole pixels, so the
					// clamped result is shifted back.
					int[] fit = fitField(x, y);
					moveTo(fit[0] << 11, fit[1] << 11);
				}
				if (slideMs <= 0)
				{
					setState(0);
				}
				break;
			case 5:
				// Integer pixels per step. For example, 16 ms drops 220 * 16 / 1000 = 3.
				fallPx -= (int) (FALL_SPEED * ms / 1000L);
				if (fallPx <= 0)
				{
					fallPx = 0;
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private int[] fitField(int px, int py)
	{
		return new int[] {
			Math.max(field[0] >> 11, Math.min(px, (field[2] >> 11) - width)),
			Math.max(field[1] >> 11, Math.min(py, (field[3] >> 11) - height))
		};
	}

	public void paint(Graphics g)
	{
		// Stored shots, and shots still waiting to leave the warehouse, are not drawn.
		if (state == 2 || state == 3 && delay > 0)
		{
			return;
		}
		// In the last 5 seconds a spoiling product is hidden for alternate 200 ms spans.
		if (state == 0 && !isBonus() && LIFE_MS - lifeMs < BLINK_MS && lifeMs / 200 % 2 == 0)
		{
			return;
		}
		if (shadow != null && (state == 0 || state == 4 || state == 5))
		{
			g.drawImage(shadow, x + (width - shadow.getWidth()) / 2, y + height - shadow.getHeight() * 2 / 3, 0);
		}
		if (sprite != null)
		{
			sprite.setPosition(x, y - fallPx);
			sprite.paint(g);
		}
		if (state == 5 && icon != null)
		{
			g.drawImage(icon, x + (width - icon.getWidth()) / 2, y - fallPx - icon.getHeight(), 0);
		}
	}

	/**
	 * A tap on a product lying on the field collects it.
	 */
	public boolean onPointerDown(int px, int py)
	{
		if (state == 0 && px >= x - TAP_MARGIN && py >= y - TAP_MARGIN && px < x + width + TAP_MARGIN
				&& py < y + height + TAP_MARGIN)
		{
			((GameScreen) owner).collectShot(id);
			return true;
		}
		return false;
	}
}
