package unnamed;

/** Shared random numbers and an integer square root for the level. */
public final class Random
{
	private static java.util.Random generator = new java.util.Random();

	/**
	 * Returns a random number of 0 or more.
	 */
	public static int next()
	{
		// The unsigned shift clears the sign bit, so results run from 0 to Integer.MAX_VALUE.
		return generator.nextInt() >>> 1;
	}

	/**
	 * Integer square root; at least 1, since callers divide by it.
	 */
	public static int sqrt(int n)
	{
		int root = n > 0 ? (int) Math.sqrt(n) : 0;
		return root < 1 ? 1 : root;
	}
}
