package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The plane shop: goods (kinds 16-20) ordered with the level's gold and delivered by plane. */
public final class ShopScreen extends BaseScreen implements EventSink
{
	/** What the amount buttons 1, 5 and 10 add. */
	private static final int[] AMOUNTS = { 1, 5, 10 };
	private static final int ROW_X = 12;
	private static final int ROW_Y = 52;
	private static final int ROW_WIDTH = 350;
	private static final int ROW_HEIGHT = 52;
	/**
	 * Each 52-pixel row is followed by a 4-pixel gap. In the 360-high panel, VISIBLE_ROWS = (360 -
	 * 52 - 8) / 56 = 5.
	 */
	private static final int ROW_PITCH = 56;
	/** Rows that fit in the panel. */
	private static final int VISIBLE_ROWS = (360 - ROW_Y - 8) / ROW_PITCH;

	/**
	 * Indexed by goods kind 0-4, which is item kind 16 + index.
	 */
	public int[] orderCounts = new int[5];
	public int orderCost = 0;
	public Image coinImage;
	public Image cursor;
	public Image slotImage;
	private Image itemImage;
	private Image upArrow;
	private Image downArrow;
	private Sprite iconSprite;
	private Row[] rows;
	private boolean[] unlockedGoods = new boolean[5];
	private int gold = 0;
	private int firstRow = 0;
	private int shownRows = 0;

	public ShopScreen(int id, EventSink listener)
	{
		super(id, listener);
	}

	/**
	 * Adds the five goods rows; their amount buttons come with setAmountButtons.
	 */
	public final void layout()
	{
		rows = new Row[5];
		int i = -1;
		while (++i < 5)
		{
			rows[i] = new Row(i);
			rows[i].setBounds(new int[] { ROW_X, ROW_Y, ROW_WIDTH, ROW_HEIGHT });
			rows[i].setHidden(true);
			add(rows[i]);
		}
	}

	/**
	 * Gives every row copies of the three amount buttons (ids 0, 1, 2 for 1, 5, 10).
	 */
	public final void setAmountButtons(Button one, Button five, Button ten)
	{
		Button[] templates = { one, five, ten };
		int i = -1;
		while (++i < 5)
		{
			int k = -1;
			while (++k < 3)
			{
				// Button ids 0, 1, 2 index AMOUNTS in onAction and updateButtons.
				Button button = new Button(templates[k], k, -1, (byte) 1);
				button.text = templates[k].text;
				button.setBounds(new int[] { templates[k].x, templates[k].y, templates[k].width, templates[k].height });
				button.listener = this;
				rows[i].add(button);
			}
		}
	}

	public final void setItemImage(Image image)
	{
		itemImage = image;
	}

	public final void setIconSprite(Sprite sprite)
	{
		iconSprite = sprite;
	}

	public final void setArrows(Image up, Image down)
	{
		upArrow = up;
		downArrow = down;
	}

	/**
	 * Shows a row for each of the five goods that the level lets the plane bring.
	 */
	public final void setUnlockedGoods(boolean[] unlocked)
	{
		unlockedGoods = unlocked;
		// A new goods list starts scrolled to the top.
		firstRow = 0;
		placeRows();
	}

	public final void setPurse(int gold)
	{
		this.gold = gold;
		updateButtons();
	}

	/**
	 * Starts every visit with an empty order.
	 */
	public final void onEnter()
	{
		super.onEnter();
		int i = -1;
		while (++i < 5)
			orderCounts[i] = 0;
		orderCost = 0;
		updateButtons();
	}

	public final void onAction(Element source, Element element)
	{
		// source is the row, whose id is its goods kind; element.id picks the amount.
		int kind = source.id;
		int count = AMOUNTS[element.id];
		// Price is column 0 of the item table. For example, price 30 with the 5 button costs 150.
		int cost = count * PointerListener.itemTable[16 + kind][0];
		// An order that would pass the gold is refused whole, not cut down.
		if (orderCost + cost > gold)
			return;
		orderCounts[kind] += count;
		orderCost += cost;
		updateButtons();
	}

	/**
	 * The scroll arrows move the rows by one when more rows are shown than fit.
	 */
	public final boolean onPointerClick(int px, int py)
	{
		if (child == null && shownRows > VISIBLE_ROWS)
		{
			// Hit areas match exactly where paint draws the arrows.
			if (upArrow != null && firstRow > 0 && inside(px, py, arrowX(), ROW_Y - upArrow.getHeight() - 2, upArrow))
			{
				firstRow--;
				placeRows();
				return true;
			}
			if (downArrow != null && firstRow + VISIBLE_ROWS < shownRows && inside(px, py, arrowX(), ROW_Y + VISIBLE_ROWS * ROW_PITCH, downArrow))
			{
				firstRow++;
				placeRows();
				return true;
			}
		}
		return super.onPointerClick(px, py);
	}

