package com.dortavex.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.AppConfig;
import unnamed.MazeCanvas;

/**
 * Application entry point and ad listener. The static midlet and display fields let the canvases
 * reach it without holding a reference.
 */
public class MazeMidlet extends MIDlet implements AdListener {

    public static Display display;
    public MenuCanvas mainCanvas;
    private MazeCanvas gameCanvas;
    public static MazeMidlet midlet;
    public static int flag;
    private String publisherUrl = "http://store.ovi.com/publisher/Example%20Publisher";
    public static String pasString = "Yes";
    private String checkKey = "CheckADD";
    public static String isRFWP = "";
    private AdManager adManager;

    public MazeMidlet() {
        display = Display.getDisplay(this);
        MazeMidlet app = this;
        // All property reads share one try. SMID is parsed last, so a missing or non-numeric SMID
        // only leaves smidId unchanged; the string fields above are already set.
        try {
            AppConfig.version = "Version " + app.getAppProperty("MIDlet-Version");
            AppConfig.vendor = app.getAppProperty("MIDlet-Vendor");
            AppConfig.appName = app.getAppProperty("MIDlet-Name");
            AppConfig.smid = app.getAppProperty("SMID");
            AppConfig.stats = app.getAppProperty("STATS");
            AppConfig.iofFlag = app.getAppProperty("IOF");
            app.getAppProperty("ZID");
            app.getAppProperty("IA-X-appID");
            app.getAppProperty("WWWD");
            AppConfig.smidId = Integer.parseInt(AppConfig.smid);
        } catch (Exception ex) {
        }

        midlet = this;

        String status = "";
        try {
            // When IOF is "No", "Yes" is saved under checkKey before the load below, so that load
            // returns "Yes" and the ad flow starts.
            if ("No".equalsIgnoreCase(AppConfig.iofFlag)) {
                isRFWP = pasString;
                SettingsStore.save(checkKey, pasString);
            }
            // The stored value replaces isRFWP. A stored "Yes", in any case, skips the splash and
            // the status check.
            isRFWP = SettingsStore.load(checkKey);
            if (isRFWP.equalsIgnoreCase(pasString)) {
                mainCanvas = new MenuCanvas(this);
                createGameCanvas();
                startAdFlow();
                return;
            }
            SplashCanvas splash = new SplashCanvas(this, false);
            display.setCurrent(splash);

            try {
                // A failing fetch leaves status as "", which is handled like any reply other than
                // "Yes".
                status = StatusChecker.getInstance().fetchStatus();
            } catch (Exception e) {
            }
            if (status == null) {
                status = "";
            }
            // A "Yes" reply is persisted, so later launches take the early branch at the load
            // above.
            if (status.equalsIgnoreCase(pasString)) {
                verified = true;
                isRFWP = pasString;
                SettingsStore.save(checkKey, pasString);
                mainCanvas = new MenuCanvas(this);
                createGameCanvas();
                startAdFlow();
                return;
            }
            // Otherwise the menu is built behind the splash, and canContinue lets a key or a touch
            // move on to it.
            mainCanvas = new MenuCanvas(this);
            createGameCanvas();
            splash.canContinue = true;
        } catch (Exception e) {
        }

    }

    public void startApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();

    }

    protected void pauseApp() {
    }

    private void createGameCanvas() {
        gameCanvas = new MazeCanvas(this);
    }

    public void iOpenUrl(String url) {
        System.out.println("iOpenUrl " + url);
        // An empty URL, or one not starting with "http", is replaced by publisherUrl. A failure in
        // platformRequest is ignored.
        if (url.length() == 0 || !url.startsWith("http")) {
            url = publisherUrl;
        }
        try {
            System.out.println("iOpenUrl " + url);
            platformRequest(url);
        } catch (Exception ex) {
        }
    }

    public void callMainCanvas() {
        display.setCurrent(mainCanvas);
    }

    public void callGameCanvas() {
        display.setCurrent(gameCanvas);
    }

    public void midpStop() {
        // Unless isRFWP is "Yes", exit at once. Otherwise a fresh AdManager is created and asked
        // to stop.
        if (!isRFWP.equalsIgnoreCase(pasString)) {
            destroyApp(true);
        } else {
            adManager = new AdManager(this, AppConfig.smidId, AppConfig.stats, this);
            adManager.stop();
        }
    }

    private void startAdFlow() {
        adManager = new AdManager(this, AppConfig.smidId, AppConfig.stats, this);
        adManager.start();
    }

    private boolean verified = false;

    public void startMainApp() {
        if (isRFWP.equalsIgnoreCase(pasString) && !verified) {
            SplashCanvas splash = new SplashCanvas(this, true);
            display.setCurrent(splash);
        } else {
            SplashCanvas splash = new SplashCanvas(this, true);
            display.setCurrent(splash);
        }
    }

    public void ExisMainApp() {
        destroyApp(true);
    }
}
