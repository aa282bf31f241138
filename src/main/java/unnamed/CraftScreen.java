/*
 * Runs a truck-loading screen: two tabbed lists of ItemSlot rows (25 goods kinds, 4 animal kinds)
 * feed up to seven tray slots on a truck image. Row buttons and tray slots report to onAction,
 * which moves units between the panel counts and the tray through takeItems and keeps trayItemCost
 * in step. Rows are laid out, painted and sent pointer events by this class itself, with only five
 * nonempty rows of the current tab shown at once. Set-up calls have an order: allocTabs before
 * addTab, the init*Rows methods before bindButtons and the icon setters, coinImage before the icon
 * setters, and camera, setTruckLevel and hintPopup before the screen is entered or painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the listener for its own tray slots, tab buttons and rows, so every click on them ends
 * up in onAction.
 */
public final class CraftScreen extends BaseScreen implements EventSink, PointerListener
{
	/**
	 * Paused for as long as this screen is entered, and resumed in onLeave.
	 */
	public SceneLayer camera;
	/**
	 * Indexed by item kind, so goodsRows[k] always shows goodsCounts[k], even while hidden.
	 */
	private ItemSlot[] goodsRows;
	private ItemSlot[] animalRows;
	private Button[] tabButtons;
	/**
	 * Next free index in tabButtons, advanced by each addTab call.
	 */
	private int tabCount = 0;

	private Image truckImage;
	/**
	 * Drawn under each tray slot whose count is above zero.
	 */
	public Image filledSlotImage;
	public Sprite goodsSprite;
	public Sprite animalSprite;
	public Sprite backdrop;
	public Sprite headerBar;
	/**
	 * Picks which list is painted, gets pointer events and scrolls; the tab ids 80 and 81 switch
	 * it.
	 */
	public boolean goodsTabShown = true;
	public Image coinImage;

	/**
	 * Units still in the panel. Every move adds to goodsTaken what it takes from here, and a tray
	 * return reverses it.
	 */
	private int[] goodsCounts;
	public int[] goodsTaken;
	private int[] animalCounts;
	public int[] animalsTaken;

	/**
	 * Zero-based index into the truck tables, set from the 1-based level.
	 */
	private int truckIndex;
	private int traySlotCount;

	/**
	 * Holds a goods index, or an animal index ORed with 65536. A count of 0 marks the slot as
	 * empty.
	 */
	private int[] trayItemKinds;
	private int[] trayItemCounts;
	/**
	 * Running price of everything in the tray. The OK button shows only while this is above zero.
	 */
	public int trayItemCost = 0;

	private Button[] traySlots;
	private Image itemIcon;
	private Image itemIconGray;
	/**
	 * Number of nonempty rows scrolled past the top of each list.
	 */
	private int goodsScroll = 0;
	private int animalScroll = 0;
	/**
	 * Count of nonempty rows, worked out again on each layout.
	 */
	private int goodsShown = 0;
	private int animalsShown = 0;
	/**
	 * While set, onAction ignores item moves and paint stops before the truck.
	 */
	public boolean locked = false;
	public BaseScreen hintPopup;
	/**
	 * Index into hints. When the popup closes, column 1 of that row chains to the next hint.
	 */
	public int currentHint = -1;
	/**
	 * Previous pointer y. onPointerDragged compares against it to tell the drag direction.
	 */
	public int lastPointerY = -1;

	public CraftScreen(int id, EventSink listener)
	{
		super(id, listener);
		trayItemKinds = new int[7];
		trayItemCounts = new int[7];
		traySlots = new Button[7];

		backdrop = new Sprite(-1, false);
		headerBar = new Sprite(-1, false);

		// Tray slot ids are 131072 | index, which is 2 in the upper 16 bits, so onAction routes
		// them to the tray branch with the slot index in the low bits. They stay disabled until
		// setTruckLevel enables the ones the truck uses.
		int index = -1;
		while (true)
		{
			index++;
			if (index >= traySlots.length)
				break;
			traySlots[index] = new Button(131072 | index, -1, (byte)0, 0);
			traySlots[index].setBounds(new int[]{0, 0, 30, 31});
			traySlots[index].setEnabled(false);
			add(traySlots[index]);
			traySlots[index].listener = this;
		}

		// Sized to match the 25 goods rows and 4 animal rows.
		goodsCounts = new int[25];
		goodsTaken = new int[25];
		animalCounts = new int[4];
		animalsTaken = new int[4];
	}

