package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MazeView: draws the maze background and grid, and holds the shared MazeGrid.
 */
public final class MazeView implements Drawable {

    // ==== Map Data ====
    private Image mazeImage;  // Image handed to the grid
    private Image background;     // background image 
    /**
     * Static, so each new MazeView replaces it, and MazeCanvas reads it directly.
     */
    public static MazeGrid grid;    // The shared grid logic
    private int viewHeight;       // View dimensions
    private int viewWidth;
    private int cellCols = 11; // number of columns in the maze
    private int cellRows = 11; // number of rows in the maze

    /**
     * Initialize view area and load maze/grid.
     *
     * @param width  screen width (pixels)
     * @param height screen height (pixels)
     * @param maze   level cell data
     */
    public MazeView(int width, int height, int[][] maze) {
        this.viewWidth = width;
        this.viewHeight = height;
       
        try {
            mazeImage = Image.createImage("/game/maze-2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If maze-2.png fails to load, mazeImage stays null and is passed on as is.
        grid = new MazeGrid(viewWidth, viewHeight, cellCols, cellRows, 11, this, mazeImage, 20); 
        grid.load(maze); // Assign initial maze grid
        grid.setVisible(true); // Enable the grid
         try {
            // Sized to cover the grid: 11 cells of 18 px give 198 x 198.
            int h = grid.getCellHeight()*cellRows;
            int w = grid.getCellWidth()*cellCols;
      
            background = Image.createImage("/game/bgs1.png");
            background = DrawUtils.scaleImage(background, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the background and the grid.
     */
    public final void render(Graphics g) {

        // -------------------------------------------------
        // Background Position
        // -------------------------------------------------
        int x = grid.getX();
        int y = grid.getY();
        // Anchor 0 is top-left in MIDP, so the background's corner sits on the grid origin.
        // Drawing it first keeps the grid on top.
        g.drawImage(background, x, y, 0);
        grid.paint(g);

    }
}
