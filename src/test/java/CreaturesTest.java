/*
 * Plays time-attack levels 2 to 5, each holding two creatures in cages, and records the cells
 * creatures 0 and 1 enter while the game ticks. The lists are compared with the paths each
 * creature type should take: wall followers trace a ring, the ball and the walker bounce along a
 * row, the tank waits until the man stands on its button, and the blob stays inside its pen. The
 * @After step leaves any game still running, so each test starts at the main menu.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each creature type's move, watched in the cage its level gives it. */
public class CreaturesTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @After
  public void quit()
  {
    // Only a game still on screen needs the pause menu's Quit; a test that failed elsewhere may
    // already be back at the menus.
    if(Phone.state() == Phone.GAME)Phone.quitTimeAttack();
  }

  /**
   * Thirteen cells round a 5 by 3 ring, ending back on 1,5 where it began.
   */
  private static final String RING_LEFT = "1,5 2,5 3,5 4,5 5,5 5,6 5,7 4,7 3,7 2,7 1,7 1,6 1,5";

  @Test
  public void theBugKeepsItsLeftHandOnTheWallAndThePinkBallBounces() throws InterruptedException
  {
    Phone.timeAttack(2);
    List<String> bug = new ArrayList<>(), ball = new ArrayList<>();
    // Creature 0 is the bug and creature 1 the ball, watched over 101 ticks.
    watch(100, 0, bug, 1, ball);
    assertEquals(RING_LEFT, String.join(" ", bug.subList(0, 13)));
    assertEquals("7,7 8,7 9,7 10,7 11,7 12,7 13,7 12,7 11,7", String.join(" ", ball.subList(0, 9)));
  }

  @Test
  public void theGhostGoesAheadThenLeftAndTheWalkerGoesAheadTillBlocked() throws InterruptedException
  {
    Phone.timeAttack(3);
    List<String> ghost = new ArrayList<>(), walker = new ArrayList<>();
    watch(100, 0, ghost, 1, walker);
    assertEquals(RING_LEFT, String.join(" ", ghost.subList(0, 13)));
    assertEquals("14,9 15,9 16,9 17,9 18,9 19,9 20,9", String.join(" ", walker.subList(0, 7)));
    // Each cell must lie on row 9, row 11, column 14 or column 20, the edges of the walker's
    // rectangle.
    for(String cell : walker)assertTrue(cell, cell.endsWith(",9") || cell.startsWith("20,") || cell.startsWith("14,") || cell.endsWith(",11"));
  }

  @Test
  public void theFirebugRunsOnFireAndTheTankWaitsForItsButton() throws InterruptedException
  {
    Phone.timeAttack(4);
    List<String> firebug = new ArrayList<>(), tank = new ArrayList<>();
    watch(80, 0, firebug, 1, tank);
    assertEquals("19,2 20,2 21,2 22,2 23,2 23,3 23,4 22,4 21,4 20,4 19,4 19,3", String.join(" ", firebug.subList(0, 12)));
    assertEquals("3,10 4,10 5,10 6,10 7,10 8,10 9,10", String.join(" ", tank));
    // The first steps of level four's way, which end on the tank's button.
    Phone.walk("D5 U2 R U U R6 U D L3 D R2 D R D D L3 D L");
    assertEquals("on the tank button", "4,7", Phone.at());
    Phone.tick(40);
    assertEquals("back along its track", "3,10", cell(Data.creatures[1]));
  }

  @Test
  public void theCentipedeKeepsItsRightHandOnTheWallTheFrogChasesAndTheBlobWanders() throws InterruptedException
  {
    Phone.timeAttack(5);
    List<String> centipede = new ArrayList<>(), blob = new ArrayList<>();
    watch(100, 0, centipede, 1, blob);
    assertEquals("1,6 1,7 1,8 2,8 3,8 4,8 5,8 5,7 5,6 4,6 3,6 2,6 1,6", String.join(" ", centipede.subList(0, 13)));
    // Creature 2, the frog, has moved toward the man.
    assertEquals("toward the man, up and to the left", "13,11", cell(Data.creatures[2]));
    assertTrue(blob.size() > 3);
    // Every cell the blob enters lies in columns 2 to 6 of rows 11 and 12.
    for(String cell : blob)assertTrue(cell, cell.matches("[2-6],1[12]"));
  }

  /**
   * Ticks the game and keeps each cell that creatures a and b enter. A millisecond between ticks
   * lets the clock that random moves read go on.
   */
  private static void watch(int ticks, int a, List<String> cellsA, int b, List<String> cellsB) throws InterruptedException
  {
    for(int i=0;i<=ticks;i++)
    {
      enter(cellsA, Data.creatures[a]);
      enter(cellsB, Data.creatures[b]);
      Phone.tick(1);
      // The sleep keeps consecutive ticks from reading the same clock value.
      Thread.sleep(1);
    }
  }

  private static void enter(List<String> cells, Creature c)
  {
    // A creature between cells is skipped, so only whole cells are recorded.
    if(c.xpos % 24 != 0 || c.ypos % 24 != 0)return;
    String cell = cell(c);
    // A cell is added only when it differs from the last one, so a creature standing still adds
    // nothing.
    if(cells.isEmpty() || !cells.get(cells.size() - 1).equals(cell))cells.add(cell);
  }

  private static String cell(Creature c)
  {
    return c.xpos / 24 + "," + c.ypos / 24;
  }
}
