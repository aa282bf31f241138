package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The upgrades screen: the 17 upgrades bought with coins from the map. */
public final class InfoPanel extends BaseScreen implements EventSink
{
	/**
	 * Price of the next level of each upgrade, indexed by the level already bought; the row length
	 * is the highest level. Upgrades 0-11 are the workshops (levels 1-5), 12-15 the well,
	 * warehouse, truck and plane, 16 the predator set (starts at level 1, up to 4).
	 */
	public static final int[][] upgradePrices = {
		{ 100, 200, 400, 800, 1600 }, { 100, 200, 400, 800, 1600 }, { 100, 200, 400, 800, 1600 },
		{ 100, 200, 400, 800, 1600 }, { 150, 300, 600, 1200, 2400 }, { 150, 300, 600, 1200, 2400 },
		{ 150, 300, 600, 1200, 2400 }, { 150, 300, 600, 1200, 2400 }, { 200, 400, 800, 1600, 3200 },
		{ 200, 400, 800, 1600, 3200 }, { 200, 400, 800, 1600, 3200 }, { 200, 400, 800, 1600, 3200 },
		{ 150, 300, 600, 1200 }, { 150, 300, 600, 1200 }, { 150, 300, 600, 1200 },
		{ 150, 300, 600, 1200 }, { 0, 300, 600, 1200 }
	};
	/** Level bought of each upgrade in [i][0]; the same array as GameState.upgradeData. */
	public static int[][] upgradeData;
	/** Upgrades that a locked stage needs, shown with the glow. */
	static boolean[] marks = new boolean[17];

	private static final int COLUMNS = 5;
	private static final int CELL_WIDTH = 90;
	private static final int CELL_HEIGHT = 74;
	private static final int GRID_X = 16;
	private static final int GRID_Y = 52;
	private static final int DETAIL_X = 476;
	private static final int DETAIL_WIDTH = 156;

	public int coins = 0;
	public Sprite iconSprite;
	public Image frame;
	public BaseScreen popup;
	public Image shadow;
	public Sprite glow;
	public Sprite highlight;
	public Button titleLabel;
	public BaseScreen confirmPopup;
	private Image bar;
	private Image fill;
	private Item[] items;
	private Button buyButton;
	private Gauge popupText;
	private int selected = 0;
	private long lastTime = 0L;

	public InfoPanel(int id, EventSink listener)
	{
		super(id, listener);
	}

	/**
	 * Keeps the shared upgrade table (GameState.upgradeData), so that buying changes the saved data.
	 */
	public static void setUpgradeData(int[][] data)
	{
		upgradeData = data;
	}

	/**
	 * Marks an upgrade that a locked stage still needs; the mark goes when the upgrade is bought.
	 */
	public static void markRequired(int id)
	{
		marks[id] = true;
	}

	public final void setBars(Image bar, Image fill)
	{
		this.bar = bar;
		this.fill = fill;
	}

	/**
	 * Creates one item per upgrade and the buy button (a copy of the title's skin).
	 */
	public final void createItems()
	{
		items = new Item[17];
		int i = -1;
		while (++i < 17)
		{
			items[i] = new Item(i);
			items[i].setSkin(frame, new byte[] { 0, 0, 0, 0 }, (byte) 1);
			items[i].listener = this;
			add(items[i]);
		}
		// The id 17 follows the item ids 0-16. onAction tests for this button before it treats an
		// element id as an upgrade.
		buyButton = new Button(titleLabel, 17, 301, (byte) 1);
		buyButton.listener = this;
		add(buyButton);
		titleLabel.textId = 300;
	}

