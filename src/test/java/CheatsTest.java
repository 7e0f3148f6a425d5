/*
 * Types three number-key codes and checks them by their effects: every level open in the
 * time-attack chooser, the clock standing still, and a death costing no life; a fourth code skips
 * the level.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The number-key cheats, typed on the phone's keys. */
public class CheatsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void numberKeyCheatsKeepLivesStopTimeOpenLevelsAndSkip()
  {
    type("2475");
    type("3864");
    type("9365");

    Phone.menu(0, 1);
    Phone.keys(Phone.RIGHT, Phone.RIGHT);
    // The chooser's low byte reaches 6, the level count, after two presses right.
    assertEquals("every level can be chosen", 6, (Integer) Phone.get(TileWorld.frontend, "levelchoose") & 0xFF);
    Phone.keys(Phone.SOFT2, Phone.SOFT2);

    Phone.newArcade();
    Object time = Phone.get(Phone.game(), "time");
    Phone.tick(100);
    assertEquals("the time stands still", time, Phone.get(Phone.game(), "time"));
    // Tile 4 is put in the man's way on cell 2,1 so that one step right burns him.
    Phone.game().replaceMapCell(2, 1, 4);
    Phone.walk("R");
    Phone.tick(20);
    assertEquals("burnt and back at the start", "1,1", Phone.at());
    assertEquals("no life lost", 3, Data.lives);

    type("48642");
    Phone.tick(2);
    assertEquals("the level is skipped", Data.COMPLETE_LEVEL, Phone.game().gamestate);
  }

  private static void type(String digits)
  {
    for(char c : digits.toCharArray())
    {
      // The digit's char value is passed as the key code.
      Phone.canvas.keyPressed(c);
      Phone.canvas.keyReleased(c);
    }
  }
}
