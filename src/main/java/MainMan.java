/*
 * Drives the player-controlled man on a 32-by-32 grid of 24-pixel cells, one tick per move call.
 * Each tick, move first tests contact with creatures and moving blocks in the nine surrounding
 * cells, then handles his state. It then applies the tile he stands on through
 * collisionCurrentCell, advances him by forced or normal movement, and checks the cell his leading
 * edge enters through collisionNewCell. A pushed Dirtblock is linked through pushedblock and
 * pushxoffs/pushyoffs and follows him each tick until stopPushing writes it back into
 * Game.colldata. lastsafex/lastsafey hold the restart position that resetSafePosition returns him
 * to.
 */
import javax.microedition.lcdui.Image;

public class MainMan extends Entity {

    Game		 parent;
    public int chipcount;	// chips still to collect
    public int clockscollected;	// clocks collected thus far
    /**
     * Restart position in pixels, set by setSafePos and by each chip pickup, and read by
     * resetSafePosition.
     */
    private int lastsafex;
    private int lastsafey;
    /**
     * Reset to 4 whenever a current cell is handled past the tile-43 test, and decremented, never
     * below 0, each time a tile-43 cell is handled.
     */
    public int trapcount;

    /**
     * Loads both four-image sets only while mananims is still null, and swallows any load failure,
     * so entries not yet loaded stay null. It then resets him to standing still, facing direction
     * 8 (y increasing), with mananims[2] as the sprite image.
     */
    public void init() {
        if (null == mananims) {
            try {
                mananims = new Image[4];
                mananims[0] = Image.createImage("/mnn");
                mananims[1] = Image.createImage("/mne");
                mananims[2] = Image.createImage("/mns");
                mananims[3] = Image.createImage("/mnw");

                pushanims = new Image[4];
                pushanims[0] = Image.createImage("/pn");
                pushanims[1] = Image.createImage("/pe");
                pushanims[2] = Image.createImage("/ps");
                pushanims[3] = Image.createImage("/pw");

            } catch (Exception ioe) {
            }
        }

        state     = STATE_NORMAL;
        movecount = 0;
        direction = 8;
        images    = mananims;
        sprite.setImage(mananims[2], Data.MAN_FRAMES);
    }

