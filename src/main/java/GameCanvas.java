import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that drives the game loop on its own thread and keeps the held keys as a bitmask in
 * keyspressed, which any class can read through getKeys.
 */
public class GameCanvas extends Canvas implements Runnable {
  private volatile Thread gameThread = null;
  private static final int MILLIS_PER_TICK = 50;
  private TileWorld parent;
  /**
   * One bit per KEY_ constant below. It is static, so every canvas instance shares the same key
   * state.
   */
  public static int keyspressed = 0;
  private boolean wasPaused = false;
  public static boolean paused;
  long lastframetime = 0;

  int fps;
  int cfps;
  public int framecounter;

  // Used to implement the key pressed state
  public static final int KEY_LEFT   = 0x0001;
  public static final int KEY_RIGHT  = 0x0002;
  public static final int KEY_UP     = 0x0004;
  public static final int KEY_DOWN   = 0x0008;
  public static final int KEY_FIRE   = 0x0010;
  public static final int KEY_A      = 0x0020;
  public static final int KEY_B      = 0x0040;
  public static final int KEY_C      = 0x0080;
  public static final int KEY_D      = 0x0100;
  public static final int KEY_SOFT1  = 0x0200;
  public static final int KEY_SOFT2  = 0x0400;
  public static final int KEY_SOFT3  = 0x0800;
  public static final int KEY_0      = 0x1000;
  public static final int KEY_1      = 0x2000;
  public static final int KEY_2      = 0x4000;
  public static final int KEY_3      = 0x8000;
  public static final int KEY_4      = 0x010000;
  public static final int KEY_5      = 0x020000;
  public static final int KEY_6      = 0x040000;
  public static final int KEY_7      = 0x080000;
  public static final int KEY_8      = 0x100000;
  public static final int KEY_9      = 0x200000;
  public static final int KEY_HASH   = 0x400000;

  // Key codes.
  public static final int LEFT_SOFT_KEY = -6;
  public static final int RIGHT_SOFT_KEY = -7;
  public static final int MIDDLE_SOFT_KEY = -5;

  GameCanvas(TileWorld parent) {
    super();
    this.parent = parent;
    // The game thread starts as soon as the canvas is built, so the first tick can run before the
    // constructor's caller has finished its own setup.
    start();
  } 

  /**
   * Resets the clip region of the graphics object to the full canvas size.
   * 
   * @param g a graphics object to reset
   */
  public static void resetClip(Graphics g) {
    g.setClip(0, 0, TileWorld.canvasWidth, TileWorld.canvasHeight);
  }
  
  public void paint(Graphics g) {
    parent.Draw(g);
  }
  
  public static int getKeys() { return keyspressed; }
  public static synchronized void resetKeys() {keyspressed = 0;}

  /** Convert the key code to a game action. The soft keys, the hash key
   * and the odd number keys are passed through unchanged; everything else
   * is mapped by the platform.
   *
   * @param keyCode the key code received by the keypress method
   */
  private int getAction(int keyCode) {
    // These key codes are returned unchanged, so keyPressed and keyReleased can match them
    // directly. Any other code goes through getGameAction and comes back as UP, FIRE and so on.
    switch (keyCode) {
    case RIGHT_SOFT_KEY:
    case LEFT_SOFT_KEY:
    case MIDDLE_SOFT_KEY:
    case KEY_POUND:
    case KEY_NUM1:
    case KEY_NUM3:
    case KEY_NUM5:
    case KEY_NUM7:
    case KEY_NUM9:
      // these keycodes should not be mapped
      return keyCode;
    }
    // Ask the API to tell us :)
    return getGameAction(keyCode);
  }

