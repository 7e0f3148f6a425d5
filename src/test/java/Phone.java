import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs TileWorld on MicroEmulator's Headless phone in this JVM. After start() the test ticks the
 * game itself, so each key is seen by a known number of ticks.
 */
final class Phone
{
  static TileWorld midlet;
  static GameCanvas canvas;
  static int UP, DOWN, LEFT, RIGHT, FIRE;
  /**
   * The emulator's left and right soft key codes.
   */
  static final int SOFT1 = -6, SOFT2 = -7;

  // TileWorld's states
  static final int FRONTEND = 2, GAME = 3, PAUSE = 4, OUTRO = 5, BETWEEN = 6, OVER = 7, EPYX = 8;

  // a way through each level: a direction and how many cells
  static final String[] WAY = {
    "D R D D U R4 U R6 D D L3 D L R3 D",
    "D R R3 R4 D3 U3 R2 R3 R3 R5 L3 D3 R4 D D L3 D D R L3 L10 R15 R",
    "D R5 L U L4 D D R R R7 U6 R5",
    "D5 U2 R U U R6 U D L3 D R2 D R D D L3 D L R D R3 D2 R D3 R9 D2",
    "D R R4 R5 D5 L D L D L R3 U R5 U U U L U3 R R2 D R R3 U D R D2 L D4",
    "R R D L D R R U R D R R R U D D R R U R R U4 L L U R4 D L2 D3 R4 D D R R U5 R U D L D4 R R D",
  };