    /**
     * Applies the tile under the man once he is aligned to a cell, driven by the bit fields of
     * tileCollisionTypes[tile]. A true result tells move to end this tick without moving, as for
     * walls, water, fire, the exit, tile 43 or a successful teleport; false lets movement go on.
     */
    private boolean collisionCurrentCell(Game game) {
        int tile = game.getMapCell(mapx, mapy);

        // This runs before the repeat test below, so the flag is cleared even on a cell already
        // handled.
        if (tile != 41) justteleported = false;

        // A handled cell is skipped until he stands on another one, unless bit 0x8000 left
        // lastcollx at -1.
        if (mapx == lastcollx && mapy == lastcolly) return false;
        if (!atCellLimit()) return false;
        if (tile >= 64) return false;

        int coll = tileCollisionTypes[tile];

        // With bit 0x8000 clear the cell is remembered so its effect applies once; with it set,
        // lastcollx = -1 makes the tile act again on every aligned tick.
        if (0 == (coll & 0x8000))
                {
            lastcollx = mapx;
            lastcolly = mapy;
        } else lastcollx = -1;

        // door opened by an item from the inventory
        if (0 != (coll & 0x4000)) {
            game.replaceMapCell(mapx, mapy, 0);
            // The item index sits in bits 16-18, so coll 0x34000 removes item 3.
            game.inventory.removeItem((coll >> 16) & 7);
            Game.audio.startFX(Audio.SFX_DOOR);
                return false;
        }

        // force floor: direction taken from the tile, or random
        if (0 != (coll & 0x1f00)) {
            // Standing on a force floor ends any slide.
            if (state == STATE_SLIDE) {
                state     = STATE_NORMAL;
                movecount = 0;
            }
            if (!game.inventory.hasItem(Inventory.INV_SUCTION_BOOTS))
                    {
                // If he is already moving while a force direction is pending, a facing at right
                // angles to it clears the push and the tick goes on as normal movement.
                if (forcedir != 0 && movecount > 0 &&
                    forcedir != direction && forcedir != getReverseDir()) {
                    forcedir = 0;
                    return false;
                }
                // The low two bits of the clock give 1 << 0 to 1 << 3, that is 1, 2, 4 or 8.
                if (0 != (coll & 0x1000)) {
                    forcedir = 1 << ((int)
                                     (System.currentTimeMillis() & 3));
                } else {
                    // Otherwise bits 8-11 hold the direction, so coll 0x0400 gives 4.
                    forcedir = (coll >> 8) & 0xf;
                }
                return false;
            }
        }

        // This point is reached when the tile is no force floor or he wears suction boots; a
        // pending force direction becomes his facing and is cleared.
        if (forcedir != 0) {
            direction = forcedir;
            forcedir = 0;
        }

        // ice
        if (0 != (coll & 0x80)) {
            // The skates are passed through, and only without them does the man slide.
            startSliding(game.inventory.hasItem(Inventory.INV_ICE_SKATES));
            // Without skates, doSliding takes over and the rest of the cell is skipped.
            if (!game.inventory.hasItem(Inventory.INV_ICE_SKATES))
                    {
                doSliding(tile);
                return false;
            }
        } else if (state == STATE_SLIDE) {
            // Leaving ice ends the slide.
            state     = STATE_NORMAL;
            movecount = 0;
        }

        // collectable
        if (0 != (coll & 0x2000)) {
            game.replaceMapCell(mapx, mapy, 0);
            if (tile == 2) {
                if (chipcount > 0) chipcount--;
                Game.audio.startFX(Audio.SFX_PICKUP_CHIP);
                // Each chip moves the restart point to the top-left of the cell: xpos 53 gives 53
                // - 53 % 24 = 48.
                lastsafex = xpos - (xpos % 24);
                lastsafey = ypos - (ypos % 24);
            } else if (tile == 32) {
                Game.audio.startFX(Audio.SFX_PICKUP_KEY);
                ++clockscollected;
            } else {
                Game.audio.startFX(Audio.SFX_PICKUP_KEY);
                // Any other collectable adds item (coll >> 16) & 7 to the inventory.
                game.inventory.addItem((coll >> 16) & 7);
            }
            return false;
        }

        // Tile 43 stops this tick's move unless game.isBlockOnSwitch reports a block for the cell.
        if (tile == 43) {
            if (trapcount > 0) trapcount--;
            return !game.isBlockOnSwitch(mapx, mapy);
        }
        trapcount = 4;

        // The low four bits are wall sides: a bit matching his direction blocks leaving the cell
        // that way, and a moving man is stopped.
        if (0 != (coll & direction  & 0xf)) {
            if (0 != movecount) stopDead();
            return true;
        }

        switch (tile) {

        case 21 :
            state = STATE_LEVELDONE;
            Game.audio.startFX(Audio.SFX_EXIT);
            return true;

        case 3 :
            if (!game.inventory.hasItem(Inventory.INV_FLIPPERS))
                    {
                startSplash();
                return true;
            }
            break;

        case 4 :
            if (!game.inventory.hasItem(Inventory.INV_FIRE_BOOTS))
            {
                startXplo();
                return true;
            }
            break;

        case 11 :
        // These tiles are cleared from the map, with a door sound, once he stands on them.
        case 30 :
        case 34 :
            Game.audio.startFX(Audio.SFX_DOOR);
            game.replaceMapCell(mapx, mapy, 0);
            break;

        case 42 :
            startXplo();
            game.replaceMapCell(mapx, mapy, 0);
            break;

        case 33 :
            game.inventory.removeFootwear();
            break;

        case 40 :
            for (int i = 0; i < Data.numcreatures; i++) {
                Data.creatures[i].reverseTank();
            }
            Game.audio.startFX(Audio.SFX_ONBUTTON);
            break;

        case 39 :
            Game.audio.startFX(Audio.SFX_ONBUTTON);
            break;

        case 35 :
            game.switchGreenDoors();
            Game.audio.startFX(Audio.SFX_ONBUTTON);
            break;

        case 41 :
            // Only a teleport that succeeds ends the tick.
            if (doTeleport()) {
                Game.audio.startFX(Audio.SFX_TELEPORT);
                return true;
            }
            break;

        case 46 :
            game.replaceMapCell(mapx, mapy, 1);
            break;

        }

        return false;
    }

