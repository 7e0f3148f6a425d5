/*
 * Shows a full-screen language picker and then holds the game's translated text. keyPressed stores
 * the latest key, and processKeys reads it when an outer loop calls update, which starts a scroll
 * animation, reports select or exit, or repaints. Each paint draws the list around the selected
 * row and advances whichever scroll flag is set by one frame, changing the static languageIndex
 * when a scroll ends. On select, loadLanguage fills the static strings array from a resource, and
 * getText with the TXT_ constants reads it from anywhere.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Utility functions:
 * 1- Language strings & screens
 * 2- Shared memory
*/

public class Util extends Canvas{

  /**
   * Vertical position of the selected row, ten pixels above the screen's middle. lineGap is the
   * row spacing, and scrollStep is the pixel offset of the running scroll animation, reset to 0
   * once a row's worth has been covered.
   */
  public  int yCenterPos      = 0;   //language screen
  public  int lineGap         = 0;
  public  int scrollStep      = 0;

        /**
         * bracketWidth is the gap from each screen edge to the widest language name and sizes the
         * selection bracket. lineHeight is the font height and sets the bracket's height.
         */
        Font langScreenFont;
        int  bracketWidth     = 0;
        int  lineHeight       = 0;
        int  screenHeight     = 0;
        int  screenWidth      = 0;
  /**
   * Set while the canvas is hidden, so update neither draws nor reads keys.
   */
  public boolean suspended        = false;
  /**
   * Static so the choice is still readable after the picker closes. It indexes languageNames,
   * selectStrings and exitStrings alike, and it is the index passed to loadLanguage on select.
   */
  public static int languageIndex = 0;
  /**
   * Rows passed so far in a flick; the flick ends once this reaches one less than the number of
   * names.
   */
  public int flickScrollCount= 0;
  /**
   * scrollUp moves the list up so entry languageIndex + 1 becomes selected, and scrollDown does
   * the reverse. flickScrollDown runs from the first entry to the last, and flickScrollUp from the
   * last back to the first. processKeys sets one of them only when none is running.
   */
  public boolean scrollUp      = false;
  public boolean scrollDown    = false;
  public boolean flickScrollDown= false;
  public boolean flickScrollUp  = false;
  public final int KEY_NONE    = 0;
  /**
   * Each action accepts the game-action key the device maps for it plus a number key. They are
   * matched against lastKeyPressed, where KEY_NONE (0) means nothing is waiting.
   */
  public final int[] KEYS_UP;
  public final int[] KEYS_DOWN;
  public final int[] KEYS_SELECT;
  public final int[] KEYS_EXIT;
  //key polling
  public int lastKeyPressed    = KEY_NONE;

  /**
   * The dimensions are read after switching to full-screen mode so they cover the whole display.
   * languageNames is already filled here because instance field initializers run before the
   * constructor body.
   */
  Util(){
    setFullScreenMode(true);
    screenHeight = getHeight();
    screenWidth  = getWidth();
    //compute some things to make drawing the lang screen easier later
    lineGap          = 22;
    yCenterPos       = screenHeight / 2 - 10;
    int maxLangNameSize = 0;
    langScreenFont    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    for(int i = 0; i < languageNames.length; i++){
      int nameSize = langScreenFont.stringWidth(languageNames[i]);
      if(nameSize > maxLangNameSize)
        maxLangNameSize = nameSize;
    }
    // Example: a 176-pixel screen and a 70-pixel widest name give (176 - 70) / 2 = 53. paint's
    // outer bracket then starts at x 38 and is 176 - 2 * 38 = 100 pixels wide.
    bracketWidth     = (screenWidth - maxLangNameSize)/2;
    lineHeight       = langScreenFont.getHeight();

    // The arrays are built here because getKeyCode needs the canvas instance.
    KEYS_UP= new int[]{getKeyCode(Canvas.UP), Canvas.KEY_NUM2};
    KEYS_DOWN= new int[]{getKeyCode(Canvas.DOWN), Canvas.KEY_NUM8};
    KEYS_SELECT= 
      new int[]{GameCanvas.LEFT_SOFT_KEY, getKeyCode(Canvas.FIRE), Canvas.KEY_NUM5};
    KEYS_EXIT= new int[]{GameCanvas.RIGHT_SOFT_KEY};
  }

