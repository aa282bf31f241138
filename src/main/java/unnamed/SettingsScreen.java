package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The settings popup over the menu. Children as GameScene adds them: 0 panel, 1 music slider,
 * 2 sound slider, 3 ok, 4 language, 5 option button (whose listener is this screen).
 */
public final class SettingsScreen extends BaseScreen implements EventSink
{
	public SettingsScreen(int id, EventSink listener)
	{
		super(id, listener);
	}

	/**
	 * Sliders run on a 0-100 scale, the same as SoundManager.volumes.
	 */
	public final void setMusicVolume(int volume)
	{
		((Slider) getChild(1)).setValue(volume, 100);
	}

	public final void setSoundVolume(int volume)
	{
		((Slider) getChild(2)).setValue(volume, 100);
	}

	public final int getMusicVolume()
	{
		return ((Slider) getChild(1)).value;
	}

	public final int getSoundVolume()
	{
		return ((Slider) getChild(2)).value;
	}

	/** The option button toggles the option and shows its new state. */
	public void onAction(Element source, Element element)
	{
		// Assumes element is a Button; only the option button has this screen as its listener.
		GameState.optionEnabled = !GameState.optionEnabled;
		((Button) element).text = GameScene.getString(277) + ": " + GameScene.getString(GameState.optionEnabled ? 275 : 276);
	}

	public void paint(Graphics g)
	{
		// Panel and children are painted first so the labels appear on top.
		super.paint(g);
		Fonts fonts = Fonts.get(0);
		int glyphHeight = fonts.getHeight(0);
		Element music = getChild(1);
		Element sound = getChild(2);
		fonts.draw(g, 0, GameScene.getString(23), x + 320, y + music.y - glyphHeight, 0);
		// With y as the text bottom, adding half of (slider height + glyph height) puts the label
		// level with the slider.
		fonts.draw(g, 0, GameScene.getString(295), x + 127, y + music.y + (music.height + glyphHeight) / 2, 1);
		fonts.draw(g, 0, GameScene.getString(296), x + 127, y + sound.y + (sound.height + glyphHeight) / 2, 1);
	}
}
