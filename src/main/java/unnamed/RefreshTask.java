package unnamed;

import java.util.TimerTask;

/**
 * Asks its host to repaint on every run; MazeCanvas schedules it every 10 ms.
 */
public final class RefreshTask extends TimerTask {

    private Host host;

    public RefreshTask(Host host) {
        this.host = host;
    }

    public final void run() {
        host.requestRepaint();
    }
}
