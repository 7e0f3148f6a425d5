/*
 * Holds the game's shared static state: image slots, entity arrays, map and tile sizes, game-state
 * codes and text indices, plus the saved settings and records. init must run first, since it
 * builds the tile offset tables and the background image, creates the record store wrapper mp that
 * every load and save uses, and reads the best level. getText maps text indices into Util.strings,
 * while loadText parses a length-prefixed string table. Saved values sit in one flat list of
 * strings, each block written as tag, values, tag. Each load or save passes its values through the
 * static sa array, then clears it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class Data
{
  public static final byte IMG_TILES  = 0;  // main tiles.png
  public static final byte IMG_LOGO   = 1;  // logo image
  public static final byte IMG_MENUBLX = 2;
  public static final byte IMG_ARROW  = 3;
  public static final byte IMG_UD     = 4;
  public static final byte IMG_ICONS  = 5;
  public static final byte IMG_SB     = 6;

  /**
   * Paths are indexed by the IMG_ constants above, so their order must match those values.
   */
  static final String[] static_gfx_names =
  {"/tiles.png", "/l.png", "/mb.png", "/a.png", 
   "/ud.png", "/i", "/sb.png",
  };
  
  public static Image[] static_images; // don't preallocate
  
  public static Image imgbkgrd;

  public static int language;

  public static final int MAP_SIZE          = 32;
  public static final int CELLS_DISPLAYED   = 7;
  public static final int TILE_SIZE         = 24;
  public static final int MOVE_AMOUNT       = 6;
  public static final int MAN_FRAMES        = 8;
  public static final int PIXELS_DISPLAYED  = CELLS_DISPLAYED * TILE_SIZE; // = 7*24
  /**
   * One tile offset entry exists per tile index, so init sizes both offset tables with this value.
   */
  public static final int MAX_TILES         = 64;
  
  // game states
  public static final char START                =  1;
  /**
   * Game-state codes run from 1 to 14, each one more than the last.
   */
  public static final char INIT_LEVEL           =  2;
  public static final char GET_READY            =  3;
  public static final char PLAY                 =  4;
  public static final char COMPLETE_LEVEL       =  5;
  public static final char COMPLETE_LEVEL_WAIT  =  6;
  public static final char COMPLETE_GAME        =  7;
  public static final char COMPLETE_GAME_WAIT   =  8;
  public static final char COMPLETE_TIMEATTACK  =  9;
  public static final char GAME_OVER            = 10;
  public static final char GAME_OVER_WAIT       = 11;
  public static final char PAUSE                = 12;
  public static final char ERROR                = 13;
  public static final char RESUME               = 14;
  
  public static final char MAX_BLOCKS = 8;
  /**
   * MAX_BLOCKS (8) fixes the number of block slots.
   */
  public static Dirtblock[] blocks = new Dirtblock[MAX_BLOCKS];

  /**
   * Creature code loops over the first numcreatures entries of creatures, for example to reverse
   * tanks, so this count must not exceed the array length.
   */
  public static int numcreatures;
  public static Creature[] creatures;

  public static int numentities;
  public static Entity[] entities;

  // visual fx stuff
  public static final char MAX_SPECIAL = 3;
  /**
   * There are three effect slots, set by MAX_SPECIAL.
   */
  public static VisualFx[] vfx = new VisualFx[MAX_SPECIAL];

  // depending on world viewpos, we need to add these offsets for the tiles on the extreme RHS
  public static int[] tileoffsetsx;
  public static int[] tileoffsetsy;

  // Text strings
  public static final int TXT_GAMENAME     =  0; 
  /**
   * Each index is the previous one plus one, so adding or removing a constant shifts every later
   * index, and all of them must stay in step with the string table order. For example,
   * TXT_GAMENAME (0) is read from Util.strings[2] because getText adds 2.
   */
  public static final int TXT_LEVELCOMPLETE = TXT_GAMENAME + 1;
  public static final int TXT_GAMECOMPLETE = TXT_LEVELCOMPLETE + 1;
  public static final int TXT_TIMEBONUS = TXT_GAMECOMPLETE + 1;
  public static final int TXT_LEVELBONUS = TXT_TIMEBONUS + 1;
  public static final int TXT_LEVELSCORE = TXT_LEVELBONUS + 1;
  public static final int TXT_TOTALSCORE = TXT_LEVELSCORE + 1;
  // end of game goodbye
  public static final int TXT_GAMEOVER     = TXT_TOTALSCORE + 1; 
   // main menu
  public static final int TXT_PLAY        = TXT_GAMEOVER + 1;
  public static final int TXT_HELP        = TXT_PLAY + 1;
  public static final int TXT_OPTIONS     = TXT_HELP + 1;
  public static final int TXT_EXIT        = TXT_OPTIONS + 1;
  // play game menu
  public static final int TXT_ARCADE      = TXT_EXIT + 1;
  public static final int TXT_TIMEATTACK  = TXT_ARCADE + 1;
  // when starting arcade
  public static final int TXT_NEW         = TXT_TIMEATTACK + 1;
  public static final int TXT_LOAD        = TXT_NEW + 1;
  // when loading or starting time attack
  public static final int TXT_CHOOSELEVEL = TXT_LOAD + 1;
  // options menu
  public static final int TXT_SOUNDONOFF       = TXT_CHOOSELEVEL + 1;
  /**
   * getText picks one of these two when asked for TXT_SOUNDONOFF.
   */
  public static final int TXT_SOUNDON       = TXT_SOUNDONOFF + 1;
  public static final int TXT_SOUNDOFF       = TXT_SOUNDON + 1;
  public static final int TXT_RANKINGS     = TXT_SOUNDOFF + 1;
  public static final int TXT_ABOUT        = TXT_RANKINGS + 1;
  // generic buttons
  public static final int TXT_OK      = TXT_ABOUT + 1;
  public static final int TXT_CANCEL  = TXT_OK + 1;
  public static final int TXT_CONTINUE = TXT_CANCEL + 1;
  public static final int TXT_RETRY = TXT_CONTINUE + 1;
  public static final int TXT_QUIT = TXT_RETRY + 1;
  public static final int TXT_SAVEQUIT = TXT_QUIT + 1;

  public static final int TXT_SAVED = TXT_SAVEQUIT + 1;

  public static final int TXT_TONY_UNUSED = TXT_SAVED + 1;
  public static final int TXT_ARTIST_UNUSED = TXT_TONY_UNUSED + 1;
  public static final int TXT_PAUL_UNUSED = TXT_ARTIST_UNUSED + 1;
 
  // rankings
  public static final int TXT_TOP3SCORES   = TXT_PAUL_UNUSED + 1;
  // empty entries (nothing!)
  public static final int TXT_BLANK        = TXT_TOP3SCORES + 1;
  // timeattack mode
  public static final int TXT_LEVEL = TXT_BLANK + 1;
  // timeattack mode
  public static final int TXT_LEVELTIME = TXT_LEVEL + 1;
  // about menu
  public static final int TXT_ABOUT1 = TXT_LEVELTIME + 1;
  public static final int TXT_ABOUT2 = TXT_ABOUT1 + 1;
  public static final int TXT_ABOUT3 = TXT_ABOUT2 + 1;
  public static final int TXT_ABOUT4 = TXT_ABOUT3 + 1;
  // help menu
  public static final int TXT_HELP1 = TXT_ABOUT4 + 1;
  
  public static final int TXT_TILE1 = TXT_HELP1 + 1;
  public static final int TXT_TILE2 = TXT_TILE1 + 1;
  public static final int TXT_TILE3 = TXT_TILE2 + 1;
  public static final int TXT_TILE4 = TXT_TILE3 + 1;
  public static final int TXT_TILE5 = TXT_TILE4 + 1;
  public static final int TXT_TILE6= TXT_TILE5 + 1;
  public static final int TXT_TILE7 = TXT_TILE6 + 1;
  public static final int TXT_TILE8 = TXT_TILE7 + 1;
  public static final int TXT_TILE9 = TXT_TILE8 + 1;
  public static final int TXT_TILE10 = TXT_TILE9 + 1;
  public static final int TXT_TILE11 = TXT_TILE10 + 1;
  public static final int TXT_TILE12 = TXT_TILE11 + 1;
  public static final int TXT_TILE13 = TXT_TILE12 + 1;
  public static final int TXT_TILE14 = TXT_TILE13 + 1;
  public static final int TXT_TILE15 = TXT_TILE14 + 1;
  public static final int TXT_TILE16 = TXT_TILE15 + 1;
  public static final int TXT_TILE17 = TXT_TILE16 + 1;
  public static final int TXT_TILE18 = TXT_TILE17 + 1;
  public static final int TXT_TILE19 = TXT_TILE18 + 1;
  public static final int TXT_TILE20 = TXT_TILE19 + 1;
  public static final int TXT_TILE21 = TXT_TILE20 + 1;
  public static final int TXT_TILE22 = TXT_TILE21 + 1;
  public static final int TXT_TILE23 = TXT_TILE22 + 1;
  public static final int TXT_TILE24 = TXT_TILE23 + 1;
  public static final int TXT_TILE25 = TXT_TILE24 + 1;
  public static final int TXT_TILE26 = TXT_TILE25 + 1;
  public static final int TXT_TILE27 = TXT_TILE26 + 1;
  public static final int TXT_TILE28 = TXT_TILE27 + 1;
  public static final int TXT_TILE29 = TXT_TILE28 + 1;
  public static final int TXT_TILE30 = TXT_TILE29 + 1;
  public static final int TXT_TILE31 = TXT_TILE30 + 1;
  // start game info
  public static final int TXT_BETWEEN    = TXT_TILE31 + 1;
  public static final int TXT_LIVES      = TXT_BETWEEN + 1;
  public static final int TXT_TIME       = TXT_LIVES + 1;
  public static final int TXT_CHIPS      = TXT_TIME + 1;
  public static final int TXT_LOADING    = TXT_CHIPS + 1;
  public static final int TXT_WAIT       = TXT_LOADING + 1;
  public static final int TXT_HELP2 = TXT_WAIT + 1;
  
  public static final int TXT_LANGUAGE = TXT_HELP2 +1;
  public static final int TXT_ENGLISH = TXT_LANGUAGE + 1;
  public static final int TXT_FRENCH = TXT_ENGLISH + 1;
  public static final int TXT_ITALIAN = TXT_FRENCH + 1;
  public static final int TXT_GERMAN = TXT_ITALIAN + 1;
  public static final int TXT_SPANISH = TXT_GERMAN + 1;
  public static final int TXT_SAVE = TXT_SPANISH + 1;
  
  public static final int TXT_LVL = TXT_SAVE + 1;

