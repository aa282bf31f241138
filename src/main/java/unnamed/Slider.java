/*
 * Maps a pointer's horizontal position along the track to a value from 0 to max and reports each
 * change to the listener, with the slider's owner as source. A press inside the slider starts a
 * drag, moves follow it and the click ends it; each of these calls moveTo. setValue places the
 * knob from a value without firing the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A horizontal slider: a knob button moved along a track image; value runs from 0 to max.
 */
public class Slider extends Element
{
	public int value = 0;
	private int max = 100;
	private Image track;
	private Button knob;
	// Knob centre, in pixels from the start of the track
	private int position = 0;
	private boolean dragging = false;

	public Slider(int id, EventSink listener)
	{
		super(id);
		this.listener = listener;
	}

	public void setSkin(Image track, Button knob)
	{
		this.track = track;
		this.knob = knob;
	}

	private int trackWidth()
	{
		return track != null ? track.getWidth() : width;
	}

	public void setValue(int value, int max)
	{
		this.value = value;
		this.max = max;
		// Scales the value to pixels; for example, 50 of 100 on a 200-pixel track puts the knob
		// centre at 100.
		position = max > 0 ? value * trackWidth() / max : 0;
	}

	/**
	 * Moves the knob under px and fires the listener when the value changes.
	 */
	private void moveTo(int px)
	{
		int trackWidth = trackWidth();
		position = px - x;
		if (position < 0)
			position = 0;
		if (position > trackWidth)
			position = trackWidth;
		// Integer division rounds down: 199 of 200 pixels at max 100 gives 99, so only the track's
		// end reaches max.
		int newValue = trackWidth > 0 ? position * max / trackWidth : 0;
		if (newValue == value)
			return;
		value = newValue;
		if (listener != null)
			listener.onAction(owner, this);
	}

	public boolean onPointerDown(int px, int py)
	{
		// Only a press inside the bounds starts a drag; later drags are followed even outside
		// them.
		if (!enabled || hidden || !contains(px, py))
			return false;
		dragging = true;
		if (knob != null)
			knob.setPressed(true);
		moveTo(px);
		return true;
	}

	public boolean onPointerDragged(int px, int py)
	{
		if (!dragging)
			return false;
		moveTo(px);
		return true;
	}

	public boolean onPointerClick(int px, int py)
	{
		if (knob != null)
			knob.setPressed(false);
		if (!dragging)
			return false;
		dragging = false;
		moveTo(px);
		return true;
	}

	public void onLeave()
	{
		dragging = false;
		if (knob != null)
			knob.setPressed(false);
	}

	public void paint(Graphics g)
	{
		if (track != null)
			g.drawImage(track, x, y + (height - track.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		if (knob == null)
			return;
		// Centres the knob on position and vertically in the slider's height.
		knob.setPosition(x + position - knob.width / 2, y + (height - knob.height) / 2);
		knob.paint(g);
	}
}
