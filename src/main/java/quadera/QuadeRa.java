/*
 * Runs a maze game on an MIDP Canvas. startMaze fills a char grid through Maze, and paint draws a
 * window of cells around the player through an offscreen image. An accepted direction press starts
 * a Timer whose Refresh task calls the pressedX methods every DELAY ms. Each grid step costs one
 * HP and runs checkCell, which collects keys and health points, builds a larger maze when both
 * keys are held on the exit, and ends play at zero HP. The timer and UI threads share these
 * fields, and startMaze and paint are synchronized on the canvas.
 */
package quadera;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QuadeRa extends Canvas implements CommandListener {
  /**
   * Timer period in milliseconds, so a held key moves one cell every two ticks, 120 ms.
   */
  private final int DELAY = 60;
  private final int CELLWIDTH = 8;
  private final int CELLHEIGHT = 8;
  /**
   * RES_X and RES_Y serve three roles at once: the pixel offset of each slide tick (half of an
   * 8-pixel cell), the view margin that drawMap and draw build on, and the range 0 to 3 of rr.
   */
  private final int RES_X = 4;
  private final int RES_Y = 4;
  /**
   * Full_HP over HP_RATIO is 200 / 3 = 66 in integer division, equal to Full_HP_Display, the width
   * given to the bar's outline.
   */
  private final int Full_HP = 200;
  private final int HP_RATIO = 3;
  private final int Full_HP_Display = 66;
  private final int WIN_SCORE = 100;
  private final int POINT1_SCORE = 12;
  private final int POINT1_HP = 60;
  private final int KEY_SCORE = 20;
  private final int NEXT_LEVEL_STEP = 2;
  private int height = 17;
  private int width = 17;
  private int HP = Full_HP;
  public int level = 1;
  public int highscore;
  private Menu MainMenu;
  
  /**
   * Indexed [row][column], that is [Ypos][Xpos], and sized from height and width; Maze writes the
   * cell codes into it.
   */
  char[][] charMap;
  
  Maze MazeMap;
  Pos StartCell;
  Pos PlayerPosition;
  RandomInRange rr;
  
  Image Logo, Block, Border, Path, Player, PlayerMove1, ImageBuffer, Exit, Key1, Key2, Point1, GameOver, YouWin;
  Graphics buffer;
   
  Timer t;
  Refresh rf;
  
  /**
   * Pixel offset of a slide in progress: 0 when settled, +4 after a step left or up, -4 after a
   * step right or down.
   */
  int dX = 0, dY = 0;
  int score = 0;

  boolean releasedLEFT = true;
  boolean releasedRIGHT = true;
  boolean releasedUP = true;
  boolean releasedDOWN = true;
  boolean released = true;
  /**
   * Set when that direction starts a timer run, and cleared only when Refresh goes idle.
   */
  boolean pressedLEFT = false;
  boolean pressedRIGHT = false;
  boolean pressedUP = false;
  boolean pressedDOWN = false;
  boolean HaveKey1 = false, HaveKey2 = false;
  boolean nextlevel = false;
  /**
   * A quick game is one maze: the exit ends it, no level is shown and no high score is stored.
   */
  boolean isQuickGame = false;
  
  /**
   * Exceptions from jbInit, such as an image resource that fails to load, are printed and the
   * canvas is left partly set up.
   */
  public QuadeRa(Menu m, int w, int h, boolean q) {
    width = w;
    height = h;
    isQuickGame = q;
    MainMenu = m;
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    this.setCommandListener(this);
    
    Block = Image.createImage("/quadera/red_block.png");
    Path = Image.createImage("/quadera/blue_block.png");
    Border = Image.createImage("/quadera/dblue_block.png");
    Player = Image.createImage("/quadera/player02.png");
    PlayerMove1 = Image.createImage("/quadera/player12.png");
    Exit = Image.createImage("/quadera/exit.png");
    Key1 = Image.createImage("/quadera/key1.png");
    Key2 = Image.createImage("/quadera/key2.png");
    Point1 = Image.createImage("/quadera/point1.png");
    GameOver = Image.createImage("/quadera/gameover.png");
    YouWin = Image.createImage("/quadera/youwin.png");
   
    StartCell = new Pos(3 * 2, 3 * 2);
    rr = new RandomInRange(RES_X);

    startMaze(width, height);
    repaint();
  }
  
  /**
   * A set nextlevel means an exit was reached. Keys, HP and held-key flags are reset and level
   * goes up before the new map is built. charMap is sized from the fields while Maze gets w and h,
   * so callers pass the fields. It is synchronized with paint, so no frame draws a half-built map.
   */
  private synchronized void startMaze(int w, int h) {
    if(nextlevel) {
      HaveKey1 = false;
      HaveKey2 = false;
      HP = Full_HP;
      releasedLEFT = true;
      releasedRIGHT = true;
      releasedUP = true;
      releasedDOWN = true;
      MazeMap = null;
      charMap = null;
      level++;
      nextlevel = false;
    }
    charMap = new char[height][width];
    MazeMap = null;
    MazeMap = new Maze(charMap, w, h);
    MazeMap.fillMaze();
    // createPath moves the Pos it is given, so each level carves from its own copy of StartCell.
    Maze.createPath(MazeMap, new Pos(StartCell.Xpos, StartCell.Ypos), rr.getNumber(), rr);
    MazeMap.createWayPoint();
    PlayerPosition = new Pos(MazeMap.getStart().Xpos, MazeMap.getStart().Ypos);
  }

  /**
   * The offscreen image is made once at canvas size and reused. drawMap paints over the last
   * frame's pixels, then the finished frame goes to the screen in one drawImage.
   */
  public synchronized void paint(Graphics g) {
    if (buffer == null || ImageBuffer == null) {
      ImageBuffer = Image.createImage(getWidth(), getHeight());
      buffer = ImageBuffer.getGraphics();
    }
    buffer.setColor(0);
    drawMap(buffer);
    g.drawImage(ImageBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  } 
  
  /**
   * A step changes Xpos or Ypos at once, which alone would jump the map a full cell; x and y hold
   * it back. After a step left dX is 4, so x = 8 - 4 = 4, draw subtracts it and the map sits
   * halfway; after a step right dX is -4 and x is -4.
   */
  private void drawMap(Graphics g) {
    int x = 0, y = 0;
    if (dX > 0)
      x = CELLWIDTH - dX;
    if (dX < 0)
      x = -(CELLWIDTH + dX);
    if (dY > 0)
      y = CELLHEIGHT - dY;
    if (dY < 0)
      y = -(CELLHEIGHT + dY);
    // Covers 13 by 13 cells, from 6 before to 6 after the player on each axis, so the player must
    // stay at least six cells inside charMap; the outer ring fills the edges during a slide.
    for (int h = PlayerPosition.Ypos - (RES_Y + 2); h < PlayerPosition.Ypos + (RES_Y + 3); ++h)
      for (int w = PlayerPosition.Xpos - (RES_X + 2); w < PlayerPosition.Xpos + (RES_X + 3); ++w) {
        switch (charMap[h][w]) {
          case Maze.BORDER : // border
            draw(buffer, Border, w, h, x, y);
            break;
          case Maze.BLOCK : // wall
            draw(buffer, Block, w, h, x, y);
            break;
          case Maze.PATH : // path
            draw(buffer, Path, w, h, x, y);
            break;
          case Maze.START : // start
            draw(buffer, Path, w, h, x, y);
            break;
          case Maze.EXIT : // exit
            draw(buffer, Exit, w, h, x, y);
            break;
          case Maze.KEY1 : // first key
            draw(buffer, Key1, w, h, x, y);
            break;
          case Maze.KEY2 : // second key
            draw(buffer, Key2, w, h, x, y);
            break;
          case Maze.POINT1 : // health point
            draw(buffer, Point1, w, h, x, y);
            break;
          default :
            System.out.println("Image Error.");
        }
      }

    // The sprite stays at 40,40, the screen cell of the player's own square; the second image
    // shows while a slide is half done.
    if(dX == 0 && dY == 0) g.drawImage(Player, (CELLWIDTH * (RES_X + 1)), (CELLHEIGHT * (RES_Y + 1)), Graphics.TOP | Graphics.LEFT);
    else g.drawImage(PlayerMove1, (CELLWIDTH * (RES_X + 1)), (CELLHEIGHT * (RES_Y + 1)), Graphics.TOP | Graphics.LEFT);
    
    g.setColor(0xffffff);
    g.drawString(Integer.toString(score), 90, 1, Graphics.TOP | Graphics.RIGHT);
    if(!isQuickGame)
        g.drawString("Lv. " + level, 90, 12, Graphics.TOP | Graphics.RIGHT);
    g.drawRect(1, 1, Full_HP_Display, 4);
    g.setColor(0x00ff00);
    g.fillRect(3, 3, HP / HP_RATIO, 4);
  }
  
  /**
   * Column Xpos - 5 lands at x 0 and the player's column at 40, less the slide shift. For Xpos 10
   * and w 12 that is 8 * (12 - 5) = 56 px before dx.
   */
  private void draw(Graphics g, Image i, int w, int h, int dx, int dy) {
    g.drawImage(i, CELLWIDTH * (w - (PlayerPosition.Xpos - (RES_X + 1))) - dx, CELLHEIGHT * (h - (PlayerPosition.Ypos - (RES_Y + 1))) - dy, Graphics.TOP | Graphics.LEFT);
  }
  
    public void commandAction(Command command, Displayable displayable) {}
    
    /**
     * Only the first direction press is taken until released is true again, which happens when
     * Refresh goes idle or a non-direction key is released. An accepted press replaces any earlier
     * timer with a new Refresh run that has no initial delay, so the first step is immediate.
     */
    protected void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        
        if (released) {
            released = false;
            switch (gameAction) {
                case Canvas.LEFT:
                    pressedLEFT = true;
                    releasedLEFT = false;
                    if (t != null) t.cancel();
                    t = new Timer();
                    rf = new Refresh(this);
                    t.schedule(rf, 0, DELAY);
                    break;
                case Canvas.RIGHT:
                    pressedRIGHT = true;
                    releasedRIGHT = false;
                    if (t != null) t.cancel();
                    t = new Timer();
                    rf = new Refresh(this);
                    t.schedule(rf, 0, DELAY);
                    break;
                case Canvas.UP:
                    pressedUP = true;
                    releasedUP = false;
                    if (t != null) t.cancel();
                    t = new Timer();
                    rf = new Refresh(this);
                    t.schedule(rf, 0, DELAY);
                    break;
                case Canvas.DOWN:
                    pressedDOWN = true;
                    releasedDOWN = false;
                    if (t != null) t.cancel();
                    t = new Timer();
                    rf = new Refresh(this);
                    t.schedule(rf, 0, DELAY);
                    break;
            }
        }
    }
    
    /**
     * One tick of a left move. At rest it checks the cell to the left: a BLOCK stops the move;
     * otherwise Xpos drops at once, HP falls by 1, checkCell runs and dX becomes 4. The next tick
     * sees dX 4 and zeroes it, so Xpos 10 becomes 9 on the first tick and the map settles on the
     * second.
     */
    private void pressedLEFT() {
        int ppX=PlayerPosition.Xpos;
        int ppY=PlayerPosition.Ypos;

        if (dX == 0) ppX--;
        if (charMap[ppY][ppX] == Maze.BLOCK && dX == 0) {;} //do nothing
        else {
            if (charMap[ppY][ppX] != Maze.BLOCK && dX == 0) {
                PlayerPosition.Xpos--;
                HP--;
                checkCell();
                dX += RES_X;
            }
            else {
                if (dX == RES_X)
                    dX = 0;
                else
                    dX += RES_X;
            }
        }
        repaint();
    }
    
    /**
     * Same steps as pressedLEFT toward larger Xpos, with dX going to -4 and back to 0.
     */
    private void pressedRIGHT() {
        int ppX=PlayerPosition.Xpos;
        int ppY=PlayerPosition.Ypos;

        if (dX == 0) ppX++;
        if (charMap[ppY][ppX] == Maze.BLOCK && dX == 0) {;} //do nothing
        else {
            if (charMap[ppY][ppX] != Maze.BLOCK && dX == 0) {
                PlayerPosition.Xpos++;
                HP--;
                checkCell();
                dX -= RES_X;
            }
            else {
                if (dX == -RES_X)
                    dX = 0;
                else
                    dX -= RES_X;
            }
        }
        repaint();
    }
    
    /**
     * Same steps as pressedLEFT along rows toward smaller Ypos, using dY.
     */
    private void pressedUP() {
        int ppX=PlayerPosition.Xpos;
        int ppY=PlayerPosition.Ypos;
        
        if (dY == 0) ppY--;
        if (charMap[ppY][ppX] == Maze.BLOCK && dY == 0) {;} //do nothing
        else {
            if (charMap[ppY][ppX] != Maze.BLOCK && dY == 0) {
                PlayerPosition.Ypos--;
                HP--;
                checkCell();
                dY += RES_Y;
            }
            else {
                if (dY == RES_Y)
                    dY = 0;
                else
                    dY += RES_Y;
            }
        }
        repaint();
    }
    
    /**
     * Same steps as pressedLEFT toward larger Ypos, with dY going to -4 and back to 0.
     */
    private void pressedDOWN() {
        int ppX=PlayerPosition.Xpos;
        int ppY=PlayerPosition.Ypos;

        if (dY == 0) ppY++;
        if (charMap[ppY][ppX] == Maze.BLOCK && dY == 0) {;} //do nothing
        else {
            if (charMap[ppY][ppX] != Maze.BLOCK && dY == 0) {
                PlayerPosition.Ypos++;
                HP--;
                checkCell();
                dY -= RES_Y;
            }
            else {
                if (dY == -RES_Y)
                    dY = 0;
                else
                    dY -= RES_Y;
            }
        }
        repaint();
    }
    
    /**
     * Direction keys only clear their own flag. Other keys set released directly, which lets a new
     * direction press replace the running timer with a new one.
     */
    protected void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
        case Canvas.LEFT:
            releasedLEFT = true;
            break;
        case Canvas.RIGHT:
            releasedRIGHT = true;
            break;
        case Canvas.UP:
            releasedUP = true;
            break;
        case Canvas.DOWN:
            releasedDOWN = true;
            break;
        default:
            released = true;
            break;
        }
    }
    
    // Keeps moving while a direction is held and finishes a half step; stops the timer once idle.
    static class Refresh extends TimerTask {
        private final QuadeRa game;
        Refresh(QuadeRa game) {
            this.game = game;
        }
        public void run() {
            // Directions are tried right, left, up, down. A held one steps every tick. A released
            // one gets another tick while its axis offset is nonzero and its pressed flag is set,
            // letting a half cell finish. With nothing held or pending, the timer stops and
            // keyPressed opens again.
            if (game.releasedRIGHT)
                if (game.dX!=0 && game.pressedRIGHT) game.pressedRIGHT();
                else if (game.releasedLEFT)
                    if (game.dX!=0 && game.pressedLEFT) game.pressedLEFT();
                    else if (game.releasedUP)
                        if (game.dY!=0 && game.pressedUP) game.pressedUP();
                        else if (game.releasedDOWN)
                            if (game.dY!=0 && game.pressedDOWN) game.pressedDOWN();
                            else {
                                game.t.cancel();
                                game.released = true;
                                game.pressedLEFT = false;
                                game.pressedRIGHT = false;
                                game.pressedUP = false;
                                game.pressedDOWN = false;
                            }
                        else game.pressedDOWN();
                    else game.pressedUP();
                else game.pressedLEFT();
            else game.pressedRIGHT();
        }
    }
    
    /**
     * Runs once per completed grid step, after HP has already dropped. Collected keys and health
     * points are overwritten with PATH so each counts once, and health is capped at 200.
     */
    private void checkCell() {
        if(charMap[PlayerPosition.Ypos][PlayerPosition.Xpos] == Maze.KEY1) {
          score += KEY_SCORE;
          charMap[PlayerPosition.Ypos][PlayerPosition.Xpos] = Maze.PATH;
          HaveKey1 = true;
        }
        else if(charMap[PlayerPosition.Ypos][PlayerPosition.Xpos] == Maze.KEY2) {
          score += KEY_SCORE;
          charMap[PlayerPosition.Ypos][PlayerPosition.Xpos] = Maze.PATH;
          HaveKey2 = true;
        }
        else if(charMap[PlayerPosition.Ypos][PlayerPosition.Xpos] == Maze.POINT1) {
          HP += POINT1_HP;
          if(HP > Full_HP) HP = Full_HP;
          score += POINT1_SCORE;
          charMap[PlayerPosition.Ypos][PlayerPosition.Xpos] = Maze.PATH;
        }
        // The exit needs both keys. In a normal game it adds 100, and with nextlevel set,
        // startMaze rebuilds a maze two cells larger, resets HP to 200 and places the player at
        // the new start.
        if(charMap[PlayerPosition.Ypos][PlayerPosition.Xpos] == Maze.EXIT && HaveKey1 && HaveKey2) {
            if(isQuickGame) {
                t.cancel();
                Form WinForm = new Form("You win!");
                WinForm.append(YouWin);
                WinForm.addCommand(MainMenu.backCommand);
                WinForm.setCommandListener(MainMenu);
                Display.getDisplay(MIDlet1.instance).setCurrent(WinForm);
            }
            else {
              score += WIN_SCORE;
              nextlevel = true;
              width += NEXT_LEVEL_STEP;
              height += NEXT_LEVEL_STEP;
              startMaze(width, height);
            }
        }
        // HP is tested after pickups, so a health point taken at 1 HP gives 0 + 60 = 60 and play
        // goes on. In a normal game a score at or above the menu's high score is stored instead of
        // showing the Game Over form.
        if(HP == 0) {
            t.cancel();
            if(score >= MainMenu.highscore && !isQuickGame) {
                MainMenu.highscore = score;
                MainMenu.updateHighScore();
            }
            else {
                Form GameOverForm = new Form("Game Over");
                GameOverForm.append(GameOver);
                GameOverForm.addCommand(MainMenu.backCommand);
                GameOverForm.setCommandListener(MainMenu);
                Display.getDisplay(MIDlet1.instance).setCurrent(GameOverForm);
            }
        }
    }
}
