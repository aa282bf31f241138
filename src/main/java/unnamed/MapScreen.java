package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a map screen used to display the stage select
 * Implements PointerListener, EventSink
 */
public final class MapScreen extends BaseScreen implements PointerListener, EventSink {
	/** The background image */
	public Image background;
	/** The footer image */
	public Image footer;

	/** The template of the stage buttons */
	public Button stageTemplate;
	/** The left control button */
	public Button leftButton;
	/** The right control button */
	public Button rightButton;

	/** The game screen reference */
	public GameScreen gameScreen;

	/** The current x scroll offset */
	public int scrollX = 0;
	/** The current y scroll offset */
	public int scrollY = 0;
	/** The maximum x scroll */
	public int maxScrollX = 0;
	/** The maximum y scroll */
	public int maxScrollY = 0;

	/** The last touch x position */
	public int touchX = -1;
	/** The last touch y position */
	public int touchY = -1;

	/** The vector of stage buttons */
	public Vector stageButtons;
	/** The vector of stage button IDs */
	public Vector stageIds;

	/** The number of opened stages */
	public byte openedCount = 0;
	/** The currently selected button index */
	public int selectedIndex = -1;

	/** The image of the map decorations */
	public Image mapImage;
	/** The region rectangles */
	public int[][] regionRects;
	/** The region IDs vector */
	public Vector regionIds;
	/** The region positions array */
	public int[][] positions;
	/** The number of positions */
	public int positionCount;
	/** The positions vector */
	public Vector positionIds;
	/** The region references vector */
	public Vector regionRefs;
	/** The active stage IDs vector */
	public Vector activeIds;
	/** The region count */
	public int regionCount = 0;

	/** The level points data */
	public int[][] levelPoints = null;
	/** The stage requirements data */
	public byte[][][] stageRequirements = null;
	/** The stage unlock lists */
	public byte[][] followUps;
	/** The stage states array */
	public byte[] stageStates;

	/** The stage unlock data */
	public int[][] stageUnlocks;

	/** The popup screen reference */
	public BaseScreen popup;
	/** Whether the popup is visible */
	public boolean popupVisible = false;
	/** The popup top position */
	public int popupTop = -1;
	/** The popup stage ID */
	public int popupStage = -1;
	/** The upgrade that the popup stage needs first */
	public int neededUpgrade = -1;

	/** The hint popup */
	public BaseScreen hintPopup;
	/** The hint shown */
	public int currentHint = -1;
	/** The popup height */
	public int popupHeight = -1;
	/** The popup width */
	public int popupWidth = -1;
	/** The icon drawn beside a met requirement */
	public Image checkIcon;

	/**
	 * Constructor
	 * @param id the screen ID
	 * @param listener the event listener
	 */
	public MapScreen(int id, EventSink listener) {
		super(id, listener);
		stageButtons = new Vector();
		stageIds = new Vector();
		positionIds = new Vector();
		regionRefs = new Vector();
		regionIds = new Vector();
		// Sized for stage ids 0 to 89; requirement data must not name higher ids.
		stageRequirements = new byte[90][][];
		activeIds = new Vector();
	}

	/**
	 * Marks a stage as completed with the given result
	 * @param stageId the stage ID
	 * @param victoryType the victory type
	 */
	public final void completeStage(int stageId, int victoryType) {
		int index = stageIds.indexOf(new Integer(stageId));

		if (stageId == 0) {
			showHint(24, levelPoints[1][0] - scrollX, levelPoints[1][1] - scrollY, false);
		}

		if (stageId == 1) {
			showHint(25, 610, 330, false);
		}

		if (index != -1) {
			Button stageButton = (Button) stageButtons.elementAt(index);

			// Only a first completion from state 1 opens follow-up stages and adds unlock entries;
			// a later better result only raises the stored state.
			if (stageStates[stageId] == 1) {
				stageStates[stageId] = (byte) victoryType;

				if (followUps[stageId] != null) {
					for (int i = -1; ++i < followUps[stageId].length;) {
						openStage(followUps[stageId][i]);
					}
				}

				for (int i = -1; ++i < stageUnlocks[stageId].length;) {
					activeIds.addElement(new Integer(stageUnlocks[stageId][i]));
				}
			} else if (stageStates[stageId] < victoryType) {
				stageStates[stageId] = (byte) victoryType;
			}

			stageButton.setState(stageStates[stageId]);
		}

		// Victory needs every stage at state 4 and perfect needs every stage at state 2 or more;
		// both checks cover all of stageStates, not just opened stages.
		boolean victory = true, perfect = true;
		for (int i = -1; ++i < stageStates.length;) {
			if (stageStates[i] != 4) {
				victory = false;
			}

			if (stageStates[i] < 2) {
				perfect = false;
			}
		}

		if (victory) {
			AchievementScreen.unlock(0);
		}

		if (perfect) {
			AchievementScreen.unlock(13);
		}
	}

