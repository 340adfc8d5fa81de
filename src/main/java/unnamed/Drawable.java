package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A view that draws itself; MazeView is one.
 */
public interface Drawable {

    void render(Graphics g);
}
