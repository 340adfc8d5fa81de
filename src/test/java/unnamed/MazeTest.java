/*
 * Drives the running game through Phone: it opens the maze canvas from the menu, then reads the
 * player sprite's fields with Phone.get. One test checks that keys and touches move the player one
 * cell onto floor and not into walls or past the edge. Another paints the sprite by hand to check
 * its status on cells of each special value. A third loads all ten level files and flood-fills
 * from the start to confirm the target can be reached. The first two share the static canvas and
 * the player's position.
 */
package unnamed;

import static com.dortavex.template.Phone.get;
import static com.dortavex.template.Phone.key;
import static com.dortavex.template.Phone.touch;
import static com.dortavex.template.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.template.MazeMidlet;
import com.dortavex.template.Phone;

/**
 * Level 1's maze as the game shows it, and the player's moves on it. Level 1 starts at row 0,
 * column 10: floor to the left and below, the edge above and to the right, a wall at row 1,
 * column 9.
 */
public class MazeTest {

    private static MazeCanvas canvas;

    @BeforeClass
    public static void play() throws Exception {
        Phone.start();
        Phone.toMenu();
        // Fire opens the maze panel. The two further presses below must leave MazeCanvas.state at
        // 0 before any test runs.
        key(-5);
        waitFor("the panel", () -> Phone.current() instanceof MazeCanvas);
        canvas = (MazeCanvas) Phone.current();
        key(-5);
        key(-5);
        assertEquals(0, MazeCanvas.state);
    }

    private static PlayerSprite player() throws Exception {
        return get(canvas, "player");
    }

    /**
     * Gives row, column, pixel x and pixel y.
     */
    private static int[] at() throws Exception {
        PlayerSprite player = player();
        return new int[] {get(player, "row"), get(player, "col"), get(player, "playerX"), get(player, "playerY")};
    }

    /** Gives the key or touch, waits for any move to end, and tells how far the player went. */
    private static int[] move(int code, int x, int y) throws Exception {
        int[] before = at();
        if (code != 0) {
            key(code);
        } else {
            touch(x, y);
        }
        // Polls until the sprite's moving flag is false, so the deltas are read only after the
        // move is done.
        waitFor("the move to end", () -> !(Boolean) get(player(), "moving"));
        int[] after = at();
        // Gives the change in each value; a step left gives [0, -1, -cell, 0].
        return new int[] {after[0] - before[0], after[1] - before[1], after[2] - before[2], after[3] - before[3]};
    }

    @Test
    public void arrowKeysAndTouchesMoveOneCellOntoFloorOnly() throws Exception {
        int cell = MazeView.grid.getCellWidth();
        // With a speed of a third of a cell, a move covers the cell in exactly three steps.
        assertEquals(0, cell % 3);
        assertEquals(cell / 3, MazeView.grid.getSpeed());
        // Eleven columns must fit in the 240-pixel width.
        assertTrue(11 * cell <= 240);
        // At the start, column 10, x is the grid's x plus ten cells.
        assertEquals(MazeView.grid.getX() + 10 * cell, at()[2]);

        // Key codes: -1 up, -2 down, -3 left, -4 right, -5 fire.
        int[] left = move(-3, 0, 0);
        assertEquals("[0, -1, " + -cell + ", 0]", java.util.Arrays.toString(left));
        assertEquals("wall below", "[0, 0, 0, 0]", java.util.Arrays.toString(move(-2, 0, 0)));
        assertEquals("edge above", "[0, 0, 0, 0]", java.util.Arrays.toString(move(-1, 0, 0)));
        // Touch points on the 240x320 screen: (230, 270) moves right, (120, 310) moves down, (120,
        // 285) moves up and (10, 270) moves left.
        assertEquals("[0, 1, " + cell + ", 0]", java.util.Arrays.toString(move(0, 230, 270)));
        assertEquals("edge to the right", "[0, 0, 0, 0]", java.util.Arrays.toString(move(-4, 0, 0)));
        assertEquals("[1, 0, 0, " + cell + "]", java.util.Arrays.toString(move(0, 120, 310)));
        assertEquals("[-1, 0, 0, " + -cell + "]", java.util.Arrays.toString(move(0, 120, 285)));
        assertEquals("[0, -1, " + -cell + ", 0]", java.util.Arrays.toString(move(0, 10, 270)));
        assertEquals("fire is no move", "[0, 0, 0, 0]", java.util.Arrays.toString(move(-5, 0, 0)));
        // Brings the player back to the start, row 0, column 10, so the other test finds it there.
        move(-4, 0, 0);
    }

    @Test
    public void statusIsTheValueOfTheCellStoodOn() throws Exception {
        // Leaves the game canvas so only the paint calls below move the sprite.
        MazeMidlet.midlet.callMainCanvas();
        waitFor("the game to stop painting", () -> !canvas.isShown());
        PlayerSprite player = player();
        javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
        // Values 14, 15 and 16 are the target and the two hurdle values that the level test
        // counts.
        for (int value = 14; value <= 16; value++) {
            MazeView.grid.setCell(9, 0, value);
            // Steps left onto the changed cell next to the start, then back right to the start,
            // whose status must be 0.
            player.handleKey(-3);
            player.paint(g);
            player.paint(g);
            assertEquals(value, player.getStatus());
            player.handleKey(-4);
            player.paint(g);
            player.paint(g);
            assertEquals(0, player.getStatus());
        }
        // Puts floor back and returns to the game.
        MazeView.grid.setCell(9, 0, 0);
        MazeMidlet.midlet.callGameCanvas();
    }

    @Test
    public void everyLevelIsElevenByElevenWithItsTargetReachable() throws Exception {
        for (int level = 1; level <= 10; level++) {
            int[][] maze = new LevelLoader().load("/res/level_" + level + ".txt", 11, 11);
            int starts = 0, targets = 0, hurdles = 0;
            ArrayDeque<int[]> todo = new ArrayDeque<int[]>();
            for (int row = 0; row < 11; row++) {
                for (int col = 0; col < 11; col++) {
                    int value = maze[row][col];
                    // 20 marks the start, 14 the target, and 15 or 16 a hurdle.
                    starts += value == 20 ? 1 : 0;
                    targets += value == 14 ? 1 : 0;
                    hurdles += value == 15 || value == 16 ? 1 : 0;
                    if (value == 20) {
                        todo.add(new int[] {row, col});
                    }
                }
            }
            assertEquals(1, starts);
            assertEquals(1, targets);
            // Level 1 has no hurdles; every later level has at least one.
            assertEquals("hurdles from level 2 on", level > 1, hurdles > 0);
            boolean reached = false;
            // Breadth-first fill from the start. Only floor (0) and the start (20) are expanded,
            // and each is marked -1 so it is expanded once. The target counts as reached when it
            // is a neighbour of an expanded cell.
            while (!todo.isEmpty()) {
                int[] p = todo.poll();
                // Drops neighbours outside the 11x11 grid.
                if (p[0] < 0 || p[1] < 0 || p[0] > 10 || p[1] > 10) {
                    continue;
                }
                int value = maze[p[0]][p[1]];
                reached |= value == 14;
                if (value == 0 || value == 20) {
                    maze[p[0]][p[1]] = -1;
                    todo.add(new int[] {p[0] + 1, p[1]});
                    todo.add(new int[] {p[0] - 1, p[1]});
                    todo.add(new int[] {p[0], p[1] + 1});
                    todo.add(new int[] {p[0], p[1] - 1});
                }
            }
            assertTrue("level " + level + "'s target is reached", reached);
        }
    }
}
