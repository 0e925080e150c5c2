/*
 * Runs a grid puzzle game on a MIDP GameCanvas: one background thread loops at about 15 frames a
 * second, and on each pass the state byte picks which screen to update and draw. The screens are
 * splash, music prompt, main menu, level select, play, pause, level cleared and level failed, plus
 * states that hand off to the ad, payment and license helpers. Key and touch callbacks run on the
 * platform's event thread and only set flags, selections and the next state, which the loop acts
 * on in its next pass. A level is built from five text resources into a 32-pixel grid of map
 * codes, interactive tiles, items to collect, moving platforms and enemies; each frame the enemies
 * and hero move first, then drawing the map also advances tiles, items and platforms, and the
 * hazard and exit tests that follow send play to the failed or cleared screen. The three best
 * scores and the highest unlocked level sit in a five-int array saved to an RMS record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * run() below is the game loop, started on its own thread by the constructor; key and pointer
 * callbacks arrive on the platform's event thread and talk to the loop only through the fields
 * below, so a handler's change shows up on the loop's next pass.
 */
final class TombGameCanvas extends GameCanvas implements Runnable
{
    /**
     * Fixed layout size: drawing, clipping and most hit tests use these two constants rather than
     * the real canvas size, so every screen is laid out for 240 by 320 pixels; the pause panel and
     * the menu bar use getWidth and getHeight instead.
     */
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    /**
     * Frames spent on the current screen. Code sets it to -1 or 0 before a state change so the new
     * state's first pass sees a value of at most 0 and runs its setup; run increments it after
     * every pass and restarts it at 100 past one million so it never falls back into that setup
     * range.
     */
    private int frameCount;
    private Graphics graphics;
    private static SoundPlayer soundPlayer;
    private boolean running;
    /**
     * Current screen, read by run, the key and pointer handlers and showNotify: 1 splash, 2 main
     * menu, 3 level select, 4 play, 5 pause, 6 level cleared, 7 level failed, 9 and 10 the music
     * prompt reached from pause and from startup, 12 and 14 call AdHelper.show and then go to the
     * menu or end the app, 13 calls PaymentHelper.pay, 100 waits for LicenseChecker.
     */
    private byte state;
    /**
     * Volume step from 0 to 10 kept beside the player's 0 to 100 level; each left or right press
     * on the sound panel moves this by 1 and the player by 10, and the panel draws its marker
     * volumeLevel * 6 pixels from the speaker image's left edge.
     */
    private byte volumeLevel;
    /**
     * Y of the first help line; the help panel moves it up 3 pixels a frame and restarts it at the
     * screen bottom once it passes -180, while the about panel overwrites it with 90.
     */
    private int helpScrollY;
    /**
     * Highlighted pause row, 1 to 4 from the top; up and down clamp at the ends instead of
     * wrapping.
     */
    private byte pauseSelection;
    /**
     * Highlighted main-menu row, 0 at the top to 6 at the bottom, rows 20 pixels apart; up and
     * down wrap around at both ends.
     */
    private byte menuSelection;
    /**
     * Becomes true once openRecordStore opens a store that already exists; nothing sets it back,
     * so the first-run records are added only while it is still false.
     */
    private boolean recordStoreExists;
    /**
     * One-based level number; it selects the line read from each map file, is kept between 1 and
     * records[4] on level select, and stops rising at 25 when a level is cleared.
     */
    private byte level;
    /**
     * Held direction keys for the play screen; keyPressed sets one and clears the other three, so
     * at most one is true, and key release, touch release, hideNotify and the start or end of a
     * level clear them.
     */
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Scroll offset added to map pixel coordinates to get screen coordinates; cameraX stays at or
     * below 0 as the map scrolls left, and cameraY starts 32 pixels lower than the level's value
     * so the skyline strip drawn above the map is on screen.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Frames spent on the level, copied from frameCount when the hero dies or reaches the exit;
     * the time bonus and the time line of the result screen come from it.
     */
    private int elapsedTime;
    /**
     * Diagonal shift of the checkerboard background, cycling through 3 to 33 so the pattern
     * appears to drift.
     */
    private int backgroundOffset;
    /**
     * Running total over levels cleared in a row; a failure folds it into the best scores and then
     * zeroes it, and starting from the menu zeroes it as well.
     */
    private int score;
    // three best scores followed by the highest unlocked level at index 4
    private int[] records;
    /**
     * Set on the failed screen when the score beats all three best scores; it makes drawResult
     * show the new best instead of the level summary, and leaving that screen clears it.
     */
    private boolean newRecord;
    private Random random;
    /**
     * Time at the start of the current loop pass; frameDuration is how long the pass took and
     * decides how long run sleeps afterwards.
     */
    private long frameStart;
    private long frameDuration;
    /**
     * Target frame rate; run sleeps so that a pass takes 1000 / 15 = 66 milliseconds whenever the
     * work finishes sooner.
     */
    private int framesPerSecond;
    /**
     * Items still on the level (Projectile objects); an item leaves the vector only after flying
     * off the top-left corner, the exit opens once the vector is empty, and the HUD shows its
     * size.
     */
    private Vector items;
    /**
     * Animated overlays built from map codes in the theme's pickup range; the vector is created
     * once and emptied at the start of each level.
     */
    private Vector pickups;
    /**
     * Moving platforms and enemies, rebuilt for every level from map files 3 and 4.
     */
    private Vector platforms;
    private Vector enemies;
    private Hero hero;
    /**
     * item, pickup, platform and enemy are cursors shared by several methods: each loop stores the
     * element it is working on here, so they hold whatever was visited last and carry no meaning
     * from one loop to the next.
     */
    private Projectile item;
    private Pickup pickup;
    /**
     * Interactive tiles laid out like map, one per cell and null where there is none; a sliding
     * block is moved to its new cell when it lines up with the grid again, so at rest a tile's
     * index matches its pixel position.
     */
    private Tile[][] tiles;
    /**
     * Menu decorations; run fills indexes 1 to 3 when the menu starts and places the hero relative
     * to clouds[1].
     */
    private Cloud[] clouds;
    private Platform platform;
    private Enemy enemy;
    private GameMidlet midlet;
    private Image startupImage;
    private Image logoImage;
    private Image title2Image;
    private Image title8Image;
    private Image title7Image;
    private Image game1Image;
    private Image game2Image;
    private Image map1Image;
    private Image map1TitleImage;
    private Image map2Image;
    private Image map2TitleImage;
    private Image map3Image;
    private Image map3TitleImage;
    private Image girlImage;
    private Image girlDanceImage;
    private Image girlClearImage;
    private Image fruitImage;
    private Image trapImage;
    private Image doorImage;
    private Image digitImage;
    private Image resultImage;
    private Image status13Image;
    private Image status1Image;
    private Image status2Image;
    private Image status3Image;
    private Image status4Image;
    private Image status5Image;
    private Image platformImage;
    private Image monsterImage;
    private Image helpImage;
    private Image aboutImage;
    private Image rankImage;
    private Image soundImage;
    private Image sound2Image;
    private Image exitImage;
    private Image exit2Image;
    private Image startImage;
    private Image confirmImage;
    private Image beginImage;
    private Image menuBarImage;
    private Image backImage;
    private Image communityImage;
    private Image community2Image;
    private Image about2Image;
    private Image rank2Image;
    private Image help2Image;
    private Image start2Image;
    private Image speakerImage;
    /**
     * Which main-menu panel is open; opening one clears the other three, so at most one is true.
     */
    private boolean showRanking;
    private boolean showAbout;
    private boolean showSound;
    private boolean showHelp;
    /**
     * Main-menu navigation runs only while this is true; opening a panel clears it and the -7 key
     * that closes a panel sets it again.
     */
    private boolean menuActive;
    /**
     * Help text drawn 20 pixels apart by the help panel, which loops over exactly ten entries, so
     * the array must keep at least ten.
     */
    private String[] helpLines;
    /**
     * clearAnimCounter paces the level-cleared animation (a frame every third draw) and
     * danceCounter the idle dance (a frame every fifth draw).
     */
    private int clearAnimCounter;
    private int danceCounter;
    /**
     * licenseFailed, paidStatus and licenseAccepted track the license and payment screens: with
     * paidStatus below 1 the start entry goes to the payment screen, a successful payment sets it
     * to 1, and a passing license check sets it to 0 and jumps straight to play.
     */
    private boolean licenseFailed;
    private int paidStatus;
    private boolean licenseAccepted;
    /**
     * Counts splash frames: the startup image shows for the first 24 and the logo after that; the
     * menu zeroes it.
     */
    private int splashCounter;
    /**
     * One row read from map file 0 for the current level: [0] theme 0 to 5, [1] item count, [2]
     * map columns, [3] map rows, [4] and [5] initial camera offsets, [6] and [7] hero start column
     * and row, [8] platform count, [9] enemy count.
     */
    private int[][] levelInfo;
    /**
     * One decorative code per 59-pixel strip along the top of the map: codes 1 to 3 animate
     * through row 0 of the skyline sheet and codes 4 to 6 show fixed frames of row 1.
     */
    private int[][] skyTiles;
    /**
     * Grid of map codes, one per 32-pixel cell, indexed [row][column]; codes that the level setup
     * turns into tiles are replaced by 1 here.
     */
    private int[][] map;
    /**
     * Raw rows read from map files 2, 3 and 4: an item row is column, row and one more value; a
     * platform row has six values; an enemy row is column, row and two more values; cells become
     * pixels when the objects are built.
     */
    private int[][] itemData;
    private int[][] platformData;
    private int[][] enemyData;
    /**
     * Its string widths size the touch zones of the two bottom-corner labels.
     */
    private Font smallFont;
    /**
     * Static so the choice survives screen changes; showNotify restarts the music only while it is
     * true.
     */
    private static boolean musicEnabled;
    /**
     * startTime is stamped on the first play frame only; lastTime on every play frame.
     */
    private long startTime;
    private long lastTime;
    /**
     * Open only between an openRecordStore and closeRecordStore pair; every read or write of
     * records happens inside such a pair.
     */
    private RecordStore recordStore;
    /**
     * True only while the loop is inside the play case: run clears it at the top of every pass and
     * state 4 sets it again, and showNotify uses it to pause a game the user returns to.
     */
    private static boolean inGame = false;
        
    /**
     * Sets every default, builds the shared SoundPlayer from a MIDI resource and switches to full
     * screen, then starts the loop thread in state 1 (splash). The thread is started last because
     * run draws through graphics and uses midlet on its first pass; the Hero object is created
     * later by the menu's setup, not here.
     */
    protected TombGameCanvas(final GameMidlet midlet) {
        super(false);
        this.frameCount = -1;
        this.running = false;
        this.state = 0;
        this.volumeLevel = 5;
        this.helpScrollY = TombGameCanvas.screenHeight;
        this.pauseSelection = 1;
        this.menuSelection = 0;
        this.recordStoreExists = false;
        this.level = 1;
        this.upPressed = false;
        this.downPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
        this.cameraX = 0;
        this.cameraY = 0;
        this.elapsedTime = 0;
        this.backgroundOffset = 0;
        this.score = 0;
        this.records = new int[5];
        this.newRecord = false;
        this.random = new Random();
        this.frameStart = 0L;
        this.framesPerSecond = 15;
        this.pickups = new Vector(1, 1);
        this.clouds = new Cloud[4];
        this.menuActive = true;
        this.helpLines = new String[] {"\u6309", "\u65b9\u5411\u952e\u4e0a \u6216 \u6570\u5b57\u952e2", "\u4eba\u7269\u5411\u4e0a\u79fb\u52a8", "\u65b9\u5411\u952e\u4e0b \u6216 \u6570\u5b57\u952e8", "\u4eba\u7269\u5411\u4e0b\u79fb\u52a8", "\u65b9\u5411\u952e\u5de6 \u6216 \u6570\u5b57\u952e4", "\u4eba\u7269\u5411\u5de6\u79fb\u52a8", "\u65b9\u5411\u952e\u53f3 \u6216 \u6570\u5b57\u952e6", "\u4eba\u7269\u5411\u53f3\u79fb\u52a8", "\u5de6\u8f6f\u952e \uff1a\u6682\u505c" };
        this.clearAnimCounter = 0;
        this.danceCounter = 0;
        this.licenseFailed = false;
        // One row of ten values, filled from map file 0; see the levelInfo field for the meaning
        // of each index.
        this.levelInfo = new int[1][10];
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.setFullScreenMode(true);
        // Static, so the key handlers, the music prompts and the show and hide notifications all
        // act on this one player.
        TombGameCanvas.soundPlayer = new SoundPlayer("/map/0.mid");
        this.running = true;
        this.graphics = this.getGraphics();
        this.midlet = midlet;
        this.state = 1;
        new Thread(this).start();
    }
    
    /**
     * Paints the sky colour, the title strip and the seven menu entries; every entry uses its
     * resting image except start, which uses its highlighted image, and run then overdraws the
     * selected entry and start2Image to move the highlight.
     */
    private void drawMenu() {
        this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
        this.graphics.setColor(164, 202, 255);
        this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
        // Tiles the title strip across the width: with an image 100 pixels wide, 240 / 100 + 1 = 3
        // copies cover 300 pixels, so a partial last copy still fills the right edge.
        for (int i = 0; i < TombGameCanvas.screenWidth / this.title2Image.getWidth() + 1; ++i) {
            this.drawFrame(this.title2Image, i * this.title2Image.getWidth(), 0, 1, 0, 1, 0);
        }
        this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
        // Entries share x = 120 - 25 = 95 and start at y = 80 + 70 = 150, each 20 pixels lower;
        // run's highlight code repeats these same positions, so the two must change together.
        // Anchor 20 is TOP | LEFT.
        this.graphics.drawImage(this.startImage, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 70, 20);
        this.graphics.drawImage(this.rank2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 90, 20);
        this.graphics.drawImage(this.help2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 110, 20);
        this.graphics.drawImage(this.about2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 130, 20);
        this.graphics.drawImage(this.sound2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 150, 20);
        this.graphics.drawImage(this.exit2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 170, 20);
        this.graphics.drawImage(this.community2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 190, 20);
    }
    
    // black text with a white outline
    private static void drawOutlinedString(final Graphics graphics, final String str, final int x, final int y) {
        // The caller's colour is saved and restored, so drawing a label never changes the colour
        // used afterwards; anchor 20 places the text by its top-left corner.
        final int color = graphics.getColor();
        graphics.setColor(16777215);
        // Four white copies offset one pixel diagonally form the outline, and the black text drawn
        // last sits on top of them.
        graphics.drawString(str, x - 1, y + 1, 20);
        graphics.drawString(str, x - 1, y - 1, 20);
        graphics.drawString(str, x + 1, y - 1, 20);
        graphics.drawString(str, x + 1, y + 1, 20);
        graphics.setColor(0);
        graphics.drawString(str, x, y, 20);
        graphics.setColor(color);
    }
    
    /**
     * Draws the decorative strip one cell row above the map at y = cameraY - 32, one cell of a
     * 3-column, 2-row sheet per entry of skyTiles, spaced 59 pixels apart.
     */
    private void drawSkyline(final Image image) {
        for (int i = 0; i < this.skyTiles[0].length; ++i) {
            // Strips more than one strip width off screen are skipped; the vertical part of the
            // test depends only on cameraY because every strip shares the same y.
            if (i * 59 + this.cameraX >= -59 && i * 59 + this.cameraX <= TombGameCanvas.screenWidth + 59 && this.cameraY - 32 >= -32 && this.cameraY - 32 <= TombGameCanvas.screenHeight + 32) {
                // Codes 1 to 3 animate by rewriting the code after each draw: 1 draws frame 0 and
                // becomes 2, 2 draws frame 1 and becomes 3, 3 draws frame 2 and becomes 1; the
                // animation only advances while the strip is on screen.
                if (this.skyTiles[0][i] == 1) {
                    this.drawFrame(image, i * 59 + this.cameraX, this.cameraY - 32, 3, 0, 2, 0);
                    this.skyTiles[0][i] = 2;
                }
                else if (this.skyTiles[0][i] == 2) {
                    this.drawFrame(image, i * 59 + this.cameraX, this.cameraY - 32, 3, 1, 2, 0);
                    this.skyTiles[0][i] = 3;
                }
                else if (this.skyTiles[0][i] == 3) {
                    this.drawFrame(image, i * 59 + this.cameraX, this.cameraY - 32, 3, 2, 2, 0);
                    this.skyTiles[0][i] = 1;
                }
                else if (this.skyTiles[0][i] == 4) {
                    this.drawFrame(image, i * 59 + this.cameraX, this.cameraY - 32, 3, 0, 2, 1);
                }
                else if (this.skyTiles[0][i] == 5) {
                    this.drawFrame(image, i * 59 + this.cameraX, this.cameraY - 32, 3, 1, 2, 1);
                }
                else if (this.skyTiles[0][i] == 6) {
                    this.drawFrame(image, i * 59 + this.cameraX, this.cameraY - 32, 3, 2, 2, 1);
                }
            }
        }
    }
    
