/*
 * Paints the start screen by filling its bounds with one colour and drawing the logo centred on
 * that area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The start screen: a logo centred on a plain colour. */
public final class SplashScreen extends BaseScreen
{
	private Image logo;
	private int colour;

	public SplashScreen(int id, EventSink listener, Image logo, int colour)
	{
		super(id, listener);
		this.logo = logo;
		this.colour = colour;
	}

	public void paint(Graphics g)
	{
		g.setColor(colour);
		g.fillRect(x, y, width, height);
		// The HCENTER|VCENTER anchor makes the given point the centre of the image.
		g.drawImage(logo, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
