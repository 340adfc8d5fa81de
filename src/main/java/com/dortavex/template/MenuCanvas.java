/*
 * Draws the main menu and its disclaimer, help and about screens from a single screenState value,
 * with 5 marking a transition drawn by the TouchControls helper. The constructor loads images,
 * scales them to fractions of the screen and fixes the layout that paint, keyPressed and
 * pointerPressed all share. Touches are turned into the key codes that keyPressed handles.
 * Choosing Disclaimer, Help or About stores the target in nextScreen and enters state 5. When the
 * helper's full-screen drawing ends, showMenuScreen copies nextScreen into screenState.
 */
package com.dortavex.template;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppConfig;
import unnamed.DrawUtils;
import unnamed.MazeCanvas;
import unnamed.StateListener;
import unnamed.TouchControls;

public final class MenuCanvas extends Canvas implements StateListener {

    /**
     * A touch here, or on the splash after its delay, sets this to true. Once it is true, the
     * disclaimer and help screens draw the back image instead of a text label, and the about
     * screen draws a back image at all.
     */
    public static boolean touchUsed = false;
    
    // menu items
    private String[] menuItems = {"Start",
        "Disclaimer",
        "Help",
        "About",
        "Exit"};

    // item count
    private int itemCount = menuItems.length;
    // background image
    private Image background;
    // item images
    private Image selectedItemImage;
    /**
     * Unselected rows use this narrower image (45% of the width against 62%), but row spacing and
     * touch hit boxes use the selected image's size.
     */
    private Image itemImage;
    // back button
    private Image backImage;
    // link image
    private Image privacyPolicyImage;
    private Image privacyPolicyPressedImage;
    // next screen overlay image
    private Image overlayImage;
    // menu font
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    // disclaimer and help screen lines
    private String[] disclaimerLines;
    private String[] helpLines;
    // screen height
    private int screenHeight;
    // screen width
    private int screenWidth;
    // menu item x
    private int menuX;
    // menu item y
    private int menuY;
    // disclaimer text y
    private int disclaimerY;
    // help text y
    private int helpY;
    // line gap (in pixels)
    private int lineGap;
    // soft keys
    private TouchControls softKeys;
    // selected item index
    private int selectedIndex;
    // screen state
    private int screenState;
    // next screen
    private int nextScreen;
    // midlet ref
    private MazeMidlet owner;
    // item height as a percentage of the screen height
    private int itemHeightPercent = (100 / (2 * itemCount));
    // gap bet two items 
    private int itemGap;
    // link index
    private int linkIndex;

