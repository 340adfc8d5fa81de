/*
 * Drives the menu built by a single launch, by keys and by touches, and reads its private fields
 * through Phone.get. System.out is copied into a buffer so that the host's lines about URLs it was
 * asked to open can be counted. Before each test the menu is brought back, set to its main screen
 * with the first item selected, and the buffer is emptied. Positions assume the 240 x 320 screen
 * Phone starts with.
 */
package com.dortavex.template;

import static com.dortavex.template.Phone.get;
import static com.dortavex.template.Phone.key;
import static com.dortavex.template.Phone.touch;
import static com.dortavex.template.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MazeCanvas;

/**
 * The main menu and its screens, by keys and by touch, on the menu the started game builds.
 */
public class MenuTest {

    /**
     * Values of the menu's screenState, and also each item's selectedIndex.
     */
    private static final int START = 0, DISCLAIMER = 1, HELP = 2, ABOUT = 3;
    private static MenuCanvas menu;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void launch() throws Exception {
        final PrintStream console = System.out;
        // Each write goes both into printed and to the real console, so output stays visible while
        // it is counted.
        System.setOut(new PrintStream(printed, true) {
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
                console.flush();
            }
        });
        Phone.start();
        menu = Phone.toMenu();
    }

    @Before
    public void backToTheMenu() throws Exception {
        if (!(Phone.current() instanceof MenuCanvas)) {
            // A test may leave the game canvas or another screen showing; callMainCanvas brings
            // the menu back.
            MazeMidlet.midlet.callMainCanvas();
        }
        waitFor("the menu", () -> Phone.current() == menu);
        // Back returns any screen to the main one, screenState 0.
        key(-7);
        // Up is pressed until the selection wraps back to 0; from 5 it goes 4, 3 and so on down to
        // 0.
        while (selected() != 0) {
            key(-1);
        }
        // Dropping earlier output makes handed count only this test's requests.
        printed.reset();
    }

    private static int screen() throws Exception {
        return get(menu, "screenState");
    }

    private static int selected() throws Exception {
        return get(menu, "selectedIndex");
    }

    /** The middle of item i, as the menu lays it out on a 240 x 320 screen. */
    private static void touchItem(int i) throws Exception {
        // Item rows start at 78 and are 41 apart; 16 reaches a row's middle, so item 2 is touched
        // at y 176.
        touch(200, 78 + 16 + i * 41);
    }

    private static void waitForScreen(final int screen) throws Exception {
        waitFor("screen " + screen, () -> screen() == screen);
    }

    /** How often the host was asked to open url. */
    private static int handed(String url) {
        // With limit -1 split keeps the trailing empty piece, so the number of pieces less one is
        // the number of matching lines: two such lines give three pieces, hence 2.
        return printed.toString().split("handle the following URL: " + url + "\n", -1).length - 1;
    }

    @Test
    public void keysOpenEachScreenAndBackReturns() throws Exception {
        for (int item = DISCLAIMER; item <= ABOUT; item++) {
            key(-2);
            assertEquals(item, selected());
            key(-5);
            waitForScreen(item);
            key(-7);
            assertEquals(0, screen());
        }
        key(-2);
        key(-2);
        // After Exit at 4 the selection moves to 5, the soft keys; down from 5 wraps to 0 and up
        // from 0 back to 5.
        assertEquals("past Exit the selection rests on the soft keys", 5, selected());
        key(-2);
        assertEquals(0, selected());
        key(-1);
        assertEquals(5, selected());
        key(-1);
        assertEquals(4, selected());
    }

    @Test
    public void touchesOpenEachScreenAndTheBackCornerReturns() throws Exception {
        for (int item = DISCLAIMER; item <= ABOUT; item++) {
            touchItem(item);
            waitForScreen(item);
            // The bottom-right corner acts as back on every screen.
            touch(235, 315);
            assertEquals(0, screen());
        }
        touchItem(START);
        // Touching Start replaces the menu with the game canvas.
        waitFor("the game canvas", () -> Phone.current() instanceof MazeCanvas);
    }

    @Test
    public void disclaimerAndHelpAreWrappedToTheScreenLessTwenty() throws Exception {
        Font font = get(menu, "font");
        String[][] texts = {{GameInfo.developerNote}, {GameInfo.gameDescription}};
        String[][] wrapped = {get(menu, "disclaimerLines"), get(menu, "helpLines")};
        for (int t = 0; t < 2; t++) {
            String[] lines = wrapped[t];
            // Comparing against the text split on runs of spaces and joined with single spaces
            // shows that no word is lost, added or moved.
            assertEquals(String.join(" ", texts[t][0].split(" +")), String.join(" ", lines));
            for (int i = 0; i < lines.length; i++) {
                // 220 is the 240-pixel screen width less 20.
                assertTrue(lines[i], font.stringWidth(lines[i]) <= 220);
                if (i + 1 < lines.length) {
                    // Each line is as full as it can be: adding the next line's first word would
                    // overflow 220.
                    String next = lines[i] + " " + lines[i + 1].split(" ")[0];
                    assertTrue("the next word would not fit: " + next, font.stringWidth(next) > 220);
                }
            }
        }
    }

    @Test
    public void aboutLinkHandsItsUrlToPlatformRequest() throws Exception {
        for (int i = 0; i < ABOUT; i++) {
            key(-2);
        }
        key(-5);
        waitForScreen(ABOUT);
        // Up and then fire on the About screen, plus the touch below, are each expected to hand
        // the privacy URL once, two in all.
        key(-1);
        key(-5);
        Font font = get(menu, "font");
        // With a font height of 20 the touch lands at y 160 - 40 + 100 + 14 = 234.
        touch(120, 160 - 2 * font.getHeight() + 4 * (font.getHeight() + 5) + 14);
        waitFor("the host to be handed the link twice", () -> handed(GameInfo.privacyPolicyUrl) == 2);

        // Both an empty URL and this market URL are expected to hand publisherUrl instead, leaving
        // the privacy count at 2.
        MazeMidlet.midlet.openUrl("");
        MazeMidlet.midlet.openUrl("market://details");
        String publisher = get(MazeMidlet.midlet, "publisherUrl");
        waitFor("the host to be handed publisherUrl twice", () -> handed(publisher) == 2);
        assertEquals(2, handed(GameInfo.privacyPolicyUrl));
    }
}
