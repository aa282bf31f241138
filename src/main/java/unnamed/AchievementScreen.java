package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The achievements list (15 rows, strings 280-294 as "name|description"), with a popup that
 * shows each achievement unlocked since the screen was last shown.
 */
public final class AchievementScreen extends BaseScreen implements EventSink
{
	/**
	 * Starts as the same array as GameState.achievementData; paintRow reads the icons from this
	 * one.
	 */
	private static boolean[] achieved = GameState.achievementData;
	// Unlocked but not yet shown in the popup
	private static boolean[] fresh = new boolean[15];
	private static boolean newUnlock = false;
	// Built by GameScene: child 0 its panel, child 1 its button
	public BaseScreen popup;
	// Frame 0 locked, frame 1 unlocked
	private Sprite icon;
	// The achievement shown in the popup
	private int shown = -1;

	public AchievementScreen(int id, EventSink listener)
	{
		super(id, listener);
	}

	/** Marks achievement n unlocked; a new one is remembered for the popup and hasNewUnlock. */
	public static void unlock(int n)
	{
		if (GameState.achievementData[n])
			return;
		GameState.achievementData[n] = true;
		fresh[n] = true;
		newUnlock = true;
	}

	/** Whether anything was unlocked since the last call. */
	public static boolean hasNewUnlock()
	{
		// Reading clears the flag, so only the first caller after an unlock sees true.
		boolean result = newUnlock;
		newUnlock = false;
		return result;
	}

	/**
	 * Swaps the array the rows are painted from and drops every pending popup, so nothing unlocked
	 * earlier pops up afterwards.
	 */
	public static void setAchievements(boolean[] data)
	{
		achieved = data;
		int i = -1;
		while (++i < fresh.length)
		{
			fresh[i] = false;
		}
	}

	public final void setIconSprite(Sprite sprite)
	{
		icon = sprite;
	}

	public void onEnter()
	{
		super.onEnter();
		Element panel = popup.getChild(0);
		panel.setBounds(new int[] { 160, 90, 320, 180 });
		Element button = popup.getChild(1);
		// The panel ends at 90 + 180 = 270, and the button's bottom sits a quarter of its height
		// above that; for a height of 40 the button's y is 270 - 50 = 220.
		button.setBounds(new int[] { 260, 270 - button.height * 5 / 4, 120, button.height });
		// With nothing fresh, no popup opens and shown stays -1; paintOverlay only uses shown
		// while the popup is open.
		shown = -1;
		showNext();
	}

	/** The popup's button: the next new achievement, or back to the list. */
	public void onAction(Element source, Element element)
	{
		closePopup();
		showNext();
	}

	private void showNext()
	{
		int i = -1;
		while (++i < fresh.length)
		{
			if (fresh[i])
			{
				// Cleared before showing, so each achievement pops up once, lowest index first.
				fresh[i] = false;
				shown = i;
				showPopup(popup);
				return;
			}
		}
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		g.translate(x, y);
		Fonts fonts = Fonts.get(0);
		fonts.draw(g, 0, GameScene.getString(27), 320, 36, 0);
		// Three columns of five rows, the last row's text above the Back button
		int i = -1;
		while (++i < 15)
		{
			// i / 5 picks the column and i % 5 the row; for i = 7 the row box is at left 220, top
			// 134.
			paintRow(g, fonts, i, 16 + i / 5 * 204, 38 + i % 5 * 48, 200);
		}
		g.translate(-x, -y);
	}

	public void paintOverlay(Graphics g)
	{
		super.paintOverlay(g);
		if (child == popup)
			paintRow(g, Fonts.get(0), shown, 180, 120, 280);
	}

	/** Icon, name and description of achievement n in a box at left, top of the given width. */
	private void paintRow(Graphics g, Fonts fonts, int n, int left, int top, int width)
	{
		int textX = left;
		if (icon != null)
		{
			icon.setFrame(achieved[n] ? 1 : 0);
			icon.setPosition(left, top);
			icon.paint(g);
			textX += icon.width + 4;
		}
		String text = GameScene.getString(280 + n);
		// Without a '|' the whole string is the name and the description is empty.
		int split = text.indexOf('|');
		String name = split < 0 ? text : text.substring(0, split);
		String description = split < 0 ? "" : text.substring(split + 1);
		// Fonts.draw takes the bottom of the line, so the first baseline sits one glyph height
		// below top.
		int line = top + fonts.getHeight(0);
		fonts.draw(g, 0, name, textX, line, 1);
		// Wraps in the width left right of the icon; only the first two lines are drawn.
		Vector lines = fonts.wrap(1, description, left + width - textX);
		int i = -1;
		while (++i < lines.size() && i < 2)
		{
			line += fonts.getLineHeight(1);
			fonts.draw(g, 1, (String) lines.elementAt(i), textX, line, 1);
		}
	}
}
