import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One game: loads each level, runs the man, blocks, creatures and effects a tick at a time, keeps
 * the time and the score, and draws the view with the panel under it.
 */
public class Game
{
  /**
   * One shared player; both tick() and play() start sounds through it.
   */
  public static Audio audio = new Audio();
  // level cells (row * 32 + column) and the occupant of each cell
  public static byte[] leveldata, colldata;
  // ticks left in which creatures stand still
  public static int freezecount;
  public static Image imgicons, imgpanel;

  public int gamestate;
  public Inventory inventory;

  private TileWorldLevel twl = new TileWorldLevel();
  private MainMan man;
  private int time;           // seconds left
  private int tickcount;      // ticks in the current state, or in the current second
  private int clocks;         // clocks the man had at the last tick
  private int pausedstate;    // the state that pause interrupted
  private int timebonus, levelbonus;
  private int scrollx, scrolly;

  public Game(TileWorld parent)
  {
    imgicons = Data.static_images[Data.IMG_ICONS];
    imgpanel = Data.static_images[Data.IMG_SB];
    inventory = new Inventory();
    for(int i=0;i<Data.MAX_BLOCKS;i++)Data.blocks[i] = new Dirtblock();
    for(int i=0;i<Data.MAX_SPECIAL;i++)Data.vfx[i] = new VisualFx();
    Data.creatures = new Creature[64];  // index 0x40 | n keeps n below 64
    gamestate = Data.START;
  }

  /**
   * @return 0 go on, 1 back to the menus, 2 pause, 3 level completed, 4 game over or completed
   */
  public int tick()
  {
    switch(gamestate)
    {
      case Data.START:
        gamestate = Data.INIT_LEVEL;
        break;

      case Data.INIT_LEVEL:
        initLevel();
        break;

      case Data.GET_READY:
        // Up to 41 ticks, about two seconds at 20 ticks a second, unless a key cuts it short.
        if(++tickcount > 40 || GameCanvas.getKeys() != 0)gamestate = Data.PLAY;
        break;

      case Data.PLAY:
        return play();

      case Data.COMPLETE_LEVEL:
        // True only on the state's first tick, because setState zeroes tickcount, so the bonus is
        // added once. Level index 2 with 45 seconds left gives 300 + 450.
        if(tickcount++ == 0)
        {
          levelbonus = (Data.level + 1) * 100;
          timebonus = time * 10;
          Data.score += levelbonus + timebonus;
          raiseBestLevel();
        }
        if(tickcount > 60)
        {
          // The level moves on only after 61 ticks, just as 3 is returned.
          Data.level++;
          return 3;
        }
        break;

      case Data.COMPLETE_LEVEL_WAIT:
        gamestate = Data.INIT_LEVEL;
        break;

      case Data.COMPLETE_TIMEATTACK:
        if(tickcount++ == 0)
        {
          // The time used is the time allowed minus the time left: 120 allowed with 80 left
          // records 40.
          TileWorld.hisc.checkTime(twl.time - time, Data.level);
          raiseBestLevel();
        }
        if(tickcount > 60)return 1;
        break;

      case Data.GAME_OVER:
      case Data.COMPLETE_GAME:
        // The high score table takes a 1-based level, so index 1 is stored as 2.
        if(tickcount++ == 0)TileWorld.hisc.insert(Data.score, Data.level + 1);
        if(tickcount > 60)return 4;
        break;

      case Data.COMPLETE_GAME_WAIT:
        return 1;

      case Data.RESUME:
        gamestate = pausedstate;
        break;
    }
    return 0;
  }

