/**
 * Controls sound for the game: short tones for effects and a music track through a shared static
 * player, both allowed only while the static on flag is set. Because the flag is static, every
 * instance shares it. The constructor enables the player and loads the first song. Turning sound
 * from on to off stops the tune. Tone failures are ignored.
 */
public final class Audio
{
  public static final int numfx = 7;
  public static final int SFX_PICKUP_CHIP = 0;
  public static final int SFX_PICKUP_KEY  = 1;
  public static final int SFX_TELEPORT    = 2;
  public static final int SFX_DOOR        = 3;
  public static final int SFX_EXIT        = 4;  
  public static final int SFX_LOSELIFE    = 5;
  public static final int SFX_ONBUTTON    = 6;
  
  public static boolean on = true;
    
  public Audio()
  {
    midiplayer.setSound(true);
    midiplayer.load(midisongs[0]);
  }
  
  /**
   * Plays a short tone of its own for each effect, two semitones apart, while sound is on.
   */
  public void startFX(int idx)
  {
    if(on)
    {
      try
      {
        javax.microedition.media.Manager.playTone(64 + 2 * idx, 120, 80);
      }
      catch(Exception e)
      {
      }
    }
  }

  public void onOff(boolean onoff)
  {
    if(on && !onoff)stopTune();
    on = onoff;
  }

  private final String[] midisongs = {"/TW_Intro_4CH.MID", "/TW_Outro_4CH.MID"};
  
  static Nokia3650MobileAudioPlayer midiplayer = new Nokia3650MobileAudioPlayer();

  public void playTune(int idx)
  {
    if(on && idx<midisongs.length)midiplayer.start(-1);
    return;
  }
  
  public void stopTune()
  {
    midiplayer.stop();
    return;
  }
}
