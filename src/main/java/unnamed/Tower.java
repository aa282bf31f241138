package unnamed;

import javax.microedition.lcdui.Graphics;

/** A farm animal (kinds 0-3): wanders, eats grass when hungry, lays its product, starves without grass. */
public class Tower extends Pin
{
	/** Goal counter index of each animal kind, by tier. */
	public static int[][] goalCounters = {
		{
			26
		}, {
			27
		}, {
			28
		}, {
			29
		}
	};
	/** Column of goalCounters in use. */
	public static int tier = 0;
	/** Product (item kind) each animal lays. */
	public static final int[] products = {
		0, 1, 2, 3
	};
	/** Seconds from eating to laying, by kind. */
	private static final int[] layTimes = {
		5, 7, 9, 11
	};
	/** Milliseconds an animal stays hungry before it dies. */
	private static final int STARVE_MS = 45000;
	/** Milliseconds of the last hungry stretch in which the hunger icon blinks. */
	private static final int WARN_MS = 12000;
	private static final int EAT_MS = 1500;
	private static final int PUSH_MS = 300;

	public int type;
	public boolean dead = false;
	public boolean grabbed = false;
	private Bullet target;
	private boolean hungry = false;
	private int hungerMs = 0;
	private int layMs = 0;
	private int eatMs = 0;
	private int askMs = 0;
	private int pushMs = 0;
	private int pushX;
	private int pushY;

	public Tower(int id, int kind)
	{
		super(id);
		type = kind;
		hungry = true;
		// Every new animal counts towards its kind's goal at the current tier.
		GameScreen.addCount(goalCounters[kind][tier], 1);
	}

	/**
	 * Knocks the animal along a 2048-long direction.
	 */
	public void push(int vx, int vy)
	{
		pushX = vx;
		pushY = vy;
		pushMs = PUSH_MS;
		eatMs = 0;
	}

	public void setTarget(Bullet b)
	{
		target = b;
	}

	public void clearTarget(int bulletId)
	{
		if (target != null && target.id == bulletId)
		{
			target = null;
			eatMs = 0;
		}
	}

	public void update(long elapsedMs)
	{
		// Capping the step keeps one long frame from moving or ageing the animal in a single jump.
		long ms = Math.min(elapsedMs, MAX_STEP);
		GameScreen screen = (GameScreen) owner;
		boolean walking = false;
		// Priority runs push, then eating, then walking to the target, then wandering. A push also
		// zeroes eatMs and so breaks off a meal.
		if (pushMs > 0)
		{
			pushMs -= ms;
			slide(pushX, pushY, 200, ms);
		}
		else if (eatMs > 0)
		{
			eatMs -= ms;
			if (eatMs <= 0)
			{
				// clearTarget zeroes eatMs along with the target, so a finishing meal still has
				// its bullet here.
				int bulletId = target.id;
				target = null;
				hungry = false;
				hungerMs = 0;
				// Seconds to milliseconds: kind 2 lays after 9000 ms.
				layMs = layTimes[type] * 1000;
				screen.removeBullet(bulletId);
			}
		}
		else if (target != null)
		{
			int[] center = target.getCenter();
			int[] goal = fitArea(center[0] - width / 2, center[1] - height / 2);
			walking = true;
			if (stepTo(goal[0], goal[1], 45, ms))
			{
				eatMs = EAT_MS;
			}
		}
		else
		{
			walking = wander(ms, 25);
		}
		if (walking && sprite != null)
		{
			sprite.update(ms);
		}
		if (layMs > 0)
		{
			layMs -= ms;
			if (layMs <= 0)
			{
				int bw = screen.goodsSprite.width;
				int bh = screen.goodsSprite.height;
				// The product is centred under the animal, with its bottom on the animal's bottom
				// edge.
				screen.addShot(products[type], x + (width - bw) / 2, y + height - bh, 0);
				hungry = true;
				hungerMs = 0;
			}
		}
		// Hunger doesn't grow during a meal. It kills after 45000 ms of hunger in total.
		if (hungry && eatMs <= 0)
		{
			hungerMs += ms;
			if (hungerMs >= STARVE_MS)
			{
				dead = true;
				screen.removeEntity(1, type, id);
				return;
			}
			if (target == null)
			{
				// askMs starts at 0, so the first request for grass goes out at once, then at most
				// every 500 ms while no target is set.
				askMs -= ms;
				if (askMs <= 0)
				{
					askMs = 500;
					screen.assignBullet(id);
				}
			}
		}
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// the hunger icon, blinking when the animal is about to starve
		if (hungry && icon != null && (hungerMs < STARVE_MS - WARN_MS || hungerMs / 250 % 2 == 0))
		{
			g.drawImage(icon, x + (width - icon.getWidth()) / 2, y - icon.getHeight(), 0);
		}
	}
}
