package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen or popup: a list of child widgets in its own coordinates and at most one open popup.
 */
public class BaseScreen extends Element
{
	private static Image shade;
	public Vector children = new Vector();
	// The open popup; its bounds are absolute screen coordinates
	public BaseScreen child;
	public boolean opaque = true;
	public boolean modal = false;
	public boolean blocking = false;

	public BaseScreen(int id, EventSink listener)
	{
		super(id);
		this.listener = listener;
	}

	/**
	 * Sets the translucent layer drawn under an opaque popup.
	 */
	public static void setShade(Image image)
	{
		shade = image;
	}

	public void add(Element e)
	{
		// Setting owner lets a Button without its own listener fire to this screen's listener.
		e.owner = this;
		children.addElement(e);
	}

	public Element getChild(int n)
	{
		return (Element) children.elementAt(n);
	}

	public void showPopup(BaseScreen popup)
	{
		// An open popup is replaced without its onLeave being called.
		child = popup;
		popup.owner = this;
		popup.onEnter();
	}

	public void closePopup()
	{
		if (child == null)
			return;
		// The popup gets onLeave before the reference is dropped.
		child.onLeave();
		child = null;
	}

	/**
	 * Closes the popup and drops every child.
	 */
	public void dispose()
	{
		closePopup();
		children.removeAllElements();
	}

	/**
	 * Paints the visible children, translated to this screen's position.
	 */
	public void paint(Graphics g)
	{
		g.translate(x, y);
		int count = children.size();
		int i = -1;
		while (++i < count)
		{
			Element e = (Element) children.elementAt(i);
			if (!e.hidden)
				e.paint(g);
		}
		g.translate(-x, -y);
	}

	/**
	 * Paints the open popup above the screen: the shade under an opaque popup, then the popup and
	 * its own popups.
	 */
	public void paintOverlay(Graphics g)
	{
		if (child == null)
			return;
		// The shade is drawn at 0, 0 under an opaque popup only.
		if (child.opaque && shade != null)
			g.drawImage(shade, 0, 0, Graphics.TOP | Graphics.LEFT);
		child.paint(g);
		child.paintOverlay(g);
	}

	public boolean onPointerDown(int px, int py)
	{
		// An open popup takes all input, even a miss; the popup gets untranslated screen
		// coordinates.
		if (child != null)
			return child.onPointerDown(px, py);
		// Last added first, the order opposite to painting, so the child drawn on top gets the
		// press.
		int i = children.size();
		while (--i >= 0)
		{
			Element e = (Element) children.elementAt(i);
			// Children get points in this screen's coordinates.
			if (!e.hidden && e.enabled && e.selectable && e.onPointerDown(px - x, py - y))
				return true;
		}
		return false;
	}

	/**
	 * A release goes to the children, last added first (hidden, disabled and unselectable ones
	 * skipped); the first Button that takes it is fired with click() after the other buttons are
	 * released.
	 */
	public boolean onPointerClick(int px, int py)
	{
		if (child != null)
			return child.onPointerClick(px, py);
		Element hit = null;
		int i = children.size();
		while (--i >= 0)
		{
			Element e = (Element) children.elementAt(i);
			// After a hit, every later Button is released; the ones tried before released
			// themselves in their own onPointerClick.
			if (hit == null && !e.hidden && e.enabled && e.selectable && e.onPointerClick(px - x, py - y))
				hit = e;
			else if (e instanceof Button)
				((Button) e).setPressed(false);
		}
		// Fired after the loop, so the listener runs with every other button released.
		if (hit instanceof Button)
			((Button) hit).click();
		return hit != null;
	}

	public boolean onPointerDragged(int px, int py)
	{
		if (child != null)
			return child.onPointerDragged(px, py);
		int i = children.size();
		while (--i >= 0)
		{
			Element e = (Element) children.elementAt(i);
			if (!e.hidden && e.enabled && e.selectable && e.onPointerDragged(px - x, py - y))
				return true;
		}
		return false;
	}

	public void onEnter()
	{
		int count = children.size();
		int i = -1;
		while (++i < count)
		{
			((Element) children.elementAt(i)).onEnter();
		}
	}

	public void onLeave()
	{
		int count = children.size();
		int i = -1;
		while (++i < count)
		{
			((Element) children.elementAt(i)).onLeave();
		}
	}
}
