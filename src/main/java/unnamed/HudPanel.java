package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The panel MazeCanvas shows before play (ST_PANEL): the level the next play is on, out of
 * levelCount, and a prompt. Fire or a tap on it goes on to the intro; a vertical drag scrolls it.
 */
public final class HudPanel {

    private int screenWidth;
    private int screenHeight;
    private int rows;
    private int cols;
    private int levelCount;
    private int level = 1;
    private int scrollY;
    private int lastY;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public HudPanel(int screenWidth, int screenHeight, int rows, int cols, int levelCount) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.rows = rows;
        this.cols = cols;
        this.levelCount = levelCount;
    }

    public final void draw(Graphics g) {
        g.setColor(0x003366);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        int y = screenHeight / 2 - 2 * font.getHeight() + scrollY;
        g.drawString("Level " + level + " / " + levelCount, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Maze " + cols + " x " + rows, screenWidth / 2, y + font.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x33FF99);
        g.drawString("Fire/Tap To Start", screenWidth / 2, y + 3 * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void onKey(int code) {
        if (code == -5) {
            MazeCanvas.state = MazeCanvas.ST_INTRO;
        }
    }

    /**
     * MazeCanvas hands on every tap it does not use, so only one on the shown panel starts.
     */
    public final void onPointer(int x, int y) {
        lastY = y;
        if (MazeCanvas.state == MazeCanvas.ST_PANEL) {
            MazeCanvas.state = MazeCanvas.ST_INTRO;
        }
    }

    public final void onDrag(int y) {
        scrollY += y - lastY;
        lastY = y;
    }
}
