/*
 * Plays a MIDI resource through an MMAPI Player. load creates, realizes and prefetches a player,
 * polling its state every 10 ms, and does nothing if the same file is already loaded. destroy
 * stops and closes the player and clears the filename. start, startLooped and resume play only
 * after setSound(true), and start reapplies currentVolume and the loop count. A listener restarts
 * playback at end of media when the stored loop count is -1.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Nokia3650MobileAudioPlayer implements MobileAudioPlayer
{
   Player nokplayer;
   boolean soundOn = false;
   public boolean isLooped = false;
	boolean paused = true;
   private String filename = "";
   int currentVolume = 100;
   /**
    * Last count passed to start; the end-of-media listener checks it for -1.
    */
   private int loopCount = -1;

   public void start(int amount)
   {
      try
      {
         if (soundOn)
         {
            isLooped = true;
            if(nokplayer != null)
            {
               try
               {
                  setVolume(currentVolume);
                  loopCount = amount;
                  nokplayer.setLoopCount(amount);
                  nokplayer.start();
               }
               catch(Exception e)
               {
               }
            }
         }
      }
      catch (Exception ex)
      {
      }
   }

   public void startLooped()
   {
		if (soundOn)
		{
			// 9999 passes is a long finite loop, so the listener, which looks for -1, does not
			// restart it.
			start(9999);
		}
	}

   public void pause()
   {
		// Pausing is only a stop; MMAPI stop keeps the media position, and resume starts again
		// with 9999 loops.
		if (soundOn && nokplayer != null)
			if (nokplayer.getState() != javax.microedition.media.Player.CLOSED)
               stop();
	}

	public void resume()
	{
		if (soundOn)
			start(9999);
	}

   public boolean isPlaying()
   {
      if (nokplayer != null && nokplayer.getState() == javax.microedition.media.Player.STARTED)
         return true;
      return false;
   }

   public void stop()
   {
		if (nokplayer != null)
      {
         try
         {
	         nokplayer.stop();
         }
         catch (Exception ex)
         {
         }
      }
   }

   public void destroy()
   {
      try
      {
         if (nokplayer != null)
         {
            nokplayer.stop();
            nokplayer.close();
            // Waits until the player reports CLOSED before dropping the reference.
            while(nokplayer.getState() != javax.microedition.media.Player.CLOSED)
            {
               Thread.sleep(10);
            }
            nokplayer = null;
            filename = "";
            System.gc();
         }
      }
      catch (Exception ex)
      {
      }
   }

   public void load(String afilename)
   {
      // Loading the same file while its player exists keeps that player, so repeated load calls
      // cost nothing.
      if (filename.equals(afilename) && nokplayer != null)
         return;
      // A player for another file is stopped and closed first.
      destroy();
      filename = afilename;
      try
      {
         java.io.InputStream is = this.getClass().getResourceAsStream(filename);
         nokplayer = javax.microedition.media.Manager.createPlayer(is, "audio/midi");
         nokplayer.realize();

         while (nokplayer.getState() != javax.microedition.media.Player.REALIZED)
            Thread.sleep(10);

         nokplayer.prefetch();

         while (nokplayer.getState() != javax.microedition.media.Player.PREFETCHED)
            Thread.sleep(10);

         setVolume(currentVolume);

         nokplayer.addPlayerListener(new javax.microedition.media.PlayerListener()
         {
            public void playerUpdate(javax.microedition.media.Player player, String event, Object eventData)
            {

               // On end of media, a player started with a loop count of -1, which means loop
               // without end in MMAPI, is restarted; a finite count is left to end.
               if (event.equals(javax.microedition.media.PlayerListener.END_OF_MEDIA) && loopCount == -1)
               {
                  start(-1);
                  start(-1);
               }
            }
         });

         is.close();
      }
      catch (Exception ex)
      {
      }
   }

	public void setVolume(int volume)
	{
		try
		{
			if (nokplayer != null)
			{
			   VolumeControl vol = (VolumeControl)nokplayer.getControl("javax.microedition.media.control.VolumeControl");
			   vol.setLevel(volume);
			}
		// currentVolume is stored even with no player, so the level is applied by the next load or
		// start.
		currentVolume = volume;
		}
      catch (Exception ex)
      {
      }
	}


   public void setSound(boolean set)
   {
      // Only gates start, startLooped, resume and pause; turning it off does not stop a tune
      // already playing.
      soundOn = set;
   }
}
