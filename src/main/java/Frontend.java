/*
 * Runs the game's front-end menus on a 48 by 12 grid of 24-pixel tiles. The menudata table is
 * parsed into MenuPage objects once. The current page's text is rendered into imgtext and its rows
 * are written into mapdata as tile indexes. draw() paints the visible cells into the background
 * image and blits it with a sub-tile scroll offset. tick() is called once per frame: it refreshes
 * the map, runs a state machine that handles keys and page slides, and returns the game-start code
 * that the selected actions set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Frontend
{
	TileWorld parent;
	
	/**
	 * Shared tile map of FEND_MAP_WIDTH by 12 cells, stored row by row. Each byte is a tile index
	 * into imgtext, and 0 means an empty cell. It is read back masked with 0xFF, so indexes up to
	 * 255 survive the byte cast.
	 */
	private static byte mapdata[];
		
	public static final int FEND_MAP_WIDTH = 48;
	
	//----------- menu-------	
	private int keydebounce = 0;
	
	//--------motion tiles---------//
	
	public static final int FEND_LOGO_Y_POS		= 10;
	public static final int FEND_ARROWLEFT_X_POS	= 25;
	public static final int FEND_ARROWRIGHT_X_POS	= 174;
	public static final int FEND_ARROWLEFT_Y_POS	= 183;
	public static final int FEND_ARROWRIGHT_Y_POS	= 185;
	public static final int FEND_ARROWTOP_X_POS	= 100;
	public static final int FEND_ARROWTOP_Y_POS	= 24;
	public static final int FEND_ARROWBOT_Y_POS	= 190;
	
	/**
	 * Filled by createMenuObjects in menudata order; menupages[0] is the fallback page in
	 * initMenu.
	 */
	private MenuPage menupages[];
	private static final int MAX_MENU_PAGE = 18;
	private MenuPage currentpage;
	private MenuPage oldpage;
	
	private static final int idletime = 100;
	private int state;
	/**
	 * State to enter when a transition (MS_NEXT, MS_PREVIOUS, MS_NEWMENU) finishes; it is reset to
	 * MS_NORMAL after each use.
	 */
	private int newstate = MS_NORMAL;
	
	/**
	 * Pixel scroll of the view over the map; the whole-tile part chooses map cells and the
	 * remainder (mod 24) shifts the blit in draw().
	 */
	private int scrollx;
	private int scrolly;
	
	private int tickcount;
	
	private Image imgbkgrd;			//		Frontend Background image
	private Graphics img_g;			//		Graphics for drawing on bkgrd
	private Image imgtext;			// 		Image the menu text is drawn to
	private Graphics g_text;
	private Image imgblks;			//		ASCII blocks
	private Image imgarrow;
	private Image imgud;
	
	private Sprite logo;
	private Sprite arrowleft;
	private Sprite arrowright;
	private Sprite arrowtop;
	private Sprite arrowbot;
	
	private int tileoffsetsx[];
	private int tileoffsetsy[];
	
	private int idlescroll;
	/**
	 * Help scroll in pixels, moved in steps of 3. lasthelpy holds the previous value, so the sign
	 * of the difference gives the scroll direction.
	 */
	private int helpy;
	private int lasthelpy;

	public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	int key = 0;

	public int iStartGame       = 0;
	public int iStartGameNext   = 0; // When you push a button you may need some screen rotations before really starting the game
	
	/**
	 * Chosen time-attack level. Bit 0x8000 asks updateMenu to redraw the level text, and it masks
	 * the value back to its low byte.
	 */
	private int levelchoose;
		
	/**
	 * Current logo y and the y it slides toward at 6 px per tick in updateMenu.
	 */
	private int logoy;
	private int logotargety;
	
	/**
	 * The low bits identify a page and the high bits are flags read elsewhere: 0x80000000 adds a
	 * selector marker column, 0x40000000 makes the page static, 0x10000000 hides the logo,
	 * 0x4000000 triggers calcSpacing, and 0x2000000 and 0x1000000 hide the left and right arrows.
	 */
	private static final int MENU_MAIN = 0x80CE0000;
	private static final int MENU_PLAY = 0x80CE0001;
	private static final int MENU_OPTIONS = 0x80CE0002;
    public static final int MENU_TIMEATTACK = 0x80CE0003;
    private static final int MENU_ARCADE = 0x80CE0004;
    private static final int MENU_HELP = 0x32CE0005;
    public static final int MENU_ABOUT = 0x34CE0006;
    public static final int MENU_RANKINGS = 0x62CE0007;
    private static final int MENU_EXIT = 0x80CE0008;
    public static final int MENU_ARCADEPAUSE = 0x80CE0009;
    public static final int MENU_TIMATTPAUSE = 0x80CE000A;
    private static final int MENU_ARCADEQUIT = 0x80CE000B;
    private static final int MENU_TIMATTQUIT = 0x80CE000C;
    private static final int MENU_SAVE = 0x80CE000D;
    private static final int MENU_QUIT = 0x80CE000E;
    private static final int MENU_CHOOSELEV = 0x80CE000F;
    public static final int MENU_BETWEEN = 0x17CE0010; 		//Level ready screen
    public static final int MENU_SAVED = 0x80CE0011;	
    /**
     * Sentinel that ends menudata; it differs from every page id above.
     */
    private static final int MENU_END_OF_LIST = 0xCEFFFF;
    
    /**
     * Item action codes, stored as the second value of each item triple in menudata and dispatched
     * in selectMenu.
     */
    private static final int MA_NULL = 0xDA000000;
    private static final int MA_GOTO = 0xDA000001;
    public static final int MA_BACK = 0xDA000002;
    private static final int MA_HELP = 0xDA000003;
    private static final int MA_EXIT = 0xDA000005;
    private static final int MA_ARCADENEW = 0xDA000006;
    private static final int MA_ARCADELOAD = 0xDA000007;
    private static final int MA_SOUNDONOFF = 0xDA000008;
    private static final int MA_CONTINUE = 0xDA000009;
    private static final int MA_RETRY = 0xDA00000A;
    private static final int MA_SAVEQUIT = 0xDA00000B;
    private static final int MA_QUIT = 0xDA00000C;
    private static final int MA_TATTSTART = 0xDA00000D;
    private static final int MA_CREDITS = 0xDA00000E;
    private static final int MA_CHOOSELEV = 0xDA00000F;
    private static final int MA_QUITMAIN = 0xDA000010;
    private static final int MA_ABOUT = 0xDA000011;
    
    
    /**
     * Marks title rows; updateMenu and updateHelp draw them with the highlighted tile set.
     */
    private static final int MA_HIGHLIGHT = 0xDAAA55AA;
    
    private static final int MS_NORMAL = 0;
    private static final int MS_NEXT = 1;
    private static final int MS_PREVIOUS = 2;
    private static final int MS_NEWMENU = 3;
    private static final int MS_STATIC = 4;
    private static final int MS_MAKEROOT = 5;
    private static final int MS_CHOOSELEV = 6;
    private static final int MS_CHOOSENEXT = 7;
    private static final int MS_CHOOSEPREV = 8;
    private static final int MS_CYCLE = 9;
    private static final int MS_ABOUT = 10;
    private static final int MS_HELP = 11;
            
	Frontend( TileWorld parent )
	{
		this.parent = parent;
		int i;
		
		mapdata = new byte[FEND_MAP_WIDTH * 12];
		imgbkgrd = Data.imgbkgrd;
					
		// 288 by 384 pixels is 12 by 16 tiles of 24 px, the 192 tiles indexed by tileoffsetsx/y.
		imgtext = Image.createImage(288, 384 ); 
			
		img_g = imgbkgrd.getGraphics();
		g_text = imgtext.getGraphics(); 
		
		
		//---------	
		imgblks = Data.static_images[Data.IMG_MENUBLX];
		imgarrow = Data.static_images[Data.IMG_ARROW];
		imgud = Data.static_images[Data.IMG_UD];
				
		logo = new Sprite(Data.static_images[Data.IMG_LOGO],1);
		
		
				
		arrowleft = new Sprite(imgarrow,4);
		arrowright = new Sprite(imgarrow, 4);
		arrowtop = new Sprite(imgud, 3);
		arrowbot = new Sprite(imgud, 3);	
		
		tileoffsetsx = new int[192];
		tileoffsetsy = new int[192];
	
		// Precomputes the pixel origin of each tile index inside imgtext, so drawTiles can show
		// tile i by shifting imgtext under a 24 by 24 clip.
		for ( i = 0; i < 192; i++ )
		{
			tileoffsetsx[i] = (i%MenuPage.MENU_WIDTH2)*24;
			tileoffsetsy[i] = (i/MenuPage.MENU_WIDTH2)*24;
		}

		// menudata is an instance field initializer, so it is already filled when this runs.
		createMenuObjects();
		start();
		      
	}
		
	/**
	 * Resets the menu to firstmenu and clears any pending start code; the constructor calls it,
	 * and it also works to re-enter the menus.
	 */
	public void start()
	{
		iStartGame = 0;
		iStartGameNext = 0;
		keydebounce = 0;
		state = MS_NORMAL;		
		newstate = MS_NORMAL;
		
		// firstmenu is honoured once and then reset to MENU_MAIN, so a later start() opens the
		// main menu unless it is set again.
		initMenu(firstmenu);
		firstmenu = MENU_MAIN;				// avoid going back to the menu where you left
		
		// The first call works out logotargety for the new page, and logoy is snapped to it so the
		// logo does not slide in. The second call places the sprites using the snapped value.
		setLogoAndArrowPos();
		logoy = logotargety;
		setLogoAndArrowPos();
	}
	
	public void refresh()
	{
		// Is there a better way to refresh?
		if (null != currentpage) currentpage.tiletext = 0;
	}
	
	/**
	 * Returns iStartGame, which nothing in this class clears except start(), so a nonzero code
	 * keeps being returned on later ticks.
	 */
	public int tick()
	{
		
		tickcount++;				
		
		// Runs before any input is handled, so flags such as the 0x8000 redraw bit of levelchoose
		// are already cleared when selectMenu reads them.
		updateMenu();
		
		// Codes set by selectMenu are held back one tick: this tick's updateMenu draws the menu
		// first, and then the code is returned without running the state machine.
		if (iStartGameNext > 0) {
    		iStartGame = iStartGameNext;
    		iStartGameNext = 0;
    		return iStartGame;
		}
    	
		
		switch( state )
		{
			//-----------------	
			default:
				state = MS_NORMAL;
				tickcount = 0;
				break;
			//-----------------	
			case MS_NORMAL:											
				// Resting in normal mode drops any help scroll offset that drawTiles would apply.
				helpy=0;
				lasthelpy=0;
				switch( GameCanvas.keyspressed )
				{
					case GameCanvas.KEY_UP:
						// current counts in half steps: current >> 1 is the item index, and odd
						// values are mid-move. Up is therefore refused on item 0.
						if ( currentpage.current > 0 )
						{
							state = MS_PREVIOUS;			
							tickcount = 0;
						}	
						break;
						
					case GameCanvas.KEY_FIRE:	// select
					case GameCanvas.KEY_SOFT1:
					case GameCanvas.KEY_SOFT3:
						GameCanvas.resetKeys();
						selectMenu();
						tickcount = 0;
						break;
						
					case GameCanvas.KEY_DOWN:
						// Refuses Down on the last item; with 4 items and current 6, 6 >> 1 = 3 is
						// not below 3.
						if (( currentpage.current >> 1 ) < currentpage.count - 1 )
						{
							state = MS_NEXT;
							tickcount = 0;
						}				
						break;    
											
					case GameCanvas.KEY_SOFT2:	// back
						GameCanvas.resetKeys();
												
						backMenu();
						tickcount = 0;
						
						break;    	
				}	
				//----
				break;			
			//-----------------	
			case MS_CYCLE:		
				// Any key read at entry cuts the idle cycle short and returns to the main page as
				// a root.
				boolean keyok = (0 != GameCanvas.getKeys());
		    	int tickcopy = tickcount;
		    	switch (currentpage.id)
		    	{
		    		case MENU_MAIN:
		    			gotoMenu(MENU_HELP);
		    			newstate = MS_CYCLE;
		    			break;
		    			
		    		case MENU_HELP:
		    			
		    			// key pressed go to main menu
		    			if (keyok) {
		    				newstate = MS_MAKEROOT;
		    				gotoMenu(MENU_MAIN);
		    				tickcopy = 0;
		    			} else if (tickcount > 200) {
		    				gotoMenu(MENU_ABOUT);
		    				newstate = MS_CYCLE;
		    			}
		    			break;

		    		case MENU_ABOUT:
		    			// key pressed go to main menu
		    			if (tickcount > 300 || keyok) {
		    				newstate = MS_MAKEROOT;
		    				gotoMenu(MENU_MAIN);
		    				tickcopy = 0;
		    			}
		    			break;
		    		
		    	}
		    	tickcount = tickcopy;
				break;			
			//-----------------
			case MS_ABOUT:		
				// Waits 200 ticks (idletime*2) or a key before turning the page.
				if (tickcount <= idletime*2 && 0 == GameCanvas.getKeys()) 
					break;
        	
				GameCanvas.resetKeys();
				tickcount=0;
				// About text pages are chosen through itemtext[0], from TXT_ABOUT1 to TXT_ABOUT4. After the
				// last page the first is restored and the menu goes back. A page changes after 200
				// ticks or on any key press.
				if (currentpage.itemtext[0] == Data.TXT_ABOUT4) {
					currentpage.itemtext[0] = Data.TXT_ABOUT1;
					backMenu();
				}
				else {    
				// clearMenu erases oldpage's cells, so the current page is briefly set as oldpage
				// to wipe its own text before the next page is drawn.
				oldpage=currentpage;
				clearMenu();			
				oldpage=null;
				currentpage.itemtext[0]++;
		    	currentpage.calcSpacing(smallFont);
		    	currentpage.tiletext = 0;
	    		updateMenu();    	
				}
				break;
			//-----------------
			 
			case MS_HELP:
				//When arrow scrolling has ended, then pick key
			    if (0 != helpy % 24)
			    {
			    	// Between line boundaries the scroll keeps moving in its last direction until
			    	// helpy is a multiple of 24. For example, one Down press goes 0, 3, 6 and so
			    	// on to 24 over 8 ticks.
			    	if (lasthelpy < helpy) {
			    		lasthelpy = helpy;
			    		helpy = helpy+3;
			    	}
			    	else {
			    		lasthelpy = helpy;
			    		helpy = helpy-3;
			    	}
			    }
			    else
			    {
			    	      	             	
			        if( 0 != (GameCanvas.getKeys() & GameCanvas.KEY_SOFT2))     	// back
			        {
			        	backMenu();
			        }
		        	else if (0 != (GameCanvas.getKeys() & GameCanvas.KEY_DOWN))		// down
		        	{		
		        		lasthelpy = helpy;
		        		// The limit keeps the last five help lines on screen: with 12 lines, helpy
		        		// stops at 7*24 = 168.
		        		if (helpy < (MenuPage.helpstr.length-5) * 24) helpy +=3;
		        	}
		        	else if (0 != (GameCanvas.getKeys() & GameCanvas.KEY_UP))		// up
		        	{		
		        		lasthelpy = helpy;
		        		if(helpy > 0) helpy -=3;
		        	}
		        	else
		        	{
			        	lasthelpy = helpy;		        		
		        	}

			    }
				
				break;
			//-----------------
			case MS_NEXT:			
				// A move takes two ticks: from 2 the first tick gives 3, which is odd, and the
				// next gives 4, which is even and ends the move.
				if (0 == (++currentpage.current & 1) )
				{
					state = newstate;
					newstate = MS_NORMAL;
					tickcount = 0;
				}
				break;
			//-----------------
			case MS_PREVIOUS:
				if ( 0 == (--currentpage.current & 1))
				{	
					state = newstate;
					newstate = MS_NORMAL;
					tickcount = 0;
				}
				break;
			//-----------------	
			case MS_NEWMENU:
				// MS_NEWMENU scrolls toward the new page at 24 px per tick horizontally and 6 px
				// vertically, and snaps to the target to avoid overshooting. The old page's map
				// cells are cleared only after the scroll ends, so the old page stays visible
				// while it slides out.
				if (scrollx == currentpage.scrollx && scrolly == currentpage.scrolly )
				{
					state = newstate;
					newstate = MS_NORMAL;
					
					arrowleft.current = 0;
					arrowright.current = 1;
										
					if ( null != oldpage )
					{
						clearMenu(); 
						oldpage = null;
					}					
				}
				else
				{
					if ( scrollx > currentpage.scrollx )
					{
						scrollx -= 24;
						if ( scrollx < currentpage.scrollx ) scrollx = currentpage.scrollx;					
					}
					else
					{
						scrollx += 24;
						if ( scrollx > currentpage.scrollx ) scrollx = currentpage.scrollx;
					}
					
					if (scrolly > currentpage.scrolly)
					{
						scrolly -= 6;
						if (scrolly < currentpage.scrolly) scrolly = currentpage.scrolly;					
					}
					else
					{
						scrolly += 6;
						if (scrolly > currentpage.scrolly) scrolly = currentpage.scrolly;
					}
				}	
				tickcount = 0;			
				break;
    		//-----------------
			case MS_STATIC:
				// A static page is left only by a soft key; fire does nothing here.
				if (GameCanvas.keyspressed == GameCanvas.KEY_SOFT1
					|| GameCanvas.keyspressed == GameCanvas.KEY_SOFT2
					|| GameCanvas.keyspressed == GameCanvas.KEY_SOFT3 ) {   
					GameCanvas.resetKeys();
			    
					backMenu();
					tickcount = 0;
				}	
				break;		
			//------------------------
			case MS_MAKEROOT:
				// Rebuilds the page with initMenu as a fresh root, so the page it was reached from
				// can no longer be returned to. The old previous page's tiletext is reset so it
				// renders again if shown later.
				if (null != currentpage.previous) {
					currentpage.previous.tiletext = 0;
				}
				initMenu(currentpage.id);
				state = MS_NORMAL;
				break;
			//-----------------	
			case MS_CHOOSELEV:
				switch( GameCanvas.keyspressed )
				{
				
					case GameCanvas.KEY_RIGHT:
						// The upper bound is the best level reached, or every level when the cheat
						// flag is on.
						int levmax = (GameCanvas.cheatLevel)?(Data.levelcount):(Data.bestlevel);
						// Level arrows act only while the first item (the level line) is selected.
						// Setting 0x8000 asks updateMenu to redraw: for example, 3 becomes 0x8004
						// and is drawn as 4.
						if ( 0 == currentpage.current &&
							levelchoose  < levmax)
						{							
							GameCanvas.resetKeys();
					
							levelchoose ++;
							levelchoose |= 0x8000;
						}
						break;
						
					case GameCanvas.KEY_LEFT:
						if ( 0 == currentpage.current &&
							levelchoose  > 1)
						{					
							GameCanvas.resetKeys();
					
							levelchoose --;
							levelchoose |= 0x8000;
							
						}
						break;	
										
					case GameCanvas.KEY_UP:
						if ( currentpage.current > 0 )
						{
							// newstate brings the machine back to level choosing after the item
							// move, not to MS_NORMAL.
							newstate = MS_CHOOSELEV;
							state = MS_PREVIOUS;
						}					
						break;

					case GameCanvas.KEY_DOWN:
						if (( currentpage.current >> 1 ) < currentpage.count - 1 )
						{
							newstate = MS_CHOOSELEV;
							state = MS_NEXT;
						}				
						break;   
 	
					case GameCanvas.KEY_SOFT1:	// select
					case GameCanvas.KEY_SOFT3:
						GameCanvas.resetKeys();
												
						selectMenu();
						break;
						
					case GameCanvas.KEY_SOFT2:	// back
						GameCanvas.resetKeys();
						
						backMenu();
						break;
						
					default:
				}					
				break;
		}
		
		setLogoAndArrowPos();
		return iStartGame;
	}
	
	 /**
     * Draw the main menu background
     *
     */
	public void draw( Graphics g )
	{
	
		// Repaints the whole off-screen background each frame: fill, grid, tiles and then sprites,
		// so the sprites sit on top.
		img_g.setClip(0, 0, imgbkgrd.getWidth(), imgbkgrd.getHeight());
		img_g.setColor(201, 228, 237);
		img_g.fillRect(0, 0, imgbkgrd.getWidth(), imgbkgrd.getHeight());
		
		drawLines(img_g);
		drawTiles(img_g);
		logo.draw(img_g);						
		
		arrowleft.draw(img_g);
		arrowright.draw(img_g);
		arrowtop.draw(img_g);
		arrowbot.draw(img_g);
						
		g.setClip(0, 0, TileWorld.canvasWidth, TileWorld.canvasHeight);
		// The 24-pixel left margin and the sub-tile remainder move the image to scroll smoothly.
		// For scrollx 60 the image is drawn at x = -12 - 24 = -36.
		g.drawImage(imgbkgrd,  -(scrollx % 24) - 24, -(scrolly % 24), Graphics.TOP | Graphics.LEFT); //screen positions
	
	}
	
	public void destroy()
	{	
	}
	
	private void drawLines(Graphics g)
	{
		int tx, ty;
		int i;
		g.setClip(0, 0, imgbkgrd.getWidth(), imgbkgrd.getHeight());
		g.setColor(190, 216, 225);
		
		// Draws ten light lines at the first pixel of each 24-pixel cell and ten darker lines at
		// its last pixel (offset 23), giving each cell a bevelled edge.
		for (tx=0, i= 0; i < 10; i++, tx += 24) 
		{
			g.drawLine(tx, 0, tx,imgbkgrd.getHeight());
		}
		for (ty=0, i = 0; i < 10; i++, ty += 24) 
		{
			g.drawLine(0, ty, imgbkgrd.getWidth(), ty);
		}

		g.setColor(158, 184, 203);
					
		for (tx=23, i = 0; i < 10; i++, tx += 24) 
		{
			g.drawLine(tx, 0, tx,imgbkgrd.getHeight());
		}
		
		for (ty=23, i =0; i < 10; i++, ty += 24) 
		{
			g.drawLine(0, ty, imgbkgrd.getWidth(), ty);
		}
	}
	
	private void drawTiles(Graphics g)
	{
		int x, y;
		int tx, ty;
		int ts = 24;
		
		// Counts draw calls; initMenu also adjusts it.
		idlescroll++;
		
				
		int sx = scrollx / ts;
		int sy = scrolly / ts;
		
		// Covers a 10 by 10 window of the map starting at the whole-tile scroll, one column more
		// than the screen because draw() shifts the image 24 px left.
		for ( ty = 0, y=0; y <= 9; y++, ty += ts)
		{
			// Rows below the third get the help scroll remainder, so help text slides by pixels
			// between whole-line steps while the top rows stay still.
			int ny = (y > 2)?(lasthelpy % 24):0;
					
			for (tx = ts * 9, x = 9; x >= 0; x--, tx -= ts)
			{
				int i = getMapCell(x + sx, y + sy);						
			
				// Nonzero cells show their tile from imgtext. Empty cells get a
				// background-coloured square clipped one pixel inside, which leaves the grid lines
				// visible.
				if (i > 0 && i < 0x8000)
				{									
					//draw tiles
					g.setClip(tx, ty, ts, ts);								
					g.drawImage(imgtext, tx - tileoffsetsx[i], ty - ny - tileoffsetsy[i], Graphics.TOP | Graphics.LEFT);         
			    }
				else
				{
					g.setClip(tx+1, ty+1, ts - 2, ts - 2);
					
					g.setColor(201, 228, 237);	
					g.fillRect(tx, ty, 24, 24);
				}
			}
		}
		
	}
	
		
	private int getMapCell( int x, int y )
	{
		// Cells outside the 48 by 12 map read as empty, so a scroll past the edge just shows blank
		// tiles.
		if ( x < 0 || y < 0 || x >= FEND_MAP_WIDTH || y >= 12 )
			return 0;
		return mapdata[y * FEND_MAP_WIDTH + x] & 0xFF;
	}
	
	//------------ Menu functions -----------
	private void createMenuObjects()
	{
		int i;
		int j = 0, k = 0;
		
		menupages = new MenuPage[MAX_MENU_PAGE];
        //-------------------------------------
        while (menudata[j] != MENU_END_OF_LIST)
        {
        	if (k >= MAX_MENU_PAGE) return;   //safety
        	
        	menupages[k] = new MenuPage(menudata[j + 0], menudata[j + 1]);
       	
        	j+=2;
        	
        	for (i = 0; i < menupages[k].count; i++)
        	{
        		menupages[k].addItem(menudata[j+0],menudata[j+1],menudata[j+2]);
        		j+=3;
        	}
        	
        	k++;        		        
        }
	}	
	
	/**
	 * Linear search by id over every slot of menupages.
	 */
	private MenuPage findMenuPage( int id )
	{
		int i;
		for ( i = 0; i < MAX_MENU_PAGE; i++)
		{
			if ( menupages[i].id == id ) return menupages[i];			
		}
		return null;
	}	
	
	
	/**
	 * Shows a page at once as a root page: the map is wiped, the scroll snaps to the page's
	 * position with no slide, and the arrows and tick counter are reset.
	 */
	private void initMenu(int id)
	{
		int i;
		
		
		//------ undraw current page		
		for (i = 0; i < 576; i++) 
		{		
			mapdata[i] = 0;	
		}
		
		//------ find new page
		currentpage = findMenuPage(id);
		if (null == currentpage) currentpage = menupages[0];
		currentpage.setPosition(null);
		currentpage.tiletext = 0;
			
		//------ scroll in a new page		
		int sx = scrollx / 24;
		idlescroll += sx * 24 - (scrollx >> 2);
		scrollx = currentpage.scrollx ;
		scrolly = currentpage.scrolly;
		arrowleft.current = 0;
		arrowright.current = 1;
		tickcount = 0;
		
		// Only pages with the 0x4000000 flag have their spacing worked out with the small font
		// here.
		if (0 != (currentpage.id & 0x4000000)) 
		{
			currentpage.calcSpacing(smallFont);
		}
	
		updateMenu();
	}	
	
	/**
	 * Links the new page to the current one and starts the MS_NEWMENU slide. An unknown id only
	 * resets tickcount.
	 */
	private void gotoMenu(int id)
	{
		MenuPage m = findMenuPage( id );
		if ( null != m )
		{
			m.setPosition(currentpage);
			currentpage = m;
			state = MS_NEWMENU;
		
			// Pages with 0x40000000 land in MS_STATIC unless the caller sets newstate afterwards.
			if (0 != (currentpage.id & 0x40000000)) newstate = MS_STATIC;
		}
		tickcount = 0;
	}
		
	
	
		
	/**
	 * Like updateMenu without the marker column. The help text is rendered at offset helpy, and
	 * each row maps MENU_WIDTH consecutive tiles into the map.
	 */
	private void updateHelp()
	{		
		int i, j, k , l;
		
		currentpage.helpToTiles(g_text, smallFont, imgblks, helpy);
		
		for ( i = 0; i < currentpage.count; i++)
		{
			j =( (i + currentpage.tiley)  * FEND_MAP_WIDTH) + currentpage.tilex;
			k = i * MenuPage.MENU_WIDTH2 + currentpage.tiletext; 
			
			if ( currentpage.getAction(i) == MA_HIGHLIGHT ) k += MenuPage.MENU_WIDTH;
					
			for ( l = 0; l < MenuPage.MENU_WIDTH; l++ )
			{			
				mapdata[j + l] = (byte) (k + l);
			}
			
		}
	}
		
	private void updateMenu()
	{
		
		int i, j, k, l;
		int cr = 0;
		
		cr = currentpage.current;
		// Re-renders the page text every tick before the map is rebuilt from it.
		currentpage.textToTiles(g_text, smallFont, imgblks);
		
		if ( logotargety < logoy)
		{
			logoy -= 6;
			if (logotargety > logoy) logoy = logotargety;
		}
		else if (logotargety > logoy)
		{
			logoy += 6;
			if (logotargety < logoy) logoy = logotargety;
		}
				
		// The help page builds its map in updateHelp, after the logo update above.
		if (currentpage.id == MENU_HELP) {
			updateHelp();
			return;
		}
			
		
		if (0 != ( levelchoose & 0x8000 ) )
		{
			levelchoose &= 0xFF;
			currentpage.drawChooseLevel(g_text,smallFont, levelchoose);
		}
				
		//-----make map data ----
		for ( i = 0; i < currentpage.count; i++)
		{
			// j is the map cell of row i's first column and k its first tile in imgtext. For
			// example, tilex 2, tiley 3 and row 1 give j = 4*48 + 2 = 194.
			j = ((i + currentpage.tiley) * FEND_MAP_WIDTH) + currentpage.tilex;
			k = i * MenuPage.MENU_WIDTH2 + currentpage.tiletext; 
			
			// Pages with the top bit get a marker cell before the text. Tile 1 marks the selected
			// item while it is at rest, and its text switches to the highlighted tiles MENU_WIDTH
			// further on. Every other row, and every row during a move, gets tile 2.
			if (0 != (currentpage.id & 0x80000000)) 
			{
			
				if ( cr >> 1 == i )
				{
					if ( 0 == (cr & 1) ) 
					{
						 mapdata[j] = 1;
						 k += MenuPage.MENU_WIDTH;
					}
					else mapdata[j] = 2;
				}
				else if ( (cr >> 1) == i-1 && 0 != (cr & 1)) mapdata[j] = 2;      	
				else 
				{ 
					mapdata[j]  = 2;
				}
				
				j++;
			} 
			else
			{
				if ( currentpage.getAction(i) == MA_HIGHLIGHT ) k += MenuPage.MENU_WIDTH;
			}	
					
			
			for ( l = 0; l < MenuPage.MENU_WIDTH; l++ )
			{			
				mapdata[j + l] = (byte) (k + l);
			}
			
		}
				
		
	}
	
	/**
	 * Clears MENU_WIDTH + 1 cells per row of oldpage, enough to cover the marker cell and the
	 * text. oldpage must be set before calling.
	 */
	private void clearMenu()
	{
		int i, j, k;
		
		for ( i=0; i < oldpage.count; i++)
		{
			j = ((i + oldpage.tiley) * FEND_MAP_WIDTH)+oldpage.tilex;
						
			for (k=0; k <= MenuPage.MENU_WIDTH; k++)
			{
				mapdata[j+k] = 0;
			}
						
		}				
	}
	
	/**
	 * Runs the action of the selected item. Most actions fall to the end and set the left arrow to
	 * frame 2, which MS_NEWMENU resets to 0.
	 */
	private void selectMenu()  
	{
	//--- do items in the page
		switch (currentpage.getAction())
		{
		case MA_NULL:
			break;
		
		case MA_GOTO:
			gotoMenu(currentpage.getActionData());
			break;

		case MA_BACK:
			backMenu();
			return;
		
		case MA_CHOOSELEV:
			// Adding 0x8000 to the best level starts the picker there and flags it for drawing.
			// newstate is set before gotoMenu because the choose-level page has no static flag
			// that would override it.
			levelchoose = Data.bestlevel + 0x8000;
			newstate = MS_CHOOSELEV;
			gotoMenu(MENU_CHOOSELEV);
			break;

		// Falls through into MA_QUIT on purpose, so both return to the main page as a root.
		case MA_QUITMAIN:   // to the main title (not to the menu)
		    state = MS_NORMAL;
		    iStartGame = 4;
		case MA_QUIT:
			newstate = MS_MAKEROOT;
			gotoMenu(MENU_MAIN);
			return;
			
		case MA_HELP:
			// setupHelp and the newstate that follows apply to the help page, because gotoMenu has
			// already made it current; newstate set here overrides the one from gotoMenu.
			gotoMenu(MENU_HELP);
			currentpage.setupHelp(smallFont);
			newstate = MS_HELP;
			break;
			
		case MA_ABOUT:
			newstate = MS_ABOUT;
			gotoMenu(MENU_ABOUT);
			currentpage.calcSpacing(smallFont);
			break;
			
		case MA_EXIT:
			iStartGame = -1;            	    
			Data.saveSound();
			break;
	
		case MA_ARCADENEW:  // New endless game
			Data.gamemode = 0;
			Data.level = 0;
			Data.lives = 3;
			Data.score = 0;
			// iStartGameNext is handed out by the next tick: 1 starts play, 2 continues and 3
			// retries.
			iStartGameNext = 1;
			break;
			
		case MA_ARCADELOAD: // Continue endless game
			Data.gamemode = 0;
			Data.loadArcade();
			iStartGameNext = 1;
    		break;
    		
		
		case MA_SOUNDONOFF:
			// Toggles audio and re-renders the page's text at once so the item reflects the new
			// setting; it returns before the arrow frame change.
			Game.audio.onOff(!Audio.on);
			if (Audio.on)
				Game.audio.playTune(0);
			else
				Game.audio.stopTune();
			currentpage.tiletext = 0;
			currentpage.textToTiles(g_text, smallFont, imgblks);
			
			return;
			
		case MA_CONTINUE:
			iStartGameNext = 2;
			break;
			
		case MA_RETRY:
			iStartGameNext = 3;        
			break;
			
		case MA_CREDITS:
			break;
						
         case MA_SAVEQUIT:
            Data.saveArcade();
            // The saved page's only item is MA_QUITMAIN, so confirming it leaves to the title.
            gotoMenu(MENU_SAVED);
            break;	
                    
		case MA_TATTSTART: //- Start a new time attack ready to start level
			Data.gamemode = 1;
			// levelchoose is counted from 1 and is already unflagged here, so choosing level 1
			// sets Data.level to 0.
			Data.level = levelchoose - 1;
			iStartGameNext = 1;
			break;

			
		}
		
		arrowleft.current = 2;		
	}
	
	/**
	 * Goes back to the page this one was reached from. With no previous page, the result depends
	 * on the page: main moves the selector to item 3 (current 6), the level-ready screen does
	 * nothing, the pause pages return code 2, and any other page slides to the main page and
	 * becomes the root.
	 */
	private void backMenu()
	{
		currentpage.tiletext = 0;
		MenuPage m = currentpage.previous;
		if ( null == m)
		{			
			switch( currentpage.id )
			{
						
				case MENU_MAIN:
					currentpage.current = 6;		
					break;	
				case MENU_BETWEEN:
					break;
				
				case MENU_TIMATTPAUSE:
					iStartGame = 2;	
					break;
										
				case MENU_ARCADEPAUSE:
	            		iStartGame = 2;
	            	break;
						
				default:              			
					newstate = MS_MAKEROOT;
					gotoMenu(MENU_MAIN);
					break;			
			}			
		}
		else
		{			
			// oldpage keeps the page being left so MS_NEWMENU can clear its cells after the slide.
			oldpage = currentpage;
			currentpage = m;
			state = MS_NEWMENU;
			arrowright.current = 3;
		}
	}
	
	/*********************************************************/
	/* Arrow Logic				 			   				 */
	/*********************************************************/
	
	private void setLogoAndArrowPos()
	{
		// page flag: hide the logo
		if (0 != (currentpage.id & 0x10000000)) {
			// -24-48 places the logo above the top of the screen, so it slides out at 6 px per
			// tick.
			logotargety = -24-48;
		}
		else {
			logotargety = FEND_LOGO_Y_POS;
		}
				
		// Adding the scroll remainder cancels the shift applied in draw(), so sprites stay fixed
		// on screen. For example, the logo lands at screen x 30 + r - r - 24 = 6 for any remainder
		// r.
		logo.setPosition(30 + (scrollx % 24) , (scrolly % 24) + logoy);
					
		// page flags: hide the left / right arrow
		int aly = 0;
		// A hidden arrow is parked at y -32, off the top of the image.
		if ( 0 != (currentpage.id & 0x2000000) )
			aly = -32;
		else
			aly = FEND_ARROWLEFT_Y_POS;	
		int ary = 0;
		if ( 0 != (currentpage.id & 0x1000000) )
			ary = -32;
		else
			ary = FEND_ARROWRIGHT_Y_POS ;
				
		arrowleft.setPosition(FEND_ARROWLEFT_X_POS + (scrollx % 24), aly + (scrolly % 24));
		arrowright.setPosition(FEND_ARROWRIGHT_X_POS + (scrollx % 24), ary + (scrolly% 24));
		
		// Frame 2 is used when no help scroll arrow applies. In help, the up arrow shows only when
		// helpy > 0 and the down arrow only below the scroll limit used in tick.
		arrowtop.current = arrowbot.current = 2;
		
		if (state == MS_HELP) {	
			if (helpy > 0) {
				arrowtop.current = 0;
				arrowtop.setPosition(FEND_ARROWTOP_X_POS + (scrollx % 24), FEND_ARROWTOP_Y_POS + (scrolly % 24));
			}
			if (helpy < (MenuPage.helpstr.length-5) * 24) {
				arrowbot.current = 1;
				arrowbot.setPosition(FEND_ARROWTOP_X_POS +24+ (scrollx % 24), FEND_ARROWTOP_Y_POS + (scrolly % 24));
			}
		}
			
	}
	 
	
	/********************************************************/
	/* Static menu arrays						*/
	/********************************************************/
	
	public static int firstmenu = MENU_MAIN;			//Use it once to name the menu to draw
	   
    /**
     * Flat page table parsed by createMenuObjects. Each item's third value is the target page for
     * MA_GOTO and 0 otherwise, and the count after each page id must match the number of triples
     * that follow.
     */
    private final int menudata[] = { 

    	// main screen 
		MENU_MAIN, 4,
		Data.TXT_PLAY, MA_GOTO, MENU_PLAY, 
		Data.TXT_HELP, MA_HELP, 0, 
		Data.TXT_OPTIONS, MA_GOTO, MENU_OPTIONS, 
		Data.TXT_EXIT, MA_GOTO, MENU_EXIT, 
							
		// play screen 
		MENU_PLAY, 2, 
		Data.TXT_ARCADE, MA_GOTO, MENU_ARCADE,
		Data.TXT_TIMEATTACK, MA_CHOOSELEV, 0, 
		
		// arcade screen
	   MENU_ARCADE, 2,
		Data.TXT_NEW, MA_ARCADENEW, 0,
 		Data.TXT_LOAD, MA_ARCADELOAD, 0,    	
	                        	                        	
		// help screen	    	
		MENU_HELP, 6,
		Data.TXT_HELP, MA_HIGHLIGHT, 0, 								
		Data.TXT_BLANK, MA_NULL, 0, 
		Data.TXT_BLANK, MA_NULL, 0,
		Data.TXT_BLANK, MA_NULL, 0,
		Data.TXT_BLANK, MA_NULL, 0,
		Data.TXT_BLANK, MA_NULL, 0,
	 	                            	                        	
		// options screen                        	                        	                        	                        	
		MENU_OPTIONS, 3,
		Data.TXT_SOUNDONOFF, MA_SOUNDONOFF, 0,   
		Data.TXT_RANKINGS, MA_GOTO, MENU_RANKINGS,                     	
		Data.TXT_ABOUT, MA_ABOUT, 0,                     	
	                        	                        	
		// about screen
		MENU_ABOUT, 1,
		Data.TXT_ABOUT1, MA_NULL, 0,		 	
			  						   
		// exit screen
		MENU_EXIT, 2,
		Data.TXT_OK, MA_EXIT, 0,                        	
		Data.TXT_CANCEL, MA_BACK, 0,
	                        	                      
		// Pause screen		                        
		MENU_ARCADEPAUSE, 4,
		Data.TXT_CONTINUE, MA_CONTINUE, 0,	 
		Data.TXT_RETRY, MA_RETRY, 0,                      	
		Data.TXT_SOUNDONOFF, MA_SOUNDONOFF, 0,
		Data.TXT_QUIT, MA_GOTO, MENU_SAVE,                     	
	 	                            
		// Save Screen			                        	                        	
		MENU_SAVE, 3,                       	    
		Data.TXT_SAVEQUIT, MA_SAVEQUIT, 0,
		Data.TXT_QUIT, MA_QUITMAIN, 0,
		Data.TXT_CANCEL, MA_BACK, 0,                     
		                        	                                               	
		// Saved Screen
		MENU_SAVED, 1,
		Data.TXT_SAVED, MA_QUITMAIN, 0,
	                        	                        	

		// Pause screen		                        
		MENU_TIMATTPAUSE, 3,
		Data.TXT_CONTINUE, MA_CONTINUE, 0,	 
		Data.TXT_RETRY, MA_RETRY, 0,                      	
		Data.TXT_QUIT, MA_GOTO, MENU_QUIT,                     	

		// Quit Screen
		MENU_QUIT, 2,
		Data.TXT_OK, MA_QUITMAIN, 0,
		Data.TXT_CANCEL, MA_BACK, 0,                        	

		// rankings screen
		MENU_RANKINGS, 4,
		Data.TXT_TOP3SCORES, MA_HIGHLIGHT, 0,
		Data.TXT_BLANK, MA_NULL, 0,		
		Data.TXT_BLANK, MA_NULL, 0,		
		Data.TXT_BLANK, MA_NULL, 0,		
		                        	
		// Choose Level screen		                        
		MENU_CHOOSELEV, 2,
		Data.TXT_LEVEL, MA_TATTSTART, 0,
		Data.TXT_CANCEL, MA_BACK, 0,                        	                        	
		                        	                        	                        	
		// time attack screen
		MENU_TIMEATTACK, 1,
		Data.TXT_CHOOSELEVEL, MA_CHOOSELEV, 0,
		                        	                        	
		// Level ready screen	                        
		MENU_BETWEEN, 1,
		Data.TXT_BETWEEN, MA_NULL, 0,
		
        MENU_END_OF_LIST,  //End of menu	                        	

	};
	         
}
