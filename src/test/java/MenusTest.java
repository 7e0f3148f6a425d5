/*
 * Walks the front-end menus with Phone's key helpers: moving between items and pages, the help's
 * scrolling and its tile lines, the sound option's label, the rankings, and the about pages with
 * their word wrap. Each test returns to the main menu so the next can start there.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menus from the main page, each test ending back there. */
public class MenusTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void upDownSelectAndBackMoveThroughThePages()
  {
    assertEquals(Phone.page("MENU_MAIN"), Phone.page().id);
    Phone.keys(Phone.DOWN, Phone.DOWN);
    // The page's current index steps by two between items, so the third item is 4.
    assertEquals("the third item, Options", 4, Phone.page().current);
    Phone.keys(Phone.UP);
    assertEquals(2, Phone.page().current);
    Phone.menu(0);
    assertEquals(Phone.page("MENU_PLAY"), Phone.page().id);
    Phone.menu(0);
    assertEquals(Phone.page("MENU_ARCADE"), Phone.page().id);
    Phone.keys(Phone.SOFT2, Phone.SOFT2);
    assertEquals(Phone.page("MENU_MAIN"), Phone.page().id);
    Phone.menu(2);
    assertEquals(Phone.page("MENU_OPTIONS"), Phone.page().id);
    Phone.keys(Phone.SOFT2);
    Phone.menu(3);
    assertEquals(Phone.page("MENU_EXIT"), Phone.page().id);
    Phone.menu(1);
    // Cancel on the exit page returns to the main menu without leaving the front end.
    assertEquals("Cancel goes back", Phone.page("MENU_MAIN"), Phone.page().id);
    assertEquals(Phone.FRONTEND, Phone.state());
  }

  @Test
  public void helpScrollsThroughItsOpeningAndALineForEachTile()
  {
    Phone.menu(1);
    assertEquals(Phone.page("MENU_HELP"), Phone.page().id);
    String[] help = MenuPage.helpstr;
    // The help ends with one line for each of the 31 tiles, TILE1 being 31 lines from the end.
    assertEquals(Data.getText(Data.TXT_TILE1), help[help.length - 31]);
    assertEquals(Data.getText(Data.TXT_TILE31), help[help.length - 1]);
    assertTrue(Data.getText(Data.TXT_HELP1).startsWith(help[0]));
    Phone.keys(Phone.DOWN, Phone.DOWN);
    // Each press down scrolls the help 24 pixels, and up takes one of those steps back.
    assertEquals(48, Phone.get(TileWorld.frontend, "helpy"));
    Phone.keys(Phone.UP);
    assertEquals(24, Phone.get(TileWorld.frontend, "helpy"));
    Phone.keys(Phone.SOFT2);
    assertEquals(Phone.page("MENU_MAIN"), Phone.page().id);
  }

  @Test
  public void theSoundOptionFlipsItsLabel()
  {
    Phone.menu(2, 0);
    // Sound starts on, so the first selection switches it off.
    assertFalse(Audio.on);
    assertEquals("Sound: off", Data.getText(Data.TXT_SOUNDONOFF));
    Phone.menu(0);
    assertTrue(Audio.on);
    assertEquals("Sound: on", Data.getText(Data.TXT_SOUNDONOFF));
    Phone.keys(Phone.SOFT2);
  }

  @Test
  public void rankingsShowThreePlacesAndAboutShowsItsFourPagesInTurn()
  {
    Phone.menu(2, 1);
    assertEquals(Phone.page("MENU_RANKINGS"), Phone.page().id);
    assertEquals(4, Phone.page().count);
    // Each of the first three places holds the starting score 1000.
    for(int i=0;i<3;i++)assertEquals(1000, TileWorld.hisc.getScore(i));
    Phone.keys(Phone.SOFT2);
    String about = Util.strings[Util.TXT_ABOUT1];
    // A test text with a blank line and a 30-letter word is put in place of the first about page
    // before that page is opened, then the real text is restored.
    Util.strings[Util.TXT_ABOUT1] = "One\n\nWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW two";
    Phone.menu(2);
    assertEquals(Phone.page("MENU_ABOUT"), Phone.page().id);
    assertEquals("a blank line, then a word too wide for a line on its own", "|One||WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW|two",
      "|" + String.join("|", java.util.Arrays.copyOf(MenuPage.lines, Phone.page().count)));
    Util.strings[Util.TXT_ABOUT1] = about;
    // Each press of fire moves to the next of the four about pages, and the last one returns to
    // Options.
    for(int text=Data.TXT_ABOUT1;text<=Data.TXT_ABOUT4;text++)
    {
      assertEquals(text, Phone.page().itemtext[0]);
      Phone.keys(Phone.FIRE);
    }
    assertEquals(Phone.page("MENU_OPTIONS"), Phone.page().id);
    Phone.keys(Phone.SOFT2);
  }
}