	/**
	 * Handles events from child elements
	 * @param source the event source
	 * @param element the element that fired
	 */
	public final void onAction(Element source, Element element) {
		switch (element.id) {
			case 0:
				if (listener != null) {
					listener.onAction(this, child);
				}

				closePopup();
				popupVisible = false;
				break;
			case 258:
				closePopup();

				// Column 1 of hints links to the next hint, -1 ends the chain; column 4 equal to 1
				// keeps the current popup bounds.
				if (hints[currentHint][1] != -1) {
					currentHint = hints[currentHint][1];
					showHint(currentHint, -1, -1, hints[currentHint][4] == 1);
				}
		}
	}

	/**
	 * Sets the stage states
	 * @param states the stage states array
	 */
	public final void setStageStates(byte[] states) {
		stageStates = states;
		refreshButtons();
	}

	/**
	 * Refreshes the states of all stage buttons
	 */
	private void refreshButtons() {
		for (int i = -1; ++i < stageButtons.size();) {
			int stageId = ((Integer) stageIds.elementAt(i)).intValue();
			Button stageButton = (Button) stageButtons.elementAt(i);
			stageButton.setState(stageStates[stageId]);
		}
	}

	/**
	 * Shows the hint popup
	 * @param hint the hint's row in hints
	 * @param x the x position
	 * @param y the y position
	 * @param forceShow whether to keep the popup's current bounds
	 */
	private void showHint(int hint, int x, int y, boolean forceShow) {
		// Each hint is shown at most once, since the shown flag is set before any other check.
		if (GameState.hintShown[hint]) {
			return;
		}

		GameState.hintShown[hint] = true;

		// A first value of -1 in hints marks a hint with no text; it still counts as shown.
		if (hints[hint][0] == -1) {
			return;
		}

		currentHint = hint;

		if (!forceShow) {
			if (x == -1) {
				x = hints[currentHint][2];
			}

			if (y == -1) {
				y = hints[currentHint][3];
			}

			// Anchor bits: 1 when the popup sits left of x, 2 when it sits above y; e.g. x 400, y
			// 200 gives anchor 3 with the 256x144 popup placed at 128, 40.
			int anchor = 0;
			if (x < 320) {
				x += 16;
			} else {
				anchor += 1;
				x -= 272;
			}

			if (y < 180) {
				y += 16;
			} else {
				anchor += 2;
				y -= 160;
			}

			((NodeHeader) hintPopup.getChild(0)).corner = anchor;
			hintPopup.setBounds(new int[] { x, y, 256, 144 });
		}

		((Gauge) hintPopup.getChild(1)).textId = hints[currentHint][0];
		showPopup(hintPopup);
	}

	/**
	 * Clears all stage buttons
	 */
	public final void clearStages() {
		stageButtons.removeAllElements();
		stageIds.removeAllElements();
		activeIds.removeAllElements();
	}

