/*
 * Exit > OK from the main menu leads to the outro, whose screen must appear before 80 ticks end
 * the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit > OK: the outro, then the MIDlet ends. */
public class ExitTest
{
  @Test
  public void exitShowsTheOutroAndEndsTheMidlet() throws Exception
  {
    Phone.start();
    Phone.menu(3, 0);
    Phone.tick(2);
    assertEquals(Phone.OUTRO, Phone.state());
    Phone.waitFor(() -> Display.getDisplay(Phone.midlet).getCurrent() instanceof Mforma);
    Phone.tick(80);
    assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
