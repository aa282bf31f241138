package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bitmap fonts: five glyph sets cut from glyph sheets, drawn with the line bottom at y.
 */
public final class Fonts
{
	private static Fonts instance;
	private Image[] sheets = new Image[5];
	// Per set: glyph index by character, and x, y, width, height of each glyph in the sheet
	private Hashtable[] indexes = new Hashtable[5];
	private int[][][] glyphs = new int[5][][];
	private int[] spacings = new int[5];
	private int[] lineHeights = new int[5];
	private int[] heights = new int[5];

	/**
	 * The one font store; the argument is not used.
	 */
	public static Fonts get(int ignored)
	{
		// Created on first use and shared by every caller.
		if (instance == null)
			instance = new Fonts();
		return instance;
	}

	/**
	 * Reads the glyph table of a set: a short count, then per glyph a char, short x, short y, byte
	 * width and byte height.
	 */
	public void setGlyphs(int set, Image sheet, byte[] data, byte spacing, byte lineHeight)
	{
		sheets[set] = sheet;
		spacings[set] = spacing;
		lineHeights[set] = lineHeight;
		Hashtable index = new Hashtable();
		int[][] table = new int[0][];
		int tallest = 0;
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			// Count, coordinates and chars are big-endian; each char takes two bytes.
			int count = stream.readShort();
			table = new int[count][4];
			int i = -1;
			while (++i < count)
			{
				char c = stream.readChar();
				table[i][0] = stream.readShort();
				table[i][1] = stream.readShort();
				table[i][2] = stream.readUnsignedByte();
				table[i][3] = stream.readUnsignedByte();
				if (table[i][3] > tallest)
					tallest = table[i][3];
				// A repeated character maps to its later glyph.
				index.put(new Character(c), new Integer(i));
			}
		}
		catch (IOException ex) {}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException ex) {}
		}
		indexes[set] = index;
		glyphs[set] = table;
		// The tallest glyph sets the height, and draw puts every glyph's top that far above y.
		heights[set] = tallest;
	}

	/**
	 * Glyph height of a set (its tallest glyph).
	 */
	public int getHeight(int set)
	{
		return heights[set];
	}

	/**
	 * Line height of a set as given to setGlyphs.
	 */
	public int getLineHeight(int set)
	{
		return lineHeights[set];
	}

	private int[] glyph(int set, char c)
	{
		if (indexes[set] == null)
			return null;
		Integer index = (Integer) indexes[set].get(new Character(c));
		return index == null ? null : glyphs[set][index.intValue()];
	}

	/**
	 * Advance of one character: its glyph width, or a space width (line height / 3) for a
	 * character the set lacks, plus the spacing.
	 */
	private int advance(int set, char c)
	{
		int[] glyph = glyph(set, c);
		// With line height 24 and spacing 2, a missing character advances 10.
		return (glyph == null ? lineHeights[set] / 3 : glyph[2]) + spacings[set];
	}

	public int stringWidth(String text, int set)
	{
		int width = 0;
		int length = text.length();
		int i = -1;
		while (++i < length)
		{
			width += advance(set, text.charAt(i));
		}
		// The spacing after the last character is dropped; glyphs 10 and 12 wide with spacing 2
		// measure 12 + 14 - 2 = 24.
		return length > 0 ? width - spacings[set] : 0;
	}

	/**
	 * Splits text into lines no wider than width, at spaces and at '\n'. A word wider than width
	 * stays whole on its own line.
	 */
	public Vector wrap(int set, String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			// Each '\n' starts a paragraph; a trailing '\n' adds one empty line.
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			wrapParagraph(set, text.substring(start, end), width, lines);
			if (end >= text.length())
				break;
			start = end + 1;
		}
		return lines;
	}

	private void wrapParagraph(int set, String paragraph, int width, Vector lines)
	{
		String line = null;
		int length = paragraph.length();
		int position = 0;
		// Runs to length inclusive so the last word is read; repeated spaces give empty words,
		// which are skipped.
		while (position <= length)
		{
			int space = paragraph.indexOf(' ', position);
			if (space < 0)
				space = length;
			String word = paragraph.substring(position, space);
			position = space + 1;
			if (word.length() == 0)
				continue;
			if (line == null)
				line = word;
			else if (stringWidth(line + " " + word, set) <= width)
				line = line + " " + word;
			else
			{
				lines.addElement(line);
				line = word;
			}
		}
		// An empty paragraph still adds an empty line.
		lines.addElement(line == null ? "" : line);
	}

	/**
	 * Draws text with the line bottom at y; anchor 0 or 3 centres it on x, 1 starts it at x, 2
	 * ends it at x.
	 */
	public void draw(Graphics g, int set, String text, int x, int y, int anchor)
	{
		// A set with no sheet draws nothing.
		if (sheets[set] == null)
			return;
		int left = x;
		if ((anchor == 0) || (anchor == 3))
			left = x - stringWidth(text, set) / 2;
		else if (anchor == 2)
			left = x - stringWidth(text, set);
		int top = y - heights[set];
		int length = text.length();
		int i = -1;
		while (++i < length)
		{
			char c = text.charAt(i);
			int[] glyph = glyph(set, c);
			// A zero-size glyph, such as a space, only advances.
			if ((glyph != null) && (glyph[2] > 0) && (glyph[3] > 0))
				g.drawRegion(sheets[set], glyph[0], glyph[1], glyph[2], glyph[3], 0, left, top, Graphics.TOP | Graphics.LEFT);
			left += advance(set, c);
		}
	}
}
