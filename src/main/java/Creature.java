import javax.microedition.lcdui.Image;

/**
 * A map creature that moves by pixel steps toward whole cells, picks its next move by type, and
 * claims the cell it occupies.
 */
public class Creature extends Entity
{
  private boolean blocked;  // for 'blockable creatures' - if it's unable to move at the end of a turn

  /**
   * Shared by every creature of the same type, so each type's images load once. Index 0 is never
   * allocated.
   */
  private static Image creatureanims[][] = new Image[10][];
  // constructor
  public Creature(int creatureType)
  {
    type = creatureType; 

    // allocate image memory
    if(null == creatureanims[1])
    {
      // Four images per type, indexed through dirlookup by facing direction.
      for(int i=1;i<10;i++)creatureanims[i] = new Image[4];
    }

    collshift = 20;  // creatures are a bit difficult to step on
  }
  
  // number of frames for each cre.
  private byte[] creatureframes = {1, 4, 4, 1, 1, 1, 2, 1, 4, 4};
  // frame switch rates (speeds)
  private byte[] creaturespeed =  {1, 1, 1, 1, 1, 1, 2, 1, 1, 1};
  
  // names of creature images
  private static final int[] namelookup = {0,
                                           1650815863,
                                           1667593079,
                                           1677721600,
                                           1701147511,
                                           1717924727,
                                           1734701943,
                                           1751449600,
                                           1761607680,
                                           1778384896,
  };
  
  /**
   * Builds each image name by overwriting two characters of the name template with bytes packed in
   * namelookup[type]. A zero byte means that direction reuses an earlier image.
   */
  public void loadImages()
  {
    images = creatureanims[type];
    if(null == images[0])
    {
      char[] name = {'/', 'x', 'n', '.', 'p', 'n', 'g'};
      int i = namelookup[type];
      try
      {
        name[1] = (char) (i >> 24);
        images[0] = Image.createImage(new String(name));
        // Default the other directions to the first image, so a missing name still leaves every
        // slot filled.
        images[1] = images[0];
        images[2] = images[0];
        name[2] =   (char)((i >> 16) & 255);
        if(name[2] != '\0')images[1] = Image.createImage(new String(name));
        // The fourth direction falls back to the second image, not the first.
        images[3] = images[1];
        name[2] =   (char)((i >> 8) & 255);
        if(name[2] != '\0')images[2] = Image.createImage(new String(name));
        name[2] =   (char)(i & 255);
        if(name[2] != '\0')images[3] = Image.createImage(new String(name));
      }
      catch(Exception ioe)
      {
        TileWorld.showAlert("Error : " + new String(name));
      }
    }
    sprite.setImage(images[dirlookup[direction]], creatureframes[type]);
    sprite.speed = creaturespeed[type];
  }
  
  public void cleanMem()
  {
  }
 
  /**
   * Returns true when the creature must stop on this cell this turn. A cell's effect is applied
   * once, on arrival aligned with the cell.
   */
  private boolean collisionCurrentCell(Game game)
  {
    int tile = game.getMapCell(mapx, mapy);
    // Leaving a teleport tile re-arms teleporting.
    if(41 != tile)justteleported = false;
    // Same cell as the last hit, so its effect is not triggered again.
    if(mapx == lastcollx && mapy == lastcolly)return false;
    if(!atCellLimit())return false;
    if(tile >= 64)return false;

    int coll = tileCollisionTypes[tile];
    
    // check for hit
    if(0 == (coll & 0x8000))
    {
      lastcollx = mapx;
      lastcolly = mapy;
    }
    else lastcollx = -1;  // avoid collision multiple triggering

    // tile has forced move?
    if(0 != (coll & 0x1F00) && movecount==0)
    {
      if(0 != (coll & 0x1000))  // random
      {
        // The low two bits of the clock pick 1, 2, 4 or 8.
        direction = 1 << ((int)System.currentTimeMillis() & 3);
      }
      else direction = (coll >> 8) & 0xF;
      forcedir = direction;
      if(okToMove(game, direction))
      {
        movecount = 2;
        return false;
      }
      return true; // force stop on next tile
    }
    forcedir = 0;

    // check for ice/forced sliding
    if(0 != (coll & 0x80))
    {
      startSliding(false);
      doSliding(tile);
      if(!okToMove(game, direction))direction = getReverseDir();
      return false;
    }
    else if(state == STATE_SLIDE)  // were sliding but not now
    {
      state = STATE_NORMAL;
      movecount = 0;
    }

    if(type == CTRE_FIREBUG && tile == 4)return false;  // tile 4 is harmless to the firebug

    switch(tile)
    {
      case 3:
        startSplash();
        return true;
      case 35:
        game.switchGreenDoors();
        Game.audio.startFX(Audio.SFX_ONBUTTON);
        break;
      case 40:
        // reverse tank
        for(int i=0;i<Data.numcreatures;i++)Data.creatures[i].reverseTank();
        Game.audio.startFX(Audio.SFX_ONBUTTON);
        break;
      case 41:
        return doTeleport();
      case 42:
        // burnt
        startXplo();
        game.replaceMapCell(mapx, mapy, 0);
        return true;
      case 43:
        return !game.isManOnSwitch(mapx, mapy) && !game.isBlockOnSwitch(mapx, mapy);
      default:
        return false;
    }
    return false;
  }
  
