/*
 * A start-up splash whose timing is counted in paints: the first two show the main image, and
 * later ones show the splash image with the name image centred on it. A Timer runs a
 * SplashTimerTask holding this canvas once a second until input cancels it. Keys and touches act
 * only after more than delayFrames paints, and only while canContinue is true; then the timer
 * stops and the midlet shows the main menu.
 */
package com.dortavex.template;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtils;

public final class SplashCanvas extends Canvas {
    private Timer logoTimer;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int frameCount = 0;
    private Image splashImage;
    private Image mainImage;
    private Image nameImage;
    private int screenWidth;
    private int screenHeight;
    private MazeMidlet midlet;
    public boolean canContinue = false;
    /**
     * The number of paints that must pass before input is accepted: at 5, the prompt and input
     * both start on the sixth paint.
     */
    private int delayFrames = 5;
    private int centerX, centerY, anchor;

    public SplashCanvas(MazeMidlet midlet, boolean canContinue) {
        setFullScreenMode(true);
        this.canContinue = canContinue;
        this.midlet = midlet;
        screenHeight = getHeight();
        screenWidth = getWidth();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        anchor = Graphics.HCENTER | Graphics.VCENTER;
        try {
            splashImage = Image.createImage("/splash/Splash.png");
            mainImage = Image.createImage("/splash/main.png");
            nameImage = Image.createImage("/splash/name.png");
            // Images are drawn as loaded on a 240 by 320 screen and scaled otherwise. A failed
            // load skips the rest, and paint checks each image for null.
            if (screenHeight != 320 || screenWidth != 240) {
                System.out.println("scale image");
                splashImage = DrawUtils.scaleImage(splashImage, screenWidth, screenHeight);
                mainImage = DrawUtils.scaleImage(mainImage, screenWidth, screenHeight);
                nameImage = DrawUtils.scaleImage(nameImage, screenWidth - 20, screenHeight / 4);
            }
        } catch (Exception ex) {
        }
        startLogoTimer();
    }

    private void startLogoTimer() {
        if (logoTimer == null) {
            logoTimer = new Timer();
            // Starts at once and repeats every 1000 ms; the null check stops a second timer from
            // being started.
            logoTimer.schedule(new SplashTimerTask(this), 0, 1000);
        }
    }

    /**
     * Nulling the field after cancel lets startLogoTimer start a fresh timer if it is called
     * again.
     */
    private void cancelLogoTimer() {
        System.out.println("call logo");
        if (logoTimer != null) {
            logoTimer.cancel();
            logoTimer = null;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        // Paints 1 and 2 draw the main image, and paint 3 onward draws the splash.
        frameCount++;
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (splashImage != null && frameCount > 2) {
            graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (nameImage != null) {
                graphics.drawImage(nameImage, centerX, centerY, anchor);
            }
        }
        if (frameCount <= 2 && mainImage != null) {
            graphics.drawImage(mainImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        // canContinue false, as the midlet sets it during its status check, hides the prompt as
        // well as blocking input.
        if (canContinue) {
            if (frameCount > delayFrames) {
                // Screens up to 128 px wide get the shorter prompt in a thinner bar.
                if (screenWidth > 128) {
                    graphics.setColor(0x0);
                    graphics.fillRect(0, screenHeight - (font.getHeight() + 20),
                            screenWidth, font.getHeight() + 20);
                    graphics.setColor(0xffffff);
                    graphics.drawString("Press Any Key/Touch Screen",
                            screenWidth / 2, screenHeight - (font.getHeight() + 10),
                            Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.setColor(0x0);
                    graphics.fillRect(0, screenHeight - (font.getHeight() + 5),
                            screenWidth, font.getHeight() + 5);
                    graphics.setColor(0xffffff);
                    graphics.drawString("Press Any Key", screenWidth / 2,
                            screenHeight - (font.getHeight() + 8),
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (frameCount > delayFrames) {
            // Set once the delay has passed even if canContinue is still false, so the menu later
            // shows image back buttons.
            MenuCanvas.touchUsed = true;
            if (canContinue) {
                cancelLogoTimer();
                midlet.callMainCanvas();
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        if (frameCount > delayFrames) {
            if (canContinue) {
                cancelLogoTimer();
                midlet.callMainCanvas();
            }
        }
    }
}
