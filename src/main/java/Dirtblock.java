public class Dirtblock extends Entity {
  public boolean active;
  
  private Sprite shad1 = new Sprite(null, 0);
  private Sprite shad2 = new Sprite(null, 0);
  private Sprite shad3 = new Sprite(null, 0);
  
  
  /**
   * The constructor only resets fields, so the same instance can be recycled by calling init()
   * again.
   */
  public Dirtblock() { 
    init();
  }
  
  public void init() {
    images = null;
    active = false;
    state = STATE_NORMAL;
    sprite.visible = false;
    // 24 picks bits 24-27 of a tile's collision word as the blocked-direction mask, the set used
    // for pushable blocks.
    collshift = 24;
  }
  
  public boolean collisionCurrentCell(Game game) {
    if((0 == xpos % 24) && (0 == ypos % 24)) {
      // find tile under the centre
      int tile = game.getMapCell(xpos / 24, ypos / 24);
      if(tile >= 64)
        return false; // no animated tiles under centre
      int coll = tileCollisionTypes[tile];
     
      if(0 != (coll & 0x1f00) && movecount == 0) {
        if(0 != (coll & 0x1000)) { // ice
          // Uses the low two clock bits as a cheap random number, so direction is 1, 2, 4 or 8.
          direction = 1 << (System.currentTimeMillis() & 3); // random dir
        } else
          direction = (coll >> 8) & 15;
        // A non-zero forcedir doubles the speed in getSpeed().
        forcedir = direction;
        if(okToMove(game, direction)) { // check bar, borders, blocks
          movecount = 2;
          return false;
        }
        return true; // blocked
      }
      if(0 != (coll & 0x80)) { // slide tile
        // startSliding resets movecount to 4 only when not already sliding, and doSliding then
        // sets it to 2.
        startSliding(false); // won't start again if already a slide
        doSliding(tile);
        if(! okToMove(game, direction))
          direction = getReverseDir();
        return false;
      }
      
      if(state == STATE_SLIDE) {
        state = STATE_NORMAL;
        movecount = 0;
      }
      
      switch(tile) {
      case 3: // water
        game.replaceMapCell(xpos / 24, ypos / 24, 11);
        active = false;
        unclaimCell();
        startSplash();
        return true;
        
      case 41: // teleport
        // Returns true, i.e. "blocked" for this tick, when the block was moved to another
        // teleport.
        return doTeleport();
  
      case 42: // destroys the block
        startXplo();
        movecount = 0;
        active = false;
        game.replaceMapCell(xpos / 24, ypos / 24, 0);
        unclaimCell();
        return true;
        
      case 43: // always blocks
        return true;
        
      default:
        if(tile >= 64)
          return true;
        else // normal blocking tests
          return 0 != (tileCollisionTypes[tile] >> 24 & direction & 15);
      }      
    }
    return false;   // between cells
  }
  
  /**
   * Pre-move collision check
   * @param xchk x position within target tile
   * @param ychk y position within target tile
   * @return true if the move to the target is blocked else false
   */
  public boolean collisionNewCell(Game game, int xchk, int ychk) {
    // Only tested when the move starts from an exact cell boundary; mid-cell steps are never
    // blocked here.
    if((0 == oldxpos % 24) && (0 == oldypos % 24)) {
      // first test for another occupant...
      if(0 != Game.colldata[(ychk / 24) * 32 + xchk / 24]) {
        return true;
      }
      // no other occupants - get map cell content
      int tile = game.getMapCell(xchk / 24, ychk / 24);
      if(tile >= 64) 
        return true; // no animated tiles
      // check direction bar
      return 0 != (tileCollisionTypes[tile] >> 24 & getReverseDir() & 15);   
    }
    return false;    
  }
  
  public void move(Game game) {
    if(! active) {
      sprite.image = null;
      return;
    }

    // The image is set again on every tick, even when the block is not moving.
    sprite.setImage(Data.static_images[Data.IMG_TILES], 1, 24, 24, 24, 48);
    // Releases the old cells before the move so the block does not collide with its own claim;
    // every path below claims them again, unless the block was removed.
    unclaimCell();
    super.move(game);
    
    if(state != STATE_NORMAL && state != STATE_SLIDE)
      return;
    
    if(collisionCurrentCell(game)) { // blocked or removed
      if(active) claimCell(); // just in case
      return;
    }
    if(movecount > 0) {
      movecount--;
      int tomove = getSpeed();
      switch(direction) {
      case 1: // left
        xpos -= tomove;
        break;
      case 2: // right
        xpos += tomove;
        break;
      case 4: // up
        ypos -= tomove;
        if(ypos < 0) // keep within map
          ypos = 0;
        break;
      case 8: // down
        ypos += tomove;
        // 744 is 31 * 24, the top of the last row of a 32-row map.
        if(ypos > 744) // keep within map
          ypos = 744;
        break;
      }      
    }
    claimCell();
  }
}
