package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The maze's cells as a TiledLayer, centred in the view. Each cell value is a tile of the sheet,
 * which holds tilesPerRow tiles in a row and is scaled to the cell size; 0 is an empty cell.
 * A TileWalker crosses a cell in SCALE moves of getSpeed() pixels, so the cell size is the largest
 * multiple of SCALE, up to maxCellSize, at which the whole grid fits the view.
 */
public final class MazeGrid extends TiledLayer {

    private static final int SCALE = 3;

    public MazeGrid(int viewWidth, int viewHeight, int cols, int rows, int tilesPerRow,
            Drawable view, Image tiles, int maxCellSize) {
        this(viewWidth, viewHeight, cols, rows, tilesPerRow, tiles,
                cellSize(viewWidth, viewHeight, cols, rows, maxCellSize));
    }

    private MazeGrid(int viewWidth, int viewHeight, int cols, int rows, int tilesPerRow, Image tiles,
            int cellSize) {
        super(cols, rows, scaleSheet(tiles, tilesPerRow, cellSize), cellSize, cellSize);
        setPosition((viewWidth - getWidth()) / 2, (viewHeight - getHeight()) / 2);
    }

    private static int cellSize(int viewWidth, int viewHeight, int cols, int rows, int maxCellSize) {
        int size = Math.min(maxCellSize, Math.min(viewWidth / cols, viewHeight / rows));
        return size - size % SCALE;
    }

    private static Image scaleSheet(Image tiles, int tilesPerRow, int cellSize) {
        int tileSize = tiles.getWidth() / tilesPerRow;
        return DrawUtils.scaleImage(tiles, tilesPerRow * cellSize, tiles.getHeight() / tileSize * cellSize);
    }

    /**
     * Puts a level's values, maze[row][col], in the cells.
     */
    public final void load(int[][] maze) {
        for (int row = 0; row < getRows(); row++) {
            for (int col = 0; col < getColumns(); col++) {
                setCell(col, row, maze[row][col]);
            }
        }
    }

    /**
     * Pixels a TileWalker moves on each of its SCALE moves across a cell.
     */
    public final int getSpeed() {
        return getCellWidth() / SCALE;
    }

    public final int getScale() {
        return SCALE;
    }
}