  protected void keyPressed(int keyCode) {
    // A key press after hideNotify paused the game resumes the frontends, and it does so only
    // once.
    if (wasPaused == true) {
      /* Resume frontends */
      TileWorld.leavePause();
      wasPaused = false;
    }
    // Cheat tracking sees the raw key code before it is mapped, so the digits are compared as
    // characters.
    updateCheat(keyCode);
    // The game thread changes the bits too, so each change is made under the class lock.
    synchronized (GameCanvas.class) {
    switch (getAction(keyCode)) {
    case RIGHT_SOFT_KEY:
      keyspressed |= KEY_SOFT2;
      break;
    case LEFT_SOFT_KEY:
      keyspressed |= KEY_SOFT1;
      break;
    case MIDDLE_SOFT_KEY:
      keyspressed |= KEY_SOFT3;
      break;

    case UP:
      // Only one direction is held at a time. A new direction clears the other three before
      // setting its own bit.
      keyspressed &= ~(KEY_LEFT | KEY_RIGHT | KEY_DOWN);
      keyspressed |= KEY_UP;  
      break;
    case LEFT:
      keyspressed &= ~(KEY_UP | KEY_RIGHT | KEY_DOWN); 
      keyspressed |= KEY_LEFT;
      break;
    case RIGHT:
      keyspressed &= ~(KEY_UP | KEY_LEFT | KEY_DOWN); 
      keyspressed |= KEY_RIGHT;
      break;
    case DOWN:
      keyspressed &= ~(KEY_UP | KEY_LEFT | KEY_RIGHT); 
      keyspressed |= KEY_DOWN;
      break;
    case FIRE:
      keyspressed |= KEY_FIRE;
      break;
    case GAME_A:
      keyspressed |= KEY_A;
      break;
    case GAME_B:
      keyspressed |= KEY_B;
      break;
    case GAME_C:
      keyspressed |= KEY_C;
      break;
    case GAME_D:
      keyspressed |= KEY_D;
      break;
        
    case KEY_POUND:
      keyspressed |= KEY_HASH;
      break;
    case KEY_NUM1:
      keyspressed |= KEY_1;
      break;
    case KEY_NUM3:
      keyspressed |= KEY_3;
      break;
    case KEY_NUM5:
      keyspressed |= KEY_5;
      break;
    case KEY_NUM7:
      keyspressed |= KEY_7;
      break;
    case KEY_NUM9:
      keyspressed |= KEY_9;
      break;
    default:
      break;
    }
    }
  }

  protected void keyReleased(int keyCode) {  
    synchronized (GameCanvas.class) {
    switch (getAction(keyCode)) {
    case RIGHT_SOFT_KEY:
      keyspressed &= ~KEY_SOFT2;
      break;
    case LEFT_SOFT_KEY:
      keyspressed &= ~KEY_SOFT1;
      break;
    case MIDDLE_SOFT_KEY:
      keyspressed &= ~KEY_SOFT3;
      break;

    // Releasing a direction also clears its opposite, so no stale opposite bit survives the
    // release.
    case UP:
      keyspressed &= ~KEY_UP;
      keyspressed &= ~KEY_DOWN;
      break;
    case LEFT:
      keyspressed &= ~KEY_LEFT;
      keyspressed &= ~KEY_RIGHT; 
      break;
    case RIGHT:
      keyspressed &= ~KEY_RIGHT; 
      keyspressed &= ~KEY_LEFT; 
      break;
    case DOWN:
      keyspressed &= ~KEY_DOWN;
      keyspressed &= ~KEY_UP; 
      break;
    case FIRE:
      keyspressed &= ~KEY_FIRE;
      break;
    case GAME_A:
      keyspressed &= ~KEY_A;
      break;
    case GAME_B:
      keyspressed &= ~KEY_B;
      break;
    case GAME_C:
      keyspressed &= ~KEY_C;
      break;
    case GAME_D:
      keyspressed &= ~KEY_D;
      break;
    case KEY_POUND:
      keyspressed &= ~KEY_HASH;
      break;
    case KEY_NUM1:
      keyspressed &= ~KEY_1;
      break;
    case KEY_NUM3:
      keyspressed &= ~KEY_3;
      break;
    case KEY_NUM5:
      keyspressed &= ~KEY_5;
      break;
    case KEY_NUM7:
      keyspressed &= ~KEY_7;
      break;
    case KEY_NUM9:
      keyspressed &= ~KEY_9;
      break;
    }        
    }
  }

  /**
   * Set the state of a specific key as "released".
   *
   * @param action the constant of the key in question, as defined in
   *               this class and used in internal event handling
   */
  public static synchronized void ReleaseKey(int action) {
    // Game code can clear a bit itself, so a held key is acted on only once until it is pressed
    // again.
    keyspressed &= ~action;
  }

  public void destroy() {
    stop();
    System.gc();
  }
  
  public synchronized void start() {
    gameThread = new Thread(this);
    gameThread.start();
  }
  
  public synchronized void stop() {
    // Clearing the field ends the loop in run at its next check. The thread is not interrupted.
    gameThread = null;
  }

