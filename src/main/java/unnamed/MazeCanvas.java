package unnamed;

import com.dortavex.template.MazeMidlet;
import com.dortavex.template.MenuCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen and state machine. state, level, lives and instance are static, so they are shared
 * across instances; instance holds the last one constructed.
 */
public final class MazeCanvas extends Canvas implements Host, StateListener {
    //==================== Game Core ====================

    private PlayerSprite player;
    private int screenWidth, screenHeight;
    private Timer timer;
    private RefreshTask refreshTask;
    private MazeView mazeView;

    private int rows = 11; // number of rows
    private int cols = 11; // number of columns
    private int playerStartId = 20; // Cell value marking the player spawn in a level file

    private TouchControls controls;
    private Font fontLabel = Font.getFont(
            Font.FACE_MONOSPACE,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL
            );
    private Font fontTitle = Font.getFont(
            Font.FACE_MONOSPACE,
            Font.STYLE_BOLD,
            Font.SIZE_MEDIUM
    );
    
    private MazeMidlet midlet;
    public static int level = 1;// current level
    private static int lives = 3; // player lives
    private static int menuHeight;
    private boolean lifeLost = false;
    private boolean levelCompleted = false;

    static final int ST_PANEL = -2;           // HUD panel shown before play
    static final int ST_INTRO = -1;         //intro screen
    private static final int ST_PLAY = 0;             //gameplay screen
    private static final int ST_GAME_OVER = 1;       //show gameover screen
    private static final int ST_TRANSITION = 2;            //handle level completion/life loss
    private static final int ST_OVERLAY = 3;       // overlay: level complete, life lost or pause
    private static final int ST_COMPLETE = 4;        // show game complete screen
    /**
     * ST_OVERLAY serves three overlays, told apart by lifeLost, levelCompleted and running. The
     * overlay hands over to ST_TRANSITION, where advanceState picks the next state.
     */
    public static int state = ST_PANEL;
    /**
     * True while play runs; false means the pause overlay was requested. Key -6 sets it false,
     * and advanceState sets it back to true.
     */
    public static boolean running = true;

    //key-state flags to limit repeated events
    private int upKeyState;
    private int downKeyState;

    //Images
    private Image imgBack;
    private Image imgTryAgain;
    private Image imgPause;
    private Image imgMainMenu;
    private Image imgResume;
    private Image imgGameOver;
    private Image imgGameComplete;
    private Image imgLevelCompleted;
    private Image imgLifeLost;
    private Image imgLeftArrow;
    private Image imgRightArrow;
    private Image imgUpArrow;
    private Image imgDownArrow;
    private Image imgSplash;


    // Intro lines
    private int msgYStart = 0;           // Top of intro text
    // Set when Back is pressed during play; leads back to the main menu
    private int backRequest;
    private String[] wrappedIntroLines;                   // Intro text wrapped lines

    private String introText = "'Make The Way' is a pure puzzle game.You have to make your way to get success.";
    private LevelLoader mazeLoader;
    private int[][] maze;

    private HudPanel hud;
    public static MazeCanvas instance;

    public MazeCanvas(MazeMidlet midlet) {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);

        timer = new Timer();
        refreshTask = new RefreshTask(this);
        // Tick every 10 ms
        timer.schedule(refreshTask, 0, 10);

