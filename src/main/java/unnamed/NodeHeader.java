package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A skinned panel: a nine-patch skin filling its bounds, an optional icon and a corner pointer.
 */
public class NodeHeader extends Element
{
	// Drawn at the top-left inside the borders
	public Image icon;
	// Corner with the pointer: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none
	public int corner = -1;
	private Image skin;
	// Border widths: left, top, right, bottom
	private int[] borders;
	// The nine parts: top-left, top, top-right, left, centre, right, bottom-left, bottom,
	// bottom-right
	private int[][] rects;
	// The skin composed at the current size, and the colour of its centre
	private Image panel;
	private int panelWidth = -1;
	private int panelHeight = -1;
	private int fillColor = 0xFFFFFF;

	public NodeHeader(int id)
	{
		super(id);
	}

	/**
	 * rects are the nine parts of img as {x, y, w, h}; borders the widths of the left, top, right
	 * and bottom borders.
	 */
	public void setSkin(Image img, int[] borders, int[][] rects)
	{
		skin = img;
		this.borders = borders;
		this.rects = rects;
		panel = null;
	}

	/**
	 * Grows the panel, if needed, to hold its borders and icon.
	 */
	public void fitContent()
	{
		// With borders set, this keeps width at least left + right border, which compose needs so
		// the bands do not overlap.
		int borderWidth = borders != null ? borders[0] + borders[2] : 0;
		int borderHeight = borders != null ? borders[1] + borders[3] : 0;
		int iconWidth = icon != null ? icon.getWidth() : 0;
		int iconHeight = icon != null ? icon.getHeight() : 0;
		if (width < borderWidth + iconWidth)
			width = borderWidth + iconWidth;
		if (height < borderHeight + iconHeight)
			height = borderHeight + iconHeight;
	}

	public void paint(Graphics g)
	{
		if ((skin != null) && (width > 0) && (height > 0))
		{
			// The panel is rebuilt only when the size changes or setSkin cleared it.
			if ((panel == null) || (panelWidth != width) || (panelHeight != height))
				compose();
			g.drawImage(panel, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (icon != null)
			g.drawImage(icon, x + (borders != null ? borders[0] : 0), y + (borders != null ? borders[1] : 0), Graphics.TOP | Graphics.LEFT);
		// The pointer is drawn over the skin in fillColor, which is white until the first compose.
		if (corner >= 0)
			paintPointer(g);
	}

	/**
	 * Builds the panel image: corners as they are, edges and centre repeated to fill.
	 */
	private void compose()
	{
		int skinWidth = skin.getWidth();
		int skinHeight = skin.getHeight();
		int[] source = new int[skinWidth * skinHeight];
		skin.getRGB(source, 0, skinWidth, 0, 0, skinWidth, skinHeight);
		int[] pixels = new int[width * height];
		int row = -1;
		while (++row < height)
		{
			// Rows fall into three bands: the top border, the bottom border, and the middle.
			int part = row < borders[1] ? 0 : (row >= height - borders[3] ? 2 : 1);
			int col = -1;
			while (++col < width)
			{
				int column = col < borders[0] ? 0 : (col >= width - borders[2] ? 2 : 1);
				int[] rect = rects[part * 3 + column];
				// The offset inside the part is taken modulo its size, so edges and centre repeat.
				// With left 16 and a 20-wide centre part, column 50 reads centre pixel 14.
				int dx = column == 0 ? col : (column == 1 ? col - borders[0] : col - (width - borders[2]));
				int dy = part == 0 ? row : (part == 1 ? row - borders[1] : row - (height - borders[3]));
				pixels[row * width + col] = source[(rect[1] + dy % rect[3]) * skinWidth + rect[0] + dx % rect[2]];
			}
		}
		// The pointer takes the colour of the centre part's middle pixel, alpha dropped, to match
		// the panel.
		fillColor = source[(rects[4][1] + rects[4][3] / 2) * skinWidth + rects[4][0] + rects[4][2] / 2] & 0xFFFFFF;
		// Processed alpha is true, so transparent pixels of the skin stay transparent.
		panel = Image.createRGBImage(pixels, width, height, true);
		panelWidth = width;
		panelHeight = height;
	}

	/**
	 * A small triangle at the corner, pointing outwards.
	 */
	private void paintPointer(Graphics g)
	{
		// Bit 0 of corner picks the right side, and corners 2 and 3 are at the bottom.
		int cx = (corner & 1) == 0 ? x : x + width;
		int cy = corner < 2 ? y : y + height;
		int sx = (corner & 1) == 0 ? 1 : -1;
		int sy = corner < 2 ? 1 : -1;
		g.setColor(fillColor);
		// For corner 0 at x, y the points are x - 14, y - 14 outside the corner, and x + 20, y + 4
		// and x + 4, y + 20 inside.
		g.fillTriangle(cx - 14 * sx, cy - 14 * sy, cx + 20 * sx, cy + 4 * sy, cx + 4 * sx, cy + 20 * sy);
	}
}
