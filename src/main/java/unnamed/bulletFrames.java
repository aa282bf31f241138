package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The help screen: pages shown one at a time over its background; the previous (id 0) and next
 * (id 2) buttons have this screen as listener, Back (also id 0) goes to GameScene.
 */
public final class bulletFrames extends BaseScreen implements EventSink
{
	private Vector pages = new Vector();
	private int page = 0;

	public bulletFrames(int id, EventSink listener)
	{
		super(id, listener);
	}

	public final void addPage(BaseScreen screen)
	{
		pages.addElement(screen);
	}

	/** Next (id 2) or previous page, kept within the pages. */
	public void onAction(Element source, Element element)
	{
		// Every id other than 2 moves back. The page stays within 0 to size - 1.
		if (element.id == 2)
		{
			if (page < pages.size() - 1)
				page++;
		}
		else if (page > 0)
		{
			page--;
		}
	}

	public void onEnter()
	{
		super.onEnter();
		// Each entry starts from the first page.
		page = 0;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// Pages paint in this screen's coordinates; the translate is undone afterwards. At least
		// one page must have been added.
		g.translate(x, y);
		((BaseScreen) pages.elementAt(page)).paint(g);
		g.translate(-x, -y);
	}
}
