/*
 * Starts the emulator headless on TileWorld and follows the start a new user sees. It checks the
 * splash with no canvas yet, then the logo screen for more than three seconds, then the language
 * list, which starts on English. There it moves down, down and up, waits after each key for the
 * index to change and the scroll flag to clear, and confirms with SOFT1. Last it checks the loaded
 * images, the French text from both text tables, the main menu page and that the menu tune now
 * loops.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The start as a new user sees it, choosing French at the language list. */
public class StartUpTest
{
  @Test
  public void splashLogoLanguageListLoadingThenTheMenuWithItsTune() throws Exception
  {
    Headless.main(new String[] {"--usesystemclassloader", "TileWorld"});
    TileWorld midlet = (TileWorld) MIDletBridge.getCurrentMIDlet();
    Phone.midlet = midlet;
    // Phone.midlet is set first because the Phone helpers used below read it.
    Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Mforma);
    assertNull("the splash first", TileWorld.canvas);

    Phone.waitFor(() -> Phone.state() == Phone.EPYX && TileWorld.canvas != null);
    long logo = System.currentTimeMillis();
    Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Util);
    // The clock started once the logo state and its canvas were both up, so more than 3000 ms
    // passed before the list appeared.
    assertTrue("the logo stays about four seconds", System.currentTimeMillis() - logo > 3000);

    Util list = Phone.language();
    int down = TileWorld.canvas.getKeyCode(javax.microedition.lcdui.Canvas.DOWN);
    int up = TileWorld.canvas.getKeyCode(javax.microedition.lcdui.Canvas.UP);
    assertEquals("English first", 0, Util.languageIndex);
    list.keyPressed(down);
    Phone.waitFor(() -> Util.languageIndex == 1 && !list.scrollUp);
    list.keyPressed(down);
    Phone.waitFor(() -> Util.languageIndex == 2 && !list.scrollUp);
    list.keyPressed(up);
    Phone.waitFor(() -> Util.languageIndex == 1 && !list.scrollDown);
    // The tune does not loop before the language is confirmed.
    assertFalse(Audio.midiplayer.isLooped);
    list.keyPressed(Phone.SOFT1);

    Phone.waitFor(() -> Phone.state() == Phone.FRONTEND);
    for(javax.microedition.lcdui.Image image : Data.static_images)assertNotNull("loaded", image);
    assertEquals("Jouer", Data.getText(Data.TXT_PLAY));
    assertEquals("Jouer", Util.getText(Util.TXT_PLAY));
    // The list index 1 chosen above leaves Data.language at 2.
    assertEquals(2, Data.language);
    assertEquals(Phone.page("MENU_MAIN"), ((MenuPage) Phone.get(TileWorld.frontend, "currentpage")).id);
    assertTrue("the menu tune", Audio.midiplayer.isLooped);
  }
}
