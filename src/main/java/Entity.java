import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions are in pixels with 24-pixel square cells on a 32-by-32 map, so a cell index is row *
 * 32 + column.
 */
public abstract class Entity {
  
  // state
  public static final int STATE_NORMAL = 0;
  public static final int STATE_LOSELIFE = 1;
  public static final int STATE_LEVELDONE = 3;
  public static final int STATE_SLIDE = 6;
  public static final int STATE_XPLO = 7;
  
  //types
  public static final int CTRE_BUG = 1;
  public static final int CTRE_FIREBUG = 2;
  public static final int CTRE_PINKBALL = 3;
  public static final int CTRE_TANK = 4;
  public static final int CTRE_GHOST = 5;
  public static final int CTRE_FROG = 6;
  public static final int CTRE_WALKER = 7;
  public static final int CTRE_BLOB = 8;
  public static final int CTRE_CENTIPEDE = 9;
  
  public int xpos; // top left coords
  public int ypos;
  public int oldxpos;
  public int oldypos;
  public int mapx;
  public int mapy;
  public int mapindex;
  protected int state;
  public byte movecount;
  public int direction;
  protected int forcedir;
  protected boolean justteleported;
  protected Sprite sprite;
  protected Image[] images;
  protected int lastcollx;
  protected int lastcolly;
  protected byte index; // identifier written into claimed collision cells
  public int type;
  protected int collshift;
  
