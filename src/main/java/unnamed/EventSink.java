package unnamed;

/**
 * Receives the actions of widgets: source is the screen (or owner) and element the widget.
 */
public interface EventSink
{
	/**
	 * Called once the pressed buttons are released; source may be null.
	 */
	public void onAction(Element source, Element element);
}