        // Read after full-screen mode is set; every image size and layout position below derives
        // from these.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // === Asset Init & Pre-scaling ===
        try {
            // Loading and scaling share one try block, so an exception skips every later
            // assignment in it while construction continues.
            imgBack = Image.createImage("/game/Back.png");
            imgTryAgain = Image.createImage("/game/Tryagain.png");
            imgPause = Image.createImage("/game/Pause.png");
            imgMainMenu = Image.createImage("/game/Mainmenu.png");
            imgResume = Image.createImage("/game/Resume.png");
            imgGameOver = Image.createImage("/game/Gameover.png");
            imgGameComplete = Image.createImage("/game/Gamecomp.png");
            imgLifeLost = Image.createImage("/game/OpplifeDown.png");
            imgLevelCompleted = Image.createImage("/game/levelcomp.png");
            imgLeftArrow = Image.createImage("/keypad/left.png");
            imgRightArrow = Image.createImage("/keypad/right.png");
            imgUpArrow = Image.createImage("/keypad/up.png");
            imgDownArrow = Image.createImage("/keypad/down.png");
            imgSplash = Image.createImage("/splash/Splash.png");

            // Scale images based on percentage/size logic
            imgBack = DrawUtils.scaleImage(imgBack, DrawUtils.percent(screenWidth, 25), DrawUtils.percent(screenHeight, 10));
            // Buttons use 25% of width by 10% of height, banners 83% by 18%, and arrows 16% by
            // 11%.
            imgTryAgain = DrawUtils.scaleImage(imgTryAgain, DrawUtils.percent(screenWidth, 25), DrawUtils.percent(screenHeight, 10));
            imgPause = DrawUtils.scaleImage(imgPause, DrawUtils.percent(screenWidth, 25), DrawUtils.percent(screenHeight, 10));
            imgMainMenu = DrawUtils.scaleImage(imgMainMenu, DrawUtils.percent(screenWidth, 25), DrawUtils.percent(screenHeight, 10));
            imgResume = DrawUtils.scaleImage(imgResume, DrawUtils.percent(screenWidth, 25), DrawUtils.percent(screenHeight, 10));
            imgGameOver = DrawUtils.scaleImage(imgGameOver, DrawUtils.percent(screenWidth, 83), DrawUtils.percent(screenHeight, 18));
            imgGameComplete = DrawUtils.scaleImage(imgGameComplete, DrawUtils.percent(screenWidth, 83), DrawUtils.percent(screenHeight, 18));
            imgLifeLost = DrawUtils.scaleImage(imgLifeLost, DrawUtils.percent(screenWidth, 83), DrawUtils.percent(screenHeight, 18));
            imgLevelCompleted = DrawUtils.scaleImage(imgLevelCompleted, DrawUtils.percent(screenWidth, 83), DrawUtils.percent(screenHeight, 18));
            imgLeftArrow = DrawUtils.scaleImage(imgLeftArrow, DrawUtils.percent(screenWidth, 16), DrawUtils.percent(screenHeight, 11));
            imgRightArrow = DrawUtils.scaleImage(imgRightArrow, DrawUtils.percent(screenWidth, 16), DrawUtils.percent(screenHeight, 11));
            imgUpArrow = DrawUtils.scaleImage(imgUpArrow, DrawUtils.percent(screenWidth, 16), DrawUtils.percent(screenHeight, 11));
            imgDownArrow = DrawUtils.scaleImage(imgDownArrow, DrawUtils.percent(screenWidth, 16), DrawUtils.percent(screenHeight, 11));

            // Stretched to the full screen because it is the backdrop drawn centered in every
            // state.
            imgSplash = DrawUtils.scaleImage(imgSplash, screenWidth, screenHeight);
        } catch (Exception e) {
        }