	/**
	 * itemIcon is drawn behind every tray slot. itemIconGray is drawn over it, clipped to the
	 * slot's fill level.
	 */
	public final void setSlotImages(Image item, Image itemGray)
	{
		itemIcon = item;
		itemIconGray = itemGray;
	}

	/**
	 * Each hint opens its popup only the first time. A first column of -1 marks the hint shown
	 * without a popup.
	 */
	private void showHint(int hint)
	{
		if (GameState.hintShown[hint])
			return;
		GameState.hintShown[hint] = true;
		currentHint = hint;

		if (hints[hint][0] == -1)
			return;

		// Hint rows hold a text id or -1 in column 0, the next hint or -1 in column 1, and the
		// anchor point in columns 2 and 3.
		int x = hints[currentHint][2];
		int y = hints[currentHint][3];

		// The 256x144 popup goes on the side away from the screen edge. Left of x 320 it sits 16
		// px to the right of the hint's point, otherwise it ends 16 px short of it. Example: x 400
		// gives 400 - 272 = 128.
		int col = x < 320 ? 0 : 1;
		if (col == 0)
			x += 16;
		else
			x -= 272;

		// Adding 2 in the lower half gives a corner index from 0 to 3, which is also passed to the
		// popup header. Example: anchor 100,200 gives col 0 and row 2, so the popup is placed at
		// 116,40, ending 16 px above the point.
		int row = col + (y < 180 ? 0 : 2);
		if (row < 2)
			y += 16;
		else
			y -= 160;

		((NodeHeader)hintPopup.getChild(0)).corner = row;
		((Gauge)hintPopup.getChild(1)).textId = hints[hint][0];
		hintPopup.setBounds(new int[]{x, y, 256, 144});
		showPopup(hintPopup);
	}

	/**
	 * Draws the panel frames once into offscreen images. Mutable MIDP images are opaque, so the
	 * magenta fill is turned into transparency by copying the pixels out and rebuilding the image
	 * with createRGBImage and alpha.
	 */
	public final void buildBackdrops()
	{
		Image backdropImage = Image.createImage(380, 304);
		Graphics g = backdropImage.getGraphics();
		g.setColor(16711935);
		g.fillRect(0, 0, 380, 304);
		backdrop.setBounds(new int[]{15, 48, 380, 304});
		headerBar.setBounds(new int[]{402, 295, 220, 54});
		drawFrame(g, 0, 0, 380, 304, 10710554, 16766593);
		g.setColor(16766593);
		g.drawRoundRect(6, 30, 344, 268, 8, 8);
		g.setColor(7750660);
		g.fillRoundRect(7, 31, 112, 266, 4, 4);
		g.setColor(9721350);
		g.fillRoundRect(120, 31, 229, 266, 8, 8);
		g.setColor(3539712);
		g.drawLine(119, 31, 119, 297);
		g.setColor(13076797);
		g.drawLine(120, 31, 120, 297);
		g.setColor(6632961);
		g.fillRoundRect(359, 30, 8, 268, 8, 8);
		// 115520 is 380 * 304, one int per pixel of the backdrop image.
		int[] rgb = new int[115520];
		backdropImage.getRGB(rgb, 0, 380, 0, 0, 380, 304);
		// magenta background pixels become transparent
		int i = -1;
		while (true)
		{
			i++;
			if (i >= rgb.length)
				break;
			// -65281 is the fill colour 16711935 read back with full alpha.
			if (rgb[i] == -65281)
				rgb[i] = 0;
		}
		Image transparentBackdrop = Image.createRGBImage(rgb, 380, 304, true);
		backdrop.setFrames(transparentBackdrop, new int[][]{{0, 0, transparentBackdrop.getWidth(), transparentBackdrop.getHeight()}});
		add(backdrop);

		Image headerImage = Image.createImage(220, 54);
		g = headerImage.getGraphics();
		g.setColor(16711935);
		g.fillRect(0, 0, 220, 54);
		drawFrame(g, 0, 0, 220, 54, 10710554, 16766593);
		// 11880 is 220 * 54, the header image size.
		rgb = new int[11880];
		headerImage.getRGB(rgb, 0, 220, 0, 0, 220, 54);
		i = -1;
		while (true)
		{
			i++;
			if (i >= rgb.length)
				break;
			if (rgb[i] == -65281)
				rgb[i] = 0;
		}
		Image transparentHeader = Image.createRGBImage(rgb, 220, 54, true);
		headerBar.setFrames(transparentHeader, new int[][]{{0, 0, transparentHeader.getWidth(), transparentHeader.getHeight()}});
		add(headerBar);
	}

