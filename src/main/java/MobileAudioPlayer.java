/**
 * Playback controls for one loaded sound: load, start or loop, pause, resume, stop, volume and a
 * sound on/off switch.
 */
public interface MobileAudioPlayer
{
   void startLooped();
   void start(int amount);
   void stop();
   void pause();
   void resume();
   void destroy();
   void load(String filename);

   void setVolume(int volume);
   void setSound(boolean on);

   boolean isPlaying();
}