        // === Game Object Init ===
        hud = new HudPanel(screenWidth, screenHeight, rows, cols, 10);
        mazeLoader = new LevelLoader();
        // Level files are read as rows x cols, 11 x 11.
        maze = mazeLoader.load("/res/level_1.txt", rows, cols);
        // Must run before spawnPlayer, which reads the grid this constructor creates as
        // MazeView.grid.
        mazeView = new MazeView(screenWidth, screenHeight, maze);
        controls = TouchControls.create(midlet, screenWidth, screenHeight, this, this, MazeMidlet.adStatus);
        // Re-read at the start of each paint.
        menuHeight = controls.getHeight();
        spawnPlayer(maze);
        // The wrap width is the screen width less 62 percent of it.
        wrappedIntroLines = DrawUtils.wrapText(introText, fontLabel, screenWidth - DrawUtils.percent(screenWidth, 62));
        // A single line starts at mid-height. Otherwise the block is centered by font height: a
        // 320 px screen with 4 lines of 12 px gives 160 - 24 = 136. paint adds 2 px per line, so
        // the block ends a little below center.
        if (wrappedIntroLines.length == 1) {
            msgYStart = screenHeight / 2; // center
        } else {
            msgYStart = (screenHeight / 2) - ((wrappedIntroLines.length * fontLabel.getHeight()) / 2) ;
        }
        
    }

    /**
     * Scans the maze row by row and spawns at the first cell equal to playerStartId. If no cell
     * matches, player keeps its earlier value, which is null before the first spawn. An
     * IOException lets the scan continue.
     */
    public final void spawnPlayer(int[][] maze) {


        // x and y are the pixels of the current cell.
        int x = MazeView.grid.getX();
        int y = MazeView.grid.getY();
        int cellHeight = MazeView.grid.getCellHeight();
        int cellWidth = MazeView.grid.getCellWidth();
        System.out.println("x=" + x
                + " cellH " + cellHeight + " cellW " + cellWidth);
        for (int indexRow = 0; indexRow < rows; indexRow++) {
            for (int indexCol = 0; indexCol < cols; indexCol++) {
                if (maze[indexRow][indexCol] == playerStartId) {
                    try {
                        player = new PlayerSprite(x, y, indexRow, indexCol, null);

                        // === Ensure spawn cell is cleared ===
                        MazeView.grid.setCell(indexCol, indexRow, 0);
                        player.setMap(MazeView.grid);
                        Image robot = DrawUtils.scaleImage(Image.createImage("/game/character-spr.png"),player.getColSpan()*MazeView.grid.getCellWidth()*13, player.getRowSpan()*MazeView.grid.getCellHeight());
                        player.loadSprite(robot, 13, 0);    // 13 frame columns
                        player.setSpeed(MazeView.grid.getSpeed());
                        // Integer division: an 18 px cell with scale 3 gives 6 px per step.
                        player.setMoveStep(MazeView.grid.getCellWidth() / MazeView.grid.getScale());

                        player.setRows(rows);
                        player.setColumns(cols);
                        player.setScale(MazeView.grid.getScale());
                        // Returns at the first marker, so only one player spawns and later markers
                        // are ignored.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                x = x + cellWidth;
            }
            y = y + cellHeight;
            x = MazeView.grid.getX();
        }
    }

    /**
     * paint also advances the game. It reads the player status, counts lives, loads the next level
     * and times the overlay, so these changes happen only as frames are drawn.
     */
    protected final void paint(Graphics g) {
        
        menuHeight = controls.getHeight();
        MazeMidlet.activeCanvas =2;
        if (state == ST_PANEL) {
            hud.draw(g);
            controls.draw(g, 0, 0);
            controls.setFullScreen(false);
            if (MenuCanvas.touchUsed) {
                g.drawImage(imgBack, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        if (state == ST_INTRO) {
            g.drawImage(imgSplash, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            controls.draw(g, 0, 0);
            controls.setFullScreen(false);
            mazeView.render(g);
            // Thick multi-layer border for visibility
            g.setColor(0xFFFFFF); // White
            // Three outlines are drawn 6, 4 and 2 px outside the fill. On a 240x320 screen the
            // fill is at (40, 80), 160x160, and the white outline at (34, 74), 172x172.
            g.drawRect(screenWidth / 6 - 6, screenHeight / 4 - 6, screenWidth / 2 + screenWidth / 6 + 12, screenHeight / 2 + 12);
            g.setColor(0x0099FF); // Blue
            g.drawRect(screenWidth / 6 - 4, screenHeight / 4 - 4, screenWidth / 2 + screenWidth / 6 + 8, screenHeight / 2 + 8);
            g.drawRect(screenWidth / 6 - 2, screenHeight / 4 - 2, screenWidth / 2 + screenWidth / 6 + 4, screenHeight / 2 + 4);
            // Background fill
            g.setColor(0x33FF99); // Green Tint
            g.fillRect(screenWidth / 6, screenHeight / 4, screenWidth / 2 + screenWidth / 6, screenHeight / 2);
            g.setFont(fontLabel);

            g.setColor(0x3399FF); // Blue Tint
            // Draw intro text
            int y = msgYStart;
            // Each line advances by the label font height plus 2 px.
            for (int j = 0; j < wrappedIntroLines.length; j++) {
                g.drawString(wrappedIntroLines[j], screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                y =y+fontLabel.getHeight() + 2;
            }
            // Instruction to dismiss
            g.setColor(0xFFFFFF);
            g.setFont(fontTitle);
            // Bottom-anchored menuHeight above the screen edge to stay clear of the controls.
            g.drawString("Tap To Continue", screenWidth / 2, screenHeight - menuHeight, Graphics.BOTTOM | Graphics.HCENTER);

        } else if (state == ST_PLAY) {

            g.drawImage(imgSplash, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            controls.draw(g, 0, 0);
            controls.setFullScreen(false);
            mazeView.render(g);
            g.setColor(0xFFFFFF);
            g.drawString("life" + lives, MazeView.grid.getCellWidth(), controls.getTopY(), Graphics.TOP | Graphics.LEFT);    // to show number of lives up to left
            g.drawString("level" + level, screenWidth - MazeView.grid.getCellWidth(), controls.getTopY(), Graphics.TOP | Graphics.RIGHT);// to show the levelof the game
            if (player != null) {
                player.paint(g);
            }
            // ===== Draw Arrow Keys =====
            if (MenuCanvas.touchUsed) {
                // The up arrow sits one arrow height above the down arrow, and both are centered
                // on their points.
                g.drawImage(imgUpArrow, screenWidth / 2, screenHeight - controls.getHeight() - imgDownArrow.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(imgDownArrow, screenWidth / 2, screenHeight - controls.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(imgLeftArrow, 0, screenHeight - controls.getHeight() - imgPause.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(imgRightArrow, screenWidth, screenHeight - controls.getHeight() - imgPause.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            }
// === Player's Status Check (15, 16: life lost) ===
            if (player.getStatus() == 15 ||player.getStatus() == 16) {
                lifeLost = true;
                state = ST_OVERLAY; // Temporarily show the life-lost overlay
// === Life Loss Logic ===
                if (lifeLost) {
                    // spawnPlayer builds a new PlayerSprite, replacing the one whose status
                    // reported the loss.
                    lives--;             
                    spawnPlayer(maze);
                }
            }

// === Game Over Condition ===
            if (lives < 0) {
                // This overrides the ST_OVERLAY set above in the same frame. Lives start at 3,
                // so the fourth loss (3, 2, 1, 0, -1) ends the game; advanceState resets lives to
                // 3 as it shows game over.
                state = ST_TRANSITION;      // Turned into game over in advanceState
            }
// === Level Complete Logic (status 14) ===
            if (player.getStatus() == 14) {
                // levelCompleted picks the level-complete image in the overlay and is cleared in
                // advanceState.
                levelCompleted = true;
                level++;
                hud.setLevel(level);
                if (level == 2) {
                    maze = mazeLoader.load("/res/level_2.txt", rows, cols);
                    // The view draws MazeView.grid, not this array, so each new level must be
                    // loaded into the grid too. This must happen before spawnPlayer clears the
                    // spawn cell in it.
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                } else if (level == 3) {
                    maze = mazeLoader.load("/res/level_3.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                } else if (level == 4) {
                    maze = mazeLoader.load("/res/level_4.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                } else if (level == 5) {
                    maze = mazeLoader.load("/res/level_5.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                }else if (level == 6) {
                    maze = mazeLoader.load("/res/level_6.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                }else if (level == 7) {
                    maze = mazeLoader.load("/res/level_7.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                }else if (level == 8) {
                    maze = mazeLoader.load("/res/level_8.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                }else if (level == 9) {
                    maze = mazeLoader.load("/res/level_9.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                }else if (level == 10) {
                    maze = mazeLoader.load("/res/level_10.txt", rows, cols);
                    MazeView.grid.load(maze);
                    spawnPlayer(maze);
                } else {
                    state = ST_GAME_OVER;
                }
                // This replaces the ST_GAME_OVER set just above, so the overlay still shows after
                // level 10. ST_COMPLETE is then reached in advanceState through its level > 10
                // check.
                state = ST_OVERLAY; // Temporarily show the level-complete overlay
            }

// === Draw Pause Button or Text ===
            if (MenuCanvas.touchUsed) {
                g.drawImage(imgPause, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setColor(0x000000);
                // Draws a black strip one font height tall behind the text labels. The height
                // argument runs past the screen edge and is clipped.
                g.fillRect(0, screenHeight - fontLabel.getHeight(), screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString("Pause", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }

// === Draw Back Button or Text ===
            if (!MenuCanvas.touchUsed) {
                g.drawString("Back", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(imgBack, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } else if (state == ST_GAME_OVER) {
            g.drawImage(imgSplash, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            controls.draw(g, 0, 0);
            controls.setFullScreen(false);
            mazeView.render(g);
                                 
            // Game Over UI
            g.drawImage(imgGameOver, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);


            // Buttons
            if (MenuCanvas.touchUsed) {
                g.drawImage(imgTryAgain, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setColor(0x000000);
                g.fillRect(0, screenHeight - fontLabel.getHeight(), screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.setFont(fontLabel);
                g.drawString("Try Again", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (MenuCanvas.touchUsed) {
                g.drawImage(imgMainMenu, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawString("Main Menu", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }


        } else if (state == ST_TRANSITION) {
            // --- Transition screen: controls decide the next state ---
            g.drawImage(imgSplash, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            // When drawFullScreen reports false, advanceState runs with TouchControls.screenId;
            // otherwise the transition screen stays up.
            boolean adShowing = controls.drawFullScreen(g);
            controls.setFullScreen(true);
            if (!adShowing) {
                advanceState(TouchControls.screenId);
            }
        } else if (state == ST_OVERLAY) {
            // === Temporary Overlay States (Level Complete / Life Lost / Pause) ===
            if (frameCounter < 300) {
// Feedback screens
                if (levelCompleted) {
                    g.drawImage(imgLevelCompleted, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (lifeLost) {
                    g.drawImage(imgLifeLost, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }

                // false here means the pause overlay. The backdrop is drawn over the feedback
                // images, with the Resume button on top.
                if (!running) {
                    g.drawImage(imgSplash, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    mazeView.render(g);
                    if (state != ST_TRANSITION) {

                        controls.draw(g, 0, 0);
                        controls.setFullScreen(false);
                    }
                    g.drawImage(imgResume, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }

            } else {
                // === Hand over to the transition state ===
                state = ST_TRANSITION;

                // Reset the overlay frame counter
                frameCounter = 0;
            }
            // Counted after the reset, so the first overlay lasts 300 paints (0 to 299) and later
            // ones start at 1 and last 299. The duration is in paint calls, not time.
            frameCounter++;
        } else if (state == ST_COMPLETE) {
// === Congratulation Screen ===
            g.drawImage(imgSplash, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            mazeView.render(g);

            g.drawImage(imgGameComplete, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            if (MenuCanvas.touchUsed) {
                g.drawImage(imgMainMenu, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawString("Main Menu", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }



        }
    }

    // Key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft
    public final void keyPressed(int code) {
      
        if (state == ST_PANEL) {
            // If user presses right soft key on the panel, go to menu
            if (code == -7) {
              midlet.callMainCanvas();
            } else if (code == -1) {
                // Prevent repeat: toggle up key state
                if (upKeyState == 1) {
                    upKeyState = 0;
                    controls.setSelection(true, false);
                } else {
                    upKeyState = 1;
                    controls.setSelection(false, false);
                }
            }
            // This is not an else branch of the up check, so any key other than down, including
            // up, clears downKeyState.
            if (code == -2) {
            // Prevent repeat: toggle down key state
                if (downKeyState == 1) {
                    downKeyState = 0;
                    controls.setSelection(false, true);
                } else {
                    downKeyState = 1;
                    controls.setSelection(false, false);
                }
            } else {
                downKeyState = 0;
            }

        } else if (state == ST_INTRO) {
            if (code == -5) {
                state = ST_PLAY;
            }
        } // --- Gameplay screen key handling ---
        else if (state == ST_PLAY) {
            player.handleKey(code);
            if (code == -1) {
                System.out.println("i m here");
                if (upKeyState == 1) {
                    upKeyState = 0;
                    controls.setSelection(true, false);
                } else {
                    upKeyState = 1;
                    controls.setSelection(false, false);
                }
            } else if (code == -2) {
                if (downKeyState == 1) {
                    downKeyState = 0;
                    controls.setSelection(false, true);
                } else {
                    downKeyState = 1;
                    controls.setSelection(false, false);
                }
            }
            // Handle pause/back actions
            if (code == -6) {
                // Only acts while play runs. The overlay is entered with running false, so the
                // Resume button is drawn.
                if (running) {
                    running = false;
                    state = ST_OVERLAY;
                    repaint();
                }
            } else if (code == -7) {
                // backRequest makes advanceState return to the main menu, reset lives and load
                // level 1.
                state = ST_TRANSITION;
                backRequest = 1;
            }
        } else if (state == ST_GAME_OVER) {
            if (code == -6) {
                // Try again
                lives = 3;
                state = ST_PLAY;
                spawnPlayer(maze);
            } else if (code == -7) {
               midlet.callMainCanvas();
                level = 1;
                lives = 3;
                maze = mazeLoader.load("/res/level_1.txt", rows, cols);
                MazeView.grid.load(maze);
                hud.setLevel(level);
                spawnPlayer(maze);
                state = ST_PANEL;
            }

        } else if (state == ST_COMPLETE) {
            if (code == -7) {
              midlet.callMainCanvas();
                level = 1;
                lives = 3;
                maze = mazeLoader.load("/res/level_1.txt", rows, cols);
                MazeView.grid.load(maze);
                hud.setLevel(level);
                spawnPlayer(maze);
                state = ST_PANEL;
            }
        } else if (state == ST_OVERLAY && !running && code == -5) {
            // Fire on the pause overlay resumes play: advanceState sees running false, restores it
            // and returns to ST_PLAY.
            state = ST_TRANSITION;
            repaint();
        }

        // HUD key handling on the panel
        if (state == ST_PANEL) {
            hud.onKey(code);
        }
        controls.handleKey(code);
        repaint();
    }

    public final void keyReleased(int i) {
    }

    // Handle mouse/touch press
    public final void pointerPressed(int x, int y) {
        // After a touch, the buttons are drawn as images instead of text.

        MenuCanvas.touchUsed = true;

        // Tapping the intro moves to ST_PLAY through keyPressed(-5). The ST_PLAY block below is
        // an else branch, so the same tap does not reach the play buttons. Taps at x or y of 0
        // are excluded.
        if (state == ST_INTRO && x > 0 && y > 0) {
            // Tap anywhere on the intro skips to next screen (same as pressing fire)
            keyPressed(-5);
        } // --- Gameplay screen touch handling ---
        else if (state == ST_PLAY) {
            // Pause button area: bottom-left
            if (y > screenHeight - imgPause.getHeight() && x < imgPause.getWidth()) {
                keyPressed(-6);
                // Returning skips the hud and controls forwarding at the end.
                return;
            } // Back button area: bottom-right
            else if (y > screenHeight - imgBack.getHeight() && x > screenWidth - imgBack.getWidth()) {
                keyPressed(-7);
                return;
            } // Down arrow touch (center, bottom)
            else if (x > screenWidth / 2 - imgDownArrow.getWidth() / 2 && x < screenWidth / 2 + imgDownArrow.getWidth() / 2 && y > screenHeight - imgDownArrow.getHeight() / 2 - menuHeight) {
                player.handleKey(-2);

                repaint();

            } else if (x > screenWidth / 2 - imgUpArrow.getWidth() / 2 && x < screenWidth / 2 + imgUpArrow.getWidth() / 2 && y > screenHeight - imgDownArrow.getHeight() - menuHeight - imgUpArrow.getHeight() / 2 && y < screenHeight - menuHeight - imgDownArrow.getHeight() / 2) {
                // Up arrow touch (just above down arrow)
                player.handleKey(-1);
            } else if (x < imgLeftArrow.getWidth() && y > screenHeight - menuHeight - imgPause.getHeight() - imgLeftArrow.getHeight() && y < screenHeight - menuHeight - imgPause.getHeight()) {
                // Left arrow touch
                player.handleKey(-3);
                player.heading = 1;
            } else if (x > screenWidth - imgRightArrow.getWidth() && y > screenHeight - menuHeight - imgPause.getHeight() - imgRightArrow.getHeight() && y < screenHeight - menuHeight - imgPause.getHeight()) {
                // Right arrow touch
                player.handleKey(-4);
                player.heading = 5;
            }
            

        } else if (state == ST_GAME_OVER) {
            // Try Again button bottom-left
            if (y > screenHeight - imgTryAgain.getHeight() && x < imgTryAgain.getWidth()) {
                keyPressed(-6);
                return;
            } // Main Menu button bottom-right
            else if (y > screenHeight - imgMainMenu.getHeight() && x > screenWidth - imgMainMenu.getWidth()) {
                keyPressed(-7);
                return;
            }

        } else if (state == ST_COMPLETE) {
            // Main Menu button bottom-right
            if (y > screenHeight - imgMainMenu.getHeight() && x > screenWidth - imgMainMenu.getWidth()) {
                keyPressed(-7);
                return;
            }
        } else if (state == ST_OVERLAY) {
            // Resume button center
            if (x > screenWidth / 2 - imgResume.getWidth() / 2 && x < screenWidth / 2 + imgResume.getWidth() / 2 && y > screenHeight / 2 - imgResume.getHeight() / 2 && y < screenHeight / 2 + imgResume.getHeight() / 2) {
                keyPressed(-5);
            }
        } else if (state == ST_PANEL) {
            if (y > screenHeight - imgBack.getHeight() && x > screenWidth - imgBack.getWidth()) {
                keyPressed(-7);
                return;
            }
        }
        // Taps not consumed above reach both the HUD and the controls in every state.
        hud.onPointer(x, y);
        controls.handlePointer(x, y);
    }

    // Handle drag event
    public final void pointerDragged(int x, int y) {
        // Forward vertical drag to the HUD
        hud.onDrag(y);
    }

    /**
     * Inside ST_TRANSITION the checks run in order, and a later match overwrites an earlier one. A
     * level above 10 beats game over, and a pending Back request beats everything and returns to
     * the main menu. Other states only repaint.
     */
    public final void advanceState(int nextState) {
        // paint sets activeCanvas to 2, so once this canvas has painted, the state is handled here
        // instead of being forwarded to the menu screen.
        if (MazeMidlet.activeCanvas == 1) {
            MenuCanvas.instance.showMenuScreen(nextState);
            return;
        }
        if (state == ST_TRANSITION) {
            if (levelCompleted) {
                levelCompleted = false;
                state = ST_PLAY;
            }
            if (lifeLost) {
                lifeLost = false;
                state = ST_PLAY;
            }
            if (!running) {
                running = true;
                state = ST_PLAY;
            }
            if (lives < 0) {
                lives = 3;
                state = ST_GAME_OVER;
            }
            if (level > 10) {
                state = ST_COMPLETE;
            }
            if (backRequest == 1) {
               midlet.callMainCanvas();
                level = 1;
                lives = 3;
                maze = mazeLoader.load("/res/level_1.txt", rows, cols);
                MazeView.grid.load(maze);
                hud.setLevel(level);
                spawnPlayer(maze);
                state = ST_PANEL;
                backRequest = 0;
            }
        }
        repaint();
    }

    public final void requestRepaint() {
        repaint();
    }
    /**
     * Initialized to 0 before the constructor body runs, whatever its position in the class.
     */
    private int frameCounter = 0; // Frames the overlay has been shown
}
