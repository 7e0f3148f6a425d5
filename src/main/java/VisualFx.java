/*
 * Draws a burst of 32 points spreading from the sprite's position. init gives each point a random
 * velocity and sets a 16-frame life; then, each frame, move advances the positions and draw plots
 * them while count is above zero.
 */
import javax.microedition.lcdui.Graphics;

public class VisualFx extends Entity 
{

	private final int NUM_POINTS= 32;
	int [] px= new int[NUM_POINTS];
	int [] py= new int[NUM_POINTS];
	int [] dx= new int[NUM_POINTS];
	int [] dy= new int[NUM_POINTS];
	int red,grn,blu;
	
	public int count= 0; // > 0 if effect is in force

	public VisualFx()
	{
		images= null;
		count = 0;
	}

	public void move(Game game)
	{
		if(count> 0)
		{
			for(int i=0;i<NUM_POINTS;i++)
			{
				px[i]+=dx[i];
				py[i]+=dy[i];
				if(dx[i]>0)
					dx[i]-= dx[i]>>18;
				else
					dx[i]+= (-dx[i])>>18;
				if(dy[i]>0)
					dy[i]-= dy[i]>>18;
				else
					dy[i]+= (-dy[i])>>18;
			}//for
			count--;
		}//if
	}

    public void draw(Graphics g)
    {
		if(count> 0)
		{
			g.setClip(0,0,TileWorld.canvasWidth,TileWorld.canvasHeight);
			for(int i=0;i<NUM_POINTS;i++)
			{
				// Shifting by 16 turns the 16.16 fixed-point position into whole pixels.
				int x= (px[i]>>16)+sprite.x;
				int y= (py[i]>>16)+sprite.y;
				g.setColor(red,grn,blu+(TileWorld.random.nextInt()&15));
				g.drawRect(x,y,1,1);
			}//for
        }//if
    }

	// random signed 16.16 fixed-point delta
	private final int getDelta()
    {
    	// Keeps 19 bits and sign-extends bit 18, giving -0x40000 to 0x3FFFF: -4 to just under 4
    	// pixels per frame.
    	int i= TileWorld.random.nextInt();
        i&= 0x0007FFFF;
        if(0!=(i&0x00040000))	i|= 0xFFF80000;
        return i;
    }

	public void init(int r, int g, int b)
    {
    	for(int i=0;i< NUM_POINTS;i++)
        {
			dx[i] = getDelta();
			dy[i] = getDelta();
			px[i] = py[i]=0;
        }
        count= 16;
        red= r;
		grn= g;
		// Capped at 240 so that adding up to 15 of random blue in draw stays within 255.
		blu= b<=240?b:240;
    }

}
