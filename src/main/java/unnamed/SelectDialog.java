package unnamed;

/**
 * The name editor over the profile: up/down change the letter at the cursor, left/right move
 * the cursor; child 1 is the input field showing the name, OK (id 0) and Cancel (id 1) go to
 * GameScene.
 */
public final class SelectDialog extends BaseScreen implements EventSink
{
	private static final String LETTERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	/**
	 * Static, so the name and cursor are shared by every dialog and getSelection can read them
	 * without an instance.
	 */
	private static char[] name = new char[10];
	private static int cursor = 0;
	// Height of the input field
	public int fieldHeight;
	private Button upArrow;
	private Button downArrow;

	public SelectDialog(int id, EventSink listener)
	{
		super(id, listener);
	}

	/** The edited name without its trailing blanks. */
	public static String getSelection()
	{
		return new String(name).trim();
	}

	/**
	 * Adds the four arrows (ids 2-5) with this dialog as listener. Left and right come in screen
	 * coordinates and are moved into the dialog's; up and down follow the cursor.
	 */
	public final void setArrows(Button up, Button down, Button left, Button right)
	{
		upArrow = up;
		downArrow = down;
		// Only left and right are moved, and by the dialog's position at call time, so the dialog
		// must be placed first.
		left.setPosition(left.x - x, left.y - y);
		right.setPosition(right.x - x, right.y - y);
		up.listener = this;
		down.listener = this;
		left.listener = this;
		right.listener = this;
		add(up);
		add(down);
		add(left);
		add(right);
	}

	public void onEnter()
	{
		super.onEnter();
		int i = -1;
		while (++i < name.length)
		{
			// Longer player names are cut to 10 characters and shorter ones padded with blanks.
			name[i] = i < GameState.playerName.length() ? GameState.playerName.charAt(i) : ' ';
		}
		cursor = 0;
		refresh();
	}

	public void onAction(Element source, Element element)
	{
		// A character not in LETTERS gives -1. Up then turns it into ' ', and down turns it into
		// '9'.
		int letter = LETTERS.indexOf(name[cursor]);
		switch (element.id)
		{
		case 2:
			// Wraps from '9' back to ' '.
			name[cursor] = LETTERS.charAt((letter + 1) % LETTERS.length());
			break;
		case 3:
			// Wraps below the first letter, so 'A' becomes ' ' and ' ' becomes '9'.
			name[cursor] = LETTERS.charAt((letter <= 0 ? LETTERS.length() : letter) - 1);
			break;
		case 4:
			if (cursor > 0)
				cursor--;
			break;
		case 5:
			if (cursor < name.length - 1)
				cursor++;
		}
		refresh();
	}

	/** Shows the name in the input field (blanks as '_') and puts up/down over the cursor. */
	private void refresh()
	{
		String text = new String(name).replace(' ', '_');
		Button field = (Button) getChild(1);
		field.text = text;
		Fonts fonts = Fonts.get(0);
		int left = field.x + (field.width - fonts.stringWidth(text, 0)) / 2;
		// Centre of the character at the cursor. cursor stays within 0-9, so substring(cursor,
		// cursor + 1) is always valid.
		int centre = left + fonts.stringWidth(text.substring(0, cursor), 0) + fonts.stringWidth(text.substring(cursor, cursor + 1), 0) / 2;
		upArrow.setPosition(centre - upArrow.width / 2, field.y - upArrow.height);
		downArrow.setPosition(centre - downArrow.width / 2, field.y + fieldHeight);
	}
}