	/**
	 * Places the items in a grid of five columns, the buy button above Back, and lays out the
	 * info popup (its panel, its button and a text box added here). The confirm popup is set only
	 * after this, so it is centred where it is shown.
	 */
	public final void layout()
	{
		// Without a frame the item fills its cell less the margins, 82 by 68.
		int w = frame != null ? frame.getWidth() : CELL_WIDTH - 8;
		int h = frame != null ? frame.getHeight() : CELL_HEIGHT - 6;
		int i = -1;
		while (++i < 17)
		{
			// Five items per row, so upgrade 7 lands at 16 + 2 * 90 = 196, 52 + 74 = 126, and 15
			// and 16 make a short last row.
			int cellX = GRID_X + (i % COLUMNS) * CELL_WIDTH;
			int cellY = GRID_Y + (i / COLUMNS) * CELL_HEIGHT;
			items[i].setBounds(new int[] { cellX + (CELL_WIDTH - w) / 2, cellY + (CELL_HEIGHT - h) / 2, w, h });
		}
		// Child 1 is taken as Back. The buy button is centred on it, 8 pixels above it.
		Element back = getChild(1);
		buyButton.setBounds(new int[] { back.x + (back.width - buyButton.width) / 2, back.y - buyButton.height - 8, buyButton.width, buyButton.height });
		titleLabel.setPosition(0, 0);
		Element panel = popup.getChild(0);
		Element button = popup.getChild(1);
		panel.setBounds(new int[] { 160, 110, 320, 140 });
		// The panel ends at 110 + 140 = 250, so the button's bottom edge sits 12 pixels inside it.
		button.setBounds(new int[] { 260, 250 - button.height - 12, 120, button.height });
		popupText = new Gauge(-1);
		popupText.setFont(0);
		popupText.align = 0;
		popupText.setPadding(8, 4);
		// The text box is inset 16 from the panel's sides and 12 from its top, and ends 12 above
		// the button.
		popupText.setBounds(new int[] { 176, 122, 288, 116 - button.height - 12 });
		popup.add(popupText);
	}

	/**
	 * Brings the buy button up to date with the selected upgrade and the coins: hidden at the top
	 * level, dimmed when the coins do not reach the price.
	 */
	public final void refresh()
	{
		int level = upgradeData[selected][0];
		// A level equal to the row length is the top level. The price is read only when the button
		// shows, so the index stays in range.
		buyButton.setHidden(level >= upgradePrices[selected].length);
		if (!buyButton.hidden)
			buyButton.setDimmed(coins < upgradePrices[selected][level]);
	}

	/**
	 * Selects an upgrade, e.g. the one the map's requirement popup asked for.
	 */
	public final void selectUpgrade(int upgradeId)
	{
		// A negative id (no upgrade asked for) keeps the current selection.
		if (upgradeId < 0)
			return;
		selected = upgradeId;
		if (highlight != null)
			highlight.reset();
		refresh();
	}

	public final void onEnter()
	{
		super.onEnter();
		// Zero marks no earlier time, so the first update does not apply the time spent away from
		// this screen.
		lastTime = 0L;
		refresh();
	}

	/**
	 * Animates the selection highlight; time is the current time in milliseconds.
	 */
	public final void update(long time)
	{
		// The first call after onEnter only records the time.
		if (lastTime != 0L && highlight != null)
			highlight.update(time - lastTime);
		lastTime = time;
	}

	public final void onAction(Element source, Element element)
	{
		if (source == popup)
		{
			// The info popup's only button closes it.
			closePopup();
		}
		else if (source == confirmPopup)
		{
			closePopup();
			// Only id 256 buys. Any other element closes the popup without buying.
			if (element.id == 256)
				buy();
		}
		else if (element == buyButton)
		{
			// The button is hidden at the top level, so the level is a valid price index here.
			int price = upgradePrices[selected][upgradeData[selected][0]];
			if (coins < price)
			{
				popupText.textId = 304;
				showPopup(popup);
			}
			else
			{
				Gauge question = (Gauge) confirmPopup.getChild(1);
				question.textId = -1;
				// level + 1 is the level the purchase reaches, shown with the upgrade name and the
				// price.
				question.text = new StringBuffer().append(GameScene.getString(301)).append(" ").append(GameScene.getString(PointerListener.requirementNames[selected][0])).append(" (").append(GameScene.getString(302)).append(" ").append(upgradeData[selected][0] + 1).append(") ").append(GameScene.getString(305)).append(": ").append(price).append("?").toString();
				// Centred on the 640 by 360 screen each time it is shown.
				confirmPopup.setPosition((640 - confirmPopup.width) / 2, (360 - confirmPopup.height) / 2);
				showPopup(confirmPopup);
			}
		}
		else
		{
			selectUpgrade(element.id);
		}
	}

	/**
	 * Spends the coins and raises the selected upgrade one level.
	 */
	private void buy()
	{
		int price = upgradePrices[selected][upgradeData[selected][0]];
		// Coins are checked again, so confirming never takes them below zero.
		if (coins < price)
			return;
		coins -= price;
		upgradeData[selected][0]++;
		// Once bought, the upgrade no longer counts as required, so its glow and note go.
		marks[selected] = false;
		refresh();
	}

	/**
	 * A tap beside the confirm popup closes it, as the popup has no cancel button.
	 */
	public final boolean onPointerClick(int px, int py)
	{
		if (child != null && !child.contains(px, py))
		{
			closePopup();
			return true;
		}
		return super.onPointerClick(px, py);
	}