	/**
	 * Enters the map and initializes stage states
	 */
	public final void enterMap() {
		if (!GameState.progressReset) {
			openStage(0);

			// Starts at 1 because stage 0 was already opened just above; each stage with a state
			// of 0 or more gets a button and its unlock entries.
			for (int i = 0; ++i < stageStates.length;) {
				if (stageStates[i] >= 0) {
					openStage(i);

					for (int j = -1; ++j < stageUnlocks[i].length;) {
						activeIds.addElement(new Integer(stageUnlocks[i][j]));
					}
				}
			}
		} else {
			scrollToStage(0);
			openStage(0);
		}

		selectedIndex = -1;
		refreshStates();
		refreshButtons();
	}

	/**
	 * Refreshes stage states based on requirements
	 */
	public final void refreshStates() {
		for (int stageId = -1; ++stageId < stageRequirements.length;) {
			// Only stages in state 0 with requirements are checked again; if every requirement is
			// met they become 1.
			if (stageRequirements[stageId] != null && stageStates[stageId] == 0) {
				int state = 1;

				for (int i = -1; ++i < stageRequirements[stageId].length;) {
					if (GameState.upgradeData[stageRequirements[stageId][i][0]][0] < stageRequirements[stageId][i][1] && stageStates[stageId] == 0) {
						state = 0;
					}
				}

				stageStates[stageId] = (byte) state;
			}
		}

		refreshButtons();
	}

	/**
	 * Called when the screen is shown
	 */
	public final void onEnter() {
		super.onEnter();

		if (GameState.progressReset || GameState.lastLevel == -1) {
			scrollToStage(0);

			// A single stage button after a reset means only stage 0 is open.
			if (GameState.progressReset && stageButtons != null && stageButtons.size() == 1) {
				showHint(24, levelPoints[0][0] - scrollX, levelPoints[0][1] - scrollY, false);
			}

			GameState.progressReset = false;
		} else {
			scrollToStage(GameState.lastLevel);
		}
	}

	/**
	 * Opens a stage for play
	 * @param stageId the stage ID
	 */
	private void openStage(int stageId) {
		Button stageButton = new Button(stageTemplate, stageId, -1, (byte) 0);
		stageButton.fixed = true;
		stageButton.setState(1);
		// A state of -1 is opened as 1 here, then lowered to 0 if any requirement is unmet.
		byte state = stageStates[stageId] == -1 ? (byte) 1 : stageStates[stageId];

		if (stageRequirements[stageId] != null) {
			for (int i = -1; ++i < stageRequirements[stageId].length;) {
				// Each requirement row is a pair: index 0 picks a GameState.upgradeData entry and
				// index 1 is the value it must reach.
				if (GameState.upgradeData[stageRequirements[stageId][i][0]][0] < stageRequirements[stageId][i][1]) {
					InfoPanel.markRequired(stageRequirements[stageId][i][0]);
					state = 0;
				}
			}
		}

		// Only reached with state 0 when the stage has requirements, since state starts at -1
		// mapped to 1 or the stored state; a stored state of 0 with null requirements would throw
		// here.
		if (state == 0) {
			for (int i = -1; ++i < stageRequirements[stageId].length;) {
				gameScreen.ensureUnitSprite(stageRequirements[stageId][i][0], stageRequirements[stageId][i][1] - 1);
			}
		}

		stageStates[stageId] = state;
		// The button is centred on its level point and placed in screen coordinates by taking off
		// the current scroll offset.
		stageButton.setPosition(levelPoints[stageId][0] - (stageButton.width / 2) - scrollX, levelPoints[stageId][1] - (stageButton.height / 2) - scrollY);
		stageButton.setState(stageStates[stageId]);
		stageButtons.addElement(stageButton);
		stageIds.addElement(new Integer(stageId));
		// Stored in a byte, so the count wraps past 127 opens.
		openedCount = (byte) (openedCount + 1);
	}