    /**
     * Checks the cell holding pixel (xchk, ychk), the leading edge he is about to enter, and
     * either stops him or starts a push. Unlike collisionCurrentCell it returns nothing; blocking
     * is done through stopDead.
     */
    private void collisionNewCell(Game game, int xchk, int ychk) {
        int tile = game.getMapCell(xchk / 24, ychk / 24);
        if (tile >= 64) return;
        int coll  = tileCollisionTypes[tile];
        byte collByte;

        switch (tile) {
        case 10 :
            // Index 0 makes startPushing take a free block slot; on success the map cell is
            // cleared, since the block now moves as an entity.
            if (startPushing(xchk, ychk, 0)) {
                game.replaceMapCell(xchk / 24, ychk / 24,
                               0);
                return;
            }
            break;
        case 31 :
        // Tiles 31 and 44 become tile 1 and stop him for this move.
        case 44 :
            game.replaceMapCell(xchk / 24, ychk / 24,
                           1);
            stopDead();
            return;
        case 34 :
            // Tile 34 lets him in only when chipcount is 0.
            if (chipcount > 0) {
                stopDead();
            }
            return;
        }

        // Item doors block only when the item in bits 16-18 is missing; collisionCurrentCell
        // spends it once he stands there.
        if (0 != (coll & 0x4000)) {
            if (!game.inventory.hasItem((coll >> 16) & 7)) {
                stopDead();
            }
            return;
        }

        // A wall side facing back toward him, the reverse of his direction, blocks entry.
        if (0 != (coll & getReverseDir() & 0xf)) {
            stopDead();
            return;
        }

        // Game.colldata holds one byte per cell, row-major with 32 cells per row, and bit 0x80
        // marks a block entity there.
        collByte =
                Game.colldata[(ychk / 24) * 32 +
                         (xchk / 24)];
        if (0 != (collByte & 0x80)) {
            if (!startPushing(xchk, ychk, collByte)) stopDead();
            return;
        }
    }

    /**
     * Switches to the push image frame for his direction and releases any block, so every halt
     * also ends a push.
     */
    protected void stopDead() {
        super.stopDead();
        images = pushanims;
        sprite.setImage(images[dirlookup[direction]], 1);
        stopPushing();
    }

    /**
     * One game tick, and the order matters: creature contact, then state handling, then the
     * current-cell effect, then forced or normal movement, then entry checks on a new cell.
     */
    public void move(Game game) {
        parent = game;
        super.move(game);

        // xchk/ychk start at the top-left and move to the leading edge when he moves right or
        // down, so a new cell is noticed as soon as his front crosses into it.
        int xchk = xpos;
        int ychk = ypos;

        collisionCreatures();

        switch (state) {
        case STATE_LOSELIFE :
        case STATE_LEVELDONE :
            sprite.image = null;
            return;
        case STATE_SLIDE :
            // Sliding resets movecount to 2 each tick, so he keeps moving on his own.
            movecount = 2;
            break;
        case STATE_XPLO :
            sprite.image = null;
            // STATE_XPLO is a countdown with no sprite, and it ends in STATE_LOSELIFE.
            if (--movecount < 1) state = STATE_LOSELIFE;
            return;
        }

        images = mananims;
        sprite.setImage(images[dirlookup[direction]], Data.MAN_FRAMES);

        // A true result ends the tick without moving and releases any push.
        if (collisionCurrentCell(game)) {
            stopPushing();
            newdir = false;
            return;
        }

        newdir = false;

        // A forced move replaces normal movement for the tick, and a held block still follows.
        if (doForcedMove(game)) {
            doPushing();
            return;
        }

        int tomove = getSpeed();

        if (movecount > 0) {
            movecount--;
            // Bit 1 decreases x, 2 increases x, 4 decreases y and 8 increases y, with y kept
            // within 0 to 744 (row 31). For right and down the point checked is the far edge minus
            // 6: xpos 40 moving right gives xchk 58, which is cell 2.
            switch (direction) {
            case 1 :
                xpos -= tomove;
                xchk = xpos;
                break;
            case 2 :
                xpos += tomove;
                xchk = xpos + 24 - 6;
                break;
            case 4 :
                ypos -= tomove;
                if (ypos < 0) ypos = 0;
                ychk = ypos;
                break;
            case 8 :
                ypos += tomove;
                if (ypos > 744)
                        ypos = 744;
                ychk = ypos + 24 - 6;
                break;
            }
            // While pushing, the check point moves to the block, so the cell tested is the one the
            // block enters.
            if (doPushing()) {
                xchk += pushxoffs;
                ychk += pushyoffs;
            }
        } else {
            stopPushing();
        }
        if ((xpos != oldxpos) || (ypos != oldypos)) {
            sprite.animate();
        }

        // Entry checks run only on crossing into another cell. A blocked block is put back at its
        // previous position and the man stops; otherwise the block follows at the offset and
        // claims its new cell.
        if (mapx != xchk / 24 || mapy != ychk / 24) {
            if (null != pushedblock) {
                if (pushedblock.collisionNewCell(game, xchk, ychk)) {
                    pushedblock.xpos = pushedblock.oldxpos;
                    pushedblock.ypos = pushedblock.oldypos;
                    stopDead();
                } else {
                    pushedblock.xpos = xpos + pushxoffs;
                    pushedblock.ypos = ypos + pushyoffs;
                    pushedblock.claimCell();
                }
            } else {
                collisionNewCell(game, xchk, ychk);
            }
        }

        // sprite.current 0 holds the walk frame while sliding, and with movecount used up he turns
        // back.
        if (state == STATE_SLIDE) {
            sprite.current = 0;
            if (movecount == 0) direction = getReverseDir();
        }

        // Outside sliding he keeps moving until aligned with a cell, so he never rests between
        // cells.
        if (state != STATE_SLIDE && movecount == 0) {
            if (!atCellLimit()) movecount++;
        }

    }