	public final void paint(Graphics g)
	{
		super.paint(g);
		// titleLabel was placed at 0, 0 in layout, so under this translation it is drawn at the
		// screen's own corner. The translation is undone at the end.
		g.translate(x, y);
		titleLabel.paint(g);
		Fonts fonts = Fonts.get(-1);
		// Align 2 ends the coin count at x 624.
		fonts.draw(g, 0, new StringBuffer().append(GameScene.getString(306)).append(": ").append(coins).toString(), 624, 36, 2);
		int cx = DETAIL_X + DETAIL_WIDTH / 2;
		int ty = 64 + fonts.getHeight(0);
		Vector lines = fonts.wrap(0, GameScene.getString(PointerListener.requirementNames[selected][0]), DETAIL_WIDTH);
		int i = -1;
		while (++i < lines.size())
		{
			fonts.draw(g, 0, (String) lines.elementAt(i), cx, ty, 0);
			ty += fonts.getLineHeight(0);
		}
		int level = upgradeData[selected][0];
		int max = upgradePrices[selected].length;
		ty += 6;
		fonts.draw(g, 1, new StringBuffer().append(GameScene.getString(302)).append(": ").append(level).append("/").append(max).toString(), cx, ty, 0);
		ty += fonts.getLineHeight(1) + 4;
		// At the top level string 303 is drawn in place of a price, which would be out of range.
		fonts.draw(g, 1, level < max ? new StringBuffer().append(GameScene.getString(305)).append(": ").append(upgradePrices[selected][level]).toString() : GameScene.getString(303), cx, ty, 0);
		if (marks[selected])
		{
			lines = fonts.wrap(1, GameScene.getString(307), DETAIL_WIDTH);
			i = -1;
			while (++i < lines.size())
			{
				// Spacing is added before each line, so the first note line sits below the price
				// line.
				ty += fonts.getLineHeight(1) + 2;
				fonts.draw(g, 1, (String) lines.elementAt(i), cx, ty, 0);
			}
		}
		g.translate(-x, -y);
	}

	/** One upgrade in the grid: its frame is the button skin; glow, highlight, icon and level bar are drawn around it. */
	private final class Item extends Button
	{
		Item(int id)
		{
			super(id, -1, (byte) 0, 0);
		}

		public void paint(Graphics g)
		{
			int cx = x + width / 2;
			int cy = y + height / 2;
			// Glow and highlight are painted before the frame, so they show behind it.
			if (marks[id] && glow != null)
			{
				glow.setPosition(cx - glow.width / 2, cy - glow.height / 2);
				glow.paint(g);
			}
			if (id == selected && highlight != null)
			{
				highlight.setPosition(cx - highlight.width / 2, cy - highlight.height / 2);
				highlight.paint(g);
			}
			super.paint(g);
			// The 4 extra pixels keep a gap above the bar. Without a bar the icon centres in the
			// whole frame.
			int barHeight = bar != null ? bar.getHeight() + 4 : 0;
			if (iconSprite != null)
			{
				int iconY = y + (height - barHeight - iconSprite.height) / 2;
				if (shadow != null)
					g.drawImage(shadow, cx - shadow.getWidth() / 2, iconY + iconSprite.height - shadow.getHeight() / 2, 0);
				// The icon sheet holds one frame per upgrade, indexed by id.
				iconSprite.setFrame(id);
				iconSprite.setPosition(cx - iconSprite.width / 2, iconY);
				iconSprite.paint(g);
			}
			if (bar != null)
			{
				int barX = cx - bar.getWidth() / 2;
				int barY = y + height - barHeight;
				g.drawImage(bar, barX, barY, 0);
				if (fill != null)
				{
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipWidth = g.getClipWidth();
					int clipHeight = g.getClipHeight();
					int fillX = cx - fill.getWidth() / 2;
					int fillY = barY + (bar.getHeight() - fill.getHeight()) / 2;
					// The fill shows the share of levels bought. Level 2 of 5 on a 50-pixel fill
					// shows 20, and the predator set starts at a quarter.
					g.clipRect(fillX, fillY, fill.getWidth() * upgradeData[id][0] / upgradePrices[id].length, fill.getHeight());
					g.drawImage(fill, fillX, fillY, 0);
					// The saved clip is restored so later items are not cut to the bar.
					g.setClip(clipX, clipY, clipWidth, clipHeight);
				}
			}
		}
	}
}
