package unnamed;

/** A patch of grass planted by a tap; it grows through its frames and animals eat it. */
public class Bullet extends Pin
{
	/** Last frame of the grass sheet: the grown patch. */
	public static final int GROWN_FRAME = 3;
	/** Milliseconds per growth frame. */
	private static final int GROW_MS = 250;

	private int ageMs = 0;

	public Bullet(int id)
	{
		super(id);
	}

	public void update(long elapsedMs)
	{
		// Age stops growing at 750 ms (3 x 250), so the frame stays at 3 however long the patch
		// lives.
		if (ageMs < GROWN_FRAME * GROW_MS)
		{
			ageMs += (int) elapsedMs;
		}
		if (sprite != null)
		{
			sprite.setFrame(Math.min(GROWN_FRAME, ageMs / GROW_MS));
		}
	}
}