    /**
     * Also publishes itself as the static instance, so the most recently built menu is the one
     * that other classes reach.
     */
    public MenuCanvas(MazeMidlet owner) {
        instance = this;
        this.owner = owner;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        try {
            background = Image.createImage("/splash/Splash.png");
            selectedItemImage = Image.createImage("/menu/images.png");
            itemImage = Image.createImage("/menu/images2.png");
            backImage = Image.createImage("/menu/back.png");
            privacyPolicyImage = Image.createImage("/splash/privacyPolicy.png");
            privacyPolicyPressedImage = Image.createImage("/splash/privacyPolicy1.png");
            overlayImage = createOverlayImage();
            System.out.println("scale image");
            background = DrawUtils.scaleImage(background, screenWidth, screenHeight);
            // The back button is 20% by 11% of the screen, which is 48 by 35 px on 240 by 320;
            // pointerPressed treats that bottom-right rectangle as the back key.
            backImage = DrawUtils.scaleImage(backImage, screenWidth * 20 / 100, screenHeight * 11 / 100);
            // Item height is itemHeightPercent percent of the screen: 100 / (2 * 5) = 10, so 32 px
            // on a 320 px screen.
            selectedItemImage = DrawUtils.scaleImage(selectedItemImage, screenWidth * 62 / 100, screenHeight * itemHeightPercent / 100);
            itemImage = DrawUtils.scaleImage(itemImage, screenWidth * 45 / 100, screenHeight * itemHeightPercent / 100);
            privacyPolicyImage = DrawUtils.scaleImage(privacyPolicyImage, screenWidth * 62 / 100, screenHeight * 9 / 100);
            privacyPolicyPressedImage = DrawUtils.scaleImage(privacyPolicyPressedImage, screenWidth * 62 / 100, screenHeight * 9 / 100);
        } catch (Exception ex) {
        }

        // One percent of the height, so 3 px on a 320 px screen, added between wrapped lines.
        lineGap = screenHeight / 100;
        // Text is wrapped to 20 px less than the screen width, so the centred lines keep a margin
        // on both sides.
        disclaimerLines = DrawUtils.wrapText(GameInfo.developerNote, font, screenWidth - 20);
        helpLines = DrawUtils.wrapText(GameInfo.gameDescription, font, screenWidth - 20);
        // Centres the block of lines: with 4 lines of a 16 px font on 320 px, (320 - 64) / 2 =
        // 128. paint also adds lineGap for each line, so the text sits a few pixels below exact
        // centre.
        disclaimerY = (screenHeight - (font.getHeight() * disclaimerLines.length)) / 2;
        helpY = (screenHeight - (font.getHeight() * helpLines.length)) / 2;
        // Reads MazeMidlet.adStatus at construction, so the midlet sets it before building this
        // canvas.
        softKeys = TouchControls.create(owner, screenWidth, screenHeight, this, this, MazeMidlet.adStatus);
        itemGap = (screenHeight * 3) / 100;
        // Centres five rows and four gaps, then moves down half a row. With 32 px rows and 9 px
        // gaps on 320 px, (320 - (160 + 36)) / 2 = 62, plus 16 gives 78, so rows start at 78, 119,
        // 160, 201 and 242.
        menuY = (screenHeight - ((selectedItemImage.getHeight() * itemCount) + (itemGap * (itemCount - 1)))) / 2;
        menuY = menuY + (selectedItemImage.getHeight() / 2);
    }