    /**
     * Moves him one speed step in forcedir and returns true, or returns false when forcedir is 0.
     * Here the leading edge is the far edge minus the speed, not minus 6. While movecount is above
     * 0 his own facing is kept and movecount counts down; at 0 he turns to face forcedir.
     */
    private boolean doForcedMove(Game game) {
        int xchk = xpos;
        int ychk = ypos;

        switch (forcedir) {
        case 0 : return false;
        case 1 :
            xpos -= getSpeed();
            xchk = xpos;
            break;
        case 2 :
            xpos += getSpeed();
            xchk = xpos + 24 - getSpeed();
            break;
        case 4 :
            ypos -= getSpeed();
            if (ypos < 0) ypos = 0;
            ychk = ypos;
            break;
        case 8 :
            ypos += getSpeed();
            if (ypos > 744)
                    ypos = 744;
            ychk = ypos + 24 - getSpeed();
            break;
        }

        if (mapx != xchk / 24 || mapy != ychk / 24) {
            collisionNewCell(game, xchk, ychk);
        }

        if (0 == movecount)  direction = forcedir;
        else movecount--;

        return true;
    }

    /**
     * Places him and makes that spot the restart position.
     */
    public void setSafePos(int safex, int safey) {
        xpos      = safex;
        ypos      = safey;
        lastsafex = safex;
        lastsafey = safey;
    }

    /**
     * Returns him to the restart position, standing still and facing direction 8.
     */
    public void resetSafePosition() {
        xpos      = lastsafex;
        ypos      = lastsafey;
        state     = STATE_NORMAL;
        movecount = 0;
        direction = 8;
    }

    // Block pushing methods

    private Dirtblock pushedblock;
    /**
     * Block position relative to the man in pixels, fixed when a push starts and reapplied every
     * tick.
     */
    private int pushxoffs, pushyoffs;
    /**
     * Tries to start pushing the block at (xchk, ychk) in forcedir, or else in direction. Index 0
     * means a map tile and takes the first inactive block slot; any other index is the colldata
     * byte, whose low seven bits name the slot. It fails when the block's own tile is 43, outside
     * the table or has a bit for dir in tileCollisionTypes >> 24. It also fails when the cell
     * beyond has a side facing back, is occupied in colldata, or no slot is free.
     */
    private boolean startPushing(int xchk, int ychk, int index) {
        int dir = ((forcedir != 0) ? forcedir : direction);

        if (index != 0) {
            int tile = parent.getMapCell(xchk / 24,
                              ychk / 24);
            if (tile >= 64 || tile == 43) return false;
            int coll = tileCollisionTypes[tile] >> 24;
            if ((coll & dir) != 0) return false;
        }

        switch (dir) {
        case 1 :
            xchk -= 24;
            break;
        case 2 :
            xchk += 24;
            break;
        case 4 :
            ychk -= 24;
            break;
        case 8 :
            ychk += 24;
            break;
        }
        int tile = parent.getMapCell(xchk / 24, ychk / 24);
        if (tile >= 64) return false;

        int coll = tileCollisionTypes[tile] >> 24;
        if ((coll & reversedata[dir & 0xf]) != 0) return false;

        if (0 != Game.colldata[(ychk / 24) * 32 +
                     (xchk / 24)]) return false;
        int i;
        if (0 != (index & 0x80)) {
            i = (index & 0x7f);
        } else {
            for (i = 0; i < Data.MAX_BLOCKS; ++i) {
                if (!Data.blocks[i].active) break;
            }
        }
        if (i >= Data.MAX_BLOCKS) return false;
        pushedblock = Data.blocks[i];
        pushedblock.active = true;
        pushedblock.justteleported = false;
        pushedblock.unclaimCell();
        // These offsets put the block one cell ahead. Moving right from xpos 48 gives xchk 66 + 24
        // = 90, an offset of 42 that is capped to 24; moving left, xchk is xpos - 24, so the
        // offset is -24.
        pushxoffs = xchk - xpos;
        pushyoffs = ychk - ypos;
        if (pushxoffs > 24) pushxoffs = 24;
        if (pushyoffs > 24) pushyoffs = 24;
        pushedblock.state     = STATE_NORMAL;
        pushedblock.movecount = 0;
        pushedblock.direction = dir;
        pushedblock.xpos      = xpos + pushxoffs;
        pushedblock.ypos      = ypos + pushyoffs;
        // The block is moved once at once, so it starts moving this tick.
        pushedblock.move(parent);
        return true;
    }

