package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A skinned button: one frame of its skin per state and a centred text when it has one.
 */
public class Button extends Element
{
	public String text;
	public int textId;
	public boolean multiline = false;
	public byte style;
	// Pressing does not change the frame
	public boolean fixed = false;
	private int font;
	private Image skin;
	private byte[] stateFrames;
	private int frameWidth;
	private int frameHeight;
	// 0 normal, 1 pressed, 2 dimmed, 3 selected; setState may set any index
	private int state = 0;
	private boolean pressed = false;
	private boolean selected = false;
	private boolean dimmed = false;
	// Frames stretched to the current width, built on first use
	private Image[] stretched;
	private int stretchedWidth = -1;

	public Button(int id, int textId, byte style, int font)
	{
		super(id);
		this.textId = textId;
		this.style = style;
		this.font = font;
	}

	/**
	 * Copies the skin, bounds, font and text of template.
	 */
	public Button(Button template, int id, int textId, byte style)
	{
		this(id, textId, style, template.font);
		skin = template.skin;
		stateFrames = template.stateFrames;
		frameWidth = template.frameWidth;
		frameHeight = template.frameHeight;
		text = template.text;
		multiline = template.multiline;
		fixed = template.fixed;
		x = template.x;
		y = template.y;
		width = template.width;
		height = template.height;
	}

	public void setFont(int font)
	{
		this.font = font;
	}

	/**
	 * img holds frameCount frames stacked vertically; the frame drawn is stateFrames[state]. An
	 * unset width or height takes the frame size.
	 */
	public void setSkin(Image img, byte[] stateFrames, byte frameCount)
	{
		skin = img;
		this.stateFrames = stateFrames;
		frameWidth = img.getWidth();
		// Frames are stacked vertically; a 120-pixel-high image with 3 frames gives a frameHeight
		// of 40.
		frameHeight = img.getHeight() / frameCount;
		stretched = null;
		if (width <= 0)
			width = frameWidth;
		if (height <= 0)
			height = frameHeight;
	}

	public void setBounds(int[] bounds)
	{
		super.setBounds(bounds);
		if ((width <= 0) && (skin != null))
			width = frameWidth;
		if ((height <= 0) && (skin != null))
			height = frameHeight;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setPressed(boolean pressed)
	{
		this.pressed = pressed;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void setDimmed(boolean dimmed)
	{
		this.dimmed = dimmed;
	}

	/**
	 * The state whose frame is drawn: a fixed button shows its set state only.
	 */
	private int shownState()
	{
		if (fixed)
			return state;
		// Precedence is dimmed or disabled, then pressed, then selected, then the set state.
		if (dimmed || !enabled)
			return 2;
		if (pressed)
			return 1;
		if (selected)
			return 3;
		return state;
	}

	/**
	 * Enabled, visible and hit: shows pressed and returns true. It does not fire.
	 */
	public boolean onPointerDown(int px, int py)
	{
		if (enabled && !hidden && contains(px, py))
		{
			pressed = true;
			return true;
		}
		return false;
	}

	/**
	 * Releases the button and tells whether the release hit it. It does not fire.
	 */
	public boolean onPointerClick(int px, int py)
	{
		// The release always clears pressed, even when it misses, so a press dragged off the
		// button ends unpressed.
		pressed = false;
		return enabled && !hidden && contains(px, py);
	}

	/**
	 * Fires the button to its own listener, or else to its owner's listener.
	 */
	public void click()
	{
		EventSink sink = listener;
		if ((sink == null) && (owner != null))
			sink = owner.listener;
		if (sink != null)
			sink.onAction(owner, this);
	}

	public void paint(Graphics g)
	{
		if (skin != null)
		{
			int frame = stateFrames[shownState()];
			// Only a button as wide as its frame draws the skin directly; any other width uses the
			// cached stretched copy.
			if (width == frameWidth)
				g.drawRegion(skin, 0, frame * frameHeight, frameWidth, frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(stretchedFrame(frame), x, y, Graphics.TOP | Graphics.LEFT);
		}
		String label = text;
		// An explicit text wins over textId; a negative textId with no text draws no label.
		if ((label == null) && (textId >= 0))
			label = GameScene.getString(textId);
		if ((label == null) || (label.length() == 0))
			return;
		Fonts fonts = Fonts.get(-1);
		int glyphHeight = fonts.getHeight(font);
		if (!multiline)
		{
			// The bottom of the glyphs goes at y + (height + glyphHeight) / 2; a 40-high button
			// with 20-high glyphs gets y + 30.
			fonts.draw(g, font, label, x + width / 2, y + (height + glyphHeight) / 2, 0);
			return;
		}
		int lineHeight = fonts.getLineHeight(font);
		// Leaves 4 pixels of margin on each side.
		Vector lines = fonts.wrap(font, label, width - 8);
		// Centres the whole block of lines vertically.
		int top = y + (height - lines.size() * lineHeight) / 2;
		int i = -1;
		while (++i < lines.size())
		{
			fonts.draw(g, font, (String) lines.elementAt(i), x + width / 2, top + i * lineHeight + (lineHeight + glyphHeight) / 2, 0);
		}
	}

	/**
	 * The frame widened or narrowed to the button's width: the left and right halves are kept and
	 * the middle column is repeated between them.
	 */
	private Image stretchedFrame(int frame)
	{
		// Cached per width; a new width drops every stretched frame, with one slot per frame of
		// the skin.
		if ((stretched == null) || (stretchedWidth != width))
		{
			stretched = new Image[skin.getHeight() / frameHeight];
			stretchedWidth = width;
		}
		if (stretched[frame] != null)
			return stretched[frame];
		int[] source = new int[frameWidth * frameHeight];
		skin.getRGB(source, 0, frameWidth, 0, frame * frameHeight, frameWidth, frameHeight);
		// With frameWidth 30 and width 100, columns 0-14 and 85-99 copy the edges and 15-84 repeat
		// column 15.
		int left = frameWidth / 2;
		int right = frameWidth - left;
		// A narrower button keeps only the outer halves; at width 20, column 10 takes source
		// column 30 - 10 = 20.
		if (width < frameWidth)
		{
			left = width / 2;
			right = width - left;
		}
		int[] pixels = new int[width * frameHeight];
		int row = -1;
		while (++row < frameHeight)
		{
			int col = -1;
			while (++col < width)
			{
				int sx;
				if (col < left)
					sx = col;
				else if (col >= width - right)
					sx = frameWidth - (width - col);
				else
					sx = frameWidth / 2;
				pixels[row * width + col] = source[row * frameWidth + sx];
			}
		}
		// Alpha processing keeps the skin's transparent pixels.
		stretched[frame] = Image.createRGBImage(pixels, width, frameHeight, true);
		return stretched[frame];
	}
}
