/*
 * Draws one frame of a horizontal strip image at the sprite's position and steps the frame
 * counter. Frame width is the image width divided by the frame count, or is given explicitly along
 * with draw offsets. draw shifts the image left by current frame widths under a clip one frame in
 * size. Sprites start hidden and become visible once setPosition is called with an image set, and
 * drawing is skipped when the sprite lies fully outside TileWorld's canvas size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
   public Image image;
   public int x;
   public int y;
   public int clipx;
   public int clipy;
   public boolean visible;
   /**
    * Index of the frame drawn, from 0 to count - 1.
    */
   public int current;
   public int count;
   public int width;
   public int height;
   /**
    * Number of animate calls per frame step.
    */
   public int speed = 1;
   private int speedcount;

   public int xOffset = 0;
   public int yOffset = 0;

   public Sprite(Image img, int frames)
   {
      setImage(img, frames);
      visible = false;
   }

   public void destroy()
   {
      image = null;
   }

   public void setImage(Image img, int frames)
   {
      //if required, set the new image and initialise variables
      if(image != img)
      {
         image = img;
         // A new image restarts from frame 0; passing the same image again keeps the current
         // frame.
         current = 0;
         count = frames;
         if(image != null)
         {
            // Example: a 96-pixel-wide strip with 4 frames gives 24-pixel frames.
            width = (image.getWidth())/frames;
            height = image.getHeight();
         }
      }
   }

   public void setImage(Image img, int frames,int imgWidth,int imgHeight,int xOff,int yOff)
   {
      //if required, set the new image and initialise variables
      if(image != img)
      {
         image = img;
         current = 0;
         count = frames;
         xOffset=xOff;
         yOffset=yOff;
         if(image != null)
         {
            width = imgWidth;
            height = imgHeight;
         }
      }
   }


   public void draw(Graphics g)
   {
      if(!visible)
         return;
      //if within the bounds of the screen
      if(x <= TileWorld.canvasWidth && x+width >= 0 && y <= TileWorld.canvasHeight && y+height >= 0)
      {
         //set the clipping region and draw the sprite frame
         g.setClip(x,y,width,height);
         // For frame 2 of 24-pixel frames the image is drawn 48 pixels left of x, so only that
         // frame falls inside the clip.
         g.drawImage(image, x-(current*width)-xOffset, y-yOffset, Graphics.LEFT|Graphics.TOP);
      }
   }

   public void drawClipped(Graphics g)
	{
		if( !visible )
			return;

      if(x <= TileWorld.canvasWidth && x+width >= 0 && y <= TileWorld.canvasHeight && y+height >= 0)
      {
		   //set clipping region and draw the sprite frame
		   g.setClip(x + clipx,y + clipy,width,height);
		   // Here the image is drawn whole at x, y, and clipx, clipy choose which part of it shows
		   // through the clip.
		   g.drawImage(image,x,y, Graphics.LEFT|Graphics.TOP);
      }
	}

   public void setPosition(int newx, int newy)
   {
      x = newx;
      y = newy;
      visible = image != null;
   }


   public void animate()
   {
      // With speed 3, current advances on every third call and wraps from count - 1 back to 0;
      // since speedcount starts at 0, the first call advances at once.
      if( --speedcount <= 0 )
      {
         speedcount = speed;
         if( ++current >= count )
            current = 0;
      }
   }


}
