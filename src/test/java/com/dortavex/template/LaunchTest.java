/*
 * Launches the game through Phone with one JAD line added, dropped or replaced per test, and
 * checks what each branch of the ad-status check stores under "CheckADD" and shows. The record
 * store is cleared before each test, and a local server counts the status requests, so a test can
 * tell whether a launch asked at all. Some tests launch twice to show that a stored reply is read
 * back on the next start.
 */
package com.dortavex.template;

import static com.dortavex.template.Phone.current;
import static com.dortavex.template.Phone.get;
import static com.dortavex.template.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The launch: the splash, the ad-status check in each branch of the MazeMidlet constructor, and
 * Exit.
 */
public class LaunchTest {

    /**
     * Bumped by the served handler on each GET; compared against 0, 1 or 2 to show whether and how
     * often a launch asked.
     */
    private final AtomicInteger asked = new AtomicInteger();
    private HttpServer server;

    @Before
    public void forget() throws Exception {
        // Without this a "Yes" stored by one test would make the next launch skip its request.
        Phone.clearStore();
    }

    @After
    public void stop() {
        // server is null when a test never made one or stopped it itself.
        if (server != null) {
            server.stop(0);
        }
    }

    private static String stored() throws Exception {
        final String[] value = new String[1];
        // The load runs on the display's serial queue between two syncs, so it sees what the game
        // stored while handling the events before it. An exception becomes the returned text, so
        // the test fails on an assertion instead of here.
        Phone.sync();
        MazeMidlet.display.callSerially(() -> {
            try {
                value[0] = SettingsStore.load("CheckADD");
            } catch (Exception e) {
                value[0] = e.toString();
            }
        });
        Phone.sync();
        return value[0];
    }

    private static void exitFromMenu() throws Exception {
        Phone.toMenu();
        // Four downs from the first item reach item 4, Exit, which fire then takes.
        for (int i = 0; i < 4; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        // The game is gone once the emulator's current MIDlet is no longer a MazeMidlet.
        waitFor("the game to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MazeMidlet));
    }

    @Test
    public void shippedJadShowsTheSplashThenTheMenuOnAKey() throws Exception {
        Phone.start();
        SplashCanvas splash = (SplashCanvas) current();
        waitFor("the menu to be built", () -> splash.canContinue);
        Phone.key(-5);
        Phone.touch(10, 10);
        // Phone.toMenu waits for frameCount above 5, so a key and touch sent as soon as
        // canContinue is set are expected to leave the splash showing.
        assertSame("a key or touch before the sixth paint is ignored", splash, current());
        MenuCanvas menu = Phone.toMenu();
        assertEquals(0, (int) (Integer) get(menu, "screenState"));
        assertEquals("", stored());
        assertEquals("Version 1.0.0", unnamed.AppConfig.version);
        assertEquals(1, unnamed.AppConfig.smidId);
    }

    @Test
    public void aYesReplyIsStoredAndTheNextLaunchDoesNotAsk() throws Exception {
        server = Phone.serve("Yes\n", asked);
        Phone.start("STATUS-URL: " + Phone.url(server));
        assertEquals(1, asked.get());
        assertEquals("Yes", stored());
        assertTrue("the ad flow shows a splash that can continue", ((SplashCanvas) current()).canContinue);
        Phone.toMenu();

        // A second launch with the same URL reads the stored "Yes" back, so asked stays at 1.
        Phone.start("STATUS-URL: " + Phone.url(server));
        assertEquals(1, asked.get());
        assertEquals("Yes", MazeMidlet.adStatus);
        exitFromMenu();
    }

    @Test
    public void iofNoStoresYesWithoutAsking() throws Exception {
        server = Phone.serve("No", asked);
        // With IOF set to No the launch stores "Yes" and the server count stays 0.
        Phone.start("IOF: No", "STATUS-URL: " + Phone.url(server));
        assertEquals(0, asked.get());
        assertEquals("Yes", stored());
        assertTrue(((SplashCanvas) current()).canContinue);
    }

    @Test
    public void anyOtherReplyLeavesTheSplashToGoOnAndExitLeavesAtOnce() throws Exception {
        server = Phone.serve("No", asked);
        Phone.start("STATUS-URL: " + Phone.url(server));
        assertEquals(1, asked.get());
        assertEquals("", stored());
        assertEquals("", MazeMidlet.adStatus);
        exitFromMenu();

        // A bare "IOF:" drops the line from the JAD; the launch still asks, making the count 2.
        Phone.start("IOF:", "STATUS-URL: " + Phone.url(server));
        assertEquals("a JAD without IOF asks too", 2, asked.get());
        Phone.toMenu();
    }

    @Test
    public void anUnreachableServerIsNoYes() throws Exception {
        server = Phone.serve("Yes", asked);
        String url = Phone.url(server);
        // Stopping the server before the launch leaves a URL that fails, so nothing is stored and
        // the splash must still reach canContinue.
        server.stop(0);
        server = null;
        Phone.start("STATUS-URL: " + url);
        assertEquals("", stored());
        assertTrue(current() instanceof SplashCanvas);
        waitFor("the menu to be built", () -> ((SplashCanvas) current()).canContinue);
    }
}
