/*
 * Reads the application descriptor into AppConfig, decides whether the ad flow runs, and switches
 * the display among the splash, menu and game canvases. All start-up happens in the constructor. A
 * stored "Yes" builds both canvases and starts an AdManager without showing a splash from here.
 * Otherwise a splash that ignores input stays up while StatusChecker is asked; then either the ad
 * flow starts or the splash is released to lead to the menu.
 */
package com.dortavex.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.AppConfig;
import unnamed.MazeCanvas;

public class MazeMidlet extends MIDlet implements AdListener {

    public static Display display;
    public MenuCanvas mainCanvas;
    private MazeCanvas gameCanvas;
    public static MazeMidlet midlet;
    /**
     * Tracks which canvas is showing: MenuCanvas sets 1 on every paint, and its showMenuScreen
     * forwards screen ids to the game canvas while this is 2.
     */
    public static int activeCanvas;
    private String publisherUrl = "http://store.ovi.com/publisher/Example%20Publisher";
    public static String yesString = "Yes";
    private String checkKey = "CheckADD";
    public static String adStatus = "";
    private AdManager adManager;

    public MazeMidlet() {
        display = Display.getDisplay(this);
        // One try covers every read and parseInt runs last, so a missing or non-numeric SMID
        // throws there, leaving smidId unset while the string fields above are already filled.
        try {
            AppConfig.version = "Version " + getAppProperty("MIDlet-Version");
            AppConfig.vendor = getAppProperty("MIDlet-Vendor");
            AppConfig.appName = getAppProperty("MIDlet-Name");
            AppConfig.smid = getAppProperty("SMID");
            AppConfig.stats = getAppProperty("STATS");
            AppConfig.iofFlag = getAppProperty("IOF");
            getAppProperty("ZID");
            getAppProperty("IA-X-appID");
            getAppProperty("WWWD");
            AppConfig.smidId = Integer.parseInt(AppConfig.smid);
        } catch (Exception ex) {
        }

        midlet = this;

        String status = "";
        try {
            // An IOF value of "No" stores "Yes", so the load just below returns it and the ad-flow
            // branch is taken.
            if ("No".equalsIgnoreCase(AppConfig.iofFlag)) {
                adStatus = yesString;
                SettingsStore.save(checkKey, yesString);
            }
            // The stored value replaces adStatus. A stored "Yes", in any case, skips the splash and
            // the status check.
            adStatus = SettingsStore.load(checkKey);
            if (adStatus.equalsIgnoreCase(yesString)) {
                mainCanvas = new MenuCanvas(this);
                createGameCanvas();
                startAdFlow();
                return;
            }
            // With canContinue false the splash ignores keys and touches until the flag is set at
            // the end of this method, which keeps the user on it while the status is fetched.
            SplashCanvas splash = new SplashCanvas(this, false);
            display.setCurrent(splash);

            try {
                status = StatusChecker.getInstance().fetchStatus();
            } catch (Exception e) {
            }
            // A failed or null fetch becomes the empty string, which falls through to the path
            // that releases the splash.
            if (status == null) {
                status = "";
            }
            if (status.equalsIgnoreCase(yesString)) {
                verified = true;
                adStatus = yesString;
                SettingsStore.save(checkKey, yesString);
                mainCanvas = new MenuCanvas(this);
                createGameCanvas();
                startAdFlow();
                return;
            }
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

    /**
     * An empty or non-http address is replaced with the publisher page, and failures of
     * platformRequest are swallowed.
     */
    public void openUrl(String url) {
        System.out.println("openUrl " + url);
        if (url.length() == 0 || !url.startsWith("http")) {
            url = publisherUrl;
        }
        try {
            System.out.println("openUrl " + url);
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
        // Unless adStatus is "Yes", exit at once. Otherwise a fresh AdManager is created and asked
        // to stop.
        if (!adStatus.equalsIgnoreCase(yesString)) {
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

    /**
     * Either branch shows a new splash with canContinue true, which accepts input once its delay
     * has passed and then shows the main menu.
     */
    public void startMainApp() {
        if (adStatus.equalsIgnoreCase(yesString) && !verified) {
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
