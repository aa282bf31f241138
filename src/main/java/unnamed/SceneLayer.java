package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated backdrop: a background with corner tiles and sprites animated by wall-clock time.
 */
public class SceneLayer extends Element
{
	// Set to restart the sprites' animation on the next paint
	public boolean needsReset = false;
	// Stops the animation; the sprites are still drawn
	public boolean paused = false;
	private Image background;
	private Image[] tiles;
	private int[][] positions;
	private Vector sprites;
	/**
	 * -1 until the first paint, so that paint does not advance the sprites by the whole clock
	 * value.
	 */
	private long lastTime = -1L;

	public SceneLayer(int id, int capacity)
	{
		super(id);
		sprites = new Vector(capacity);
	}

	public void setBackground(Image image)
	{
		background = image;
	}

	/**
	 * tiles are drawn over the background at positions {x, y}.
	 */
	public void setTiles(Image[] tiles, int[][] positions)
	{
		this.tiles = tiles;
		this.positions = positions;
	}

	/**
	 * Composes the background and tiles into one image of the layer's size.
	 */
	public void build()
	{
		Image composed = Image.createImage(width, height);
		Graphics g = composed.getGraphics();
		paintStatic(g, 0, 0);
		background = composed;
		// The tiles are now part of the background. Clearing them stops paintStatic drawing them
		// again, so setTiles must come before build.
		tiles = null;
		positions = null;
	}

	public void addSprite(Sprite sprite)
	{
		sprites.addElement(sprite);
	}

	private void paintStatic(Graphics g, int left, int top)
	{
		if (background != null)
			g.drawImage(background, left, top, Graphics.TOP | Graphics.LEFT);
		if (tiles == null)
			return;
		int i = -1;
		while (++i < tiles.length)
		{
			// positions needs an {x, y} entry for every tile index, including null tiles.
			if (tiles[i] != null)
				g.drawImage(tiles[i], left + positions[i][0], top + positions[i][1], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Advances the sprites by the time since the last paint (unless paused) and draws the layer.
	 */
	public void paint(Graphics g)
	{
		long now = System.currentTimeMillis();
		int count = sprites.size();
		int i = -1;
		if (needsReset)
		{
			while (++i < count)
			{
				((Sprite) sprites.elementAt(i)).reset();
			}
			// lastTime is still updated below, so the next paint advances the sprites only from
			// this moment.
			needsReset = false;
		}
		else if (!paused && (lastTime >= 0L))
		{
			while (++i < count)
			{
				((Sprite) sprites.elementAt(i)).update(now - lastTime);
			}
		}
		lastTime = now;
		paintStatic(g, x, y);
		// Sprites draw in layer coordinates. Translating back restores the caller's origin.
		g.translate(x, y);
		i = -1;
		while (++i < count)
		{
			((Sprite) sprites.elementAt(i)).paint(g);
		}
		g.translate(-x, -y);
	}
}
