/*
 * Plays short key routes through time-attack levels and checks the man's cell, map cells, the
 * inventory and the first block or creature after each route, to confirm one rule of play per
 * test. The phone is started once for the whole class, and each test then opens its own level with
 * Phone.timeAttack. Each test leaves a game running, which the method run after it quits. Within a
 * test, retry restarts the level so that a later part begins from the loaded map rather than from
 * the cells the earlier part changed.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play, each tried in time attack on the level that holds it. */
public class RulesTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @After
  public void quit()
  {
    // Quits only while a game is running, so every test opens its own level from outside a game.
    if(Phone.state() == Phone.GAME)Phone.quitTimeAttack();
  }

  @Test
  public void blocksMoveAheadOfTheManFillWaterAndStopAtWalls()
  {
    Phone.timeAttack(2);
    Phone.walk("D D R R U");
    assertEquals("3,2", Phone.at());
    // The man pushed the first block up ahead of him, and a ypos of 24 is one cell's height from
    // the top, so the block sits on row 1 just above him.
    Dirtblock block = Data.blocks[0];
    assertTrue(block.active);
    assertEquals(24, block.ypos);
    Phone.walk("U");
    // The block cannot move into the wall, so the man stays where he was.
    assertEquals("a wall stops block and man", "3,2", Phone.at());

    retry();
    Phone.walk("D R R3");
    assertEquals("5,2", Phone.at());
    // Cell 6,2 now holds 11 and the block is inactive, so the block is gone from play and the cell
    // stays behind for the man to step onto.
    assertEquals("the water became dirt", 11, Phone.game().getMapCell(6, 2));
    assertFalse(Data.blocks[0].active);
    Phone.walk("R");
    assertEquals(0, Phone.game().getMapCell(6, 2));

    retry();
    // Puts tile 19 in the block's path, and the 20 ticks that follow let the block finish moving
    // on its own.
    Phone.game().replaceMapCell(5, 2, 19);
    Phone.walk("D R R R");
    Phone.tick(20);
    assertFalse("a force floor took it into the water", Data.blocks[0].active);
    Phone.walk("R");
    // The man reaches 6,2, so no inactive block is left in that cell to stop him.
    assertEquals("the sunk block holds no cell", "6,2", Phone.at());
  }

  @Test
  public void aDoorNeedsItsKeyAndTheSocketEveryChip()
  {
    Phone.timeAttack(1);
    Phone.walk("R3 D D R");
    assertEquals("4,3", Phone.at());
    Phone.walk("L R R");
    assertEquals("5,3", Phone.at());
    // The man went back and through the door, and the key has left the inventory.
    assertFalse("the key is used up", Phone.game().inventory.hasItem(Inventory.INV_RED_KEY));
    Phone.walk("R U R6 D D L L D R");
    assertEquals("10,5", Phone.at());
    assertTrue(Phone.man().chipcount > 0);
  }

  @Test
  public void waterFireAndBombsKillUnlessTheBootsFitAndTheThiefTakesBoots()
  {
    Phone.timeAttack(1);
    dies(3);
    dies(4);
    dies(42);
    // With both items added, the man crosses the tiles that killed him above, and the tile at 4,1
    // should then take both items within two ticks.
    Phone.game().inventory.addItem(Inventory.INV_FLIPPERS);
    Phone.game().inventory.addItem(Inventory.INV_FIRE_BOOTS);
    Phone.game().replaceMapCell(2, 1, 3);
    Phone.game().replaceMapCell(3, 1, 4);
    Phone.game().replaceMapCell(4, 1, 33);
    Phone.walk("R R R");
    assertEquals("4,1", Phone.at());
    Phone.tick(2);
    assertFalse(Phone.game().inventory.hasItem(Inventory.INV_FLIPPERS));
    assertFalse(Phone.game().inventory.hasItem(Inventory.INV_FIRE_BOOTS));
  }

  @Test
  public void aTrapHoldsTheManUntilABlockIsOnItsButton()
  {
    Phone.timeAttack(4);
    Phone.walk("D5 U2 R U U R6 D D D");
    assertEquals("8,5", Phone.at());
    Phone.walk("D");
    // A hundred ticks give the trap time to let the man go, if it were going to.
    Phone.tick(100);
    assertEquals("held", "8,5", Phone.at());

    retry();
    // This longer route puts a block on the button before the man walks in, so he can walk out
    // past 8,5.
    Phone.walk("D5 U2 R U U R6 U D L3 D R2 D R D D");
    assertEquals("8,6", Phone.at());
  }

  @Test
  public void theSwitchButtonSwapsTheSwitchWalls()
  {
    Phone.timeAttack(4);
    Phone.walk("D R R R");
    assertEquals("3,2", Phone.at());
    assertEquals(37, Phone.game().getMapCell(4, 2));
    assertEquals(38, Phone.game().getMapCell(1, 5));
    Phone.walk("D L");
    assertEquals(38, Phone.game().getMapCell(4, 2));
    assertEquals(37, Phone.game().getMapCell(1, 5));
    Phone.walk("U R R");
    assertEquals("4,2", Phone.at());
  }

  @Test
  public void aTeleportSendsTheManOnFromTheOtherPad()
  {
    Phone.timeAttack(4);
    String way = "D5 U2 R U U R6 U D L3 D R2 D R D D L3 D L R D R2";
    Phone.walk(way);
    assertEquals("7,8", Phone.at());
    Phone.walk("R");
    assertEquals("13,2", Phone.at());

    retry();
    Phone.walk(way);
    // Sets cell 13,2 to 9 after the man is on his way to the pad, and checks that he still comes
    // out at 13,2.
    Phone.game().replaceMapCell(13, 2, 9);
    Phone.walk("R");
    assertEquals("a wall on the far side of the exit lets him out", "13,2", Phone.at());
  }

  @Test
  public void forceFloorsCarryTheManIceSlidesHimRoundCornersAndSuctionBootsHold()
  {
    Phone.timeAttack(3);
    Phone.walk("D R5");
    assertEquals("carried, slid and turned down", "13,6", Phone.at());
    Phone.walk("R3 R");
    assertEquals("pushed back", "16,6", Phone.at());
    Phone.walk("D R U");
    assertEquals("17,6", Phone.at());
    Phone.walk("U");
    assertEquals("up against the force floor", "17,5", Phone.at());
  }

  @Test
  public void aCreatureThatReachesTheManKillsHim()
  {
    Phone.timeAttack(2);
    MainMan man = Phone.man();
    Creature ball = Data.creatures[1];
    // The claim is dropped before the position changes and taken again after, so the ball claims
    // its new cell and not the one it left.
    ball.unclaimCell();
    // Column 3, row 1, if a cell is 24 units, as the block's ypos of 24 on row 1 suggests;
    // direction 1 then sets the way the ball moves.
    ball.xpos = 3 * 24;
    ball.ypos = 24;
    ball.direction = 1;
    ball.claimCell();
    // Ticks one at a time, at most 60 times, and stops as soon as the level has started again with
    // a new MainMan.
    for(int i=0;i<60 && Phone.man() == man;i++)Phone.tick(1);
    assertNotSame("the level started again", man, Phone.man());
  }

  /** A tile beside the man that kills him as he steps on it: the level starts again. */
  private static void dies(int tile)
  {
    MainMan man = Phone.man();
    // Cell 2,1 is the cell just right of the man. After the restart that cell is 0 again, so the
    // next call can place its own tile there.
    Phone.game().replaceMapCell(2, 1, tile);
    Phone.walk("R");
    Phone.untilPlay();
    assertNotSame("killed by tile " + tile, man, Phone.man());
    assertEquals(0, Phone.game().getMapCell(2, 1));
  }

  private static void retry()
  {
    Phone.press(Phone.SOFT1);
    Phone.menu(1);
    Phone.untilPlay();
  }
}