  /**
   * Draw language list
   * @param g Graphics
   */
  public void paint(Graphics g) {
    try {
      int langListTop = 0;

      g.setFont(langScreenFont);
      //fill screen
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      //draw selection brackets
      g.setColor(0xFFFFFF);
      // A white rounded rectangle with a black one drawn one pixel inside it leaves a one-pixel
      // white outline around the selected row.
      g.fillRoundRect(bracketWidth - 15, yCenterPos - 2, screenWidth - (2 * (bracketWidth - 15)), lineHeight + 2, 10, 10);
      g.setColor(0x000000);
      g.fillRoundRect(bracketWidth - 14, yCenterPos - 1, screenWidth - (2 * (bracketWidth - 14)), lineHeight, 10, 10);

      // Each frame shifts the list down by scrollStep and adds 4, so frames at offsets 0, 4, … 20
      // are drawn. On the paint where scrollStep reaches lineGap (22), the flag is cleared and the
      // index moved, and that frame is drawn by the still-list block below.
      if(scrollDown){
        if(scrollStep >= lineGap){ // scroll finished
          scrollStep = 0;
          scrollDown = false;
          languageIndex--;
        }
        else{ // do scroll animation
          langListTop = yCenterPos - (languageIndex * lineGap) + scrollStep;
          for(int i = 0; i < languageNames.length; i++){
            // Colours blend each row toward its new brightness: the selected row fades from 255,
            // the row above brightens from 167, the row two above brightens from 79, and the row
            // two below darkens from 79.
            if(i == languageIndex) g.setColor(255 - (4 * scrollStep), 255 - (4 * scrollStep), 255 - (4 * scrollStep));
            if((i - languageIndex) == -1) g.setColor(167 + (4 * scrollStep), 167 + (4 * scrollStep), 167 + (4 * scrollStep));
            if((i - languageIndex) == 1) g.setColor(167 - (4 * scrollStep), 167 - (4 * scrollStep), 167 - (4 * scrollStep));
            if((i - languageIndex) == -2) g.setColor(79 + (4 * scrollStep), 79 + (4 * scrollStep), 79 + (4 * scrollStep));
            if((i - languageIndex) == 2){
              // At scrollStep 20 this is 79 - 80 = -1, so it is clamped to 0.
              int colour = (79 - (4 * scrollStep));
              if(colour < 0) colour = 0;
              g.setColor(colour, colour, colour);
            }
            // Only rows within two places of languageIndex are drawn.
            if(Math.abs(i - languageIndex) <= 2) g.drawString(languageNames[i], screenWidth/2, langListTop + (i * lineGap), Graphics.TOP | Graphics.HCENTER);
          }
          scrollStep += 4;
        }
      }

      // Mirror of the block above: the list shifts up, the row below brightens, and languageIndex
      // is incremented when the scroll ends.
      if(scrollUp){
        if(scrollStep >= lineGap){ // scroll finished
          scrollStep = 0;
          scrollUp = false;
          languageIndex++;
        }
        else{ // do scroll animation
          langListTop = yCenterPos - (languageIndex * lineGap) - scrollStep;
          for(int i = 0; i < languageNames.length; i++){
            if(i == languageIndex) g.setColor(255 - (4 * scrollStep), 255 - (4 * scrollStep), 255 - (4 * scrollStep));
            if(i - languageIndex == 1) g.setColor(167 + (4 * scrollStep), 167 + (4 * scrollStep), 167 + (4 * scrollStep));
            if(i - languageIndex == -1) g.setColor(167 - (4 * scrollStep), 167 - (4 * scrollStep), 167 - (4 * scrollStep));
            if(i - languageIndex == 2) g.setColor(79 + (4 * scrollStep), 79 + (4 * scrollStep), 79 + (4 * scrollStep));
            if(i - languageIndex == -2){
              int colour = (79 - (4 * scrollStep));
              if(colour < 0) colour = 0;
              g.setColor(colour, colour, colour);
            }
            if(Math.abs(i - languageIndex) <= 2) g.drawString(languageNames[i], screenWidth/2, langListTop + (i * lineGap), Graphics.TOP | Graphics.HCENTER);
          }
          scrollStep += 4;
        }
      }

      // Set by pressing up on the first entry. The selection moves forward one row each time
      // scrollStep passes lineGap, and at 11 pixels a frame that takes two frames per row. With
      // five names it walks from index 0 to 4, counting four rows, then stops and pins
      // languageIndex to the last entry.
      if(flickScrollDown){
        if(flickScrollCount >= languageNames.length - 1){ // scroll finished
          flickScrollCount = 0;
          scrollStep = 0;
          flickScrollDown = false;
          languageIndex = languageNames.length - 1;
        }
        else{ // do scroll animation
          if(scrollStep >= lineGap){
            scrollStep = 0;
            languageIndex++;
            flickScrollCount++;
          }
          langListTop = yCenterPos - (languageIndex * lineGap) - scrollStep;
          for(int i = 0; i < languageNames.length; i++){
            if(i == languageIndex) g.setColor(255 - (4 * scrollStep), 255 - (4 * scrollStep), 255 - (4 * scrollStep));
            if(i - languageIndex == 1) g.setColor(167 + (4 * scrollStep), 167 + (4 * scrollStep), 167 + (4 * scrollStep));
            if(i - languageIndex == -1) g.setColor(167 - (4 * scrollStep), 167 - (4 * scrollStep), 167 - (4 * scrollStep));
            if(i - languageIndex == 2) g.setColor(79 + (4 * scrollStep), 79 + (4 * scrollStep), 79 + (4 * scrollStep));
            if(i - languageIndex == -2){
              int colour = (79 - (4 * scrollStep));
              if(colour < 0) colour = 0;
              g.setColor(colour, colour, colour);
            }
            if(Math.abs(i - languageIndex) <= 2) g.drawString(languageNames[i], screenWidth/2, langListTop + (i * lineGap), Graphics.TOP | Graphics.HCENTER);
          }
          scrollStep += 11;
        }
      }

      // Set by pressing down on the last entry; it makes the same walk backwards and ends pinned
      // at index 0.
      if(flickScrollUp){
        if(flickScrollCount >= languageNames.length - 1){ // scroll finished
          flickScrollCount = 0;
          scrollStep = 0;
          flickScrollUp = false;
          languageIndex = 0;
        }
        else{ // do scroll animation
          if(scrollStep >= lineGap){
            scrollStep = 0;
            languageIndex--;
            flickScrollCount++;
          }
          langListTop = yCenterPos - (languageIndex * lineGap) + scrollStep;
          for(int i = 0; i < languageNames.length; i++){
            if(i == languageIndex) g.setColor(255 - (4 * scrollStep), 255 - (4 * scrollStep), 255 - (4 * scrollStep));
            if(i - languageIndex == -1) g.setColor(167 + (4 * scrollStep), 167 + (4 * scrollStep), 167 + (4 * scrollStep));
            if(i - languageIndex == 1) g.setColor(167 - (4 * scrollStep), 167 - (4 * scrollStep), 167 - (4 * scrollStep));
            if(i - languageIndex == -2) g.setColor(79 + (4 * scrollStep), 79 + (4 * scrollStep), 79 + (4 * scrollStep));
            if(i - languageIndex == 2){
              int colour = (79 - (4 * scrollStep));
              if(colour < 0) colour = 0;
              g.setColor(colour, colour, colour);
            }
            if(Math.abs(i - languageIndex) <= 2) g.drawString(languageNames[i], screenWidth/2, langListTop + (i * lineGap), Graphics.TOP | Graphics.HCENTER);
          }
          scrollStep += 11;
        }
      }

      // 0xA7A7A7 (167) and 0x4F4F4F (79) are the values the scroll animations start from, so a
      // finished scroll does not jump in brightness.
      if(!scrollUp && !scrollDown && !flickScrollUp && !flickScrollDown){ // if no scrolling taking place draw entire screen
        langListTop = yCenterPos - (languageIndex * lineGap);
        for(int i = 0; i < languageNames.length; i++){
          if(i == languageIndex) g.setColor(0xFFFFFF);
          if(Math.abs(i - languageIndex) == 1) g.setColor(0xA7A7A7);
          if(Math.abs(i - languageIndex) == 2) g.setColor(0x4F4F4F);
          if(Math.abs(i - languageIndex) <= 2) g.drawString(languageNames[i], screenWidth/2, langListTop + (i * lineGap), Graphics.TOP | Graphics.HCENTER);
        }
      }

      drawMenuKeys(g);
      // An up chevron appears only when an entry exists above the selection, and a down chevron
      // only when one exists below it.
      if(languageIndex > 0){ // show up arrows
        g.setColor(0xFFFFFF);
        g.drawLine(screenWidth/2 - 5, 10,  screenWidth/2,  5);
        g.drawLine(screenWidth/2 - 5,  9,  screenWidth/2,  4);
        g.drawLine(screenWidth/2 + 5, 10,  screenWidth/2,  5);
        g.drawLine(screenWidth/2 + 5,  9,  screenWidth/2,  4);
      }
      if(languageIndex < languageNames.length - 1){ // show down arrows
        g.setColor(0xFFFFFF);
        g.drawLine(screenWidth/2 - 5,  screenHeight - 10,  screenWidth/2,  screenHeight - 5);
        g.drawLine(screenWidth/2 - 5,  screenHeight - 11,  screenWidth/2,  screenHeight - 6);
        g.drawLine(screenWidth/2 + 5,  screenHeight - 10,  screenWidth/2,  screenHeight - 5);
        g.drawLine(screenWidth/2 + 5,  screenHeight - 11,  screenWidth/2,  screenHeight - 6);
        }
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Draw translated soft key text
   * @param g Graphics
   */
  public void drawMenuKeys(Graphics g){
    g.setColor(0xFFFFFF);
    // Labels are shown in the language currently highlighted, so they change as the user scrolls.
    g.drawString(selectStrings[languageIndex], 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(exitStrings[languageIndex], screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Update polls keys etc.
   * @return int Value indicating whether to continue, exit or startGame
   */
  public int update(){
    // These codes match the literals 0, 1 and 2 that processKeys returns.
    final int CONTINUE= 0;
    final int START_GAME= 1;
    final int EXIT_GAME= 2;

    // While hidden, nothing is drawn and a pending key stays stored until the canvas is shown
    // again.
    if(suspended) return CONTINUE;

    // if animation up/down animation still in progress keep drawing
    if(scrollUp || scrollDown || flickScrollDown || flickScrollUp){
      drawScreen();
      return CONTINUE;
    }

    // if no key events have been detected obtain one
    switch(processKeys()){
      case CONTINUE:
        drawScreen();
        return CONTINUE;

      case START_GAME:
        // The text is loaded before START_GAME is returned, so getText already gives the chosen
        // language when the game starts.
        loadLanguage(languageIndex);
        return START_GAME;
        
      case EXIT_GAME:
        return EXIT_GAME;

      default:
        System.out.println("Error polling language keys - quiting");
        return EXIT_GAME;
    }
  }

  /**
   * Polls keys for action to take, based on keypress values
   * @return int Action depending on keypress
   */
  public int processKeys(){
    if(scrollUp || scrollDown || flickScrollDown || flickScrollUp) return 0; // wait for animation
    if(lastKeyPressed == KEY_NONE) return 0; // if no keys have been pressed wait

    // Up and down presses are consumed by resetting lastKeyPressed, so one press moves one row. Up
    // at index 0 starts a flick to the last entry, and down at the last entry a flick to the
    // first. Codes are tested in the order up, down, select, exit, so a code found in two arrays
    // acts as the earlier one.
    for(int i=0;i< KEYS_UP.length;i++)
      if(KEYS_UP[i] == lastKeyPressed){
        if(languageIndex > 0) scrollDown= true;
        else flickScrollDown= true;
        lastKeyPressed = KEY_NONE;
        return 0;
      }
    for(int i=0;i< KEYS_DOWN.length;i++)
      if(KEYS_DOWN[i] == lastKeyPressed) {
        if(languageIndex < languageNames.length - 1) scrollUp= true;
        else flickScrollUp= true;
        lastKeyPressed= KEY_NONE;
        return 0;
      }  
    for(int i=0;i< KEYS_SELECT.length;i++)
      if(KEYS_SELECT[i] == lastKeyPressed) return 1;
    for(int i=0;i< KEYS_EXIT.length;i++)
      if(KEYS_EXIT[i] == lastKeyPressed)
        return 2;
    return 0;
  }

  public void keyPressed(int keyCode){
    // Only the latest press is kept; a second press before the next poll replaces the first.
    lastKeyPressed = keyCode;
  }
  
  public void drawScreen(){
    repaint();
    // waits for the paint, so the polling loop does not flood the display with repaints
    serviceRepaints();
  }

  public void hideNotify(){
    suspended = true;
  }

  public void showNotify(){
    suspended = false;
  }

  public static String getText(int index){
	// The constants below are already positions in strings, so getText(0) reads strings[0]. An
	// index of 89 or more gives the marker text.
    if(index >= strings.length)
      return "INVALID INDEX";
    return strings[index];
  }

  // language constants
  public static int selectString= 0;
  public static int quitString= 1;
  public static int TXT_GAMENAME= 2;
  public static int TXT_LEVELCOMPLETE= 3;
  public static int TXT_GAMECOMPLETE= 4;
  public static int TXT_TIMEBONUS= 5;
  public static int TXT_LEVELBONUS= 6;
  public static int TXT_LEVELSCORE= 7;
  public static int TXT_TOTALSCORE= 8;
  public static int TXT_GAMEOVER= 9;
  public static int TXT_PLAY= 10;
  public static int TXT_HELP= 11;
  public static int TXT_OPTIONS= 12;
  public static int TXT_EXIT= 13;
  public static int TXT_ARCADE= 14;
  public static int TXT_TIMEATTACK= 15;
  public static int TXT_NEW= 16;
  public static int TXT_LOAD= 17;
  public static int TXT_CHOOSELEVEL= 18;
  public static int TXT_SOUNDONOFF= 19;
  public static int TXT_SOUNDON= 20;
  public static int TXT_SOUNDOFF= 21;
  public static int TXT_RANKINGS= 22;
  public static int TXT_ABOUT= 23;
  public static int TXT_OK= 24;
  public static int TXT_CANCEL= 25;
  public static int TXT_CONTINUE= 26;
  public static int TXT_RETRY= 27;
  public static int TXT_QUIT= 28;
  public static int TXT_SAVEQUIT= 29;
  public static int TXT_SAVED= 30;
  public static int TXT_TONY_UNUSED= 31;
  public static int TXT_ARTIST_UNUSED= 32;
  public static int TXT_PAUL_UNUSED= 33;
  public static int TXT_TOP3SCORES= 34;
  public static int TXT_BLANK= 35;
  public static int TXT_LEVEL= 36;
  public static int TXT_LEVELTIME= 37;
  public static int TXT_ABOUT1= 38;
  public static int TXT_ABOUT2= 39;
  public static int TXT_ABOUT3= 40;
  public static int TXT_ABOUT4= 41;
  public static int TXT_HELP1= 42;
  public static int TXT_TILE1= 43;
  public static int TXT_TILE2= 44;
  public static int TXT_TILE3= 45;
  public static int TXT_TILE4= 46;
  public static int TXT_TILE5= 47;
  public static int TXT_TILE6= 48;
  public static int TXT_TILE7= 49;
  public static int TXT_TILE8= 50;
  public static int TXT_TILE9= 51;
  public static int TXT_TILE10= 52;
  public static int TXT_TILE11= 53;
  public static int TXT_TILE12= 54;
  public static int TXT_TILE13= 55;
  public static int TXT_TILE14= 56;
  public static int TXT_TILE15= 57;
  public static int TXT_TILE16= 58;
  public static int TXT_TILE17= 59;
  public static int TXT_TILE18= 60;
  public static int TXT_TILE19= 61;
  public static int TXT_TILE20= 62;
  public static int TXT_TILE21= 63;
  public static int TXT_TILE22= 64;
  public static int TXT_TILE23= 65;
  public static int TXT_TILE24= 66;
  public static int TXT_TILE25= 67;
  public static int TXT_TILE26= 68;
  public static int TXT_TILE27= 69;
  public static int TXT_TILE28= 70;
  public static int TXT_TILE29= 71;
  public static int TXT_TILE30= 72;
  public static int TXT_TILE31= 73;
  public static int TXT_BETWEEN= 74;
  public static int TXT_LIVES= 75;
  public static int TXT_TIME= 76;
  public static int TXT_CHIPS= 77;
  public static int TXT_LOADING= 78;
  public static int TXT_WAIT= 79;
  public static int TXT_HELP2= 80;
  public static int TXT_LANGUAGE= 81;
  public static int TXT_ENGLISH= 82;
  public static int TXT_FRENCH= 83;
  public static int TXT_ITALIAN= 84;
  public static int TXT_GERMAN= 85;
  public static int TXT_SPANISH= 86;
  public static int TXT_SAVE= 87;
  public static int TXT_LVL= 88;
  /**
   * Sized 89, one past TXT_LVL (88), matching the 89 strings loadLanguage reads. Entries stay null
   * until a language is loaded.
   */
  public static String[] strings= new String[89];
  // soft key translated text
  public static String[] selectStrings= { "Select", "S\u00E9lect.", "Selez.", "Ausw.", "Selec." };
  public static String[] exitStrings= { "Exit", "Quitt.", "Uscire", "Verl.", "Salir" };

  /**
   * Parse language text file, based on language specified
   * @param langIndex int The index code of language
   */
  public void loadLanguage(int langIndex){
    String fileName;
    // Indexes 0 to 4 follow the order of languageNames; any other index falls back to the English
    // file.
    switch(langIndex){
      case 0:
        fileName= "/English_utf.txt";
        break;
      case 1:
        fileName= "/French_utf.txt";
        break;
      case 2:
        fileName= "/Italian_utf.txt";
        break;
      case 3:
        fileName= "/German_utf.txt";
        break;
      case 4:
        fileName= "/Spanish_utf.txt";
        break;
      default:
        fileName= "/English_utf.txt"; //default to english
    }

    // Reads exactly 89 strings with readUTF, each a two-byte length followed by modified UTF-8
    // bytes. If the resource is missing or ends early, the exception is caught and printed, and
    // entries not yet read keep their previous values.
    try {
      InputStream iStream= getClass().getResourceAsStream(fileName);
      DataInputStream diStream= new DataInputStream(iStream);
      for(int i= 0; i< 89; i++)
        strings[i]= diStream.readUTF();
      System.gc();
      iStream.close();
      System.gc();
    }
    catch(Exception e){
      System.out.println("Error loading language: " + e.toString());
    }
  }

  //array of language names
  public String[] languageNames= new String[]{
    "English",
    "Fran\u00e7ais",
    "Italiano",
    "Deutsch",
    "Espa\u00f1ol"
  };
}