	/**
	 * Must run before any addTab, which does nothing while tabButtons is null. There is room for
	 * two tabs.
	 */
	public final void allocTabs()
	{
		tabButtons = new Button[2];
	}

	public final void initAnimalRows()
	{
		animalRows = new ItemSlot[4];
		int index = -1;
		while (++index < 4)
		{
			animalRows[index] = new ItemSlot(index, this);
			animalRows[index].setBounds(new int[]{0, 0, 344, 54});
		}
	}

	public final void initGoodsRows()
	{
		goodsRows = new ItemSlot[25];
		int i = -1;
		while (++i < 25)
		{
			goodsRows[i] = new ItemSlot(i, this);
			goodsRows[i].setBounds(new int[]{0, 0, 344, 54});
		}
	}

	public final void addTab(Button tab, int tabId)
	{
		if (tabButtons == null)
			return;
		// onAction selects index 0 for id 80 and index 1 for id 81, so the goods tab has to be
		// added first.
		tabButtons[tabCount] = new Button(tab, tabId, tab.textId, (byte)0);
		tabButtons[tabCount].owner = this;
		tabButtons[tabCount++].listener = this;
	}

	/**
	 * Starts each visit on the goods tab at the top of both lists, with the cost total cleared.
	 */
	public final void onEnter()
	{
		super.onEnter();
		camera.paused = true;
		trayItemCost = 0;
		goodsTabShown = true;
		animalScroll = 0;
		goodsScroll = 0;
		tabButtons[0].setSelected(true);
		tabButtons[1].setSelected(false);
		// Child 10 is treated as the OK button here and in onAction, so the add order must keep it
		// at that index.
		Button okButton = (Button)getChild(10);
		okButton.setEnabled(false);
		okButton.setHidden(true);
		okButton.setDimmed(true);
		// showHint sets its flag on the first call, so repeating the call in this loop still opens
		// hint 14 at most once.
		int i = -1;
		while (++i < goodsCounts.length)
		{
			if (goodsCounts[0] > 0)
				showHint(14);
		}
		// Rows are laid out again because the counts may have changed while the screen was away.
		layoutAnimalRows();
		layoutGoodsRows();
	}

	public final void onLeave()
	{
		camera.paused = false;
		super.onLeave();
	}

	/**
	 * level is 1-based. Tray slot positions are offsets from the top-left of the truck image, which
	 * is centred on 525,173. Slots past traySlotCount are disabled.
	 */
	public final void setTruckLevel(int level)
	{
		truckIndex = level - 1;
		// This count must not exceed 7, the size of the tray arrays.
		traySlotCount = PointerListener.truckLayouts[0][truckIndex][1];
		truckImage = (Image)GameScene.resources.elementAt(GameScene.indexOf(3, truckImageIds[0][truckIndex]));
		int i = -1;
		// Only the slots this truck uses are cleared, just before they are enabled.
		while (++i < traySlotCount)
		{
			trayItemKinds[i] = 0;
			trayItemCounts[i] = 0;
		}
		int j = -1;
		while (true)
		{
			j++;
			if (j >= traySlots.length)
				break;
			if (j < traySlotCount)
			{
				// Example: a truck image 200 px wide and a slot x offset of 10 put the slot at x
				// 525 - 100 + 10 = 435.
				traySlots[j].setPosition(525 - truckImage.getWidth() / 2 + slotOffsets[truckIndex][j][0], 173 - truckImage.getHeight() / 2 + slotOffsets[truckIndex][j][1]);
				traySlots[j].setEnabled(true);
			}
			else
				traySlots[j].setEnabled(false);
		}
	}

