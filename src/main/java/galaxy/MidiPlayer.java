/*
 * Plays one MIDI resource through an MMAPI Player that is created and prefetched on first use and
 * restarted from the beginning on each play. play() builds the player if needed, skips the call
 * when less than minInterval has passed since the last start, stops any current playback, applies
 * the clamped volume and starts again. lastStartTime is static, so the interval gate is shared by
 * every instance. stop(true) releases the player so the next play() rebuilds it from the resource.
 * Media and I/O errors are swallowed, so a resource that cannot be loaded turns play() into a
 * no-op.
 */
package galaxy;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import calrarel.CalraRel;

public final class MidiPlayer implements PlayerListener
{
	private Player player;
	private String resource;
	/**
	 * Volume level handed to the player's VolumeControl; play() clamps it to 0..100 and stores the
	 * clamped value back.
	 */
	private int volume = 50;
	
	static
	{
		CalraRel.classLoaded("galaxy.ba");
	}

	static long lastStartTime = 0;
	private static long minInterval = 0;
	
	public MidiPlayer(String resource, int defaultVolume)
	{
		this.resource = resource;
		this.volume = defaultVolume;
	}
	
	/**
	 * Returns a prefetched player, or null when either MediaException or IOException is thrown;
	 * callers treat null as "no sound".
	 */
	private Player createPlayer(String filename)
	{
		Player player = null;
		InputStream stream = null;

		try
		{
			stream = CalraRel.getResourceAsStream(getClass(), filename, "galaxy.ba");
			player = Manager.createPlayer(stream, "audio/midi");
			player.prefetch();
		}
		catch (MediaException e)
		{
		}
		catch (IOException e)
		{
		}

		// A stream that no player took is closed.
		if (player == null && stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
			}
		}

		return player;
	}
	
	public final void play()
	{
		// Creation is retried on every call while it keeps failing.
		if (player == null)
		{
			player = createPlayer(resource);
		}

		if (player == null)
		{
			return;
		}

		// Example: with minInterval 4000 and a start at time 10000, a call at 13000 returns here,
		// while one at 14000 plays.
		if (System.currentTimeMillis() - lastStartTime < minInterval)
		{
			return;
		}

		try
		{
			// Stops without closing, so the same prefetched player is restarted below.
			stop(false);

			int level = volume;

			MidiPlayer me = MidiPlayer.this;

			// Apply the volume level, limited to 0..100
			if (me.player != null)
			{
				me.volume = level;

				// Example: a level of 130 becomes 100, and -5 becomes 0.
				if (me.volume < 0)
				{
					me.volume = 0;
				}

				if (me.volume > 100)
				{
					me.volume = 100;
				}

				try
				{
					Control[] list = me.player.getControls();

					// Only the first VolumeControl found gets the level.
					for (int i = 0; i < list.length; i++)
					{
						if (list[i] instanceof VolumeControl)
						{
							((VolumeControl)list[i]).setLevel(me.volume);
							break;
						}
					}
				}
				catch (IllegalArgumentException e)
				{
				}
				catch (IllegalStateException e)
				{
				}
			}

			// seteo el tiempo de comienzo del archivo, en 0
			player.setMediaTime(0);
			player.start();
			// Set only after start() succeeds; an exception keeps the previous start time.
			lastStartTime = System.currentTimeMillis();
		}
		catch (IllegalStateException e)
		{
		}
		catch (MediaException e)
		{
		}
	}
	
	/**
	 * With close false the player stays allocated for reuse; with close true it is deallocated,
	 * closed and dropped.
	 */
	public final void stop(boolean close)
	{
		if (player == null)
		{
			return;
		}

		try
		{
			player.stop();

			if (close)
			{
				player.deallocate();
				player.close();
				player = null;
			}
		}
		catch (MediaException e)
		{
		}		
	}

	public final void playerUpdate(Player player, String event, Object data)
	{
		if (player != this.player)
		{
			return;
		}
	}
	
	public static void setMinInterval(int i)
	{
		minInterval = 4000;
	}

	/**
	 * Reruns the class-load registration and resets both static timing fields to their initial
	 * values.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("galaxy.ba");
		
		lastStartTime = 0;
		minInterval = 0;
	}
	
	public static void staticSuperCleaningRoutine()
	{
		lastStartTime = 0;
		minInterval = 0;
	}
}
