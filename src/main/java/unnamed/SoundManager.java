package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound: one player per loaded sound and two channels, 0 for music (looping) and 1 for effects,
 * each playing one sound at a time at its channel's volume.
 */
public final class SoundManager
{
	public static SoundManager player = new SoundManager();
	// Music and effect volumes, 0 to 100
	public static int[] volumes = { 100, 100 };
	/**
	 * Sound ids run from 0 to 63.
	 */
	private Player[] sounds = new Player[64];
	// The sound each channel plays or last played, -1 for none
	private int[] channelSound = { -1, -1 };

	/**
	 * Plays a sound on a channel. With interrupt set the channel's current sound is stopped first;
	 * without it the sound starts only when the channel is silent.
	 */
	public static void play(int sound, int channel, boolean interrupt)
	{
		if (player != null)
			player.start(sound, channel, interrupt);
	}

	/**
	 * Stops every sound and remembers the music so that resume(0) can restart it.
	 */
	public static void pauseAll()
	{
		if (player != null)
			player.halt(false);
	}

	public static void stopAll()
	{
		if (player != null)
			player.halt(true);
	}

	public static void resume(int channel)
	{
		if (player != null)
			player.updateChannel(channel);
	}

	public final void load(byte[] data, int sound)
	{
		try
		{
			// Realizing and prefetching at load lets play start without delay. A failure leaves
			// the slot null, and later calls skip null players.
			Player p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			p.realize();
			p.prefetch();
			sounds[sound] = p;
		}
		catch (Exception ex) {}
	}

	public final void setVolume(int channel, int volume)
	{
		volumes[channel] = volume;
		// The channel's current sound takes the new volume at once.
		if (channelSound[channel] != -1)
			applyVolume(sounds[channelSound[channel]], volume);
	}

	/**
	 * Stops a channel's sound but keeps it as the channel's sound.
	 */
	public final void stopChannel(int channel)
	{
		if (channelSound[channel] != -1)
			stopPlayer(sounds[channelSound[channel]]);
	}

	/**
	 * Restarts a channel's sound at the channel's volume when it is not playing.
	 */
	public final void updateChannel(int channel)
	{
		int sound = channelSound[channel];
		if (sound == -1 || sounds[sound] == null || sounds[sound].getState() == Player.STARTED)
			return;
		startPlayer(sound, channel);
	}

	public final void stop()
	{
		halt(true);
	}

	private void start(int sound, int channel, boolean interrupt)
	{
		int current = channelSound[channel];
		// Without interrupt, a sound that is still playing keeps the channel.
		if (current != -1 && sounds[current] != null && sounds[current].getState() == Player.STARTED)
		{
			if (!interrupt)
				return;
			stopPlayer(sounds[current]);
		}
		channelSound[channel] = sound;
		startPlayer(sound, channel);
	}

	private void startPlayer(int sound, int channel)
	{
		Player p = sounds[sound];
		// At volume 0 nothing starts, but start has already recorded the sound, so updateChannel
		// can start it once the volume is raised.
		if (p == null || volumes[channel] == 0)
			return;
		try
		{
			// -1 loops the music forever; effects play once.
			p.setLoopCount(channel == 0 ? -1 : 1);
			// Rewinds so a replayed sound starts from its beginning.
			p.setMediaTime(0L);
			applyVolume(p, volumes[channel]);
			p.start();
		}
		catch (Exception ex) {}
	}

	private void halt(boolean forget)
	{
		int index = -1;
		while (++index < sounds.length)
		{
			stopPlayer(sounds[index]);
		}
		// The effect channel is always forgotten. The music is kept unless forget is set, so
		// resume(0) can restart it.
		channelSound[1] = -1;
		if (forget)
			channelSound[0] = -1;
	}

	private static void stopPlayer(Player p)
	{
		if (p == null)
			return;
		try
		{
			if (p.getState() == Player.STARTED)
				p.stop();
		}
		catch (Exception ex) {}
	}

	private static void applyVolume(Player p, int volume)
	{
		if (p == null)
			return;
		// setLevel takes 0 to 100, the same scale as volumes.
		VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
		if (control != null)
			control.setLevel(volume);
	}
}