    protected final void paint(Graphics graphics) {
        // Marks the menu as the active canvas on every paint; showMenuScreen relies on this value.
        MazeMidlet.activeCanvas = 1;
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // touch controls 
        softKeys.draw(graphics, 0, 0);
        softKeys.setFullScreen(false);
        // painting menu
        if (screenState == 0) {
            int itemY = menuY;
            // menuX is set only here, and pointerPressed hit-tests rows against it, so before the
            // first menu paint it is 0 and no row can be touched.
            menuX = screenWidth;
            int textX = screenWidth / 2 + screenWidth / 4;
            graphics.setFont(font);
            // Both branches step by the selected image's height, so rows stay evenly spaced and
            // line up with the hit boxes in pointerPressed.
            for (int i = 0; i < itemCount; i++) {
                if (selectedIndex == i) {
                    graphics.drawImage(selectedItemImage, menuX, itemY,
                            Graphics.RIGHT | Graphics.TOP);
                    graphics.setColor(0xcc0033);
                    graphics.drawString(menuItems[i], textX,
                            itemY + (selectedItemImage.getHeight() / 6), Graphics.HCENTER | Graphics.TOP);
                    itemY = itemY + itemGap + selectedItemImage.getHeight();
                } else {
                    graphics.drawImage(itemImage, menuX, itemY,
                            Graphics.RIGHT | Graphics.TOP);
                    graphics.setColor(0x3399ff);
                    graphics.drawString(menuItems[i], textX,
                            itemY + (itemImage.getHeight() / 6), Graphics.HCENTER | Graphics.TOP);
                    itemY = itemY + itemGap + selectedItemImage.getHeight();
                }
            }
        } // disclaimer screen
        else if (screenState == 1) {
            // The background is drawn again to cover the soft keys drawn above it, then the
            // overlay, then the soft keys once more so they sit on top of the overlay.
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (overlayImage != null) {
                graphics.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // touch controls
            softKeys.draw(graphics, 0, 0);
            softKeys.setFullScreen(false);
            graphics.setColor(0xffffff);
            int y = disclaimerY;
            for (byte i = 0; i < disclaimerLines.length; i++) {
                graphics.drawString(disclaimerLines[i], screenWidth / 2,
                        y + lineGap, Graphics.HCENTER | Graphics.TOP);
                y = y + font.getHeight() + lineGap;
            }
            // back button
            if (!touchUsed) {
                graphics.drawString("Back", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                graphics.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        } // help screen
        else if (screenState == 2) {
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (overlayImage != null) {
                graphics.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // touch controls
            softKeys.draw(graphics, 0, 0);
            softKeys.setFullScreen(false);
            graphics.setColor(0xffffff);
            int y = helpY;
            for (byte i = 0; i < helpLines.length; i++) {
                graphics.drawString(helpLines[i], screenWidth / 2,
                        y + lineGap, Graphics.HCENTER | Graphics.TOP);
                y = y + font.getHeight() + lineGap;
            }
            if (!touchUsed) {
                graphics.drawString("Back", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                graphics.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        } //about screen
        else if (screenState == 3) {
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (overlayImage != null) {
                graphics.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // touch controls
            softKeys.draw(graphics, 0, 0);
            softKeys.setFullScreen(false);
            // The four text lines step by font height plus 5, and the link follows them. With a 16
            // px font on 320 px, the lines sit at 128, 149, 170 and 191 and the link at 212.
            // pointerPressed recomputes this same y for its link hit test, so the two must change
            // together.
            int y = screenHeight / 2 - (font.getHeight() << 1);
            graphics.setColor(0xffffff);
            // game name
            graphics.drawString(AppConfig.appName, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            y = y + font.getHeight() + 5;
            // game version
            graphics.drawString(AppConfig.version, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            y = y + font.getHeight() + 5;
            // developer tag
            graphics.drawString("Developed By", screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            y = y + font.getHeight() + 5;
            // developer name
            graphics.drawString(AppConfig.vendor, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            y = y + font.getHeight() + 5;
            // link image
            if (linkIndex == 1) {
                graphics.drawImage(privacyPolicyPressedImage, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(privacyPolicyImage, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            }
            // back button
            if (touchUsed) {
                graphics.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        } // transition to the next screen
        else if (screenState == 5) {
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            softKeys.setFullScreen(true);
            // Once the helper reports that its full-screen drawing is over, the pending screen is
            // shown. paint has just set activeCanvas to 1, so showMenuScreen takes its nextScreen
            // branch.
            if (!softKeys.drawFullScreen(graphics)) {
                showMenuScreen(TouchControls.screenId);
            }
        }
    }

    // translucent overlay image
    private Image createOverlayImage() {
        // One ARGB pixel per screen pixel, e.g. 76,800 ints on 240 by 320. Each pixel is blue with
        // alpha 0x55, about one third opaque, and createRGBImage is told to keep the alpha.
        int[] rgb = new int[screenWidth * screenHeight];
        int i = rgb.length;
        while (i-- != 0) {
            rgb[i] = 0x550000ff;
        }

        return Image.createRGBImage(rgb, screenWidth, screenHeight, true);
    }

    /**
     * selectedIndex runs from 0 to itemCount inclusive. The extra value itemCount highlights no
     * row and passes the selection to the soft keys through setSelection.
     */
    public final void keyPressed(int keyCode) {
        // down
        if (keyCode == -2) {
            // menu screen
            if (screenState == 0) {
                // Down wraps through the extra slot: from 4 it moves to 5 (itemCount) and calls
                // setSelection(false, true); from 5 it returns to 0.
                if (selectedIndex == itemCount) {
                    selectedIndex = 0;
                } else {
                    selectedIndex++;
                }
                if (selectedIndex == itemCount) {
                    softKeys.setSelection(false, true);
                } else {
                    softKeys.setSelection(false, false);
                }
            } // about screen
            else if (screenState == 3) {
                if (linkIndex > 0) {
                    linkIndex--;
                    if (linkIndex == 0) {
                        softKeys.setSelection(false, true);
                    } else {
                        softKeys.setSelection(false, false);
                    }
                }
            } // other screens except about
            else {
                softKeys.setSelection(false, true);
            }
        } // up
        else if (keyCode == -1) {
            // menu screen
            if (screenState == 0) {
                // Up mirrors this: from 0 it jumps to 5 with setSelection(true, false), and from 5
                // it moves back to 4.
                if (selectedIndex == 0) {
                    selectedIndex = itemCount;
                } else {
                    selectedIndex--;
                }

                if (selectedIndex == itemCount) {
                    softKeys.setSelection(true, false);
                } else {
                    softKeys.setSelection(false, false);
                }
            } // about screen
            else if (screenState == 3) {
                // linkIndex stays within 0 to 2: up raises it and down lowers it. Reaching 2 or 0
                // calls setSelection with one flag set, and only at 1 does fire open the link.
                if (linkIndex < 2) {
                    linkIndex++;
                    if (linkIndex == 2) {
                        softKeys.setSelection(true, false);
                    } else {
                        softKeys.setSelection(false, false);
                    }
                }
            } // other screens except about
            else {
                softKeys.setSelection(true, false);
            }
        } // fire
        else if (keyCode == -5) {
            // menu screen
            if (screenState == 0) {
                // Row 0 shows the game canvas directly, rows 1 to 3 start the transition toward
                // their screen, and row 4 goes through midpStop. Index 5 does nothing here and
                // falls through to the soft keys.
                if (selectedIndex == 0) {
                    owner.callGameCanvas();
                } else if (selectedIndex == 1) {
                    screenState = 5;
                    nextScreen = 1;
                } else if (selectedIndex == 2) {
                    screenState = 5;
                    nextScreen = 2;

                } else if (selectedIndex == 3) {
                    screenState = 5;
                    nextScreen = 3;

                } else if (selectedIndex == 4) {
                    owner.midpStop();
                }

            }
            // about screen
            if (screenState == 3 && linkIndex == 1) {
                MazeMidlet.midlet.openUrl(GameInfo.privacyPolicyUrl);
            }

        } // back key
        else if (keyCode == -7) {
            // Returning early stops the back key from also reaching the soft keys; in the menu and
            // transition states it goes to handleKey instead.
            if (screenState == 1 || screenState == 2 || screenState == 3) {
                screenState = 0;
                repaint();
                return;
            }
        }
        // Up, down and fire all reach the soft keys here before the repaint.
        softKeys.handleKey(keyCode);
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        touchUsed = true;
        if (screenState != 0) {
            // In any state but the menu, a touch inside the bottom-right back-image rectangle acts
            // as the back key and ends handling.
            if (x > screenWidth - backImage.getWidth()
                    && y > screenHeight - backImage.getHeight()) {
                keyPressed(-7);
                return;
            }
        } else if (screenState == 0) {
            int itemY = menuY;
            for (int i = 0; i < itemCount; i++) {
                // The comparisons are strict, so a touch on a row's edge or in a gap selects
                // nothing. A hit fires that row through keyPressed, which also repaints.
                if (x > menuX - selectedItemImage.getWidth() && x < menuX) {
                    if (y > itemY && y < itemY + selectedItemImage.getHeight()) {
                        selectedIndex = i;
                        keyPressed(-5);
                    }
                }
                itemY = itemY + itemGap + selectedItemImage.getHeight();
            }
        }
        // privacy policy link on the about screen
        if (screenState == 3
                && x > screenWidth / 2 - privacyPolicyImage.getWidth() / 2
                && x < screenWidth / 2 + privacyPolicyImage.getWidth() / 2
                && y > screenHeight / 2 - (font.getHeight() << 1)
                + 4 * (font.getHeight() + 5)
                && y < screenHeight / 2 - (font.getHeight() << 1)
                + 4 * (font.getHeight() + 5) + privacyPolicyImage.getHeight()) {

            // Reached only when the touch falls inside the link image, at the y that paint uses on
            // the About screen.
            MazeMidlet.midlet.openUrl(GameInfo.privacyPolicyUrl);
        }
        softKeys.handlePointer(x, y);
    }
    public static MenuCanvas instance;

    /**
     * Outside the game case the argument is ignored, and a nextScreen of 1 to 3 becomes
     * screenState; any other nextScreen leaves the state as it is.
     */
    public final void showMenuScreen(int screenID) {
        // While activeCanvas is 2, the id goes to MazeCanvas.instance and this canvas's state is
        // left alone.
        if (MazeMidlet.activeCanvas == 2) {
            MazeCanvas.instance.advanceState(screenID);
        } else {
            if (nextScreen == 1) {
                screenState = 1;
            } else if (nextScreen == 2) {
                screenState = 2;

            } else if (nextScreen == 3) {
                screenState = 3;
            }
            repaint();
        }
    }

    public final void requestRepaint() {
        repaint();
    }
}
