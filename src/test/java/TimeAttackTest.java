/*
 * Drives the level chooser in time attack and checks that only a faster time replaces a level's
 * best time and that completing the best level raises it. Play steps the chooser down to a level,
 * starts it, optionally waits, walks its stored route and returns the seconds used. chosen and
 * bestTimes read private fields of the frontend and the high score table through Phone.get.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Time attack from the level chooser. */
public class TimeAttackTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void aLevelPlayedAgainstTheClockKeepsItsBestTime()
  {
    Phone.menu(0, 1);
    assertEquals(5, chosen());
    Phone.keys(Phone.RIGHT);
    assertEquals("no further than the best level", 5, chosen());
    // Plays level 1 with no wait, and its time is stored in slot 0.
    int used = play(1, 0);
    assertEquals(used, bestTimes()[0]);
    assertEquals(Phone.FRONTEND, Phone.state());
    assertEquals(Phone.page("MENU_MAIN"), Phone.page().id);

    Phone.menu(0, 1);
    // A wait of 100 ticks makes the new run slower, so the stored best time is left as it was.
    assertTrue(play(1, 100) > used);
    assertEquals("a slower time is not kept", used, bestTimes()[0]);
  }

  @Test
  public void completingALevelRaisesTheBestLevel()
  {
    Phone.menu(0, 1);
    play(5, 0);
    assertEquals(6, Data.bestlevel);
    Phone.menu(0, 1);
    Phone.keys(Phone.RIGHT);
    assertEquals(6, chosen());
    // Two presses of SOFT2 back out of the chooser.
    Phone.keys(Phone.SOFT2, Phone.SOFT2);
  }

  /** Plays a level from the chooser, after a wait, and returns the seconds the game counted. */
  private static int play(int level, int wait)
  {
    for(int i=chosen();i>level;i--)Phone.keys(Phone.LEFT);
    Phone.keys(Phone.SOFT1);
    Phone.untilPlay();
    // Data.level counts from 0, so chooser level 1 is Data.level 0.
    assertEquals(level - 1, Data.level);
    Phone.tick(wait);
    Phone.walk(Phone.WAY[level - 1]);
    assertEquals(Data.COMPLETE_TIMEATTACK, Phone.game().gamestate);
    // Seconds used are the level's starting time minus the time left, so 100 at the start and 87
    // left gives 13.
    int used = (Integer) Phone.get(Phone.get(Phone.game(), "twl"), "time") - (Integer) Phone.get(Phone.game(), "time");
    // The 70 ticks let the completion screen finish, so the caller finds the main menu again.
    Phone.tick(70);
    return used;
  }

  private static int chosen()
  {
    // The & 0xFF keeps the field in 0 to 255, even if it is stored as a signed byte.
    return (Integer) Phone.get(TileWorld.frontend, "levelchoose") & 0xFF;
  }

  private static int[] bestTimes()
  {
    return (int[]) Phone.get(TileWorld.hisc, "besttimes");
  }
}
