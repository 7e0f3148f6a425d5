/*
 * Drives arcade games on the Headless phone through Phone's helpers, each test starting at the
 * main menu that start() leaves with the game thread held. The tests cover a level played through
 * to the page between levels, lives lost to the clock until game over and the ranking, and the
 * pause menu's continue, retry and save. Each test leaves play through the pause menu's Quit so
 * the next one finds the main menu again.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Arcade games from the main menu, each test ending back there. */
public class ArcadeTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void newGamePlaysLevelOneThenTheBetweenPageThenLevelTwo()
  {
    Phone.newArcade();
    assertEquals(0, Data.level);
    assertEquals(3, Data.lives);
    assertEquals(0, Data.score);
    // A new arcade game puts the man on cell 1,1 of level one, with three lives and no score.
    assertEquals("1,1", Phone.at());
    Phone.walk("D R D");
    assertEquals("2,3", Phone.at());
    assertEquals(5, Phone.man().chipcount);
    // The first six characters of the way are "D R D ", already walked above, so this walks the
    // rest of level one.
    Phone.walk(Phone.WAY[0].substring(6));
    assertEquals(0, Phone.man().chipcount);
    assertEquals(Data.COMPLETE_LEVEL, Phone.game().gamestate);
    // COMPLETE_LEVEL awards its bonus on the first tick and returns 3 once its tick count passes
    // 60, so 70 ticks reach the page between levels.
    Phone.tick(70);
    // The level bonus for level one is (0 + 1) * 100 = 100, so any time left adds ten points a
    // second above that.
    assertTrue(Data.score > 100);
    assertEquals(Phone.BETWEEN, Phone.state());
    assertEquals(Frontend.MENU_BETWEEN, Phone.page().id);
    Phone.press(Phone.FIRE);
    Phone.untilPlay();
    assertEquals(1, Data.level);
    quit();
  }

  @Test
  public void livesGoByTimeUntilGameOverAndTheScoreIsRanked()
  {
    int score = levelTwo();
    // The first five steps of level two's way, which leave the man on 9,3.
    Phone.walk("D R R3 R4 D");
    assertEquals("9,3", Phone.at());
    for(int life=2;life>0;life--)
    {
      timeOut();
      assertEquals(life, Data.lives);
      assertEquals("back where he took the last chip", "9,2", Phone.at());
      // Play resets the time to the level's full time after each lost life, here 150.
      assertEquals(150, Phone.get(Phone.game(), "time"));
    }
    // The third time-out takes the last life, so play sets GAME_OVER, which inserts the score with
    // level 1 + 1 = 2 into the rankings.
    timeOut();
    Phone.tick(70);
    assertEquals(Phone.OVER, Phone.state());
    assertEquals(score, TileWorld.hisc.getScore(0));
    assertEquals(2, TileWorld.hisc.getLevel(0));
    Phone.press(Phone.FIRE);
    Phone.tick(2);
    Phone.menu(2, 1);
    assertEquals(Frontend.MENU_RANKINGS, Phone.page().id);
    Phone.keys(Phone.SOFT2, Phone.SOFT2);
  }

  @Test
  public void pauseMenuContinuesRetriesAndSavesForLoad()
  {
    int score = levelTwo();
    Phone.walk("D R");
    Phone.press(Phone.SOFT1);
    assertEquals(Phone.PAUSE, Phone.state());
    assertEquals(Frontend.MENU_ARCADEPAUSE, Phone.page().id);
    // Continue goes back to the paused state, so the man is still one down and one right of 1,1.
    Phone.menu(0);
    Phone.tick(2);
    assertTrue(Phone.playing());
    assertEquals("2,2", Phone.at());

    Phone.press(Phone.SOFT1);
    Phone.menu(1);
    Phone.untilPlay();
    assertEquals("retried from the start", "1,1", Phone.at());

    Phone.press(Phone.SOFT1);
    Phone.menu(3, 0);
    assertEquals(Frontend.MENU_SAVED, Phone.page().id);
    Phone.keys(Phone.FIRE);
    assertEquals(Phone.FRONTEND, Phone.state());

    // A new game quit without saving comes between, yet loading still brings back the saved level,
    // lives and score.
    Phone.newArcade();
    quit();
    Phone.menu(0, 0, 1);
    Phone.untilPlay();
    assertEquals(1, Data.level);
    assertEquals(3, Data.lives);
    assertEquals(score, Data.score);
    assertTrue(score > 0);
    quit();
  }

  /** A new game, level 1 played through, and the first tick of level 2: returns the score. */
  private static int levelTwo()
  {
    Phone.newArcade();
    Phone.walk(Phone.WAY[0]);
    Phone.tick(70);
    Phone.press(Phone.FIRE);
    Phone.untilPlay();
    return Data.score;
  }

  private static void timeOut()
  {
    int lives = Data.lives;
    // At 20 ticks a second a 150 second clock runs out after about 3000 ticks; the loop stops at
    // the first lost life or at 5000 ticks.
    for(int i=0;i<5000 && Data.lives == lives;i++)Phone.tick(1);
  }

  /** The pause menu's Quit, then Quit without saving. */
  private static void quit()
  {
    Phone.press(Phone.SOFT1);
    Phone.menu(3, 1);
    assertEquals(Phone.FRONTEND, Phone.state());
  }
}
