package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's banners and full-screen ad: it shows no ads. It draws nothing, takes
 * no room, keeps the flags it is given, and its full-screen ad ends at once.
 */
public final class TouchControls {

    /** The screen to show once the full-screen ad ends. */
    public static int screenId;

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

    /** Draws the full-screen ad; false when it has ended, which it has at once. */
    public boolean drawFullScreen(Graphics g) {
        return false;
    }

    public void setSelection(boolean up, boolean down) {
        upSelected = up;
        downSelected = down;
    }

    public void handleKey(int keyCode) {
    }

    public void handlePointer(int x, int y) {
    }
}