    /**
     * Draws the level's cells, pickups, tiles, items and platforms and also advances their state:
     * pickup animation, sliding blocks, teleporters, switches and gates, crumbling and toggling
     * tiles, item collection and platform motion all change here. Calling it twice in one frame
     * would advance everything twice. run calls it on the play screen and during the first frames
     * of the cleared and failed screens, so the level keeps moving under the end animations;
     * columns is the theme sheet's column count, 10 or 11.
     */
    private void drawMap(final Image image, final int columns) {
          for (int i = 0; i < this.map.length; ++i) {
               for (int j = 0; j < this.map[0].length; ++j) {
                    // Only cells within 32 pixels of the screen are drawn; cell (i, j) sits at (j
                    // * 32, i * 32) in map pixels, so column 5 with cameraX = -96 appears at
                    // screen x 64.
                    if ((j << 5) + this.cameraX >= -32 && (j << 5) + this.cameraX <= TombGameCanvas.screenWidth + 32 && (i << 5) + this.cameraY >= -32 && (i << 5) + this.cameraY <= TombGameCanvas.screenHeight + 32) {
                         // Code 0 is the exit: floor frame 0 with a door whose frame 1 (open) is
                         // shown only once every item has been collected; updateHero treats the
                         // same cell as a wall while items remain.
                         if (this.map[i][j] == 0) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 0, 2, 0);
                              if (this.items.size() <= 0) {
                                   this.drawFrame(this.doorImage, (j << 5) + this.cameraX, (i << 5) + this.cameraY, 2, 1, 1, 0);
                              }
                              else {
                                   this.drawFrame(this.doorImage, (j << 5) + this.cameraX, (i << 5) + this.cameraY, 2, 0, 1, 0);
                              }
                         }
                         else if (this.map[i][j] == 1) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 0, 2, 0);
                         }
                         else if (this.map[i][j] == 2) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 1, 2, 0);
                         }
                         else if (this.map[i][j] == 3) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 2, 2, 0);
                         }
                         else if (this.map[i][j] == 4) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 3, 2, 0);
                         }
                         else if (this.map[i][j] == 5) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 4, 2, 0);
                         }
                         else if (this.map[i][j] == 6) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 5, 2, 0);
                         }
                         else if (this.map[i][j] == 7) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 6, 2, 0);
                         }
                         else if (this.map[i][j] == 8) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 7, 2, 0);
                         }
                         else if (this.map[i][j] == 9) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 8, 2, 0);
                         }
                         else if (this.map[i][j] == 10) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 9, 2, 0);
                         }
                         // Themes 0, 2, 3 and 5 draw codes 18 to 20 from row 1, frames 7 to 9;
                         // themes 1 and 4 instead draw code 11 and codes 20 to 22 with frames up
                         // to 10, a column that exists only on their 11-column sheet.
                         if (this.levelInfo[0][0] != 1 && this.levelInfo[0][0] != 4) {
                              if (this.levelInfo[0][0] == 0 || this.levelInfo[0][0] == 2 || this.levelInfo[0][0] == 3 || this.levelInfo[0][0] == 5) {
                                   if (this.map[i][j] == 18) {
                                        this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 7, 2, 1);
                                   }
                                   else if (this.map[i][j] == 19) {
                                        this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 8, 2, 1);
                                   }
                                   else if (this.map[i][j] == 20) {
                                        this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 9, 2, 1);
                                   }
                              }
                         }
                         else if (this.map[i][j] == 11) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 10, 2, 0);
                         }
                         else if (this.map[i][j] == 20) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 8, 2, 1);
                         }
                         else if (this.map[i][j] == 21) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 9, 2, 1);
                         }
                         else if (this.map[i][j] == 22) {
                              this.drawFrame(image, (j << 5) + this.cameraX, (i << 5) + this.cameraY, columns, 10, 2, 1);
                         }
                    }
               }
          }
          // Pickups animate whether or not they are on screen; only the drawing is skipped off
          // screen.
          for (int k = 0; k < this.pickups.size(); ++k) {
               this.pickup = (Pickup) this.pickups.elementAt(k);
               if (this.levelInfo[0][0] != 1 && this.levelInfo[0][0] != 4) {
                    if (this.levelInfo[0][0] == 0 || this.levelInfo[0][0] == 2 || this.levelInfo[0][0] == 3 || this.levelInfo[0][0] == 5) {
                         if (this.pickup.x + this.cameraX >= -32 && this.pickup.x + this.cameraX <= TombGameCanvas.screenWidth + 32 && this.pickup.y + this.cameraY >= -32 && this.pickup.y + this.cameraY <= TombGameCanvas.screenHeight + 32) {
                              this.drawFrame(image, this.pickup.x + this.cameraX, this.pickup.y + this.cameraY, columns, this.pickup.frame - 11, 2, 1);
                         }
                         // In themes 0, 2, 3 and 5 the frame counts up to 17, holds there for 10
                         // frames while delay counts to 10, then restarts at 11; the column drawn
                         // is frame - 11, so columns 0 to 6 of row 1.
                         if (this.pickup.frame < 17) {
                              ++this.pickup.frame;
                         }
                         else if (this.pickup.frame == 17) {
                              ++this.pickup.delay;
                         }
                         if (this.pickup.delay == 10) {
                              this.pickup.delay = 0;
                              this.pickup.frame = 11;
                         }
                    }
               }
               else {
                    if (this.pickup.x + this.cameraX >= -32 && this.pickup.x + this.cameraX <= TombGameCanvas.screenWidth + 32 && this.pickup.y + this.cameraY >= -32 && this.pickup.y + this.cameraY <= TombGameCanvas.screenHeight + 32) {
                         this.drawFrame(image, this.pickup.x + this.cameraX, this.pickup.y + this.cameraY, columns, this.pickup.frame - 12, 2, 1);
                    }
                    // Themes 1 and 4 run the same cycle over 12 to 19 and draw columns 0 to 7 of
                    // row 1.
                    if (this.pickup.frame < 19) {
                         ++this.pickup.frame;
                    }
                    else if (this.pickup.frame == 19) {
                         ++this.pickup.delay;
                    }
                    if (this.pickup.delay == 10) {
                         this.pickup.delay = 0;
                         this.pickup.frame = 12;
                    }
               }
          }
          // Tiles are drawn from a 13-column sheet whose column is the tile type, so any change of
          // type below also changes the picture.
          for (int row = 0; row < this.tiles.length; ++row) {
               for (int column = 0; column < this.tiles[0].length; ++column) {
                    if (this.tiles[row][column] != null) {
                         if (this.tiles[row][column].x + this.cameraX >= -32 && this.tiles[row][column].x + this.cameraX <= TombGameCanvas.screenWidth + 32 && this.tiles[row][column].y + this.cameraY >= -32 && this.tiles[row][column].y + this.cameraY <= TombGameCanvas.screenHeight + 32) {
                              this.drawFrame(this.trapImage, this.tiles[row][column].x + this.cameraX, this.tiles[row][column].y + this.cameraY, 13, this.tiles[row][column].type, 1, 0);
                         }
                         if (this.tiles[row][column].type <= 3) {
                              // pushable block: slides one cell in the hero's direction
                              if (this.hero.y - 32 < this.tiles[row][column].y && this.hero.y + 32 > this.tiles[row][column].y && this.hero.x - 32 < this.tiles[row][column].x && this.hero.x + 32 > this.tiles[row][column].x || this.tiles[row][column].x % 32 != 0 || this.tiles[row][column].y % 32 != 0) {
                                   // Each type moves one way only (0 up, 3 down, 2 left, 1 right)
                                   // at 4 pixels a frame, the hero's speed; from y = 128 a type 0
                                   // block reaches 96 after 8 frames.
                                   if ((this.hero.movingUp && this.tiles[row][column].type == 0) || (this.tiles[row][column].type == 0 && this.tiles[row][column].y % 32 != 0)) {
                                        this.tiles[row][column].y -= 4;
                                        if (this.tiles[row][column].y % 32 == 0) {
                                             // Once aligned the block is stored in its new cell
                                             // and the old cell cleared, keeping tiles indexed by
                                             // position for updateHero's push checks and the enemy
                                             // walk tests.
                                             this.tiles[row - 1][column] = this.tiles[row][column];
                                             this.tiles[row][column] = null;
                                        }
                                   }
                                   else if ((this.hero.movingDown && this.tiles[row][column].type == 3) || (this.tiles[row][column].type == 3 && this.tiles[row][column].y % 32 != 0)) {
                                        this.tiles[row][column].y += 4;
                                        if (this.tiles[row][column].y % 32 == 0) {
                                             this.tiles[row + 1][column] = this.tiles[row][column];
                                             this.tiles[row][column] = null;
                                        }
                                   }
                                   else if ((this.hero.movingLeft && this.tiles[row][column].type == 2) || (this.tiles[row][column].type == 2 && this.tiles[row][column].x % 32 != 0)) {
                                        this.tiles[row][column].x -= 4;
                                        if (this.tiles[row][column].x % 32 == 0) {
                                             this.tiles[row][column - 1] = this.tiles[row][column];
                                             this.tiles[row][column] = null;
                                        }
                                   }
                                   else if ((this.hero.movingRight && this.tiles[row][column].type == 1) || (this.tiles[row][column].type == 1 && this.tiles[row][column].x % 32 != 0)) {
                                        this.tiles[row][column].x += 4;
                                        if (this.tiles[row][column].x % 32 == 0) {
                                             this.tiles[row][column + 1] = this.tiles[row][column];
                                             this.tiles[row][column] = null;
                                        }
                                   }
                              }
                         }
                         else if (this.tiles[row][column].type == 4) {
                              // The hero must stand exactly on an unused teleporter (same x and
                              // y); this starts the teleport animation, whose teleportFrame
                              // drawHero advances after this method in each frame.
                              if (this.tiles[this.hero.y / 32][this.hero.x / 32] != null && this.tiles[this.hero.y / 32][this.hero.x / 32].type == 4 && this.tiles[row][column].type == 4 && this.hero.x == this.tiles[row][column].x && this.hero.y == this.tiles[row][column].y && !this.tiles[row][column].used) {
                                   this.hero.teleporting = true;
                                   // drawHero raises teleportFrame by one per frame up to 4, so
                                   // the jump happens on the first pass that sees 4, four frames
                                   // after the start.
                                   if (this.hero.teleportFrame >= 4) {
                                        this.hero.teleporting = false;
                                        this.hero.teleportFrame = 0;
                                        this.hero.frame = 2;
                                        // The source is marked used so the search skips it; the
                                        // search takes the first unused teleporter in row-major
                                        // order and marks it used as well, so the hero landing
                                        // there does not bounce straight back. If no other
                                        // teleporter is found, the hero stays put.
                                        this.tiles[row][column].used = true;
                                        // move the hero to the next unused teleporter
                                   findTarget:
                                        for (int targetRow = 0; targetRow < this.tiles.length; ++targetRow) {
                                             for (int targetColumn = 0; targetColumn < this.tiles[0].length; ++targetColumn) {
                                                  if (this.tiles[targetRow][targetColumn] != null && this.tiles[targetRow][targetColumn].type == 4 && !this.tiles[targetRow][targetColumn].used) {
                                                       this.tiles[targetRow][targetColumn].used = true;
                                                       if (this.hero.x != this.tiles[targetRow][targetColumn].x || this.hero.y != this.tiles[targetRow][targetColumn].y) {
                                                            this.hero.x = this.tiles[targetRow][targetColumn].x;
                                                            this.hero.y = this.tiles[targetRow][targetColumn].y;
                                                            break findTarget;
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                              // A teleporter becomes usable again only once the hero has left its
                              // exact position.
                              if (this.tiles[row][column].used && (this.hero.x != this.tiles[row][column].x || this.hero.y != this.tiles[row][column].y)) {
                                   this.tiles[row][column].used = false;
                              }
                         }
                         else if (this.tiles[row][column].type != 5 && this.tiles[row][column].type != 6) {
                              if (this.tiles[row][column].type == 9) {
                                   // Stepping exactly onto a switch (type 9) turns it into 10, so
                                   // each switch fires once.
                                   if (this.tiles[this.hero.y / 32][this.hero.x / 32] != null && this.tiles[this.hero.y / 32][this.hero.x / 32].type == 9 && this.tiles[row][column].type == 9 && this.hero.x == this.tiles[row][column].x && this.hero.y == this.tiles[row][column].y && !this.tiles[row][column].used) {
                                        this.tiles[row][column].type = 10;
                                        // open every linked gate whose code has the same last digit
                                        for (int gateRow = 0; gateRow < this.tiles.length; ++gateRow) {
                                             for (int gateColumn = 0; gateColumn < this.tiles[0].length; ++gateColumn) {
                                                  // Only tiles built from codes above 112 carry a link
                                                  // digit, the last digit of code; a switch built from
                                                  // 1093 opens every closed gate (7) whose code also
                                                  // ends in 3, turning it into 8. Closed gates kill in
                                                  // run's trap test and block enemies; open ones let
                                                  // enemies pass.
                                                  if (this.tiles[gateRow][gateColumn] != null && this.tiles[gateRow][gateColumn].code > 112 && this.tiles[gateRow][gateColumn].type == 7 && this.tiles[row][column].code % 10 == this.tiles[gateRow][gateColumn].code % 10) {
                                                       this.tiles[gateRow][gateColumn].type = 8;
                                                  }
                                             }
                                        }
                                   }
                              }
                              else if (this.tiles[row][column].type == 11 || this.tiles[row][column].type == 12) {
                                   // Type 11 arms when the hero comes within 12 pixels of the cell
                                   // position on both axes; once armed and the hero moves farther
                                   // away it becomes 12, which run treats as deadly, so it can be
                                   // crossed once.
                                   if (this.hero.y - 12 < row << 5 && this.hero.y + 12 > row << 5 && this.hero.x - 12 < column << 5 && this.hero.x + 12 > column << 5 && this.tiles[row][column].type == 11) {
                                        this.tiles[row][column].triggered = true;
                                   }
                                   else if (this.tiles[row][column].triggered && (this.hero.y - 12 >= row << 5 || this.hero.y + 12 <= row << 5 || this.hero.x - 12 >= column << 5 || this.hero.x + 12 <= column << 5)) {
                                        this.tiles[row][column].type = 12;
                                   }
                              }
                         }
                         else if (this.frameCount % 20 == 0 && this.frameCount != 0) {
                              if (this.tiles[row][column].type == 5) {
                                   this.tiles[row][column].type = 6;
                              }
                              else if (this.tiles[row][column].type == 6) {
                                   this.tiles[row][column].type = 5;
                              }
                         }
                    }
               }
          }
          // Items are drawn from a 10-column sheet using their own frame value, offset a few
          // pixels from the cell.
          for (int i = 0; i < this.items.size(); ++i) {
               this.item = (Projectile) this.items.elementAt(i);
               if (this.item.x + this.cameraX - 3 >= -32 && this.item.x + this.cameraX - 3 <= TombGameCanvas.screenWidth + 32 && this.item.y + this.cameraY - 6 >= -32 && this.item.y + this.cameraY - 6 <= TombGameCanvas.screenHeight + 32) {
                    this.drawFrame(this.fruitImage, this.item.x + this.cameraX - 1, this.item.y + this.cameraY - 4, 10, this.item.frame, 1, 0);
               }
               // Collection needs the hero exactly on the item's pixel position and on the grid;
               // the item then flies toward the screen's top-left corner.
               if (this.hero.y == this.item.y && this.hero.x == this.item.x && this.hero.y % 32 == 0 && this.hero.x % 32 == 0) {
                    this.item.collected = true;
                    // The step is half the item's screen offset, fixed when it is collected: from
                    // screen (100, 60) with a still camera the step is (50, 30), giving (50, 30),
                    // (0, 0), (-50, -30) and (-100, -60); only the last is below -30 on both axes,
                    // so the item is removed then.
                    this.item.stepX = (this.item.x + this.cameraX) / 2;
                    this.item.stepY = (this.item.y + this.cameraY) / 2;
               }
               if (this.item.collected) {
                    this.item.x -= this.item.stepX;
                    this.item.y -= this.item.stepY;
                    if (this.item.x + this.cameraX < -30 && this.item.y + this.cameraY < -30) {
                         // Removing shifts the later elements down one place, so i steps back to
                         // visit the element that moved into this slot.
                         this.items.removeElementAt(i);
                         --i;
                    }
               }
          }
          // Each platform is updated once per frame; the inner loop runs first for each of them.
          for (int i = 0; i < this.platforms.size(); ++i) {
               // Before platform i is updated, onPlatform is recomputed over every platform; the
               // platforms earlier in this pass have already moved, so the answer can change
               // between iterations.
               for (int j = 0; j < this.platforms.size(); ++j) {
                    this.platform = (Platform) this.platforms.elementAt(j);
                    // The hero counts as on a platform when within 16 pixels of it vertically and
                    // 12 horizontally, and only while alive.
                    if (this.hero.y - 16 < this.platform.y && this.hero.y + 16 > this.platform.y && this.hero.x - 12 < this.platform.x && this.hero.x + 12 > this.platform.x && this.hero.deathType == 0) {
                         this.hero.onPlatform = true;
                         break;
                    }
                    this.hero.onPlatform = false;
               }
               this.platform = (Platform) this.platforms.elementAt(i);
               // A platform pauses at the end it was heading for: while aligned there, waitCounter
               // grows by one each frame, and since the platform only moves when waitCounter is 0
               // it stays still.
               if (this.platform.vertical && this.platform.y % 32 == 0) {
                    if (this.platform.movingToMin && this.platform.y == this.platform.minPos) {
                         ++this.platform.waitCounter;
                    }
                    else if (this.platform.movingToMax && this.platform.y == this.platform.maxPos) {
                         ++this.platform.waitCounter;
                    }
               }
               else if (this.platform.horizontal && this.platform.x % 32 == 0) {
                    if (this.platform.movingToMin && this.platform.x == this.platform.minPos) {
                         ++this.platform.waitCounter;
                    }
                    else if (this.platform.movingToMax && this.platform.x == this.platform.maxPos) {
                         ++this.platform.waitCounter;
                    }
               }
               // After 13 frames at an end, waitCounter passes 12, both direction flags flip and
               // the counter resets, so the platform heads back; because the two flags are flipped
               // together, they stay opposite only if they started opposite.
               if (this.platform.waitCounter > 12) {
                    this.platform.movingToMin = !this.platform.movingToMin;
                    this.platform.movingToMax = !this.platform.movingToMax;
                    this.platform.waitCounter = 0;
               }
               // Platforms move 4 pixels a frame and carry a hero who stands on them without
               // walking, by the same 4 pixels, so the hero keeps its place on the platform.
               if (this.platform.vertical) {
                    if (this.platform.waitCounter == 0) {
                         if (this.platform.movingToMax) {
                              this.platform.y += 4;
                              if (this.hero.onPlatform && !this.hero.moving && this.hero.y - 16 < this.platform.y && this.hero.y + 16 > this.platform.y && this.hero.x - 12 < this.platform.x && this.hero.x + 12 > this.platform.x) {
                                   this.hero.y += 4;
                              }
                         }
                         else if (this.platform.movingToMin) {
                              if (this.hero.onPlatform && !this.hero.moving && this.hero.y - 16 < this.platform.y && this.hero.y + 16 > this.platform.y && this.hero.x - 12 < this.platform.x && this.hero.x + 12 > this.platform.x) {
                                   this.hero.y -= 4;
                              }
                              this.platform.y -= 4;
                         }
                    }
               }
               else if (this.platform.horizontal && this.platform.waitCounter == 0) {
                    if (this.platform.movingToMax) {
                         if (this.hero.onPlatform && !this.hero.moving && this.hero.y - 16 < this.platform.y && this.hero.y + 16 > this.platform.y && this.hero.x - 12 < this.platform.x && this.hero.x + 12 > this.platform.x) {
                              this.hero.x += 4;
                         }
                         this.platform.x += 4;
                    }
                    else if (this.platform.movingToMin) {
                         if (this.hero.onPlatform && !this.hero.moving && this.hero.y - 16 < this.platform.y && this.hero.y + 16 > this.platform.y && this.hero.x - 12 < this.platform.x && this.hero.x + 12 > this.platform.x) {
                              this.hero.x -= 4;
                         }
                         this.platform.x -= 4;
                    }
               }
               // When the hero walks off across a platform's line of travel, the hero's other
               // coordinate snaps to the cell the platform is in, e.g. platform x = 100 gives 100
               // / 32 * 32 = 96, so the walk code's alignment tests keep working; a hero standing
               // still is locked to the platform's position.
               if (this.hero.onPlatform && this.hero.y - 16 < this.platform.y && this.hero.y + 16 > this.platform.y && this.hero.x - 12 < this.platform.x && this.hero.x + 12 > this.platform.x) {
                    if ((this.hero.movingUp || this.hero.movingDown) && this.platform.horizontal && this.hero.x % 32 != 0) {
                         this.hero.x = (this.platform.x / 32 << 5);
                    }
                    if ((this.hero.movingLeft || this.hero.movingRight) && this.platform.vertical && this.hero.y % 32 != 0) {
                         this.hero.y = (this.platform.y / 32 << 5);
                    }
                    if (!this.hero.moving) {
                         this.hero.x = this.platform.x;
                         this.hero.y = this.platform.y;
                    }
               }
               // Themes 2 and 5 draw platform frame 1, themes 0, 1, 3 and 4 frame 0, each 17
               // pixels left of the platform's position.
               if (this.platform.x + this.cameraX - 12 >= -48 && this.platform.x + this.cameraX - 12 <= TombGameCanvas.screenWidth + 48 && this.platform.y + this.cameraY >= -32 && this.platform.y + this.cameraY <= TombGameCanvas.screenHeight + 32) {
                    if (this.levelInfo[0][0] != 0 && this.levelInfo[0][0] != 1 && this.levelInfo[0][0] != 3 && this.levelInfo[0][0] != 4) {
                         if (this.levelInfo[0][0] == 2 || this.levelInfo[0][0] == 5) {
                              this.drawFrame(this.platformImage, this.platform.x + this.cameraX - 17, this.platform.y + this.cameraY, 2, 1, 1, 0);
                         }
                    }
                    else {
                         this.drawFrame(this.platformImage, this.platform.x + this.cameraX - 17, this.platform.y + this.cameraY, 2, 0, 1, 0);
                    }
               }
          }
          // The clip is reset to the whole canvas and the menu bar drawn along the bottom; anchor
          // 36 is BOTTOM | LEFT.
          this.graphics.setClip(0, 0, this.getWidth(), this.getHeight());
          this.graphics.setColor(0, 0, 0);
          this.graphics.drawImage(this.menuBarImage, 0, this.getHeight(), 36);
     }
    
    /**
     * Turns the held keys into the hero's movement for this frame: decide ice sliding, set the
     * direction flags, cancel moves into blocks that cannot be pushed, move 4 pixels, then scroll
     * the camera. A hero that is dying or has cleared the level gets every direction flag cleared
     * instead.
     */
    private void updateHero() {
          if (this.hero.deathType == 0 && !this.hero.cleared) {
               // Ice exists only in themes 2 and 5: sliding starts when the hero, aligned and not
               // on a platform, stands on map code 4, and ends when aligned on any other code.
               if (!this.hero.sliding && (this.levelInfo[0][0] == 2 || this.levelInfo[0][0] == 5) && this.hero.y % 32 == 0 && this.hero.x % 32 == 0 && !this.hero.onPlatform && this.map[this.hero.y / 32][this.hero.x / 32] == 4) {
                    this.hero.sliding = true;
               }
               else if (this.hero.sliding && (this.levelInfo[0][0] == 2 || this.levelInfo[0][0] == 5) && this.hero.y % 32 == 0 && this.hero.x % 32 == 0 && !this.hero.onPlatform && this.map[this.hero.y / 32][this.hero.x / 32] != 4) {
                    this.hero.sliding = false;
               }
               if (!this.hero.sliding) {
                    // Up is chosen while the up key is held, or while the hero is already moving
                    // up and down is not held, so a tap finishes the step: moving up from y = 96
                    // goes 92, 88 and so on and stops at 64 once the key is up. Turning up needs
                    // the hero on a column boundary or on a platform.
                    if ((this.hero.y - 4) / 32 >= 0 && (this.upPressed || (this.hero.movingUp && !this.downPressed && this.hero.direction == 3)) && (this.hero.x % 32 == 0 || this.hero.onPlatform)) {
                         this.hero.movingUp = true;
                         this.hero.direction = 3;
                         // A wall (code 2) in the next cell, or the exit cell while items remain,
                         // cancels the move.
                         if (this.map[(this.hero.y - 4) / 32][this.hero.x / 32] == 2 || (this.map[(this.hero.y - 4) / 32][this.hero.x / 32] == 0 && this.items.size() > 0)) {
                              this.hero.movingUp = false;
                         }
                         else if (this.hero.y % 32 == 0 && !this.upPressed) {
                              this.hero.movingUp = false;
                         }
                    }
                    else {
                         this.hero.movingUp = false;
                    }
                    // Down mirrors up: the row below must lie inside the map, the same wall and
                    // exit rules apply, and the hero must again be on a column boundary.
                    if (this.hero.y / 32 + 1 < this.map.length && (this.downPressed || (this.hero.movingDown && !this.upPressed && this.hero.direction == 0)) && (this.hero.x % 32 == 0 || this.hero.onPlatform)) {
                         this.hero.movingDown = true;
                         this.hero.direction = 0;
                         if (this.map[this.hero.y / 32 + 1][this.hero.x / 32] == 2 || (this.map[this.hero.y / 32 + 1][this.hero.x / 32] == 0 && this.items.size() > 0)) {
                              this.hero.movingDown = false;
                         }
                         else if (this.hero.y % 32 == 0 && !this.downPressed) {
                              this.hero.movingDown = false;
                         }
                    }
                    else {
                         this.hero.movingDown = false;
                    }
                    // Left and right need the hero on a row boundary (or on a platform) instead,
                    // so turns only happen at cell corners; the left test uses x - 4 and the right
                    // test the next column.
                    if ((this.hero.x - 4) / 32 >= 0 && (this.leftPressed || (this.hero.movingLeft && !this.rightPressed && this.hero.direction == 2)) && (this.hero.y % 32 == 0 || this.hero.onPlatform)) {
                         this.hero.movingLeft = true;
                         this.hero.direction = 2;
                         if (this.map[this.hero.y / 32][(this.hero.x - 4) / 32] == 2 || (this.map[this.hero.y / 32][(this.hero.x - 4) / 32] == 0 && this.items.size() > 0)) {
                              this.hero.movingLeft = false;
                         }
                         else if (this.hero.x % 32 == 0 && !this.leftPressed) {
                              this.hero.movingLeft = false;
                         }
                    }
                    else {
                         this.hero.movingLeft = false;
                    }
                    if (this.hero.x / 32 + 1 < this.map[0].length && (this.rightPressed || (this.hero.movingRight && !this.leftPressed && this.hero.direction == 1)) && (this.hero.y % 32 == 0 || this.hero.onPlatform)) {
                         this.hero.movingRight = true;
                         this.hero.direction = 1;
                         if (this.map[this.hero.y / 32][this.hero.x / 32 + 1] == 2 || (this.map[this.hero.y / 32][this.hero.x / 32 + 1] == 0 && this.items.size() > 0)) {
                              this.hero.movingRight = false;
                         }
                         else if (this.hero.x % 32 == 0 && !this.rightPressed) {
                              this.hero.movingRight = false;
                         }
                    }
                    else {
                         this.hero.movingRight = false;
                    }
               }
               if (this.hero.movingUp || this.hero.movingDown || this.hero.movingLeft || this.hero.movingRight) {
                    // a block may only be pushed into a free floor cell with no enemy next to it
                    for (int i = 0; i < this.tiles.length; ++i) {
                         for (int j = 0; j < this.tiles[0].length; ++j) {
                              if (this.tiles[i][j] != null && this.tiles[i][j].type <= 3) {
                                   // Moving up into a block's cell is allowed only if the block is
                                   // type 0 (moves up), the cell beyond it is floor (code 1) with
                                   // no tile, and no enemy sits in that row in the block's column
                                   // or either neighbour; e.g. a hero in row 6 pushing a block in
                                   // row 5 needs row 4 free and no enemy in row 4, columns one
                                   // either side. Any other block stops the hero.
                                   if (this.hero.movingUp && (this.hero.y - 4) / 32 == this.tiles[i][j].y / 32 && this.hero.x / 32 == this.tiles[i][j].x / 32) {
                                        if (this.map[(this.tiles[i][j].y - 4) / 32][this.tiles[i][j].x / 32] == 1 && this.tiles[i][j].type == 0 && this.tiles[i - 1][j] == null) {
                                             for (int k = 0; k < this.enemies.size(); ++k) {
                                                  this.enemy = (Enemy) this.enemies.elementAt(k);
                                                  if ((this.hero.y - 4) / 32 - 1 == this.enemy.y / 32 && (this.hero.x / 32 == this.enemy.x / 32 || this.hero.x / 32 + 1 == this.enemy.x / 32 || this.hero.x / 32 - 1 == this.enemy.x / 32)) {
                                                       this.hero.movingUp = false;
                                                  }
                                             }
                                        }
                                        else {
                                             this.hero.movingUp = false;
                                        }
                                   }
                                   else if (this.hero.movingDown && this.hero.y / 32 + 1 == this.tiles[i][j].y / 32 && this.hero.x / 32 == this.tiles[i][j].x / 32) {
                                        if (this.map[this.tiles[i][j].y / 32 + 1][this.tiles[i][j].x / 32] == 1 && this.tiles[i][j].type == 3 && this.tiles[i + 1][j] == null) {
                                             for (int l = 0; l < this.enemies.size(); ++l) {
                                                  this.enemy = (Enemy) this.enemies.elementAt(l);
                                                  if (this.hero.y / 32 + 1 + 1 == this.enemy.y / 32 && (this.hero.x / 32 == this.enemy.x / 32 || this.hero.x / 32 + 1 == this.enemy.x / 32 || this.hero.x / 32 - 1 == this.enemy.x / 32)) {
                                                       this.hero.movingDown = false;
                                                  }
                                             }
                                        }
                                        else {
                                             this.hero.movingDown = false;
                                        }
                                   }
                                   else if (this.hero.movingLeft && this.hero.y / 32 == this.tiles[i][j].y / 32 && (this.hero.x - 4) / 32 == this.tiles[i][j].x / 32) {
                                        if (this.map[this.tiles[i][j].y / 32][(this.tiles[i][j].x - 4) / 32] == 1 && this.tiles[i][j].type == 2 && this.tiles[i][j - 1] == null) {
                                             for (int k = 0; k < this.enemies.size(); ++k) {
                                                  this.enemy = (Enemy) this.enemies.elementAt(k);
                                                  if ((this.hero.x - 4) / 32 - 1 == this.enemy.x / 32 && (this.hero.y / 32 == this.enemy.y / 32 || this.hero.y / 32 - 1 == this.enemy.y / 32 || this.hero.y / 32 + 1 == this.enemy.y / 32)) {
                                                       this.hero.movingLeft = false;
                                                  }
                                             }
                                        }
                                        else {
                                             this.hero.movingLeft = false;
                                        }
                                   }
                                   else if (this.hero.movingRight && this.hero.y / 32 == this.tiles[i][j].y / 32 && this.hero.x / 32 + 1 == this.tiles[i][j].x / 32) {
                                        if (this.map[this.tiles[i][j].y / 32][this.tiles[i][j].x / 32 + 1] == 1 && this.tiles[i][j].type == 1 && this.tiles[i][j + 1] == null) {
                                             for (int k = 0; k < this.enemies.size(); ++k) {
                                                  this.enemy = (Enemy) this.enemies.elementAt(k);
                                                  if (this.hero.x / 32 + 1 + 1 == this.enemy.x / 32 && (this.hero.y / 32 == this.enemy.y / 32 || this.hero.y / 32 - 1 == this.enemy.y / 32 || this.hero.y / 32 + 1 == this.enemy.y / 32)) {
                                                       this.hero.movingRight = false;
                                                  }
                                             }
                                        }
                                        else {
                                             this.hero.movingRight = false;
                                        }
                                   }
                              }
                         }
                    }
               }
               // While the teleport animation plays, the hero cannot move.
               if (this.hero.teleporting) {
                    this.hero.movingRight = false;
                    this.hero.movingLeft = false;
                    this.hero.movingDown = false;
                    this.hero.movingUp = false;
               }
               // moving is what the platforms test to decide whether to carry the hero and whether
               // to lock it to their position.
               if (!this.hero.movingUp && !this.hero.movingDown && !this.hero.movingLeft && !this.hero.movingRight) {
                    this.hero.moving = false;
               }
               else {
                    this.hero.moving = true;
               }
               if (!this.hero.sliding) {
                    // Walking moves 4 pixels a frame, so one 32-pixel cell takes 8 frames; the
                    // walk frame cycles 0 to 3 and is forced to 2 on arriving at a cell boundary,
                    // giving a standing pose at rest.
                    if (this.hero.movingUp) {
                         ++this.hero.frame;
                         if (this.hero.frame >= 4) {
                              this.hero.frame = 0;
                         }
                         this.hero.y -= 4;
                         if (this.hero.y % 32 == 0 && this.hero.frame != 2) {
                              this.hero.frame = 2;
                         }
                    }
                    else if (this.hero.movingDown) {
                         ++this.hero.frame;
                         if (this.hero.frame >= 4) {
                              this.hero.frame = 0;
                         }
                         this.hero.y += 4;
                         if (this.hero.y % 32 == 0 && this.hero.frame != 2) {
                              this.hero.frame = 2;
                         }
                    }
                    else if (this.hero.movingLeft) {
                         ++this.hero.frame;
                         if (this.hero.frame >= 4) {
                              this.hero.frame = 0;
                         }
                         this.hero.x -= 4;
                         if (this.hero.x % 32 == 0 && this.hero.frame != 2) {
                              this.hero.frame = 2;
                         }
                    }
                    else if (this.hero.movingRight) {
                         ++this.hero.frame;
                         if (this.hero.frame >= 4) {
                              this.hero.frame = 0;
                         }
                         this.hero.x += 4;
                         if (this.hero.x % 32 == 0 && this.hero.frame != 2) {
                              this.hero.frame = 2;
                         }
                    }
               }
               else if (this.hero.sliding) {
                    // on ice the hero keeps sliding and bounces back off walls
                    this.hero.frame = 2;
                    // Sliding ignores keys: the hero keeps its direction at 4 pixels a frame and
                    // reverses when the next cell is a wall, e.g. sliding right into a wall sets
                    // direction 2 and slides back left on the next frame.
                    if (this.hero.direction == 3) {
                         if (this.map[(this.hero.y - 4) / 32][this.hero.x / 32] == 2) {
                              this.hero.direction = 0;
                         }
                         else {
                              this.hero.y -= 4;
                         }
                    }
                    else if (this.hero.direction == 0) {
                         if (this.map[this.hero.y / 32 + 1][this.hero.x / 32] == 2) {
                              this.hero.direction = 3;
                         }
                         else {
                              this.hero.y += 4;
                         }
                    }
                    else if (this.hero.direction == 2) {
                         if (this.map[this.hero.y / 32][(this.hero.x - 4) / 32] == 2) {
                              this.hero.direction = 1;
                         }
                         else {
                              this.hero.x -= 4;
                         }
                    }
                    else if (this.hero.direction == 1) {
                         if (this.map[this.hero.y / 32][this.hero.x / 32 + 1] == 2) {
                              this.hero.direction = 2;
                         }
                         else {
                              this.hero.x += 4;
                         }
                    }
               }
               if (this.hero.deathType == 0) {
                    // scroll the camera to keep the hero in view
                    if (this.hero.y + this.cameraY < 92 && this.cameraY < 28) {
                         this.cameraY += 4;
                    }
                    else if (this.hero.y + this.cameraY > 96 && (this.map.length << 5) + this.cameraY > TombGameCanvas.screenHeight) {
                         this.cameraY -= 4;
                    }
                    if (this.hero.x + this.cameraX < 72 && this.cameraX < 0) {
                         this.cameraX += 4;
                         // The return only skips the right-scroll test, which cannot also apply in
                         // the same frame since the two bands do not overlap.
                         return;
                    }
                    if (this.hero.x + this.cameraX > 76 && (this.map[0].length << 5) + this.cameraX > TombGameCanvas.screenWidth) {
                         this.cameraX -= 4;
                    }
               }
               return;
          }
          // Dying or cleared: every direction flag is cleared so nothing moves.
          this.hero.movingRight = false;
          this.hero.movingLeft = false;
          this.hero.movingDown = false;
          this.hero.movingUp = false;
        }
    
    /**
     * Draws the hero for its current situation and advances its animation, then draws the HUD with
     * the number of items left. Death animations read frameCount, which run resets to 0 when the
     * hero dies, so they count frames since the death.
     */
    private void drawHero() {
        if (this.hero.deathType != 0) {
            if (this.hero.deathType != 1 && this.hero.deathType != 3) {
                if (this.hero.deathType == 2) {
                    // Trap death (2) plays frames 0 to 3 of status2Image once and then draws
                    // nothing more.
                    if (this.hero.frame < 4) {
                        this.drawFrame(this.status2Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 5, this.hero.frame, 1, 0);
                        ++this.hero.frame;
                    }
                }
                else if (this.hero.deathType == 4) {
                    // Death type 4 shakes for 12 frames, toggling 8 pixels right and back every
                    // third frame with moving as the toggle, then hops off to the right at 4
                    // pixels a frame with 6-pixel up and down bounces until its screen x reaches
                    // 320.
                    if (this.frameCount < 12) {
                        if (this.frameCount % 3 == 0) {
                            this.hero.moving = !this.hero.moving;
                            if (this.hero.moving) {
                                this.hero.x += 8;
                            }
                            else {
                                this.hero.x -= 8;
                            }
                        }
                        if (this.hero.moving) {
                            this.drawFrame(this.status4Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 4, 0, 1, 0);
                        }
                        else {
                            this.drawFrame(this.status4Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 4, 1, 1, 0);
                        }
                    }
                    else if (this.hero.x + this.cameraX < 320) {
                        this.hero.x += 4;
                        if (this.frameCount % 2 == 0) {
                            this.hero.y -= 6;
                            this.drawFrame(this.status4Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 4, 2, 1, 0);
                        }
                        else {
                            this.hero.y += 6;
                            this.drawFrame(this.status4Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 4, 3, 1, 0);
                        }
                    }
                }
                else if (this.hero.deathType == 5) {
                    // Enemy death (5) uses status5Image for frames 0 to 10, stepping frame up on
                    // even frames up to 4 and down after that, then status2Image frames while
                    // frame is below 4.
                    if (this.frameCount <= 10) {
                        this.drawFrame(this.status5Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 5, 3, this.hero.frame, 1, 0);
                        if (this.frameCount % 2 == 0 && this.frameCount != 0) {
                            if (this.frameCount <= 4) {
                                ++this.hero.frame;
                            }
                            else {
                                --this.hero.frame;
                            }
                        }
                    }
                    else if (this.hero.frame < 4) {
                        this.drawFrame(this.status2Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 3, 5, this.hero.frame, 1, 0);
                        ++this.hero.frame;
                    }
                }
            }
            else if (this.frameCount < 3) {
                this.drawFrame(this.status13Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 3, this.hero.frame, 1, 0);
                if (this.hero.frame < 3) {
                    ++this.hero.frame;
                }
            }
            else if (this.frameCount >= 3) {
                if (this.frameCount % 2 == 0) {
                    this.hero.y += 2;
                }
                else if (this.frameCount % 2 != 0) {
                    this.hero.y -= 2;
                }
                if (this.hero.deathType == 1) {
                    this.drawFrame(this.status1Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 1, 0, 1, 0);
                }
                else if (this.hero.deathType == 3) {
                    if (this.frameCount == 3) {
                        this.drawFrame(this.status3Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 2, 0, 1, 0);
                    }
                    else {
                        this.drawFrame(this.status3Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 9, 2, 1, 1, 0);
                    }
                }
            }
        }
        else if (this.hero.cleared) {
            ++this.clearAnimCounter;
            this.drawFrame(this.girlClearImage, this.hero.x + this.cameraX, this.hero.y + this.cameraY - 19, 4, this.hero.frame, 1, 0);
            if (this.clearAnimCounter % 3 == 0) {
                ++this.hero.frame;
            }
            System.out.println(this.hero.frame);
            if (this.hero.frame >= 4) {
                this.hero.frame = 0;
                this.clearAnimCounter = 0;
            }
        }
        else if (this.hero.idleTime < 300) {
            this.danceCounter = 0;
            if (!this.hero.teleporting) {
                this.drawFrame(this.girlImage, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 15, 4, this.hero.frame, 4, this.hero.direction);
            }
            else if (this.hero.teleporting && this.hero.teleportFrame < 4) {
                this.drawFrame(this.status2Image, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 15, 5, this.hero.teleportFrame, 1, 0);
                ++this.hero.teleportFrame;
            }
        }
        else {
            // idle for a long time: the girl dances
            this.drawFrame(this.girlDanceImage, this.hero.x + this.cameraX - 3, this.hero.y + this.cameraY - 15, 8, this.hero.frame, 1, 0);
            // After 300 idle frames, about 20 seconds at the 15 frames a second the loop aims for,
            // the 8-frame dance replaces the normal sprite, one step every fifth draw; any
            // direction key resets idleTime.
            ++this.danceCounter;
            if (this.danceCounter % 5 == 0) {
                ++this.hero.frame;
            }
            if (this.hero.frame >= 8) {
                this.hero.frame = 0;
            }
        }
        // HUD: an item icon at the top-left, then the number of items still to collect as two
        // digits from the digit sheet, e.g. 7 shows 0 and 7, 12 shows 1 and 2.
        this.drawFrame(this.fruitImage, 4, 0, 10, 9, 1, 0);
        if (this.items.size() < 10) {
            this.drawFrame(this.digitImage, 34, 7, 10, 0, 1, 0);
        }
        else if (this.items.size() >= 10) {
            this.drawFrame(this.digitImage, 34, 7, 10, this.items.size() / 10, 1, 0);
        }
        this.drawFrame(this.digitImage, 46, 7, 10, this.items.size() % 10, 1, 0);
    }
    
    /**
     * Steers and moves every enemy. Directions are chosen only when an enemy sits exactly on a
     * cell; between cells it keeps its flags. A cell is walkable for enemies when its map code is
     * 1 or 3 and it has no tile or only an open gate (8) or pressed switch (10); blocks, closed
     * gates and other tiles stop them.
     */
    private void updateEnemies() {
        for (int i = 0; i < this.enemies.size(); ++i) {
            this.enemy = (Enemy) this.enemies.elementAt(i);
            if (this.enemy.y % 32 == 0 && this.enemy.x % 32 == 0) {
                if (this.enemy.kind == 0) {
                    // wandering enemy: turns when the way ahead is blocked
                    if (this.enemy.movingUp) {
                        // A wanderer keeps its direction until the next cell is not walkable, then
                        // tries the two side turns, setting either or both, and reverses only when
                        // neither side is free; e.g. moving up into a wall with only the right
                        // side open, it turns right.
                        if ((this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] != 1 && this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] != 3) || (this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32] != null && this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type != 8 && this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type != 10)) {
                            this.enemy.movingUp = false;
                            if ((this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 1 || this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 3) && (this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32] == null || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 8 || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 10)) {
                                this.enemy.movingLeft = true;
                            }
                            if ((this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 1 || this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 3) && (this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1] == null || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 8 || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 10)) {
                                this.enemy.movingRight = true;
                            }
                            else if (!this.enemy.movingLeft && (this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 1 || this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 3) && (this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32] == null || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 8 || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 10)) {
                                this.enemy.movingDown = true;
                            }
                        }
                        else {
                            this.enemy.movingUp = true;
                        }
                    }
                    else if (this.enemy.movingDown) {
                        if ((this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] != 1 && this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] != 3) || (this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32] != null && this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type != 8 && this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type != 10)) {
                            this.enemy.movingDown = false;
                            if ((this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 1 || this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 3) && (this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32] == null || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 8 || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 10)) {
                                this.enemy.movingLeft = true;
                            }
                            if ((this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 1 || this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 3) && (this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1] == null || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 8 || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 10)) {
                                this.enemy.movingRight = true;
                            }
                            else if (!this.enemy.movingLeft && (this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 1 || this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 3) && (this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32] == null || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 8 || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 10)) {
                                this.enemy.movingUp = true;
                            }
                        }
                        else {
                            this.enemy.movingDown = true;
                        }
                    }
                    else if (this.enemy.movingLeft) {
                        if ((this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] != 1 && this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] != 3) || (this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32] != null && this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type != 8 && this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type != 10)) {
                            this.enemy.movingLeft = false;
                            if ((this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 1 || this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 3) && (this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32] == null || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 8 || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 10)) {
                                this.enemy.movingUp = true;
                            }
                            if ((this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 1 || this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 3) && (this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32] == null || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 8 || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 10)) {
                                this.enemy.movingDown = true;
                            }
                            else if (!this.enemy.movingUp && (this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 1 || this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 3) && (this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1] == null || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 8 || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 10)) {
                                this.enemy.movingRight = true;
                            }
                        }
                        else {
                            this.enemy.movingLeft = true;
                        }
                    }
                    else if (this.enemy.movingRight) {
                        if ((this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] != 1 && this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] != 3) || (this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1] != null && this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type != 8 && this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type != 10)) {
                            this.enemy.movingRight = false;
                            if ((this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 1 || this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 3) && (this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32] == null || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 8 || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 10)) {
                                this.enemy.movingUp = true;
                            }
                            if ((this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 1 || this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 3) && (this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32] == null || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 8 || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 10)) {
                                this.enemy.movingDown = true;
                            }
                            else if (!this.enemy.movingUp && (this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 1 || this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 3) && (this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32] == null || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 8 || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 10)) {
                                this.enemy.movingLeft = true;
                            }
                        }
                        else {
                            this.enemy.movingRight = true;
                        }
                    }
                }
                else if (this.enemy.kind == 1 && this.enemy.x % 32 == 0 && this.enemy.y % 32 == 0) {
                    // chasing enemy: follows the hero when within three cells
                    if (this.enemy.y + 96 < this.hero.y || this.enemy.y - 96 > this.hero.y || this.enemy.x + 96 < this.hero.x || this.enemy.x - 96 > this.hero.x) {
                        this.enemy.movingUp = false;
                        this.enemy.movingDown = false;
                        this.enemy.movingLeft = false;
                        this.enemy.movingRight = false;
                    }
                    else if ((this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 1 || this.map[(this.enemy.y - 4) / 32][this.enemy.x / 32] == 3) && (this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32] == null || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 8 || this.tiles[(this.enemy.y - 4) / 32][this.enemy.x / 32].type == 10) && this.enemy.y > this.hero.y && this.enemy.y != this.hero.y) {
                        this.enemy.movingUp = true;
                        this.enemy.movingDown = false;
                        this.enemy.movingLeft = false;
                        this.enemy.movingRight = false;
                    }
                    else if ((this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 1 || this.map[this.enemy.y / 32 + 1][this.enemy.x / 32] == 3) && (this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32] == null || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 8 || this.tiles[this.enemy.y / 32 + 1][this.enemy.x / 32].type == 10) && this.enemy.y < this.hero.y && this.enemy.y != this.hero.y) {
                        this.enemy.movingDown = true;
                        this.enemy.movingUp = false;
                        this.enemy.movingLeft = false;
                        this.enemy.movingRight = false;
                    }
                    else if ((this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 1 || this.map[this.enemy.y / 32][(this.enemy.x - 4) / 32] == 3) && (this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32] == null || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 8 || this.tiles[this.enemy.y / 32][(this.enemy.x - 4) / 32].type == 10) && this.enemy.x > this.hero.x && this.enemy.x != this.hero.x) {
                        this.enemy.movingLeft = true;
                        this.enemy.movingUp = false;
                        this.enemy.movingDown = false;
                        this.enemy.movingRight = false;
                    }
                    else if ((this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 1 || this.map[this.enemy.y / 32][this.enemy.x / 32 + 1] == 3) && (this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1] == null || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 8 || this.tiles[this.enemy.y / 32][this.enemy.x / 32 + 1].type == 10) && this.enemy.x < this.hero.x && this.enemy.x != this.hero.x) {
                        this.enemy.movingRight = true;
                        this.enemy.movingUp = false;
                        this.enemy.movingDown = false;
                        this.enemy.movingLeft = false;
                    }
                    else {
                        this.enemy.movingUp = false;
                        this.enemy.movingDown = false;
                        this.enemy.movingLeft = false;
                        this.enemy.movingRight = false;
                    }
                }
            }
            // When a wanderer has set both side turns, it heads for the map's far half: at or left
            // of the horizontal middle it goes right, otherwise left; a 10-column map is 320
            // pixels wide, so an enemy at x = 128 goes right. Up and down use the map height the
            // same way.
            if (this.enemy.kind == 0) {
                if (this.enemy.movingUp && this.enemy.movingDown) {
                    if (this.enemy.y <= (this.levelInfo[0][3] << 5) / 2) {
                        this.enemy.movingUp = false;
                        this.enemy.movingDown = true;
                    }
                    else {
                        this.enemy.movingUp = true;
                        this.enemy.movingDown = false;
                    }
                }
                else if (this.enemy.movingLeft && this.enemy.movingRight) {
                    if (this.enemy.x <= (this.levelInfo[0][2] << 5) / 2) {
                        this.enemy.movingLeft = false;
                        this.enemy.movingRight = true;
                    }
                    else {
                        this.enemy.movingLeft = true;
                        this.enemy.movingRight = false;
                    }
                }
            }
            // Wanderers move 4 pixels a frame (8 frames a cell) and chasers 2 (16 frames a cell);
            // only the first set flag in the order up, down, left, right is acted on.
            if (this.enemy.movingUp) {
                if (this.enemy.kind == 0) {
                    this.enemy.y -= 4;
                }
                else {
                    this.enemy.y -= 2;
                }
            }
            else if (this.enemy.movingDown) {
                if (this.enemy.kind == 0) {
                    this.enemy.y += 4;
                }
                else {
                    this.enemy.y += 2;
                }
            }
            else if (this.enemy.movingLeft) {
                if (this.enemy.kind == 0) {
                    this.enemy.x -= 4;
                }
                else {
                    this.enemy.x -= 2;
                }
            }
            else if (this.enemy.movingRight) {
                if (this.enemy.kind == 0) {
                    this.enemy.x += 4;
                }
                else {
                    this.enemy.x += 2;
                }
            }
        }
  }
    
    /**
     * Advances each enemy's 4-frame walk cycle, even off screen, and draws the ones near the
     * screen from a 4-column, 6-row sheet whose row is the enemy's direction.
     */
    private void drawEnemies() {
        for (int i = 0; i < this.enemies.size(); ++i) {
            this.enemy = (Enemy) this.enemies.elementAt(i);
            ++this.enemy.frame;
            if (this.enemy.frame >= 4) {
                this.enemy.frame = 0;
            }
            if (this.enemy.x + this.cameraX - 5 >= -35 && this.enemy.x + this.cameraX - 5 <= TombGameCanvas.screenWidth + 35 && this.enemy.y + this.cameraY - 12 - 2 >= -36 && this.enemy.y + this.cameraY - 12 - 2 <= TombGameCanvas.screenHeight + 36) {
                // Chasers (kind 1) get a red exclamation mark drawn above their sprite; the clip
                // is reset first because drawFrame leaves it set to the last cell drawn.
                if (this.enemy.kind == 1) {
                    this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    this.graphics.setColor(255, 0, 0);
                    this.graphics.drawString("!", this.enemy.x + this.cameraX - 5 + 17, this.enemy.y + this.cameraY - 12 - 2 - 10, 20);
                }
                this.drawFrame(this.monsterImage, this.enemy.x + this.cameraX - 5, this.enemy.y + this.cameraY - 12 - 2, 4, this.enemy.frame, 6, this.enemy.direction);
            }
        }
    }
    
    /**
     * Draws the result text for the cleared (true) or failed screen over the checkerboard; on
     * failure, record picks the layout that shows the new best score. The score shown for a
     * cleared level uses the same formula run adds to the total.
     */
    private void drawResult(final boolean cleared, final boolean record) {
          this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
          this.graphics.setColor(255, 255, 255);
          if (cleared) {
               // The item count is shown with a leading 0, e.g. 8 as 08; time is shown as frames /
               // 10.
               this.graphics.drawString("\u9053\u5177 :     " + ("0" + this.levelInfo[0][1]), 90, 100, 20);
               this.graphics.drawString("\u65f6\u95f4 :     " + this.elapsedTime / 10, 90, 115, 20);
               this.graphics.drawLine(66, 140, 186, 140);
               this.graphics.drawString("\u5206\u6570 :", 90, 155, 20);
               // Level score: 5 per item plus (600 - frames) / 10 when finished in under 600
               // frames; 8 items in 400 frames give 40 + 20 = 60, while 8 items in 700 frames give
               // 40.
               if (this.elapsedTime < 600) {
                    this.graphics.drawString(this.levelInfo[0][1] * 5 + (600 - this.elapsedTime) / 10 + " ", 145, 155, 20);
               }
               else {
                    this.graphics.drawString("" + this.levelInfo[0][1] * 5, 145, 155, 20);
               }
               this.drawFrame(this.resultImage, TombGameCanvas.screenWidth / 2 - this.resultImage.getWidth() / 2, 30, 1, 0, 2, 1);
          }
          else if (!cleared) {
               // After a new best, records[0] already holds it, because the failed screen runs
               // updateHighScores before the summary appears.
               if (record) {
                    this.graphics.setColor(255, 0, 0);
                    this.graphics.drawString("\u771f\u9057\u61be\u5931\u8d25\u4e86!!!", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u771f\u9057\u61be\u5931\u8d25\u4e86!!!") / 2, 100, 20);
                    this.graphics.setColor(255, 255, 255);
                    this.graphics.drawString("\u5206\u6570 :    ", 90, 135, 20);
                    this.graphics.drawString("" + this.records[0], 130, 135, 20);
               }
               else {
                    // Without a new best, the failed summary repeats the item and time lines and
                    // shows a score of 0.
                    this.graphics.drawString("\u9053\u5177 :     " + ("0" + this.levelInfo[0][1]), 90, 100, 20);
                    this.graphics.drawString("\u65f6\u95f4 :     " + this.elapsedTime / 10, 90, 115, 20);
                    this.graphics.drawLine(66, 140, 186, 140);
                    this.graphics.drawString("\u5206\u6570 :     " + 0, 90, 155, 20);
               }
               // The result header comes from a 2-row sheet, row 1 when cleared and row 0 when
               // failed, centred horizontally.
               this.drawFrame(this.resultImage, TombGameCanvas.screenWidth / 2 - this.resultImage.getWidth() / 2, 30, 1, 0, 2, 0);
          }
    }

    /**
     * Fills the screen and paints every other 32-pixel square in a darker shade, alternating by
     * row, shifted up and left by backgroundOffset; each call moves the pattern 3 more pixels.
     */
    private void drawCheckerBackground() {
          this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
          this.graphics.setColor(151, 175, 215);
          this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
          this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
          this.graphics.setColor(127, 151, 191);
          // Two extra rows and columns cover the edge uncovered by the shift: at 240 by 320 the
          // loops run 12 rows and even j up to 10, with odd rows reaching x = 352.
          for (int i = 0; i < TombGameCanvas.screenHeight / 32 + 2; ++i) {
               for (int j = 0; j < TombGameCanvas.screenWidth / 24 + 2; j += 2) {
                    if (i % 2 == 0) {
                         this.graphics.fillRect((j << 5) - this.backgroundOffset, (i << 5) - this.backgroundOffset, 32, 32);
                    }
                    else {
                         this.graphics.fillRect((j + 1 << 5) - this.backgroundOffset, (i << 5) - this.backgroundOffset, 32, 32);
                    }
               }
          }
          this.backgroundOffset += 3;
          // Past 33 the offset goes back to 3; a 32-pixel diagonal shift maps the checkerboard
          // onto itself, so the restart lands within a pixel of where the pattern would have been.
          if (this.backgroundOffset > 33) {
               this.backgroundOffset = 3;
          }
    }

    // draws one cell of a sprite sheet with the given number of columns and rows
    private void drawFrame(final Image image, final int x, final int y, final int columns, final int column, final int rows, final int row) {
        // The sheet is split into columns × rows equal cells; for a 320 by 64 image with 10
        // columns and 2 rows the cells are 32 by 32, and column 3, row 1 is drawn by clipping to
        // (x, y, 32, 32) and drawing the image at (x - 96, y - 32).
        final int width = image.getWidth();
        final int height = image.getHeight();
        this.graphics.setClip(x, y, width / columns, height / rows);
        // The clip is left on that cell, which is why callers reset the clip before drawing text
        // or full-screen shapes.
        this.graphics.drawImage(image, x - column * width / columns, y - row * height / rows, 20);
    }
    
    // reads the line of the given map file that belongs to the current level
    private void loadMapData(final int[][] array, final int file) {
        // Reads the resource byte by byte and keeps only the line numbered level: lines end at a
        // carriage return (13), line feeds (10) are skipped, and each kept byte is appended as its
        // value minus 48, so digits stay digits and a comma becomes -4. The line is parsed only
        // when its carriage return arrives, and reading stops there.
        int read = 0;
        int line = 1;
        StringBuffer sb = new StringBuffer();
        InputStream inputStream = null;
        try {
            // file 0 to 4 selects level info, map, items, platforms or enemies; any other value
            // reads nothing and leaves array unchanged.
            if (file == 0) {
                inputStream = this.getClass().getResourceAsStream("/map/0.txt");
            }
            else if (file == 1) {
                inputStream = this.getClass().getResourceAsStream("/map/1.txt");
            }
            else if (file == 2) {
                inputStream = this.getClass().getResourceAsStream("/map/2.txt");
            }
            else if (file == 3) {
                inputStream = this.getClass().getResourceAsStream("/map/3.txt");
            }
            else if (file == 4) {
                inputStream = this.getClass().getResourceAsStream("/map/4.txt");
            }
            if (inputStream != null) {
                while ((read = inputStream.read()) != -1) {
                    if (read == 13) {
                        // The array's shape decides how many values are taken from the line.
                        if (line == this.level) {
                            parseMapData(sb.toString(), array);
                            sb = new StringBuffer();
                            break;
                        }
                        ++line;
                    }
                    else if (read != 10 && line == this.level) {
                        sb.append(read - 48);
                    }
                }
            }
        }
        catch (Exception ex) {
            // A read or parse failure prints a message and leaves array as far as it was filled.
            System.out.println("\u8bfb\u53d6\u6e38\u620f\u5730\u56fe\u5931\u8d25");
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (Exception ex) {}
        }
    }
    
    // values in a map line are separated by "-4" (the digits of ',' minus '0')
    private static void parseMapData(final String str, final int[][] array) {
        // Fills array row by row, taking the text before each -4 as one value: the line "12,5,"
        // becomes "12-45-4" and yields 12, then 5. Every value, the last included, must be
        // followed by a comma, otherwise indexOf returns -1 and substring throws into
        // loadMapData's catch; values past the array's size are ignored.
        int beginIndex = 0;
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < array[0].length; ++j) {
                final int end = str.indexOf("-4", beginIndex);
                array[i][j] = Integer.parseInt(str.substring(beginIndex, end));
                beginIndex = end + 2;
            }
        }
    }
    
    /**
     * Loads only the images the current state needs, skipping any already loaded, so calling it on
     * each state's first frame costs little after the first time. A failed load ends its case,
     * leaving the images after it null; states without a case load nothing.
     */
    private void loadImages() {
          switch (this.state) {
               case 1:
                    try {
                         if (this.logoImage == null) {
                              this.logoImage = Image.createImage("/img/LOGO.png");
                         }
                         if (this.startupImage == null) {
                              this.startupImage = Image.createImage("/startup.png");
                         }
                         break;
                    }
                    catch (IOException ex) {
                         ex.printStackTrace();
                         break;
                    }
               // Menu images: each entry has a highlighted and a resting image, plus the panel
               // images and the hero sprite the menu setup measures.
               case 2:
                    try {
                         if (this.title2Image == null) {
                              this.title2Image = Image.createImage("/img/title_2.png");
                         }
                         if (this.title7Image == null) {
                              this.title7Image = Image.createImage("/img/title_7.png");
                         }
                         if (this.title8Image == null) {
                              this.title8Image = Image.createImage("/img/title_8.png");
                         }
                         if (this.girlImage == null) {
                              this.girlImage = Image.createImage("/img/girl.png");
                         }
                         if (this.aboutImage == null) {
                              this.aboutImage = Image.createImage("/img/about.png");
                         }
                         if (this.about2Image == null) {
                              this.about2Image = Image.createImage("/img/about2.png");
                         }
                         if (this.exitImage == null) {
                              this.exitImage = Image.createImage("/img/exit.png");
                         }
                         if (this.exit2Image == null) {
                              this.exit2Image = Image.createImage("/img/exit2.png");
                         }
                         if (this.rankImage == null) {
                              this.rankImage = Image.createImage("/img/paihang.png");
                         }
                         if (this.rank2Image == null) {
                              this.rank2Image = Image.createImage("/img/paihang2.png");
                         }
                         if (this.helpImage == null) {
                              this.helpImage = Image.createImage("/img/help.png");
                         }
                         if (this.help2Image == null) {
                              this.help2Image = Image.createImage("/img/help2.png");
                         }
                         if (this.soundImage == null) {
                              this.soundImage = Image.createImage("/img/sy.png");
                         }
                         if (this.sound2Image == null) {
                              this.sound2Image = Image.createImage("/img/sy2.png");
                         }
                         if (this.communityImage == null) {
                              this.communityImage = Image.createImage("/img/shequ.png");
                         }
                         if (this.community2Image == null) {
                              this.community2Image = Image.createImage("/img/shequ2.png");
                         }
                         if (this.startImage == null) {
                              this.startImage = Image.createImage("/img/ks.png");
                         }
                         if (this.start2Image == null) {
                              this.start2Image = Image.createImage("/img/ks2.png");
                         }
                         if (this.beginImage == null) {
                              this.beginImage = Image.createImage("/img/kaishi.png");
                         }
                         if (this.backImage == null) {
                              this.backImage = Image.createImage("/img/fanhui.png");
                         }
                         if (this.speakerImage == null) {
                              this.speakerImage = Image.createImage("/img/laba.png");
                         }
                         break;
                    }
                    catch (Exception ex) {
                         break;
                    }
               // Level select paints the menu through drawMenu, so title2Image is loaded here too
               // in case it was released.
               case 3:
                    try {
                         if (this.game1Image == null) {
                              this.game1Image = Image.createImage("/img/game_1.png");
                         }
                         if (this.game2Image == null) {
                              this.game2Image = Image.createImage("/img/game_2.png");
                         }
                         if (this.title2Image == null) {
                              this.title2Image = Image.createImage("/img/title_2.png");
                         }
                         break;
                    }
                    catch (Exception ex) {
                         break;
                    }
               // Play: tile and skyline sheets for all three map styles, hero and enemy sprites,
               // HUD, result and pause images.
               case 4:
                    try {
                         if (this.girlDanceImage == null) {
                              this.girlDanceImage = Image.createImage("/img/girl_tiaowu.png");
                         }
                         if (this.girlClearImage == null) {
                              this.girlClearImage = Image.createImage("/img/girl_tongguan.png");
                         }
                         if (this.map1Image == null) {
                              this.map1Image = Image.createImage("/img/ditu_1.png");
                         }
                         if (this.map1TitleImage == null) {
                              this.map1TitleImage = Image.createImage("/img/ditu_1_title.png");
                         }
                         if (this.map2Image == null) {
                              this.map2Image = Image.createImage("/img/ditu_2.png");
                         }
                         if (this.map2TitleImage == null) {
                              this.map2TitleImage = Image.createImage("/img/ditu_2_title.png");
                         }
                         if (this.map3Image == null) {
                              this.map3Image = Image.createImage("/img/ditu_3.png");
                         }
                         if (this.map3TitleImage == null) {
                              this.map3TitleImage = Image.createImage("/img/ditu_3_title.png");
                         }
                         if (this.fruitImage == null) {
                              this.fruitImage = Image.createImage("/img/shuiguo_tu.png");
                         }
                         if (this.trapImage == null) {
                              this.trapImage = Image.createImage("/img/xianjing_tu.png");
                         }
                         if (this.doorImage == null) {
                              this.doorImage = Image.createImage("/img/men.png");
                         }
                         if (this.digitImage == null) {
                              this.digitImage = Image.createImage("/img/fen.png");
                         }
                         if (this.status13Image == null) {
                              this.status13Image = Image.createImage("/img/zhuangtai_1_3.png");
                         }
                         if (this.status1Image == null) {
                              this.status1Image = Image.createImage("/img/zhuangtai_1.png");
                         }
                         if (this.status2Image == null) {
                              this.status2Image = Image.createImage("/img/zhuangtai_2.png");
                         }
                         if (this.status3Image == null) {
                              this.status3Image = Image.createImage("/img/zhuangtai_3.png");
                         }
                         if (this.status4Image == null) {
                              this.status4Image = Image.createImage("/img/zhuangtai_4.png");
                         }
                         if (this.status5Image == null) {
                              this.status5Image = Image.createImage("/img/zhuangtai_5.png");
                         }
                         if (this.platformImage == null) {
                              this.platformImage = Image.createImage("/img/pingtai_tu.png");
                         }
                         if (this.monsterImage == null) {
                              this.monsterImage = Image.createImage("/img/guai_tu.png");
                         }
                         if (this.resultImage == null) {
                              this.resultImage = Image.createImage("/img/tongguan_siwang.png");
                         }
                         if (this.menuBarImage == null) {
                              this.menuBarImage = Image.createImage("/img/caidan.png");
                         }
                         if (this.confirmImage == null) {
                              this.confirmImage = Image.createImage("/img/queding.png");
                         }
                         break;
                    }
                    catch (Exception ex) {
                         break;
                    }
               // The cleared and failed screens need only the result header here.
               case 6:
               case 7:
                    try {
                         if (this.resultImage == null) {
                              this.resultImage = Image.createImage("/img/tongguan_siwang.png");
                         }
                         break;
                    }
                    catch (Exception ex) {
                         break;
                    }
               case 8: {
                    break;
               }
          }
    }

    /**
     * Drops the reference to every image so they can be garbage collected; loadImages reloads
     * whatever a later state needs. run calls it on the first splash frame and the exit entry
     * calls it before leaving.
     */
    private void releaseImages() {
          if (this.logoImage != null) {
               this.logoImage = null;
          }
          if (this.startupImage != null) {
               this.startupImage = null;
          }
          if (this.title2Image != null) {
               this.title2Image = null;
          }
          if (this.title7Image != null) {
               this.title7Image = null;
          }
          if (this.title8Image != null) {
               this.title8Image = null;
          }
          if (this.game1Image != null) {
               this.game1Image = null;
          }
          if (this.game2Image != null) {
               this.game2Image = null;
          }
          if (this.girlImage != null) {
               this.girlImage = null;
          }
          if (this.girlDanceImage != null) {
               this.girlDanceImage = null;
          }
          if (this.girlClearImage != null) {
               this.girlClearImage = null;
          }
          if (this.map1Image != null) {
               this.map1Image = null;
          }
          if (this.map1TitleImage != null) {
               this.map1TitleImage = null;
          }
          if (this.map2Image != null) {
               this.map2Image = null;
          }
          if (this.map2TitleImage != null) {
               this.map2TitleImage = null;
          }
          if (this.map3Image != null) {
               this.map3Image = null;
          }
          if (this.map3TitleImage != null) {
               this.map3TitleImage = null;
          }
          if (this.fruitImage != null) {
               this.fruitImage = null;
          }
          if (this.trapImage != null) {
               this.trapImage = null;
          }
          if (this.doorImage != null) {
               this.doorImage = null;
          }
          if (this.digitImage != null) {
               this.digitImage = null;
          }
          if (this.status13Image != null) {
               this.status13Image = null;
          }
          if (this.status1Image != null) {
               this.status1Image = null;
          }
          if (this.status2Image != null) {
               this.status2Image = null;
          }
          if (this.status3Image != null) {
               this.status3Image = null;
          }
          if (this.status4Image != null) {
               this.status4Image = null;
          }
          if (this.status5Image != null) {
               this.status5Image = null;
          }
          if (this.platformImage != null) {
               this.platformImage = null;
          }
          if (this.monsterImage != null) {
               this.monsterImage = null;
          }
          if (this.resultImage != null) {
               this.resultImage = null;
          }
          if (this.aboutImage != null) {
               this.aboutImage = null;
          }
          if (this.about2Image != null) {
               this.about2Image = null;
          }
          if (this.exitImage != null) {
               this.exitImage = null;
          }
          if (this.exit2Image != null) {
               this.exit2Image = null;
          }
          if (this.rankImage != null) {
               this.rankImage = null;
          }
          if (this.rank2Image != null) {
               this.rank2Image = null;
          }
          if (this.helpImage != null) {
               this.helpImage = null;
          }
          if (this.help2Image != null) {
               this.help2Image = null;
          }
          if (this.soundImage != null) {
               this.soundImage = null;
          }
          if (this.sound2Image != null) {
               this.sound2Image = null;
          }
          if (this.communityImage != null) {
               this.communityImage = null;
          }
          if (this.community2Image != null) {
               this.community2Image = null;
          }
          if (this.startImage != null) {
               this.startImage = null;
          }
          if (this.start2Image != null) {
               this.start2Image = null;
          }
          if (this.beginImage != null) {
               this.beginImage = null;
          }
          if (this.backImage != null) {
               this.backImage = null;
          }
          if (this.confirmImage != null) {
               this.confirmImage = null;
          }
          if (this.menuBarImage != null) {
               this.menuBarImage = null;
          }
          if (this.speakerImage != null) {
               this.speakerImage = null;
          }
        }

    /**
     * Lifting the finger on the play screen stops all movement, since touch steering goes through
     * keyPressed and no key release follows it.
     */
    protected final void pointerReleased(final int x, final int y) {
          if (this.state == 4) {
               this.upPressed = false;
               this.downPressed = false;
               this.leftPressed = false;
               this.rightPressed = false;
          }
    }

    /**
     * Turns taps into the key codes the keys send, so the key handlers remain the place where
     * state changes: mostly keyReleased, but keyPressed for steering during play. Zones are fixed
     * pixel boxes for the 240 by 320 layout.
     */
    protected final void pointerPressed(final int n, final int n2) {
          switch (this.state) {
               case 2: {
                    // Menu: taps just left and right of the bottom centre act as up (-1) and down
                    // (-2), a tap on the centre strip at the bottom selects (-5), and on the sound
                    // panel the marks at y 175 to 200 and 235 to 260 send right (-4) and left (-3)
                    // to raise and lower the volume.
                    if (n > TombGameCanvas.screenWidth / 2 - 30 - 11 && n2 > TombGameCanvas.screenHeight - 22 && n < TombGameCanvas.screenWidth / 2 - 30) {
                         this.keyReleased(-1);
                    }
                    if (n > TombGameCanvas.screenWidth / 2 + 30 && n2 > TombGameCanvas.screenHeight - 22 && n < TombGameCanvas.screenWidth / 2 + 30 + 11) {
                         this.keyReleased(-2);
                    }
                    if (n > TombGameCanvas.screenWidth / 2 - 26 && n < TombGameCanvas.screenWidth / 2 + 26 && n2 > TombGameCanvas.screenHeight - this.helpImage.getHeight() - 2) {
                         this.keyReleased(-5);
                    }
                    if (this.menuSelection == 4) {
                         if (n > TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u5927") / 2 - 10 && n < TombGameCanvas.screenWidth / 2 + this.graphics.getFont().stringWidth("\u5927") / 2 + 10 && n2 > 175 && n2 < 200) {
                              this.keyReleased(-4);
                         }
                         if (n > TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u5c0f") / 2 - 10 && n < TombGameCanvas.screenWidth / 2 + this.graphics.getFont().stringWidth("\u5c0f") / 2 + 10 && n2 > 235 && n2 < 260) {
                              this.keyReleased(-3);
                         }
                    }
                    break;
               }
               case 3: {
                    // Bottom-left corner, as wide as the small font draws a three-character label,
                    // sends -6; the bottom-right corner sends -7; the two arrows beside the level
                    // number send left and right.
                    if (n < this.smallFont.stringWidth("\u5f00\u542f\u542f") && n2 > TombGameCanvas.screenHeight - 14) {
                         this.keyReleased(-6);
                    }
                    else if (n > TombGameCanvas.screenWidth - this.smallFont.stringWidth("\u5173\u95ed\u542f") && n2 > TombGameCanvas.screenHeight - 14) {
                         this.keyReleased(-7);
                    }
                    if (n > 60 && n < 75 && n2 > 143 && n2 < 165) {
                         this.keyReleased(-3);
                    }
                    if (n > 166 && n < 181 && n2 > 143 && n2 < 165) {
                         this.keyReleased(-4);
                    }
                    break;
               }
               case 4: {
                    if (n < this.smallFont.stringWidth("\u542f") && n2 > TombGameCanvas.screenHeight - 14) {
                         this.keyReleased(-6);
                    }
                    // convert the touch point to map coordinates
                    final int mapX = n + Math.abs(this.cameraX);
                    final int mapY = n2 - this.cameraY;
                    // Horizontal steering comes first; a tap within the 30-pixel band over the
                    // hero's column then replaces it with down or up, because each keyPressed
                    // clears the other directions. A tap below the hero breaks out before the up
                    // test.
                    if (mapX > this.hero.x + 10) {
                         this.keyPressed(-4);
                    }
                    else if (mapX < this.hero.x) {
                         this.keyPressed(-3);
                    }
                    if (mapY > this.hero.y + 10 && mapX > this.hero.x && mapX < this.hero.x + 30) {
                         this.keyPressed(-2);
                        break;
                    }
                    if (mapY < this.hero.y && mapX > this.hero.x && mapX < this.hero.x + 30) {
                         this.keyPressed(-1);
                    }
                    break;
               }
               case 5: {
                    if (n > 105 && n < 135 && n2 > TombGameCanvas.screenHeight - 20) {
                         this.keyReleased(-5);
                    }
                    // Pause: each 30-pixel row band selects its entry, matching the highlight
                    // bands run draws; the bottom-centre tap confirms.
                    if (n > 62 && n2 > 73 && n < 62 + this.getWidth() - 100 - 18 && n2 < 103) {
                         this.pauseSelection = 1;
                    }
                    if (n > 62 && n2 > 114 && n < 62 + this.getWidth() - 100 - 18 && n2 < 144) {
                         this.pauseSelection = 2;
                    }
                    if (n > 62 && n2 > 154 && n < 62 + this.getWidth() - 100 - 18 && n2 < 184) {
                         this.pauseSelection = 3;
                    }
                    if (n > 62 && n2 > 194 && n < 62 + this.getWidth() - 100 - 18 && n2 < 224) {
                         this.pauseSelection = 4;
                    }
                    break;
               }
               case 6: {
                    // Any tap tries to leave the cleared and failed screens, subject to the frame
                    // delay in keyReleased.
                    if (n > 0 && n2 > 0) {
                         this.keyReleased(-5);
                    }
                    break;
               }
               case 7: {
                    if (n > 0 && n2 > 0) {
                         this.keyReleased(-5);
                    }
                    break;
               }
               case 9: {
                    if (n < this.smallFont.stringWidth("\u5f00\u542f\u542f") && n2 > TombGameCanvas.screenHeight - 14) {
                         this.keyReleased(-6);
                         break;
                    }
                    if (n > TombGameCanvas.screenWidth - this.smallFont.stringWidth("\u5173\u95ed\u542f") && n2 > TombGameCanvas.screenHeight - 14) {
                         this.keyReleased(-7);
                    }
                    break;
               }
               case 10: {
                    if (n < this.smallFont.stringWidth("\u5f00\u542f\u542f") && n2 > TombGameCanvas.screenHeight - 14) {
                         this.keyReleased(-6);
                         break;
                    }
                    if (n > TombGameCanvas.screenWidth - this.smallFont.stringWidth("\u5173\u95ed\u542f") && n2 > TombGameCanvas.screenHeight - 14) {
                         this.keyReleased(-7);
                    }
                    break;
               }
               case 100: {
                    // License screen: the bottom-left tap runs the check, which on success unlocks
                    // and jumps to play and on failure switches to the failed layout; bottom-right
                    // ends the app. After a failure only the bottom-left tap does anything, and it
                    // ends the app.
                    if (!this.licenseFailed) {
                         if (n > 0 && n < 30 && n2 > 300 && n2 < 320) {
                              if (LicenseChecker.check(null, null)) {
                                   this.paidStatus = 0;
                                   this.licenseAccepted = true;
                                   this.state = 4;
                                   break;
                              }
                              this.licenseFailed = true;
                              break;
                         }
                         if (n > 220 && n < 240 && n2 > 300 && n2 < 320) {
                              this.midlet.notifyDestroyed();
                         }
                         break;
                    }
                    if (n > 0 && n < 30 && n2 > 300 && n2 < 320) {
                         this.midlet.notifyDestroyed();
                    }
                    break;
               }
          }
        super.pointerPressed(n, n2);
    }

    /**
     * Only the play and license screens act on key presses; every other screen acts on release in
     * keyReleased. During play a press picks one direction and clears the others, so holding two
     * keys follows the one pressed last.
     */
    protected final void keyPressed(final int n) {
          switch (this.state) {
               case 1: {
                    break;
               }
               case 2: {
                    break;
               }
               case 3: {
                    break;
               }
               case 4: {
                    switch (n) {
                         case -4:
                         case Canvas.KEY_NUM6: {
                              this.rightPressed = true;
                              this.upPressed = false;
                              this.leftPressed = false;
                              this.downPressed = false;
                              // After a long idle, hero.frame may hold a dance frame up to 7, out
                              // of range for the 4-column walking sheet, so it returns to the
                              // standing frame 2; zeroing idleTime stops the dance.
                              if (this.hero.idleTime >= 50) {
                                   this.hero.frame = 2;
                              }
                              this.hero.idleTime = 0;
                              break;
                         }
                         case -3:
                         case Canvas.KEY_NUM4: {
                              this.leftPressed = true;
                              this.rightPressed = false;
                              this.upPressed = false;
                              this.downPressed = false;
                              if (this.hero.idleTime >= 50) {
                                   this.hero.frame = 2;
                              }
                              this.hero.idleTime = 0;
                              break;
                         }
                         case -2:
                         case Canvas.KEY_NUM8: {
                              this.downPressed = true;
                              this.rightPressed = false;
                              this.leftPressed = false;
                              this.upPressed = false;
                              if (this.hero.idleTime >= 50) {
                                   this.hero.frame = 2;
                              }
                              this.hero.idleTime = 0;
                              break;
                         }
                         case -1:
                         case Canvas.KEY_NUM2: {
                              this.upPressed = true;
                              this.rightPressed = false;
                              this.leftPressed = false;
                              this.downPressed = false;
                              if (this.hero.idleTime >= 50) {
                                   this.hero.frame = 2;
                              }
                              this.hero.idleTime = 0;
                              break;
                         }
                         default: {
                              break;
                         }
                    }
                    break;
               }
               case 100: {
                    if (!this.licenseFailed) {
                         // -6 runs the license check with the same outcomes as the bottom-left
                         // tap; -7 stops the loop and ends the app.
                         if (n == -6) {
                              if (LicenseChecker.check(null, null)) {
                                   this.paidStatus = 0;
                                   this.licenseAccepted = true;
                                   this.state = 4;
                                   break;
                              }
                              this.licenseFailed = true;
                              break;
                         }
                         if (n == -7) {
                              this.running = false;
                              this.midlet.notifyDestroyed();
                         }
                         break;
                    }
                    if (n == -6) {
                         this.running = false;
                         this.midlet.notifyDestroyed();
                    }
                    break;
               }
          }
        }

    /**
     * Handles menu navigation and every state change made by keys. Codes -1 to -4 and the number
     * keys 2, 8, 4 and 6 are interchangeable directions, -5 and 5 select, and -6 and -7 are the
     * codes the bottom-left and bottom-right taps also send.
     */
    protected final void keyReleased(final int keyCode) {
          switch (this.state) {
               case 1: {
                    break;
               }
               case 2: {
                    // Navigation is frozen while a panel is open, so up and down do not move the
                    // hidden highlight.
                    if (this.menuActive) {
                         if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                              --this.menuSelection;
                              if (this.menuSelection < 0) {
                                   this.menuSelection = 6;
                              }
                         }
                         else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
                              ++this.menuSelection;
                              if (this.menuSelection > 6) {
                                   this.menuSelection = 0;
                              }
                         }
                    }
                    switch (this.menuSelection) {
                         case 0: {
                              // Start goes to the payment screen, which returns to the menu, while
                              // paidStatus is below 1, and to level select otherwise.
                              if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                   if (this.paidStatus < 1) {
                                        this.state = 13;
                                   }
                                   else {
                                        this.state = 3;
                                   }
                                   this.score = 0;
                                   this.frameCount = -1;
                                   // The new series starts at the highest unlocked level stored in
                                   // records[4]; a value below 1 gives level 20.
                                   this.level = (byte) this.records[4];
                                   if (this.level < 1) {
                                        this.level = 20;
                                   }
                              }
                              break;
                         }
                         case 1: {
                              // -7 closes the panel and re-enables navigation; -5 or 5 opens it
                              // and closes any other panel. The help, about and sound entries
                              // follow the same pattern.
                              if (keyCode == -7) {
                                   this.showRanking = false;
                                   this.state = 2;
                                   this.menuActive = true;
                                   break;
                              }
                              if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                   this.menuActive = false;
                                   this.showRanking = true;
                                   this.showHelp = false;
                                   this.showAbout = false;
                                   this.showSound = false;
                              }
                              break;
                         }
                         case 2: {
                              if (keyCode == -7) {
                                   this.showHelp = false;
                                   this.state = 2;
                                   this.menuActive = true;
                                   break;
                              }
                              if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                   this.menuActive = false;
                                   this.showHelp = true;
                                   this.showRanking = false;
                                   this.showAbout = false;
                                   this.showSound = false;
                              }
                              break;
                         }
                         case 3: {
                              if (keyCode == -7) {
                                   this.showAbout = false;
                                   this.state = 2;
                                   this.menuActive = true;
                              }
                              if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                   this.menuActive = false;
                                   this.showAbout = true;
                                   this.showRanking = false;
                                   this.showHelp = false;
                                   this.showSound = false;
                              }
                              break;
                         }
                         case 4: {
                              if (keyCode == -7) {
                                   this.showSound = false;
                                   this.state = 2;
                                   this.menuActive = true;
                                   break;
                              }
                              if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                   this.menuActive = false;
                                   this.showSound = true;
                                   this.showRanking = false;
                                   this.showHelp = false;
                                   this.showAbout = false;
                                   break;
                              }
                              // Left and right on the sound panel change the player's volume by 10
                              // within 0 to 100 and the marker step by 1 within 0 to 10.
                              if (this.menuSelection == 4 && keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
                                   TombGameCanvas.soundPlayer.volumeControl.setLevel((TombGameCanvas.soundPlayer.volumeControl.getLevel() - 10 < 0) ? 0 : (TombGameCanvas.soundPlayer.volumeControl.getLevel() - 10));
                                   if (this.volumeLevel > 0) {
                                        --this.volumeLevel;
                                   }
                                   else {
                                        this.volumeLevel = 0;
                                   }
                                   break;
                              }
                              if (this.menuSelection == 4 && keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
                                   TombGameCanvas.soundPlayer.volumeControl.setLevel((TombGameCanvas.soundPlayer.volumeControl.getLevel() + 10 > 100) ? 100 : (TombGameCanvas.soundPlayer.volumeControl.getLevel() + 10));
                                   if (this.volumeLevel < 10) {
                                        ++this.volumeLevel;
                                   }
                                   else {
                                        this.volumeLevel = 10;
                                   }
                                   break;
                              }
                              break;
                         }
                         case 5: {
                              // Exit folds the current score into the best scores, saves, drops
                              // the images and moves to state 14, whose loop pass calls
                              // AdHelper.show and then ends the app.
                              if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                   this.openRecordStore();
                                   this.updateHighScores();
                                   this.saveRecords();
                                   this.closeRecordStore();
                                   this.releaseImages();
                                   this.state = 14;
                              }
                              break;
                         }
                         case 6: {
                              // State 12 calls AdHelper.show and returns to the menu.
                              if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                   this.state = 12;
                              }
                              break;
                         }
                    }
                    break;
               }
               case 3: {
                    // -7 returns to the menu with its setup rerun (frameCount -1) and the
                    // highlight back on the first entry.
                    if (this.state == 3 && keyCode == -7) {
                         this.state = 2;
                         this.frameCount = -1;
                         this.menuSelection = 0;
                    }
                    else if (this.state == 3 && keyCode == -6) {
                         // random decoration row above the map, no two equal neighbours
                         this.skyTiles = new int[1][(this.levelInfo[0][2] << 5) / 59 + 1];
                         for (int i = 0; i < this.skyTiles[0].length; ++i) {
                              // (random.nextInt() >>> 1) is never negative, so % 3 gives 0 to 2
                              // and codes are 3 to 5; a code equal to its left neighbour is
                              // bumped, 3 to 4, 4 to 5 and 5 to 4.
                              int tile = (this.random.nextInt() >>> 1) % 3 + 3;
                              if (i > 0 && this.skyTiles[0][i - 1] == tile) {
                                   if (tile == 5) {
                                        --tile;
                                   }
                                   else {
                                        ++tile;
                                   }
                              }
                              this.skyTiles[0][i] = tile;
                         }
                         // map is sized from levelInfo here; the play screen's setup then fills it
                         // from map file 1 and sizes tiles the same way.
                         this.map = new int[this.levelInfo[0][3]][this.levelInfo[0][2]];
                         this.state = 4;
                         this.frameCount = -1;
                    }
                    else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
                         // Left and right pick a level between 1 and the highest unlocked,
                         // records[4], and reload levelInfo so the panel and the next start use
                         // that level's settings.
                         --this.level;
                         if (this.level < 1) {
                              this.level = 1;
                         }
                         this.loadMapData(this.levelInfo, 0);
                    }
                    else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
                         ++this.level;
                         if (this.level > (byte) this.records[4]) {
                              this.level = (byte) this.records[4];
                         }
                         this.loadMapData(this.levelInfo, 0);
                    }
                    break;
               }
               case 4: {
                    switch (keyCode) {
                         case -6: {
                              // -6 pauses the game; each direction release clears only its own
                              // flag.
                              this.state = 5;
                              break;
                         }
                         case -4:
                         case Canvas.KEY_NUM6: {
                              this.rightPressed = false;
                              break;
                         }
                         case -3:
                         case Canvas.KEY_NUM4: {
                              this.leftPressed = false;
                              break;
                         }
                         case -2:
                         case Canvas.KEY_NUM8: {
                              this.downPressed = false;
                              break;
                         }
                         case -1:
                         case Canvas.KEY_NUM2: {
                              this.upPressed = false;
                              break;
                         }
                    }
                    break;
               }
               case 5: {
                    switch (keyCode) {
                         case -6: {
                              break;
                         }
                         case -5:
                         case Canvas.KEY_NUM5: {
                              // Pause actions: 1 resumes play where it stopped, 2 opens the music
                              // prompt that returns here, 3 goes to level select, 4 to the main
                              // menu.
                              if (this.pauseSelection == 1) {
                                   this.state = 4;
                              }
                              else if (this.pauseSelection == 2) {
                                   this.state = 9;
                              }
                              else if (this.pauseSelection == 3) {
                                   this.state = 3;
                              }
                              else if (this.pauseSelection == 4) {
                                   this.state = 2;
                              }
                              break;
                         }
                         case -2:
                         case Canvas.KEY_NUM8: {
                              // Down and up clamp the pause highlight to rows 1 to 4.
                              ++this.pauseSelection;
                              if (this.pauseSelection > 4) {
                                   this.pauseSelection = 4;
                              }
                              break;
                         }
                         case -1:
                         case Canvas.KEY_NUM2: {
                              --this.pauseSelection;
                              if (this.pauseSelection < 1) {
                                   this.pauseSelection = 1;
                              }
                              break;
                         }
                    }
                    break;
               }
               case 6: {
                    // Keys are ignored for the first 23 frames of the result so the end animation
                    // and summary are seen. Clearing unlocks the next level, at most 25, stores it
                    // in records[4] and saves at once.
                    if (this.frameCount > 22) {
                         this.state = 3;
                         this.frameCount = -1;
                         if (this.level < 25) {
                              ++this.level;
                         }
                         if (this.records[4] < this.level) {
                              this.records[4] = this.level;
                         }
                         this.openRecordStore();
                         this.saveRecords();
                         this.closeRecordStore();
                    }
                    break;
               }
               case 7: {
                    // Failing returns to level select at the same level; deathTimer is zeroed so
                    // the next failure saves its score again.
                    if (this.frameCount > 22) {
                         this.state = 3;
                         this.frameCount = -1;
                         this.newRecord = false;
                         this.hero.deathTimer = 0;
                    }
                    break;
               }
               case 9: {
                    switch (keyCode) {
                         // -7 turns the music off and -6 on; both return to the pause panel.
                         case -7: {
                              TombGameCanvas.musicEnabled = false;
                              TombGameCanvas.soundPlayer.stop();
                              this.state = 5;
                              break;
                         }
                         case -6: {
                              TombGameCanvas.musicEnabled = true;
                              TombGameCanvas.soundPlayer.play();
                              this.state = 5;
                              break;
                         }
                    }
                    break;
               }
               case 10: {
                    // Startup prompt: either choice opens the menu, prepares the store and loads
                    // the saved records before updateHighScores, so the current score is compared
                    // with the saved values.
                    switch (keyCode) {
                         case -7: {
                              TombGameCanvas.musicEnabled = false;
                              TombGameCanvas.soundPlayer.stop();
                              this.state = 2;
                              this.frameCount = -1;
                              this.openRecordStore();
                              try {
                                   // first run: create the three score records and the two level records
                                   if (!this.recordStoreExists) {
                                        this.addRecord(0);
                                        this.addRecord(0);
                                        this.addRecord(0);
                                        this.addRecord(1);
                                        this.addRecord(1);
                                   }
                              }
                              catch (Exception ex) {}
                              this.loadRecords();
                              this.updateHighScores();
                              this.closeRecordStore();
                              break;
                         }
                         case -6: {
                              TombGameCanvas.musicEnabled = true;
                              TombGameCanvas.soundPlayer.play();
                              this.state = 2;
                              this.frameCount = -1;
                              this.openRecordStore();
                              try {
                                   if (!this.recordStoreExists) {
                                        this.addRecord(0);
                                        this.addRecord(0);
                                        this.addRecord(0);
                                        this.addRecord(1);
                                        this.addRecord(1);
                                   }
                              }
                              catch (Exception ex) {}
                              this.loadRecords();
                              this.updateHighScores();
                              this.closeRecordStore();
                              break;
                         }
                    }
                    break;
               }
          }
    }

    /**
     * The game loop: each pass handles one state, updating and drawing into the off-screen buffer,
     * then flushes it, counts the frame and sleeps the rest of the 66-millisecond budget. Changes
     * made by the key and pointer handlers take effect on the next pass; the loop ends once
     * running is false.
     */
    public final void run() {
        while (this.running) {
            this.frameStart = System.currentTimeMillis();
            // Cleared at the top of every pass; only the play case sets it again.
            TombGameCanvas.inGame = false;
            switch (this.state) {
                case 1: {
                    // frameCount at or below 0 marks a state's first pass; each such block loads
                    // that state's images and sets frameCount to 0.
                    if (this.frameCount <= 0) {
                        // Releasing first means the splash screen starts with every image
                        // reference dropped.
                        this.releaseImages();
                        this.loadImages();
                        this.frameCount = 0;
                    }
                    // Splash: the startup image for 24 frames, the logo until frame 50, then the
                    // startup music prompt (state 10).
                    if (this.frameCount <= 50) {
                        ++this.splashCounter;
                        if (this.splashCounter < 25) {
                            this.drawCheckerBackground();
                            this.graphics.drawImage(this.startupImage, TombGameCanvas.screenWidth / 2, TombGameCanvas.screenHeight / 2, 3);
                            break;
                        }
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                        this.drawCheckerBackground();
                        this.graphics.drawImage(this.logoImage, TombGameCanvas.screenWidth / 2, TombGameCanvas.screenHeight / 2, 3);
                        break;
                    }
                    if (this.frameCount > 50) {
                        this.state = 10;
                    }
                    break;
                }
                case 2: {
                    if (this.frameCount <= 0) {
                        this.loadImages();
                        // Menu setup: clouds are placed right to left from clouds[1], the hero is
                        // created here and reused by every level, whose setup resets its fields,
                        // and the current score is folded into the best scores and saved.
                        this.clouds[1] = new Cloud(-19, 120);
                        this.clouds[2] = new Cloud(this.clouds[1].x - 90, 105);
                        this.clouds[3] = new Cloud(this.clouds[1].x - 125, 104);
                        this.hero = new Hero(this.clouds[1].x - 35, 140 - this.girlImage.getHeight() / 4 + 2, 0, 1);
                        this.frameCount = 0;
                        this.openRecordStore();
                        this.updateHighScores();
                        this.saveRecords();
                        this.closeRecordStore();
                    }
                    // drawMenu paints the resting menu, and the highlight is drawn only after 18
                    // frames; until then start appears selected.
                    this.drawMenu();
                    this.splashCounter = 0;
                    this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    // Each case draws the selected entry's highlighted image and redraws the
                    // entries above it, replacing drawMenu's highlighted start with start2Image.
                    if (this.frameCount > 18) {
                        this.graphics.setColor(255, 255, 255);
                        switch (this.menuSelection) {
                            case 1:
                                this.graphics.drawImage(this.rankImage, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 90, 20);
                                this.graphics.drawImage(this.start2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 70, 20);
                                // Ranking panel: the three best scores from records, highest
                                // first, with their places 1 to 3.
                                if (this.showRanking) {
                                    this.graphics.setColor(0);
                                    this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                                    drawOutlinedString(this.graphics, "\u6392\u884c\u699c", 89, 40);
                                    for (int i = 0; i < 3; ++i) {
                                        drawOutlinedString(this.graphics, this.records[i] + " ", 164, 85 + i * 25);
                                    }
                                    for (int j = 1; j < 4; ++j) {
                                        drawOutlinedString(this.graphics, "\u540d\u6b21      " + j, 84, 60 + j * 25);
                                    }
                                    drawOutlinedString(this.graphics, "\u8fd4\u56de", TombGameCanvas.screenWidth - 50, 290);
                                }
                                break;
                            case 2:
                                this.graphics.drawImage(this.helpImage, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 110, 20);
                                this.graphics.drawImage(this.rank2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 90, 20);
                                this.graphics.drawImage(this.start2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 70, 20);
                                if (this.showHelp) {
                                    this.graphics.setColor(0);
                                    this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                                    // The help panel scrolls up 3 pixels a frame; the ten lines
                                    // span 200 pixels and restart below the screen once the first
                                    // passes -180.
                                    this.helpScrollY -= 3;
                                    if (this.helpScrollY < -180) {
                                        this.helpScrollY = TombGameCanvas.screenHeight;
                                    }
                                    for (int k = 0; k < 10; ++k) {
                                        drawOutlinedString(this.graphics, this.helpLines[k], TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth(this.helpLines[k]) / 2 - 1, this.helpScrollY + k * 20);
                                    }
                                    drawOutlinedString(this.graphics, "\u8fd4\u56de", TombGameCanvas.screenWidth - 50, 290);
                                }
                                break;
                            case 3:
                                this.graphics.drawImage(this.aboutImage, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 130, 20);
                                this.graphics.drawImage(this.help2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 110, 20);
                                this.graphics.drawImage(this.rank2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 90, 20);
                                this.graphics.drawImage(this.start2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 70, 20);
                                if (this.showAbout) {
                                    this.graphics.setColor(0);
                                    this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                                    // The about panel pins helpScrollY to 90, so help opened
                                    // afterwards starts scrolling from there.
                                    this.helpScrollY = 90;
                                    this.graphics.setColor(16777215);
                                    drawOutlinedString(this.graphics, "Example Game Studio", 10, this.helpScrollY);
                                    drawOutlinedString(this.graphics, "\u7535\u8bdd\uff1a000-00000000", TombGameCanvas.screenWidth / 2 - 76, this.helpScrollY + 30);
                                    drawOutlinedString(this.graphics, "Email\uff1acontact@studio.example", 10, this.helpScrollY + 60);
                                    drawOutlinedString(this.graphics, "\u8fd4\u56de", TombGameCanvas.screenWidth - 50, 290);
                                }
                                break;
                            case 4:
                                this.graphics.drawImage(this.soundImage, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 150, 20);
                                this.graphics.drawImage(this.about2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 130, 20);
                                this.graphics.drawImage(this.help2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 110, 20);
                                this.graphics.drawImage(this.rank2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 90, 20);
                                this.graphics.drawImage(this.start2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 70, 20);
                                // Sound panel: the speaker image, a line under it and a 5-pixel
                                // marker at volumeLevel * 6 along the line, e.g. step 5 at 30
                                // pixels.
                                if (this.showSound) {
                                    this.graphics.setColor(0);
                                    this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                                    this.graphics.setColor(16711680);
                                    this.graphics.setColor(16777215);
                                    this.graphics.setColor(255);
                                    this.graphics.drawImage(this.speakerImage, (TombGameCanvas.screenWidth >> 1) - (this.speakerImage.getWidth() >> 1), (TombGameCanvas.screenHeight >> 1) + 80, 0);
                                    this.graphics.setColor(255, 0, 0);
                                    this.graphics.drawLine((TombGameCanvas.screenWidth >> 1) - (this.speakerImage.getWidth() >> 1), (TombGameCanvas.screenHeight >> 1) + 80 + this.speakerImage.getHeight() + 10, (TombGameCanvas.screenWidth >> 1) + (this.speakerImage.getWidth() >> 1), (TombGameCanvas.screenHeight >> 1) + 80 + this.speakerImage.getHeight() + 10);
                                    this.graphics.setColor(0, 0, 255);
                                    this.graphics.fillRect((TombGameCanvas.screenWidth >> 1) - (this.speakerImage.getWidth() >> 1) + this.volumeLevel * 6, (TombGameCanvas.screenHeight >> 1) + 80 + this.speakerImage.getHeight() + 8, 5, 5);
                                    drawOutlinedString(this.graphics, "\u8fd4\u56de", TombGameCanvas.screenWidth - 50, 290);
                                }
                                break;
                            case 5:
                                this.graphics.drawImage(this.exitImage, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 170, 20);
                                this.graphics.drawImage(this.sound2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 150, 20);
                                this.graphics.drawImage(this.about2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 130, 20);
                                this.graphics.drawImage(this.help2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 110, 20);
                                this.graphics.drawImage(this.rank2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 90, 20);
                                this.graphics.drawImage(this.start2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 70, 20);
                                break;
                            case 6:
                                this.graphics.drawImage(this.communityImage, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 190, 20);
                                this.graphics.drawImage(this.exit2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 170, 20);
                                this.graphics.drawImage(this.sound2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 150, 20);
                                this.graphics.drawImage(this.about2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 130, 20);
                                this.graphics.drawImage(this.help2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 110, 20);
                                this.graphics.drawImage(this.rank2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 90, 20);
                                this.graphics.drawImage(this.start2Image, (TombGameCanvas.screenWidth >> 1) - 25, (TombGameCanvas.screenHeight >> 2) + 70, 20);
                                break;
                        }
                    }
                    break;
                }
                case 3: {
                    // Level select setup reads levelInfo for the current level from map file 0.
                    if (this.frameCount <= 0) {
                        this.loadImages();
                        this.loadMapData(this.levelInfo, 0);
                        this.frameCount = 0;
                    }
                    // The menu is painted and then covered by a full-screen fill in the current
                    // colour before the level panel is drawn.
                    this.drawMenu();
                    this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    this.drawFrame(this.game2Image, TombGameCanvas.screenWidth / 2 - this.game2Image.getWidth() / 2, 80, 1, 0, 1, 0);
                    this.drawFrame(this.title7Image, 62, 143, 2, 0, 1, 0);
                    this.drawFrame(this.title7Image, 168, 143, 2, 1, 1, 0);
                    this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    this.graphics.setColor(255, 255, 255);
                    this.graphics.drawImage(this.backImage, TombGameCanvas.screenWidth - 7, TombGameCanvas.screenHeight - 1, 40);
                    this.graphics.drawImage(this.beginImage, 2, TombGameCanvas.screenHeight - 20, 20);
                    // Levels below 10 get a leading zero, so level 7 shows as 07 / 25.
                    if (this.level / 10 < 1) {
                        drawOutlinedString(this.graphics, "0" + this.level, 102, 145);
                    }
                    else {
                        drawOutlinedString(this.graphics, String.valueOf(this.level), 102, 145);
                    }
                    drawOutlinedString(this.graphics, "/ 25", 120, 145);
                    break;
                }
                case 4: {
                    this.graphics.setColor(16777215);
                    this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    TombGameCanvas.inGame = true;
                    if (this.frameCount <= 0) {
                        // build the level from the map files
                        this.loadImages();
                        this.frameCount = 0;
                        // Start cell from levelInfo [6] and [7] in pixels; cameraY adds 32 for the
                        // skyline strip, which drawSkyline places at cameraY - 32.
                        this.hero.x = this.levelInfo[0][6] << 5;
                        this.hero.y = this.levelInfo[0][7] << 5;
                        this.cameraX = 0 - this.levelInfo[0][4];
                        this.cameraY = 0 - this.levelInfo[0][5] + 32;
                        // Every per-level hero field is reset here because the same Hero object
                        // serves all levels.
                        this.hero.frame = 2;
                        this.hero.teleportFrame = 0;
                        this.hero.deathType = 0;
                        this.hero.idleTime = 0;
                        this.hero.direction = 0;
                        this.hero.teleporting = false;
                        this.hero.moving = false;
                        this.hero.onPlatform = false;
                        this.hero.sliding = false;
                        this.hero.cleared = false;
                        this.hero.movingRight = false;
                        this.hero.movingLeft = false;
                        this.hero.movingDown = false;
                        this.hero.movingUp = false;
                        // Map file 1 fills map; its codes are then sorted: pickup codes also get
                        // an overlay, and tile codes move into tiles with floor (1) left in map.
                        this.loadMapData(this.map, 1);
                        this.pickups.removeAllElements();
                        this.tiles = new Tile[this.levelInfo[0][3]][this.levelInfo[0][2]];
                        for (int row = 0; row < this.map.length; ++row) {
                            for (int column = 0; column < this.map[0].length; ++column) {
                                // Overlay ranges are 12 to 19 in themes 1 and 4 and 11 to 17 in
                                // the others; the cell keeps its code, so the hazard test below
                                // still sees it.
                                if ((this.levelInfo[0][0] == 1 || this.levelInfo[0][0] == 4) && this.map[row][column] >= 12 && this.map[row][column] <= 19) {
                                    this.pickups.addElement(new Pickup(column, row, this.map[row][column]));
                                }
                                else if ((this.levelInfo[0][0] == 0 || this.levelInfo[0][0] == 2 || this.levelInfo[0][0] == 3 || this.levelInfo[0][0] == 5) && this.map[row][column] >= 11 && this.map[row][column] <= 17) {
                                    this.pickups.addElement(new Pickup(column, row, this.map[row][column]));
                                }
                                // Codes 100 to 112 give tile type code - 100, e.g. 105 gives 5;
                                // codes above 112 give type code / 10 - 100 and keep the full code
                                // for linking, e.g. 1093 gives type 9, which drawMap matches with
                                // gates whose code also ends in 3.
                                if (this.map[row][column] >= 100 && this.map[row][column] <= 112) {
                                    this.tiles[row][column] = new Tile(column << 5, row << 5, this.map[row][column] - 100, this.map[row][column]);
                                    this.map[row][column] = 1;
                                }
                                else if (this.map[row][column] > 112) {
                                    this.tiles[row][column] = new Tile(column << 5, row << 5, this.map[row][column] / 10 - 100, this.map[row][column]);
                                    this.map[row][column] = 1;
                                }
                            }
                        }
                        // Items, platforms and enemies come from files 2, 3 and 4 into arrays
                        // sized by levelInfo [1], [8] and [9]; cell positions become pixels by
                        // shifting left 5 (times 32).
                        this.itemData = new int[this.levelInfo[0][1]][3];
                        this.loadMapData(this.itemData, 2);
                        this.items = new Vector(this.levelInfo[0][1]);
                        for (int i = 0; i < this.itemData.length; ++i) {
                            this.items.addElement(new Projectile(this.itemData[i][0] << 5, this.itemData[i][1] << 5, this.itemData[i][2]));
                        }
                        this.platformData = new int[this.levelInfo[0][8]][6];
                        this.loadMapData(this.platformData, 3);
                        this.platforms = new Vector(this.levelInfo[0][8]);
                        for (int i = 0; i < this.platformData.length; ++i) {
                            // Columns 4 and 5 of a platform row, each 0 or 1, pick one of four
                            // flag combinations passed to Platform; other values add no platform.
                            if (this.platformData[i][4] == 0 && this.platformData[i][5] == 0) {
                                this.platforms.addElement(new Platform(this.platformData[i][0] << 5, this.platformData[i][1] << 5, this.platformData[i][2] << 5, this.platformData[i][3] << 5, true, false, true, false));
                            }
                            else if (this.platformData[i][4] == 0 && this.platformData[i][5] == 1) {
                                this.platforms.addElement(new Platform(this.platformData[i][0] << 5, this.platformData[i][1] << 5, this.platformData[i][2] << 5, this.platformData[i][3] << 5, true, false, false, true));
                            }
                            else if (this.platformData[i][4] == 1 && this.platformData[i][5] == 0) {
                                this.platforms.addElement(new Platform(this.platformData[i][0] << 5, this.platformData[i][1] << 5, this.platformData[i][2] << 5, this.platformData[i][3] << 5, false, true, true, false));
                            }
                            else if (this.platformData[i][4] == 1 && this.platformData[i][5] == 1) {
                                this.platforms.addElement(new Platform(this.platformData[i][0] << 5, this.platformData[i][1] << 5, this.platformData[i][2] << 5, this.platformData[i][3] << 5, false, true, false, true));
                            }
                        }
                        this.enemyData = new int[this.levelInfo[0][9]][4];
                        this.loadMapData(this.enemyData, 4);
                        this.enemies = new Vector(this.levelInfo[0][9]);
                        for (int i = 0; i < this.enemyData.length; ++i) {
                            this.enemies.addElement(new Enemy(this.enemyData[i][0] << 5, this.enemyData[i][1] << 5, this.enemyData[i][2], this.enemyData[i][3]));
                        }
                        this.rightPressed = false;
                        this.leftPressed = false;
                        this.downPressed = false;
                        this.upPressed = false;
                    }
                    // Order matters: enemies and the hero move first, drawMap then moves blocks,
                    // platforms and items and may carry or teleport the hero, and the hazard tests
                    // below see the result of all of them.
                    this.updateEnemies();
                    this.updateHero();
                    // The six themes share three tile sheets: 0 and 3 use the third, 1 and 4 the
                    // first (11 columns), 2 and 5 the second.
                    switch (this.levelInfo[0][0]) {
                        case 0: {
                            this.drawSkyline(this.map3TitleImage);
                            this.drawMap(this.map3Image, 10);
                            break;
                        }
                        case 1: {
                            this.drawSkyline(this.map1TitleImage);
                            this.drawMap(this.map1Image, 11);
                            break;
                        }
                        case 2: {
                            this.drawSkyline(this.map2TitleImage);
                            this.drawMap(this.map2Image, 10);
                            break;
                        }
                        case 3: {
                            this.drawSkyline(this.map3TitleImage);
                            this.drawMap(this.map3Image, 10);
                            break;
                        }
                        case 4: {
                            this.drawSkyline(this.map1TitleImage);
                            this.drawMap(this.map1Image, 11);
                            break;
                        }
                        case 5: {
                            this.drawSkyline(this.map2TitleImage);
                            this.drawMap(this.map2Image, 10);
                            break;
                        }
                    }
                    // Hazards are skipped while the hero stands on a platform, so platforms can
                    // carry it across deadly cells.
                    if (!this.hero.onPlatform && this.hero.deathType == 0) {
                        // hazards on the map
                    hazardCheck:
                        for (int row = 0; row < this.map.length; ++row) {
                            for (int column = 0; column < this.map[0].length; ++column) {
                                // A cell counts when its position lies less than 8 pixels above or
                                // 16 below the hero's y, and less than 12 pixels either side of
                                // its x.
                                if (this.hero.y - 8 < row << 5 && this.hero.y + 16 > row << 5 && this.hero.x - 12 < column << 5 && this.hero.x + 12 > column << 5) {
                                    // Map codes above 3 (above 4 in themes 2 and 5, where 4 is
                                    // ice) and below 30 kill; the death type, 1, 3 or 4 by theme,
                                    // chooses drawHero's animation.
                                    if ((this.levelInfo[0][0] == 1 || this.levelInfo[0][0] == 4) && this.map[row][column] > 3 && this.map[row][column] < 30) {
                                        this.hero.deathType = 1;
                                        break hazardCheck;
                                    }
                                    if ((this.levelInfo[0][0] == 5 || this.levelInfo[0][0] == 2) && this.map[row][column] > 4 && this.map[row][column] < 30) {
                                        this.hero.deathType = 3;
                                        break hazardCheck;
                                    }
                                    if ((this.levelInfo[0][0] == 0 || this.levelInfo[0][0] == 3) && this.map[row][column] > 3 && this.map[row][column] < 30) {
                                        this.hero.deathType = 4;
                                        break hazardCheck;
                                    }
                                }
                            }
                        }
                        // deadly traps
                    trapCheck:
                        for (int row = 0; row < this.tiles.length; ++row) {
                            for (int column = 0; column < this.tiles[0].length; ++column) {
                                // Deadly tiles: the toggle tile in its type 5 phase, a closed gate
                                // (7) and a collapsed tile (12); they kill with death type 2.
                                if (this.tiles[row][column] != null && this.hero.y - 12 < row << 5 && this.hero.y + 12 > row << 5 && this.hero.x - 12 < column << 5 && this.hero.x + 12 > column << 5 && (this.tiles[row][column].type == 5 || this.tiles[row][column].type == 7 || this.tiles[row][column].type == 12)) {
                                    this.hero.deathType = 2;
                                    break trapCheck;
                                }
                            }
                        }
                        for (int i = 0; i < this.enemies.size(); ++i) {
                            this.enemy = (Enemy) this.enemies.elementAt(i);
                            // An enemy within 16 pixels on both axes kills with death type 5.
                            if (this.hero.y - 16 < this.enemy.y && this.hero.y + 16 > this.enemy.y && this.hero.x - 16 < this.enemy.x && this.hero.x + 16 > this.enemy.x) {
                                this.hero.deathType = 5;
                                break;
                            }
                        }
                    }
                    // Death: the time is saved in elapsedTime, frameCount restarts so drawHero's
                    // death animation counts from 0, every movement flag is cleared, and the
                    // failed screen (7) follows.
                    if (this.hero.deathType != 0) {
                        this.hero.frame = 0;
                        this.hero.idleTime = 0;
                        this.state = 7;
                        this.elapsedTime = this.frameCount;
                        this.frameCount = 0;
                        this.rightPressed = false;
                        this.leftPressed = false;
                        this.downPressed = false;
                        this.upPressed = false;
                        this.hero.teleporting = false;
                        this.hero.moving = false;
                        this.hero.onPlatform = false;
                        this.hero.sliding = false;
                        this.hero.cleared = false;
                        this.hero.movingRight = false;
                        this.hero.movingLeft = false;
                        this.hero.movingDown = false;
                        this.hero.movingUp = false;
                    }
                    else if (this.map[this.hero.y / 32][this.hero.x / 32] == 0 && this.hero.y % 32 == 0 && this.hero.x % 32 == 0) {
                        // reached the exit door
                        this.hero.idleTime = 0;
                        this.state = 6;
                        this.elapsedTime = this.frameCount;
                        this.frameCount = 0;
                        this.rightPressed = false;
                        this.leftPressed = false;
                        this.downPressed = false;
                        this.upPressed = false;
                        this.hero.cleared = true;
                        this.hero.teleporting = false;
                        this.hero.moving = false;
                        this.hero.onPlatform = false;
                        this.hero.sliding = false;
                        this.hero.movingRight = false;
                        this.hero.movingLeft = false;
                        this.hero.movingDown = false;
                        this.hero.movingUp = false;
                        if (this.elapsedTime < 600) {
                            this.score += this.levelInfo[0][1] * 5 + (600 - this.elapsedTime) / 10;
                        }
                        else {
                            this.score += this.levelInfo[0][1] * 5;
                        }
                    }
                    this.drawEnemies();
                    this.drawHero();
                    // idleTime counts every play frame; past 300 drawHero switches to the dance.
                    ++this.hero.idleTime;
                    if (this.startTime == 0L) {
                        this.startTime = System.currentTimeMillis();
                    }
                    this.lastTime = System.currentTimeMillis();
                    break;
                }
                case 5: {
                    // Pause panel: nested rounded rectangles, the four entries 40 pixels apart,
                    // and the selected row painted over with a band, red text and the confirm
                    // image.
                    this.graphics.setClip(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    this.drawCheckerBackground();
                    this.graphics.drawRect(52, 44, TombGameCanvas.screenWidth - 99, TombGameCanvas.screenHeight - 99);
                    this.graphics.setColor(14843392);
                    this.graphics.fillRoundRect(53, 45, TombGameCanvas.screenWidth - 100, TombGameCanvas.screenHeight - 100, 20, 20);
                    this.graphics.setColor(16764303);
                    this.graphics.fillRoundRect(56, 48, TombGameCanvas.screenWidth - 100 - 6, TombGameCanvas.screenHeight - 100 - 6, 15, 15);
                    this.graphics.setColor(7104042);
                    this.graphics.fillRect(59, 51, TombGameCanvas.screenWidth - 100 - 12, TombGameCanvas.screenHeight - 100 - 12);
                    this.graphics.setColor(8814132);
                    this.graphics.fillRect(62, 54, TombGameCanvas.screenWidth - 100 - 18, TombGameCanvas.screenHeight - 100 - 18);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u7ee7\u7eed\u6e38\u620f") / 2, 80, 20);
                    this.graphics.drawString("\u58f0\u97f3\u8bbe\u7f6e", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u58f0\u97f3\u8bbe\u7f6e") / 2, 120, 20);
                    this.graphics.drawString("\u9009\u62e9\u5173\u5361", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u9009\u62e9\u5173\u5361") / 2, 160, 20);
                    this.graphics.drawString("\u56de\u4e3b\u83dc\u5355", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u56de\u4e3b\u83dc\u5355") / 2, 200, 20);
                    if (this.pauseSelection == 1) {
                        this.graphics.setColor(4933406);
                        this.graphics.fillRect(62, 73, this.getWidth() - 100 - 18, 30);
                        this.graphics.setColor(255, 0, 0);
                        this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u7ee7\u7eed\u6e38\u620f") / 2, 80, 20);
                        this.graphics.drawImage(this.confirmImage, 120, TombGameCanvas.screenHeight - 20, 17);
                        break;
                    }
                    if (this.pauseSelection == 2) {
                        this.graphics.setColor(4933406);
                        this.graphics.fillRect(62, 114, this.getWidth() - 100 - 18, 30);
                        this.graphics.setColor(255, 0, 0);
                        this.graphics.drawString("\u58f0\u97f3\u8bbe\u7f6e", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u58f0\u97f3\u8bbe\u7f6e") / 2, 120, 20);
                        this.graphics.drawImage(this.confirmImage, 120, TombGameCanvas.screenHeight - 20, 17);
                        break;
                    }
                    if (this.pauseSelection == 3) {
                        this.graphics.setColor(4933406);
                        this.graphics.fillRect(62, 154, this.getWidth() - 100 - 18, 30);
                        this.graphics.setColor(255, 0, 0);
                        this.graphics.drawString("\u9009\u62e9\u5173\u5361", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u9009\u62e9\u5173\u5361") / 2, 160, 20);
                        this.graphics.drawImage(this.confirmImage, 120, TombGameCanvas.screenHeight - 20, 17);
                        break;
                    }
                    if (this.pauseSelection == 4) {
                    	this.graphics.setColor(4933406);
                    	this.graphics.fillRect(62, 194, this.getWidth() - 100 - 18, 30);
                    	this.graphics.setColor(255, 0, 0);
                    	this.graphics.drawString("\u56de\u4e3b\u83dc\u5355", TombGameCanvas.screenWidth / 2 - this.graphics.getFont().stringWidth("\u56de\u4e3b\u83dc\u5355") / 2, 200, 20);
                    	this.graphics.drawImage(this.confirmImage, 120, TombGameCanvas.screenHeight - 20, 17);
                    }
                    break;
                }
                case 6: {
                    // Cleared screen: for the first 6 frames the level keeps drawing and moving,
                    // then the result summary replaces it.
                    if (this.frameCount <= 0) {
                        this.loadImages();
                        this.frameCount = 0;
                    }
                    if (this.frameCount < 6) {
                        switch (this.levelInfo[0][0]) {
                            case 0: {
                                this.drawSkyline(this.map3TitleImage);
                                this.drawMap(this.map3Image, 10);
                                break;
                            }
                            case 1: {
                                this.drawSkyline(this.map1TitleImage);
                                this.drawMap(this.map1Image, 11);
                                break;
                            }
                            case 2: {
                                this.drawSkyline(this.map2TitleImage);
                                this.drawMap(this.map2Image, 10);
                                break;
                            }
                            case 3: {
                                this.drawSkyline(this.map3TitleImage);
                                this.drawMap(this.map3Image, 10);
                                break;
                            }
                            case 4: {
                                this.drawSkyline(this.map1TitleImage);
                                this.drawMap(this.map1Image, 11);
                                break;
                            }
                            case 5: {
                                this.drawSkyline(this.map2TitleImage);
                                this.drawMap(this.map2Image, 10);
                                break;
                            }
                        }
                        this.drawEnemies();
                        this.drawHero();
                        break;
                    }
                    this.drawCheckerBackground();
                    this.drawResult(true, false);
                    break;
                }
                case 7: {
                    // deathTimer reaches 20 once per failure, since only keyReleased zeroes it, so
                    // the score is saved once: newRecord is set if it beats all three best scores,
                    // then the score is folded in, saved and zeroed.
                    ++this.hero.deathTimer;
                    if (this.hero.deathTimer == 20) {
                        if (this.score > this.records[0] && this.score > this.records[1] && this.score > this.records[2]) {
                            this.newRecord = true;
                        }
                        this.openRecordStore();
                        this.updateHighScores();
                        this.saveRecords();
                        this.closeRecordStore();
                        this.score = 0;
                    }
                    // The level keeps drawing for 20 frames so the death animation plays, then the
                    // summary appears.
                    if (this.frameCount < 20) {
                        switch (this.levelInfo[0][0]) {
                            case 0: {
                                this.drawSkyline(this.map3TitleImage);
                                this.drawMap(this.map3Image, 10);
                                break;
                            }
                            case 1: {
                                this.drawSkyline(this.map1TitleImage);
                                this.drawMap(this.map1Image, 11);
                                break;
                            }
                            case 2: {
                                this.drawSkyline(this.map2TitleImage);
                                this.drawMap(this.map2Image, 10);
                                break;
                            }
                            case 3: {
                                this.drawSkyline(this.map3TitleImage);
                                this.drawMap(this.map3Image, 10);
                                break;
                            }
                            case 4: {
                                this.drawSkyline(this.map1TitleImage);
                                this.drawMap(this.map1Image, 11);
                                break;
                            }
                            case 5: {
                                this.drawSkyline(this.map2TitleImage);
                                this.drawMap(this.map2Image, 10);
                                break;
                            }
                        }
                        this.drawEnemies();
                        this.drawHero();
                        break;
                    }
                    this.drawCheckerBackground();
                    this.drawResult(false, this.newRecord);
                    break;
                }
                case 9: {
                    // Music prompt reached from pause; keyReleased returns to the pause panel from
                    // here.
                    this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u662f\u5426\u5f00\u542f\u80cc\u666f\u97f3\u4e50\uff1f", TombGameCanvas.screenWidth / 2, TombGameCanvas.screenHeight / 3, 17);
                    this.graphics.drawString("\u5f00\u542f", 40, TombGameCanvas.screenHeight - 20, 40);
                    this.graphics.drawString("\u4e0d\u5f00", TombGameCanvas.screenWidth - 10, TombGameCanvas.screenHeight - 20, 40);
                    break;
                }
                // Startup music prompt; its keyReleased branch also prepares the record store
                // before opening the menu.
                case 10: {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, TombGameCanvas.screenWidth, TombGameCanvas.screenHeight);
                    this.graphics.setColor(16777215);
                    this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    this.graphics.drawString("\u662f\u5426\u5f00\u542f\u80cc\u666f\u97f3\u4e50\uff1f", TombGameCanvas.screenWidth / 2, TombGameCanvas.screenHeight / 3, 17);
                    this.graphics.drawString("\u5f00\u542f", 40, TombGameCanvas.screenHeight - 20, 40);
                    this.graphics.drawString("\u4e0d\u5f00", TombGameCanvas.screenWidth - 10, TombGameCanvas.screenHeight - 20, 40);
                    break;
                }
                case 12: {
                    // AdHelper.show receives the screen size and the -6 and -7 codes; afterwards
                    // the menu returns.
                    AdHelper.show(this.midlet, this, "YOUR_APP_ID", "[\u76d7\u5893\u91d1\u5b57\u5854]", "10", TombGameCanvas.screenWidth, TombGameCanvas.screenHeight, -6, -7);
                    this.state = 2;
                    break;
                }
                case 13: {
                    // PaymentHelper.pay returns whether payment went through; on success it is
                    // recorded with markPaid and paidStatus becomes 1, so start then leads to
                    // level select. Either way the menu returns.
                    final boolean paid = PaymentHelper.pay(this.midlet, this, "\u4e70\u76d7\u5893\u91d1\u5b57\u5854\uff0c\u9700\u8981600\u62c9\u5e01\uff086\u5143RMB\uff09\uff0c\u662f\u5426\u652f\u4ed8\uff1f", "YOUR_APP_ID", "1", "1", 600, false);
                    if (paid) {
                        PaymentHelper.markPaid("1", 0);
                    }
                    if (paid) {
                        this.paidStatus = 1;
                    }
                    this.state = 2;
                    break;
                }
                case 14: {
                    // Exit path: AdHelper.show, then the loop stops and the MIDlet is ended.
                    AdHelper.show(this.midlet, this, "YOUR_APP_ID", "[\u76d7\u5893\u91d1\u5b57\u5854]", "10", TombGameCanvas.screenWidth, TombGameCanvas.screenHeight, -6, -7);
                    this.running = false;
                    this.midlet.notifyDestroyed();
                    break;
                }
                case 100: {
                    // The license screen only sets colour and clip each pass; the key or tap
                    // handlers decide what happens next.
                    if (!this.licenseAccepted) {
                        this.graphics.setColor(16777215);
                        this.graphics.setClip(0, 0, 240, 320);
                    }
                    break;
                }
            }
            // helpScrollY restarts at 94 once it is at or below -460.
            if (this.helpScrollY <= -460) {
                this.helpScrollY = 94;
            }
            this.flushGraphics();
            // Past one million frames the counter restarts at 100, keeping it positive so no
            // state's first-pass setup reruns.
            ++this.frameCount;
            if (this.frameCount > 1000000) {
                this.frameCount = 100;
            }
            this.frameDuration = System.currentTimeMillis() - this.frameStart;
            try {
                // Sleeps the rest of the budget: 1000 / 15 = 66 ms, so a pass that took 20 ms
                // sleeps 46 ms; a pass longer than 66 ms does not sleep at all.
                if (1000 / this.framesPerSecond - this.frameDuration > 0L) {
                    Thread.sleep(1000 / this.framesPerSecond - this.frameDuration);
                }
            }
            catch (Exception ex) {}
        }
    }
    
    private void openRecordStore() {
        try {
            // Opening with createIfNecessary false succeeds only when the store already exists,
            // which sets recordStoreExists; otherwise a new empty store is created and
            // recordStoreExists keeps its value. If both opens fail, recordStore keeps its
            // previous reference.
            this.recordStore = RecordStore.openRecordStore("YLF", false);
            this.recordStoreExists = true;
        }
        catch (Exception ex2) {
            try {
                this.recordStore = RecordStore.openRecordStore("YLF", true);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Appends value as a 4-byte big-endian int from DataOutputStream.writeInt; a new store hands
     * out record IDs from 1 upward, so the five first-run calls create records 1 to 5 in the order
     * records is laid out.
     */
    private void addRecord(final int value) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(value);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            this.recordStore.addRecord(byteArray, 0, byteArray.length);
            dataOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads records 1 to 5 into records[0] to records[4]; the first failure ends the loop and
     * leaves the remaining entries as they were.
     */
    private void loadRecords() {
        try {
            for (int i = 1; i < this.records.length + 1; ++i) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(i)));
                this.records[i - 1] = dataInputStream.readInt();
                dataInputStream.close();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Overwrites records 1 to 5 with records[0] to records[4] as 4-byte ints; the first failure
     * ends the loop, so the later entries are not written.
     */
    private void saveRecords() {
        try {
            for (int i = 0; i < this.records.length; ++i) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(this.records[i]);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                this.recordStore.setRecord(i + 1, byteArray, 0, byteArray.length);
                dataOutputStream.close();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Errors on closing are ignored; the next openRecordStore replaces the reference.
     */
    private void closeRecordStore() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Inserts score into the three best scores, kept highest first: with {50, 30, 10}, 60 gives
     * {60, 50, 30}, 40 gives {50, 40, 30}, 20 gives {50, 30, 20} and 5 changes nothing. A score
     * equal to an entry goes below it, so 30 gives {50, 30, 30}.
     */
    private void updateHighScores() {
        if (this.score > this.records[0] && this.score > this.records[1] && this.score > this.records[2]) {
            this.records[2] = this.records[1];
            this.records[1] = this.records[0];
            this.records[0] = this.score;
        }
        else if (this.score > this.records[1]) {
            this.records[2] = this.records[1];
            this.records[1] = this.score;
        }
        else if (this.score > this.records[2]) {
            this.records[2] = this.score;
        }
    }
    
    /**
     * When the canvas is hidden, held direction flags are cleared because their key releases may
     * never arrive, and the music stops.
     */
    public final void hideNotify() {
        this.upPressed = false;
        this.downPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
        TombGameCanvas.soundPlayer.stop();
    }
    
    /**
     * On returning to the menu, level select, play or pause screen, the music restarts if it is
     * enabled, and a game that was in play moves to the pause panel (state 5).
     */
    public final void showNotify() {
        if (this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5) {
            if (TombGameCanvas.musicEnabled) {
                TombGameCanvas.soundPlayer.play();
            }
            if (TombGameCanvas.inGame) {
                this.state = 5;
                TombGameCanvas.inGame = false;
            }
        }
    }
}
