/*
 * Shows the main menu list and handles commands from every screen reached from it. The constructor
 * loads a saved high score and level from two record stores, writing defaults when a store is
 * empty. It then appends seven entries whose positions match the cases in commandAction. Each form
 * built there sets this menu as its listener, so commandAction tells screens apart only by which
 * Command object arrives. Game screens are QuadeRa canvases sized from typed input or the saved
 * level, and updateHighScore and saveLevel record results.
 */
package quadera;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * A menu list of this game.
 */

public class Menu extends List
        implements CommandListener {

    // Minimum side length.
    private final int MIN_SIDE = 12;
    // Minimum maze side size.
    private final int MIN_SIZE = 17;
    // Maximum maze side size.
    private final int MAX_SIZE = 350+MIN_SIDE;
    // File name of winning sound effect.
    private static final String EndSource = "/quadera/yahoo.wav";
    // File name of collecting item sound effect.
    private static final String CollectSource = "/quadera/bring.wav";
    // File name of hitting wall sound effect.
    private static final String HitSource = "/quadera/hit.wav";

    // Back command button.
    Command backCommand = new Command("Back", Command.BACK, 0);
    // Exit to menu command button.
    Command ExitToMenuCommand = new Command("Exit to menu", Command.SCREEN, 3);
    // OK command button.
    Command okCommand =  new Command("OK", Command.OK, 1);
    // Clear score command button.
    Command clearCommand = new Command("Clear score", Command.SCREEN, 3);
    // Save level command button.
    Command saveCommand = new Command("Save level", Command.SCREEN, 0);

    // Update High Score command button.
    Command updateCommand = new Command ("Update high score", Command.SCREEN, 0);

    // Select menu command button.
    Command selectCommand = new Command("Select", Command.SCREEN, 1);
    // Exit command button.
    Command exitCommand = new Command("Exit!", Command.EXIT, 1);
    // Cancle command button.
    Command cancleCommand = new Command("Cancle", Command.SCREEN, 2);
    // Textfield for user input their maze size.
    TextField widthText;
    TextField heightText;

    // A new field for each high score form: an item belongs to one form only.
    TextField HighScoreField;

    // Declare QuadeRa
    QuadeRa MazeGame;

    // Variables for game's scores and levels
    RMSGameScores gamescore;
    /**
     * Holds the saved level as a single record, written by saveLevel and read back in jbInit.
     */
    RMSGameScores gamelevel;
    /**
     * Name read along with the high score; replaced by what the player types in the form from
     * updateHighScore.
     */
    String PlayerName;
    String Level;
    // Highest score
    int highscore;
    // Current level
    int currentlevel;

    public Menu() {
        // IMPLICIT makes a selection arrive at commandAction as SELECT_COMMAND, with no separate
        // command needed.
        super("Main Menu", List.IMPLICIT);
        try
        {
            jbInit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /** Initialize user interface */
    private void jbInit()
            throws Exception {
        // Exit is the only command added to the list itself; picking an entry arrives as a select
        // command.
        this.addCommand(exitCommand);
        this.setCommandListener(this);
        // Each store is expected to hold text of the form name, space, number. The text before the
        // last space is read as the name, which may hold spaces; the rest is parsed as the value.
        gamescore = new RMSGameScores("scores");
        gamelevel = new RMSGameScores("level");
        if (gamescore.printScores().length() != 0) {
            String  temp = gamescore.printScores();
            PlayerName = temp.substring(0,temp.lastIndexOf(" "));
            temp = gamescore.printScores();
            highscore = Integer.parseInt(temp.substring(temp.lastIndexOf(" ")+1,temp.length() ));
        }
        else {
            PlayerName = "Player";
            highscore = 0;
            // Writes the default record, name Player with score 0, so the next start finds text to
            // parse.
            gamescore.addScore(highscore,PlayerName);
        }
        // The level store is parsed the same way; only its number is used later, for sizing and
        // saving.
        if (gamelevel.printScores().length() != 0) {
            String levelTemp = gamelevel.printScores();
            Level = levelTemp.substring(0,levelTemp.lastIndexOf(" "));
            levelTemp = gamelevel.printScores();
            currentlevel = Integer.parseInt(levelTemp.substring(levelTemp.lastIndexOf(" ")+1,levelTemp.length() ));
        }
        else {
            Level = "Level";
            // Level 1 is the default, stored like the score under the name Level.
            currentlevel = 1;
            gamelevel.addScore(currentlevel,Level);
        }
        Ticker t = new Ticker("Please select one ....            created by author@mail.example");
        // This order fixes the indices 0 to 6 switched on in commandAction; inserting an entry
        // shifts every case after it.
        this.append("Quick game",null);
        this.append("New game",null);
        this.append("Load game",null);
        this.append("High score",null);
        this.append("How to play",null);
        this.append("Credits",null);
        this.append("Exit",null);
        this.setTicker(t);
    }
    /**
     * The command listener.
     */
    public void commandAction(Command c, Displayable s)
    {
        // Either the list's implicit select or selectCommand opens the entry at the selected
        // index.
        if (c == SELECT_COMMAND || c == selectCommand)
        {
            switch(this.getSelectedIndex())
            {
                case 0:                 // Quick game menu
                {
                    // Drops any earlier game before the size form appears.
                    MazeGame = null;
                    Form quickgame = new Form("Quick game");
                    Ticker t= new Ticker("Type the size that you want between 5 to 350....          created by author@mail.example");
                    quickgame.setTicker(t);
                    quickgame.append(" ");
                    quickgame.append("Enter the size.");
                    // Each field takes up to three digits, so typed input tops out at 999 before
                    // the range check in the okCommand branch.
                    widthText = new TextField("Width: ", "5",3,TextField.NUMERIC);
                    quickgame.append(widthText);
                    heightText = new TextField ("Height: ", "5", 3, TextField.NUMERIC);
                    quickgame.append (heightText);
                    quickgame.addCommand(backCommand);
                    quickgame.addCommand(okCommand);
                    quickgame.setCommandListener(this);
                    Display.getDisplay(MIDlet1.instance).setCurrent(quickgame);
                    break;
                }
                case 1: // New Game
                    MazeGame = null;
                    // A new game always starts at the minimum maze side of 17.
                    MazeGame = new QuadeRa(this,MIN_SIZE,MIN_SIZE,false);
                    MazeGame.setCommandListener(this);
                    MazeGame.addCommand(saveCommand);
                    MazeGame.addCommand(ExitToMenuCommand);

                    Display.getDisplay(MIDlet1.instance).setCurrent(MazeGame);
                    break;
                case 2: // Load Game
                {
                    // Each level adds two cells per side, keeping the side odd: level 3 gives 17 +
                    // 4 = 21.
                    int  size = (currentlevel-1)*2;
                    MazeGame = null;
                    MazeGame = new QuadeRa(this,MIN_SIZE+size,MIN_SIZE+size,false);
                    MazeGame.setCommandListener(this);
                    MazeGame.addCommand(ExitToMenuCommand);
                    MazeGame.addCommand(saveCommand);
                    // The saved level is set through the field after construction, not passed to
                    // the constructor.
                    MazeGame.level=currentlevel;
                    Display.getDisplay(MIDlet1.instance).setCurrent(MazeGame);
                    break;
                }
                case 3:                 // High Score
                {
                    Form HighScoreForm = new Form ("High score");
                    Ticker HighScoreTicker = new Ticker ("High score....       cretated by author@mail.example");
                    HighScoreForm.setTicker (HighScoreTicker);
                    HighScoreForm.append ("High score: " + "\n ");
                    // Shows the raw stored text, with name and score together.
                    HighScoreForm.append (gamescore.printScores());
                    HighScoreForm.addCommand(backCommand);
                    HighScoreForm.addCommand(clearCommand);
                    HighScoreForm.setCommandListener(this);
                    Display.getDisplay(MIDlet1.instance).setCurrent (HighScoreForm);
                    break;
                }
                case 4:                 // How to play
                {
                    Form HowToForm = new Form("How to play");
                    HowToForm.setTitle("How to play");
                    Ticker HowToTicker = new Ticker("How to play this game.....         created by author@mail.example");
                    HowToForm.setTicker(HowToTicker);
                    HowToForm.append ("The objective of the game is to find both keys and go to the exit by using direction key.");
                    HowToForm.append ("Every step moved will use energy and increase the energy by collecting the item in the maze.");
                    HowToForm.append ("It will be game over if there is no more energy.");
                    HowToForm.addCommand(backCommand);
                    HowToForm.setCommandListener(this);
                    Display.getDisplay(MIDlet1.instance).setCurrent(HowToForm);
                    break;
                }
                case 5:                 // Credits
                {
                    Form CreditsForm = new Form("Credits");
                    Ticker CreditsTicker = new Ticker("Thank you for playing this game...        created by author@mail.example");
                    CreditsForm.setTicker(CreditsTicker);
                    CreditsForm.append("This game designed and created by Alex Sample");
                    CreditsForm.append("\n Computer Engineering, PSU");
                    CreditsForm.append("\n\n\n email: author@mail.example");
                    CreditsForm.addCommand(backCommand);
                    CreditsForm.setCommandListener(this);
                    Display.getDisplay(MIDlet1.instance).setCurrent(CreditsForm);
                    break;
                }
                case 6:                 // Exit
                MIDlet1.quitApp();
                    break;
            }
        }
        else if(c== backCommand ||c == ExitToMenuCommand){
            // Back and Exit to menu both return to this list. A game left this way stays in
            // MazeGame until a later start replaces it.
            Display.getDisplay(MIDlet1.instance).setCurrent(this);
        }
        else if(c == exitCommand){
            MIDlet1.quitApp();
        }
        else if(c == clearCommand){
            // Replaces the store with one default record, so jbInit can still parse it on the next
            // start.
            gamescore.clear();
            gamescore.addScore(0,"Player");
            highscore = 0;
            Alert a = new Alert("Clear","High score is cleared.",null,AlertType.ALARM);
            // The menu is made current first, so the alert, when dismissed, returns to the menu
            // rather than the high score form.
            Display.getDisplay(MIDlet1.instance).setCurrent(this);
            Display.getDisplay(MIDlet1.instance).setCurrent(a);
            AlertType.ALARM.playSound(Display.getDisplay(MIDlet1.instance));
        }
        else if(c== saveCommand){
            // Save is only added to game screens from New game and Load game, so MazeGame is set
            // here. Saving also updates currentlevel, which Load game reads.
            saveLevel(MazeGame.level);
            Alert a = new Alert("Save","Level "+MazeGame.level+" saved",null,AlertType.CONFIRMATION);
            // The alert returns to the game screen that was current.
            Display.getDisplay(MIDlet1.instance).setCurrent(a);
            AlertType.CONFIRMATION.playSound(Display.getDisplay(MIDlet1.instance));
        }
        else if(c ==updateCommand){
            // Keeps one record: the old one is removed before the name typed in HighScoreField is
            // stored with the current highscore.
            gamescore.clear();
            PlayerName = HighScoreField.getString();
            gamescore.addScore(highscore,PlayerName);
            Display.getDisplay(MIDlet1.instance).setCurrent(this);
        }
        else if (c == okCommand)
        {
            try
            {
                // MIN_SIDE is added to the typed size: 5 becomes 17, which is MIN_SIZE, and 350
                // becomes 362, which is MAX_SIZE. So the check below accepts typed sizes 5 to 350.
                int width = Integer.parseInt(widthText.getString()) + MIN_SIDE;
                int height = Integer.parseInt(heightText.getString()) + MIN_SIDE;
                // Out-of-range sizes go to the same alert as non-numeric input, by throwing
                // NumberFormatException.
                if(width <MIN_SIZE || height <MIN_SIZE || width > MAX_SIZE || height > MAX_SIZE)
                    throw new NumberFormatException();
                // Even sides are made odd: typed 6 gives 18, then 19. With an odd side, Maze's
                // inner corners EDGE+1 and side-EDGE-2 (6 and 12 for 19) share the parity its
                // two-cell steps keep.
                if (width%2 == 0) width++;
                if (height%2 == 0) height++;
                MazeGame = null;
                // Quick games get the true flag and no save command.
                MazeGame = new QuadeRa(this,width,height,true);
                MazeGame.setCommandListener(this);
                MazeGame.addCommand(ExitToMenuCommand);
                Display.getDisplay(MIDlet1.instance).setCurrent(MazeGame);
            }
            catch (NumberFormatException nfe)
            {
                Alert a = new Alert("Input Error", "Please enter the width and height correctly(5-350).", null, AlertType.ERROR);
                Display.getDisplay(MIDlet1.instance).setCurrent(a);
                AlertType.ERROR.playSound(Display.getDisplay(MIDlet1.instance));
            }
        }
    }
    /**
     * Display main menu.
     */
    public void displayMenu (){
        // Shows this list again through the MIDlet's Display.
        Display.getDisplay(MIDlet1.instance).setCurrent(this);
    }

    /**
     * Update the high score.
     */
    public void updateHighScore (){
        Form EnterPlayerName = new Form("\n      High Score");
        // A new field on each call, taking at most 10 characters of any kind; the update branch of
        // commandAction reads it.
        HighScoreField = new TextField ("Enter your name: ", "", 10, TextField.ANY);
        EnterPlayerName.append("Congratulations!!  You made the new high score.\n");
        EnterPlayerName.append(HighScoreField);
        EnterPlayerName.addCommand(ExitToMenuCommand);
        EnterPlayerName.addCommand(updateCommand);
        EnterPlayerName.setCommandListener(this);
        Display.getDisplay(MIDlet1.instance).setCurrent(EnterPlayerName);
    }

    /**
     * Save the game's level.
     */
    public void saveLevel (int level){
        // Updates both the in-memory level used by Load game and the store, which keeps one record
        // with the name Level followed by the number.
        currentlevel = level;
        gamelevel.clear();
        gamelevel.addScore(level,"Level");
    }
}