	/**
	 * Hides empty kinds, then places the nonempty ones as a page of five rows 54 px apart starting
	 * at y 78, skipping goodsScroll of them.
	 */
	private void layoutGoodsRows()
	{
		int scrollOff = goodsScroll;
		goodsShown = 0;
		int i = -1;
		while (++i < 25)
		{
			if (goodsCounts[i] > 0)
				goodsShown++;
		}

		// Pulls the offset back until a full page of five fits. The clamp works on a local copy,
		// so goodsScroll keeps its own value. Example: 8 nonempty rows with scroll 6 clamp to 3,
		// so nonempty rows 4 to 8 show at y 78 to 294.
		if (goodsShown > 5)
		{
			for (; scrollOff + 5 > goodsShown; scrollOff--)
				;
		}
		else if (goodsShown <= 5 && scrollOff > 0)
			scrollOff = 0;

		// A negative rowOff marks rows scrolled above the page, and these stay hidden.
		int rowOff = -scrollOff;
		int displayRow = 0;
		int j = -1;
		while (++j < 25)
		{
			if (goodsCounts[j] > 0)
			{
				// The two buttons are enabled again because onAction disables them when a row
				// empties. A row refilled from the tray comes back usable.
				if (rowOff >= 0 && displayRow < 5 && displayRow < goodsShown)
				{
					((Button)goodsRows[j].getChild(0)).setEnabled(true);
					((Button)goodsRows[j].getChild(1)).setEnabled(true);
					// The row is left and entered again around the move.
					goodsRows[j].onLeave();
					goodsRows[j].setPosition(21, 78 + rowOff * 54);
					goodsRows[j].onEnter();
					goodsRows[j].count = goodsCounts[j];
					goodsRows[j].setHidden(false);
					displayRow++;
				}
				else
					goodsRows[j].setHidden(true);
				rowOff++;
			}
			else
				goodsRows[j].setHidden(true);
		}
	}

	/**
	 * Applies the layoutGoodsRows page logic to the four animal rows.
	 */
	private void layoutAnimalRows()
	{
		int scrollOff = animalScroll;
		animalsShown = 0;

		int i = -1;
		while (++i < 4)
		{
			if (animalCounts[i] > 0)
				animalsShown++;
		}

		if (animalsShown > 5)
		{
			for (; scrollOff + 5 > animalsShown; scrollOff--)
				;
		}

		int rowOff = -scrollOff;
		int displayRow = 0;
		int j = -1;
		while (++j < 4)
		{
			if (animalCounts[j] > 0)
			{
				if (rowOff >= 0 && displayRow < 5 && displayRow < animalsShown)
				{
					((Button)animalRows[j].getChild(0)).setEnabled(true);
					((Button)animalRows[j].getChild(1)).setEnabled(true);
					animalRows[j].onLeave();
					animalRows[j].setPosition(21, 78 + rowOff * 54);
					animalRows[j].onEnter();
					animalRows[j].count = animalCounts[j];
					animalRows[j].setHidden(false);
					displayRow++;
				}
				else
					animalRows[j].setHidden(true);
				rowOff++;
			}
			else
				animalRows[j].setHidden(true);
		}
	}

	/**
	 * Copies counts.length entries and clears the matching taken counts. An array longer than 25
	 * throws ArrayIndexOutOfBoundsException, and a shorter one leaves the later kinds as they
	 * were.
	 */
	public final void setGoodsCounts(int[] counts)
	{
		int i = -1;
		while (++i < counts.length)
		{
			goodsCounts[i] = counts[i];
			goodsTaken[i] = 0;
		}
		layoutGoodsRows();
	}

	/**
	 * Works as setGoodsCounts does, with a limit of 4 entries.
	 */
	public final void setAnimalCounts(int[] counts)
	{
		int i = -1;
		while (++i < counts.length)
		{
			animalCounts[i] = counts[i];
			animalsTaken[i] = 0;
		}
		layoutAnimalRows();
	}

