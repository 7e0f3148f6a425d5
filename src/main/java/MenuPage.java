/*
 * Holds one menu page and draws it as tile rows on an off-screen Graphics. Items are parallel
 * arrays of text id, action and data, and each row is drawn twice: grey at x 0 and orange at x
 * 144. Pages chain through previous: setPosition places a page to the right of its parent and
 * clears tiletext, then textToTiles gives it the row band after the parent's, so a parent must be
 * drawn before its child. Pages with id bit 0x4000000 show text wrapped by calcSpacing, and the
 * help page scrolls helpstr with helpToTiles.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPage {

    static public final int MENU_WIDTH   = 6;
    static public final int MENU_WIDTH2  = 12;
    static public final int MENU_PIXEL_WIDTH = MENU_WIDTH * 24;

    public MenuPage previous;
    public int      id;
    public int      count;
    /**
     * The item index is current >> 1, so current 5 selects item 2.
     */
    public int      current;
    /**
     * Number of slots filled by addItem.
     */
    public int      added;
    public int      scrollx;
    public int      scrolly;
    public int      tilex;
    public int      tiley;
    /**
     * First row of this page's band, in units of MENU_WIDTH2 per row; 0 means it is not drawn yet.
     */
    public int      tiletext;
    int[]           itemtext;
    int[]           itemaction;
    int[]           itemdata;

    MenuPage(int pageId, int iCount) {
        id         = pageId;
        previous   = null;
        count      = iCount;
        current    = 0;
        added      = 0;
        tiletext   = 0;
        itemtext   = new int[iCount];
        itemaction = new int[iCount];
        itemdata   = new int[iCount];
    }

    /**
     * Fills the next free slot, and calls beyond count are ignored.
     */
    public void addItem(int text, int action, int data) {
        if (added >= count) return;
        itemtext[added]   = text;
        itemaction[added] = action;
        itemdata[added] = data;
        added++;
    }

    public int getAction() {
        // current counts two steps per item, so item = current >> 1. MA_BACK is returned when
        // there is no item or no action.
        if (current >> 1 >= count) return Frontend.MA_BACK;
        if (0 == itemaction[current >> 1]) return Frontend.MA_BACK;
        return itemaction[current >> 1];
    }

    /**
     * Reads the same current >> 1 item as getAction.
     */
    public int getActionData() {
        return itemdata[current >> 1];
    }


    public int getAction(int idx) {
        if (idx >= itemaction.length) return Frontend.MA_BACK;
        if (0 == itemaction[idx]) return Frontend.MA_BACK;
        return itemaction[idx];
    }

    /**
     * Picks the starting tile row by item count: 3 or 4 items start at row 4, and 0 or 7 and more
     * at row 3. A root page sits at tile column 2 with scroll 0. A child sits 12 tile columns and
     * 288 pixels, two column widths, right of its parent. Clearing tiletext makes textToTiles
     * redraw.
     */
    public void setPosition(MenuPage parent) {
        switch (count) {
        case 1 :
        case 2 :
            tiley = 5;
            break;
        case 3 :
        case 4 :
            tiley = 4;
            break;
        case 5 :
        case 6 :
            tiley = 2;
            break;
        default:
            tiley = 3;
        }

        previous = parent;
        if (null == parent) {
            tilex   = 2;
            scrollx = 0;
        } else {
            tilex   = parent.tilex + MENU_WIDTH2;
            scrollx = parent.scrollx + (MENU_PIXEL_WIDTH * 2);
        }
        scrolly  = 8;
        tiletext = 0;
    }

    /**
     * Draws the page once after each setPosition. A root band starts at row 1, and a child starts
     * just after its parent's rows: a parent at tiletext 12 with 3 items gives 12 + 36 = 48, which
     * is row 4 at y 96.
     */
    public void textToTiles(Graphics g, Font font, Image blks) {
        if (tiletext != 0) return;

        if (null == previous) {
            tiletext = MENU_WIDTH2;
        } else {
            tiletext = previous.tiletext + previous.count * MENU_WIDTH2;
        }

        int ty = 24 * (tiletext / MENU_WIDTH2);

        // Row 0 gets blks drawn from x 24, clipped to 11 cells.
        g.setClip(24, 0, 11 * 24, 24);
        g.drawImage(blks, 24, 0, Graphics.LEFT | Graphics.TOP);
        g.setFont(font);

        // Bit 0x4000000 pages show the wrapped lines from calcSpacing instead of items.
        if (0 != (id & 0x4000000)) {
            drawSpaced(g, font);
            return;
        }

        int voffset = 7;

        int i;

        for (i = 0; i < count; ++i) {
            g.setColor(134, 149, 169);
            g.setClip(0, ty, MENU_PIXEL_WIDTH, 24);
            g.fillRect(0, ty, MENU_PIXEL_WIDTH, 24);

            g.setColor(0);
            // Bit 0x20000000 centres each text in its 144-pixel column; otherwise text starts 7
            // pixels in.
            if (0 != (id & 0x20000000)) {
                g.drawString(Data.getText(itemtext[i]),
                             MENU_PIXEL_WIDTH / 2 -
                             (font.stringWidth(Data.getText(itemtext[i])) >> 1),
                             ty + voffset,
                             0);
            } else {
                g.drawString(Data.getText(itemtext[i]),
                             7,
                             ty + voffset,
                             0);

            }

            // The second copy sits one column to the right on an orange background.
            g.setClip(MENU_PIXEL_WIDTH, ty, MENU_PIXEL_WIDTH, 24);
            g.setColor(253, 170, 62);
            g.fillRect(MENU_PIXEL_WIDTH, ty, MENU_PIXEL_WIDTH, 24);

            g.setColor(0);
            if (0 != (id & 0x20000000)) {
                g.drawString(Data.getText(itemtext[i]),
                             MENU_PIXEL_WIDTH + MENU_PIXEL_WIDTH / 2 -
                             (font.stringWidth(Data.getText(itemtext[i])) >> 1),
                             ty + voffset,
                             0);
            } else {
                g.drawString(Data.getText(itemtext[i]),
                             MENU_PIXEL_WIDTH + 7,
                             ty + voffset,
                             0);

            }
            ty += 24;

        }

        // The rankings page adds three score rows under its items.
        if (id == Frontend.MENU_RANKINGS) {
            drawHighScore(g, font, 1, TileWorld.hisc.getLevel(0),
                          TileWorld.hisc.getScore(0));
            drawHighScore(g, font, 2, TileWorld.hisc.getLevel(1),
                          TileWorld.hisc.getScore(1));
            drawHighScore(g, font, 3, TileWorld.hisc.getLevel(2),
                          TileWorld.hisc.getScore(2));
        }
    }

    /**
     * Draws the level number and arrows in both copies of the page's first row, 7 pixels down. The
     * left arrow shows above level 1 and the right arrow below the cap, which is Data.levelcount
     * with GameCanvas.cheatLevel and Data.bestlevel otherwise: level 3 with bestlevel 3 shows only
     * '<'.
     */
    public void drawChooseLevel(Graphics g, Font font, int level) {
        boolean leftarrow = level > 1;
        int i;

        if (GameCanvas.cheatLevel) {
            i = Data.levelcount;
        } else {
            i = Data.bestlevel;
        }
        boolean rightarrow = level < i;

        int ty = 24 * (tiletext / MENU_WIDTH2) + 7;
        int tx = 67;

        g.setFont(font);
        g.setColor(134, 149, 169);
        g.setClip(0, ty, MENU_PIXEL_WIDTH * 2, 24);
        // Only a 40-pixel box behind the number and arrows is repainted in each copy.
        g.fillRect(tx,
                   ty,
                   40,
                   font.getHeight());
        g.setColor(253, 170, 62);
        g.fillRect(tx + MENU_PIXEL_WIDTH,
                   ty,
                   40,
                   font.getHeight());
        g.setColor(0);
        g.drawString("" + level,
                     tx + 17 -
                     (font.stringWidth("" + level) >> 1),
                     ty,
                     0);
        g.setColor(0x25, 0x2a, 0xe9);
        if (leftarrow)  g.drawChar('<', tx, ty, 0);
        if (rightarrow) g.drawChar('>', tx + 29,
                                   ty, 0);

        tx += MENU_PIXEL_WIDTH;
        if (leftarrow)  g.drawChar('<', tx, ty, 0);
        if (rightarrow) g.drawChar('>', tx + 29,
                                   ty, 0);
        g.setColor(0);
        g.drawString("" + level,
                     tx + 17 -
                     (font.stringWidth("" + level) >> 1),
                     ty,
                     0);
    }

    /**
     * Draws ranking line idx, idx rows below the page's first row, filling only the grey column:
     * the rank at x 7, the level text at x 24 in a lighter colour, and the score right-aligned to
     * end at x 137.
     */
    public void drawHighScore(Graphics g, Font font, int idx, int level,
                              int score) {
        int ty      = 24 * (tiletext / MENU_WIDTH2 + idx) + 7;
        int tx      = 7;
        g.setFont(font);
        g.setClip(0, ty, MENU_PIXEL_WIDTH * 2, 24);

        g.setColor(134, 149, 169);
        g.fillRect(0, ty, MENU_PIXEL_WIDTH, 24);
        g.setColor(0);
        g.drawString("" + idx,
                     tx, ty,
                     0);
        g.setColor(170, 190, 215);
        g.drawString(Data.getText(Data.TXT_LEVEL) + " " + level,
                     tx + 17, ty,
                     0);
        g.setColor(0);
        g.drawString("" + score,
                     137 - font.stringWidth("" + score),
                     ty, 0);

    }

    /**
     * Wrapped lines from calcSpacing, up to 16.
     */
    static String[] lines = new String[16];
    static public String[] helpstr;
    static private int[]    helptls;

    /**
     * Word-wraps the text of item 0 into lines narrower than 140 pixels, breaking at spaces or at
     * a newline, with the end of the text counted as a space. k is the last break that fits and j
     * the scan position. count becomes the number of lines, one row each, and setPosition runs
     * again to size and redraw the page.
     */
    public void calcSpacing(Font font) {
        String s = Data.getText(itemtext[0]);
        int    k, j;

        k = 0;
        j = 0;
        int i = 0;
        while (s.length() > 0 && i < 16) {
            while (j <= s.length()) {
                char ch = j < s.length() ? s.charAt(j) : ' ';
                // A newline ends the line at once if the text before it fits; otherwise the last
                // fitting space is used.
                if (ch == '\n') {
                    if (font.substringWidth(s, 0, j) < 140) {
                        k = j;
                        j = s.length() + 1;
                    } else break;
                } else if (ch == ' ') {
                    // A leading space is stepped over, not taken as a break.
                    if (j > 0) {
                        if (font.substringWidth(s, 0, j) < 140) {
                            k = j;
                            j++;
                        } else break;
                    } else j++;
                } else j++;
            }

            // A single word wider than the limit stays on its own line, and a newline at the start
            // gives an empty line (k stays 0 only then, with j past the end).
            if (k == 0 && j <= s.length()) k = j;
            lines[i] = s.substring(0, k);
            lines[i].trim();

            i++;
            // The separator at k is dropped: when "ab cd" is too wide at "cd", it gives "ab", then
            // "cd" on the next pass.
            if (k < s.length()) {
                s = s.substring(k + 1, s.length());
                s.trim();
                j = 0;
                k = 0;
            } else s = "";
        }
        // The second About page gets two blank lines after it.
        if (itemtext[0] == Data.TXT_ABOUT2) {
            lines[i++] = "";
            lines[i++] = "";
        }
        count = i;
        setPosition(previous);
    }

    /**
     * Draws each wrapped line in the grey column only, 4 pixels in, or centred under bit
     * 0x20000000.
     */
    private void drawSpaced(Graphics g, Font font) {
        int ty = 24 * (tiletext / MENU_WIDTH2);
        int i;

        for (i = 0; i < count; ++i) {
            g.setColor(134, 149, 169);
            g.setClip(0, ty, MENU_PIXEL_WIDTH, 24);
            g.fillRect(0, ty,  MENU_PIXEL_WIDTH, 24);

            g.setColor(0);
            if (0 != (id & 0x20000000)) {
                g.drawString(lines[i],
                             MENU_PIXEL_WIDTH / 2 -
                             (font.stringWidth(lines[i]) >> 1),
                             ty + 4,
                             0);
            } else {
                g.drawString(lines[i],
                             4,
                             ty + 4,
                             0);
            }

            ty += 24;
        }
    }

    public void setupHelp(Font font) {
        // The wrapped TXT_HELP1 becomes the first help lines. The item text is then set to
        // TXT_HELP, the title shown for the page.
        itemtext[0] = Data.TXT_HELP1;
        calcSpacing(font);
        itemtext[0] = Data.TXT_HELP;

        // 31 entries, TXT_TILE1 to TXT_TILE31, are added, each with the tile from helptiles. -1
        // marks lines without a tile, which are centred.
        helpstr = new String[count + 31];
        helptls = new int[count + 31];
        int i;
        for (i = 0; i < count; ++i) {
            helpstr[i] = lines[i];
            helptls[i] = -1;
        }
        for (i = 0; i < 31; ++i) {
            helpstr[i + count] = Data.getText(i + Data.TXT_TILE1);
            helptls[i + count] = helptiles[i];
        }
        // From here count is the number of visible rows, six, while helpstr holds every entry.
        count = MENU_WIDTH;
        setPosition(previous);
    }

    /**
     * Draws count rows starting one row below the page's first row, with entries from helpy / 24,
     * so helpy is a pixel scroll: with count 6, helpy 48 shows entries 2 to 7. Rows past the end
     * of helpstr stay blank. The band is worked out from previous on every call, so previous must
     * be set.
     */
    public void helpToTiles(Graphics g, Font font, Image blks, int helpy) {
        tiletext = previous.tiletext + previous.count * MENU_WIDTH2;
        int ty = 24 * (tiletext / MENU_WIDTH2);
        int i, stridx = helpy / 24;

        for (i = 1; i <= count; ++i) {
            ty += 24;
            g.setColor(134, 149, 169);
            g.setClip(0, ty, MENU_PIXEL_WIDTH, 24);
            g.fillRect(0, ty,  MENU_PIXEL_WIDTH, 24);

            g.setColor(0);
            int tx = 0;

            if (stridx < helpstr.length) {
                // An entry with a tile gets its 24-pixel image cut from the tile sheet by shifting
                // the sheet by that tile's offsets under a 24x24 clip, and its text starts at x
                // 32.
                if (helptls[stridx] >= 0) {
                    g.setClip(tx, ty, 24, 24);
                    g.drawImage(Data.static_images[Data.IMG_TILES],
                                tx - Data.tileoffsetsx[helptls[stridx]],
                                ty - Data.tileoffsetsy[helptls[stridx]],
                                Graphics.LEFT | Graphics.TOP);
                    tx += 32;
                    g.setClip(0, ty, MENU_PIXEL_WIDTH, 24);
                    g.drawString(helpstr[stridx],
                                 tx, ty + 4,
                                 0);
                } else {
                    g.drawString(helpstr[stridx],
                                 MENU_PIXEL_WIDTH / 2 -
                                 (font.stringWidth(helpstr[stridx]) >> 1),
                                 ty + 4,
                                 0);
                }
            }
            stridx++;
        }
    }

    // tile shown beside each help entry
    private static final int[] helptiles = { 0, 1, 2, 34, 21, 22, 14, 3,
                                             10, 11, 4, 12, 13, 60, 61,
                                             62, 63, 40, 35, 37, 38, 43,
                                             39, 42, 31, 41, 46, 33, 45,
                                             32, 48 };
}
