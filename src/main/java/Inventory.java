import javax.microedition.lcdui.Graphics;

/**
 * Counts how many of each item the player holds, and redraws the panel slots when a count changes.
 */
public class Inventory {
    public static final byte INV_RED_KEY = 0;
    public static final byte INV_BLUE_KEY = 1;
    public static final byte INV_YELLOW_KEY = 2;
    public static final byte INV_GREEN_KEY = 3;
    /**
     * The footwear items use indices 4 to 7, after the four keys. removeFootwear relies on them
     * being the last indices.
     */
    public static final byte INV_ICE_SKATES = 6;
    public static final byte INV_SUCTION_BOOTS = 7;
    public static final byte INV_FIRE_BOOTS = 4;
    public static final byte INV_FLIPPERS = 5;
    public static final byte NUM_ITEMS = 8;

    public boolean needsdraw;

    private int[] items;
    private Sprite icons;

    /**
     * Constructor; empty inventory
     */
    public Inventory() {
        items = new int[NUM_ITEMS];
        removeAllItems();
        // The icon sprite has 8 frames, one for each item index. draw picks the frame for each
        // slot.
        icons = new Sprite(Game.imgicons, NUM_ITEMS);
    }

    /**
     * Put an item into the inventory.
     * @param index the index of the item, one of the INV constants
     * @see #INV_RED_KEY
     * @see #INV_BLUE_KEY
     * @see #INV_YELLOW_KEY
     * @see #INV_GREEN_KEY
     * @see #INV_FIRE_BOOTS
     * @see #INV_FLIPPERS
     * @see #INV_ICE_SKATES
     * @see #INV_SUCTION_BOOTS
     */
    public void addItem(int index) {
        // Only the upper bound is checked, so a negative index is not guarded.
        if (index < NUM_ITEMS) {
            items[index]++;
            needsdraw = true; 
        }
    }

    /**
     * Remove one instance of an item from the inventory, if present.
     * @param index the index of the item, one of the INV constants
     * @see #INV_RED_KEY
     * @see #INV_BLUE_KEY
     * @see #INV_YELLOW_KEY
     * @see #INV_GREEN_KEY
     * @see #INV_FIRE_BOOTS
     * @see #INV_FLIPPERS
     * @see #INV_ICE_SKATES
     * @see #INV_SUCTION_BOOTS
     */
    public void removeItem(int index) {
        if (index < NUM_ITEMS && items[index] > 0) {
            items[index]--;
            needsdraw = true; 
        }
    }

    /**
     * Empty the inventory
     */
    public void removeAllItems() {
        for (int i = 0; i < NUM_ITEMS; i++) {
            items[i] = 0;
        }
        needsdraw = true; 
    }

    /**
     * Empty the footwear inventory.
     */
    public void removeFootwear() {
        // This clears every index from INV_FIRE_BOOTS to the end, so all footwear has to stay at
        // indices 4 to 7.
        for (int i = INV_FIRE_BOOTS; i < NUM_ITEMS; i++) {
            items[i] = 0;
        }
        needsdraw = true; 
    }

    /**
     * Returns whether the inventory pocket contains the specified item.
     * @param index the index of the item, one of the INV constants
     * @see #INV_RED_KEY
     * @see #INV_BLUE_KEY
     * @see #INV_YELLOW_KEY
     * @see #INV_GREEN_KEY
     * @see #INV_FIRE_BOOTS
     * @see #INV_FLIPPERS
     * @see #INV_ICE_SKATES
     * @see #INV_SUCTION_BOOTS
     * @return true if the inventory contains the named item
     */
    public boolean hasItem(int index) {
        return (index < NUM_ITEMS) ? items[index] > 0 : false;
    }

    /**
     * Render the inventory
     * @param g a graphics context for the method to draw on
     */
    public void draw(Graphics g) {
        // The flag is cleared before drawing, so any change made while drawing asks for another
        // draw.
        needsdraw = false;
        for (int i = 0; i < NUM_ITEMS; i++) {
            icons.current = i;
            /* Items are laid out in a four-by-two grid of screen
             * positions */
            drawItem(g, xcoords[i], ycoords[i], items[i]);
        }
    }

    /**
     * Slot i is drawn at xcoords[i] and ycoords[i]. The slots are 17 px apart, four to a row, in
     * two rows.
     */
    private final int[] xcoords = { 101, 118, 135, 152, 101, 118, 135, 152, };
    private final int[] ycoords = { 172, 172, 172, 172, 189, 189, 189, 189, };

    /**
     * Draws an item in the inventory if it is held, otherwise
     * restores the panel background at its position.
     * @param g a graphics context for the method to draw on
     * @param x x coordinate of the drawing position
     * @param y coordinate of the drawing position
     * @param count the number which we have picked up
     */
    private void drawItem(Graphics g, int x, int y, int count) {
        if (count > 0) { 
            icons.setPosition(x, y);
            icons.draw(g);
        } else {
            /* Redraw the empty slot from the panel image */
            g.setClip(x, y, 16, 16);
            g.drawImage(Game.imgpanel, 0, 169, Graphics.TOP | Graphics.LEFT);
        }
    }
}