	/**
	 * Places up to requested items of one type into the tray slots of the current truck and
	 * returns how many were placed. Each slot holds one type, capped at maxCount. Slots already
	 * holding this type are topped up and empty slots are claimed, in slot order. Example:
	 * maxCount 10, requested 25 and three empty slots give counts 10, 10 and 5 and a return of 25.
	 * When the slots run out the return is less than requested, and the caller subtracts only that
	 * amount from the panel.
	 */
	private int takeItems(int itemType, int requested)
	{
		int total = 0;
		int remaining = requested;
		int maxCount;
		// ids carrying the 0x10000 flag refer to animals
		if ((itemType & 0xF0000) == 0)
			maxCount = PointerListener.itemTable[itemType][2];
		else
			maxCount = DataTable.capacities[itemType & 0xFFFF][DataTable.currentLevel];

		int i = -1;
		while (true)
		{
			i++;
			// Running out of slots returns the partial total. A full take breaks out and returns
			// the same value.
			if (i >= traySlotCount)
				return total;
			if (total >= requested)
				break;
			// An empty slot is claimed for this kind, and a slot of another kind is skipped. Cost
			// grows by the unit price for each unit placed.
			if (trayItemCounts[i] == 0)
			{
				trayItemKinds[i] = itemType;
				if (remaining > maxCount)
				{
					trayItemCounts[i] = maxCount;
					remaining -= maxCount;
					total += maxCount;
					// Animals cost half their creaturePrices entry per unit, which matches the
					// price shown by setAnimalIcons. Goods cost their full itemTable[..][0].
					trayItemCost += (itemType > 65535 ? maxCount * (creaturePrices[itemType & 0xFFFF] / 2) : maxCount * itemTable[itemType][0]);
				}
				else
				{
					trayItemCounts[i] = remaining;
					total += remaining;
					trayItemCost += (itemType > 65535 ? remaining * (creaturePrices[itemType & 0xFFFF] / 2) : remaining * itemTable[itemType][0]);
				}
			}
			else if (trayItemKinds[i] == itemType)
			{
				// Tops up a slot of the same kind. Example: maxCount 10, 7 already in the slot and
				// 5 remaining add 3 here and carry 2 on to the next slot.
				if (remaining > (maxCount - trayItemCounts[i]))
				{
					remaining -= (maxCount - trayItemCounts[i]);
					trayItemCost += (itemType > 65535 ? (maxCount - trayItemCounts[i]) * (creaturePrices[itemType & 0xFFFF] / 2) : (maxCount - trayItemCounts[i]) * itemTable[itemType][0]);
					total += maxCount - trayItemCounts[i];
					trayItemCounts[i] += maxCount - trayItemCounts[i];
				}
				else
				{
					trayItemCounts[i] += remaining;
					total += remaining;
					trayItemCost += (itemType > 65535 ? remaining * (creaturePrices[itemType & 0xFFFF] / 2) : remaining * itemTable[itemType][0]);
				}
			}
		}
		return total;
	}

	public final void onAction(Element source, Element element)
	{
		if (source.id == -1)
			return;

		// Tab clicks and the hint close (256) still work while locked. Only the default branch
		// checks the lock.
		switch (element.id)
		{
		case 80:
		{
			goodsTabShown = true;
			tabButtons[0].setSelected(true);
			tabButtons[1].setSelected(false);
			return;
		}

		case 81:
		{
			goodsTabShown = false;
			tabButtons[1].setSelected(true);
			tabButtons[0].setSelected(false);
			return;
		}

		case 256:
		{
			closePopup();
			if (hints[currentHint][1] != -1)
			{
				currentHint = hints[currentHint][1];
				showHint(currentHint);
			}
			return;
		}

		default:
		{
			if (locked)
				return;

			// The upper 16 bits of the button id pick the source: 0 for the goods list, 1 for the
			// animals list, 2 for a tray slot. In bindButtons each row gets an even id that moves
			// one item and an odd id that moves the whole count.
			if (element.id >> 16 == 0)
			{
				// The row's id is the goods index. Example: row 3 owns buttons 6 and 7, and 7 is
				// odd, so it asks for the whole count.
				int itemIndex = source.id;
				int count = element.id % 2 == 0 ? 1 : goodsCounts[itemIndex];
				int taken = takeItems(itemIndex, count);
				goodsCounts[itemIndex] -= taken;
				goodsTaken[itemIndex] += taken;
				// An emptied row disables its buttons, and layout then hides it.
				if (goodsCounts[itemIndex] == 0)
				{
					((ItemSlot)source).getChild(0).setEnabled(false);
					((ItemSlot)source).getChild(1).setEnabled(false);
				}
				goodsRows[itemIndex].count = goodsCounts[itemIndex];
				SoundManager.play(36, 1, true);
			}
			else if (element.id >> 16 == 1)
			{
				// Example: id 65536 | 5 gives buttonId 5. It is odd, so the whole count of animal
				// row 2 is requested.
				int buttonId = element.id & 0xFFFF;
				int itemIndex = source.id;
				int count = buttonId % 2 == 0 ? 1 : animalCounts[itemIndex];
				int taken = takeItems(65536 | itemIndex, count);
				animalCounts[itemIndex] -= taken;
				animalsTaken[itemIndex] += taken;
				if (animalCounts[itemIndex] == 0)
				{
					((ItemSlot)source).getChild(0).setEnabled(false);
					((ItemSlot)source).getChild(1).setEnabled(false);
				}
				animalRows[itemIndex].count = animalCounts[itemIndex];
				SoundManager.play(36, 1, true);
			}
			else if (element.id >> 16 == 2)
			{
				// An enabled but empty slot has kind 0 and count 0. It goes through the goods
				// branch, changes no count and only plays the sound.
				int traySlot = element.id & 0xFFFF;
				// Emptying a tray slot reverses takeItems. The whole count goes back to its panel
				// and the same cost is subtracted, at the half price for animals.
				if (trayItemKinds[traySlot] > 65535)
				{
					int animalKind = trayItemKinds[traySlot] & 0xFFFF;
					trayItemKinds[traySlot] = 0;
					int count = trayItemCounts[traySlot];
					trayItemCounts[traySlot] = 0;
					trayItemCost -= (count * (creaturePrices[animalKind] / 2));
					animalCounts[animalKind] += count;
					animalsTaken[animalKind] -= count;
					SoundManager.play(35, 1, true);
				}
				else
				{
					int goodsKind = trayItemKinds[traySlot];
					trayItemKinds[traySlot] = 0;
					int count = trayItemCounts[traySlot];
					trayItemCounts[traySlot] = 0;
					trayItemCost -= (count * itemTable[goodsKind][0]);
					goodsCounts[goodsKind] += count;
					goodsTaken[goodsKind] -= count;
					SoundManager.play(35, 1, true);
				}
			}

			if (trayItemCost > 0)
			{
				Button okButton = (Button)getChild(10);
				okButton.setEnabled(true);
				okButton.setHidden(false);
				okButton.setDimmed(false);
			}
			else
			{
				Button okButton = (Button)getChild(10);
				okButton.setEnabled(false);
				okButton.setHidden(true);
				okButton.setDimmed(true);
			}

			// Both lists are laid out again, since a return can bring back a row that was hidden
			// as empty.
			layoutGoodsRows();
			layoutAnimalRows();
			return;
		}
		}
	}

