/*
 * Checks LevelData.bin: six levels and no seventh, each level walled in along its border with one
 * start cell for the man and as many chips as it declares, and every level played through in turn
 * with WAY until the game is complete and ranked.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** LevelData.bin: the levels the game counts, each sound, and each one played through. */
public class LevelsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void theFileHoldsTheLevelsTheGameCounts()
  {
    assertEquals(6, Data.levelcount);
    // Loading the index equal to the level count fails, which is what tells initLevel the game is
    // complete.
    assertFalse(new TileWorldLevel().load(Data.levelcount, true));
  }

  @Test
  public void eachLevelLoadsWithOneManInsideItsWall()
  {
    TileWorldLevel twl = new TileWorldLevel();
    for(int level=0;level<Data.levelcount;level++)
    {
      assertTrue(twl.load(level, true));
      int men = 0, chips = 0;
      for(int i=0;i<1024;i++)
      {
        int x = i & 31, y = i >> 5;
        // Cell value 64 marks the man's start; initLevel turns it into floor.
        if(Game.leveldata[i] == 64)men++;
        if(twl.getMapCell(i) == 2)chips++;
        // Every cell on row or column 0 or 31 must be tile 1.
        if(x == 0 || y == 0 || x == 31 || y == 31)assertEquals(1, twl.getMapCell(i));
      }
      assertEquals("level " + (level + 1), 1, men);
      assertEquals(chips, twl.chips);
      assertTrue(twl.time > 0);
    }
  }

  @Test
  public void everyLevelIsPlayedThroughInArcade()
  {
    Phone.newArcade();
    for(int level=0;level<Data.levelcount;level++)
    {
      assertEquals(level, Data.level);
      Phone.walk(Phone.WAY[level]);
      assertEquals("level " + (level + 1) + " at " + Phone.at(), Data.COMPLETE_LEVEL, Phone.game().gamestate);
      Phone.tick(70);
      assertEquals(Phone.BETWEEN, Phone.state());
      Phone.press(Phone.FIRE);
      Phone.untilPlay();
    }
    Phone.tick(70);
    // Past the last level the load fails, so initLevel sets COMPLETE_GAME and steps the level back
    // by one.
    assertEquals(Data.COMPLETE_GAME, Phone.game().gamestate);
    assertEquals(Phone.OVER, Phone.state());
    assertEquals(3, Data.lives);
    assertEquals(Data.score, TileWorld.hisc.getScore(0));
    // The ranking is inserted with level + 1, which equals the level count, since the level was
    // stepped back.
    assertEquals(Data.levelcount, TileWorld.hisc.getLevel(0));
    assertEquals(Data.levelcount - 1, Data.level);
    Phone.press(Phone.FIRE);
    Phone.tick(2);
    assertEquals(Phone.FRONTEND, Phone.state());
  }
}
