package unnamed;

import java.util.Vector;

/**
 * The player: a TileWalker moved one cell per arrow key, onto floor (0), the target (14) or a
 * hurdle (15, 16); any other value is a wall.
 */
public final class PlayerSprite extends TileWalker {

    /** The way the player faces; MazeCanvas sets it on the left and right arrow touches. */
    public int heading;
    private int scale;

    public PlayerSprite(int x, int y, int row, int col, Host host) {
        super(x, y, row, col, host);
    }

    /**
     * Arrow keys -1 to -4 start a move unless the next cell is the edge (-1) or a wall; other
     * keys are ignored.
     */
    public final void handleKey(int code) {
        if (code < -4 || code > -1) {
            return;
        }
        Vector cells = getNeighbors(code);
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.size(); i++) {
            int value = ((TileCell) cells.elementAt(i)).getValue();
            if (value != 0 && value != 14 && value != 15 && value != 16) {
                return;
            }
        }
        startMove(code);
    }

    /**
     * The value of the cell the player stands on: 14 the target, 15 or 16 a hurdle.
     */
    public final int getStatus() {
        return getCurrentValue();
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }
}