private static boolean initdone = false;

  // one-time setup
  public static void init()
  {
    // The initdone guard makes repeated calls do nothing after the first.
    if(!initdone)
    {
      tileoffsetsx = new int[MAX_TILES];
      tileoffsetsy = new int[MAX_TILES];

      for(int i=0;i<MAX_TILES;i++)
      {
        // Tiles are laid out as columns of eight, with the row taken from the low three bits and
        // the column from i/8. Tile 13, for example, gets y = 5*24 = 120 and x = 1*24 = 24.
        tileoffsetsy[i] = (i & 7) * 24;  // 24 is tile size
        tileoffsetsx[i] = (i / 8) * 24;
      }
      // these are used to copy across the viewpos - their offsets have to be corrected otherwise they get copied over the top of the viewpos
      tileoffsetsx[60]-=24;
      // For tile 60 the x offset is (60/8)*24 = 168, which these lines reduce to 144, as they do
      // for tiles 61 to 63.
      tileoffsetsx[61]-=24;
      tileoffsetsx[62]-=24;
      tileoffsetsx[63]-=24;

      // The background image is 216 by 240 pixels.
      imgbkgrd   =  Image.createImage(36*6, 40*6);
      // mp must exist before loadBestLevel, because loadArray opens the record store through it.
      mp = new MobilePersistence(gamename);
      loadBestLevel();
      initdone = true;
    }
  }

  public static String getText(int idx)
  {
    if(idx == TXT_SOUNDONOFF)
    {
      // The on/off entry is swapped for the label that matches the current Audio.on state.
      idx = Audio.on ? TXT_SOUNDON : TXT_SOUNDOFF;
    }
    // Two strings come before text index 0 in Util.strings. An index at or past the end returns a
    // placeholder instead of throwing.
    idx += 2; // add in offset
    if(idx >= Util.strings.length)return "INVALID INDEX";
    return Util.strings[idx];
  }

  // little-endian 16-bit value
  private static short getShort(byte[] b, int i)
  {
    // The value is little-endian, so bytes {0x34, 0x12} give 0x1234. The cast to short makes
    // values of 0x8000 and above negative.
    int val = (b[i+1] & 0xff) << 8;
    val += b[i] & 0xff;

    return (short) val;
  }

  public static String[] textstrings;

  public static int debugvalue;

  public static int gamemode;

  public static int level;

  public static void loadText(DataInputStream dis)
  {
    byte[] temp = new byte[12];
    try
    {
      // The 8-byte header holds the total size at bytes 4 and 5 and the string count at bytes 6
      // and 7.
      dis.read(temp, 0, 8);

      int size = getShort(temp, 4);
      int count = getShort(temp, 6);
      // The buffer covers the whole file, and its first 8 bytes stay unused, so the offsets in the
      // loop equal the file offsets.
      byte[] all = new byte[size];
      textstrings = new String[count];
      dis.readFully(all, 8, size-8);
      int k=0;
      int j;
      for(int i=8;i<size && k < count;)
      {
        // length is one byte, or two if the top bit is set
        j = all[i++] & 0xFF;
        // A length with the top bit set takes two bytes: 0x81 0x05 gives (1 << 8) + 5 = 261.
        if(j >= 128)
        {
          j &= 127;
          j <<= 8;
          j += all[i++] & 0xFF;
        }
        textstrings[k++] = new String(all, i, j);
        i+=j;
      }
    }
    catch(Exception e)
    {
      // After a failure, textstrings may be null or only partly filled.
      System.out.println(e.toString());
    }
  }

  public static String getHexValue(int val)
  {
    char[] array = new char[8];
    int k,l;
    // The digit count depends on size: 2 digits up to 255, 4 up to 65535, otherwise 8, with l as
    // the shift of the top nibble. For example, 0x1A3 gives "01A3". Negative values have high bits
    // set, so they always take 8 digits.
    if((val & ~255) == 0)
    {
      k=2;l=4;
    }
    else if((val & ~65535) == 0)
    {
      k=4;l=12;
    }
    else
    {
      k=8;l=28;
    }
    for(int i=0;i<k;i++)
    {
      int j = (val >> l) & 15;
      l-=4;
      if(j>9)
      {
        // Adding 'A' - 10 maps the nibbles 10 to 15 onto the letters A to F.
        j+=('A'-10);
      }
      else j += '0';
      array[i] = (char)j;
    }
    return new String(array, 0, k);
  }

  // #############################
  // Persistent data
  // #############################

  public static int lives = 3;
  public static int score;
  public static int levelcount;
  public static int bestlevel;
  public static final String gamename = "TW";

  

  /**
   * These strings are the block tags that loadArray and saveArray search for in the stored list.
   */
  private static final String arcsave = "ArcSave"; // save arcadegame
  private static final String besttim = "BestTimes";  // fastest times
  private static final String hiscore = "HighScores";
  private static final String bestlev = "BestLevel";  // current best level no.
  private static final String sound   = "Sound";
  private static final String lang = "Language";
    
  private static String[] sa;
  
  private static MobilePersistence mp;

  private static int intFromString(String s, int dflt)
  {
    int retval;
    // A missing or non-numeric value gives dflt. Blank entries from loadArray fail parsing, so
    // they also fall back to dflt.
    if(null==s)
    {
      retval = dflt;
    }
    else
    {
      try
      {
        retval = Integer.valueOf(s);
      }
      catch(NumberFormatException e)
      {
        retval = dflt;
      }
    }
    return retval;
  }

  public static void loadArcade()
  {
    // loadArray always fills sa with exactly the requested number of entries, so indexes 0 to 2
    // are always present.
    loadArray(3, arcsave);
    level = intFromString(sa[0], 0);
    lives = intFromString(sa[1], 3);
    score = intFromString(sa[2], 0);
    sa = null;
  }

  public static void saveArcade()
  {
    sa = new String[3];
    sa[0] = ""+ level;
    sa[1] = ""+ lives;
    sa[2] = ""+ score;
    saveArray(3, arcsave);
    sa = null;
  }

  public static void loadBestLevel()
  {
    loadArray(1, bestlev);
    bestlevel = intFromString(sa[0], 5);
    // The best level defaults to 5 when nothing is stored, and it is never allowed below 5.
    if(bestlevel < 5)bestlevel = 5;
    sa = null;
  }

  public static void saveBestLevel()
  {
    sa = new String[1];
    sa[0] = ""+ bestlevel;
    saveArray(1, bestlev);
    sa = null;
  }

  public static void loadHighScores(int[] scores, int[] levels, int count)
  {
    // Scores and levels are stored interleaved as pairs, taking 2*count strings. Missing pairs
    // default to a score of 1000 and a level of 1.
    loadArray(count<<1, hiscore);
    int j=0;
    for(int i=0;i<count;i++)
    {
      scores[i] = intFromString(sa[j++], 1000 );
      levels[i] = intFromString(sa[j++], 1);
    }
    sa = null;
  }

  public static void saveHighScores(int[] scores, int[] levels, int count)
  {
    sa = new String[count<<1];
    int j = 0;
    for(int i=0;i<count;i++)
    {
      sa[j++] = ""+scores[i];
      sa[j++] = ""+levels[i];
    }
    saveArray(count<<1, hiscore);
    sa = null;
  }

  public static void loadTimes(int[] times, int count)
  {
    loadArray(count, besttim);
    for(int i=0;i<count;i++)
    {
      if(i < sa.length)
      {
        // A missing time defaults to 999.
        times[i] = intFromString(sa[i], 999);
      }
      else times[i] = 999;
    }
    sa = null;
  }

  public static void saveTimes(int[] times, int count)
  {
    sa = new String[count];
    for(int i=0;i<count;i++)sa[i] = ""+times[i];
    saveArray(count, besttim);
    sa = null;
  }

  public static void loadSound()
  {
    loadArray(1, sound);
    if(0 < sa.length)
    {
      // A stored "0" turns sound off. Any other number, or a missing value (which defaults to 1),
      // leaves it on.
      Audio.on = 0 != intFromString(sa[0], 1);
    }
    else Audio.on = true;
    Game.audio.onOff(Audio.on);
    sa = null;
  }

  public static void saveSound()
  {
    sa = new String[1];
    if(Audio.on)sa[0] = "1";
    else sa[0] = "0";
    saveArray(1, sound);
    sa = null;
  }

  public static void loadLang()
  {
    loadArray(1, lang);
    if(0 < sa.length)
    {
      // The language defaults to 1 when nothing is stored or the value does not parse.
      language = intFromString(sa[0], 1);
    }
    else language = 1;
  }

  public static void saveLang()
  {
    sa = new String[1];
    sa[0] = ""+ language;
    saveArray(1, lang);
  }
  
  public static void loadArray(int size, String strTag)
  {
    // Values are read from the first entry equal to the tag and copied size entries onward.
    // Entries past the end of the list, or all of them when the tag is absent, become "". For
    // example, {"Sound", "0", "Sound"} with size 1 gives sa = {"0"}.
    mp.openRMS();
    String[] vars = mp.readRMSintoStringArray();
    mp.closeRMS();
    int i;
    for(i=0;i<vars.length;i++)
    {
      if(vars[i].equals(strTag))break;
    }
    sa = new String[size];
    if(i<vars.length)
    {
      for(int j=0;j<size;j++)
      {
        if((i+j+1)<vars.length)
        {
          sa[j] = vars[i+j+1];
        }
        else sa[j] = "";
      }
    }
    else for(int j=0;j<size;j++)sa[j]= "";
  }

  public static void saveArray(int size, String strTag)
  {
    mp.openRMS();
    String[] vars = mp.readRMSintoStringArray();
    int i;
    for(i=0;i<vars.length;i++)
    {
      if(vars[i].equals(strTag))break;
    }
    // An existing block is reused only when the closing tag sits exactly size+1 entries after the
    // opening one. With the tag at 4 and size 3, it must be at 8. Otherwise i is set to
    // vars.length and a new block is appended.
    if(i<vars.length)
    {
      // check for the closing tag
      if(i+size+1<vars.length)
      {
        if(!vars[i+size+1].equals(strTag))i = vars.length;
      }
      else i = vars.length;
    }
    if(i<vars.length)
    {
      // we've got all the strings to store - just update the vars at the right points:
      for(int j=0;j<size;j++)
      {
        if((i+j+1)<vars.length)
        {
          vars[i+j+1] = sa[j];
        }
      }
      mp.closeRMS();
      // Values are changed in place in vars, so the store is deleted and every entry is written
      // back in its original order.
      mp.deleteRMS();
      mp.openRMS();
      for(i=0;i<vars.length;i++)
      {
        mp.writeRMS(vars[i]);
      }
    }
    else // we haven't got all the strings, so write the missing ones
    {
      // The store is still open from the first openRMS above. The new block goes after the
      // existing records as the tag, then size values, then the tag again.
      mp.writeRMS(strTag);
      for(int j=0;j<size;j++)
      {
        mp.writeRMS(sa[j]);
      }
      mp.writeRMS(strTag);
    }
    mp.closeRMS();
  }
}