  /** Starts the MIDlet and waits at the language list with the game thread still running. */
  static void boot(String... args) throws Exception
  {
    String[] all = new String[args.length + 2];
    // The system class loader lets the test and the MIDlet share the same static classes.
    all[0] = "--usesystemclassloader";
    System.arraycopy(args, 0, all, 1, args.length);
    all[all.length - 1] = "TileWorld";
    Headless.main(all);
    midlet = (TileWorld) MIDletBridge.getCurrentMIDlet();
    waitFor(() -> state() == EPYX && TileWorld.canvas != null);
    canvas = TileWorld.canvas;
    UP = canvas.getKeyCode(Canvas.UP);
    DOWN = canvas.getKeyCode(Canvas.DOWN);
    LEFT = canvas.getKeyCode(Canvas.LEFT);
    RIGHT = canvas.getKeyCode(Canvas.RIGHT);
    FIRE = canvas.getKeyCode(Canvas.FIRE);
    // a key ends the logo
    canvas.keyPressed(FIRE);
    // FIRE is released only once the language list is showing.
    waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Util);
    canvas.keyReleased(FIRE);
  }

  /** Boots, picks the preselected language and stops the game thread at the main menu. */
  static void start(String... args) throws Exception
  {
    boot(args);
    language().keyPressed(SOFT1);
    waitFor(() -> state() == FRONTEND);
    holdThread();
  }

  static Util language()
  {
    return (Util) Display.getDisplay(midlet).getCurrent();
  }

  /** Ends the game thread's loop; from here on tick() drives the game. */
  static void holdThread() throws Exception
  {
    canvas.stop();
    // 300 ms give the loop time to stop, so from then on only tick() moves the game.
    Thread.sleep(300);
  }

  static void tick(int n)
  {
    for(int i=0;i<n;i++)midlet.tick();
  }

  /** Holds a key for two ticks, then lets the game settle. */
  static void press(int key)
  {
    canvas.keyPressed(key);
    tick(2);
    canvas.keyReleased(key);
    // Eight more ticks let the menus react to the key.
    tick(8);
  }

  /** Presses each key once the menus have stopped scrolling. */
  static void keys(int... keys)
  {
    for(int k : keys)
    {
      settleMenu();
      press(k);
    }
    settleMenu();
  }

  static void settleMenu()
  {
    for(int i=0;i<100;i++)
    {
      int s = (Integer) get(TileWorld.frontend, "state");
      // States 1, 2, 3 and 5 are treated as still moving; this waits at most 100 ticks.
      if(s != 1 && s != 2 && s != 3 && s != 5)return;
      tick(1);
    }
  }

  /** Selects an item on each page in turn, counted from the top: menu(0, 1) is Play > Time attack. */
  static void menu(int... items)
  {
    for(int item : items)
    {
      // Three UPs move the selection to the top before counting down.
      keys(UP, UP, UP);
      for(int i=0;i<item;i++)keys(DOWN);
      keys(FIRE);
    }
  }

  /** From the main menu: Play > Arcade > New, up to the first tick of play. */
  static void newArcade()
  {
    menu(0, 0, 0);
    untilPlay();
  }

  /** From the main menu: Play > Time attack, the level chosen from the best level down. */
  static void timeAttack(int level)
  {
    menu(0, 1);
    // The chooser starts at the best level, and each LEFT lowers it by one: from 6 to 2 takes
    // four.
    for(int i=Data.bestlevel;i>level;i--)keys(LEFT);
    keys(SOFT1);
    untilPlay();
  }

  static void untilPlay()
  {
    // At most 100 ticks.
    for(int i=0;i<100 && !playing();i++)tick(1);
  }

  static boolean playing()
  {
    return state() == GAME && game().gamestate == Data.PLAY;
  }

  /** From play in time attack: the pause menu's Quit, then OK. */
  static void quitTimeAttack()
  {
    press(SOFT1);
    menu(2, 0);
  }

  /** Walks a way such as "R3 D": each letter moves the man one cell, a number repeats it. */
  static void walk(String way)
  {
    for(String t : way.split(" "))
    {
      // "R3" gives 3 steps and "R" gives 1.
      int n = t.length() > 1 ? Integer.parseInt(t.substring(1)) : 1;
      // Stops once play ends, such as when the level is complete.
      for(int i=0;i<n && playing();i++)step(t.charAt(0));
    }
  }

  /** One cell; a second press when the first only cleared a tile under him. */
  static void step(char d)
  {
    int key = d == 'U' ? UP : d == 'D' ? DOWN : d == 'L' ? LEFT : RIGHT;
    MainMan m = man();
    for(int t=0;t<2;t++)
    {
      int x = m.xpos, y = m.ypos;
      canvas.keyPressed(key);
      tick(1);
      canvas.keyReleased(key);
      settle();
      if(!playing() || m.xpos != x || m.ypos != y)return;
    }
  }

  /** Ticks until the man stands still on a cell, or play ends. */
  static void settle()
  {
    MainMan m = man();
    // Also stops if a new level has replaced the man.
    for(int i=0;i<400 && playing() && man() == m;i++)
    {
      boolean still = still(m);
      int x = m.xpos, y = m.ypos;
      tick(1);
      // The man must be still, at the same position, for two ticks in a row.
      if(still && still(m) && x == m.xpos && y == m.ypos)return;
    }
  }

  private static boolean still(MainMan m)
  {
    return (Integer) get(m, "state") != Entity.STATE_SLIDE && m.movecount == 0
      && (Integer) get(m, "forcedir") == 0 && m.xpos % 24 == 0 && m.ypos % 24 == 0;
  }

  static int state()
  {
    return (Integer) get(TileWorld.class, "state");
  }

  static Game game()
  {
    return (Game) get(TileWorld.class, "game");
  }

  static MenuPage page()
  {
    return (MenuPage) get(TileWorld.frontend, "currentpage");
  }

  /** The id of one of Frontend's menu pages. */
  static int page(String name)
  {
    return (Integer) get(Frontend.class, name);
  }

  static MainMan man()
  {
    return (MainMan) get(game(), "man");
  }

  /** The man's cell as "x,y". */
  static String at()
  {
    return man().xpos / 24 + "," + man().ypos / 24;
  }

  static Object get(Object o, String name)
  {
    try
    {
      Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
      while(!hasField(c, name))c = c.getSuperclass();
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o instanceof Class ? null : o);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private static boolean hasField(Class<?> c, String name)
  {
    for(Field f : c.getDeclaredFields())if(f.getName().equals(name))return true;
    return false;
  }

  static void waitFor(BooleanSupplier done) throws Exception
  {
    // 400 tries at 50 ms is 20 seconds.
    for(int i=0;i<400 && !done.getAsBoolean();i++)Thread.sleep(50);
    if(!done.getAsBoolean())throw new AssertionError("timed out");
  }
}
