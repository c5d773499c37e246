/*
 * Runs the quadera MIDlet under MicroEmulator's headless launcher and checks its menu, maze games,
 * scores and stored level through the same Menu, QuadeRa and Display objects the phone uses. Every
 * test begins with startPhone, which launches the MIDlet only when MIDlet1.instance or its menu is
 * missing, so fields such as the high score carry from one test to the next unless a test sets
 * them. Screens change asynchronously, so choose and await poll the current Displayable, and step
 * holds a key until the game's timer moves the player. placeBefore, besideExit and lastStep write
 * charMap, PlayerPosition and HP directly to set up a move.
 */
package quadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real MIDlet1 in MicroEmulator, headless in this JVM, as the phone would: list
 * selections, commands and held direction keys, checking what the display shows and what is stored.
 */
public class GameTest {
    /**
     * Static because JUnit makes a new GameTest for each test; it holds the first screen seen
     * after the last launch, which the logo test checks.
     */
    private static Displayable firstScreen;

    /** Starts the MIDlet once and shares it; after Exit the next test starts it again. */
    @Before
    public void startPhone() throws Exception {
        // A running MIDlet is reused as is, so a test that changes Menu fields changes them for
        // later tests too.
        if (MIDlet1.instance != null && MIDlet1.instance.menu != null) return;
        // The launcher runs on its own thread so this thread can poll for the first screen while
        // the MIDlet starts.
        Thread phone = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "quadera.MIDlet1"}));
        phone.start();
        // Display.getDisplay here could make a second Display before the MIDlet's own: only read it.
        DisplayAccess display = null;
        // Two conditions: the MIDlet object may not exist yet, and once it does its display may
        // not have a current screen yet.
        while (display == null || display.getCurrent() == null) {
            Thread.sleep(10);
            if (MIDlet1.instance != null) display = MIDletBridge.getMIDletAccess(MIDlet1.instance).getDisplayAccess();
        }
        // Captured before awaiting the menu, so it is whatever the MIDlet set first, not the main
        // menu that follows.
        firstScreen = display.getCurrent();
        phone.join();
        // Returns only once the main menu is on screen, so each test starts from the list.
        await(Menu.class, "Main menu");
    }

    @Test
    public void startShowsLogoThenMainMenu() throws Exception {
        assertTrue(firstScreen instanceof DisplayLogo);
        Menu menu = MIDlet1.instance.menu;
        assertEquals("Main menu", menu.getTitle());
        String[] items = {"Quick game", "New game", "Load game", "High score", "How to play", "Credits", "Exit"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], menu.getString(i));
    }

    @Test
    public void quickGameOpensMazeOfTheSizeAndIsWonAtTheExit() throws Exception {
        Menu menu = MIDlet1.instance.menu;
        // Item 0 of the main menu is the quick game; its size form is expected to offer 5 by 5.
        Form form = (Form) choose(0, Form.class, "Quick game");
        assertEquals("5", menu.widthText.getString());
        assertEquals("5", menu.heightText.getString());
        menu.widthText.setString("6");
        menu.heightText.setString("9");
        // Calls the handler directly, as pressing OK on the size form would.
        menu.commandAction(menu.okCommand, form);
        QuadeRa game = (QuadeRa) await(QuadeRa.class, null);
        // A 6 by 9 request is expected to give 21 rows of 19 characters each.
        assertEquals(21, game.charMap.length);
        assertEquals(19, game.charMap[0].length);
        assertTrue(game.isQuickGame);
        assertCarved(game);
        // Both keys are granted up front so reaching the exit wins at once.
        game.HaveKey1 = game.HaveKey2 = true;
        step(game, besideExit(game));
        menu.commandAction(menu.backCommand, await(Form.class, "You win!"));
        await(Menu.class, "Main menu");
    }

    @Test
    public void quickGameRejectsAnEmptyOrOutOfRangeSize() throws Exception {
        Menu menu = MIDlet1.instance.menu;
        // One empty width and one of 351 are both expected to raise the input alert.
        String[] widths = {"", "351"};
        for (String width : widths) {
            Form form = (Form) choose(0, Form.class, "Quick game");
            menu.widthText.setString(width);
            menu.commandAction(menu.okCommand, form);
            await(Alert.class, "Input Error");
        }
    }

    @Test
    public void newGameOpensLevelOne() throws Exception {
        QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
        assertEquals(17, game.charMap.length);
        assertEquals(17, game.charMap[0].length);
        assertEquals(1, game.level);
        assertFalse(game.isQuickGame);
        assertCarved(game);
        // Paused and resumed, as by a call, the game stays on screen.
        MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDlet1.instance);
        // Pause then start, as the phone does around an interruption; the same QuadeRa object must
        // be current afterwards.
        phone.pauseApp();
        phone.startApp();
        assertSame(game, Display.getDisplay(MIDlet1.instance).getCurrent());
    }

    @Test
    public void playTakesKeysAndGoesThroughTheExitToTheNextLevel() throws Exception {
        QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
        // The two cells right of the player hold k and l; each key adds 20 points, 0 + 20 + 20 =
        // 40.
        placeBefore(game, "kl");
        step(game, Canvas.RIGHT);
        step(game, Canvas.RIGHT);
        assertEquals(40, game.score);
        assertTrue(game.HaveKey1 && game.HaveKey2);
        // Going through the exit with both keys adds 100 (40 + 100 = 140), raises the level and
        // resets HP to 200.
        step(game, besideExit(game));
        assertEquals(140, game.score);
        assertEquals(2, game.level);
        // Level 2 is two characters larger than level 1's 17.
        assertEquals(19, game.charMap.length);
        assertEquals(200, hp().getInt(game));
        assertCarved(game);
    }

    @Test
    public void wallsStopAStepAndEachStepCostsOneHp() throws Exception {
        QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
        // A b cell to the right: the step leaves Xpos at 8 and costs no HP.
        placeBefore(game, "b");
        step(game, Canvas.RIGHT);
        assertEquals(8, game.PlayerPosition.Xpos);
        assertEquals(200, hp().getInt(game));
        // Resets the player to (8, 8), now with an open cell to the right: Xpos becomes 9 and HP
        // drops from 200 to 199.
        placeBefore(game, " ");
        step(game, Canvas.RIGHT);
        assertEquals(9, game.PlayerPosition.Xpos);
        assertEquals(199, hp().getInt(game));
        // Another key let go while walking, then a new direction: the first walk's timer stops.
        int right = game.getKeyCode(Canvas.RIGHT), left = game.getKeyCode(Canvas.LEFT);
        game.keyPressed(right);
        // The timer that drives the first held key; it is read before another key is pressed.
        Timer first = game.t;
        // Releasing a key that is not held must not end the walk's bookkeeping.
        game.keyReleased(Canvas.KEY_NUM0);
        game.keyPressed(left);
        game.keyReleased(right);
        game.keyReleased(left);
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // fail means it was left running.
            first.schedule(new TimerTask() { public void run() {} }, 0);
            fail("the first walk's timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void healthPointGivesSixtyHpUpToTwoHundredAndTwelvePoints() throws Exception {
        QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
        placeBefore(game, "11");
        // Two health cells in a row with HP at 100: 100 - 1 + 60 = 159, then 159 - 1 + 60 = 218,
        // held at 200; each adds 12 points, so 24.
        hp().setInt(game, 100);
        step(game, Canvas.RIGHT);
        assertEquals(159, hp().getInt(game));
        step(game, Canvas.RIGHT);
        assertEquals(200, hp().getInt(game));
        assertEquals(24, game.score);
    }

    @Test
    public void exitWithoutBothKeysIsWalkedOver() throws Exception {
        QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
        // Only one key held, so the exit cell is entered like a path and the level and score stay
        // as they were.
        game.HaveKey1 = true;
        step(game, besideExit(game));
        assertEquals(Maze.EXIT, game.charMap[game.PlayerPosition.Ypos][game.PlayerPosition.Xpos]);
        assertEquals(1, game.level);
        assertEquals(0, game.score);
    }

    @Test
    public void everyLevelIsCarvedFromTheSameStartCell() throws Exception {
        QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
        for (int level = 2; level <= 13; level++) {
            game.HaveKey1 = game.HaveKey2 = true;
            step(game, besideExit(game));
            assertEquals(level, game.level);
            // Each level adds two rows to the 17 of level 1; level 13 has 17 + 2 * 12 = 41.
            assertEquals(17 + 2 * (level - 1), game.charMap.length);
            assertCarved(game);
        }
    }

    @Test
    public void saveLevelStoresTheLevel() throws Exception {
        Menu menu = MIDlet1.instance.menu;
        QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
        game.level = 3;
        menu.commandAction(menu.saveCommand, game);
        assertEquals("Level 3 saved", ((Alert) await(Alert.class, "Save")).getString());
        // printScores on the level store is expected to give the same level back as text.
        assertEquals("Level 3", menu.gamelevel.printScores());
    }

    @Test
    public void loadGameOpensTheSavedLevelAlsoAfterARestart() throws Exception {
        // Stores level 4 without playing; the load item must then open a 23-row maze, 17 + 2 * 3.
        MIDlet1.instance.menu.saveLevel(4);
        QuadeRa game = (QuadeRa) choose(2, QuadeRa.class, null);
        assertEquals(4, game.level);
        assertEquals(23, game.charMap.length);
        // A fresh Menu reads the store itself, so level 4 must come back without the running
        // menu's fields.
        Menu restarted = new Menu();
        restarted.setSelectedIndex(2, true);
        restarted.commandAction(List.SELECT_COMMAND, restarted);
        assertEquals(4, restarted.MazeGame.level);
        assertEquals(23, restarted.MazeGame.charMap[0].length);
    }

    @Test
    public void highScoreShowsAndClearsTheScore() throws Exception {
        Menu menu = MIDlet1.instance.menu;
        menu.gamescore.clear();
        menu.gamescore.addScore(90, "Ann");
        // The high score form shows the stored entry as name then score, in its item at index 1.
        menu.highscore = 90;
        Form form = (Form) choose(3, Form.class, "High score");
        assertEquals("Ann 90", ((StringItem) form.get(1)).getText());
        menu.commandAction(menu.clearCommand, form);
        assertEquals("High score is cleared.", ((Alert) await(Alert.class, "Clear")).getString());
        // After clearing, the store is expected to print its default entry and the in-memory high
        // score to be 0.
        assertEquals("Player 0", menu.gamescore.printScores());
        assertEquals(0, menu.highscore);
    }

    @Test
    public void updateHighScoreStoresTheNameForTheNextStart() throws Exception {
        Menu menu = MIDlet1.instance.menu;
        menu.highscore = 0;
        // Twice: each new high score of a session opens the name form again.
        for (int score = 140; score <= 150; score += 10) {
            QuadeRa game = (QuadeRa) choose(1, QuadeRa.class, null);
            game.score = score;
            // HP runs out on this step, which ends the game with the score set above.
            lastStep(game);
            // The title starts with a newline and six spaces, and await compares it exactly.
            Form form = (Form) await(Form.class, "\n      High Score");
            menu.HighScoreField.setString("Jo Ann");
            menu.commandAction(menu.updateCommand, form);
            await(Menu.class, "Main menu");
        }
        assertEquals("Jo Ann 150", ((StringItem) ((Form) choose(3, Form.class, "High score")).get(1)).getText());
        // A fresh Menu must read both the name and 150 from storage and still build the seven menu
        // items.
        Menu restarted = new Menu();
        assertEquals("Jo Ann", restarted.PlayerName);
        assertEquals(150, restarted.highscore);
        assertEquals(7, restarted.size());
    }

    @Test
    public void hpAtZeroIsGameOverUnlessANewGameReachesTheHighScore() throws Exception {
        Menu menu = MIDlet1.instance.menu;
        // A new game scoring 0 against a high score of 1000 ends on the Game Over form.
        menu.highscore = 1000;
        lastStep((QuadeRa) choose(1, QuadeRa.class, null));
        await(Form.class, "Game Over");
        menu.highscore = 0;
        // With the high score at 0 a quick game still ends on Game Over and leaves the high score
        // at 0.
        menu.commandAction(menu.okCommand, choose(0, Form.class, "Quick game"));
        lastStep((QuadeRa) await(QuadeRa.class, null));
        await(Form.class, "Game Over");
        assertEquals(0, menu.highscore);
    }

    @Test
    public void howToPlayAndCreditsGoBackToTheMenu() throws Exception {
        Menu menu = MIDlet1.instance.menu;
        menu.commandAction(menu.backCommand, choose(4, Form.class, "How to play"));
        await(Menu.class, "Main menu");
        menu.commandAction(menu.backCommand, choose(5, Form.class, "Credits"));
        await(Menu.class, "Main menu");
    }

    @Test
    public void exitEndsTheMidletFromTheListAndTheCommand() throws Exception {
        // Exit leaves no MIDlet, so choose is told not to wait for a screen.
        choose(6, null, null);
        assertNull(MIDlet1.instance);
        // Calls the setup method directly to launch a new MIDlet, as the null instance makes it
        // do.
        startPhone();
        Menu menu = MIDlet1.instance.menu;
        menu.commandAction(menu.exitCommand, menu);
        assertNull(MIDlet1.instance);
    }

    private static Field hp() throws Exception {
        // HP has no accessible field, so reflection reads and writes it.
        Field hp = QuadeRa.class.getDeclaredField("HP");
        hp.setAccessible(true);
        return hp;
    }

    /** Chooses a main menu item as the list's select key does, and waits for what it shows. */
    private static Displayable choose(int item, Class<?> type, String title) throws Exception {
        Menu menu = MIDlet1.instance.menu;
        // Makes the menu current first, so the wait below passes even when a game or form was
        // showing.
        Display.getDisplay(MIDlet1.instance).setCurrent(menu);
        await(Menu.class, "Main menu");
        menu.setSelectedIndex(item, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        // Waits for the screen the item opens; with no type it returns null without waiting.
        return type == null ? null : await(type, title);
    }

    private static Displayable await(Class<?> type, String title) throws Exception {
        // 500 polls of 10 ms give a screen about five seconds to appear.
        for (int i = 0; i < 500; i++) {
            Displayable shown = Display.getDisplay(MIDlet1.instance).getCurrent();
            // A null title matches any title, which is how game canvases are awaited.
            if (type.isInstance(shown) && (title == null || title.equals(shown.getTitle()))) return shown;
            Thread.sleep(10);
        }
        fail("not shown: " + type.getSimpleName() + " " + title);
        // Not reached, since fail throws; only there for the compiler.
        return null;
    }

    /** Holds a direction key until the Refresh timer has moved or 200 ms pass, then releases it. */
    private static void step(QuadeRa game, int action) throws Exception {
        // The Pos object and its coordinates are both kept, so a move is seen whether the game
        // replaces PlayerPosition or changes its fields.
        Pos from = game.PlayerPosition;
        int x = from.Xpos, y = from.Ypos, key = game.getKeyCode(action);
        game.keyPressed(key);
        // Up to 100 sleeps of 2 ms; against a wall nothing changes, so the whole 200 ms is spent.
        for (int i = 0; i < 100 && game.PlayerPosition == from && from.Xpos == x && from.Ypos == y; i++) Thread.sleep(2);
        game.keyReleased(key);
        // Waits up to 500 ms more for the game to mark the key as released.
        for (int i = 0; i < 50 && !game.released; i++) Thread.sleep(10);
    }

    /** Takes the last step that the player's HP allows. */
    private static void lastStep(QuadeRa game) throws Exception {
        // One HP is what a single step costs, so this step leaves zero.
        hp().setInt(game, 1);
        placeBefore(game, " ");
        step(game, Canvas.RIGHT);
    }

    /** Puts the player in the middle of a 17 x 17 maze with the given cells to its right. */
    private static void placeBefore(QuadeRa game, String right) {
        // (8, 8) is the centre of a 17 by 17 map, whose indexes run 0 to 16.
        game.PlayerPosition = new Pos(8, 8);
        // Overwrites whatever the map held in row 8 from column 9 on, walls included.
        for (int i = 0; i < right.length(); i++) game.charMap[8][9 + i] = right.charAt(i);
    }

    /** Puts the player inside the maze beside the exit and returns the way onto it. */
    private static int besideExit(QuadeRa game) {
        char[][] map = game.charMap;
        for (int y = 0; y < map.length; y++)
            for (int x = 0; x < map[y].length; x++)
                if (map[y][x] == Maze.EXIT) {
                    // An exit in the first inner column gets the player on its right; any other
                    // exit gets the player on its left.
                    int side = x == Maze.EDGE + 1 ? 1 : -1;
                    // The cell chosen for the player is cleared, since it may have been a wall.
                    map[y][x + side] = Maze.PATH;
                    game.PlayerPosition = new Pos(x + side, y);
                    // The returned key points from the player back onto the exit; only the first
                    // exit found in row order is used.
                    return side == 1 ? Canvas.LEFT : Canvas.RIGHT;
                }
        throw new AssertionError("no exit");
    }

    /**
     * The four corners hold the start, both keys and the exit once each, and every carving cell
     * (both coordinates even, inside the border) is reachable from the player's start.
     */
    private static void assertCarved(QuadeRa game) {
        char[][] map = game.charMap;
        // lo is the first inner row and column, the corner cells of the carved area.
        int h = map.length, w = map[0].length, lo = Maze.EDGE + 1;
        String corners = "" + map[lo][lo] + map[lo][w - lo - 1] + map[h - lo - 1][lo] + map[h - lo - 1][w - lo - 1];
        // Each of s, e, k and l must occur exactly once among the four corner characters, counted
        // as the drop in length after removing it.
        for (char point : "sekl".toCharArray()) assertEquals(corners, 1, corners.length() - corners.replace("" + point, "").length());
        boolean[][] seen = new boolean[h][w];
        ArrayDeque<Pos> todo = new ArrayDeque<Pos>();
        // A breadth-first walk from the player, through every cell that is neither BLOCK nor
        // BORDER.
        todo.add(game.PlayerPosition);
        seen[game.PlayerPosition.Ypos][game.PlayerPosition.Xpos] = true;
        while (!todo.isEmpty()) {
            Pos p = todo.poll();
            int[][] ways = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] d : ways) {
                // No bounds check: the walk relies on BLOCK or BORDER cells around the map to stop
                // it at the edges.
                int x = p.Xpos + d[0], y = p.Ypos + d[1];
                if (map[y][x] != Maze.BLOCK && map[y][x] != Maze.BORDER && !seen[y][x]) {
                    seen[y][x] = true;
                    todo.add(new Pos(x, y));
                }
            }
        }
        // Checks every second cell from lo in both directions, stopping before the last lo rows
        // and columns.
        for (int y = lo; y < h - lo; y += 2)
            for (int x = lo; x < w - lo; x += 2) assertTrue("cell " + x + "," + y + " not reached", seen[y][x]);
    }
}
