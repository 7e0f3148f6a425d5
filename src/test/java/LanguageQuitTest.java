import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The right soft key at the language list ends the program through the outro. */
public class LanguageQuitTest
{
  @Test
  public void theRightSoftKeyEndsTheProgram() throws Exception
  {
    Phone.boot();
    // The game thread still runs here, so the test waits rather than ticks.
    Phone.language().keyPressed(Phone.SOFT2);
    Phone.waitFor(() -> Phone.state() == Phone.OUTRO);
    Phone.waitFor(() -> Display.getDisplay(Phone.midlet).getCurrent() instanceof Mforma);
    Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
  }
}