    /**
     * Writes the block's slot index back into colldata at its current cell, so later entry checks
     * see a pushable block there, then drops the link.
     */
    private void stopPushing() {
        if (pushedblock != null) {
            int i = pushedblock.xpos / 24 +
                (pushedblock.ypos / 24) * 32;
            if (pushedblock.active) Game.colldata[i] = pushedblock.index;
            pushedblock = null;
        }
    }

    private boolean newdir = false;
    /**
     * Turning releases the block. movecount 4 gives four ticks of movement, and more if move
     * carries him on to a cell boundary.
     */
    public void setNewDir(int dir) {
        if (dir != direction) stopPushing();
        direction = dir;
        movecount = 4;
        newdir = true;
    }

    /**
     * Checks one colldata cell for a creature or moving block touching the man and, on contact,
     * explodes both. If bits 0xc0 are zero the cell is empty. A negative byte is a block (slot in
     * bits 0-5), tested only while it moves and with full 24-pixel boxes. Otherwise it is a
     * creature, with boxes shrunk by 6 on each side, so contact needs both offsets within 12: xpos
     * 100 touches e.xpos 112 but not 113.
     */
    private void testOneCreature(int mapidx) {
        if (mapidx >= 1024 || mapidx < 0) return;
        byte index = Game.colldata[mapidx];
        if (0 == (index & 0xc0)) return;
        Entity e;
        int offset;
        if (index < 0) {
            e = Data.blocks[index & 0x3f];
            if (e.movecount == 0) return;
            offset = 0;
        } else {
            e = Data.creatures[index & 0x3f];
            offset = 6;
        }
        if (xpos  + offset > e.xpos + 24 - offset) return;
        if (e.xpos + offset > xpos  + 24 - offset) return;
        if (ypos  + offset > e.ypos + 24 - offset) return;
        if (e.ypos + offset > ypos  + 24 - offset) return;
        startXplo();
        e.startXplo();
    }

    /**
     * Tests his own cell and its eight neighbours, and testOneCreature drops any index outside
     * 0-1023.
     */
    private void collisionCreatures() {
        // No contact is tested while he is not in STATE_NORMAL, or while creatures are frozen.
        if (state == STATE_NORMAL && Game.freezecount == 0) {
            testOneCreature(mapindex);
            testOneCreature(mapindex + 1);
            testOneCreature(mapindex - 1);
            testOneCreature(mapindex + 32);
            testOneCreature(mapindex - 32);
            testOneCreature(mapindex + 32 + 1);
            testOneCreature(mapindex + 32 - 1);
            testOneCreature(mapindex - 32 + 1);
            testOneCreature(mapindex - 32 - 1);
        }
    }

    /**
     * Advances the held block for this tick and returns true while one is held. The block runs its
     * own move and is then snapped to the man plus the offset. If its current cell blocks it,
     * oldxpos/oldypos are set to the present position, which keeps move from animating, and the
     * man stops.
     */
    private boolean doPushing() {
        if (null != pushedblock) {
            images = pushanims;
            sprite.setImage(images[dirlookup[direction]], 1);
            pushedblock.move(parent);
            pushedblock.unclaimCell();
            pushedblock.xpos      = xpos + pushxoffs;
            pushedblock.ypos      = ypos + pushyoffs;
            pushedblock.direction = direction;
            if (pushedblock.collisionCurrentCell(parent)) {
                oldxpos = xpos;
                oldypos = ypos;
                stopDead();
            }

            return true;
        }
        return false;
    }

    /**
     * Explodes him when time runs out, unless he is between cells while pushing a block.
     */
    public void timeup() {
        if (atCellLimit() || null == pushedblock) startXplo();
    }

    /**
     * Walk images for the four directions, picked through dirlookup[direction]; pushanims replaces
     * them while pushing or stopped.
     */
    public Image[] mananims;
    public Image[] pushanims;
}