  public void run() {
    long startTime;
    Thread currentThread = Thread.currentThread();

    try {      
      // The loop runs only while this thread is the current gameThread. After stop or a new start,
      // the old thread exits at the end of its cycle.
      while (currentThread == gameThread) {
        /* Note the start time of this cycle */
        startTime = System.currentTimeMillis();
        /* Run game logic */                        
        parent.tick();
        /* Queue a repaint every cycle */
        repaint();
        /* Wait for the repaint to finish before the next logic tick */
        serviceRepaints();

        /* Frame rate sampling, once per second */
        long timeTaken = System.currentTimeMillis();
        // Once at least a second has passed since the last sample, fps takes the frames counted
        // since then. The frame that closes the window is not itself counted.
        if ((timeTaken - lastframetime) >= 1000) {
          lastframetime = timeTaken;
          fps = cfps;
          cfps = 0;
        } else {
          cfps++;
        }
        framecounter++;

        /* If we ran quicker than the absolute minimum tick period that we
         * require, then wait for the difference */
        timeTaken -= startTime;
        // Each tick lasts at least 50 ms, about 20 ticks a second. For example, a cycle that takes
        // 30 ms then waits 20 ms. A slower cycle only yields.
        if (timeTaken < MILLIS_PER_TICK) {
          synchronized (this) {
            // wait needs the monitor of this object, which the synchronized block provides.
            wait(MILLIS_PER_TICK - timeTaken);
          }
        } else {
          Thread.yield();
        }
      }
    }
    catch (InterruptedException ie) {
    }
  }

  /** The string to detect the "2475" cheat */ 
  private final String strLives = "2475";
  /** The string to detect the "3864" cheat */ 
  private final String strTime = "3864";
  /** The string to detect the "9365" cheat */ 
  private final String strLevel = "9365";
  /** The string to detect the "48642" cheat */ 
  private final String strSkip = "48642";

  /** The current position of the input traversal of the lives cheat */
  private int idxLives = 0;
  /** The current position of the input traversal of the time cheat */
  private int idxTime = 0;
  /** The current position of the input traversal of the level cheat */
  private int idxLevel = 0;
  /** The current position of the input traversal of the skip cheat */
  private int idxSkip = 0;

  /** The lives cheat has been entered */
  public static boolean cheatLives = false;
  /** The time cheat has been entered */
  public static boolean cheatTime = false;
  /** The level cheat has been entered */
  public static boolean cheatLevel = false;
  /** The skip cheat has been entered */
  public static boolean cheatSkip = false;

  /**
   * Each cheat code has its own position counter. A matching key moves that counter forward, and
   * any other key sets it back to 0. The key code is compared as a char, so only keys whose codes
   * equal the digit characters can advance a counter.
   */
  private void updateCheat(int keyCode) {
    if (strLives.charAt(idxLives) == keyCode) {
      idxLives++;
    } else {
      idxLives = 0;
    }
    // The first three codes are 4 digits long, so a counter above 3 means the whole code has been
    // entered. The counter then goes back to 0 so the code can be entered again.
    if (idxLives > 3) {
      cheatLives = true;
      idxLives = 0;
    }
    if (strTime.charAt(idxTime) == keyCode) {
      idxTime++;
    } else {
      idxTime = 0;
    }
    if (idxTime > 3) {
      cheatTime = true;
      idxTime = 0;
    }
    if (strLevel.charAt(idxLevel) == keyCode) {
      idxLevel++;
    } else {
      idxLevel = 0;
    }
    if (idxLevel > 3) {
      cheatLevel = true;
      idxLevel = 0;
    }
    if (strSkip.charAt(idxSkip) == keyCode) {
      idxSkip++;
    } else {
      idxSkip = 0;
    }
    // The skip code has 5 digits, so its threshold is 4, not 3.
    if (idxSkip > 4) {
      cheatSkip = true;
      idxSkip = 0;
    }
  }

  protected void hideNotify() {
    // The game pauses only if it is not paused already. wasPaused records this so that the next
    // key press resumes it.
    if (false == paused) {
      /* Pause the frontend */
      paused = true;
      wasPaused = true;
      TileWorld.gotoPause();

      /* Guarantee a screen paint and service of repaints */
      repaint();
      // The pause screen is painted right away, before the canvas is hidden.
      serviceRepaints();

      /* Stop any playing music */
      Game.audio.stopTune();
    }
  }

  protected void showNotify() {
    // Showing the canvas always clears the pause and calls leavePause, whether or not this canvas
    // caused the pause.
    paused = false;
    TileWorld.leavePause();
  }
}