	/**
	 * Each row gets its own copy of the sprite on frame i, centred vertically in the 54 px row.
	 * Example: a 40 px sprite sits at y 7. coinImage must be set before this runs, because it is
	 * passed to every row's price.
	 */
	public final void setGoodsIcons(Sprite item)
	{
		goodsSprite = item;
		int i = -1;
		while (true)
		{
			i++;
			if (i >= goodsRows.length)
				break;
			Sprite s = new Sprite(item, -1);
			s.setPosition(12, (54 - s.height) / 2);
			goodsRows[i].setIcon(s, i);
			goodsRows[i].setPrice(itemTable[i][0], coinImage, 172, 129);
		}
	}

	public final void setAnimalIcons(Sprite item)
	{
		animalSprite = item;
		int i = -1;
		while (true)
		{
			i++;
			if (i >= animalRows.length)
				break;
			Sprite s = new Sprite(item, -1);
			s.setPosition(12, (54 - s.height) / 2);
			// Animal frames follow the 25 goods frames, so animal i uses frame 25 + i.
			animalRows[i].setIcon(s, 25 + i);
			animalRows[i].setPrice(creaturePrices[i] / 2, coinImage, 172, 129);
		}
	}

	/**
	 * Each row gets its one-item button (even id) and its take-all button (odd id). Animal row
	 * ids add 65536 so onAction can tell the two lists apart.
	 */
	public final void bindButtons(Button oneButton, Button allButton)
	{
		int i = -1;
		while (true)
		{
			i++;
			if (i >= goodsRows.length)
				break;
			goodsRows[i].add(new Button(oneButton, 2 * i, -1, (byte)1));
			goodsRows[i].add(new Button(allButton, 2 * i + 1, 87, (byte)1));
		}

		int j = -1;
		while (++j < animalRows.length)
		{
			animalRows[j].add(new Button(oneButton, 65536 | 2 * j, -1, (byte)1));
			animalRows[j].add(new Button(allButton, 65536 | 2 * j + 1, 87, (byte)1));
		}
	}

