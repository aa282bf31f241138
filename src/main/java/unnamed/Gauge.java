package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box: the string textId (or text when set) wrapped to its width and centred vertically.
 */
public class Gauge extends Element
{
	public int textId = -1;
	// Shown instead of the string textId when not null
	public String text;
	// 0 centred, 1 left, 2 right
	public int align = 1;
	private int font = 0;
	private int padH = 0;
	private int padV = 0;

	public Gauge(int id)
	{
		super(id);
	}

	public void setFont(int font)
	{
		this.font = font;
	}

	/**
	 * Sets the inner margin: h on the left and right, v at the top and bottom.
	 */
	public void setPadding(int h, int v)
	{
		padH = h;
		padV = v;
	}

	public void paint(Graphics g)
	{
		String shown = text != null ? text : GameScene.getString(textId);
		if (shown.length() == 0)
			return;
		Fonts fonts = Fonts.get(-1);
		Vector lines = fonts.wrap(font, shown, width - 2 * padH);
		int lineHeight = fonts.getLineHeight(font);
		int glyphHeight = fonts.getHeight(font);
		// The block of lines is centred in the box. For example, height 100 with 3 lines of 20
		// gives a top 20 below y.
		int top = y + (height - lines.size() * lineHeight) / 2;
		// A block taller than the box does not move up past the top padding. It starts there and
		// runs past the bottom instead.
		if (top < y + padV)
			top = y + padV;
		int lineX = x + width / 2;
		if (align == 1)
			lineX = x + padH;
		else if (align == 2)
			lineX = x + width - padH;
		int i = -1;
		while (++i < lines.size())
		{
			// The y passed for each line is its top plus (lineHeight + glyphHeight) / 2. Line
			// height 20 and glyph height 14 give 17.
			fonts.draw(g, font, (String) lines.elementAt(i), lineX, top + i * lineHeight + (lineHeight + glyphHeight) / 2, align);
		}
	}
}
