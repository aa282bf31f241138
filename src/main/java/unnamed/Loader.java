package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads resource packs (an int count, count entries of int id, offset, length, then the data) and string files.
 */
public final class Loader
{
	private static String currentFile = null;
	private static byte[] data = null;
	private static int[] ids = new int[0];
	private static int[] offsets = new int[0];
	private static int[] lengths = new int[0];

	/**
	 * Makes the pack current; reading the pack already open does nothing. A pack that cannot be
	 * read leaves no pack open.
	 */
	public static void open(String fileName)
	{
		if (fileName.equals(currentFile))
			return;
		// Everything is cleared before reading, so a failed read leaves no pack and find throws
		// for every id.
		currentFile = null;
		data = null;
		ids = new int[0];
		offsets = new int[0];
		lengths = new int[0];
		try
		{
			byte[] bytes = readResource("/" + fileName);
			int count = readInt(bytes, 0);
			ids = new int[count];
			offsets = new int[count];
			lengths = new int[count];
			int index = -1;
			while (++index < count)
			{
				// Each entry takes 12 bytes after the 4-byte count, so entry 2 reads at bytes 28,
				// 32 and 36.
				ids[index] = readInt(bytes, 4 + index * 12);
				offsets[index] = readInt(bytes, 8 + index * 12);
				lengths[index] = readInt(bytes, 12 + index * 12);
			}
			// Data and name are set only once the whole table has been read.
			data = bytes;
			currentFile = fileName;
		}
		catch (IOException ex) {}
	}

	/** Returns a copy of the data of entry id in the current pack. */
	public static byte[] readBytes(int id)
	{
		// find throws IllegalArgumentException for an id missing from the pack, or when no pack is
		// open.
		int index = find(id);
		byte[] bytes = new byte[lengths[index]];
		System.arraycopy(data, offsets[index], bytes, 0, lengths[index]);
		return bytes;
	}

	/** Decodes entry id of the current pack as an image. */
	public static Image readImage(int id)
	{
		int index = find(id);
		return Image.createImage(data, offsets[index], lengths[index]);
	}

	/**
	 * Reads the string file "/" + name, one string per line; line n becomes element first + n.
	 */
	public static String[] readStrings(String name, int first, String encoding) throws IOException
	{
		String text = new String(readResource("/" + name), encoding);
		// n newlines make n + 1 strings, so a final newline gives a last empty string.
		int count = 1;
		int index = -1;
		while ((index = text.indexOf('\n', index + 1)) != -1)
		{
			count++;
		}
		String[] strings = new String[first + count];
		int start = 0;
		index = -1;
		while (++index < count)
		{
			int end = text.indexOf('\n', start);
			if (end == -1)
				end = text.length();
			int stop = end;
			// A CR before the LF is dropped, so CRLF files give the same strings.
			if ((stop > start) && (text.charAt(stop - 1) == '\r'))
				stop--;
			strings[first + index] = text.substring(start, stop);
			start = end + 1;
		}
		index = -1;
		// Slots below first are filled with empty strings.
		while (++index < first)
		{
			strings[index] = "";
		}
		return strings;
	}

	private static int find(int id)
	{
		int index = -1;
		while (++index < ids.length)
		{
			if (ids[index] == id)
				return index;
		}
		throw new IllegalArgumentException("no resource " + id + " in " + currentFile);
	}

	private static int readInt(byte[] bytes, int at)
	{
		// Big-endian: the first byte is the highest.
		return (bytes[at] & 0xFF) << 24 | (bytes[at + 1] & 0xFF) << 16 | (bytes[at + 2] & 0xFF) << 8 | bytes[at + 3] & 0xFF;
	}

	private static byte[] readResource(String path) throws IOException
	{
		InputStream stream = Loader.class.getResourceAsStream(path);
		// A missing resource becomes an IOException, which open swallows.
		if (stream == null)
			throw new IOException(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[4096];
			int read;
			while ((read = stream.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		finally
		{
			stream.close();
		}
		return out.toByteArray();
	}
}