	/**
	 * Draws two nested outlines and a fill, each one pixel further in. Example: w 380 gives a 378
	 * outline at x 0, a 376 outline at x 1 and a 375 fill at x 2.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int borderColor, int innerColor)
	{
		g.setColor(borderColor);
		w -= 2;
		h -= 2;
		g.drawRoundRect(x++, y++, w, h, 16, 16);
		g.setColor(innerColor);
		w -= 2;
		h -= 2;
		g.drawRoundRect(x++, y++, w, h, 16, 16);
		w--;
		h--;
		g.setColor(borderColor);
		g.fillRoundRect(x, y, w, h, 16, 16);
	}

	/**
	 * Clears the 640x360 screen, paints the children, then draws the headers, the scrollbar, the
	 * tabs, up to five visible rows and the truck with its slots.
	 */
	public final void paint(Graphics g)
	{
		g.setColor(3185919);
		g.fillRect(0, 0, 640, 360);

		super.paint(g);

		int headerHeight = 30;
		int lineHeight = Fonts.get(-1).getLineHeight(1);
		// Centres each header line in the 30 px strip that ends at y 78, where the rows begin.
		Fonts.get(-1).draw(g, 1, GameScene.getString(84), 152, 78 - (headerHeight - lineHeight) / 2, 1);
		Fonts.get(-1).draw(g, 1, GameScene.getString(85), 255, 78 - (headerHeight - lineHeight) / 2, 1);

		int scrollOff;

		// Thumb size shrinks with the overflow and its position follows goodsScroll. Example: 8
		// shown and scroll 3 give height 268 - 32 - 2 = 234 at y 78 + 32 + 1 = 111.
		if (goodsTabShown && (scrollOff = goodsShown - 5) > 0)
		{
			int scrollH = 268 - 268 * scrollOff / goodsRows.length - 2;
			int scrollY = 78 + 268 * goodsScroll / goodsRows.length + 1;
			scrollOff = 0;
			g.setColor(5284854);
			g.fillRoundRect(375, scrollY, 6, scrollH, 4, 4);
		}

		int tab = -1;
		while ((++tab) < tabButtons.length)
			tabButtons[tab].paint(g);

		scrollOff = 0;
		int idx = 0;
		if (goodsTabShown)
		{
			// Rows are painted here rather than as children. Only the ones layout left unhidden
			// are drawn, at most five.
			while (scrollOff < 5 && idx < goodsRows.length)
			{
				if (goodsRows[idx].hidden == false)
				{
					goodsRows[idx].paint(g);
					scrollOff++;
				}
				idx++;
			}
		}
		else
		{
			while (scrollOff < 5 && idx < animalRows.length)
			{
				if (animalRows[idx].hidden == false)
				{
					animalRows[idx].paint(g);
					scrollOff++;
				}
				idx++;
			}
		}

		if (locked)
			return;

		// Anchor 3 is HCENTER | VCENTER, so the truck is centred on 525,173, the point the slot
		// offsets are measured from.
		if (truckImage != null)
			g.drawImage(truckImage, 525, 173, 3);

		// The cost total is drawn at the truck's text offset, one line height below it.
		Fonts.get(-1).draw(g, 3, String.valueOf(trayItemCost), 525 - truckImage.getWidth() / 2 + textOffsets[truckIndex][0], 173 - truckImage.getHeight() / 2 + textOffsets[truckIndex][1] + Fonts.get(-1).getLineHeight(3), 0);

		int j = -1;
		while (++j < slotOffsets[truckIndex].length)
		{
			int sx = 525 - truckImage.getWidth() / 2;
			int sy = 173 - truckImage.getHeight() / 2;
			if (itemIcon != null && j < slotOffsets[truckIndex].length)
				g.drawImage(itemIcon, sx + slotOffsets[truckIndex][j][0] + 30 - itemIcon.getWidth() / 2, sy + slotOffsets[truckIndex][j][1], 0);

			if (trayItemCounts[j] <= 0)
				continue;

			if (filledSlotImage != null)
				g.drawImage(filledSlotImage, 525 - truckImage.getWidth() / 2 + slotOffsets[truckIndex][j][0], 173 - truckImage.getHeight() / 2 + slotOffsets[truckIndex][j][1], 0);

			// Values below 65535 are goods kinds. Animal kinds carry the 65536 flag.
			if (trayItemKinds[j] < 65535)
			{
				if (itemIcon != null && itemIconGray != null)
				{
					// fill level of the slot gauge
					int h = itemIcon.getHeight() * trayItemCounts[j] / itemTable[trayItemKinds[j]][2];
					g.setClip(sx + slotOffsets[truckIndex][j][0] + 30 - itemIconGray.getWidth() / 2, sy + slotOffsets[truckIndex][j][1] + (itemIconGray.getHeight() - h), itemIconGray.getWidth(), itemIconGray.getHeight());
					g.drawImage(itemIconGray, sx + slotOffsets[truckIndex][j][0] + 30 - itemIcon.getWidth() / 2, sy + slotOffsets[truckIndex][j][1], 0);
					g.setClip(0, 0, 640, 360);
				}
				goodsSprite.setFrame(trayItemKinds[j]);
				// The goods sprite is centred in the slot's 30x31 box.
				goodsSprite.setPosition(525 - truckImage.getWidth() / 2 + slotOffsets[truckIndex][j][0] + (30 - goodsSprite.width) / 2, 173 - truckImage.getHeight() / 2 + slotOffsets[truckIndex][j][1] + (31 - goodsSprite.height) / 2);
				goodsSprite.paint(g);
			}
			else
			{
				if (itemIcon != null && itemIconGray != null)
				{
					// Animal gauges divide by the level capacity that takeItems used as maxCount.
					int h = itemIcon.getHeight() * trayItemCounts[j] / DataTable.capacities[trayItemKinds[j] & 0xFFFF][DataTable.currentLevel];
					g.setClip(sx + slotOffsets[truckIndex][j][0] + 30 - itemIconGray.getWidth() / 2, sy + slotOffsets[truckIndex][j][1] + (itemIconGray.getHeight() - h), itemIconGray.getWidth(), itemIconGray.getHeight());
					g.drawImage(itemIconGray, sx + slotOffsets[truckIndex][j][0] + 30 - itemIcon.getWidth() / 2, sy + slotOffsets[truckIndex][j][1], 0);
					g.setClip(0, 0, 640, 360);
				}
				animalSprite.setFrame(25 + trayItemKinds[j] & 0xFFFF);
				animalSprite.setPosition(525 - truckImage.getWidth() / 2 + slotOffsets[truckIndex][j][0], 173 - truckImage.getHeight() / 2 + slotOffsets[truckIndex][j][1]);
				animalSprite.paint(g);
			}
		}
	}

