/**
 * Draws an animated splash: a word image slides in over a centered background, shown through
 * moving clip rectangles, and then the lower part of the image opens out between two white lines.
 * intro builds the screen for an Mformable and starts its own thread. run steps the animation
 * position x on each frame, then calls loadApp, pads the load time to at least one second and
 * calls startApp. outro builds a still screen by setting x to Integer.MIN_VALUE, which paint
 * treats as a marker, and draws the given text line plus a notice line.
 */
public class Mforma extends javax.microedition.lcdui.Canvas implements Runnable
{
	private static final int mw    = 40;
	private static final int rw    = 10;
	private static final int step  = 6;
	/**
	 * Height of the band the word slides in; the part of the image below it, sh pixels tall, is
	 * revealed later.
	 */
	private static final int gh    = 35;
	private static final long delay = 80;

	private int w  = getWidth(), hw = w>>1;
	private int h = getHeight(), hh = h>>1;

	private int rx;
	private int tx;

	private int gy;

	private int sh;

	private javax.microedition.lcdui.Image bkg;
	private javax.microedition.lcdui.Image word;

	private String msg;
	private Mformable parent;

	private static final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);

	/**
	 * Animation position in pixels; paint picks its phase by comparing x with tx and hw, and
	 * Integer.MIN_VALUE marks the outro.
	 */
	private int x = w;
	//__________________________________________________________________________

	/**startApp calls this to show the splash screen while the app loads. */
	public static javax.microedition.lcdui.Canvas intro(Mformable p)
	{
		Mforma screen = new Mforma(p, null);
		new Thread(screen).start();
		return screen;
	}

	/**Shows the outro screen.
	@param addr the address shown at the bottom of the screen */
	public static javax.microedition.lcdui.Canvas outro(String addr)
	{
		Mforma screen = new Mforma(null, addr);
		screen.x = Integer.MIN_VALUE;
		return screen;
	}
	//__________________________________________________________________________

	private Mforma(Mformable p, String addr)
	{
		try
		{
			bkg  = javax.microedition.lcdui.Image.createImage("/mf0");
			word = javax.microedition.lcdui.Image.createImage("/mf1");
		}
		catch(Exception e) {}
		sh = word.getHeight() - gh;
		setFullScreenMode(true);

		h = getHeight();
		// The layout height is fixed at 220 whatever getHeight reports, so hh is 110 and the band
		// top gy is 110 - 17 = 93.
		h = 220;
		hh = h>>1;

		gy = hh - (gh>>1);
		tx = hw - (word.getWidth()>>1);
		rx = tx + word.getWidth() - rw;

		msg = addr;
		parent = p;
	}
	//__________________________________________________________________________

	public void run()
	{
		x = w;
		repaint();
		// x falls by step only while the canvas is shown, so the loop waits while hidden; on a
		// 176-pixel-wide screen it takes x from 176 down past -88, about 45 frames of 80 ms.
		while(x >= -hw)
		{
			try {Thread.sleep(delay);} catch(InterruptedException e) {}
			if(isShown()){repaint(0, gy, w, gh + sh);x -= step;}
		}
		long ts = System.currentTimeMillis();
		parent.loadApp();
		ts = System.currentTimeMillis() - ts;
		// Loading plus this sleep lasts at least one second, so the splash stays visible briefly
		// even when loadApp returns at once.
		if(ts < 1000L)try{Thread.sleep(1000L - ts);}catch(InterruptedException e){}
		try {parent.startApp();}catch(javax.microedition.midlet.MIDletStateChangeException x){}
	}
	//__________________________________________________________________________

	public void paint(javax.microedition.lcdui.Graphics g)
	{
		g.setColor(0x00000000);
		g.fillRect(0, 0, w, h);

		g.drawImage(bkg, hw, hh, g.HCENTER | g.VCENTER);

		if(msg != null)
		{
			g.setColor(0x00FFFFFF);//text in white
			g.setFont(font);
			g.drawString(msg, hw, h - (hh>>2), g.HCENTER | g.BASELINE);
			if(x == Integer.MIN_VALUE)
			{
				g.drawString("\u00a92004 Example Games, Inc.", hw, hh>>2, g.HCENTER | g.TOP);
			}
		}

		g.setClip(0, gy, w, gh);
		// Phase order matters: the Integer.MIN_VALUE test must come before tx - x is used, since
		// that subtraction would overflow for the marker and land in the reveal branch.
		if(x >= tx)
		{//phase0
			// The centered copy is shown only from 38 pixels right of x up to rx, so more of the
			// word is uncovered as the window moves left.
			g.clipRect(x +38, gy, rx-(x+38), gh);
			g.drawImage(word, hw, gy, g.HCENTER | g.TOP);

			g.setClip(0, gy, w, gh);
			g.clipRect(x, gy, mw, gh);//'grow' the word by clipping a second copy of the image
			g.drawImage(word, x, gy, g.LEFT | g.TOP);
		}
		else
		if(x == Integer.MIN_VALUE)//for outro
		{
			g.drawImage(word, hw, gy, g.HCENTER | g.TOP);
		}
		else
		if(tx - x < hw)
		{
			g.drawImage(word, hw, gy, g.HCENTER | g.TOP);

			// With nothing below the band there is nothing to open out, so x jumps by hw and the
			// next frame falls through to phase1.
			if(sh == 0) {x -= hw;return;}

			g.setColor(0x00FFFFFF);//outline lines
			// The lines sit tx - x pixels either side of the center, and the lower strip shows
			// only between them, widening by step on each frame.
			g.setClip(hw -(tx-x), gy +gh, 1 +(tx-x)*2, sh);
			g.fillRect(hw -(tx-x), gy +gh, 1, sh);
			g.fillRect(hw +(tx-x), gy +gh, 1, sh);
			g.drawImage(word, hw, gy, g.HCENTER | g.TOP);
		}
		else
		{//phase1
			g.setClip(0, gy, w, gh + sh);
			g.drawImage(word, hw, gy, g.HCENTER | g.TOP);
		}
	}
}
