/*
 * The dog's per-frame logic: each update caps the elapsed time at MAX_STEP and counts down the
 * retry wait. With a target it walks at 110 pixels a second towards the target's centre and asks
 * GameScreen to collect it. With no target it wanders at 40, and its sprite animates only while it
 * walks.
 */
package unnamed;

/** The dog (kind 4): runs to a predator and catches it, else wanders. */
public class Mine extends Pin
{
	/** Milliseconds the dog waits before it tries again when the warehouse had no room. */
	private static final int RETRY_MS = 3000;

	public int type = 4;
	private Wave target;
	private int retryMs = 0;

	public Mine(int id)
	{
		super(id);
	}

	public void setTarget(Wave w)
	{
		target = w;
	}

	public boolean hasTarget()
	{
		return target != null;
	}

	public void dropTarget(int waveId)
	{
		if (target != null && target.id == waveId)
		{
			target = null;
		}
	}

	public void update(long elapsedMs)
	{
		long ms = Math.min(elapsedMs, MAX_STEP);
		boolean walking;
		if (retryMs > 0)
		{
			retryMs -= ms;
		}
		if (target != null)
		{
			int[] center = target.getCenter();
			// Top-left that puts the dog's centre on the target's centre, pulled inside its area.
			int[] goal = fitArea(center[0] - width / 2, center[1] - height / 2);
			boolean there = stepTo(goal[0], goal[1], 110, ms);
			walking = !there;
			if ((there || target.intersects(x + width / 2, y + height / 2, 1, 1)) && retryMs <= 0)
			{
				Wave w = target;
				int bw = ((GameScreen) owner).goodsSprite.width;
				int bh = ((GameScreen) owner).goodsSprite.height;
				((GameScreen) owner).collectCage(w.id, center[0] - bw / 2, center[1] - bh / 2, PointerListener.cageItems[w.type]);
				// If the call left the same target set, the catch did not happen, so the dog waits
				// RETRY_MS before trying again.
				if (target == w)
				{
					retryMs = RETRY_MS;
				}
			}
		}
		else
		{
			walking = wander(ms, 40);
		}
		if (walking && sprite != null)
		{
			sprite.update(ms);
		}
	}
}
