package unnamed;

/**
 * Animals that fit in one truck slot, read from group 0 resource 0.
 */
public final class DataTable
{
	/** Animals per truck slot: [animal 0-3][column]. */
	public static int[][] capacities;
	/** The column of capacities in use. */
	public static int currentLevel = 0;

	/**
	 * Reads the table: byte column in use, byte rows, byte columns, then rows x columns shorts.
	 */
	static void load(byte[] data)
	{
		// Header bytes are signed, so a value above 127 reads as negative.
		currentLevel = data[0];
		int rows = data[1];
		int columns = data[2];
		capacities = new int[rows][columns];
		int at = 3;
		int row = -1;
		while (++row < rows)
		{
			int column = -1;
			while (++column < columns)
			{
				// Big-endian signed short; bytes 0x01 0x2C give 300 and 0xFF 0xFF give -1.
				capacities[row][column] = (short) ((data[at] & 0xFF) << 8 | data[at + 1] & 0xFF);
				at += 2;
			}
		}
	}
}
