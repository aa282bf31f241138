package unnamed;

/** The cat (kind 5): walks to a product lying on the field and collects it. */
public class Enemy extends Pin
{
	private static final int PUSH_MS = 300;

	public int type = 5;
	public boolean dead = false;
	public boolean grabbed = false;
	private Shot target;
	private int pushMs = 0;
	private int pushX;
	private int pushY;

	public Enemy(int id)
	{
		super(id);
	}

	public void setTarget(Shot s)
	{
		target = s;
	}

	public boolean hasTarget()
	{
		return target != null;
	}

	public void dropTarget(int shotId)
	{
		if (target != null && target.id == shotId)
		{
			target = null;
		}
	}

	/**
	 * Knocks the cat along a 2048-long direction.
	 */
	public void push(int vx, int vy)
	{
		pushX = vx;
		pushY = vy;
		pushMs = PUSH_MS;
	}

	public void update(long elapsedMs)
	{
		// Capping the step keeps a long frame from moving the cat far in one jump.
		long ms = Math.min(elapsedMs, MAX_STEP);
		boolean walking = false;
		if (pushMs > 0)
		{
			// A push overrides walking; pushMs may end below zero, which also ends it.
			pushMs -= ms;
			slide(pushX, pushY, 200, ms);
		}
		else if (target != null)
		{
			walking = true;
			// Only a product in state 0 is approached; otherwise the cat waits and keeps its
			// target.
			if (target.state == 0)
			{
				int[] center = target.getCenter();
				// The goal centres the cat on the product, adjusted by fitArea.
				int[] goal = fitArea(center[0] - width / 2, center[1] - height / 2);
				if (stepTo(goal[0], goal[1], 70, ms))
				{
					Shot s = target;
					((GameScreen) owner).collectShot(s.id);
					// the warehouse had no room: leave the product to others
					if (target == s)
					{
						s.claimed = false;
						target = null;
						restMs = 3000;
					}
				}
			}
		}
		else
		{
			walking = wander(ms, 35);
		}
		// The animation only advances while walking; a pushed or resting cat keeps its frame.
		if (walking && sprite != null)
		{
			sprite.update(ms);
		}
	}
}
