/*
 * MIDlet lifecycle and top-level state machine of the game. The first startApp shows the Mforma
 * splash, whose thread calls loadApp to load data and select STATE_EPYX, and then calls startApp
 * again to create the full-screen GameCanvas. From then on tick moves the static state through the
 * logo, language choice, loading, frontend, game, pause, between-level, game-over and outro
 * screens, and Draw paints whichever screen the state selects. pauseApp saves the state in
 * oldstate and parks it at STATE_NULL, and the next startApp restores it. gotoPause and leavePause
 * let other classes open the pause menu or restart the menu tune.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TileWorld extends MIDlet implements Mformable
{
	private boolean intro = true;
	private Canvas mforma = null;
	private Display display;

	private static MIDlet singleton;

   public static GameCanvas canvas;

	private static Game game;
	public static Frontend frontend;

	private Loader loader;

	public static Random random = new Random();

	private Image imgLogos;
   public static int canvasWidth;
   public static int canvasHeight;

   private boolean init = false;

   private static final int STATE_NULL = 0;
   private static final int STATE_LOAD = 1;
   private static final int STATE_FRONTEND = 2;
   private static final int STATE_GAME = 3;
   private static final int STATE_PAUSE = 4;
   private static final int STATE_OUTRO = 5;
   private static final int STATE_BETWEEN = 6;
	private static final int STATE_OVER = 7;
	private static final int STATE_EPYX = 8;
	private static final int STATE_LANGSELECT = 10;

   /**
    * Static so gotoPause and leavePause can read it; in STATE_NULL both tick and Draw do nothing.
    */
   private static int state = STATE_NULL;
   /**
    * State restored by startApp after pauseApp has parked the game.
    */
   private static int oldstate = STATE_NULL;

	/**
	 * Counts ticks on the logo and outro screens and is checked on the between-level and game-over
	 * screens.
	 */
	private int tickcount;
   public static HiScore hisc;

   public static String strVersion;

	public TileWorld()
	{
		singleton = this;
		display = Display.getDisplay(this);
      strVersion = getAppProperty("MIDlet-Version");
      if (null == strVersion)
         strVersion = "(0.1.04)";
   }
   //__________________________________________________________________________

	/**
	 * MIDP startApp method.
   *
   * Either starts the intro or sets the game canvas when called again from pause state.
   */
	public void startApp() throws MIDletStateChangeException
	{
		// intro stays true until loadApp runs, so a startApp arriving during loading reshows the
		// same splash instead of building another.
		if (intro)
		{
			if(mforma == null)
			{
				mforma = Mforma.intro(this);
			}
			display.setCurrent(mforma);
		}
		else
		{
			// The canvas is created once; any later call follows pauseApp and restores the saved
			// state.
			if(!init)
			{
				canvas = new GameCanvas(this);
				canvas.setFullScreenMode(true);
			   canvasWidth = canvas.getWidth();
			   canvasHeight = canvas.getHeight();
			   // Height is fixed at 220 to match the splash layout, whatever the canvas reports.
			   canvasHeight=220;
			   init=true;
			}
			else
				state=oldstate;
			display.setCurrent(canvas);//surface for whole game

			// The splash is not needed again once intro is false.
			mforma = null;
		}
	}
	public void loadApp()
	{
      Data.init();

      // 1024-byte buffers for level and collision data are allocated before level 0 is loaded, and
      // the level count is read from that load.
      Game.leveldata=new byte[1024];
      Game.colldata=new byte[1024];
      TileWorldLevel twl=new TileWorldLevel();
      twl.load(0,false);
		Data.levelcount = twl.levelcount;

      hisc = new HiScore();

      Data.loadSound();

		loader = new Loader();

		try
		{
			imgLogos = Image.createImage("/epyx.png");
		}
		catch (Exception ioe) {}

		tickcount = 0;

		oldstate = STATE_EPYX;
		state = STATE_EPYX;
		// Clearing intro makes the next startApp, called from the splash thread, build and show
		// the game canvas.
		intro = false;

	}
   //__________________________________________________________________________

	protected void pauseApp()
	{
		oldstate = state;
		state = STATE_NULL;

      if(canvas != null)
      {
         // Passes the pause on to the canvas as though it had been hidden.
         canvas.hideNotify();
      }

	}

	/**
	 * MIDP destroyApp method.
	 *
	 * @param unconditional whether the MIDlet must be destroyed
	 */
	protected void destroyApp(boolean unconditional)
	{
      if(canvas != null)
         canvas.destroy();
   }
   //__________________________________________________________________________

	void exitRequested()
	{
		destroyApp(false);
		notifyDestroyed();
	}
   //__________________________________________________________________________

	public void tick()
	{
		switch(state)
		{
      case STATE_NULL:
         break;

		case STATE_LOAD:
			// A positive loader tick means loading is done; the frontend is created on the first
			// visit and restarted on later ones.
			if(loader.tick() > 0)
			{

				loader.destroy();
				loader = null;
            if(null == frontend)
            {
               frontend = new Frontend(this);
            }
            else
            {
               frontend.start();
            }
				state = STATE_FRONTEND;

				Game.audio.playTune(0);
			}
			break;

		case STATE_FRONTEND:
			int i = frontend.tick();
			// A positive result starts a new Game, a negative one frees the images and shows the
			// outro, and zero keeps the menu running.
			if(i != 0)
			{
				if(i > 0)
				{
               game = new Game(this);
					state = STATE_GAME;
				}
				else
				{
               Data.static_images = null;
               Data.imgbkgrd = null;
               System.gc();
					display.setCurrent(Mforma.outro("studio.example/chipschallenge"));
					state = STATE_OUTRO;
					tickcount = 0;
				}

				Game.audio.stopTune();
			}
	      break;

      case STATE_GAME:
	      switch(game.tick())
	      {
	      case 4://game over
		      // The first menu becomes MENU_BETWEEN only for this start call and is then put back,
		      // so the next ordinary frontend start opens the usual menu.
		      i = frontend.firstmenu;//save
		      frontend.firstmenu = Frontend.MENU_BETWEEN;
		      state = STATE_OVER;
            canvas.resetKeys();
		      frontend.start();

  		      frontend.firstmenu = i;//restore
		      tickcount = 0;
		      break;

	      case 3://level completed
		      state = STATE_BETWEEN;
	         frontend.firstmenu = Frontend.MENU_BETWEEN;
            canvas.resetKeys();
	         frontend.start();
		      tickcount = 0;
            break;

	      case 2://paused
		      if (Data.gamemode == 1)
		      {
		      	frontend.firstmenu = Frontend.MENU_TIMATTPAUSE;
		      }
		      else
		      {
		      	frontend.firstmenu = Frontend.MENU_ARCADEPAUSE;
		      }
		      state = STATE_PAUSE;
		      game.pause();
            canvas.resetKeys();
 		      frontend.start();

            Game.audio.playTune(0);
		      break;

	      case 1://back to the frontend
		      state = STATE_FRONTEND;
            canvas.resetKeys();
            frontend.start();
            Game.audio.playTune(0);
		      break;
	      default:
		      break;
	      }
	      break;

      case STATE_PAUSE:
	      switch(frontend.tick())
	      {
	      // Frontend codes here: 2 resumes the game, 3 restarts the level, 4 returns to the
	      // frontend with iStartGame cleared.
	      case 2:
		      state = STATE_GAME;
            game.resume(Data.RESUME);
         break;
	      case 3:
		      state = STATE_GAME;
            game.resume(Data.INIT_LEVEL);
		      break;

	      case 4:
            canvas.resetKeys();
	            state = STATE_FRONTEND;
            frontend.iStartGame = 0;
            Game.audio.playTune(0);
		         break;
	      default:
		      break;
		}
		break;

	case STATE_OUTRO:
		tickcount++;
		// About 80 ticks after the outro appears the MIDlet destroys itself; tickcount was reset
		// when the outro was chosen.
		if(tickcount > 80)
		{
			exitRequested();
			state = STATE_NULL;
		}
	    break;

	case STATE_BETWEEN:
   		// Leaves on any key, or once tickcount passes 100, and hands control back to the game with
   		// COMPLETE_LEVEL_WAIT set.
   		if(tickcount > 100 || canvas.getKeys() != 0 )
		{
			state = STATE_GAME;
			game.gamestate = Data.COMPLETE_LEVEL_WAIT;
			// newlevel
		}
	    break;

	case STATE_OVER:
   		if(tickcount > 100 || canvas.getKeys() != 0 )
		{
			state = STATE_GAME;
			game.gamestate = Data.COMPLETE_GAME_WAIT;
			// newgame
		}
	    break;

	case STATE_EPYX:

		// Start Logo
		tickcount++;
		// The logo stays for 80 ticks or until a key is pressed.
		if(tickcount <= 80 && canvas.getKeys() == 0 )
			break;

		tickcount = 0;
		state = STATE_LANGSELECT;
		break;

	case STATE_LANGSELECT:

		Util lang = new Util();

		Data.loadLang();
		// Data.language is 1-based and Util.languageIndex is 0-based, hence the shift here and
		// back again before saving.
		Util.languageIndex = Data.language-1;

        display.setCurrent(lang);

		int x = 0;

		// ticking the 'language selection dialog'
		while ( x == 0 )
		{
			// update is called again and again until it returns nonzero, so tick does not return
			// while the dialog is up; 2 means quit and any other value accepts Util.languageIndex.
			x = lang.update();
		}

		if (x == 2)
		{
			// Application should end
			display.setCurrent(Mforma.outro("studio.example/chipschallenge"));
			state = STATE_OUTRO;
		}
		else
		{
			Data.language = Util.languageIndex+1;
			Data.saveLang();

			// let the loader complete
			display.setCurrent(canvas);
			// The Loader built in loadApp is now ticked from STATE_LOAD until it reports done.
			state = STATE_LOAD;
		}
		break;

      default:
         break;
		}
   }
   //__________________________________________________________________________

	public void Draw(Graphics g)
	{
		switch(state)
		{
      case STATE_NULL:
         break;

		case STATE_LOAD:
			loader.draw(g);
	      break;

		case STATE_FRONTEND:
		case STATE_PAUSE:
		case STATE_BETWEEN:
		case STATE_OVER:
			frontend.draw(g);
	      break;
		case STATE_GAME:
			game.draw(g);
	      break;

		case STATE_EPYX:
			// just a simple black background with the logo
			g.setColor(0);
			g.fillRect(0,0, canvasWidth, canvasHeight);

			// Centers the logo; for a 176x220 canvas and a 100x50 logo it is drawn at 38, 85.
			int x = (canvasWidth-imgLogos.getWidth()) >>1;
			int y = (canvasHeight-imgLogos.getHeight())>>1;
			g.drawImage(imgLogos, x, y, Graphics.TOP|Graphics.LEFT);
			break;

      default:
	      break;
		}
   }
   //__________________________________________________________________________

	/**display an alert in dialog style,
	@param s The message string.*/
	public static void showAlert(String s)
	{
		final Alert alert = new Alert(s);
		// The alert shows over the game, and the display returns to the canvas once it is
		// dismissed.
		Display.getDisplay(singleton).setCurrent(alert, canvas);
	}

	/**log a message followed by the total and free memory,
	@param msg The message string.*/
	public static void showFreeMem(String msg)
	{
		Runtime rt = Runtime.getRuntime();
		Debug.msg(msg);
		Debug.msg("Total mem: " + rt.totalMemory());
		Debug.msg("Total free: " + rt.freeMemory());
	}
   //__________________________________________________________________________

	public static void gotoPause()
	{
		// Only a running game opens the pause menu, using MENU_TIMATTPAUSE when Data.gamemode is 1
		// and MENU_ARCADEPAUSE otherwise; in other states an existing frontend is just refreshed.
		if (state==STATE_GAME)
		{
			if (Data.gamemode == 1)
			{
				frontend.firstmenu = Frontend.MENU_TIMATTPAUSE;
			}
			else
			{
				frontend.firstmenu = Frontend.MENU_ARCADEPAUSE;
			}
			state = STATE_PAUSE;
            game.pause();
            canvas.resetKeys();
			frontend.start();
		}
		else if(null != frontend)
			frontend.refresh();
	}

 	public static void leavePause()
 	{
 		// Restarts tune 0 only on the screens Draw hands to the frontend; a failure to play is
 		// ignored.
 		switch(state)
 		{
 		case STATE_FRONTEND:
 		case STATE_PAUSE:
 		case STATE_BETWEEN:
 		case STATE_OVER:
 			try
            {
               Game.audio.playTune(0);
 			}
            catch(Exception ex)
            {
 			}
			break;
		default:
			break;
		}
	}
}
