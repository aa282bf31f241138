package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row of the truck screen: an item icon, its count, its price with a coin, and two buttons
 * (children 0 and 1).
 */
public class ItemSlot extends BaseScreen
{
	public int count = 0;
	private Sprite icon;
	private int iconFrame;
	private int price;
	private Image coin;
	private int coinX;
	private int priceX;

	public ItemSlot(int index, EventSink listener)
	{
		super(index, listener);
	}

	/**
	 * icon is drawn at its own position in the row, showing frame.
	 */
	public void setIcon(Sprite icon, int frame)
	{
		this.icon = icon;
		iconFrame = frame;
	}

	/**
	 * The coin image is drawn at coinX and the price text starts at priceX, both centred in the
	 * row's height.
	 */
	public void setPrice(int price, Image coin, int coinX, int priceX)
	{
		this.price = price;
		this.coin = coin;
		this.coinX = coinX;
		this.priceX = priceX;
	}

	public void paint(Graphics g)
	{
		g.translate(x, y);
		Fonts fonts = Fonts.get(-1);
		// The text y is (row height + glyph height) / 2. A 40-pixel row with 14-pixel glyphs gives
		// 27.
		int textY = (height + fonts.getHeight(1)) / 2;
		int countX = 12;
		if (icon != null)
		{
			icon.setFrame(iconFrame);
			icon.paint(g);
			// The icon's own x is read in row coordinates, as the row is translated. The count
			// goes 8 pixels after the icon, or at 12 without one.
			countX = icon.x + icon.width + 8;
		}
		fonts.draw(g, 1, String.valueOf(count), countX, textY, 1);
		if (coin != null)
			g.drawImage(coin, coinX, (height - coin.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		fonts.draw(g, 1, String.valueOf(price), priceX, textY, 1);
		// The translation is undone before super.paint, which gets untranslated coordinates.
		g.translate(-x, -y);
		super.paint(g);
	}
}
