package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A workshop at one of the six places (slots 0-5, and 6-11 for a second one at a place): built and
 * upgraded for gold, it takes its inputs from the warehouse, works and drops its product.
 */
public class Unit extends Pin
{
	/**
	 * Recipe of each workshop type: input kind, second input kind or -1, output kind, seconds of
	 * work.
	 */
	public static final int[][] recipes = {
		{
			0, -1, 4, 6
		}, {
			1, -1, 5, 8
		}, {
			2, -1, 6, 10
		}, {
			3, -1, 7, 12
		}, {
			4, -1, 8, 10
		}, {
			5, -1, 9, 12
		}, {
			6, -1, 10, 14
		}, {
			7, -1, 11, 16
		}, {
			8, 16, 12, 14
		}, {
			9, 17, 13, 16
		}, {
			10, 18, 14, 18
		}, {
			11, 19, 15, 20
		}
	};
	/** Gold for level 1 of each workshop type; level n costs n times as much. */
	public static final int[] prices = {
		100, 120, 150, 200, 250, 300, 350, 400, 500, 600, 700, 800
	};
	/** Milliseconds between the tries of an idle workshop to fetch its inputs. */
	private static final int FETCH_MS = 3000;
	/** Number of workshops that are set up and active. */
	public static int activeCount = 0;

	public int type;
	public int slot;
	public int level;
	/** Inputs of one kind taken for the current batch. */
	public int shotCount = 0;
	/** Working on a batch. */
	public boolean busy = false;
	/** Time worked on the batch, 21.11 seconds. */
	public int timer = 0;
	/** The other workshop at the same place, or null. */
	public Unit partner;
	public boolean visible = true;
	private Sprite itemSprite;
	private Button button;
	private Image barFill;
	private Image barFrame;
	private int side = 0;
	private boolean active = false;
	/** Inputs arrived for the current batch. */
	private int arrived = 0;
	private int fetchMs;

	/**
	 * type is the workshop kind (0-11), level 0 an empty place.
	 */
	public Unit(int id, int type, int random, int level)
	{
		super(id);
		this.type = type;
		this.level = level;
		// The random value staggers the first fetch of the workshops.
		fetchMs = random * 20;
	}

	/**
	 * Restores a saved batch: inputs taken, working, time worked.
	 */
	public void restore(int count, boolean working, int time)
	{
		shotCount = count;
		busy = working;
		timer = time;
		// A restored running batch counts all its inputs as arrived, so a late consume() cannot
		// restart its timer.
		arrived = working ? expected() : 0;
	}

	public void setBarImages(Image fill, Image frame)
	{
		barFill = fill;
		barFrame = frame;
	}

	public void setButton(Button b)
	{
		button = b;
		place();
	}

	/**
	 * 0 for the first workshop of a place, 1 for the second; the offer buttons sit side by side.
	 */
	public void setSide(int s)
	{
		side = s;
		place();
	}

	public void setActive(boolean on)
	{
		if (on != active)
		{
			// activeCount changes only on a real switch, so repeating setActive(true) counts once.
			activeCount += on ? 1 : -1;
		}
		active = on;
	}

	public void setSlot(int place)
	{
		slot = place;
		place();
	}

	/**
	 * The building sprite and the item icon (a copy of the item sheet).
	 */
	public void setSprites(Sprite building, Sprite item)
	{
		sprite = building;
		itemSprite = item;
		itemSprite.setFrame(recipes[type][2]);
		place();
	}

	public void clearSprites()
	{
		sprite = null;
		itemSprite = null;
	}

	/**
	 * One input has arrived from the warehouse; the batch starts with the last one.
	 */
	public void consume()
	{
		arrived++;
		if (arrived >= expected())
		{
			busy = true;
			timer = 0;
		}
	}

	/**
	 * The point inputs fly to: the middle of the building, for an item-sized shot.
	 */
	public int[] getPosition()
	{
		int iw = itemSprite != null ? itemSprite.width : 0;
		int ih = itemSprite != null ? itemSprite.height : 0;
		return new int[] {
			x + (width - iw) / 2, y + (height - ih) / 2
		};
	}

	private int expected()
	{
		// A two-input recipe needs two arrivals per input taken: shotCount 3 expects 6.
		return recipes[type][1] == -1 ? shotCount : shotCount * 2;
	}

	/**
	 * Highest level allowed: as far as the upgrades bought on the map reach, at least 1.
	 */
	private int maxLevel()
	{
		// Without upgrade data, 1 counts as bought. The level is also capped by the number of
		// building sprites of the type.
		int bought = InfoPanel.upgradeData != null ? InfoPanel.upgradeData[type][0] : 1;
		return Math.min(PointerListener.unitSpriteIds[type].length, Math.max(1, bought));
	}

	/**
	 * Gold for the next level, or -1 when there is none.
	 */
	private int nextPrice()
	{
		// Type 0 at level 2 pays 100 * 3 = 300 for level 3.
		return level < maxLevel() ? prices[type] * (level + 1) : -1;
	}

	/**
	 * Shows the offer button: always on an empty place, on a workshop when the gold reaches the
	 * upgrade.
	 */
	private boolean offered()
	{
		int price = nextPrice();
		// price > 0 leaves out the -1 of a workshop with no next level.
		return button != null && price > 0 && (level == 0 || GameScreen.gold >= price);
	}

