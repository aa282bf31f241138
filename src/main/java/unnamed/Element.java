package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every widget and level entity: an id and a rectangle in its owner's coordinates.
 */
public class Element
{
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Set by BaseScreen.add and showPopup.
	 */
	public BaseScreen owner;
	/**
	 * When null, a Button fires to its owner's listener.
	 */
	public EventSink listener;
	public boolean hidden = false;
	public boolean enabled = true;
	public boolean selectable = true;

	public Element(int id)
	{
		this.id = id;
	}

	/**
	 * Takes x, y, width and height from the array.
	 */
	public void setBounds(int[] bounds)
	{
		x = bounds[0];
		y = bounds[1];
		width = bounds[2];
		height = bounds[3];
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void move(int dx, int dy)
	{
		x += dx;
		y += dy;
	}

	/**
	 * Tells whether the point, in the owner's coordinates, lies inside the element.
	 */
	public boolean contains(int px, int py)
	{
		// Right and bottom edges are excluded; with x 10 and width 20, px 10 to 29 hit, and a zero
		// width hits nothing.
		return (px >= x) && (py >= y) && (px < x + width) && (py < y + height);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	/**
	 * Draws the element at x, y in the current translation.
	 */
	public void paint(Graphics g)
	{
	}

	public boolean onPointerDown(int px, int py)
	{
		return false;
	}

	public boolean onPointerClick(int px, int py)
	{
		return false;
	}

	public boolean onPointerDragged(int px, int py)
	{
		return false;
	}

	public void onEnter()
	{
	}

	public void onLeave()
	{
	}

	public void update(long elapsedMs)
	{
	}
}
