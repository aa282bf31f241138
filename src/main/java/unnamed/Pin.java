package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Base of the level entities: bounds, sprite, shadow and the field they move in. */
public class Pin extends Element
{
	/** Longest step of one update, so a slow frame does not jump across the field. */
	protected static final int MAX_STEP = 100;
	/** The last field given to any entity (x1, y1, x2, y2 in 21.11). */
	protected static int[] field;

	public Sprite sprite;
	public Image shadow;
	public Image icon;
	/** Top-left corner in 21.11 fixed point. */
	protected int fx;
	protected int fy;
	/** The field this entity keeps to (x1, y1, x2, y2 in 21.11), or null. */
	protected int[] area;
	/** The point a wandering entity walks to, or null. */
	protected int[] wanderTarget;
	/** Milliseconds a wandering entity still rests. */
	protected int restMs;

	public Pin(int id)
	{
		super(id);
	}

	public void setBounds(int[] bounds)
	{
		super.setBounds(bounds);
		// The fixed-point position follows the new bounds, so x 10 becomes 20480.
		fx = x << 11;
		fy = y << 11;
	}

	public void setPosition(int px, int py)
	{
		super.setPosition(px, py);
		fx = px << 11;
		fy = py << 11;
	}

	public void setSprite(Sprite s)
	{
		sprite = s;
	}

	public void setArea(int[] region)
	{
		area = region;
		// field always holds the region given last, whichever entity it was.
		field = region;
	}

	/**
	 * Top-left corner {x, y}.
	 */
	public int[] getPosition()
	{
		return new int[] {
			x, y
		};
	}

	public int[] getCenter()
	{
		return new int[] {
			x + width / 2, y + height / 2
		};
	}

	/**
	 * Tells whether the rectangle overlaps the entity.
	 */
	public boolean intersects(int rx, int ry, int rw, int rh)
	{
		return rx < x + width && rx + rw > x && ry < y + height && ry + rh > y;
	}

	/**
	 * Distance from the top-left corner to the point.
	 */
	public int distanceTo(int px, int py)
	{
		int dx = px - x;
		int dy = py - y;
		// Measured from the top-left corner, not the centre.
		return Random.sqrt(dx * dx + dy * dy);
	}

	public void paint(Graphics g)
	{
		if (shadow != null)
		{
			// The shadow is centred under the entity, with a third of its height below the bottom
			// edge.
			g.drawImage(shadow, x + (width - shadow.getWidth()) / 2, y + height - shadow.getHeight() * 2 / 3, 0);
		}
		if (sprite != null)
		{
			sprite.setPosition(x, y);
			sprite.paint(g);
		}
	}

	/**
	 * Puts the top-left corner at the 21.11 point.
	 */
	protected void moveTo(int nx, int ny)
	{
		fx = nx;
		fy = ny;
		// Pixels are the fixed-point values shifted down, rounding towards minus infinity.
		x = fx >> 11;
		y = fy >> 11;
	}

	/**
	 * Keeps the entity inside its area.
	 */
	protected boolean clampToArea()
	{
		if (area == null)
		{
			return false;
		}
		// The size is taken off the right and bottom limits so the whole entity stays inside. An
		// area smaller than the entity puts it at the area's left or top.
		int nx = Math.max(area[0], Math.min(fx, area[2] - (width << 11)));
		int ny = Math.max(area[1], Math.min(fy, area[3] - (height << 11)));
		boolean clamped = nx != fx || ny != fy;
		moveTo(nx, ny);
		return clamped;
	}

	/**
	 * A top-left point {x, y} (pixels) for the entity inside its area, near the given one.
	 */
	protected int[] fitArea(int px, int py)
	{
		if (area == null)
		{
			return new int[] {
				px, py
			};
		}
		return new int[] {
			Math.max(area[0] >> 11, Math.min(px, (area[2] >> 11) - width)),
			Math.max(area[1] >> 11, Math.min(py, (area[3] >> 11) - height))
		};
	}

	/**
	 * Walks the top-left corner towards the pixel point at speed pixels a second. Returns true
	 * once there.
	 */
	protected boolean stepTo(int tx, int ty, int speed, long ms)
	{
		// Long arithmetic keeps the shifted target from overflowing an int.
		long dx = ((long) tx << 11) - fx;
		long dy = ((long) ty << 11) - fy;
		int dist = Random.sqrt((int) ((dx >> 11) * (dx >> 11) + (dy >> 11) * (dy >> 11)));
		// Speed 110 over 100 ms gives 11 pixels, 22528 in fixed point.
		long step = ((long) speed * ms << 11) / 1000L;
		// The sprite turns only for more than a pixel of horizontal distance, so a vertical walk
		// keeps its facing.
		if (dx > 2048 && sprite != null)
		{
			sprite.transform = 2;
		}
		else if (dx < -2048 && sprite != null)
		{
			sprite.transform = 0;
		}
		// Arrival also covers a distance of 0, so the division below never has a zero divisor.
		if (((long) dist << 11) <= step)
		{
			moveTo(tx << 11, ty << 11);
			return true;
		}
		// The entity moves step along the line. The distance is a whole-pixel root, so the step
		// length is approximate.
		moveTo((int) (fx + dx * step / ((long) dist << 11)), (int) (fy + dy * step / ((long) dist << 11)));
		return false;
	}

	/**
	 * Walks to random points of the area with rests between them. Returns true while walking.
	 */
	protected boolean wander(long ms, int speed)
	{
		if (restMs > 0)
		{
			restMs -= ms;
			return false;
		}
		if (wanderTarget == null)
		{
			if (area == null)
			{
				return false;
			}
			// The ranges are at least 1, so the modulo below never divides by zero.
			int w = Math.max(1, (area[2] - area[0] >> 11) - width);
			int h = Math.max(1, (area[3] - area[1] >> 11) - height);
			wanderTarget = new int[] {
				(area[0] >> 11) + Random.next() % w, (area[1] >> 11) + Random.next() % h
			};
		}
		if (stepTo(wanderTarget[0], wanderTarget[1], speed, ms))
		{
			wanderTarget = null;
			// restMs may run below zero during the rest, and wander then picks a new point.
			restMs = 1000 + Random.next() % 2500;
			return false;
		}
		return true;
	}

	/**
	 * Slides by a 2048-long direction at speed pixels a second and stays inside the area.
	 */
	protected void slide(int vx, int vy, int speed, long ms)
	{
		// A direction of 2048 is one unit. Speed 40 for 100 ms moves 8192, which is 4 pixels.
		moveTo((int) (fx + (long) vx * speed * ms / 1000L), (int) (fy + (long) vy * speed * ms / 1000L));
		clampToArea();
	}
}