  private void initLevel()
  {
    if(!twl.load(Data.level, true))
    {
      Data.level--;  // the game is ranked and shown at the last level, not one past it
      setState(Data.COMPLETE_GAME);
      return;
    }
    // Occupants are cleared before blocks and creatures claim their cells for the new level.
    for(int i=0;i<1024;i++)colldata[i] = 0;
    inventory.removeAllItems();
    for(int i=0;i<Data.MAX_BLOCKS;i++)
    {
      Data.blocks[i].init();
      // The 0x80 bit marks a block in colldata, which onSwitch tests; creatures use 0x40 | n.
      Data.blocks[i].index = (byte)(0x80 | i);
    }
    for(int i=0;i<Data.MAX_SPECIAL;i++)Data.vfx[i].count = 0;

    man = new MainMan();
    man.init();
    Data.numcreatures = 0;
    // start cells: 64 the man, 64 + 4 * type + facing a creature; they become floor
    for(int i=0;i<1024;i++)
    {
      int c = leveldata[i];
      // The array holds signed bytes, so values above 127 read as negative and are skipped here
      // too.
      if(c < 64)continue;
      leveldata[i] = 0;
      if(c == 64)
      {
        // Cell index to pixels, 24 per cell: index 70 is column 6, row 2, so (144, 48).
        man.setSafePos((i & 31) * 24, (i >> 5) * 24);
        continue;
      }
      // Type is (c - 64) >> 2 and facing is c & 3: 71 gives type 1, facing left.
      Creature cr = new Creature((c - 64) >> 2);
      cr.xpos = (i & 31) * 24;
      cr.ypos = (i >> 5) * 24;
      cr.direction = facing[c & 3];
      cr.index = (byte)(0x40 | Data.numcreatures);
      cr.loadImages();
      cr.claimCell();
      Data.creatures[Data.numcreatures++] = cr;
    }
    man.chipcount = twl.chips;
    clocks = 0;
    freezecount = 0;
    time = twl.time;
    // Otherwise a key still held from the menu would end GET_READY at once.
    GameCanvas.resetKeys();
    setState(Data.GET_READY);
  }

  // facing 0 up, 1 right, 2 down, 3 left as direction bits
  private static final int[] facing = {4, 2, 8, 1};

  private int play()
  {
    int keys = GameCanvas.getKeys();
    // Pause is reported before anything moves this tick.
    if(0 != (keys & (GameCanvas.KEY_SOFT1 | GameCanvas.KEY_SOFT2)))return 2;

    int dir = keys & 15;
    // Only one direction key at a time counts, and only while the man stands on a cell in the
    // normal state.
    if((dir == 1 || dir == 2 || dir == 4 || dir == 8) && man.state == Entity.STATE_NORMAL && man.movecount == 0)
      man.setNewDir(dir);

    man.move(this);
    for(int i=0;i<Data.MAX_BLOCKS;i++)Data.blocks[i].move(this);
    for(int i=0;i<Data.numcreatures;i++)Data.creatures[i].move(this);
    for(int i=0;i<Data.MAX_SPECIAL;i++)Data.vfx[i].move(this);

    // a clock stills the creatures for five seconds
    if(man.clockscollected != clocks)
    {
      clocks = man.clockscollected;
      // A new clock restarts the full 100 ticks; it does not add to what is left.
      freezecount = 100;
    }
    else if(freezecount > 0)freezecount--;

    // 20 ticks make a second; tickcount starts from zero on entering PLAY.
    if(++tickcount >= 20)
    {
      tickcount = 0;
      if(time > 0 && !GameCanvas.cheatTime)time--;
    }
    // This check runs every tick, so timeup is called on each tick while time stays at zero.
    if(time == 0)man.timeup();

    if(GameCanvas.cheatSkip)
    {
      GameCanvas.cheatSkip = false;
      man.state = Entity.STATE_LEVELDONE;
    }

    if(man.state == Entity.STATE_LEVELDONE)
    {
      setState(Data.gamemode == 0 ? Data.COMPLETE_LEVEL : Data.COMPLETE_TIMEATTACK);
    }
    else if(man.state == Entity.STATE_LOSELIFE)
    {
      audio.startFX(Audio.SFX_LOSELIFE);
      // In time attack a loss costs no life; the whole level loads again.
      if(Data.gamemode != 0)
      {
        setState(Data.INIT_LEVEL);
        return 0;
      }
      if(!GameCanvas.cheatLives)Data.lives--;
      if(Data.lives > 0)
      {
        // Only the man and the time are reset; blocks and creatures keep where they are.
        man.init();
        man.resetSafePosition();
        time = twl.time;
      }
      else setState(Data.GAME_OVER);
    }
    return 0;
  }

  /**
   * Every state change zeroes tickcount, which the state counters and the seconds count rely on.
   */
  private void setState(int state)
  {
    gamestate = state;
    tickcount = 0;
  }

