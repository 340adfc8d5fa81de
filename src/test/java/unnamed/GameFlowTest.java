/*
 * Walks the game's states on one launch: the panel, the intro, play, the overlay, game over and
 * game complete, and back to the menu. Each test begins from the menu by Start, on the panel for
 * level 1. State, level and lives are static, so tests set them directly to reach the last level
 * or the last life at once, and read private fields through Phone.get. stepOnto writes a chosen
 * value into the 11 x 11 grid beside the player and moves onto it, so a target or hurdle needs no
 * walk through the maze.
 */
package unnamed;

import static com.dortavex.template.Phone.get;
import static com.dortavex.template.Phone.key;
import static com.dortavex.template.Phone.touch;
import static com.dortavex.template.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.template.MazeMidlet;
import com.dortavex.template.MenuCanvas;
import com.dortavex.template.Phone;

/**
 * The game's states, from the panel before play to the menu: levels, lives, pause and back.
 */
public class GameFlowTest {

    /**
     * Values MazeCanvas.state takes in these tests.
     */
    private static final int PANEL = -2, INTRO = -1, PLAY = 0, GAME_OVER = 1, OVERLAY = 3, COMPLETE = 4;
    private static MenuCanvas menu;
    private static MazeCanvas canvas;

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
        menu = Phone.toMenu();
    }

    /** From the menu, Start: the panel. */
    @Before
    public void start() throws Exception {
        // A test may end elsewhere with the state changed; setting PANEL first lets the Start
        // below land on the panel the assert expects.
        if (Phone.current() != menu) {
            MazeCanvas.state = PANEL;
            MazeMidlet.midlet.callMainCanvas();
        }
        waitFor("the menu", () -> Phone.current() == menu);
        key(-5);
        waitFor("the panel", () -> Phone.current() instanceof MazeCanvas);
        canvas = (MazeCanvas) Phone.current();
        assertEquals(PANEL, MazeCanvas.state);
    }

    private static void play() throws Exception {
        // The first fire goes from the panel to the intro, the second from the intro into play.
        key(-5);
        assertEquals(INTRO, MazeCanvas.state);
        key(-5);
        assertEquals(PLAY, MazeCanvas.state);
    }

    private static int lives() throws Exception {
        return get(canvas, "lives");
    }

    /**
     * lives is static, so setInt takes null for the object.
     */
    private static void setStatic(String name, int value) throws Exception {
        Field field = MazeCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    /** Puts value next to the player, inside the grid, and steps onto it. */
    private static void stepOnto(int value) throws Exception {
        Object player = get(canvas, "player");
        int row = get(player, "row"), col = get(player, "col");
        // Each entry is a key code and the row and column offsets it moves by: -3 left, -4 right,
        // -1 up, -2 down. The first that stays inside the grid is taken, and the cell is written
        // before the key so the move check sees the new value.
        int[][] ways = {{-3, 0, -1}, {-4, 0, 1}, {-1, -1, 0}, {-2, 1, 0}};
        for (int[] way : ways) {
            if (col + way[2] >= 0 && col + way[2] < 11 && row + way[1] >= 0 && row + way[1] < 11) {
                MazeView.grid.setCell(col + way[2], row + way[1], value);
                key(way[0]);
                return;
            }
        }
    }

    private static void waitForState(final int state) throws Exception {
        waitFor("state " + state, () -> MazeCanvas.state == state);
    }

    /** The player stands, still, at the start of the level in play. */
    private static void assertAtStart() throws Exception {
        int[][] maze = get(canvas, "maze");
        Object player = get(canvas, "player");
        int row = get(player, "row"), col = get(player, "col");
        // The start shows as 20 in the level's array, though the grid holds 0 there.
        assertEquals(20, maze[row][col]);
        assertFalse((Boolean) get(player, "moving"));
    }

    /** The grid holds the level's file, but for the cleared start, and the player is there. */
    private static void assertLevelLoaded(int level) throws Exception {
        // The level file is read afresh here, so the check does not rest on the canvas's own copy.
        int[][] maze = new LevelLoader().load("/res/level_" + level + ".txt", 11, 11);
        assertEquals(level, MazeCanvas.level);
        assertAtStart();
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 11; col++) {
                // The file's 20, the start, is expected as an empty cell in the grid.
                assertEquals(maze[row][col] == 20 ? 0 : maze[row][col], MazeView.grid.getCell(col, row));
            }
        }
    }

    @Test
    public void panelIntroAndPlayByKeysAndTouchesAndBackOnThePanel() throws Exception {
        HudPanel hud = get(canvas, "hud");
        assertEquals(1, (int) (Integer) get(hud, "level"));
        // Down and right are ignored on the panel; only fire or a tap moves on.
        key(-2);
        key(-4);
        assertEquals("only fire starts", PANEL, MazeCanvas.state);
        // A tap in the middle goes from the panel to the intro, and a second one into play.
        touch(120, 160);
        assertEquals(INTRO, MazeCanvas.state);
        touch(120, 160);
        assertEquals(PLAY, MazeCanvas.state);
        key(-7);
        waitFor("the menu", () -> Phone.current() == menu);
        key(-5);
        waitFor("the panel", () -> Phone.current() == canvas);
        // On the panel the bottom-right corner goes back to the menu and leaves the state at
        // PANEL.
        touch(235, 315);
        waitFor("the menu", () -> Phone.current() == menu);
        assertEquals(PANEL, MazeCanvas.state);
    }

    @Test
    public void targetsLeadThroughTheLevelsToGameCompleteAndBackToLevelOne() throws Exception {
        play();
        stepOnto(14);
        waitForState(OVERLAY);
        assertLevelLoaded(2);
        assertEquals(2, (int) (Integer) get(get(canvas, "hud"), "level"));
        waitForState(PLAY);

        // With level set to 10 this target is the last, so it leads to COMPLETE, and going back
        // reloads level 1.
        MazeCanvas.level = 10;
        stepOnto(14);
        waitForState(COMPLETE);
        touch(235, 315);
        waitFor("the menu", () -> Phone.current() == menu);
        assertLevelLoaded(1);
        assertEquals(1, (int) (Integer) get(get(canvas, "hud"), "level"));
    }

    @Test
    public void theFourthHurdleIsGameOverWithTryAgainAndMainMenu() throws Exception {
        play();
        stepOnto(14);
        waitForState(OVERLAY);
        waitForState(PLAY);
        // Hurdles 15, 16 and 15 take lives from 3 to 2, 1 and 0; each puts a new player at the
        // start of the same level.
        for (int lost = 1; lost <= 3; lost++) {
            Object before = get(canvas, "player");
            stepOnto(lost % 2 == 0 ? 16 : 15);
            waitForState(OVERLAY);
            assertEquals(3 - lost, lives());
            assertNotSame(before, get(canvas, "player"));
            assertAtStart();
            waitForState(PLAY);
        }
        // A fourth hurdle with no lives left is game over and restores 3 lives; -6 then tries
        // again on level 2, where the next hurdle leaves 2.
        stepOnto(15);
        waitForState(GAME_OVER);
        assertEquals(3, lives());
        key(-6);
        assertEquals(PLAY, MazeCanvas.state);
        assertEquals(2, MazeCanvas.level);
        assertAtStart();
        stepOnto(16);
        waitForState(OVERLAY);
        waitForState(PLAY);
        assertEquals(2, lives());

        // Setting lives to 0 makes the next hurdle game over at once.
        setStatic("lives", 0);
        stepOnto(15);
        waitForState(GAME_OVER);
        touch(235, 315);
        waitFor("the menu", () -> Phone.current() == menu);
        assertLevelLoaded(1);
        assertEquals(3, lives());
    }

    @Test
    public void pauseResumesWhereItWasAndBackStartsOverAtLevelOne() throws Exception {
        play();
        stepOnto(14);
        waitForState(OVERLAY);
        waitForState(PLAY);
        Object player = get(canvas, "player");
        // -6 pauses: the overlay shows and running goes false; fire resumes.
        key(-6);
        assertEquals(OVERLAY, MazeCanvas.state);
        assertFalse(MazeCanvas.running);
        key(-5);
        waitForState(PLAY);
        assertTrue(MazeCanvas.running);
        // A touch near the bottom-left also pauses and a centre tap resumes, keeping the same
        // player and level 2.
        touch(10, 310);
        assertEquals(OVERLAY, MazeCanvas.state);
        touch(120, 160);
        waitForState(PLAY);
        assertSame(player, get(canvas, "player"));
        assertEquals(2, MazeCanvas.level);

        // lives is lowered first so the back shows it restored to 3 along with level 1.
        setStatic("lives", 1);
        key(-7);
        waitFor("the menu", () -> Phone.current() == menu);
        assertEquals(PANEL, MazeCanvas.state);
        assertEquals(3, lives());
        assertLevelLoaded(1);
    }

    @Test
    public void aPendingBackWinsOverGameOverAndGameComplete() throws Exception {
        play();
        // A plain move onto floor, waited out, so no move is still running when the game is
        // hidden.
        stepOnto(0);
        waitFor("the move to end", () -> !(Boolean) get(get(canvas, "player"), "moving"));
        MazeMidlet.midlet.callMainCanvas();
        waitFor("the game to stop painting", () -> !canvas.isShown());
        // Lives -1 and level 11 would each end the game, yet the back sent while hidden is
        // expected to lead to the panel and the menu, with 3 lives and level 1 reloaded.
        setStatic("lives", -1);
        MazeCanvas.level = 11;
        canvas.keyPressed(-7);
        MazeMidlet.midlet.callGameCanvas();
        waitForState(PANEL);
        waitFor("the menu", () -> Phone.current() == menu);
        assertEquals(3, lives());
        assertLevelLoaded(1);
    }
}