	/**
	 * Records y for drag tracking, and forwards the press to each visible row of the current tab
	 * before the children get it.
	 */
	public final boolean onPointerDown(int mx, int my)
	{
		lastPointerY = my;

		if (goodsTabShown)
		{
			int idx = -1;
			while (true)
			{
				idx++;
				if (idx >= goodsRows.length)
					break;
				if (goodsRows[idx].hidden == false)
					goodsRows[idx].onPointerDown(mx, my);
			}
		}
		else
		{
			int idx = -1;
			while (true)
			{
				idx++;
				if (idx >= animalRows.length)
					break;
				if (animalRows[idx].hidden == false)
					animalRows[idx].onPointerDown(mx, my);
			}
		}

		return super.onPointerDown(mx, my);
	}

	public final boolean onPointerClick(int mx, int my)
	{
		// The first visible row that handles the click ends the row search.
		if (goodsTabShown)
		{
			int idx = -1;
			do
			{
				idx++;
				if (idx >= goodsRows.length)
					break;
				if (goodsRows[idx].hidden == false && goodsRows[idx].onPointerClick(mx, my) == true)
					break;
			}
			while (true);
		}
		else
		{
			int idx = -1;
			do
			{
				idx++;
				if (idx >= animalRows.length)
					break;
				if (animalRows[idx].hidden == false && animalRows[idx].onPointerClick(mx, my) == true)
					break;
			}
			while (true);
		}

		// Only the first tab that reports a hit is clicked.
		int tab = -1;
		while (true)
		{
			tab++;
			if (tab < tabButtons.length)
			{
				if (tabButtons[tab].onPointerClick(mx, my) == false)
					continue;
				tabButtons[tab].click();
			}
			break;
		}

		return super.onPointerClick(mx, my);
	}

	public final boolean onPointerDragged(int mx, int my)
	{
		// Drags count only over the list area. Each event moves one row: upward drags scroll
		// forward while a full page of five still fits, and downward drags scroll back to 0.
		if (mx > 15 && mx < 187 && my > 48 && my < 318)
		{
			if (my - lastPointerY < 0)
			{
				if (goodsTabShown)
				{
					if (goodsScroll + 5 < goodsShown)
					{
						goodsScroll++;
						layoutGoodsRows();
					}
				}
				else if (animalScroll + 5 < animalsShown)
				{
					animalScroll++;
					layoutAnimalRows();
				}
			}
			else if (goodsTabShown)
			{
				if (goodsScroll > 0)
				{
					goodsScroll--;
					layoutGoodsRows();
				}
			}
			else if (animalScroll > 0)
			{
				animalScroll--;
				layoutAnimalRows();
			}
		}

		// Updated on every drag event, even outside the list, so direction is measured from the
		// previous event.
		lastPointerY = my;
		return super.onPointerDragged(mx, my);
	}
}