	/**
	 * Loads stage unlock data
	 * @param data the unlock data
	 */
	public final void loadUnlocks(byte[] data) {
		DataInputStream stream = null;

		try {
			stream = new DataInputStream(new ByteArrayInputStream(data));
			// The count sizes the array and ids are used as indexes, so every id must be below
			// count; ids not listed stay null and completeStage would then fail on them.
			int count = stream.readByte();
			stageUnlocks = new int[count][];

			int i = -1;

			while (++i < count) {
				int id = stream.readByte();
				int length = stream.readByte();
				stageUnlocks[id] = new int[length];

				int j = -1;

				while (++j < length) {
					stageUnlocks[id][j] = stream.readInt();
				}
			}

		} catch (IOException e) {
			return;
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Loads stage unlock lists
	 * @param data the unlock list data
	 */
	public final void loadUnlockLists(byte[] data) {
		DataInputStream stream = null;

		try {
			stream = new DataInputStream(new ByteArrayInputStream(data));
			int count = stream.readByte();
			// Fixed at 90 entries to match stageRequirements, so stage ids in the data must be
			// below 90.
			followUps = new byte[90][];

			int i = -1;

			while (++i < count) {
				byte id = stream.readByte();
				byte length = stream.readByte();
				followUps[id] = new byte[length];

				int j = -1;

				while (++j < length) {
					followUps[id][j] = stream.readByte();
				}
			}

		} catch (IOException e) {
			return;
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Loads stage requirements
	 * @param data the requirements data
	 */
	public final void loadRequirements(byte[] data) {
		DataInputStream stream = null;

		try {
			stream = new DataInputStream(new ByteArrayInputStream(data));
			// The remaining length is counted by hand from the record sizes, each 2 header bytes
			// plus 2 bytes per requirement.
			int dataLen = stream.available();

			stageRequirements[0] = null;

			while (dataLen > 0) {
				byte stageId = stream.readByte();
				byte reqCount = stream.readByte();

				// A record with a count of 0 or less leaves that stage without requirements.
				if (reqCount > 0) {
					stageRequirements[stageId] = new byte[reqCount][2];

					int i = -1;

					while (++i < reqCount) {
						stageRequirements[stageId][i][0] = stream.readByte();
						stageRequirements[stageId][i][1] = stream.readByte();
					}
				}

				dataLen -= reqCount * 2 + 2;
			}
		} catch (IOException e) {
			return;
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Loads level points
	 * @param data the level points data
	 */
	public final void loadLevelPoints(byte[] data) {
		DataInputStream stream = null;

		try {
			stream = new DataInputStream(new ByteArrayInputStream(data));
			// Each entry is 6 bytes: three shorts, of which only the second and third are kept as
			// x and y.
			int count = stream.available() / 6;
			levelPoints = new int[count][2];

			int i = -1;

			while (++i < count) {
				// the leading short of each entry is skipped
				stream.readShort();
				levelPoints[i][0] = stream.readShort();

				levelPoints[i][1] = stream.readShort();
			}
		} catch (IOException e) {
			return;
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Loads the map decorations
	 * @param image the image of the map decorations
	 * @param regionData the region data
	 * @param positionData the position data
	 */
	public final void loadMap(Image image, byte[] regionData, byte[] positionData) {
		mapImage = image;
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(regionData));

		try {
			regionCount = stream.readShort();
			regionRects = new int[regionCount][4];

			for (int i = -1; ++i < regionCount;) {
				int rectId = stream.readShort();
				regionIds.addElement(new Integer(rectId));
			}

			for (int i = -1; ++i < regionCount;) {
				regionRects[i][0] = stream.readShort();
				regionRects[i][1] = stream.readShort();
				regionRects[i][2] = stream.readShort();
				regionRects[i][3] = stream.readShort();
			}

		} catch (Exception e) {
			;
		}

		DataInputStream posStream = new DataInputStream(new ByteArrayInputStream(positionData));

		try {
			// Position data uses little-endian 16-bit values, unlike the big-endian shorts read
			// from the region data.
			positionCount = posStream.readUnsignedByte() + (posStream.readUnsignedByte() << 8);
			positions = new int[positionCount][2];

			for (int i = -1; ++i < positionCount;) {
				int regionRef = posStream.readUnsignedByte() + (posStream.readUnsignedByte() << 8);
				int id = posStream.readUnsignedByte() + (posStream.readUnsignedByte() << 8);
				int x = posStream.readUnsignedByte() + (posStream.readUnsignedByte() << 8);
				int y = posStream.readUnsignedByte() + (posStream.readUnsignedByte() << 8);
				positionIds.addElement(new Integer(id));
				regionRefs.addElement(new Integer(regionRef));
				positions[i][0] = x;
				positions[i][1] = y;
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Scrolls to a specific stage
	 * @param stageId the stage ID
	 */
	private void scrollToStage(int stageId) {
		int x = levelPoints[stageId][0];
		int y = levelPoints[stageId][1];
		// Centres the stage on a 640x360 view; e.g. point x 900 with scrollX 0 asks for dx -580,
		// so scrollX becomes 580 unless scrollBy clamps it.
		scrollBy(-(x - 320) + scrollX, -(y - 180) + scrollY);
	}

	/**
	 * Sets the background image
	 * @param bg the background image
	 */
	public final void setBackground(Image bg) {
		background = bg;
		// A background smaller than 640x360 gives a negative maximum, and scrollBy then pins the
		// offset to 0.
		maxScrollX = background.getWidth() - 640;
		maxScrollY = background.getHeight() - 360;
	}

	/**
	 * Paints the map
	 * @param g the graphics context
	 */
	public final void paint(Graphics g) {
		if (background != null) {
			g.drawImage(background, -scrollX, -scrollY, 0);

			// Entries below 2000 are drawn in a first pass and those of 2000 and up in a second,
			// so the second set is painted on top.
			for (int i = -1; ++i < activeIds.size();) {
				int entryId = ((Integer) activeIds.elementAt(i)).intValue();

				if (entryId < 2000) {
					int index = positionIds.indexOf(new Integer(entryId));

					if (index != -1) {
						// An entry is drawn only if its id has a position and that position's
						// region id has a rectangle; anything else is skipped quietly.
						int rectIndex = regionIds.indexOf(regionRefs.elementAt(index));

						if (rectIndex != -1) {
							int x = positions[index][0];
							int y = positions[index][1];
							g.drawRegion(mapImage, regionRects[rectIndex][0], regionRects[rectIndex][1], regionRects[rectIndex][2], regionRects[rectIndex][3], 0, x - scrollX, y - scrollY, 0);
						}
					}
				}
			}

			for (int i = -1; ++i < activeIds.size();) {
				int entryId = ((Integer) activeIds.elementAt(i)).intValue();

				if (entryId >= 2000) {
					int index = positionIds.indexOf(new Integer(entryId));

					if (index != -1) {
						int rectIndex = regionIds.indexOf(regionRefs.elementAt(index));

						if (rectIndex != -1) {
							int x = positions[index][0];
							int y = positions[index][1];
							g.drawRegion(mapImage, regionRects[rectIndex][0], regionRects[rectIndex][1], regionRects[rectIndex][2], regionRects[rectIndex][3], 0, x - scrollX, y - scrollY, 0);
						}
					}
				}
			}

			if (stageTemplate != null) {
				for (int i = -1; ++i < stageButtons.size();) {
					((Button) stageButtons.elementAt(i)).paint(g);
				}
			}
		}

		if (footer != null) {
			g.drawImage(footer, 0, 360 - footer.getHeight(), 0);
		}

		if (leftButton != null) {
			leftButton.paint(g);
		}

		if (rightButton != null) {
			rightButton.paint(g);
		}
	}

	/**
	 * Paints the popup
	 * @param g the graphics context
	 */
	public final void paintOverlay(Graphics g) {
		if (popupVisible) {
			child.paint(g);
			int titleHeight = Fonts.get(-1).getHeight(0);
			int y = popupTop + titleHeight;
			Fonts.get(-1).draw(g, 0, GameScene.getString(stageNames[popupStage]), 320, y, 0);
			y += 16;
			int x = (640 - popupWidth) / 2 + 16;
			for (int i = -1; ++i < stageRequirements[popupStage].length;) {
				g.setColor(3310562);
				g.fillRoundRect(x, y, 288, 110, 12, 12);
				g.setColor(15134715);
				g.drawRoundRect(x, y, 288, 110, 15, 15);
				g.drawRoundRect(x + 1, y + 1, 286, 108, 13, 13);
				Vector lines = Fonts.get(-1).wrap(1, GameScene.getString(requirementNames[stageRequirements[popupStage][i][0]][0]), 115);
				for (int j = -1; ++j < lines.size();) {
					Fonts.get(-1).draw(g, 1, (String) lines.elementAt(j), x + 144, y + (Fonts.get(-1).getHeight(1) * 3) + (Fonts.get(-1).getHeight(1) * (j * 3)) / 2, 1);
				}

				Fonts.get(-1).draw(g, 0, new StringBuffer().append(GameScene.getString(32)).append(": ").append(stageRequirements[popupStage][i][1]).toString(), x + 144, y + 110 - (Fonts.get(-1).getHeight(1) * 5) / 2, 1);
				int upgradeId = stageRequirements[popupStage][i][0];
				// Required values are 1-based, so the sprite cache is indexed one lower.
				int level = stageRequirements[popupStage][i][1] - 1;
				if (GameScreen.spriteCache[upgradeId][level] != null) {
					GameScreen.spriteCache[upgradeId][level].setPosition(x + checkIcon.getWidth() + (144 - checkIcon.getWidth() - GameScreen.spriteCache[upgradeId][level].width) / 2, y + (110 - GameScreen.spriteCache[upgradeId][level].height) / 2);
					GameScreen.spriteCache[upgradeId][level].setFrame(0);
					GameScreen.spriteCache[upgradeId][level].paint(g);
				}

				// The icon marks a requirement whose progress has reached its required value.
				if (checkIcon != null && stageRequirements[popupStage][i][1] <= GameState.upgradeData[stageRequirements[popupStage][i][0]][0]) {
					g.drawImage(checkIcon, x + 4, y + (110 - checkIcon.getHeight()) / 2, 0);
				}

				// After the second card the layout moves to the right column and starts again at
				// the top.
				if (i == 1) {
					y = popupTop + titleHeight + 16;
					x = (640 - popupWidth) / 2 + 32 + 288;
				} else {
					y += 114;
				}
			}
			child.paintOverlay(g);
		} else {
			super.paintOverlay(g);
		}
	}

	/**
	 * Creates the control buttons
	 * @param template the template button
	 */
	public final void createButtons(Button template) {
		leftButton = new Button(template, 256, 12, (byte) 1);
		leftButton.setBounds(new int[] { 16, 360 - footer.getHeight() + (footer.getHeight() - leftButton.height) / 2, 100, leftButton.height });
		rightButton = new Button(template, 257, 17, (byte) 1);
		rightButton.setBounds(new int[] { 524, 360 - footer.getHeight() + (footer.getHeight() - rightButton.height) / 2, 100, rightButton.height });
	}

	/**
	 * Scrolls the map by the specified amount
	 * @param dx the x delta
	 * @param dy the y delta
	 */
	private void scrollBy(int dx, int dy) {
		// Clamp so scrollX never exceeds maxScrollX; e.g. scrollX 500, dx -200, max 600 gives 700,
		// so dx becomes -100 and scrollX lands on 600.
		if (scrollX - dx > maxScrollX) {
			dx -= maxScrollX - (scrollX - dx);
		}

		if (scrollY - dy > maxScrollY) {
			dy -= maxScrollY - (scrollY - dy);
		}

		// Clamp so scrollX never goes below 0; e.g. scrollX 50, dx 80 gives -30, so dx becomes 50
		// and scrollX lands on 0.
		if (scrollX - dx < 0) {
			dx += scrollX - dx;
		}

		if (scrollY - dy < 0) {
			dy += scrollY - dy;
		}

		// Dragging right gives a positive dx, which lowers the scroll offset so the map follows
		// the finger.
		scrollX -= dx;
		scrollY -= dy;

		// Stage buttons hold screen coordinates, so they are shifted by the same clamped delta to
		// stay over their map points.
		for (int i = -1; ++i < stageButtons.size();) {
			((Button) stageButtons.elementAt(i)).move(dx, dy);
		}
	}

	/**
	 * Handles pointer down events
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	public final boolean onPointerDown(int x, int y) {
		if (child != null) {
			return super.onPointerDown(x, y);
		}

		touchX = x;
		touchY = y;

		if (leftButton != null) {
			if (leftButton.onPointerDown(x, y)) {
				leftButton.setPressed(true);
				return true;
			} else {
				leftButton.setPressed(false);
			}
		}

		if (rightButton != null) {
			if (rightButton.onPointerDown(x, y)) {
				rightButton.setPressed(true);
				return true;
			} else {
				rightButton.setPressed(false);
			}
		}

		return true;
	}

	/**
	 * Handles pointer click events
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	public final boolean onPointerClick(int x, int y) {
		if (child != null) {
			return super.onPointerClick(x, y);
		}

		boolean found = false;
		int i = -1;

		if (leftButton != null && leftButton.contains(x, y)) {
			leftButton.setPressed(false);
			listener.onAction(this, leftButton);
			return true;
		}

		if (rightButton != null && rightButton.contains(x, y)) {
			rightButton.setPressed(false);
			listener.onAction(this, rightButton);
			return true;
		}

		// Stops at the first button that contains the point, so overlapping buttons resolve to the
		// earlier one in stageButtons.
		while (i++ < stageButtons.size() - 1 && !found) {
			Button stageButton = (Button) stageButtons.elementAt(i);
			found = stageButton.contains(x, y);

			// States -1 and 0 cannot be selected; state 0 opens the requirement popup instead.
			if (found && (stageStates[stageButton.id] != -1 && stageStates[stageButton.id] != 0)) {
				((Button) stageButtons.elementAt(i)).setPressed(true);

				if (selectedIndex != -1 && selectedIndex != i) {
					((Button) stageButtons.elementAt(selectedIndex)).setPressed(false);
				}

				selectedIndex = i;
				listener.onAction(this, (Button) stageButtons.elementAt(i));
			} else if (found && stageStates[stageButton.id] == 0) {
				popupVisible = true;
				popupStage = stageButton.id;
				Button button = (Button) popup.getChild(1);
				// At most two requirement cards are stacked, each 114 pixels tall; more than two
				// switch to a 624-wide, two-column layout.
				popupHeight = (stageRequirements[popupStage].length > 2 ? 2 : stageRequirements[popupStage].length) * 114 + 48 + button.height + Fonts.get(-1).getHeight(0);
				popupWidth = stageRequirements[popupStage].length > 2 ? 624 : 320;
				button.setBounds(new int[] { (640 - popupWidth) / 2 + (popupWidth - 120) / 2, (360 - popupHeight) / 2 + popupHeight - 16 - button.height, 120, button.height });
				((NodeHeader) popup.getChild(0)).setBounds(new int[] { (640 - popupWidth) / 2, (360 - popupHeight) / 2, popupWidth, popupHeight });
				popupTop = (360 - popupHeight) / 2 + 16;

				// neededUpgrade keeps its previous value when every requirement is met.
				for (int j = -1; ++j < stageRequirements[popupStage].length;) {
					if (stageRequirements[popupStage][j][1] > GameState.upgradeData[stageRequirements[popupStage][j][0]][0]) {
						neededUpgrade = stageRequirements[popupStage][j][0];
						break;
					}
				}

				showPopup(popup);
			}
		}

		return true;
	}

	/**
	 * Handles pointer drag events
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	public final boolean onPointerDragged(int x, int y) {
		if (child != null) {
			return super.onPointerDragged(x, y);
		}

		if (leftButton != null) {
			if (leftButton.onPointerDown(x, y)) {
				leftButton.setPressed(true);
				return true;
			} else {
				leftButton.setPressed(false);
			}
		}

		if (rightButton != null) {
			if (rightButton.onPointerDown(x, y)) {
				rightButton.setPressed(true);
				return true;
			} else {
				rightButton.setPressed(false);
			}
		}

		int dx = x - touchX;
		int dy = y - touchY;
		touchX = x;
		touchY = y;
		scrollBy(dx, dy);
		return true;
	}
}