  /**
   * Maps a direction bit (1 left, 2 right, 4 up, 8 down) to a sprite frame index; other values
   * fall back to 2.
   */
  protected int[] dirlookup =  { 2, 3, 1, 2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
  
  public Entity(){
    movecount = 0;
    direction = 0;
    ypos = xpos = 0;
    sprite = new Sprite(null, 0);
    lastcollx = lastcolly = 0;
  }
  
  /**
   * Stop from moving to the next tile
   */
  protected void stopDead() {
    xpos = oldxpos;
    ypos = oldypos;
    movecount = 0;
  }
  
  /**
   * Set position of the Sprite used to render this entity
   * @param scrollx current view screen origin x pos in map.
   * @param scrolly current view screen origin y pos in map.
   */
  public void setSpritePos(int scrollx, int scrolly) {
    // Only the whole-cell part of the scroll offset is removed, so the sprite moves in steps of 24
    // pixels.
    sprite.setPosition(
      xpos - (scrollx - scrollx % 24), 
      ypos - (scrolly - scrolly % 24)
    );
  }  
  /**
   * Draw the entity  
   */
  public void draw(Graphics g) {
    sprite.draw(g);
  }
  
  // directions: 1 = left, 2 = right, 4 = up, 8 = down
  protected byte[] reversedata = { 
    0, 2, 1, 0, 8, 10, 9, 0,
    4, 6, 5, 0, 0, 0, 0, 0
  };
  protected byte[] leftdata = {
    0, 8, 4, 0, 1, 9, 5, 0,
    2, 10, 6, 0, 0, 0, 0, 0
  };
  protected byte[] rightdata = {
    0, 4, 8, 0, 2, 6, 10, 0,
    1, 5, 9, 0, 0, 0, 0, 0
  };
    
  /**
   * @return reverse movement direction using current movement direction
   */
  protected int getReverseDir() {
    return reversedata[direction & 0xf];
  }

  /**
   * @return left movement direction using current movement direction
   */
  protected int getLeftDir() {
    return leftdata[direction & 0xf];
  }
  
  /**
   * @return right movement direction using current movement direction
   */
  protected int getRightDir() {
    return rightdata[direction & 0xf];
  }
  
  /**
   * Subclasses must call this before moving, because unclaimCell and okToMove read mapindex, mapx
   * and mapy as set here.
   */
  public void move(Game game) {
    mapx = xpos / 24;
    mapy = ypos / 24;
    mapindex = mapy * 32 + mapx;
    oldxpos = xpos;
    oldypos = ypos;
  }
  
  protected boolean atCellLimit() {
    return 0 == ypos % 24 && 0 == xpos % 24;
  }

  protected boolean doTeleport() { // only one teleport until the flag is cleared
    if(justteleported)
      return false;
    
    int i = mapindex, j, tile;
    // Scans backwards from the current cell, wrapping from index 0 to 1023, so each teleport is
    // tried at most once, ending with the entry cell itself.
    for(int k = 0; k < 1024; k++) {
      if(--i < 0)
        i += 1024;
      if(Game.leveldata[i] == 41) {
        switch(direction) { // if the exit is blocked, try the next teleport
        case 1:
          j = i - 1;
          break;
        case 2:
          j = i + 1;
          break;
        case 4:
          j = i - 32;
          break;
        // An unknown direction is set to down and falls through to the down case.
        default:
          direction = 8;
        case 8:
          j = i + 32;
          break;
        } 
        // j can fall outside 0-1023 for a teleport on the map edge.
        tile = Game.leveldata[j];
        if((tile < 64) && okToEnter(tileCollisionTypes[tile])) {
          xpos = (i % 32) * 24;
          ypos = (i / 32) * 24;
          movecount = 4;
          justteleported = true;
          forcedir = 0;
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Claims the top-left cell, and while between cells also the next cell along x or y; a claim
   * already held by another index is kept.
   */
  public void claimCell() { 
    int i = (xpos / 24) + ((ypos / 24) * 32);
    if(Game.colldata[i] == 0) 
      Game.colldata[i] = index;
    if(0 != xpos % 24)
      i++;
    else
      if(0 != ypos % 24)
        i += 32;
    if(Game.colldata[i] == 0) 
      Game.colldata[i] = index;
  }
  
  public void unclaimCell() { 
    // Clears the three cells a claim from mapindex can cover, only where this entity's index is
    // still stored.
    if(Game.colldata[mapindex] == index)
      Game.colldata[mapindex] = 0;
    if(Game.colldata[mapindex + 32] == index)
      Game.colldata[mapindex + 32] = 0;
    if(Game.colldata[mapindex + 1] == index)
      Game.colldata[mapindex + 1] = 0;
  }
  
    
  protected boolean startSliding(boolean hasSkates) {

    if (state != STATE_SLIDE && ! hasSkates) {
      state = STATE_SLIDE;
      movecount = 4;
      return true;
    }
    return false;
  }

  
  protected void doSliding(int tile) {
    switch(tile) {
    case 26:
      if(direction == 1)
        direction = 8;
      else
        if(direction == 4)
          direction = 2;
      break;
    case 27:
      if(direction == 2)
        direction = 8;
      else
        if(direction == 4)
          direction = 1;
      break;
    case 28:
      if(direction == 2)
        direction = 4;
      else
        if(direction == 8)
          direction = 1;
      break;
    case 29:
      if(direction == 1)
        direction = 4;
      else
        if(direction == 8)
          direction = 2;
      break;        
    }
    
    movecount = 2;
    if(null != images)
      sprite.setImage(images[dirlookup[direction]], sprite.count);
  }
  
  public int getSpeed() { 
    int tomove = 6;
    // The speed of 6 doubles to 12 when sliding or forced, so a 24-pixel cell takes two ticks
    // instead of four.
    if(state == STATE_SLIDE || forcedir != 0) 
      tomove <<= 1;
    return tomove;
  }
  
  public void startXplo() {
    if(state != STATE_NORMAL)
      return;
    state = STATE_XPLO;
    movecount = 8;

    // Only three effect slots exist; if all are in use no effect is shown, but the state still
    // changes.
    for(int i = 0; i < Data.MAX_SPECIAL; i++) { // find a free xplo slot
      if(Data.vfx[i].count < 1) {
        Data.vfx[i].xpos = xpos + 12;
        Data.vfx[i].ypos = ypos + 12;
        Data.vfx[i].init(250, 190, 70);
        return;
      }
    }
  }
  
  public void startSplash() {
    if(state != STATE_NORMAL)
      return;
    state = STATE_XPLO;
    movecount = 8;

    for(int i = 0; i < Data.MAX_SPECIAL; i++) { // find a free xplo slot
      if(Data.vfx[i].count < 1) {
        Data.vfx[i].xpos = xpos + 12;
        Data.vfx[i].ypos = ypos + 12;
        Data.vfx[i].init(25, 19, 250);
        return;
      }
    }
  }

  
  /**
   * Check if direction is free for this object
   * @param newdir direction to test
   * @return true if available
   */
  protected boolean okToMove(Game game, int newdir)  {
    int x = mapx, y = mapy;
    int tile = game.getMapCell(x, y);
    if(tile >= 64) // no tests for animated tiles
      return false;
    
    int coll = tileCollisionTypes[tile];
    

    // A firebug on tile 4 skips the exit check for its own cell.
    if((type == CTRE_FIREBUG && tile == 4) || (0 == ((coll >> collshift) & 15 & newdir))) {

      switch(newdir) {
      case 1:
        x--;
        break;
  
      case 2:
        x++;
        break;
  
      case 4:
        y--;
        break;
  
      case 8:
        y++;
        break;
      }

      // Another entity's claim on the target cell blocks the move before the tile is read.
      if(Game.colldata[y * 32 + x] != 0) // see if claimed
        return false;
      tile = game.getMapCell(x, y);
      if(tile >= 64) // no tests for animated tiles
        return false;

      if(type == CTRE_FIREBUG && tile == 4)
        return true;
      coll = tileCollisionTypes[tile];
      
      // The target tile must not bar the side facing back toward the current cell.
      return 0 == (coll >> collshift & 15 & reversedata[newdir & 0xf]); 
    }
    return false;
  }
  
  protected boolean okToEnter(int coll) {
    // As in okToMove, the cell is entered through the side that faces back along the direction.
    return 0 == (coll >> collshift & reversedata[direction & 0xf] & 15);
  }
  
  
  /*
   *  Tile collision types
   *  0x0100 - 0x0800: forced direction (>> 8 gives the direction)
   *  0x1000: random forced direction (ice)
   *  0x80: slide tile
   *  Blocked directions are read at (coll >> collshift) & 15
   */
  protected int[] tileCollisionTypes = {
     0x00000000,    // 0
     0x0ff0000f,    // 1
     0x0ff02000,    // 2
     0x00000020,    // 3 - water
     0x00f00040,    // 4
     0x0ff0001f,    // 5
     0x04408004,    // 6
     0x01108001,    // 7
     0x08808008,    // 8
     0x02208002,    // 9
     0x0ff0000f,    // 10
     0x0ff00010,    // 11 - waterblock
     0x00000080,    // 12
     0x00008800,    // 13
     0x00012000,    // 14
     0x00002000,    // 15
     0x00032000,    // 16
     0x00022000,    // 17
     0x00008400,    // 18
     0x00008200,    // 19
     0x00008100,    // 20
     0x0ff00010,    // 21
     0x0ff1400f,    // 22
     0x0ff0400f,    // 23
     0x0ff3400f,    // 24
     0x0ff2400f,    // 25
     0x05508085,    // 26
     0x06608086,    // 27
     0x0aa0808a,    // 28
     0x09908089,    // 29
     0x0ff00000,    // 30
     0x0ff00000,    // 31    
     0x00f02000,    // 32
     0x0ff00010,    // 33
     0x0ff00010,    // 34
     0x00000010,    // 35
     0x00000010,    // 36
     0x0ff0000f,    // 37
     0x00000000,    // 38
     0x00000010,    // 39
     0x00000010,    // 40
     0x00000010,    // 41
     0x00000010,    // 42
     0x00008000,    // 43
     0x0ff00000,    // 44
     0x00f00000,    // 45
     0x0ff08010,    // 46
     0x00000010,    // 47
     0x0aa0800a,    // 48
     0x0ff0000f,    // 49
     0x00001000,    // 50 
     0x00000000,    // 51 
     0x00000000,    // 52 
     0x00000000,    // 53 
     0x00000000,    // 54 
     0x00000000,    // 55 
     0x00000000,    // 56 
     0x00000000,    // 57    
     0x00000000,    // 58
     0x00000000,    // 59
     0x0ff52000,    // 60
     0x0ff42000,    // 61
     0x0ff62000,    // 62
     0x0ff72000     // 63
   };  
}
