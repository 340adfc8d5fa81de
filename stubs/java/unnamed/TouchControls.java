package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's banners and full-screen ad: it shows no ads. It draws nothing, takes
 * no room, keeps the flags it is given, and its full-screen ad ends at once. MenuCanvas and
 * MazeCanvas call the same members under two names; both are answered here.
 */
public final class TouchControls {

    /** The screen to show once the full-screen ad ends (MenuCanvas's name). */
    public static int screenId;
    /** The same, under MazeCanvas's name. */
    public static int returnState;

    private boolean fullScreen;
    private boolean upSelected;
    private boolean downSelected;

    private TouchControls() {
    }

    public static TouchControls create(MIDlet midlet, int width, int height, Canvas canvas,
            StateListener listener, String adStatus) {
        return new TouchControls();
    }

    public void draw(Graphics g, int x, int y) {
    }

    public int getHeight() {
        return 0;
    }

    public int getTopY() {
        return 0;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setVisible(boolean fullScreen) {
        setFullScreen(fullScreen);
    }

    /** Draws the full-screen ad; false when it has ended, which it has at once. */
    public boolean drawFullScreen(Graphics g) {
        return false;
    }

    public boolean drawAndCheck(Graphics g) {
        return drawFullScreen(g);
    }

    public void setSelection(boolean up, boolean down) {
        upSelected = up;
        downSelected = down;
    }

    public void setButtons(boolean up, boolean down) {
        setSelection(up, down);
    }

    public void handleKey(int keyCode) {
    }

    public void onKey(int keyCode) {
        handleKey(keyCode);
    }

    public void handlePointer(int x, int y) {
    }

    public void onPointer(int x, int y) {
        handlePointer(x, y);
    }
}
