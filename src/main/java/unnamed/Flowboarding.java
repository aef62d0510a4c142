/*
 * Runs a trick-riding game inside a MIDlet with a table-driven menu system. buildScreen turns
 * packed words in screenData into Forms, Lists, Alerts and the game canvas. Every transition goes
 * through changeScreen, where leaveScreen saves form text, list selection and settings before
 * enterScreen builds and shows the next screen. Gameplay runs in tick on screen 6 as a state
 * machine on gameState (riding, airborne, crash, final score), drawing into the shared off-screen
 * buffer that paint copies out. Screen 19 replays a chosen trick with its own phase machine. The
 * high score and three flags persist in the BYTES and BOOLS record stores.
 */
package unnamed;

import engine.GameHost;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Flowboarding extends MIDlet implements CommandListener {

  /**
   * Id of the screen now shown; stays -1 until the first changeScreen, and show uses that to open
   * screen 15 on first display.
   */
  private int screenId;

  private List menuList;

  private Form form;

  /**
   * Text kept between visits for form text fields, indexed by the slot taken from the upper bits
   * of a field's second table word; leaveScreen writes it and buildScreen seeds new TextFields
   * from it.
   */
  private String[] fieldValues;

  private static Image[] icons;

  /**
   * Each entry packs a form item index in the low 8 bits and its fieldValues slot above them, so
   * leaveScreen can copy every TextField's text back.
   */
  private Vector formFieldIndexes;

  /**
   * Parallel to the list items: the command id that commandAction hands to handleCommand when that
   * item is selected.
   */
  private Vector listCommandIds;

  /**
   * Entries packed as (screen id << 8) | selected index, at most one per screen, so an implicit
   * list reopens on its last chosen item.
   */
  private Vector savedSelections;

  /**
   * Return path for screens opened with the 0x400 flag; handleCommand pushes before opening and
   * popScreen takes the latest entry back.
   */
  private Vector screenStack;

  /**
   * Table word of the last form, list or game entry built; leaveScreen reads its low nibble to
   * pick the cleanup, and bits 4..7 equal to 1 mark an implicit list.
   */
  private int currentScreenCode;

  private int[] screenData;

  /**
   * Language table from loadLanguage: byte 0 holds the encoding, then little-endian 16-bit
   * offsets, then string bytes; stays null if loading failed.
   */
  public static byte[] langData;

  private int frameCount;

  /**
   * Replay state on screen 19: 0 waits for the first lane key, 1 for the second, 2 plays the trick
   * animation.
   */
  private int phase;

  /**
   * On screen 19 this is a blink counter during phases 0 and 1, and in phase 2 the animation
   * sub-step (0 rise, 1 trick, 2 fall).
   */
  private int animFrame;

  private int animTicks;

  /**
   * Vertical position of the player and trick sprite in the replay: 100 at rest, 50 at the top of
   * the arc.
   */
  private int progressY;

  /**
   * Horizontal offset of the replay background; starts at 0 for flipped tracks and -136 otherwise,
   * and moves 2 px per tick in phase 2.
   */
  private int offsetX;

  /**
   * One less than the index chosen in the trick list on screen 11; enterScreen adds the one back
   * when reselecting.
   */
  private int selectedTrack;

  /**
   * Best score, read from BYTES record 1 as a 16-bit little-endian value; only saveBestScore
   * changes it.
   */
  private int highScore;

  /**
   * Key held while riding, -99 meaning none. keyPressed sets it, keyReleased clears it and
   * processKey acts on it each tick, so holding a key repeats its effect.
   */
  private int lastKey;

  private GameScreen gameCanvas;

  /**
   * Persisted flags: index 0 allows sound, 1 turns the backlight on, 2 allows vibration; screen 13
   * edits them as a multiple-choice list.
   */
  public static boolean[] settings=new boolean[3];

  public boolean running;

  /**
   * Cleared to pause (pauseApp, key 0, the menu key, leaving screen 19, the 1.5 s trick message)
   * and set again to resume.
   */
  public boolean ticking;

  /**
   * 1 riding on the ramp, 2 in the air, 3 crash animation, 4 final score box; tick and keyPressed
   * both switch on it.
   */
  private byte gameState;

  private static Image[] backgrounds;

  /**
   * Left edge of the 352-wide background relative to the 176-wide screen; the move methods keep it
   * roughly between -176 and 1, and -88 centres it.
   */
  private int scrollX;

  public Board trickBoard;

  public Track currentTrack;

  public Sprite extraSprite;

  public Sprite fontSprite;

  /**
   * Air time of the current jump in ticks, set by beginFlight from speedY.
   */
  private int jumpLength;

  private int stepCounter;

  /**
   * Time of the last accepted push, used by processKey to rate-limit pushes.
   */
  private long lastPushTime;

  /**
   * Run score, capped at 20000 when a trick lands.
   */
  public int score;

  private Sprite playerSprite;

  /**
   * Player frame shown in the air while no trick is locked in; -1 until first set.
   */
  private int poseIndex;

  private Image logo;

  /**
   * 176x208 off-screen image; all game and replay drawing goes here and paint copies it to the
   * display.
   */
  private static Image buffer;

  private static Graphics bufferGraphics;

  private Sprite resultSprite;

  /**
   * Lane arrows, one per direction key, placed at spriteAnchors around the HUD to show which keys
   * still lead to a trick.
   */
  private Sprite[] pieceSprites;

  private Sprite hudSprite;

  /**
   * Static and created once, like wheelBack; only one of the two is visible at a time, and which
   * one selects the offset table used by groundType.
   */
  private static Sprite wheelFront;

  private static Sprite wheelBack;

  /**
   * World coordinates in background space; the on-screen x is screenX = scrollX + positionX.
   */
  private int positionX;

  private int positionY;

  private int screenX;

  /**
   * Direction frame 0..15, indexing frameDirections, the offset tables and the wheel sprite
   * frames.
   */
  private int frameIndex;

  /**
   * Ticks between trick animation steps while a locked trick plays in the air.
   */
  private int spacing;

  /**
   * Milliseconds left in the run, starting at 90000; lowered through subtractTime.
   */
  private long timeLeft;

  public boolean practiceMode;

  private int speedX;

  private int speedY;

  /**
   * Side the rider launched from: true when launching left of x 155, making the jump travel right.
   */
  private boolean flipped;

  private static SpriteList spriteWorld;

  /**
   * Per-frame counter; the air arc reads it as ticks since launch because beginFlight resets it.
   */
  private int tick;

  private long lastPauseTime;

  /**
   * Per frameIndex (x, y) step direction, each part -2..2; riding adds the y part to positionY and
   * turns the x part into left or right moves.
   */
  private static final int[][] frameDirections=
  { { -1, -2 }, { -2, -2 }, { -2, -1 }, { -2, 0 }, { -2, 1 }, { -2, 2 }, { -1, 2 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 2, 1 }, { 2, 0 }, { 2, -1 }, { 2, -2 }, { 1, -2 }, { 0, -2 } };

  /**
   * Rows of {left, top, right, bottom, ground type} in background coordinates; groundType returns
   * the type of the first row containing the test point.
   */
  private static final int[][] hitBoxes=
  { { 0, 167, 74, 208, 1 }, { 155, 143, 187, 208, 1 }, { 282, 167, 352, 208, 1 }, { 125, 143, 187, 208, 2 },
      { 155, 143, 217, 208, 2 }, { 85, 143, 125, 151, 3 }, { 60, 151, 125, 167, 3 }, { 217, 143, 257, 151, 3 },
      { 217, 151, 282, 167, 3 }, { 74, 167, 125, 208, 4 }, { 217, 167, 282, 208, 4 } };

  /**
   * Row by |speedY| (0..6) and column by ground type minus one (0..3): how much one forward push
   * adds to speedY.
   */
  private static final int[][] speedTable=
  { { 1, 2, 3, 5 }, { 1, 2, 3, 4 }, { 2, 2, 3, 3 }, { 2, 2, 3, 3 }, { 1, 2, 3, 3 }, { 1, 2, 3, 3 }, { 1, 1, 2, 2 } };

  /**
   * Per frameIndex offset from positionX/positionY to the point groundType tests while wheelFront
   * is visible.
   */
  private static final int[][] leftSpriteOffsets=
  { { 12, 26 }, { 11, 26 }, { 14, 28 }, { 17, 30 }, { 16, 27 }, { 9, 25 }, { 8, 23 }, { 7, 22 }, { 6, 22 }, { 8, 23 }, { 8, 28 }, { 11, 29 }, { 11, 28 }, { 8, 27 }, { 10, 27 },
      { 10, 27 } };

  /**
   * Same offsets for when wheelBack is the visible wheel sprite.
   */
  private static final int[][] rightSpriteOffsets=
  { { 12, 26 }, { 11, 26 }, { 14, 28 }, { 18, 30 }, { 16, 27 }, { 9, 26 }, { 7, 24 }, { 6, 22 }, { 6, 24 }, { 8, 23 }, { 9, 28 }, { 11, 30 }, { 11, 28 }, { 9, 26 }, { 10, 26 },
      { 9, 25 } };

  /**
   * HUD positions of the four lane arrows, in lane order 0..3.
   */
  private static final int[][] spriteAnchors=
  { { 84, 9 }, { 90, 15 }, { 84, 21 }, { 78, 15 } };

  /**
   * commandAction ignores events from any displayable other than this one.
   */
  private Displayable currentDisplay;

  private boolean initialized;

  /**
   * Loads language, icons, the off-screen buffer, board, backgrounds, sprites, high score and
   * settings; show calls it once before any screen opens. Most loads swallow exceptions, leaving
   * nulls behind.
   */
  public void initialize() {
    screenId=-1;
    // Packed pairs: the low nibble of the first word selects the entry type,
    // the low 10 bits of the second word give the screen it belongs to.
    screenData=new int[]
    { 1081350, 0, 530, 1,
        16777347, 1, 177, 2,
        16515, 2, 833, 3,
        32899, 3, 33620803, 1027,
        4194788, 3, 593, 4,
        16826499, 4, 33588035, 1028,
        4194900, 1028, 0, 4102,
        801, 7, 66115, 7,
        33637443, 7, -16777099, 7, 705, 18,
        16876099, 1042, 148547, 18,
        -16777099, 18, 337, 8,
        16875651, 8, 33669923, 1032,
        328102, 10, 15634, 11,
        -16612955, 2059, 16875651, 11,
        3858, 12, -16677947, 1036,
        -16595947, 12, -16645803, 1036,
        -16596571, 1036, -16777211, 2060,
        -16563579, 1036, -16661819, 12,
        10290, 13, 16875651, 13,
        -16776267, 13, 769, 14,
        16826499, 14, 33686115, 14,
        4195076, 2062, 13586, 9,
        98435, 9, -16645259, 9,
        -16727195, 1033, 0, 4115,
        49152256, 1039, 49152272, 1040,
        49152192, 1041 };

    lastKey=-99;
    poseIndex=-1;
    pieceSprites=new Sprite[4];
    lastPauseTime=0;
    System.out.println("Compiled on 04/07/03 16:52:02");

    loadLanguage("en");

    if(langData==null)
      destroyApp(true);

    screenId=-1;
    screenStack=new Vector();
    savedSelections=new Vector();
    fieldValues=new String[3];

    // Icons 0..14 come from the resource root and 15..24 from /add/; a failed load leaves that
    // slot null.
    icons=new Image[25];

    for(int i=0;i<25;i++) {
      try {
        if(i>14)
          icons[i]=Image.createImage("/add/"+i+".png");
        else
          icons[i]=Image.createImage("/"+i+".png");
      } catch(Exception e) {
      }
    }

    try {
      buffer=Image.createImage(176,208);
      bufferGraphics=buffer.getGraphics();
      DirectUtils.getDirectGraphics(bufferGraphics);

      trickBoard=new Board();

      loadBackgrounds();

      fontSprite=new Sprite(Image.createImage("/font_1.png"),12);
      fontSprite.setVisible(true);

      // The HUD and lane arrows are built from icons 4 and 0..3, so the icon loop must run before
      // this.
      hudSprite=createSprite(4,1);
      for(int i=0;i<pieceSprites.length;i++) {
        pieceSprites[i]=createSprite(i,1);
      }

    } catch(Exception e) {
    }

    byte[] record=loadRecord(1,2);
    // Rebuilds the 16-bit little-endian high score; (b+256)%256 turns each signed byte into
    // 0..255. Example: bytes {0xE8, 0x03} give 1000. loadRecord returns zeros when nothing is
    // stored, so a first run starts at 0.
    highScore=((record[1]+256)%256)<<8|((record[0]+256)%256);

    // With no BOOLS record all three flags default to true, so a first run switches the backlight
    // on below.
    settings=loadFlags(1,3);
    if(settings[1]) {
      try {
        DeviceControl.setLights(0,100);
      } catch(Exception e) {
      }
    } else {
      try {
        DeviceControl.setLights(0,0);
      } catch(Exception e) {
      }
    }
  }

  /**
   * Runs initialize once, then either resumes a running game by setting ticking or, when no screen
   * has been opened yet, opens screen 15.
   */
  public void show() {
    if(!initialized) {
      initialized=true;
      initialize();
    }

    if(running) {
      ticking=true;
    } else if(screenId==-1) {
      changeScreen(15);
    }
  }

  /**
   * Creates the two shared wheel sprites once and registers them in spriteWorld, then builds three
   * 352x208 background frames that tick cycles through. Each frame is bg.png with a pixel strip
   * from w0..w2.dat laid over it; a failure stops the loop and leaves later frames null.
   */
  public void loadBackgrounds() {
    InputStream stream=null;

    try {

      if(spriteWorld==null) {
        spriteWorld=new SpriteList();
      }

      if(wheelFront==null) {
        wheelFront=createSprite(9,16);
        spriteWorld.add(wheelFront);
        wheelFront.setVisible(false);
      }

      if(wheelBack==null) {
        wheelBack=createSprite(13,16);
        spriteWorld.add(wheelBack);
        wheelBack.setVisible(false);
      }

      Image bgImage=null;

      try {
        bgImage=Image.createImage("/bg.png");
      } catch(Exception e) {
      }

      backgrounds=new Image[3];
      // 17600 shorts is 176x100, one half-width strip of the lower background.
      short[][] pixels=new short[3][17600];

      for(int i=0;i<3;i++) {
        try {
          stream=this.getClass().getResourceAsStream("/w"+i+".dat");

          // Big-endian total length, including the 4 header bytes
          byte[] header=new byte[4];
          stream.read(header);
          byte[] data=new byte[(((header[0]+256)%256)<<24|((header[1]+256)%256)<<16|((header[2]+256)
              %256)<<8|((header[3]+256)%256))-4];
          stream.read(data);

          // Pixel data starts 12 bytes into the body; each pixel is a big-endian 16-bit value in
          // the 4444 ARGB format given to drawPixels.
          int offset=12;
          for(int j=0;j<pixels[i].length-1;j++) {
            pixels[i][j]=(short)(((data[offset]+256)%256)<<8|((data[offset+1]+256)%256));
            offset+=2;
          }

          backgrounds[i]=Image.createImage(352,208);
          Graphics graphics=backgrounds[i].getGraphics();
          DirectGraphics directGraphics=DirectUtils.getDirectGraphics(graphics);

          // The strips are drawn with transparency at y=108, so the upper 108 rows and any
          // transparent pixels show bg.png.
          graphics.drawImage(bgImage,0,0,Graphics.TOP|Graphics.LEFT);

          // The same pixel array fills both halves of the 352-wide background; the second draw,
          // at x=0, is mirrored left to right (manipulation 8192).
          directGraphics.drawPixels(pixels[i],true,0,176,176,108,176,100,0,4444);
          directGraphics.drawPixels(pixels[i],true,0,176,0,108,176,100,8192,4444);
        } finally {

          if(stream!=null)
            stream.close();
        }
      }

    } catch(Exception e) {
    }
  }

  private void saveScoreIfBetter(int newScore) {
    if(newScore>highScore)
      saveBestScore(newScore);
  }

  /**
   * Stores the value as two little-endian bytes in BYTES record 1, the layout initialize reads
   * back; bits above 16 are dropped.
   */
  private void saveBestScore(int value) {
    highScore=value;
    byte[] record=new byte[2];
    record[0]=(byte)(value&0xFF);
    record[1]=(byte)((value>>>8)&0xFF);
    saveRecord(record,1);
  }

  /**
   * Prepares a new run: re-enables all tricks, registers the HUD and crash sprites, resets timer,
   * score and position, then adds the player sprite hidden.
   */
  private void resetLevel() {
    trickBoard.enableAll();

    initHud();
    resetPhysics();
    idleStep();
    placePlayer();
  }

  /**
   * positionX 160 with scrollX -88 puts the rider at screen x 72; frameIndex 5 is direction (-2,
   * 2).
   */
  private void resetPhysics() {
    gameState=1;
    timeLeft=90000;
    score=0;

    scrollX=-88;
    positionX=160;
    positionY=160;

    frameIndex=5;
  }

  private void idleStep() {

  }

  /**
   * Picks the player sprite for the current side and adds it to spriteWorld hidden at the origin;
   * beginFlight calls it after setting flipped, and landJump's removePlayer takes it back out.
   */
  private void placePlayer() {
    hideWheels();

    try {
      if(flipped) {
        playerSprite=trickBoard.flippedPlayer;
      } else {
        playerSprite=trickBoard.player;
      }

      spriteWorld.add(playerSprite);
      playerSprite.setVisible(false);
      playerSprite.setPosition(0,0);
    } catch(Exception e) {
    }
  }

  public void pauseApp() {
    ticking=false;
  }

  public void destroyApp(boolean unconditional) {
    GameHost.shutdown(4);
  }

  /**
   * List selections map through listCommandIds by item index; other commands carry their id in the
   * priority field, as buildScreen case 3 packs it. The 0x3fff mask keeps the 10-bit id and its
   * 0x400/0x800 flags.
   */
  public void commandAction(Command command,Displayable displayable) {
    if(displayable!=currentDisplay)
      return;

    if(command==List.SELECT_COMMAND) {
      handleCommand(((Integer)listCommandIds.elementAt(menuList.getSelectedIndex())).intValue()&0x3fff,false);
    } else {
      handleCommand(command.getPriority()&0x3fff,command.getCommandType()==Command.BACK);
    }
  }

  /**
   * Linear search on the upper bits of each packed entry; -1 when the screen has no saved entry.
   */
  private int findSavedSelection(int id) {
    for(int idx=0;idx<savedSelections.size();idx++) {
      if((((Integer)savedSelections.elementAt(idx)).intValue()>>>8)==id)
        return idx;
    }
    return -1;
  }

  /**
   * Example: id 12, value 3 packs to 0xC03. The value must fit 8 bits because getSavedSelection
   * masks with 0xFF.
   */
  private void saveSelection(int id,int value) {
    int packed=value|(id<<8);
    int idx=findSavedSelection(id);

    if(idx==-1)
      savedSelections.addElement(new Integer(packed));
    else
      savedSelections.setElementAt(new Integer(packed),idx);
  }

  /**
   * Screens with no saved entry start on item 0.
   */
  private int getSavedSelection(int id) {
    int idx=findSavedSelection(id);

    if(idx==-1)
      return 0;

    return ((Integer)savedSelections.elementAt(idx)).intValue()&0xFF;
  }

  public void pushScreen(int screen) {
    screenStack.addElement(new Integer(screen));
  }

  /**
   * Vector.lastElement throws on an empty stack, so each pop must follow a matching push.
   */
  private int popScreen() {
    int destination=((Integer)screenStack.lastElement()).intValue();
    screenStack.removeElementAt(screenStack.size()-1);
    return destination;
  }

  /**
   * Order matters: leaveScreen still needs the old screenId and the old form or list before
   * enterScreen replaces them.
   */
  public void changeScreen(int screen) {
    leaveScreen();
    screenId=screen;
    enterScreen();
  }

  /**
   * Scans every pair of screenData whose second word has id in its low 10 bits, in table order.
   * Types 0, 1, 2 and 6 create the displayable; later pairs for the same id add commands (3), text
   * fields (4) or items (5) to it, so a screen's creating entry must come first. Bits 10..13 of
   * the second word are carried into game, command and item ids.
   */
  private Displayable buildScreen(int id) {
    Displayable displayable=null;

    for(int index=0;index<screenData.length;index+=2) {
      int word=screenData[index];
      int word2=screenData[index+1];

      if(id==(word2&0x3FF)) {
        switch(word&0xF) {
          case 0:
            // Type 0: the game canvas gets word>>>14 and a 14-bit code built from bits 4..13 plus
            // the flag bits.
            displayable=new GameScreen(this,word>>>14,(word2&0x3C00)|((word>>4)&0x3FF));
            currentScreenCode=word;
            break;

          case 1:
            form=new Form(getText((word>>4)&0x3FF));
            displayable=form;
            displayable.setCommandListener(this);

            formFieldIndexes=new Vector();
            currentScreenCode=word;
            break;

          case 2:
            int listType;

            // Bits 4..7 select the list type; type 1, IMPLICIT, also turns on selection saving
            // here and in leaveScreen.
            switch((word>>4)&0xF) {
              case 1:
                listType=List.IMPLICIT;
                break;
              case 2:
                listType=List.EXCLUSIVE;
                break;
              case 3:
                listType=List.MULTIPLE;
                break;
              default:
                listType=0;
            }

            menuList=new List(getText((word>>8)&0x3FF),listType);
            listCommandIds=new Vector();
            displayable=menuList;
            displayable.setCommandListener(this);

            currentScreenCode=word;
            break;

          case 3:
            // Type 3: bit 24 makes a BACK command, otherwise SCREEN. The id goes in the priority
            // field (bits 14..23 of the word, the flag bits of word2, and word>>>25 moved to bit
            // 13) because commandAction reads it back with getPriority.
            displayable.addCommand(new Command(getText((word>>4)&0x3FF),(((word>>24)&1)==1)?Command.BACK:
                Command.SCREEN,((word>>>25)<<13)|(word2&0x3C00)|((word>>14)&0x3FF)));
            break;

          case 4:
            int fieldType;

            // Bits 22 and up select the TextField constraint, bits 14..21 its maximum size, and
            // word2>>>10 the fieldValues slot.
            switch(word>>>22) {
              case 0:
                fieldType=TextField.ANY;
                break;
              case 1:
                fieldType=TextField.EMAILADDR;
                break;
              case 2:
                fieldType=TextField.NUMERIC;
                break;
              case 3:
                fieldType=TextField.PASSWORD;
                break;
              case 4:
                fieldType=TextField.PHONENUMBER;
                break;
              case 5:
                fieldType=TextField.URL;
                break;
              default:
                fieldType=TextField.ANY;
            }

            formFieldIndexes.addElement(new Integer(form.size()|((word2>>>10)<<8)));
            form.append(new TextField(getText((word>>4)&0x3FF),fieldValues[word2>>>10],(word>>14)&0xFF,fieldType));
            break;

          case 5:
            // Type 5: the top byte is an icon index, 0xFF meaning none. In a form an image
            // replaces the text; in a list both are used and the item's command id is recorded.
            Image image=null;
            if((word>>>24)!=0xFF)
              image=icons[word>>>24];

            if(form!=null) {
              if(image!=null) {
                form.append(image);
              } else {
                form.append(getText((word>>4)&0x3FF));
              }
            } else if(menuList!=null) {
              menuList.append(getText((word>>4)&0x3FF),image);
              listCommandIds.addElement(new Integer(((word>>14)&0x3FF)|(word2&0x3C00)));
            }
            break;

          // Type 6: title from bits 4..13 and body from bits 14..23, except screen 0, whose body
          // is text 66 plus a fixed string. The top byte times 50 ms is the timeout, 0 meaning
          // FOREVER; for example 40 gives 2000 ms.
          case 6:
            Alert alert=new Alert(getText((word>>4)&0x3FF));
            if(id==0) {
              alert.setString(getText(66)+"\n"+"2.7");
            } else {
              alert.setString(getText((word>>14)&0x3FF));
            }

            int timeout=(word>>>24)*50;
            alert.setTimeout(timeout==0?Alert.FOREVER:timeout);

            displayable=alert;
            break;
        }
      }
    }

    // Restores an implicit list's saved selection, clamped to the last item; errors such as on an
    // empty list, where the index becomes -1, are ignored.
    if((displayable instanceof List) && ((currentScreenCode>>4)&0xF)==1) {
      int value=getSavedSelection(id);
      if(value>=menuList.size())
        value=menuList.size()-1;

      try {
        menuList.setSelectedIndex(value,true);
      } catch(Exception e) {

      }
    }

    return displayable;
  }

  /**
   * Shows a pop-up without touching screenId, the stack or currentDisplay, so commandAction
   * ignores commands from it.
   */
  private void showScreen(int id) {
    GameHost.setCurrent(buildScreen(id));
  }

  /**
   * Builds the displayable for the new screenId, then applies per-screen setup. Screen 6 is built
   * separately so that a game in progress can be resumed with its existing canvas.
   */
  private void enterScreen() {
    Displayable displayable=null;

    if(screenId!=6) {
      displayable=buildScreen(screenId);
    }

    switch(screenId) {
      case 6:
        frameCount=0;
        // New run: build the canvas, reset the level and start riding; outside practice mode a
        // TimerThread is started.
        if(gameCanvas==null) {
          gameCanvas=(GameScreen)buildScreen(screenId);
          resetLevel();
          resumeGame();

          if(!practiceMode)
            startWorker();
        } else {
          // Resuming a paused game: a code of 0 makes leaveScreen skip form and list cleanup for
          // it.
          currentScreenCode=0;
          ticking=true;
        }

        displayable=gameCanvas;
        break;

      case 8:
        form.append(getText(43)+" "+Integer.toString(highScore));
        break;

      case 11:
        for(int i=0;i<13;i++) {
          menuList.append(getText(trickBoard.getNameId(i)),null);
          listCommandIds.addElement(new Integer(10));
        }

        // The trick list is offset by one from selectedTrack, matching the "-1" in handleCommand
        // case 10.
        menuList.setSelectedIndex(selectedTrack+1,true);
        break;

      case 13:
        menuList.setSelectedFlags(settings);
        break;

      case 15:
        try {
          logo=Image.createImage("/hg_logo.png");
        } catch(Exception e) {
        }
        break;

      case 16:
        try {
          logo=Image.createImage("/s_logo.png");
        } catch(Exception e) {
        }
        break;

      case 17:
        try {
          logo=Image.createImage("/splash.png");
        } catch(Exception e) {
        }

        playSound(0);
        break;

      // Sets up the trick replay: picks the track, chooses player sprite and start offset by side,
      // and shows the HUD and the first lane arrow. A second arrow, for two-key tricks, is placed
      // from its spriteAnchors entry offset by the HUD position.
      case 19:

        frameCount=0;

        currentTrack=trickBoard.selectTrack(selectedTrack);
        currentTrack.sprite.setVisible(true);
        if(currentTrack.flipped) {
          playerSprite=trickBoard.flippedPlayer;
          offsetX=0;
        } else {
          playerSprite=trickBoard.player;
          offsetX=-136;
        }
        animTicks=90;
        progressY=100;
        playerSprite.setFrame(0);
        currentTrack.reset();

        currentTrack.sprite.setPosition(90,progressY);
        playerSprite.setPosition(90,progressY);
        playerSprite.setVisible(true);

        hudSprite.setPosition(hudSprite.frameWidth/2,104-hudSprite.frameHeight);
        hudSprite.setVisible(true);
        pieceSprites[currentTrack.lanes[0]].setVisible(true);
        if(currentTrack.lanes.length>1) {
          pieceSprites[currentTrack.lanes[1]]
              .setPosition(spriteAnchors[currentTrack.lanes[1]][0]+hudSprite.getX()-hudSprite.frameWidth/2+
                  pieceSprites[currentTrack.lanes[1]].frameWidth/2,
                  spriteAnchors[currentTrack.lanes[1]][1]+hudSprite.getY()-hudSprite.frameHeight/2+
                      pieceSprites[currentTrack.lanes[1]].frameHeight/2);
          pieceSprites[currentTrack.lanes[1]].setVisible(true);
        }

        animFrame=0;
        phase=0;
        break;
    }

    // Only screens that produced a displayable replace currentDisplay.
    if(displayable!=null) {
      currentDisplay=displayable;
      GameHost.setCurrent(displayable);
    }
  }

  /**
   * Runs before screenId changes. It saves settings from screen 13, drops logo images, and stops
   * the replay on 19. It then cleans up whatever form or list currentScreenCode names, copying
   * text fields into fieldValues and saving the implicit list's selection.
   */
  private void leaveScreen() {
    switch(screenId) {
      case 13:
        // getSelectedFlags fills the static settings array in place, so playSound and the
        // vibration checks see the new values at once.
        menuList.getSelectedFlags(settings);

        if(settings[1]) {
          try {
            DeviceControl.setLights(0,100);
          } catch(Exception e) {
          }
        } else {
          try {
            DeviceControl.setLights(0,0);
          } catch(Exception e) {
          }
        }

        saveFlags(settings,1);
        break;

      case 15:
      case 16:
      case 17:
        logo=null;
        break;

      case 19:
        running=false;
        ticking=false;

        playerSprite.setVisible(false);
        hudSprite.setVisible(false);
        for(int i=0;i<pieceSprites.length;i++) {
          pieceSprites[i].setVisible(false);
        }
        // Restores the default font, since the replay's blinking leaves it changed.
        bufferGraphics.setFont(Font.getDefaultFont());
        break;
    }

    switch(currentScreenCode&0xF) {
      case 1:
        for(int i=0;i<formFieldIndexes.size();i++) {
          int intValue=((Integer)formFieldIndexes.elementAt(i)).intValue();
          fieldValues[intValue>>8]=((TextField)form.get(intValue&0xFF)).getString();
        }

        formFieldIndexes=null;
        form=null;
        break;

      case 2:
        if(((currentScreenCode>>4)&0xF)==1) {
          saveSelection(screenId,menuList.getSelectedIndex());
        }

        menuList=null;
        listCommandIds=null;
        break;
    }
  }

  /**
   * Ids flagged 0x400 push the current screen and open the target, so a later pop returns here;
   * 0x800 only shows a pop-up. Back commands and id 3 save selection 0 for this screen, clear the
   * list-type bits so leaveScreen will not overwrite that 0, and pop back.
   */
  public void handleCommand(int id, boolean back) {
    if((id&0x400)!=0) {
      pushScreen(screenId);
      changeScreen(id&0x3FF);
      return;
    }

    if((id&0x800)!=0) {
      showScreen(id&0x3FF);
      return;
    }

    if(!back&&id!=3) {
      switch(id&0x3FF) {
        case 4:
          changeScreen(popScreen());
          break;

        case 5:
          // Resets the stored high score to 0.
          saveBestScore(0);
          changeScreen(popScreen());
          break;

        case 6:
          switch(screenId) {
            case 8:
              changeScreen(12);
              return;
            case 11:
              changeScreen(10);
              return;
            default:
              return;
          }

        case 7:
          destroyApp(true);
          break;

        case 9:
          // Leaving a game: saves a better score unless in practice, then tears down sprites and
          // the canvas so the next game starts fresh.
          if(!practiceMode)
            saveScoreIfBetter(score);
          clearLevel();
          changeScreen(12);
          break;

        case 10:
          // Minus one to match enterScreen's selectedTrack+1.
          selectedTrack=menuList.getSelectedIndex()-1;
          changeScreen(19);
          break;

        case 11:
          // In practice mode no TimerThread is started, the time is not drawn and scores are not
          // saved.
          practiceMode=true;
          changeScreen(6);
          break;
      }

      return;
    }

    saveSelection(screenId,0);
    currentScreenCode&=~0xF0;
    changeScreen(popScreen());
  }

  /**
   * One frame of work for the current screen. On screen 6 it advances the state in gameState and
   * redraws background, score, seconds left and sprites into buffer. On screen 19 it advances the
   * replay, then drawOverlay paints it.
   */
  public void tick() {
    System.gc();

    switch(screenId) {
      case 6:
        frameCount++;

        switch(gameState) {
          case 1:
            // Held keys are applied first so they affect speed in this same frame.
            processKey();

            if(timeLeft<0) {
              stopWheels();
              finishRun();
              return;
            }

            // Every 7th tick both speeds drift one step toward zero.
            if((tick%7)==0) {
              decayVelocity();
            }

            // Riding happens only in the band 120..180. Reaching 120 or above
            // launches a trick or crashes; reaching 180 or more always crashes.
            if((positionY>120)&&(positionY<180)) {
              // The rider climbs one pixel every other tick and moves by the frame's y direction
              // every third tick.
              if((tick%2)==0)
                positionY--;
              if((tick%3)==0)
                positionY+=frameDirections[frameIndex][1];
              // Speed along the frame's y direction: a rounded third when it works against the
              // direction, a quarter otherwise. Example: direction y -2 and speedY 6 give -12, and
              // roundedThird(-12) moves 4 px up.
              if((frameDirections[frameIndex][1]*speedY)<0) {
                positionY+=roundedThird(frameDirections[frameIndex][1]*speedY);
              } else {
                positionY+=(frameDirections[frameIndex][1]*speedY)/4;
              }

              // Crossing the top of the band: canLaunch decides between a jump and a crash.
              if(positionY<=120) {
                if(canLaunch()) {
                  stopWheels();
                  beginFlight();
                } else {
                  stopWheels();
                  crash();
                }
                return;
              }
            } else if(positionY>=180) {
              stopWheels();
              crash();
              return;
            }

            if(positionY>=180) {
              stopWheels();
              crash();
              return;
            }

            // Forward speed times the frame's x direction, as a rounded third, gives whole pixels
            // to move. Example: speedX 4 and x direction 2 give roundedThird(8) = 3 px right.
            // Every third tick the raw x direction adds more.
            if(speedX>=0) {
              int rounded=roundedThird(speedX*frameDirections[frameIndex][0]);
              if(rounded<0) {
                for(int i=0;i<(-rounded);i++)
                  moveLeft();
              }
              if(rounded>0) {
                for(int i=0;i<rounded;i++)
                  moveRight();
              }
            }

            if(((tick%3)==0)&&(speedY>=0)) {
              if(frameDirections[frameIndex][0]<0) {
                for(int i=0;i<(-frameDirections[frameIndex][0]);i++)
                  moveLeft();
              }
              if(frameDirections[frameIndex][0]>0) {
                for(int i=0;i<frameDirections[frameIndex][0];i++)
                  moveRight();
              }
            }

            // Standing outside every hit box means the rider has left the ramp, which crashes.
            if(groundType()==0) {
              stopWheels();
              crash();
              return;
            }

            screenX=scrollX+positionX;

            wheelFront.setPosition(screenX,positionY);
            wheelBack.setPosition(screenX,positionY);

            // The background frame changes every two ticks, cycling 0, 1, 2.
            bufferGraphics.drawImage(backgrounds[(tick/2)%3],scrollX,0,Graphics.TOP|Graphics.LEFT);

            drawNumber(bufferGraphics,score,0,13);
            if(!practiceMode)
              drawNumber(bufferGraphics,((int)timeLeft)/1000,176-fontSprite.frameWidth*4,13);

            spriteWorld.paintAtOrigin(bufferGraphics,0,0);
            break;

          case 2:

            // In the air the rider moves 3 px per tick toward the other side; a false step means
            // the world edge was reached and the jump ends.
            if(flipped) {
              if(!stepForward()) {
                landJump();
                return;
              }
            } else {
              if(!stepBack()) {
                landJump();
                return;
              }
            }

            // The air arc is split into four parts by jumpLength: fast rise, slow rise, slow
            // fall, fast fall. For example, with jumpLength=29: fast rise while tick<10, slow
            // rise at ticks 10..11, slow fall at ticks 17..19, fast fall from tick 20. For short
            // jumps the middle windows can be empty.
            if(tick<(jumpLength/2)-jumpLength/7) {
              liftUp();
              if((tick%2)==0)
                liftUp();
              if((tick%3)==0)
                liftUp();
            }

            if((tick>=(jumpLength/2)-jumpLength/7)&&(tick<(jumpLength/2)-2)) {
              if((tick%2)==0)
                liftUp();
              liftUp();
            }

            if((tick<=jumpLength-jumpLength/2+jumpLength/7)&&(tick>(jumpLength/2)+2)) {
              if((tick%2)==0)
                sinkDown();
              sinkDown();
            }

            if(tick>jumpLength-jumpLength/2+jumpLength/7) {
              sinkDown();
              if((tick%2)==0)
                sinkDown();
              if((tick%3)==0)
                sinkDown();
            }

            // No trick locked in: every third tick the pose follows a fixed schedule, 0, then 1,
            // then 2 while rising, and 3 then 4 after the peak. At the peak the counter restarts
            // and the HUD is hidden.
            if(currentTrack==null) {
              if(tick==jumpLength/2) {
                stepCounter=0;
                hidePieceSprites();
              }

              if((tick%3)==0) {
                if(tick<jumpLength/2) {
                  if(stepCounter<2) {
                    if(stepCounter==0) {
                      poseIndex=0;
                    } else {
                      poseIndex=1;
                    }
                  } else {
                    poseIndex=2;
                  }
                }

                if(tick>jumpLength/2) {
                  if(stepCounter<3) {
                    poseIndex=3;
                  } else {
                    poseIndex=4;
                  }
                }
                stepCounter++;
              }
            } else {
              if(currentTrack.sprite!=null) {
                extraSprite=currentTrack.sprite;
              }

              // Every spacing ticks the trick moves one step. Step 0 swaps the player for the
              // trick sprite, steps up to length-1 advance it, step length hides it and restores
              // the player in pose 3, and length+1 sets pose 4.
              if((tick%spacing)==0) {
                if(stepCounter==0) {
                  playerSprite.setVisible(false);
                  currentTrack.activate();
                  currentTrack.attachTo(spriteWorld);
                  currentTrack.sprite.setVisible(true);
                } else if((stepCounter>0)&&(stepCounter<currentTrack.length)) {
                  currentTrack.advance();
                } else if(stepCounter==currentTrack.length) {
                  currentTrack.hide();
                  playerSprite.setVisible(true);
                  poseIndex=3;
                } else if(stepCounter==(currentTrack.length+1)) {
                  poseIndex=4;
                }
                stepCounter++;
              }

              // Without a trick sprite the track is dropped, so landJump takes the no-trick path.
              if(currentTrack.sprite==null) {
                currentTrack=null;
              }
            }

            // A jump ends when tick reaches jumpLength even if horizontal travel is still
            // possible.
            if(tick==jumpLength) {
              landJump();
              return;
            }

            if(extraSprite!=null) {
              extraSprite.setPosition(screenX,positionY);
            }

            playerSprite.setFrame(poseIndex);
            playerSprite.setPosition(screenX,positionY);
            bufferGraphics.drawImage(backgrounds[(tick/2)%3],scrollX,0,Graphics.TOP|Graphics.LEFT);

            drawNumber(bufferGraphics,score,0,13);
            if(!practiceMode)
              drawNumber(bufferGraphics,((int)timeLeft)/1000,176-fontSprite.frameWidth*4,13);

            spriteWorld.paintAtOrigin(bufferGraphics,0,0);
            break;

          // Crash animation: frame 0 falls 3 px per tick until 170, then snaps to 175 with a
          // sound. Frames 1..4 then advance every other tick, and frame 5 waits for a key in
          // keyPressed. Running out of time still ends the run here.
          case 3:
            if(timeLeft<0) {
              stopWheels();
              resetAfterCrash();
              finishRun();
              return;
            }

            if(resultSprite.getFrame()==0) {
              if(positionY<170) {
                positionY+=3;
              } else {
                positionY=175;

                resultSprite.setFrame(resultSprite.getFrame()+1);
                playSound(2);
              }
            } else if(resultSprite.getFrame()<5) {
              if((tick%2)==0)
                resultSprite.setFrame(resultSprite.getFrame()+1);
            }

            screenX=scrollX+positionX;
            resultSprite.setPosition(screenX,positionY);
            bufferGraphics.drawImage(backgrounds[(tick/2)%3],scrollX,0,0);

            drawNumber(bufferGraphics,score,0,13);
            if(!practiceMode)
              drawNumber(bufferGraphics,((int)timeLeft)/1000,176-fontSprite.frameWidth*4,13);

            spriteWorld.paintAtOrigin(bufferGraphics,0,0);
            break;

          // Final box with text 62 and the score, sized from the score line and redrawn every tick
          // over the last frame.
          case 4:
            Font font=bufferGraphics.getFont();
            Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

            String text=getText(62);
            int textWidth=smallFont.stringWidth(" "+getText(43)+" "+score);

            bufferGraphics.setFont(smallFont);
            bufferGraphics.setColor(0xFFFFFF);
            bufferGraphics.fillRoundRect((176-textWidth)/2,84,textWidth+5,36,10,10);

            bufferGraphics.setColor(0);
            bufferGraphics.drawRoundRect((176-textWidth)/2-1,83,textWidth+6,37,10,10);

            bufferGraphics.drawString(text,(176-smallFont.stringWidth(text)-10)/2+2,88,Graphics.TOP|Graphics.LEFT);

            String scoreText=getText(43)+" "+score;
            bufferGraphics.drawString(scoreText,(176-smallFont.stringWidth(scoreText))/2,87+16,Graphics.TOP|Graphics.LEFT);

            bufferGraphics.setFont(font);
            break;
        }

        // Wraps at 250000 so the modulo tests stay in range; beginFlight resets it to 0 for each
        // jump.
        tick=(tick+1)%250000;
        break;

      case 19:
        switch(phase) {
          case 0:
          case 1:

            // Phases 0 and 1 only switch the buffer between the default and a bold font each tick.
            frameCount++;
            animFrame++;

            if((animFrame%2)==0) {
              bufferGraphics.setFont(Font.getDefaultFont());
            } else {
              bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
            }
            break;

          case 2:
            frameCount++;
            animTicks++;
            // Flipped tracks scroll left, others right, 2 px per tick. The rider rises 3 px per
            // tick to progressY 50, then holds the last frame while the trick advances every other
            // tick until advance returns false. It then falls until past 100, when everything
            // resets to phase 0 for another try.
            if(currentTrack.flipped) {
              switch(animFrame) {
                case 0:
                  offsetX-=2;
                  progressY-=3;

                  if(progressY<=50)
                    animFrame=1;
                  break;

                case 1:
                  offsetX-=2;
                  playerSprite.setFrame(playerSprite.getFrameCount()-1);

                  if((animTicks%2)==0)
                    if(!currentTrack.advance()) {
                      animFrame=2;
                    }
                  break;

                case 2:
                  offsetX-=2;
                  progressY+=3;

                  if(progressY>100) {
                    phase=animFrame=0;
                    offsetX=0;
                    progressY=100;
                    playerSprite.setFrame(0);
                    currentTrack.reset();
                  }
                  break;
              }
            } else {
              switch(animFrame) {
                case 0:
                  offsetX+=2;
                  progressY-=3;

                  if(progressY<=50)
                    animFrame=1;
                  break;

                case 1:
                  offsetX+=2;
                  playerSprite.setFrame(playerSprite.getFrameCount()-1);

                  if((animTicks%2)==0)
                    if(!currentTrack.advance()) {
                      animFrame=2;
                    }
                  break;

                case 2:
                  offsetX+=2;
                  progressY+=3;

                  if(progressY>100) {
                    phase=animFrame=0;
                    offsetX=-136;
                    progressY=100;
                    playerSprite.setFrame(0);
                    currentTrack.reset();
                  }
                  break;
              }
            }

            if(playerSprite!=null)
              playerSprite.setPosition(90,progressY);

            if(currentTrack!=null&&currentTrack.sprite!=null) {
              currentTrack.sprite.setPosition(90,progressY);
            }

            if(animFrame>=Integer.MAX_VALUE)
              animFrame=0;
            break;
        }
        break;
    }

    if(screenId==19) {
      drawOverlay();
    }
  }

  /**
   * Draws up to four digits, skipping leading zeros but always drawing the units digit. Example:
   * 42 gives digits 0,0,4,2 and firstDrawn 2, so "4" lands in cell 2 and "2" in cell 3,
   * right-aligning the number. Above 9999 the first digit exceeds 9 and drawDigit skips it.
   */
  private void drawNumber(Graphics graphics,int value,int x,int y) {
    int firstDrawn;

    if(value>=1000) {
      firstDrawn=0;
    } else if(value>=100) {
      firstDrawn=1;
    } else if(value>=10) {
      firstDrawn=2;
    } else {
      firstDrawn=3;
    }

    int[] digitValues=new int[4];
    digitValues[0]=value/1000;
    digitValues[1]=(value-digitValues[0]*1000)/100;
    digitValues[2]=(value-(digitValues[0]*1000+digitValues[1]*100))/10;
    digitValues[3]=value-(digitValues[0]*1000+digitValues[1]*100+digitValues[2]*10);

    for(int d=0;d<digitValues.length;d++) {
      if(d>=firstDrawn)
        drawDigit(graphics,digitValues[d],x+d*fontSprite.frameWidth,y);
    }
  }

  /**
   * Font frames 0..9 are the digits; anything else is not drawn.
   */
  private void drawDigit(Graphics graphics,int digit,int x,int y) {
    if(digit<0||digit>=10)
      return;

    fontSprite.setFrame(digit);
    fontSprite.setPosition(x,y);
    fontSprite.paint(graphics);
  }

  private void startWorker() {
    new TimerThread(this).start();
  }

  // Key codes: -1..-4 are the device's arrow keys, the rest are number keys
  private void processKey() {
    // -99 is the no-key marker set by keyReleased.
    if(lastKey==-99)
      return;

    switch(lastKey) {
      case -1:
      case Canvas.KEY_NUM2:
        int ground=groundType();

        // Pushes are rate-limited by ground type, with a gap of 50*(5-type) ms: type 4 allows one
        // every 50 ms, type 1 every 200 ms.
        if((System.currentTimeMillis()-lastPushTime)<(50*(5-ground)))
          return;

        lastPushTime=System.currentTimeMillis();
        // A forward push raises speedX up to 4 and speedY by speedTable[|speedY|][type-1]; from 7
        // on it adds only 1, up to 14. Example: speedY 3 on type 4 adds speedTable[3][3] = 3.
        if(speedX<4)
          speedX++;
        if(speedY<7) {

          if(ground>0)
            ground--;
          speedY+=speedTable[absoluteValue(speedY)][ground];
        } else if(speedY<14)
          speedY++;
        break;

      case -2:
      case Canvas.KEY_NUM8:
        // A back push waits twice the forward gap and lowers speedY to no less than -5 and speedX
        // to no less than -3.
        if((System.currentTimeMillis()-lastPushTime)<(100*(5-groundType())))
          return;

        lastPushTime=System.currentTimeMillis();
        if(speedY>(-5))
          speedY--;
        if(speedX>-3)
          speedX--;
        break;

      case -3:
      case Canvas.KEY_NUM4:
        // Side keys rotate the rider one frame and also pick which wheel sprite, and so which
        // offset table, is active.
        spinWheelsForward();
        break;

      case -4:
      case Canvas.KEY_NUM6:
        spinWheelsBack();
        break;
    }
  }

  /**
   * On screen 6 keys are handled by gameState. Riding stores the key for processKey, opens screen
   * 18 on -7 and toggles pause on 0 with a 500 ms debounce. In the air keys choose trick lanes,
   * and the crash and result states continue or leave.
   */
  public void keyPressed(int key) {
    switch(screenId) {
      case 6:
        switch(gameState) {
          case 1:
            lastKey=key;

            if(key==-7) {
              ticking=false;
              changeScreen(18);
            }

            if(key==Canvas.KEY_NUM0) {
              if((System.currentTimeMillis()-lastPauseTime)>500) {
                ticking=!ticking;
                lastPauseTime=System.currentTimeMillis();

                if(!ticking) {
                  // Pausing stamps icon 14 on the buffer and forces a repaint so it stays visible
                  // while ticking is off.
                  bufferGraphics.drawImage(icons[14],176/2,208/2,Graphics.HCENTER|Graphics.VCENTER);
                  gameCanvas.repaint();
                  gameCanvas.serviceRepaints();
                }
              }
            }

            break;

          case 2:
            // Lanes are taken only up to the peak of the jump and only until a trick is locked in.
            if(tick>jumpLength/2)
              return;

            if(currentTrack!=null) {
              return;
            }

            int lane=-1;

            // Keys map to lanes 0..3 in the same order as spriteAnchors and pieceSprites.
            switch(key) {
              case -1:
              case Canvas.KEY_NUM2:
                lane=0;
                break;

              case -2:
              case Canvas.KEY_NUM8:
                lane=2;
                break;

              case -3:
              case Canvas.KEY_NUM4:
                lane=3;
                break;

              case -4:
              case Canvas.KEY_NUM6:
                lane=1;
                break;
            }

            // Zero matches hides the arrows, one takes the board's current track and schedules it
            // over the jump, and more shows the arrows still marked.
            switch(trickBoard.countMatches(lane)) {
              case 0:
                hidePieceSprites();
                break;

              case 1:
                currentTrack=trickBoard.getCurrentTrack();

                int trackLength=currentTrack.length;
                // Flipped tricks get three extra steps in the spacing sum, others one.
                if(flipped) {
                  trackLength+=3;
                } else {
                  trackLength++;
                }

                // Spreads the trick's steps over the jump. For example, jumpLength=15 and length
                // 2, not flipped: 15/(3+2) = 3 ticks per step. The minimum is 1, so `% spacing`
                // never divides by zero.
                spacing=jumpLength/(trackLength+2);
                if(spacing==0)
                  spacing++;

                stepCounter=0;
                hidePieceSprites();
                break;

              default:

                boolean[] marks=trickBoard.getMarks();
                for(int idx=0;idx<pieceSprites.length;idx++) {
                  pieceSprites[idx].setVisible(marks[idx]);
                }
                break;
            }
            break;

          case 3:
            // Frame 5 means the crash animation has finished.
            if(resultSprite.getFrame()==5) {
              resetAfterCrash();
              resumeGame();
            }
            break;

          case 4:
            clearLevel();
            changeScreen(12);
            break;
        }
        break;
    }
  }

  /**
   * Riding keys act only while held, so release clears lastKey. On 19, releasing the expected lane
   * key advances the prompt: first lane, then the second if the trick has two, then phase 2 plays
   * it. Keys -7 and -11 return to the trick list.
   */
  public void keyReleased(int key) {
    switch(screenId) {
      case 6:
        lastKey=-99;
        break;

      case 19:
        switch(phase) {
          case 0:
          case 1:

            int lane=-1;

            switch(key) {
              case -1:
              case Canvas.KEY_NUM2:
                lane=0;
                break;

              case -2:
              case Canvas.KEY_NUM8:
                lane=2;
                break;

              case -3:
              case Canvas.KEY_NUM4:
                lane=3;
                break;

              case -4:
              case Canvas.KEY_NUM6:
                lane=1;
                break;

              case -11:
              case -7:
                changeScreen(11);
                break;
            }

            if(lane==currentTrack.lanes[phase==0?0:1]) {
              if(phase==0&&currentTrack.lanes.length>1) {
                phase=1;
              } else {
                phase=2;
                animFrame=0;
              }
            }
            break;

          case 2:
            switch(key) {
              case -11:
              case -7:
                changeScreen(11);
                break;
            }
            break;
        }
        break;
    }
  }

  /**
   * Moves one pixel left: freely while more than 20 px from the screen's left edge, otherwise by
   * scrolling while scrollX is below 1, and at the world edge only while positionX is above 1.
   * screenX is recomputed by tick afterwards.
   */
  private void moveLeft() {
    if(screenX>20) {
      positionX--;
    } else if(scrollX<1) {
      positionX--;
      scrollX++;
    } else {
      if(positionX>1)
        positionX--;
    }
  }

  /**
   * Mirror of moveLeft: free up to screen x 112, then scrolling while scrollX is above -176, then
   * only until screen x 132.
   */
  private void moveRight() {
    if(screenX<112) {
      positionX++;
    } else if(scrollX>-176) {
      positionX++;
      scrollX--;
    } else {
      if(screenX<132)
        positionX++;
    }
  }

  /**
   * Air move of 3 px right; unlike moveRight it keeps screenX current, since tick does not
   * recompute it in the air. Returns false from positionX 311 on, which ends the jump.
   */
  private boolean stepForward() {
    if(screenX<112) {
      positionX+=3;
      screenX+=3;
      return true;
    } else if(scrollX>-176) {
      positionX+=3;
      scrollX-=3;
      return true;
    } else {
      if(positionX<311) {
        positionX+=3;
        screenX+=3;
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Air move of 3 px left; returns false once positionX is 3 or less.
   */
  private boolean stepBack() {
    if(screenX>20) {
      positionX-=3;
      screenX-=3;
      return true;
    } else if(scrollX<-3) {
      // Position and view both move 3, so screenX stays.
      positionX-=3;
      scrollX+=3;
      return true;
    } else {
      if(positionX>3) {
        positionX-=3;
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Moves up 4 px per call while positionY is above -212.
   */
  private void liftUp() {
    if(positionY>10) {
      positionY-=4;
    } else {
      if(positionY>(-212)) {
        positionY-=4;
      }
    }
  }

  /**
   * Moves down 4 px per call.
   */
  private void sinkDown() {
    if(positionY<10) {
      positionY+=4;
    } else {
      if(positionY>-4) {
        positionY+=4;
      } else if(positionY<17)
        positionY+=4;
    }
  }

  /**
   * Rotates one frame forward modulo 16 and makes wheelFront visible, so groundType uses
   * leftSpriteOffsets; frameIndex is read back from the sprite.
   */
  private void spinWheelsForward() {
    if(wheelBack.isVisible()) {
      wheelFront.setVisible(true);
      wheelBack.setVisible(false);
    }
    wheelFront.setFrame((frameIndex+1)%16);
    wheelBack.setFrame((frameIndex+1)%16);
    frameIndex=wheelBack.getFrame();
  }

  /**
   * Rotates one frame back and makes wheelBack visible; adding 16 keeps the result non-negative,
   * so frame 0 becomes 15.
   */
  private void spinWheelsBack() {
    if(wheelFront.isVisible()) {
      wheelFront.setVisible(false);
      wheelBack.setVisible(true);
    }
    wheelFront.setFrame((frameIndex+16-1)%16);
    wheelBack.setFrame((frameIndex+16-1)%16);
    frameIndex=wheelBack.getFrame();
  }

  /**
   * Tests positionX/Y plus the visible wheel's offset for this frame against hitBoxes; 0 means the
   * point is in none of them.
   */
  public int groundType() {
    for(int i=0;i<hitBoxes.length;i++) {
      if((positionX+spriteOffsetX())<hitBoxes[i][2]&&(positionX+spriteOffsetX())>=hitBoxes[i][0]&&(positionY+spriteOffsetY())<hitBoxes[i][3]&&(positionY+spriteOffsetY())>=hitBoxes[i][1]) {
        return hitBoxes[i][4];
      }
    }

    return 0;
  }

  public int spriteOffsetX() {
    if(wheelFront.isVisible()) {
      return leftSpriteOffsets[frameIndex][0];
    }

    return rightSpriteOffsets[frameIndex][0];
  }

  public int spriteOffsetY() {
    if(wheelFront.isVisible()) {
      return leftSpriteOffsets[frameIndex][1];
    }

    return rightSpriteOffsets[frameIndex][1];
  }

  /**
   * Returns to riding with wheelFront shown at frameIndex; resetting lastPushTime makes the first
   * push wait the usual gap.
   */
  private void resumeGame() {
    gameState=1;
    wheelFront.setVisible(true);
    wheelBack.setVisible(false);
    wheelFront.setFrame(frameIndex);
    wheelBack.setFrame(frameIndex);
    lastPushTime=System.currentTimeMillis();
  }

  private void stopWheels() {
    wheelFront.setVisible(false);
    wheelBack.setVisible(false);
  }

  public void beginFlight() {
    // Flight always gets at least speedY 1, so jumpLength is at least 7.
    if(speedY<2)
      speedY=1;
    // Launching left of 155 flips to travel right, right of 187 unflips; in between the previous
    // side is kept.
    if(positionX<155)
      flipped=true;
    if(positionX>187)
      flipped=false;

    placePlayer();

    if(settings[2]) {
      try {
        DeviceControl.startVibra(50,100);
      } catch(Exception e) {
      }
    }

    gameState=2;

    // Example: speedY 6 gives 12 + 3 + 5 = 20 ticks of air time.
    jumpLength=(speedY*2)+(speedY/2)+5;
    tick=0;

    hudSprite.setVisible(true);

    // The board picks tricks for this side, and its marks show which lane arrows start a trick.
    trickBoard.choose(flipped);
    boolean[] marks=trickBoard.getMarks();

    for(int i=0;i<pieceSprites.length;i++) {
      pieceSprites[i].setVisible(marks[i]);
    }

    currentTrack=null;
    stepCounter=0;
    lastKey=-99;
    playerSprite.setVisible(true);
  }

  /**
   * Ends a jump. A locked trick that steps out and ran the full jump scores data[4] plus a speed
   * bonus, shows a wrapped message for 1.5 s and resumes riding. A locked trick that falls short
   * crashes. With no trick the rider simply resumes.
   */
  public void landJump() {
    boolean shown=false;

    if(settings[2]) {
      try {
        DeviceControl.startVibra(50,100);
      } catch(Exception e) {
      }
    }

    playerSprite.setVisible(false);

    try {
      if(currentTrack!=null&&currentTrack.stepOut(spriteWorld)&&tick==jumpLength) {
        int bonus=currentTrack.data[4];
        // Speed bonus example: speedY 5 adds 5, 9 adds 11, 12 adds 16; below 4 adds nothing.
        if(speedY>=4) {
          if(speedY<8) {
            bonus+=speedY;
          } else if(speedY<10) {
            bonus+=speedY+2;
          } else {
            bonus+=speedY+4;
          }
        }

        score+=bonus;
        if(score>20000)
          score=20000;

        Font font=bufferGraphics.getFont();
        Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

        int maxWidth=0;

        String message=getText(currentTrack.data[5]);

        // Word-wrap the message into lines narrower than 80 pixels
        String[] lines=new String[6];
        int lineCount=0;

        // The first word starts the line and the second is split off before the loop. Each pass
        // appends the next word while the line stays under 80 px, otherwise stores the line and
        // starts a new one. The score line goes last, within six entries.
        int sp1=message.indexOf(' ');
        if(sp1<0)
          sp1=message.length();

        String line=message.substring(0,sp1);
        sp1++;

        String rest;
        if(sp1<message.length()) {
          rest=message.substring(sp1);
        } else {
          rest="";
        }

        int sp2=rest.indexOf(' ');
        if(sp2<0)
          sp2=rest.length();

        String word=rest.substring(0,sp2);
        sp2++;

        String restWords;
        if(sp2<rest.length()) {
          restWords=rest.substring(sp2);
        } else {
          restWords="";
        }

        while(word.length()>0) {
          if(smallFont.stringWidth(line+" "+word)<80) {
            line+=" "+word;
          } else {
            lines[lineCount]=line;
            lineCount++;

            int lineWidth=smallFont.stringWidth(line);
            if(lineWidth> maxWidth)
              maxWidth=lineWidth;

            line=word;
          }

          int sp3=restWords.indexOf(' ');
          if(sp3<0)
            sp3=restWords.length();

          word=restWords.substring(0,sp3);
          sp3++;

          if(sp3<restWords.length()) {
            restWords=restWords.substring(sp3);
          } else {
            restWords="";
          }
        }

        int lineWidth=smallFont.stringWidth(line);
        if(lineWidth> maxWidth)
          maxWidth=lineWidth;

        lines[lineCount]=line;
        lineCount++;

        String scoreLine=getText(43)+" "+bonus;
        int scoreWidth=smallFont.stringWidth(scoreLine);

        if(scoreWidth> maxWidth)
          maxWidth=scoreWidth;

        lines[lineCount]=scoreLine;
        lineCount++;

        // Each line takes the font height plus 2 px, and the block gets 2 px more.
        int blockHeight=(smallFont.getHeight()+2)*lineCount;
        blockHeight+=2;

        bufferGraphics.setFont(smallFont);

        bufferGraphics.setColor(0xFFFFFF);
        bufferGraphics.fillRoundRect((176-maxWidth)/2-5,(208-blockHeight-5)/2,maxWidth+11,blockHeight+2,10,10);

        bufferGraphics.setColor(0);
        bufferGraphics.drawRoundRect((176-maxWidth)/2-6,(208-blockHeight-5)/2-1,maxWidth+12,blockHeight+3,10,10);

        for(int li=0;li<lineCount;li++) {
          bufferGraphics.drawString(lines[li],88,(208-blockHeight)/2+li*(smallFont.getHeight()+2),
              Graphics.HCENTER|Graphics.TOP);
        }

        bufferGraphics.setFont(font);

        playSound(1);
        shown=true;

        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
        // Ticking is off while this thread sleeps 1.5 s, so the message stays on screen.
        ticking=false;
        try {
          Thread.sleep(1500);
        } catch(Exception e) {
        }
        ticking=true;
      }
    } catch(Exception e) {
    }

    // Landing direction depends on side: frame 9, (2, 2), when flipped, frame 5, (-2, 2),
    // otherwise.
    if(flipped) {
      frameIndex=9;
    } else {
      frameIndex=5;
    }

    if(screenX<155)
      positionX=screenX-scrollX;

    // Touches down at 122, just inside the riding band, with speedY 3.
    speedY=3;
    positionY=122;

    removePlayer();
    trickBoard.clearAll();

    if(shown==false&&currentTrack!=null) {
      crash();
    } else {
      resumeGame();
    }
  }

  /**
   * Stops riding, vibrates longer than a jump does, and starts the fall animation at the rider's
   * screen position; the 170 cap keeps the fall in tick within its range.
   */
  public void crash() {
    wheelFront.setVisible(false);
    wheelBack.setVisible(false);

    if(settings[2]) {
      try {
        DeviceControl.startVibra(50,300);
      } catch(Exception e) {
      }
    }

    gameState=3;
    resultSprite.setVisible(true);
    resultSprite.setFrame(0);
    resultSprite.setPosition(screenX,positionY);

    if(positionY>170)
      positionY=170;
  }

  /**
   * Clamps x into 10..344 and puts the rider back at start height, speed and frame.
   */
  public void resetAfterCrash() {
    if(positionX<10)
      positionX=10;
    if(positionX>344)
      positionX=344;

    positionY=160;
    speedX=speedY=0;
    frameIndex=5;
    resultSprite.setVisible(false);
  }

  /**
   * Sound 3 plays and, outside practice, a better score is saved.
   */
  public void finishRun() {
    gameState=4;
    playSound(3);

    if(!practiceMode)
      saveScoreIfBetter(score);
  }

  /**
   * Launch needs ground other than type 1 and a frame pointing off the ramp: on the left (x < 155)
   * frames 12..14, directions (2,-1), (2,-2), (1,-2); on the right (x > 187) frames 0..2, (-1,-2),
   * (-2,-2), (-2,-1). Anything else crashes.
   */
  public boolean canLaunch() {
    if(groundType()==1)
      return false;

    if(positionX<155&&frameIndex>11&&frameIndex<15) {
      return true;
    }

    if(positionX>187&&frameIndex<3) {
      return true;
    }

    return false;
  }

  private void decayVelocity() {
    if(speedY>0) {
      speedY--;
    }
    if(speedY<0) {
      speedY++;
    }
    if(speedX>0) {
      speedX--;
    }
    if(speedX<0) {
      speedX++;
    }
  }

  /**
   * Divides by 3, rounding a remainder of 2 away from zero. Examples: 7 gives 2, 8 gives 3, -8
   * gives -3.
   */
  private int roundedThird(int value) {
    int sign=sign(value);
    int abs=absoluteValue(value);

    if((abs%3)<2)
      return (abs/3)*sign;
    return ((abs/3)+1)*sign;
  }

  private int absoluteValue(int value) {
    if(value<0)
      return -value;
    return value;
  }

  /**
   * Zero counts as positive, which is harmless since its third is 0.
   */
  private int sign(int value) {
    if(value<0)
      return -1;
    return 1;
  }

  private void hidePieceSprites() {
    for(int i=0;i<pieceSprites.length;i++) {
      pieceSprites[i].setVisible(false);
    }
    hudSprite.setVisible(false);
  }

  /**
   * Registers the HUD, lane arrows and crash sprite in spriteWorld for a new run; clearLevel
   * removes them again. resultSprite is made once and reused.
   */
  private void initHud() {
    try {
      hudSprite.setVisible(false);
      hudSprite.setPosition(77,8);
      spriteWorld.add(hudSprite);

      for(int i=0;i<pieceSprites.length;i++) {
        spriteWorld.add(pieceSprites[i]);
        pieceSprites[i].setPosition(spriteAnchors[i][0],spriteAnchors[i][1]);
        pieceSprites[i].setVisible(false);
      }

      if(resultSprite==null)
        resultSprite=createSprite(5,6);

      spriteWorld.add(resultSprite);
      resultSprite.setVisible(false);
    } catch(Exception e) {
    }
  }

  public void removePlayer() {
    spriteWorld.remove(playerSprite);
  }

  public void hideWheels() {

    wheelFront.setVisible(false);
    wheelBack.setVisible(false);
  }

  /**
   * Tears down a run: removes the trick and run sprites from spriteWorld, hides the rest and drops
   * gameCanvas so enterScreen builds a new game next time. The static wheel sprites stay
   * registered.
   */
  public void clearLevel() {
    if(currentTrack!=null&&spriteWorld!=null) {
      currentTrack.stepOut(spriteWorld);
    }

    currentTrack=null;

    if(hudSprite!=null) {
      hudSprite.setVisible(false);
    }

    if(pieceSprites!=null) {
      for(int i=0;i<pieceSprites.length;i++) {
        pieceSprites[i].setVisible(false);
        spriteWorld.remove(pieceSprites[i]);
      }
    }

    if(wheelBack!=null) {
      wheelBack.setVisible(false);
    }
    if(wheelFront!=null)
      wheelFront.setVisible(false);

    if(resultSprite!=null)
      resultSprite.setVisible(false);
    if(playerSprite!=null) {
      playerSprite.setVisible(false);
    }

    spriteWorld.remove(hudSprite);
    spriteWorld.remove(resultSprite);
    practiceMode=false;
    ticking=false;
    running=false;
    gameCanvas=null;
  }

  /**
   * Returns null if the sprite cannot be built from that icon.
   */
  public static Sprite createSprite(int iconIndex, int frames) {
    try {
      return new Sprite(icons[iconIndex],frames);
    } catch(Exception e) {
      return null;
    }
  }

  /**
   * Draws the replay: background (animated in phase 2), a HUD box with the first lane arrow
   * blinking in phase 0, and a second box 1.5 widths further right whose arrow blinks in phase 1.
   * In phase 2 the trick sprite shows during the trick sub-step and the player otherwise.
   */
  private void drawOverlay() {
    switch(screenId) {
      case 19:
        switch(phase) {
          case 0:
          case 1:
          case 2:
            bufferGraphics.drawImage(backgrounds[phase==2?(animTicks/2)%3:0],offsetX,208,Graphics.LEFT|Graphics.BOTTOM);
            if(hudSprite!=null&&currentTrack!=null) {
              hudSprite.setPosition(77,8);
              hudSprite.paint(bufferGraphics);
              pieceSprites[currentTrack.lanes[0]]
                  .setPosition(spriteAnchors[currentTrack.lanes[0]][0],spriteAnchors[currentTrack.lanes[0]][1]);
              if(phase==0) {
                if((animFrame%2)==0)
                  pieceSprites[currentTrack.lanes[0]].paint(bufferGraphics);
              } else {
                pieceSprites[currentTrack.lanes[0]].paint(bufferGraphics);
              }
            }

            if(phase!=0)
              bufferGraphics.setFont(Font.getDefaultFont());

            if(currentTrack!=null&&currentTrack.lanes!=null&&currentTrack.lanes.length>1) {
              if(hudSprite!=null) {
                hudSprite.setPosition(77+hudSprite.frameWidth+hudSprite.frameWidth/2,8);
                hudSprite.paint(bufferGraphics);
                pieceSprites[currentTrack.lanes[1]]
                    .setPosition(spriteAnchors[currentTrack.lanes[1]][0]+hudSprite.frameWidth+hudSprite.frameWidth/2,spriteAnchors[currentTrack.lanes[1]][1]);
                if(phase==1) {
                  if((animFrame%2)==0)
                    pieceSprites[currentTrack.lanes[1]].paint(bufferGraphics);
                } else {
                  pieceSprites[currentTrack.lanes[1]].paint(bufferGraphics);
                }
              }
              if(phase!=1)
                bufferGraphics.setFont(Font.getDefaultFont());
            }

            if(phase==2) {
              if(currentTrack!=null&&currentTrack.sprite!=null) {
                if(animFrame==1) {
                  currentTrack.sprite.paint(bufferGraphics);
                } else {
                  playerSprite.paint(bufferGraphics);
                }
              }
            } else {
              if(playerSprite!=null)
                playerSprite.paint(bufferGraphics);
            }
            break;
        }
        break;
    }
  }

  /**
   * Screens 6 and 19 copy the off-screen buffer; 17 clears to black and falls through to draw the
   * logo as 15 and 16 do.
   */
  public void paint(Graphics graphics) {
    switch(screenId) {
      case 6:
      case 19:
        graphics.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT);
        break;

      case 17:
        graphics.setColor(0);
        graphics.fillRect(0,0,176,208);

      case 15:
      case 16:
        if(logo!=null)
          graphics.drawImage(logo,176/2,208/2,Graphics.HCENTER|Graphics.VCENTER);
        break;
    }
  }

  /**
   * Reads record id from BYTES; a missing store or record, or a stored length other than size,
   * yields a zero-filled array of that size.
   */
  private byte[] loadRecord(int id, int size) {
    byte[] result;
    try {
      RecordStore store=RecordStore.openRecordStore("BYTES",false);
      result=store.getRecord(id);
      store.closeRecordStore();
    } catch(Exception exception) {
      result=new byte[size];
    }
    if(size!=result.length) {
      result=new byte[size];
    }
    return result;
  }

  private void saveRecord(byte[] data, int id) {
    try {
      RecordStore store=RecordStore.openRecordStore("BYTES",true);
      // Pads with one-byte records until id exists, because setRecord needs an existing record,
      // then overwrites it.
      while(store.getNumRecords()<id) {
        store.addRecord(data,0,1);
      }

      store.setRecord(id,data,0,data.length);
      store.closeRecordStore();
    } catch(Exception e) {
    }
  }

  /**
   * A stored 0 byte means true and anything else false; if the store or record cannot be read,
   * every flag defaults to true.
   */
  private boolean[] loadFlags(int id, int count) {
    boolean[] flags=new boolean[count];

    try {
      RecordStore store=RecordStore.openRecordStore("BOOLS",false);
      byte[] record=store.getRecord(id);

      for(int index=0;index<count;index++) {
        if(record[index]==0)
          flags[index]=true;
      }
      store.closeRecordStore();
    } catch(Exception e) {
      for(int index=0;index<count;index++) {
        flags[index]=true;
      }
    }

    return flags;
  }

  private void saveFlags(boolean[] flags,int id)
  {
    byte[] data=new byte[flags.length];

    for(int index=0;index<flags.length;index++)
    {
      // Inverse of loadFlags: true is written as 0.
      data[index]=((flags[index])?(byte)0:(byte)1);
    }

    try {
      RecordStore store=RecordStore.openRecordStore("BOOLS",true);
      while(store.getNumRecords()<id)
      {
        store.addRecord(data,0,1);
      }

      store.setRecord(id,data,0,data.length);
      store.closeRecordStore();
    } catch (Exception e)
    {
    }
  }

  /**
   * The file begins with its total length as a 16-bit little-endian value; the rest goes into
   * langData only if a single read returns all of it. Example: header {0x10, 0x02} gives 528, so
   * 526 bytes are read.
   */
  private void loadLanguage(String name)
  {
    InputStream stream=null;
    try
    {
      stream=this.getClass().getResourceAsStream("/"+name+".lng");

      byte[] header=new byte[2];
      stream.read(header,0,2);
      int size=(((header[1]+256)%256)<<8|((header[0]+256)%256))-2;

      byte[] data=new byte[size];
      if(stream.read(data)==size)
      {
        langData=data;
      }
    } catch (Exception e)
    {
    } finally
    {
      try
      {
        if(stream!=null)
          stream.close();
      } catch (Exception e)
      {
      }
    }
  }

  // Little-endian offset table after the encoding byte; the encoding is
  // 0 = single-byte, 1 = UTF-16LE, 2 = UTF-8
  public static String getText(int index)
  {
    // String k spans from the offset at bytes 2k+3..2k+4 to the one at 2k+5..2k+6, both
    // little-endian; for k = 0 that is bytes 3..4 and 5..6. Carriage returns become newlines.
    index++;

    int pos=index*2;

    int end=(langData[4+pos]+256)%256<<8|(langData[3+pos]+256)%256;
    int start=(langData[2+pos]+256)%256<<8|(langData[1+pos]+256)%256;

    byte[] bytes=new byte[end-start];
    System.arraycopy(langData,start,bytes,0,bytes.length);

    switch(langData[0])
    {
      case 0:
        return new String(bytes,0,bytes.length).replace('\r','\n');

      case 1:
        StringBuffer buffer=new StringBuffer(bytes.length/2);

        for(int j=0;j<bytes.length-1;j+=2)
        {
          buffer.append((char)(((bytes[j+1]+256)%256)<<8|((bytes[j]+256)%256)));
        }

        return buffer.toString().replace('\r','\n');

      case 2:
        // readUTF expects a 2-byte big-endian length prefix, so one is placed in front of the
        // bytes.
        byte[] framed=new byte[bytes.length+2];
        framed[0]=(byte)(bytes.length>>>8);
        framed[1]=(byte)(bytes.length);

        System.arraycopy(bytes,0,framed,2,bytes.length);

        try
        {
          return (new DataInputStream(new ByteArrayInputStream(framed))).readUTF().replace('\r','\n');
        } catch (Exception e)
        {
        }
    }

    // Null for an unknown encoding or a failed decode.
    return null;
  }

  /**
   * Plays tone file id.ott once when settings[0] is on, reading only its first 150 bytes. Ids used
   * here: 0 splash, 1 trick landed, 2 crash impact, 3 run over.
   */
  private void playSound(int id)
  {
    if(settings[0]==false)
    {
      return;
    }

    InputStream soundStream=this.getClass().getResourceAsStream("/"+id+".ott");

    if(soundStream!=null)
    {
      try
      {
        byte[] bs=new byte[150];
        soundStream.read(bs);
        soundStream.close();

        Sound sound=new Sound(bs,Sound.FORMAT_TONE);
        sound.init(bs,Sound.FORMAT_TONE);

        if((sound!=null)&&(sound.getState()==Sound.SOUND_STOPPED))
        {
          sound.play(1);
        }
      } catch(Exception e)
      {
      }
    }
  }

  /**
   * Lowers timeLeft by v ms and returns the new value; tick ends the run once it drops below zero.
   */
  public static long subtractTime(Flowboarding game, long v)
	{
		return game.timeLeft-= v;
	}

  public void startApp()
  {
  	GameHost.loop.resume();
  }

  /**
   * Registers this MIDlet with GameHost; initialize runs later from show, not here.
   */
  public Flowboarding()
  {
    GameHost.midlet=this;
  }

}