  /**
   * Per-frame update. The creature's own cell is released first and claimed again at the end of
   * every path that can still move.
   */
  public void move(Game game)
  {
    unclaimCell();  // needed so that we dont collide with ourselves!
    super.move(game);
    int xchk = xpos;  // allow custom offsets for collision checking
    int ychk = ypos;

    // While frozen, the cell is left unclaimed until the next move.
    if(Game.freezecount!=0)return;

    images = creatureanims[type];
    sprite.setImage(images[dirlookup[direction]], creatureframes[type]);

    switch(state)
    {
      case STATE_NORMAL:
        break;
      case STATE_LOSELIFE: // dead
        movecount = 1;
        sprite.image = null;
        return;
      case STATE_SLIDE:
        movecount = 2; // will be 1 at next bit
        break;
      case STATE_XPLO: // splashing
        sprite.image = null;
        if(--movecount < 1)
        {
          state = STATE_LOSELIFE;  // dead now
        }
        return;
    }

    // check for forced moves, sliding, teleporting, collection
    if(collisionCurrentCell(game))
    {
      claimCell();
      return;
    }

    // choose the next move
    getNewMove(game);

    sprite.setImage(images[dirlookup[direction]], creatureframes[type]);

    int tomove = getSpeed();
    if(movecount > 0)
    {
      movecount--;
      switch(direction)
      {
        case 1: // left
          // xchk and ychk hold the leading edge. Moving right or down that edge is 24 - 6 = 18
          // pixels past xpos or ypos.
          xpos-=tomove; xchk = xpos;
          break;
        case 2: // right
          xpos+=tomove; xchk = xpos + 24 - 6;
          break;
        case 4: // up
          ypos-=tomove;
          if(ypos<0)ypos = 0;
          ychk = ypos;
          break;
        case 8: // down
          ypos+=tomove;
          // Clamp to the last cell row: 32*24 - 24 = 744.
          if(ypos>(32*24-24))ypos = 32*24 - 24;
          ychk = ypos + 24 - 6;
          break;
      }
    }

    // animate the creature
    if(xpos != oldxpos || ypos != oldypos)sprite.animate();

    // keep moving until aligned with a cell
    if(state != STATE_SLIDE && movecount==0 && !atCellLimit())movecount++;

    claimCell();
  }
  
  /**
   * Fills up to four candidate directions in priority order and takes the first one okToMove
   * accepts. A zero entry ends the list. Nothing is picked mid-step or outside STATE_NORMAL.
   */
  private void getNewMove(Game game)
  {
    if(movecount > 0 || state != STATE_NORMAL)return; // not needed in these cases
    int i=0;
    int[] choices = new int[4];

    choices[i] = direction; // start with same direction
    switch(type)
    {
      case CTRE_BUG:
        // For the bug, choices[0] is overwritten with the left turn, so it prefers left, then
        // ahead, right and reverse.
        choices[i++] = getLeftDir();
        choices[i++] = direction;
        choices[i++] = getRightDir();
        choices[i]   = getReverseDir();
        break;
      case CTRE_FIREBUG:
        choices[++i] = getRightDir();
        choices[++i] = getLeftDir();
        choices[++i] = getReverseDir();
        break;
      case CTRE_PINKBALL:
        choices[++i] = getReverseDir();
        break;
      case CTRE_GHOST:
        choices[++i] = getLeftDir();
        choices[++i] = getRightDir();
        choices[++i] = getReverseDir();
        break;
      case CTRE_FROG:
        // trackChip packs two directions into the low two nibbles. Slots 2 and 3 stay zero, so at
        // most two are tried.
        i = game.trackChip(mapx, mapy);
        choices[0] = i & 0xF;
        choices[1] = (i >> 4) & 0xF;
        // don't add any more or may never move
        break;
      case CTRE_WALKER:
        choices[++i] = randomof3(getLeftDir(), getReverseDir(), getRightDir());
        break;
      case CTRE_BLOB:
        choices[i] =   1 << ((int)System.currentTimeMillis() & 3);
        break;
      case CTRE_CENTIPEDE:
        // For the centipede, the preference is the mirror of the bug's: right first.
        choices[i++] = getRightDir();
        choices[i++] = direction;
        choices[i++] = getLeftDir();
        choices[i]   = getReverseDir();
        break;
    }

    // now try and move using the chosen direction (or first one thats valid)
    for(i=0;i<4;i++)
    {
      if(choices[i]==0)break;  // run out of options
      if(okToMove(game, choices[i]))
      {
        direction = choices[i];
        // A step is four moves of getSpeed() pixels.
        movecount = 4;
        blocked = false;
        return;
      }
    }
    // can't move
    blocked = true;
  }
  
  public void reverseTank()
  {
    // Only a blocked tank turns round.
    if(type==CTRE_TANK && blocked)direction = getReverseDir(); 
  }
  
  /**
   * Picks one of three using the clock's low 7 bits. While the low two bits are 3 it shifts right,
   * which always ends because the value reaches 1 or 0. Example: 0x7F shifts down to 1, giving
   * reverse.
   */
  private int randomof3(int left, int reverse, int right)
  {
    int i = (int) (System.currentTimeMillis() & 0x7f);
    while((i&3)>2)i >>= 1;
    i &= 3;
    if(i<2)
    {
      if(i<1)return left;
      else return reverse;
    }
    return right;
  } 
}