	private void place()
	{
		if (sprite == null)
		{
			return;
		}
		width = sprite.width;
		height = sprite.height;
		x = PointerListener.hudLayout[slot][0];
		y = PointerListener.hudLayout[slot][1];
		// Pixel position into 21.11 fixed point.
		fx = x << 11;
		fy = y << 11;
		sprite.setPosition(x, y);
		// Slots 0-2 draw unmirrored; every higher slot is mirrored.
		sprite.transform = slot <= 2 ? 0 : 2;
		if (button != null)
		{
			// a second offer at the same place sits below the first
			int shift = level == 0 && side == 1 && partner != null && partner.level == 0 ? button.height + 14 : 0;
			button.setPosition(PointerListener.hudLayout[slot][2], PointerListener.hudLayout[slot][3] + shift);
		}
	}

	public void update(long elapsedMs)
	{
		// An empty place hides while its partner is built.
		visible = !(level == 0 && partner != null && partner.level > 0);
		if (!active || level == 0 || sprite == null)
		{
			return;
		}
		if (busy)
		{
			sprite.update(elapsedMs);
			// Milliseconds into 21.11 seconds: 500 ms adds 1024. Type 0 is done at 6 << 11 =
			// 12288.
			timer += (int) ((elapsedMs << 11) / 1000L);
			if (timer >= recipes[type][3] << 11)
			{
				GameScreen screen = (GameScreen) listener;
				int bw = screen.goodsSprite.width;
				int bh = screen.goodsSprite.height;
				int k = -1;
				while (++k < shotCount)
				{
					// The shots scatter around the foot of the building. If a field is set, the
					// clamp below keeps each one inside it.
					int px = x + (width - bw) / 2 + Random.next() % 33 - 16;
					int py = y + height - bh / 2 + Random.next() % 17 - 8;
					if (field != null)
					{
						// field is in 21.11. The upper bound leaves room for the whole shot.
						px = Math.max(field[0] >> 11, Math.min(px, (field[2] >> 11) - bw));
						py = Math.max(field[1] >> 11, Math.min(py, (field[3] >> 11) - bh));
					}
					screen.addShot(recipes[type][2], px, py, 0);
				}
				// The batch state is cleared together, and the next automatic fetch waits a full
				// FETCH_MS.
				busy = false;
				timer = 0;
				shotCount = 0;
				arrived = 0;
				sprite.reset();
				fetchMs = FETCH_MS;
			}
		}
		else if (shotCount == 0)
		{
			// This counts down only while no batch runs and no inputs are taken.
			fetchMs -= elapsedMs;
			if (fetchMs <= 0)
			{
				fetch();
			}
		}
	}

	/**
	 * Calls for a batch of inputs from the warehouse: as many as the level.
	 */
	private void fetch()
	{
		fetchMs = FETCH_MS;
		arrived = 0;
		((GameScreen) listener).spawnShots(id, recipes[type][0], recipes[type][1], level);
	}

	public void paint(Graphics g)
	{
		if (sprite == null)
		{
			return;
		}
		// Placing again on every paint keeps the button shift current after this level or the
		// partner's level changes.
		place();
		sprite.paint(g);
		if (busy && barFrame != null && barFill != null)
		{
			int bx = PointerListener.hudLayout[slot][4];
			int by = PointerListener.hudLayout[slot][5];
			g.drawImage(barFrame, bx, by, 0);
			// Fill height follows the share of work done, capped at full. Halfway through the
			// batch, half the fill shows, rising from the bottom.
			int h = barFill.getHeight() * Math.min(timer, recipes[type][3] << 11) / (recipes[type][3] << 11);
			g.setClip(bx, by + barFill.getHeight() - h, barFill.getWidth(), h);
			g.drawImage(barFill, bx, by, 0);
			// Resets the clip to the full 640x360 screen for whatever paints next.
			g.setClip(0, 0, 640, 360);
		}
		if (offered())
		{
			int price = nextPrice();
			button.setDimmed(GameScreen.gold < price);
			button.paint(g);
			if (level == 0 && itemSprite != null)
			{
				itemSprite.setPosition(button.x + (button.width - itemSprite.width) / 2,
						button.y + (button.height - itemSprite.height) / 2);
				itemSprite.paint(g);
			}
			Fonts.get(-1).draw(g, 3, String.valueOf(price), button.x + button.width / 2,
					button.y + button.height + Fonts.get(-1).getHeight(3), 0);
		}
	}

	public boolean onPointerDown(int px, int py)
	{
		if (!active || !visible)
		{
			return false;
		}
		// The offer button is tested before the building, so a tap on both goes to the button.
		if (offered() && button.onPointerDown(px, py))
		{
			return true;
		}
		return level > 0 && contains(px, py);
	}

	/**
	 * A tap on the offer button buys the next level; a tap on an idle workshop calls its inputs.
	 */
	public boolean onPointerClick(int px, int py)
	{
		if (!active || !visible)
		{
			return false;
		}
		GameScreen screen = (GameScreen) listener;
		if (offered() && button.onPointerClick(px, py))
		{
			screen.touchConsumed = true;
			// The level rises only if the gold is spent, but the tap is consumed either way.
			if (GameScreen.trySpend(nextPrice()))
			{
				level++;
				screen.applyUpgrade(id, slot, type, level);
				if (partner != null)
				{
					// The partner's button shift depends on this workshop's level.
					partner.place();
				}
			}
			return true;
		}
		if (level > 0 && contains(px, py))
		{
			screen.touchConsumed = true;
			// A tap fetches only in the same idle state the automatic countdown requires.
			if (!busy && shotCount == 0)
			{
				fetch();
			}
			return true;
		}
		return false;
	}
}
