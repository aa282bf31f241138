package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraftScreen extends BaseScreen implements EventSink, PointerListener
{
	public SceneLayer camera;
	private ItemSlot[] leftPanelItems;
	private ItemSlot[] rightPanelItems;
	private Button[] tabButtons;
	private int tabCount = 0;

	private Image selectedItemImage;
	public Image filledSlotImage;
	public Sprite towerSprite;
	public Sprite craftSprite;
	public Sprite backdrop;
	public Sprite headerBar;
	public boolean leftTabActive = true;
	public Image background;

	private int[] leftPanelTowerCounts;
	public int[] leftPanelTowerIndices;
	private int[] rightPanelItemCounts;
	public int[] rightPanelItemIndices;

	private int selectedIndex;
	private int stageCount;

	private int[] trayItemIndices;
	private int[] trayItemCounts;
	public int trayItemCost = 0;

	private Button[] stageSlots;
	private Image itemIcon;
	private Image itemIconGray;
	private int leftPanelScrollOffset = 0;
	private int rightPanelScrollOffset = 0;
	private int leftPanelDisplayCount = 0;
	private int rightPanelDisplayCount = 0;
	public boolean locked = false;
	public BaseScreen detailPanel;
	public int currentNode = -1;
	public int lastPointerY = -1;

	public CraftScreen(int id, EventSink listener)
	{
		super(id, listener);
		trayItemIndices = new int[7];
		trayItemCounts = new int[7];
		stageSlots = new Button[7];

		backdrop = new Sprite(-1, false);
		headerBar = new Sprite(-1, false);

		int index = -1;
		while (true)
		{
			index++;
			if (index >= stageSlots.length)
				break;
			// The id 131072 | index puts 2 in the upper 16 bits, so onAction treats a press on
			// this button as taking items back out of tray slot index.
			stageSlots[index] = new Button(131072 | index, -1, (byte)0, 0);
			stageSlots[index].setBounds(new int[]{0, 0, 30, 31});
			stageSlots[index].setEnabled(false);
			add(stageSlots[index]);
			stageSlots[index].listener = this;
		}

		leftPanelTowerCounts = new int[25];
		leftPanelTowerIndices = new int[25];
		rightPanelItemCounts = new int[4];
		rightPanelItemIndices = new int[4];
	}

	public final void setSlotImages(Image item, Image itemGray)
	{
		itemIcon = item;
		itemIconGray = itemGray;
	}

	/**
	 * Each node opens its detail panel only on its first visit. A first column of -1 marks the
	 * node visited without showing a panel.
	 */
	private void visitNode(int node)
	{
		if (GameState.hintShown[node])
			return;
		GameState.hintShown[node] = true;
		currentNode = node;

		if (levels[node][0] == -1)
			return;

		int x = levels[currentNode][2];
		int y = levels[currentNode][3];

		// The 256x144 panel goes on the side away from the screen edge. Left of x 320 it sits 16
		// px to the right of the node, otherwise it ends 16 px short of it. Example: x 400 gives
		// 400 - 272 = 128.
		int col = x < 320 ? 0 : 1;
		if (col == 0)
			x += 16;
		else
			x -= 272;

		// row 0 to 3 is the screen quadrant: left or right, plus 2 for the lower half. The header
		// uses it as the corner to draw.
		int row = col + (y < 180 ? 0 : 2);
		if (row < 2)
			y += 16;
		else
			y -= 160;

		((NodeHeader)detailPanel.getChild(0)).corner = row;
		((Gauge)detailPanel.getChild(1)).textId = levels[node][0];
		detailPanel.setBounds(new int[]{x, y, 256, 144});
		showPopup(detailPanel);
	}

	public final void buildBackdrops()
	{
		// Both images are first filled with magenta and then framed. Magenta pixels that are still
		// there become transparent.
		Image bg = Image.createImage(380, 304);
		Graphics g = bg.getGraphics();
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
		int[] rgb = new int[115520];
		// 380 * 304 = 115520 pixels. getRGB returns opaque magenta as 0xFFFF00FF, which is -65281.
		bg.getRGB(rgb, 0, 380, 0, 0, 380, 304);
		// magenta background pixels become transparent
		int i = -1;
		while (true)
		{
			i++;
			if (i >= rgb.length)
				break;
			if (rgb[i] == -65281)
				rgb[i] = 0;
		}
		Image trimmed = Image.createRGBImage(rgb, 380, 304, true);
		backdrop.setFrames(trimmed, new int[][]{{0, 0, trimmed.getWidth(), trimmed.getHeight()}});
		add((Element)backdrop);

		Image bg2 = Image.createImage(220, 54);
		g = bg2.getGraphics();
		g.setColor(16711935);
		g.fillRect(0, 0, 220, 54);
		drawFrame(g, 0, 0, 220, 54, 10710554, 16766593);
		// 220 * 54 = 11880 pixels.
		rgb = new int[11880];
		bg2.getRGB(rgb, 0, 220, 0, 0, 220, 54);
		i = -1;
		while (true)
		{
			i++;
			if (i >= rgb.length)
				break;
			if (rgb[i] == -65281)
				rgb[i] = 0;
		}
		Image trimmed2 = Image.createRGBImage(rgb, 220, 54, true);
		headerBar.setFrames(trimmed2, new int[][]{{0, 0, trimmed2.getWidth(), trimmed2.getHeight()}});
		add((Element)headerBar);
	}

	public final void allocTabs()
	{
		tabButtons = new Button[2];
	}

	public final void initCraftSlots()
	{
		rightPanelItems = new ItemSlot[4];
		int index = -1;
		while (++index < 4)
		{
			rightPanelItems[index] = new ItemSlot(index, this);
			rightPanelItems[index].setBounds(new int[]{0, 0, 344, 54});
		}
	}

	public final void initItemSlots()
	{
		leftPanelItems = new ItemSlot[25];
		int i = -1;
		while (++i < 25)
		{
			leftPanelItems[i] = new ItemSlot(i, this);
			leftPanelItems[i].setBounds(new int[]{0, 0, 344, 54});
		}
	}

	/**
	 * Calls before allocTabs are ignored. More tabs than the array holds would overflow it.
	 */
	public final void addTab(Button tab, int label)
	{
		if (tabButtons == null)
			return;
		tabButtons[tabCount] = new Button(tab, label, tab.textId, (byte)0);
		((Element)tabButtons[tabCount]).owner = this;
		tabButtons[tabCount++].listener = this;
	}

	/**
	 * The camera is paused while this screen is open, and onLeave resumes it. The tray cost, tabs
	 * and scroll positions reset on every entry.
	 */
	public final void onEnter()
	{
		super.onEnter();
		camera.paused = true;
		trayItemCost = 0;
		leftTabActive = true;
		rightPanelScrollOffset = 0;
		leftPanelScrollOffset = 0;
		tabButtons[0].setSelected(true);
		tabButtons[1].setSelected(false);
		Button confirmBtn = (Button)getChild(10);
		confirmBtn.setEnabled(false);
		confirmBtn.setHidden(true);
		confirmBtn.setDimmed(true);
		int i = -1;
		while (++i < leftPanelTowerCounts.length)
		{
			if (leftPanelTowerCounts[0] > 0)
				visitNode(14);
		}
		layoutCraftSlots();
		layoutItemSlots();
	}

	public final void onLeave()
	{
		camera.paused = false;
		super.onLeave();
	}

	/**
	 * slot is 1-based. Tray slot positions are offsets from the top-left of the stage image, which
	 * is centred on 525,173. Slots past stageCount are disabled.
	 */
	public final void selectStage(int slot)
	{
		selectedIndex = slot - 1;
		stageCount = PointerListener.stageLayouts[0][selectedIndex][1];
		selectedItemImage = (Image)GameScene.images.elementAt(GameScene.indexOf(3, stageImageIds[0][selectedIndex]));
		int i = -1;
		while (++i < stageCount)
		{
			trayItemIndices[i] = 0;
			trayItemCounts[i] = 0;
		}
		int j = -1;
		while (true)
		{
			j++;
			if (j >= stageSlots.length)
				break;
			if (j < stageCount)
			{
				stageSlots[j].setPosition(525 - selectedItemImage.getWidth() / 2 + slotOffsets[selectedIndex][j][0], 173 - selectedItemImage.getHeight() / 2 + slotOffsets[selectedIndex][j][1]);
				stageSlots[j].setEnabled(true);
			}
			else
				stageSlots[j].setEnabled(false);
		}
	}

	/**
	 * Shows at most 5 rows with a positive count, each 54 px tall from y 78, skipping the first
	 * scrollOff of them. Rows with a zero count and rows outside the window are hidden.
	 */
	private void layoutItemSlots()
	{
		int scrollOff = leftPanelScrollOffset;
		leftPanelDisplayCount = 0;
		int i = -1;
		while (++i < 25)
		{
			if (leftPanelTowerCounts[i] > 0)
				leftPanelDisplayCount++;
		}

		// The local scroll copy is pulled back until the last page is full. Example: 8 rows with
		// offset 5 gives 3, which shows rows 3 to 7.
		if (leftPanelDisplayCount > 5)
		{
			for (; scrollOff + 5 > leftPanelDisplayCount; scrollOff--)
				;
		}
		else if (leftPanelDisplayCount <= 5 && scrollOff > 0)
			scrollOff = 0;

		int rowOff = -scrollOff;
		int displayRow = 0;
		int j = -1;
		while (++j < 25)
		{
			if (leftPanelTowerCounts[j] > 0)
			{
				if (rowOff >= 0 && displayRow < 5 && displayRow < leftPanelDisplayCount)
				{
					((Button)leftPanelItems[j].getChild(0)).setEnabled(true);
					((Button)leftPanelItems[j].getChild(1)).setEnabled(true);
					// The slot leaves and re-enters around setPosition so it is re-entered at its
					// new place.
					leftPanelItems[j].onLeave();
					leftPanelItems[j].setPosition(21, 78 + rowOff * 54);
					leftPanelItems[j].onEnter();
					leftPanelItems[j].count = leftPanelTowerCounts[j];
					leftPanelItems[j].setHidden(false);
					displayRow++;
				}
				else
					leftPanelItems[j].setHidden(true);
				rowOff++;
			}
			else
				leftPanelItems[j].setHidden(true);
		}
	}

	private void layoutCraftSlots()
	{
		int scrollOff = rightPanelScrollOffset;
		rightPanelDisplayCount = 0;

		int i = -1;
		while (++i < 4)
		{
			if (rightPanelItemCounts[i] > 0)
				rightPanelDisplayCount++;
		}

		if (rightPanelDisplayCount > 5)
		{
			for (; scrollOff + 5 > rightPanelDisplayCount; scrollOff--)
				;
		}

		int rowOff = -scrollOff;
		int displayRow = 0;
		int j = -1;
		while (++j < 4)
		{
			if (rightPanelItemCounts[j] > 0)
			{
				if (rowOff >= 0 && displayRow < 5 && displayRow < rightPanelDisplayCount)
				{
					((Button)rightPanelItems[j].getChild(0)).setEnabled(true);
					((Button)rightPanelItems[j].getChild(1)).setEnabled(true);
					rightPanelItems[j].onLeave();
					rightPanelItems[j].setPosition(21, 78 + rowOff * 54);
					rightPanelItems[j].onEnter();
					rightPanelItems[j].count = rightPanelItemCounts[j];
					rightPanelItems[j].setHidden(false);
					displayRow++;
				}
				else
					rightPanelItems[j].setHidden(true);
				rowOff++;
			}
			else
				rightPanelItems[j].setHidden(true);
		}
	}

	public final void setSlotCounts(int[] counts)
	{
		int i = -1;
		while (++i < counts.length)
		{
			leftPanelTowerCounts[i] = counts[i];
			leftPanelTowerIndices[i] = 0;
		}
		layoutItemSlots();
	}

	public final void setCraftCounts(int[] counts)
	{
		int i = -1;
		while (++i < counts.length)
		{
			rightPanelItemCounts[i] = counts[i];
			rightPanelItemIndices[i] = 0;
		}
		layoutCraftSlots();
	}

	/**
	 * Places up to requested items of one type into the tray slots of the current stage and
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
		// ids carrying the 0x10000 flag refer to craft items
		if ((itemType & 0xF0000) == 0)
			maxCount = PointerListener.itemTable[itemType][2];
		else
			maxCount = DataTable.capacities[itemType & 0xFFFF][DataTable.currentLevel];

		int i = -1;
		while (true)
		{
			i++;
			if (i >= stageCount)
				return total;
			if (total >= requested)
				break;
			if (trayItemCounts[i] == 0)
			{
				trayItemIndices[i] = itemType;
				if (remaining > maxCount)
				{
					trayItemCounts[i] = maxCount;
					remaining -= maxCount;
					total += maxCount;
					// Craft items cost half their craftCosts entry per unit, which matches the
					// price shown by setRightPanel. Towers cost their full itemTable[..][0].
					trayItemCost += (itemType > 65535 ? maxCount * (craftCosts[itemType & 0xFFFF] / 2) : maxCount * itemTable[itemType][0]);
				}
				else
				{
					trayItemCounts[i] = remaining;
					total += remaining;
					trayItemCost += (itemType > 65535 ? remaining * (craftCosts[itemType & 0xFFFF] / 2) : remaining * itemTable[itemType][0]);
				}
			}
			else if (trayItemIndices[i] == itemType)
			{
				// Only the room left in this slot, maxCount minus its current count, is added
				// here. Any remainder goes on to the later slots.
				if (remaining > (maxCount - trayItemCounts[i]))
				{
					remaining -= (maxCount - trayItemCounts[i]);
					trayItemCost += (itemType > 65535 ? (maxCount - trayItemCounts[i]) * (craftCosts[itemType & 0xFFFF] / 2) : (maxCount - trayItemCounts[i]) * itemTable[itemType][0]);
					total += maxCount - trayItemCounts[i];
					trayItemCounts[i] += maxCount - trayItemCounts[i];
				}
				else
				{
					trayItemCounts[i] += remaining;
					total += remaining;
					trayItemCost += (itemType > 65535 ? remaining * (craftCosts[itemType & 0xFFFF] / 2) : remaining * itemTable[itemType][0]);
				}
			}
		}
		return total;
	}

	public final void onAction(Element action, Element action2)
	{
		if (action.id == -1)
			return;

		switch (action2.id)
		{
		case 80:
		{
			leftTabActive = true;
			tabButtons[0].setSelected(true);
			tabButtons[1].setSelected(false);
			return;
		}

		case 81:
		{
			leftTabActive = false;
			tabButtons[1].setSelected(true);
			tabButtons[0].setSelected(false);
			return;
		}

		case 256:
		{
			closePopup();
			if (levels[currentNode][1] != -1)
			{
				currentNode = levels[currentNode][1];
				visitNode(currentNode);
			}
			return;
		}

		default:
		{
			if (locked)
				return;

			// The upper 16 bits of the button id pick the source: 0 for the left panel, 1 for the
			// right panel, 2 for a tray slot. In bindButtons each row gets an even id that moves
			// one item and an odd id that moves the whole count.
			if (action2.id >> 16 == 0)
			{
				int itemIndex = action.id;
				int count = action2.id % 2 == 0 ? 1 : leftPanelTowerCounts[itemIndex];
				int taken = takeItems(itemIndex, count);
				leftPanelTowerCounts[itemIndex] -= taken;
				leftPanelTowerIndices[itemIndex] += taken;
				// Once a row is emptied, its add buttons are disabled so the next press cannot
				// take from a zero count.
				if (leftPanelTowerCounts[itemIndex] == 0)
				{
					((ItemSlot)action).getChild(0).setEnabled(false);
					((ItemSlot)action).getChild(1).setEnabled(false);
				}
				leftPanelItems[itemIndex].count = leftPanelTowerCounts[itemIndex];
				SoundManager.play(36, 1, true);
			}
			else if (action2.id >> 16 == 1)
			{
				int btnIdx = action2.id & 0xFFFF;
				int itemIndex = action.id;
				int count = btnIdx % 2 == 0 ? 1 : rightPanelItemCounts[itemIndex];
				int taken = takeItems(65536 | itemIndex, count);
				rightPanelItemCounts[itemIndex] -= taken;
				rightPanelItemIndices[itemIndex] += taken;
				if (rightPanelItemCounts[itemIndex] == 0)
				{
					((ItemSlot)action).getChild(0).setEnabled(false);
					((ItemSlot)action).getChild(1).setEnabled(false);
				}
				rightPanelItems[itemIndex].count = rightPanelItemCounts[itemIndex];
				SoundManager.play(36, 1, true);
			}
			else if (action2.id >> 16 == 2)
			{
				int stageSlot = action2.id & 0xFFFF;
				// Emptying a tray slot reverses takeItems. The whole count goes back to its panel
				// and the same cost is subtracted, at the half price for craft items.
				if (trayItemIndices[stageSlot] > 65535)
				{
					int craftIdx = trayItemIndices[stageSlot] & 0xFFFF;
					trayItemIndices[stageSlot] = 0;
					int count = trayItemCounts[stageSlot];
					trayItemCounts[stageSlot] = 0;
					trayItemCost -= (count * (craftCosts[craftIdx] / 2));
					rightPanelItemCounts[craftIdx] += count;
					rightPanelItemIndices[craftIdx] -= count;
					SoundManager.play(35, 1, true);
				}
				else
				{
					int toweridx = trayItemIndices[stageSlot];
					trayItemIndices[stageSlot] = 0;
					int count = trayItemCounts[stageSlot];
					trayItemCounts[stageSlot] = 0;
					trayItemCost -= (count * itemTable[toweridx][0]);
					leftPanelTowerCounts[toweridx] += count;
					leftPanelTowerIndices[toweridx] -= count;
					SoundManager.play(35, 1, true);
				}
			}

			// The confirm button is child 10. It stays usable only while something with a cost
			// sits in the tray.
			if (trayItemCost > 0)
			{
				Button confirmBtn = (Button)getChild(10);
				confirmBtn.setEnabled(true);
				confirmBtn.setHidden(false);
				confirmBtn.setDimmed(false);
			}
			else
			{
				Button confirmBtn = (Button)getChild(10);
				confirmBtn.setEnabled(false);
				confirmBtn.setHidden(true);
				confirmBtn.setDimmed(true);
			}

			// Counts changed, so both lists are laid out again. Rows that reach zero drop out and
			// the rest close up.
			layoutItemSlots();
			layoutCraftSlots();
			return;
		}
		}
	}

	public final void setLeftPanel(Sprite item)
	{
		towerSprite = item;
		int i = -1;
		while (true)
		{
			i++;
			if (i >= leftPanelItems.length)
				break;
			Sprite s = new Sprite(item, -1);
			s.setPosition(12, (54 - s.height) / 2);
			leftPanelItems[i].setIcon(s, i);
			leftPanelItems[i].setPrice(itemTable[i][0], background, 172, 129);
		}
	}

	public final void setRightPanel(Sprite item)
	{
		craftSprite = item;
		int i = -1;
		while (true)
		{
			i++;
			if (i >= rightPanelItems.length)
				break;
			Sprite s = new Sprite(item, -1);
			s.setPosition(12, (54 - s.height) / 2);
			rightPanelItems[i].setIcon(s, 25 + i);
			rightPanelItems[i].setPrice(craftCosts[i] / 2, background, 172, 129);
		}
	}

	/**
	 * Each row gets its one-item button (even id) and its take-all button (odd id). Right panel
	 * ids add 65536 so onAction can tell the two lists apart.
	 */
	public final void bindButtons(Button delBtn, Button confirmBtn)
	{
		int i = -1;
		while (true)
		{
			i++;
			if (i >= leftPanelItems.length)
				break;
			leftPanelItems[i].add(new Button(delBtn, 2 * i, -1, (byte)1));
			leftPanelItems[i].add(new Button(confirmBtn, 2 * i + 1, 87, (byte)1));
		}

		int j = -1;
		while (++j < rightPanelItems.length)
		{
			rightPanelItems[j].add(new Button(delBtn, 65536 | 2 * j, -1, (byte)1));
			rightPanelItems[j].add(new Button(confirmBtn, 65536 | 2 * j + 1, 87, (byte)1));
		}
	}

	/**
	 * Draws a border ring, a second ring 1 px inside it in the other colour, and then fills the
	 * inside with the border colour. All corners are 16 px round.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int borderColor, int pixelsAdded)
	{
		int tgt_x = x;
		int tgt_y = y;
		int tgt_w = w;
		int tgt_h = h;
		g.setColor(borderColor);
		tgt_w -= 2;
		tgt_h -= 2;
		g.drawRoundRect(tgt_x++, tgt_y++, tgt_w, tgt_h, 16, 16);
		g.setColor(pixelsAdded);
		tgt_w -= 2;
		tgt_h -= 2;
		g.drawRoundRect(tgt_x++, tgt_y++, tgt_w, tgt_h, 16, 16);
		tgt_w--;
		tgt_h--;
		g.setColor(borderColor);
		g.fillRoundRect(tgt_x, tgt_y, tgt_w, tgt_h, 16, 16);
	}

	public final void paint(Graphics g)
	{
		g.setColor(3185919);
		g.fillRect(0, 0, 640, 360);

		super.paint(g);

		int ch = 30;
		int y2 = Fonts.get(-1).getLineHeight(1);
		Fonts.get(-1).draw(g, 1, new StringBuffer().append("").append(GameScene.getString(84)).toString(), 152, 78 - (ch - y2) / 2, 1);
		Fonts.get(-1).draw(g, 1, new StringBuffer().append("").append(GameScene.getString(85)).toString(), 255, 78 - (ch - y2) / 2, 1);

		int scrollX = 0;
		int scrollOff;

		// The scrollbar appears only when more than 5 rows are shown. Its length shrinks and its
		// top moves down in proportion to the number of slots, over a 268 px track.
		if (leftTabActive && (scrollOff = leftPanelDisplayCount - 5) > 0)
		{
			int scrollH = 268 - 268 * scrollOff / leftPanelItems.length - 2;
			int scrollY = 78 + 268 * leftPanelScrollOffset / leftPanelItems.length + 1;
			scrollOff = 0;
			g.setColor(5284854);
			g.fillRoundRect(375, scrollY, 6, scrollH, 4, 4);
		}

		int tab = -1;
		while ((++tab) < tabButtons.length)
			tabButtons[tab].paint(g);

		scrollOff = 0;
		int idx = 0;
		if (leftTabActive)
		{
			// At most 5 visible rows are painted, matching the layout window.
			while (scrollOff < 5 && idx < leftPanelItems.length)
			{
				if (leftPanelItems[idx].hidden == false)
				{
					leftPanelItems[idx].paint(g);
					scrollOff++;
				}
				idx++;
			}
		}
		else
		{
			while (scrollOff < 5 && idx < rightPanelItems.length)
			{
				if (rightPanelItems[idx].hidden == false)
				{
					rightPanelItems[idx].paint(g);
					scrollOff++;
				}
				idx++;
			}
		}

		if (locked)
			return;

		if (selectedItemImage != null)
			g.drawImage(selectedItemImage, 525, 173, 3);

		Fonts.get(-1).draw(g, 3, new StringBuffer().append("").append(trayItemCost).toString(), 525 - selectedItemImage.getWidth() / 2 + textOffsets[selectedIndex][0], 173 - selectedItemImage.getHeight() / 2 + textOffsets[selectedIndex][1] + Fonts.get(-1).getLineHeight(3), 0);

		int j = -1;
		while (++j < slotOffsets[selectedIndex].length)
		{
			int sx = 525 - selectedItemImage.getWidth() / 2;
			int sy = 173 - selectedItemImage.getHeight() / 2;
			if (itemIcon != null && j < slotOffsets[selectedIndex].length)
				g.drawImage(itemIcon, sx + slotOffsets[selectedIndex][j][0] + 30 - itemIcon.getWidth() / 2, sy + slotOffsets[selectedIndex][j][1], 0);

			if (trayItemCounts[j] <= 0)
				continue;

			if (filledSlotImage != null)
				g.drawImage(filledSlotImage, 525 - selectedItemImage.getWidth() / 2 + slotOffsets[selectedIndex][j][0], 173 - selectedItemImage.getHeight() / 2 + slotOffsets[selectedIndex][j][1], 0);

			if (trayItemIndices[j] < 65535)
			{
				if (itemIcon != null && itemIconGray != null)
				{
					// fill level of the slot gauge
					int h = itemIcon.getHeight() * trayItemCounts[j] / itemTable[trayItemIndices[j]][2];
					g.setClip(sx + slotOffsets[selectedIndex][j][0] + 30 - itemIconGray.getWidth() / 2, sy + slotOffsets[selectedIndex][j][1] + (itemIconGray.getHeight() - h), itemIconGray.getWidth(), itemIconGray.getHeight());
					g.drawImage(itemIconGray, sx + slotOffsets[selectedIndex][j][0] + 30 - itemIcon.getWidth() / 2, sy + slotOffsets[selectedIndex][j][1], 0);
					g.setClip(0, 0, 640, 360);
				}
				towerSprite.setFrame(trayItemIndices[j]);
				towerSprite.setPosition(525 - selectedItemImage.getWidth() / 2 + slotOffsets[selectedIndex][j][0] + (30 - towerSprite.width) / 2, 173 - selectedItemImage.getHeight() / 2 + slotOffsets[selectedIndex][j][1] + (31 - towerSprite.height) / 2);
				towerSprite.paint(g);
			}
			else
			{
				if (itemIcon != null && itemIconGray != null)
				{
					int h = itemIcon.getHeight() * trayItemCounts[j] / DataTable.capacities[trayItemIndices[j] & 0xFFFF][DataTable.currentLevel];
					g.setClip(sx + slotOffsets[selectedIndex][j][0] + 30 - itemIconGray.getWidth() / 2, sy + slotOffsets[selectedIndex][j][1] + (itemIconGray.getHeight() - h), itemIconGray.getWidth(), itemIconGray.getHeight());
					g.drawImage(itemIconGray, sx + slotOffsets[selectedIndex][j][0] + 30 - itemIcon.getWidth() / 2, sy + slotOffsets[selectedIndex][j][1], 0);
					g.setClip(0, 0, 640, 360);
				}
				craftSprite.setFrame(25 + trayItemIndices[j] & 0xFFFF);
				craftSprite.setPosition(525 - selectedItemImage.getWidth() / 2 + slotOffsets[selectedIndex][j][0], 173 - selectedItemImage.getHeight() / 2 + slotOffsets[selectedIndex][j][1]);
				craftSprite.paint(g);
			}
		}
	}

	public final boolean onPointerDown(int mx, int my)
	{
		lastPointerY = my;

		if (leftTabActive)
		{
			int idx = -1;
			while (true)
			{
				idx++;
				if (idx >= leftPanelItems.length)
					break;
				if (leftPanelItems[idx].hidden == false)
					leftPanelItems[idx].onPointerDown(mx, my);
			}
		}
		else
		{
			int idx = -1;
			while (true)
			{
				idx++;
				if (idx >= rightPanelItems.length)
					break;
				if (rightPanelItems[idx].hidden == false)
					rightPanelItems[idx].onPointerDown(mx, my);
			}
		}

		return super.onPointerDown(mx, my);
	}

	public final boolean onPointerClick(int mx, int my)
	{
		if (leftTabActive)
		{
			int idx = -1;
			do
			{
				idx++;
				if (idx >= leftPanelItems.length)
					break;
				if (leftPanelItems[idx].hidden == false && leftPanelItems[idx].onPointerClick(mx, my) == true)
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
				if (idx >= rightPanelItems.length)
					break;
				if (rightPanelItems[idx].hidden == false && rightPanelItems[idx].onPointerClick(mx, my) == true)
					break;
			}
			while (true);
		}

		int tab = -1;
		while (true)
		{
			tab++;
			// Only the first tab that reports the release is clicked.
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
		// Drags only scroll inside the list area. Each drag event moves one row: dragging up shows
		// later rows and dragging down shows earlier ones, within 0 and count - 5.
		if (mx > 15 && mx < 187 && my > 48 && my < 318)
		{
			if (my - lastPointerY < 0)
			{
				if (leftTabActive)
				{
					if (leftPanelScrollOffset + 5 < leftPanelDisplayCount)
					{
						leftPanelScrollOffset++;
						layoutItemSlots();
					}
				}
				else if (rightPanelScrollOffset + 5 < rightPanelDisplayCount)
				{
					rightPanelScrollOffset++;
					layoutCraftSlots();
				}
			}
			else if (leftTabActive)
			{
				if (leftPanelScrollOffset > 0)
				{
					leftPanelScrollOffset--;
					layoutItemSlots();
				}
			}
			else if (rightPanelScrollOffset > 0)
			{
				rightPanelScrollOffset--;
				layoutCraftSlots();
			}
		}

		// Dragging is measured against the previous event, so the reference point is updated on
		// every drag.
		lastPointerY = my;
		return super.onPointerDragged(mx, my);
	}
}
