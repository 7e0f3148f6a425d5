import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.junit.Assume;
import org.junit.Test;

/**
 * Effects go to MMAPI's Manager.playTone. With no sound card the emulator prints why the tone
 * failed, which shows the call was made.
 */
public class SoundTest
{
  @Test
  public void takingAChipPlaysAToneOnlyWhileSoundIsOn() throws Exception
  {
    // Runs only where no 16 kHz, 16-bit mono line exists, since the test reads the emulator's
    // failure reports.
    Assume.assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, new AudioFormat(16000, 16, 1, true, true))));
    Phone.start();
    Phone.newArcade();
    assertTrue(tones("D R D").contains("Audio.startFX"));

    Phone.press(Phone.SOFT1);
    // Menu item 2 turns sound off, as the next line checks.
    Phone.menu(2);
    assertFalse(Audio.on);
    Phone.menu(0);
    Phone.untilPlay();
    assertEquals("", tones("D"));
    // The chip count shows the silent walk still happened.
    assertEquals(4, Phone.man().chipcount);
  }

  /** Walks, and returns the tone calls that the emulator reported meanwhile. */
  private static String tones(String way)
  {
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush sends each report straight into the buffer.
    System.setErr(new PrintStream(out, true));
    try
    {
      Phone.walk(way);
      Phone.tick(2);
    }
    finally
    {
      // Restored in finally, so a failed walk cannot leave System.err captured.
      System.setErr(err);
    }
    StringBuilder calls = new StringBuilder();
    for(String line : out.toString().split("\n"))
    {
      // trim drops any trailing carriage return left by splitting on newline.
      if(line.contains("Manager.playTone") || line.contains("Audio.startFX"))calls.append(line.trim()).append('\n');
    }
    return calls.toString();
  }
}