	public final void paint(Graphics g)
	{
		super.paint(g);
		// Everything below draws in screen-local coordinates until the translate back.
		g.translate(x, y);
		Fonts fonts = Fonts.get(-1);
		fonts.draw(g, 0, GameScene.getString(308), ROW_X + ROW_WIDTH / 2, ROW_Y - 12, 0);
		if (shownRows > VISIBLE_ROWS)
		{
			if (upArrow != null && firstRow > 0)
				g.drawImage(upArrow, arrowX(), ROW_Y - upArrow.getHeight() - 2, 0);
			if (downArrow != null && firstRow + VISIBLE_ROWS < shownRows)
				g.drawImage(downArrow, arrowX(), ROW_Y + VISIBLE_ROWS * ROW_PITCH, 0);
		}
		int cx = 507;
		int ty = 20;
		if (itemImage != null)
		{
			g.drawImage(itemImage, cx - itemImage.getWidth() / 2, ty, 0);
			ty += itemImage.getHeight();
		}
		// drawPrice takes the bottom of the line, so ty moves down one glyph height first.
		ty += 8 + fonts.getHeight(0);
		drawPrice(g, GameScene.getString(309), gold, cx, ty);
		ty += fonts.getLineHeight(0) + 8;
		drawPrice(g, GameScene.getString(310), orderCost, cx, ty);
		g.translate(-x, -y);
	}

	/**
	 * Draws "label: value" with the coin after it, centred on cx; y is the bottom of the line.
	 */
	private void drawPrice(Graphics g, String label, int value, int cx, int y)
	{
		Fonts fonts = Fonts.get(-1);
		String text = new StringBuffer().append(label).append(": ").append(value).toString();
		// The 4-pixel gap before the coin is counted in the centring.
		int coinWidth = coinImage != null ? coinImage.getWidth() + 4 : 0;
		int left = cx - (fonts.stringWidth(text, 0) + coinWidth) / 2;
		fonts.draw(g, 0, text, left, y, 1);
		if (coinImage != null)
			g.drawImage(coinImage, left + fonts.stringWidth(text, 0) + 4, y - fonts.getHeight(0) / 2 - coinImage.getHeight() / 2, 0);
	}

	private int arrowX()
	{
		// Both arrows are lined up using the up arrow's width.
		return ROW_X + ROW_WIDTH - (upArrow != null ? upArrow.getWidth() : 0);
	}

	private static boolean inside(int px, int py, int left, int top, Image image)
	{
		return px >= left && py >= top && px < left + image.getWidth() && py < top + image.getHeight();
	}

	/**
	 * Puts the rows of the goods on offer one under another from firstRow on; the others are
	 * hidden.
	 */
	private void placeRows()
	{
		shownRows = 0;
		int i = -1;
		while (++i < 5)
		{
			// Only unlocked goods take slots, so locked ones leave no gap. With firstRow 1, the
			// second unlocked good lands in slot 0 at ROW_Y.
			int slot = shownRows - firstRow;
			rows[i].setHidden(!unlockedGoods[i] || slot < 0 || slot >= VISIBLE_ROWS);
			if (unlockedGoods[i])
			{
				// Rows above firstRow get a negative slot and are hidden above, but they are still
				// counted.
				rows[i].setPosition(ROW_X, ROW_Y + slot * ROW_PITCH);
				shownRows++;
			}
		}
	}

	/**
	 * Dims the amount buttons whose cost would pass the gold.
	 */
	private void updateButtons()
	{
		// setPurse can come before layout, when there are no rows yet.
		if (rows == null)
			return;
		int i = -1;
		while (++i < 5)
		{
			int price = PointerListener.itemTable[16 + i][0];
			int k = -1;
			// Child k indexes AMOUNTS. For example, with gold 100, cost 60 and price 10, the 1
			// button (70) stays on while 5 (110) and 10 (160) dim.
			while (++k < rows[i].children.size())
				((Button) rows[i].getChild(k)).setDimmed(orderCost + AMOUNTS[k] * price > gold);
		}
	}

	/** One goods row: slot background, icon, price and ordered amount, then its three buttons. */
	private final class Row extends BaseScreen
	{
		Row(int kind)
		{
			// The id must stay the goods index, because onAction and paint use it as the kind.
			super(kind, ShopScreen.this);
		}

		public void paint(Graphics g)
		{
			Fonts fonts = Fonts.get(-1);
			if (slotImage != null)
				g.drawImage(slotImage, x, y, 0);
			int iconX = x + 8;
			// The cursor image behind the icon marks goods that already have an amount ordered.
			if (cursor != null && orderCounts[id] > 0)
				g.drawImage(cursor, iconX, y + (height - cursor.getHeight()) / 2, 0);
			if (iconSprite != null)
			{
				iconSprite.setFrame(16 + id);
				iconSprite.setPosition(iconX, y + (height - iconSprite.height) / 2);
				iconSprite.paint(g);
			}
			int textY = y + (height + fonts.getHeight(1)) / 2;
			String price = String.valueOf(PointerListener.itemTable[16 + id][0]);
			fonts.draw(g, 1, price, x + 68, textY, 1);
			if (coinImage != null)
				g.drawImage(coinImage, x + 72 + fonts.stringWidth(price, 1), y + (height - coinImage.getHeight()) / 2, 0);
			fonts.draw(g, 0, new StringBuffer().append("x").append(orderCounts[id]).toString(), x + width - 8, y + (height + fonts.getHeight(0)) / 2, 2);
			// The buttons paint last, over the row.
			super.paint(g);
		}
	}
}