  // the level after this one is open in the chooser
  private void raiseBestLevel()
  {
    // Level is 0-based and bestlevel is 1-based, so finishing index 2 opens level 4. With 6
    // levels, finishing the last gives 7, kept at 6.
    int next = Data.level + 2;
    if(next > Data.levelcount)next = Data.levelcount;
    if(next > Data.bestlevel)
    {
      Data.bestlevel = next;
      Data.saveBestLevel();
    }
  }

  public void pause()
  {
    // A second pause keeps the first saved state, so RESUME never returns to PAUSE.
    if(gamestate != Data.PAUSE)pausedstate = gamestate;
    gamestate = Data.PAUSE;
  }

  /**
   * @param state RESUME goes on where the game was paused, INIT_LEVEL starts the level again
   */
  public void resume(int state)
  {
    gamestate = state;
    // The key that closed the menu must not be read as a move or a pause.
    GameCanvas.resetKeys();
  }

  public int getMapCell(int x, int y)
  {
    return twl.getMapCell(y * 32 + x);
  }

  public void replaceMapCell(int x, int y, int tile)
  {
    leveldata[y * 32 + x] = (byte)tile;
  }

  public boolean isBlockOnSwitch(int x, int y)
  {
    return onSwitch(x, y, false);
  }

  public boolean isManOnSwitch(int x, int y)
  {
    return onSwitch(x, y, true);
  }

  // is a button linked to the trap at (x, y) held down by the man, or else by a block
  private boolean onSwitch(int x, int y, boolean byman)
  {
    for(int i=0;i<twl.buttoncount;i++)
    {
      // Each button links cell (x1, y1) to the trap at (x2, y2).
      if(twl.buttonx2[i] != x || twl.buttony2[i] != y)continue;
      int bx = twl.buttonx1[i], by = twl.buttony1[i];
      // The man counts by the cell his pixel position divides into; a block counts by its 0x80
      // mark in the button's cell.
      if(byman ? (man.xpos / 24 == bx && man.ypos / 24 == by) : 0 != (colldata[by * 32 + bx] & 0x80))
        return true;
    }
    return false;
  }

  public void switchGreenDoors()
  {
    for(int i=0;i<twl.tokencount;i++)
    {
      byte b = twl.token1[i];
      // Swapping the two arrays toggles the doors; a second call puts them back.
      twl.token1[i] = twl.token2[i];
      twl.token2[i] = b;
    }
  }

  /**
   * @return the direction toward the man along the axis where he is further, then the other one
   * in the next nibble; 0 where he is level
   */
  public int trackChip(int x, int y)
  {
    int dx = man.xpos / 24 - x;
    int dy = man.ypos / 24 - y;
    int h = dx < 0 ? 1 : (dx > 0 ? 2 : 0);
    int v = dy < 0 ? 4 : (dy > 0 ? 8 : 0);
    // When |dx| equals |dy| the vertical move comes first. dx = -3, dy = 1 gives 1 | 8 << 4 =
    // 0x81.
    if(Math.abs(dx) > Math.abs(dy))return h | v << 4;
    return v | h << 4;
  }

