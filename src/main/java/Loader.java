import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Loads the static images one per tick while showing a splash screen
 * and a progress bar.
 */
public class Loader {
    /** Load status; drawing starts once it is above zero */
    private int state = 0;
    /**
     * Index of the next image to load, from 0 up to Data.static_gfx_names.length.
     */
    private int curr_image = 0;

    /** Splash screen image */
    public static Image img_splash = null;

    Loader() {
        /* Creates the Image array to be filled by tick() */
        Data.static_images = new Image[Data.static_gfx_names.length];

        /* Load the splash screen, if available */
        try { img_splash = Image.createImage("/splash.png"); }
        catch (Exception ioe) {}

        state++;
    }

    /** Render the current stage of loading */
    public void draw(Graphics g) {
        /* The splash image is drawn once and then released */
        if (state > 0) {
            if (img_splash != null) {
                g.drawImage(img_splash, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The splash image is dropped after its first draw to free memory, so it is drawn only
            // once.
            img_splash = null;

            g.setColor(0x00ffffff);
            g.setFont(Frontend.smallFont);
            int x = TileWorld.canvasWidth - 
                Frontend.smallFont.stringWidth(Data.getText(Data.TXT_LOADING));
            // This moves the text left by a quarter of the free width. For example, with 40 px
            // free, x goes from 40 to 30.
            x -= x >> 2;
            g.drawString(Data.getText(Data.TXT_LOADING), x, TileWorld.canvasHeight - 26,
                         Graphics.TOP | Graphics.LEFT);
            g.drawString(TileWorld.strVersion, 128, 72, 
                         Graphics.TOP | Graphics.LEFT);

            // progress bar
            int pct = TileWorld.canvasWidth * (curr_image*100) / 
                Data.static_gfx_names.length / 100;
            g.setColor(0xdc, (pct + 25) & 0xff, 0x00);
            g.fillRect(0, TileWorld.canvasHeight - 6, pct, 6);
        }
    }

    /** Load the next static image.
     * @return 1 once all images have been processed, otherwise 0 */
    public int tick() {
        if (curr_image >= Data.static_gfx_names.length)
            return 1;

        try {
            Data.static_images[curr_image] = 
                Image.createImage(Data.static_gfx_names[curr_image]);
        }
        catch (Exception ioe) {
            TileWorld.showAlert("Error loading " + 
                                   Data.static_gfx_names[curr_image]);
        }

        curr_image++;
        return 0;
    }

    public void destroy() {
        if (img_splash != null) {
            img_splash = null;
        }
    }
}
