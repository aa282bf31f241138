package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A farm building with levels: the truck (kind 0), plane (1), well (2) or warehouse (3). A tap on
 * it is reported to the caller; its button buys the next level for gold.
 */
public class Actor extends Pin
{
	/** applyUpgrade target of each kind: truck 6, plane 9, well 8, warehouse 7. */
	private static final int[] upgradeTargets = {
		6, 9, 8, 7
	};

	/** Kind, which is also its row of upgradeTable. */
	public int kind;
	public byte level;
	private Button button;
	private boolean offered = false;

	public Actor(int id, int kind, int level)
	{
		super(id);
		this.kind = kind;
		this.level = (byte) level;
	}

	public void setSprite(Sprite s)
	{
		sprite = s;
		width = s.width;
		height = s.height;
	}

	/**
	 * The upgrade offer button.
	 */
	public void setButton(Button b)
	{
		button = b;
	}

	/**
	 * Places the building by its hudLayout row: rows 7 and 8 give the bottom-left corner, the
	 * others the centre; the offer button goes to columns 2 and 3.
	 */
	public void setLayout(int row)
	{
		if (row == 7 || row == 8)
		{
			// Rows 7 and 8 anchor the bottom-left corner, so the sprite's height is subtracted
			// from y.
			setPosition(PointerListener.hudLayout[row][0], PointerListener.hudLayout[row][1] - height);
		}
		else
		{
			setPosition(PointerListener.hudLayout[row][0] - width / 2, PointerListener.hudLayout[row][1] - height / 2);
		}
		sprite.setPosition(x, y);
		if (button != null)
		{
			button.setPosition(PointerListener.hudLayout[row][2], PointerListener.hudLayout[row][3]);
		}
	}

	/**
	 * Gold for the next level, or -1 when upgradeTable has none.
	 */
	private int nextPrice()
	{
		if (level >= PointerListener.upgradeTable[kind].length)
		{
			return -1;
		}
		// Row level-1 prices the step to level+1, so level counts from 1; with three rows, level 3
		// has no next price.
		int price = PointerListener.upgradeTable[kind][level - 1][0];
		// A price of zero or less also means no offer.
		return price > 0 ? price : -1;
	}

	public void update(long elapsedMs)
	{
		int price = nextPrice();
		// Recomputed each update, so the button shows or hides as gold changes.
		offered = button != null && price > 0 && GameScreen.gold >= price;
	}

	public void paint(Graphics g)
	{
		sprite.setPosition(x, y);
		sprite.paint(g);
		// one mark per level, filled up to the level reached
		int levels = PointerListener.upgradeTable[kind].length;
		int k = -1;
		while (++k < levels)
		{
			// Levels reached are bright, the rest dark; each mark is 6 wide on an 8-pixel pitch.
			g.setColor(k < level ? 0xFFD040 : 0x604020);
			g.fillRect(x + 2 + k * 8, y + height - 7, 6, 5);
		}
		if (offered)
		{
			button.paint(g);
			Fonts.get(-1).draw(g, 3, String.valueOf(nextPrice()), button.x + button.width / 2,
					button.y + button.height + Fonts.get(-1).getHeight(3), 0);
		}
	}

	/**
	 * True when the building itself is touched.
	 */
	public boolean onPointerDown(int px, int py)
	{
		// A press on the offer button returns false so the caller does not see a touch on the
		// building.
		if (offered && button.onPointerDown(px, py))
		{
			return false;
		}
		return contains(px, py);
	}

	/**
	 * True when the building itself is tapped; a tap on the offer button buys the next level
	 * instead.
	 */
	public boolean onPointerClick(int px, int py)
	{
		if (offered && button.onPointerClick(px, py))
		{
			int price = nextPrice();
			// Price and gold are checked again on release because they may have changed since the
			// last update.
			if (price > 0 && GameScreen.gold >= price)
			{
				level++;
				// The well (kind 2) keeps its frame; the others show frame level-1.
				if (kind != 2)
				{
					sprite.setFrame(level - 1);
				}
				// Hidden until the next update decides again.
				offered = false;
				((GameScreen) listener).applyUpgrade(-1, upgradeTargets[kind], -1, level);
			}
			return false;
		}
		return contains(px, py);
	}
}