  public void draw(Graphics g)
  {
    // There is nothing to draw until initLevel has made the man.
    if(null == man)return;
    // the view origin in whole cells, the man near its centre, inside the map
    int cx = Math.min(Math.max(man.xpos / 24 - 3, 0), Data.MAP_SIZE - Data.CELLS_DISPLAYED);
    int cy = Math.min(Math.max(man.ypos / 24 - 3, 0), Data.MAP_SIZE - Data.CELLS_DISPLAYED);
    scrollx = cx * 24;
    scrolly = cy * 24;

    Image tiles = Data.static_images[Data.IMG_TILES];
    for(int y=0;y<Data.CELLS_DISPLAYED;y++)
    {
      for(int x=0;x<Data.CELLS_DISPLAYED;x++)
      {
        int t = getMapCell(cx + x, cy + y);
        // A tile number out of range is drawn as tile 0.
        if(t < 0 || t >= Data.MAX_TILES)t = 0;
        // The clip shows only this cell's part of the tile sheet, which is shifted by the tile's
        // offsets.
        g.setClip(x * 24, y * 24, 24, 24);
        g.drawImage(tiles, x * 24 - Data.tileoffsetsx[t], y * 24 - Data.tileoffsetsy[t], Graphics.LEFT | Graphics.TOP);
      }
    }
    for(int i=0;i<Data.MAX_BLOCKS;i++)
    {
      if(Data.blocks[i].active)drawEntity(g, Data.blocks[i]);
    }
    for(int i=0;i<Data.numcreatures;i++)drawEntity(g, Data.creatures[i]);
    drawEntity(g, man);
    for(int i=0;i<Data.MAX_SPECIAL;i++)drawEntity(g, Data.vfx[i]);

    // the panel covers whatever sprite passed the view's edge
    GameCanvas.resetClip(g);
    g.setColor(0);
    g.fillRect(Data.PIXELS_DISPLAYED, 0, TileWorld.canvasWidth, TileWorld.canvasHeight);
    g.fillRect(0, Data.PIXELS_DISPLAYED, TileWorld.canvasWidth, TileWorld.canvasHeight);
    g.drawImage(imgpanel, 0, 169, Graphics.LEFT | Graphics.TOP);
    g.setFont(Frontend.smallFont);
    g.setColor(0xFFFFFF);
    // Lines sit one pixel closer than the font height so four fit on the panel.
    int h = Frontend.smallFont.getHeight() - 1;
    g.drawString(Data.getText(Data.TXT_LVL) + " " + (Data.level + 1), 4, 170, Graphics.LEFT | Graphics.TOP);
    g.drawString(Data.getText(Data.TXT_CHIPS) + " " + man.chipcount, 4, 170 + h, Graphics.LEFT | Graphics.TOP);
    g.drawString(Data.getText(Data.TXT_TIME) + " " + time, 4, 170 + 2 * h, Graphics.LEFT | Graphics.TOP);
    if(Data.gamemode == 0)
      g.drawString(Data.getText(Data.TXT_LIVES) + " " + Data.lives, 4, 170 + 3 * h, Graphics.LEFT | Graphics.TOP);
    inventory.draw(g);

    // The message box is drawn across the view with no cell clip left over.
    GameCanvas.resetClip(g);
    switch(gamestate)
    {
      case Data.GET_READY:
        drawMessage(g, new String[] {Data.getText(Data.TXT_LEVEL) + " " + (Data.level + 1),
                                     Data.getText(Data.TXT_CHIPS) + " " + twl.chips,
                                     Data.getText(Data.TXT_TIME) + " " + twl.time});
        break;
      case Data.COMPLETE_LEVEL:
        drawMessage(g, new String[] {Data.getText(Data.TXT_LEVELCOMPLETE),
                                     Data.getText(Data.TXT_TIMEBONUS) + " " + timebonus,
                                     Data.getText(Data.TXT_LEVELBONUS) + " " + levelbonus,
                                     Data.getText(Data.TXT_LEVELSCORE) + " " + (timebonus + levelbonus),
                                     Data.getText(Data.TXT_TOTALSCORE) + " " + Data.score});
        break;
      case Data.COMPLETE_TIMEATTACK:
        drawMessage(g, new String[] {Data.getText(Data.TXT_LEVELCOMPLETE),
                                     Data.getText(Data.TXT_LEVELTIME) + " " + (twl.time - time)});
        break;
      case Data.GAME_OVER:
        drawMessage(g, new String[] {Data.getText(Data.TXT_GAMEOVER)});
        break;
      case Data.COMPLETE_GAME:
        drawMessage(g, new String[] {Data.getText(Data.TXT_GAMECOMPLETE)});
        break;
    }
  }

  private void drawEntity(Graphics g, Entity e)
  {
    e.setSpritePos(scrollx, scrolly);
    e.draw(g);
  }

  // lines in a dark box in the middle of the view
  private void drawMessage(Graphics g, String[] lines)
  {
    int h = Frontend.smallFont.getHeight();
    // The box is centred vertically in the view: (view height - lines * h) / 2.
    int y = (Data.PIXELS_DISPLAYED - lines.length * h) >> 1;
    g.setColor(0);
    g.fillRect(4, y - 4, Data.PIXELS_DISPLAYED - 8, lines.length * h + 8);
    g.setColor(0xFFFFFF);
    for(int i=0;i<lines.length;i++)
      g.drawString(lines[i], Data.PIXELS_DISPLAYED >> 1, y + i * h, Graphics.HCENTER | Graphics.TOP);
  }
}
