package com.dortavex.template;

import java.util.TimerTask;

/**
 * Repaints the splash on every run; SplashCanvas schedules it every 1000 ms.
 */
public final class SplashTimerTask extends TimerTask {

    private SplashCanvas splash;

    public SplashTimerTask(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        splash.repaint();
    }
}
