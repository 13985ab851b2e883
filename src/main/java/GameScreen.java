/*
 * Runs a small platform game on a full-screen canvas: update() advances the simulation by one tick
 * and paint() draws a frame, and both switch on an integer state (1 playing, 2 dying, 4 game over,
 * 5 level finished and counting the time bonus, 6 the level intro screen, 7 the closing scene).
 * The key handlers only set moveDir, verticalDir and actionPending, which update() reads and
 * clears. In play, hero.stage picks a handler for walking, jumping, climbing, turning on a ladder,
 * bouncing on a spring or riding the bridge. After that, platforms, the hero, level objects and
 * collisions are processed in that fixed order. Level layout and live objects are read from and
 * written to the static fields of Level. A game begins with startGame(), which shows the intro; a
 * jump press there makes advanceLevel() load the next level and enter play.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several image arrays, tileSize, the screen size and the input directions are static, so all
 * instances share them and the values set by the most recent constructor or key event win.
 */
public class GameScreen extends FullCanvas {

    /**
     * When the platform double buffers, this is null and paint draws straight to the screen
     * Graphics. Otherwise paint draws into this image and copies it to the screen with one
     * drawImage at the end.
     */
    private Image gamesurface = isDoubleBuffered() ? null : Image.createImage(getWidth(), getHeight());
    /**
     * Stays 0 until startGame. update has no branch for 0, so nothing moves, while paint still
     * draws a black screen with the HUD.
     */
    private int state = 0;
    private KingoKongo game;
    /**
     * Set from the canvas size in the constructor.
     */
    private static int screenWidth;
    private static int screenHeight;
    private Font font;
    
    public static Random random = new Random();
    private Image[] digitImages;
    private Image hostageImage;
    private Image keyImage;
    private Image lockImage;
    private Image cageImage;
    /**
     * Frame layout as paint uses it: 0 standing, 1 and 2 walking, 3 in the air, 4 and 5 climbing,
     * 6 turning on a ladder, 7 and 8 dying. Adding 9 gives the version for facing 1, so indices up
     * to 15 are read.
     */
    public static Image[] heroImages;
    private Image[] guardImages;
    public static Image[] birdImages;
    public static Image[] blueSparkImages;
    public static Image[] yellowSparkImages;
    public static Image[] greenSnakeImages;
    public static Image[] orangeSnakeImages;
    private Image[] coinImages;
    public static Image[] ropeMachineImages;
    private Image[] springImages;
    private Image levelText;
    private Image livesIcon;
    private Image timerIcon;
    private Image gameOverText;
    private Image congratsText;
    private Image finalScoreText;
    private Image finishedText;
    private Player hero;
    /**
     * Pixel size of one map cell, set to 10 in the constructor. Every conversion between tile
     * cells and pixels here multiplies or divides by it.
     */
    public static int tileSize;
    private int visibleColumns;
    private int visibleRows;
    /**
     * 1 after the LEFT game action, 2 after RIGHT, and 0 when either is released. It is set only
     * while state is 1.
     */
    public static int moveDir = 0;
    /**
     * 3 after UP, 4 after DOWN, and 0 when either is released. Climbing and the bridge read it as
     * up or down speed, and on the ground 3 starts a straight jump.
     */
    public static int verticalDir = 0;
    /**
     * Set by FIRE (in play only while the hero is in stage 1) and by queueAction outside play.
     * Each reader clears it once it acts, and moveHero also clears it on landing on a tile.
     */
    private boolean actionPending;
    
    public static Image[] tileImages;
    /**
     * Ticks spent in state 2. The life is taken once it passes 30, and paint blinks the two death
     * frames on it.
     */
    private int deathTimer;
    /**
     * Ticks of horizontal movement on the ground, wrapping to 0 after 200. Paint switches between
     * the two walk frames every 4 ticks.
     */
    private int walkFrame;
    /**
     * The same kind of counter for vertical movement on a ladder or the bridge.
     */
    private int climbFrame;
    /**
     * Ticks spent in stage 4. The turn finishes on the fourth tick, when the value has passed 2.
     */
    private int turnTimer;
    /**
     * Facing, 1 or 2, that the hero takes when a ladder turn finishes.
     */
    private int turnDir;
    /**
     * Ticks since the hero got onto a ladder or changed sides on it. updateClimbing ignores
     * sideways input until it exceeds 4.
     */
    private int stepCount;
    private int unusedCounter;
    /**
     * Tick counters of the two enemy spawners. Each one also times the culling of that spawner's
     * fallen objects.
     */
    private int spawnTimer1;
    private int spawnTimer2;
    /**
     * Cycles through 0, 1 and 2 in movePlatforms. Platforms move on the tick that resets it to 0.
     */
    private int tickCounter;
    /**
     * Ticks since the hero touched a spring tile and entered stage 5.
     */
    private int springPhase;
    /**
     * Paint calls since the last key pickup, used to blink the HUD key icon.
     */
    private int keyBlink;
    /**
     * Ticks waited after the time bonus has been counted down, before leaving state 5.
     */
    private int finishDelay;
    /**
     * X position of the walking hero on the intro screen.
     */
    private int scrollX;
    /**
     * While above zero, the exit guard is drawn with his second frame.
     */
    private int throwTimer;
    /**
     * Keys carried. A key is picked up only while this is 0, and each open lock uses one.
     */
    private int keysCollected;
    private int lives;
    /**
     * Index into springImages: 0 at rest, 1 right after the hero lands on a spring, and 2 from the
     * push until the bounce ends.
     */
    private int springFrame = 0;
    private int score;
    /**
     * Bonus points still to be moved into score in state 5, 10 per tick.
     */
    private int timeBonus;
    /**
     * Pixels trimmed from each side of the hero sprite when he is tested against tiles, platforms
     * and the map edge while off a ladder. The sprite may overlap a wall by this much.
     */
    private int hitInset = 9;
    /**
     * Pixels trimmed from one side of the sprite while climbing. It is also the inset used to test
     * whether the hero fits beside a ladder.
     */
    private int stepOffset = 10;
    /**
     * Height of the HUD strip at the top of the screen. The map's visible rows do not include it.
     */
    private int hudHeight = 15;
    /**
     * Y position of the cage that drops onto the exit of level index 5 while that level finishes.
     */
    private int cageY = 0;
    /**
     * Step counter of the 70-tick loop scripted for the hero in state 7.
     */
    private int endingFrame = 0;
    /**
     * Set when a level starts. The whole seconds elapsed at the level's end divide the time bonus.
     */
    private long startTime;
    /**
     * True only for the first state-5 tick, so the bonus is computed once.
     */
    private boolean timeBonusStarted;
    private boolean cageOpened = false;
    /**
     * Actors of the closing scene only. buildEnding creates them just before state 7 is entered,
     * and they are null until then.
     */
    private Enemy[] enemies;
    private BirdEnemy[] birds;

    /**
     * Picks a font by screen height: large at 160 px or more, medium from 100 to 159, small below
     * that. It then loads all images and sizes the hero from the first hero frame, so loadImages
     * must run first. The visible grid does not include the HUD: a 176 by 208 screen gives 17
     * columns and (208 - 15) / 10 = 19 rows.
     */
    public GameScreen(KingoKongo midlet) {
        this.game = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (screenHeight >= 160) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        } else if (screenHeight >= 100) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        } else {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        tileSize = 10;
        loadImages();
        hero = new Player();
        hero.width = heroImages[0].getWidth();
        hero.height = heroImages[0].getHeight();
        visibleColumns = screenWidth / tileSize;
        visibleRows = (screenHeight - hudHeight) / tileSize;
    }

    /**
     * Cuts sprite sheets into cells by drawing each sheet at a negative offset into a small
     * mutable image. All loads share one try block, so an IOException is only logged and leaves
     * the failing field and every later one unassigned.
     */
    private void loadImages() {
        try {
            Image digits = Image.createImage("/tileset/numbers.png");
            // Digit i is the 10 px cell at x = 10 * i. The score and lives displays index this
            // array with the numeric value of each character.
            digitImages = new Image[10];
            for (int i = 0; i < digitImages.length; i++) {
                digitImages[i] = Image.createImage(10, 10);
                digitImages[i].getGraphics().drawImage(digits, -i * 10, 0, Graphics.LEFT | Graphics.TOP);
            }
            hostageImage = Image.createImage("/cage/hostage.png");
            keyImage = Image.createImage("/cage/key.png");
            lockImage = Image.createImage("/cage/lock.png");
            cageImage = Image.createImage("/cage/cage.png");
            heroImages = new Image[ImagePaths.kingoFrames.length];
            for (int i = 0; i < ImagePaths.kingoFrames.length; i++) {
                heroImages[i] = Image.createImage(ImagePaths.kingoFrames[i]);
            }
            guardImages = new Image[ImagePaths.manFrames.length];
            for (int i = 0; i < ImagePaths.manFrames.length; i++) {
                guardImages[i] = Image.createImage(ImagePaths.manFrames[i]);
            }
            birdImages = new Image[ImagePaths.birdFrames.length];
            for (int i = 0; i < ImagePaths.birdFrames.length; i++) {
                birdImages[i] = Image.createImage(ImagePaths.birdFrames[i]);
            }
            blueSparkImages = new Image[ImagePaths.blueSparkFrames.length];
            for (int i = 0; i < ImagePaths.blueSparkFrames.length; i++) {
                blueSparkImages[i] = Image.createImage(ImagePaths.blueSparkFrames[i]);
            }
            yellowSparkImages = new Image[ImagePaths.yellowSparkFrames.length];
            for (int i = 0; i < ImagePaths.yellowSparkFrames.length; i++) {
                yellowSparkImages[i] = Image.createImage(ImagePaths.yellowSparkFrames[i]);
            }
            greenSnakeImages = new Image[ImagePaths.greenSnakeFrames.length];
            for (int i = 0; i < ImagePaths.greenSnakeFrames.length; i++) {
                greenSnakeImages[i] = Image.createImage(ImagePaths.greenSnakeFrames[i]);
            }
            orangeSnakeImages = new Image[ImagePaths.orangeSnakeFrames.length];
            for (int i = 0; i < ImagePaths.orangeSnakeFrames.length; i++) {
                orangeSnakeImages[i] = Image.createImage(ImagePaths.orangeSnakeFrames[i]);
            }
            coinImages = new Image[ImagePaths.fruitFrames.length];
            for (int i = 0; i < ImagePaths.fruitFrames.length; i++) {
                coinImages[i] = Image.createImage(ImagePaths.fruitFrames[i]);
            }
            ropeMachineImages = new Image[ImagePaths.ropeMachineFrames.length];
            for (int i = 0; i < ImagePaths.ropeMachineFrames.length; i++) {
                ropeMachineImages[i] = Image.createImage(ImagePaths.ropeMachineFrames[i]);
            }
            springImages = new Image[ImagePaths.springFrames.length];
            for (int i = 0; i < ImagePaths.springFrames.length; i++) {
                springImages[i] = Image.createImage(ImagePaths.springFrames[i]);
            }
            Image levelTiles = Image.createImage("/tileset/tileset_levels.png");
            // The three rows of the tile sheet give indices 0 to 12, 13 to 26 and 27 to 32, which
            // fills all 33 entries. Level.tileFrameMap maps tile codes onto these indices.
            tileImages = new Image[33];
            for (int i = 0; i < 13; i++) {
                tileImages[i] = Image.createImage(tileSize, tileSize);
                tileImages[i].getGraphics().drawImage(levelTiles, -(tileSize * i), 0, Graphics.LEFT | Graphics.TOP);
            }
            for (int i = 0; i < 14; i++) {
                tileImages[13 + i] = Image.createImage(tileSize, tileSize);
                tileImages[13 + i].getGraphics().drawImage(levelTiles, -(tileSize * i), -tileSize, Graphics.LEFT | Graphics.TOP);
            }
            int i;
            for (i = 0; i < 6; i++) {
                tileImages[27 + i] = Image.createImage(tileSize, tileSize);
                tileImages[27 + i].getGraphics().drawImage(levelTiles, -(tileSize * i), -(2 * tileSize), Graphics.LEFT | Graphics.TOP);
            }
            // The HUD icons come from further along the sheet's third row: 20 px from x = 60 for
            // lives, and 40 px from x = 100 for the timer.
            livesIcon = Image.createImage(20, tileSize);
            livesIcon.getGraphics().drawImage(levelTiles, -60, -(2 * tileSize), Graphics.LEFT | Graphics.TOP);
            timerIcon = Image.createImage(40, tileSize);
            timerIcon.getGraphics().drawImage(levelTiles, -100, -(2 * tileSize), Graphics.LEFT | Graphics.TOP);
            levelText = Image.createImage("/text/level.png");
            gameOverText = Image.createImage("/text/game_over.png");
            congratsText = Image.createImage("/text/kongratz.png");
            finishedText = Image.createImage("/text/finished.png");
            finalScoreText = Image.createImage("/text/final_score.png");
        } catch (IOException error) {
            KingoKongo.log("GameScreen: failed to create image");
        }
    }
    
    /**
     * Advances one tick of the current state. In play, the stage handler runs first and sets the
     * speeds, then platforms move and moveHero resolves movement against tiles and platforms.
     * Objects are updated and collisions checked only if the hero is still inside the map; leaving
     * the map starts the death state instead.
     */
    public void update() {
        if (state == 1) {
            // Spring bounce: on the third tick the hero is lifted 2 px and given an upward impulse
            // of -3, with the compressed frame shown. On the seventh tick he returns to flight and
            // the spring frame resets.
            if (hero.stage == 5) {
                springPhase += 1;
                if (springPhase == 7) {
                    hero.stage = 2;
                    springFrame = 0;
                } else if (springPhase == 3) {
                    springFrame = 2;
                    hero.posY -= 2;  // up 2 px
                    hero.impulse -= 3;
                }
            } else if (hero.stage == 3) {    // on ladder
                updateClimbing();
            } else if (hero.stage == 4) {    // turning on ladder
                // The hero stays in place while turning. The new facing and a column-aligned posX
                // are set only once turnTimer passes 2, and stepCount restarts so that sideways
                // input waits again.
                hero.speedY = 0;
                if (turnTimer > 2) {
                    if (turnDir == 1) {
                        hero.facing = 1;
                    } else {
                        hero.facing = 2;
                    }
                    hero.stage = 3;
                    stepCount = 0;
                    hero.posX = hero.x * tileSize;
                    turnTimer = 0;
                } else {
                    turnTimer += 1;
                }
            } else if (hero.stage == 6) {    // riding the bridge
                // Vertical input on the bridge works as on a ladder: 2 px up or 4 px down per
                // tick. speedX keeps the -1 set when the bridge was caught, so the hero drifts
                // left.
                if (verticalDir == 3) {
                    hero.speedY = -2;
                } else if (verticalDir == 4) {
                    hero.speedY = 4;
                } else {
                    hero.speedY = 0;
                }
                if (hero.speedY != 0) {
                    climbFrame += 1;
                    if (climbFrame > 200) {
                        climbFrame = 0;
                    }
                } else {
                    climbFrame = 0;
                }
                Bridge bridge = Level.bridge;
                // Leaving the bridge's box drops the hero airborne. Example with tileSize 10,
                // column 4, length 6 and row 8: he stays on while posX is 41 to 99 and posY is 78
                // to 99.
                if (!(hero.posX > bridge.column * tileSize && hero.posX < (bridge.column + bridge.length) * tileSize 
                    && hero.posY < (bridge.row + 2) * tileSize && hero.posY > bridge.row * tileSize - 3)) {
                    hero.stage = 1;
                    hero.onGround = false;
                }
            } else if (hero.stage == 2) {  // flying
                updateJumping();
            } else if (hero.stage == 1) {  // on ground
                updateGrounded();
            }
            movePlatforms();
            moveHero();
            // The sides allow hitInset pixels of overhang. Example with a 30-column map: death
            // when posX < -9, when posX - 9 + width > 300, or when the sprite goes above row 0 or
            // below the last row.
            if (hero.posX + hitInset < 0 || hero.posX - hitInset + hero.width > Level.levelWidth * tileSize 
                || hero.posY < 0 || hero.posY + hero.height > Level.levelHeight * tileSize) {
                setState(2);
            } else {
                updateObjects ();
                checkCollisions ();
            }
        } else if (state == 5) {
            // On the first tick the bonus is 30000 divided by the whole seconds played. Example:
            // 60 s gives 500, moved into score 10 per tick over 50 ticks. With 7 s it is 4285, and
            // the last step leaves -5, so score gains 4290.
            if (timeBonusStarted) {
                timeBonusStarted = false;
                int elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000L);
                KingoKongo.log("time_used: " + elapsedSeconds);
                timeBonus = 30000 / elapsedSeconds;
                KingoKongo.log("scoreaddon: " + timeBonus);
                // On level index 5 the cage starts fully above the map, with its bottom edge at y
                // = -3.
                if (Level.levelIndex == 5) {
                    cageY = -3 - cageImage.getHeight();
                }
            }
            // The cage drops 2 px per tick until it reaches two rows above the exit row. Only then
            // does cageOpened switch the guard's frame and the bonus count begin.
            if (Level.levelIndex == 5 && cageY < (Level.exitRow - 2) * tileSize) {
                cageY += 2;
            } else {
                if (Level.levelIndex == 5 && !cageOpened) {
                    cageOpened = true;
                }
                if (timeBonus > 0) {
                    score += 10;
                    timeBonus -= 10;
                } else if (finishDelay > 20) {
                    finishDelay = 0;
                    if (Level.levelIndex == 5) {
                        buildEnding();
                        setState(7);
                    } else {
                        setState(6);
                    }
                } else {
                    finishDelay += 1;
                }
            }
        } else if (state == 6) {   // level text screen
            // The walker wraps to x = -20 once he is 40 px past the right edge.
            scrollX += 1;
            if (scrollX > screenWidth + 40) {
                scrollX = -20;
            }
            if (actionPending) {
                actionPending = false;
                scrollX = 0;
                advanceLevel();
            }
        } else if (state == 2) {    // died
            deathTimer += 1;
            // After 31 ticks of death animation a life is lost. At 0 lives the game ends;
            // otherwise the level restarts from its start cell.
            if (deathTimer > 30) {
                deathTimer = 0;
                lives -= 1;
                if (lives == 0) {
                    setState(4);
                } else {
                    resetLevel();
                    setState(1);
                }
            }
        } else if (state == 4) {    // game over
            // Waits for a jump press, then passes the final score to game.endGame.
            if (actionPending) {
                actionPending = false;
                game.endGame(score);
            }
        } else if (state == 7) {    // ending
            // The closing scene keeps animating in the same tick even after endGame has been
            // called.
            if (actionPending) {
                actionPending = false;
                game.endGame(score);
            }
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].update();
            }
            for (int i = 0; i < birds.length; i++) {
                birds[i].update();
            }
            // Scripted loop: walk left from step 0, jump at 10, walk right from 35, jump at 45. At
            // 69 the counter is set to -1, so the increment below restarts it at 0, which makes a
            // 70-tick cycle.
            if (endingFrame == 0) {
                hero.speedX = -1;
                hero.facing = 1;
            } else if (endingFrame == 10) {
                hero.impulse = -4;
                hero.stage = 2;
            } else if (endingFrame == 35) {
                hero.speedX = 1;
                hero.facing = 2;
            } else if (endingFrame == 45) {
                hero.impulse = -4;
                hero.stage = 2;
            } else if (endingFrame == 69) {
                endingFrame = -1;
            }
            endingFrame += 1;
            if (hero.speedX != 0) {
                hero.posX += hero.speedX;
            }
            // Same impulse decay as in moveHero, plus 1 px of gravity per tick. There are no tile
            // tests here, only the floor clamp below.
            if (hero.impulse < 0) {
                hero.speedY += hero.impulse;
                hero.impulse += 1;
            } else if (hero.impulse > 0) {
                hero.speedY += hero.impulse;
                hero.impulse -= 1;
            }
            hero.speedY += 1;
            if (hero.speedY != 0) {
                hero.posY += hero.speedY;
                // The floor is (screenHeight / tileSize - 3) rows down, the same row buildEnding
                // places the hero on. Landing there clears the motion.
                if (hero.posY > (screenHeight / tileSize - 3) * tileSize) {
                    hero.posY = (screenHeight / tileSize - 3) * tileSize;
                    hero.speedY = 0;
                    hero.impulse = 0;
                    hero.stage = 1;
                }
            }
        }
    }

    /**
     * Air control: gravity adds 1 to speedY, and LEFT or RIGHT changes speedX by 1 toward -2 or 2.
     * With no input, speedX is kept. The hero may then grab a ladder or the bridge, and either one
     * ends the jump at once.
     */
    private void updateJumping() {
        hero.speedY += 1;
        if (moveDir == 1) {
            if (hero.speedX > -2) {
                hero.speedX -= 1;
            }
            hero.facing = 1;
        } else if (moveDir == 2) {
            if (hero.speedX < 2) {
                hero.speedX += 1;
            }
            hero.facing = 2;
        }
        // A ladder is grabbed only if the hero, placed at his current column with one side trimmed
        // by stepOffset, would not overlap a solid tile.
        if (isOnLadder()) {
            int[] hit = null;
            if (hero.facing == 1) {
                hit = findBlockedTile(hero, hero.x * tileSize, hero.posY, 0, stepOffset);
            } else {
                hit = findBlockedTile(hero, hero.x * tileSize, hero.posY, stepOffset, 0);
            }
            if (hit == null) {
                hero.stage = 3;
                stepCount = 0;
                hero.impulse = 0;
                hero.speedX = 0;
                hero.speedY = 0;
                hero.posX = hero.x * tileSize;
                return;
            }
        }
        // The bridge can be caught at points every 2 tiles. probeX is 3 px into the sprite from
        // its left edge, or 2 tiles plus 3 px when facing 2.
        if (Level.bridge != null) {
            Bridge bridge = Level.bridge;
            int probeX = -1;
            int period = 2 * tileSize;
            if (hero.facing == 2) {
                probeX = hero.posX + 2 * tileSize + 3;
            } else if (hero.facing == 1) {
                probeX = hero.posX + 3;
            }
            if (probeX > bridge.column * tileSize && probeX < (bridge.column + bridge.length - 1) * tileSize 
                && hero.posY < (bridge.row + 2) * tileSize && hero.posY > bridge.row * tileSize) {
                // The probe's offset from column + 1 is reduced modulo the period, bridge.phase is
                // subtracted, and the result is folded into -15..15. Example with column 3, probeX
                // 87 and phase 5: offset 47, remainder 7, error 2, so the hero is caught and moved
                // 2 px left.
                int offsetFromColumn = probeX - (bridge.column + 1) * tileSize;
                int phaseError = offsetFromColumn - offsetFromColumn / period * period - bridge.phase;
                if (phaseError > period - 5) {
                    phaseError -= period;
                } else if (phaseError < -period + 5) {
                    phaseError += period;
                }
                if (phaseError > -5 && phaseError < 5) {
                    // Catching the bridge stops vertical motion and sets speedX to -1. Stage 6
                    // never changes speedX, so the hero moves left 1 px per tick while hanging.
                    hero.stage = 6;
                    hero.posX -= phaseError;
                    hero.impulse = 0;
                    hero.speedY = 0;
                    hero.climbTimer = 0;
                    hero.speedX = -1;
                    return;
                }
            }
        }
    }

    /**
     * Ground input: speedX steps by 1 toward -2 or 2, and drops to 0 at once when no direction is
     * held. Gravity still builds up in speedY every tick until moveHero zeroes it on contact,
     * which is how walking off an edge starts a fall.
     */
    private void updateGrounded() {
        hero.speedY += 1;
        if (moveDir == 1) {
            if (hero.speedX > -2) {
                hero.speedX -= 1;
            }
            hero.facing = 1;
        } else if (moveDir == 2) {
            if (hero.speedX < 2) {
                hero.speedX += 1;
            }
            hero.facing = 2;
        } else {
            hero.speedX = 0;
        }
        // UP jumps straight up, keeping the current speedX. FIRE jumps with full speed 2 in the
        // facing direction. Both need onGround, which moveHero sets on landing.
        if (hero.onGround && verticalDir == 3) {
            hero.stage = 2;
            hero.impulse = -3;
            return;
        }
        if (hero.onGround && actionPending) {
            actionPending = false;
            hero.stage = 2;
            hero.impulse = -3;
            if (hero.facing == 2) {
                hero.speedX = 2;
            } else {
                hero.speedX = -2;
            }
            return;
        }
        if (hero.speedX != 0) {
            walkFrame += 1;
            if (walkFrame > 200) {
                walkFrame = 0;
            }
        } else {
            walkFrame = 0;
        }
        // Walking past a ladder mounts it, using the same fit test as in updateJumping.
        if (isOnLadder()) {
            int[] hit = null;
            if (hero.facing == 1) {
                hit = findBlockedTile(hero, hero.x * tileSize, hero.posY, 0, stepOffset);
            } else {
                hit = findBlockedTile(hero, hero.x * tileSize, hero.posY, stepOffset, 0);
            }
            if (hit == null) {
                hero.stage = 3;
                stepCount = 0;
                hero.speedY = 0;
                hero.impulse = 0;
                hero.speedX = 0;
                hero.posX = hero.x * tileSize;
                return;
            }
        }
    }

    /**
     * Climb speed comes from verticalDir: 3 moves 2 px up and 4 moves 4 px down per tick. Sideways
     * input is ignored until stepCount has counted past 4 ticks on the ladder.
     */
    private void updateClimbing() {
        if (verticalDir == 3) {
            hero.speedY = -2;
        } else if (verticalDir == 4) {
            hero.speedY = 4;
        } else {
            hero.speedY = 0;
        }
        // Facing 1 means the ladder is in the hero's column x, and facing 2 that it is in column x
        // + 2, as isOnLadder tests.
        if (stepCount > 4) {
            if (moveDir == 1) {
                // Pressing toward the ladder's side swings the hero 2 tiles across, to the other
                // side of the same ladder. Setting stepCount to 3 means the next sideways input
                // counts on the third tick after.
                if (hero.facing == 1) {
                    int newX = hero.posX - 2 * tileSize;
                    if (newX / tileSize >= 0 && findBlockedTile(hero, newX, hero.posY, stepOffset, 0) == null) {
                        stepCount = 3;
                        hero.facing = 2;
                        hero.posX = newX;
                        hero.x = newX / tileSize;
                    }
                } else if (Level.tiles[hero.y][hero.x] >= 40 && Level.tiles[hero.y][hero.x] <= 49) {
                    if (findBlockedTile(hero, hero.posX, hero.posY, 0, stepOffset) == null) {
                        hero.stage = 4;
                        turnDir = 1;
                        return;
                    }
                } else if (findBlockedTile(hero, hero.posX, hero.posY, hitInset, hitInset) == null) {
                    hero.stage = 1;
                    hero.speedX = -2;
                    hero.facing = 1;
                    hero.onGround = false;
                    return;
                }
            } else if (moveDir == 2) {
                if (hero.facing == 2) {
                    int newX = hero.posX + 2 * tileSize;
                    // The bound keeps column newX / tileSize + 2, the ladder's column after the
                    // swing, inside the map.
                    if (newX / tileSize < Level.levelWidth - 2 && findBlockedTile(hero, newX, hero.posY, 0, stepOffset) == null) {
                        stepCount = 3;
                        hero.facing = 1;
                        hero.posX = newX;
                        hero.x = newX / tileSize;
                    }
                } else if (Level.tiles[hero.y][hero.x + 2] >= 40 && Level.tiles[hero.y][hero.x + 2] <= 49) {
                    if (findBlockedTile(hero, hero.posX, hero.posY, stepOffset, 0) == null) {
                        hero.stage = 4;
                        turnDir = 2;
                        return;
                    }
                } else if (findBlockedTile(hero, hero.posX, hero.posY, hitInset, hitInset) == null) {
                    hero.stage = 1;
                    hero.speedX = 2;
                    hero.facing = 2;
                    hero.onGround = false;
                    return;
                }
            }
        } else {
            stepCount += 1;
        }
        if (hero.speedY != 0) {
            climbFrame += 1;
            if (climbFrame > 200) {
                climbFrame = 0;
            }
        } else {
            climbFrame = 0;
        }
        // The hero leaves the ladder when the tile 2 px below his top, in the ladder column, is
        // not 40 to 45. Codes 46 to 49 count for mounting and turning but not here. He is pushed 5
        // px away and falls. Example: posY 57 tests row 5.
        int groundRow = (hero.posY + 2) / tileSize;
        if (hero.facing == 2 && (Level.tiles[groundRow][hero.x + 2] < 40 || Level.tiles[groundRow][hero.x + 2] > 45)) {
            hero.posX += 5;
            hero.stage = 1;
            hero.onGround = false;
        } else if (hero.facing == 1 && (Level.tiles[groundRow][hero.x] < 40 || Level.tiles[groundRow][hero.x] > 45)) {
            hero.posX -= 5;
            hero.stage = 1;
            hero.onGround = false;
        }
    }

    /**
     * The death checks come first and return at once, so a fatal tick never opens locks or
     * collects keys or coins. Reaching row levelHeight - 3 is fatal by itself.
     */
    private void checkCollisions() {
        if (hero.y == Level.levelHeight - 3) {
            deathTimer = 0;
            setState(2);
            return;
        }
        if (Level.walls != null) {
            for (int i = 0; i < Level.walls.length; i++) {
                if (hitsHazard(Level.walls[i])) {
                    deathTimer = 0;
                    setState(2);
                    return;
                }
            }
        }
        for (int i = 0; i < Level.objects.size; i++) {
            if (Level.objects.items[i].collidesWith(hero)) {
                deathTimer = 0;
                setState(2);
                return;
            }
        }
        // Pickup box: 5 px in from each side, 2 px below the top and 5 px above the bottom. On a
        // ladder, a further 5 px comes off the side away from the ladder.
        int hitLeft = hero.posX + 5;
        int hitRight = hero.posX + hero.width - 5;
        int hitTop = hero.posY + 2;
        int hitBottom = hero.posY + hero.height - 5;
        if (hero.stage == 3) {
            if (hero.facing == 2) {
                hitLeft += 5;
            } else {
                hitRight -= 5;
            }
        }
        if (Level.locks != null) {
            // Each lock is {column, row, closed flag}. A closed lock touched while a key is
            // carried opens and uses up that key.
            for (int i = 0; i < Level.locks.length; i++) {
                int[] lock = Level.locks[i];
                int lockX = lock[0] * tileSize;
                int lockY = lock[1] * tileSize;
                if (lock[2] == 1 && hitLeft < lockX + tileSize && hitRight > lockX && hitTop < lockY + tileSize 
                    && hitBottom > lockY && keysCollected > 0) {
                    lock[2] = 0;
                    keysCollected -= 1;
                    // allOpen stays 1 only when no lock is still closed. Opening the last lock
                    // finishes the level.
                    int allOpen = 1;
                    for (int j = 0; j < Level.locks.length; j++) {
                        if (Level.locks[j][2] == 1) {
                            allOpen = 0;
                        }
                    }
                    if (allOpen != 0) {
                        setState(5);
                        timeBonusStarted = true;
                        return;
                    }
                }
            }
        }
        // Keys are {column, row, present flag} and are taken only with empty hands, one per tick
        // because of the break. On a level without locks, touching a key ends the level directly
        // and the key stays drawn.
        if ((Level.locks == null || keysCollected == 0) && Level.keys != null) {
            for (int i = 0; i < Level.keys.length; i++) {
                int[] key = Level.keys[i];
                int keyX = key[0] * tileSize;
                int keyY = key[1] * tileSize;
                if (key[2] == 1 && hitLeft < keyX + tileSize && hitRight > keyX && hitTop < keyY + tileSize && hitBottom > keyY) {
                    if (Level.locks == null) {
                        setState(5);
                        timeBonusStarted = true;
                        return;
                    }
                    key[2] = 0;
                    keysCollected += 1;
                    keyBlink = 0;
                    break;
                }
            }
        }
        int[] coin;
        // Coins are {kind, status, x px, y px}. Status 0 means resting, 1 falling (moved by
        // updateObjects) and -1 gone. Touching a resting coin knocks it loose for 50 points, plus
        // a life when kind is 0; kind also picks its image.
        if (Level.coins != null) {
            for (int i = 0; i < Level.coins.length; i++) {
                coin = Level.coins[i];
                if (coin[1] == 0) {
                    int coinLeft = hero.posX;
                    int coinRight = hero.posX + hero.width;
                    if (hero.stage == 3) {
                        if (hero.facing == 1) {
                            coinRight -= stepOffset;
                        } else {
                            coinLeft += stepOffset;
                        }
                    }
                    // The test uses a 2 px margin horizontally and the full sprite height
                    // vertically. On a ladder, facing 1 trims the right edge and facing 2 the
                    // left.
                    if (coinLeft + 2 < coin[2] + tileSize && coinRight - 2 > coin[2] && hero.posY < coin[3] + tileSize 
                        && hero.posY + hero.height > coin[3]) {
                        coin[1] = 1;
                        if (coin[0] == 0) {
                            lives += 1;
                        }
                        score += 50;
                    }
                }
            }
        }
    }

    /**
     * Moves every platform on one tick in three: tickCounter goes 0, 1, 2, and the move happens on
     * the call that finds 2 and resets it.
     */
    private void movePlatforms() {
        if (tickCounter > 1) {
            tickCounter = 0;
            if (Level.platforms != null) {
                for (int i = 0; i < Level.platforms.length; i++) {
                    Level.platforms[i].move();
                }
            }
        } else {
            tickCounter += 1;
        }
    }

    private void updateObjects() {
        int i;
        if (throwTimer > 0) {
            throwTimer -= 1;
        }
        // Every live object updates before any spawning or culling.
        for (i = 0; i < Level.objects.size; i++) {
            Level.objects.items[i].update();
        }
        Sprite sprite;
        if (Level.spawnLeft) {
            // Every fifth spawner tick, objects with state 1 that have fallen more than 5 px below
            // the map are removed. Stepping i back makes the loop check the same index again after
            // a removal.
            if (spawnTimer1 % 5 == 0) {
                for (i = 0; i < Level.objects.size; i++) {
                    sprite = Level.objects.items[i];
                    if (sprite.state == 1 && sprite.posY > Level.levelHeight * tileSize + 5) {
                        Level.objects.remove(sprite);
                        i -= 1;
                    }
                }
            }
            // Spawns every 102 ticks. throwTimer makes paint show the guard's second frame for the
            // next 5 ticks.
            if (spawnTimer1 > 100) {
                spawnTimer1 = 0;
                Level.objects.add(new Enemy(2, Level.spawnCol1, Level.spawnRow1, 0, 1, null));
                throwTimer = 5;
            } else {
                spawnTimer1 += 1;
            }
        }
        if (Level.spawnRight) {
            if (spawnTimer2 % 5 == 0) {
                for (i = 0; i < Level.objects.size; i++) {
                    sprite = Level.objects.items[i];
                    // The second spawner's objects, with state 2, are culled once their top comes
                    // within 5 px of the map bottom.
                    if (sprite.state == 2 && sprite.posY > Level.levelHeight * tileSize - 5) {
                        Level.objects.remove(sprite);
                        i -= 1;
                    }
                }
            }
            if (spawnTimer2 > 100) {
                spawnTimer2 = 0;
                // Same 102-tick cycle as the first spawner, but it adds a SnakeEnemy at the second
                // spawn cell.
                Level.objects.add(new SnakeEnemy(2, Level.spawnCol2, Level.spawnRow2, 0, -4));
                throwTimer = 5;
            } else {
                spawnTimer2 += 1;
            }
        }
        if (Level.coins != null) {
            int[] coin;
            // A loose coin falls 3 px per tick and disappears once past the map bottom. If it
            // overlaps an object first, that object and the coin are removed for 150 points; at
            // most one object is hit per coin per tick.
            for (i = 0; i < Level.coins.length; i++) {
                coin = Level.coins[i];
                if (coin[1] == 1) {
                    coin[3] += 3;
                    if (coin[3] > Level.levelHeight * tileSize) {
                        coin[1] = -1;
                    } else {
                        int j = 0;
                        while (true) {
                            if (j >= Level.objects.size) {
                                break;
                            }
                            sprite = Level.objects.items[j];
                            if (sprite.overlaps(coin[2], coin[2] + tileSize, coin[3], coin[3] + tileSize)) {
                                coin[1] = -1;
                                score += 150;
                                Level.objects.remove(sprite);
                                break;
                            } else {
                                j += 1;
                            }
                        }
                    }
                }
            }
        }
        if (Level.bridge != null) {
            Level.bridge.tick();
        }
        if (Level.walls != null) {
            for (i = 0; i < Level.walls.length; i++) {
                Level.walls[i].animate();
            }
        }
    }

    /**
     * Resolves horizontal motion, then vertical. Each target position is tested against solid
     * tiles first and moving platforms second, and the hero is placed flush against whatever stops
     * him.
     */
    private void moveHero() {
        // posX and posY hold the hero's pixel position. x and y are the tile
        // cell derived from them and are refreshed again at the end.
        hero.x = hero.posX / tileSize;
        hero.y = hero.posY / tileSize;
        // Off a ladder, both sides use hitInset. On a ladder, only the side away from the ladder
        // is trimmed, by stepOffset, and the ladder side is not trimmed at all.
        int leftInset;
        int rightInset;
        if (hero.stage == 3) {
            if (hero.facing == 2) {
                leftInset = stepOffset;
                rightInset = 0;
            } else {
                leftInset = 0;
                rightInset = stepOffset;
            }
        } else {
            leftInset = hitInset;
            rightInset = hitInset;
        }
        // speedX is the horizontal step in px per tick, kept within -2..2 by the input
        // handlers.
        int stepX = hero.speedX;
        int targetX = hero.posX + stepX;
        // Platforms move only on the tick that tickCounter resets to 0. movePlatforms runs before
        // this, so the carried hero moves in the same tick as the platform under it.
        if (hero.platform != null && tickCounter == 0) {
            targetX += hero.platform.speed;
        }
        int[] hitTile = findBlockedTile(hero, targetX, hero.posY, leftInset, rightInset);
        MovingPlatform solid;
        int[] verticalHit;
        int fallStep;
        if (hitTile == null) {
            // A platform in the way repositions the hero only when he is on the ground: if it
            // moves toward him, he is put against its leading edge, and his horizontal speed is
            // dropped. In the air, the platform just blocks the move.
            if ((solid = findSolidAt(targetX, hero.posY, leftInset, rightInset)) != null) {
                if (hero.onGround) {
                    if (hero.speedX >= 0 && solid.speed < 0) {
                        hero.posX = solid.posX - hero.width + rightInset;
                    } else if (hero.speedX <= 0 && solid.speed > 0) {
                        hero.posX = solid.posX + solid.tilesWide * tileSize - leftInset;
                    }
                    hero.speedX = 0;
                }
            } else {
                hero.posX = targetX;
            }
        } else {
            // Example moving right into a tile in column 12: posX becomes 120 - width +
            // rightInset, so the trimmed right edge lies exactly at x = 120.
            if (stepX > 0) {
                hero.posX = hitTile[0] * tileSize - hero.width + rightInset;
            } else if (stepX < 0) {
                hero.posX = (hitTile[0] + 1) * tileSize - leftInset;
            }
            hero.speedX = 0;
        }
        // impulse decays. Each tick it adds its value to speedY and steps one toward zero.
        // A jump's -3 adds -3, -2 and -1 over three ticks, on top of the +1 per tick gravity
        // added in the stage handlers.
        if (hero.impulse < 0) {
            hero.speedY += hero.impulse;
            hero.impulse += 1;
        } else if (hero.impulse > 0) {
            hero.speedY += hero.impulse;
            hero.impulse -= 1;
        }
        fallStep = hero.speedY;
        int newY = hero.posY + fallStep;
        verticalHit = findBlockedTile(hero, hero.posX, newY, leftInset, rightInset);
        if (verticalHit == null) {
            // A platform stops vertical motion only while the hero's new top is less than 3 px
            // below the platform's top. Falling puts him on it and marks him grounded; rising puts
            // him under it. Either way hero.platform is set, and it carries him sideways on later
            // moves.
            if ((solid = findSolidAt(hero.posX, newY, leftInset, rightInset)) != null) {
                if (newY < solid.posY + 3) {
                    if (fallStep > 0) {
                        hero.posY = solid.posY - hero.height;
                        hero.onGround = true;
                        if (hero.stage == 2) {
                            hero.stage = 1;
                        }
                    } else if (fallStep < 0) {
                        hero.posY = solid.posY + solid.tilesTall * tileSize;
                    }
                    hero.platform = solid;
                    hero.speedY = 0;
                }
            } else {
                // Moving freely in the vertical direction detaches the hero from any platform.
                if (hero.platform != null) {
                    hero.platform = null;
                }
                hero.posY = newY;
            }
        } else {
            if (hero.platform != null) {
                hero.platform = null;
            }
            // Touching tile 70 starts stage 5. update() then pushes the hero up on springPhase 3
            // and returns him to flight on springPhase 7. springFrame picks the tile's drawn frame
            // meanwhile.
            if (Level.tiles[verticalHit[1]][verticalHit[0]] == 70) {
                hero.stage = 5;
                springPhase = 0;
                springFrame = 1;
                hero.posY += 2;
            }
            // Landing on a tile ends a flight and discards a pending jump press. Rising into a
            // tile stops him just under it. When falling, the landing position replaces the 2 px
            // added for the spring.
            if (fallStep > 0) {
                hero.posY = verticalHit[1] * tileSize - hero.height;
                if (hero.stage == 2) {
                    hero.stage = 1;
                }
                hero.onGround = true;
                actionPending = false;
            } else if (fallStep < 0) {
                hero.posY = (verticalHit[1] + 1) * tileSize;
            }
            hero.speedY = 0;
        }
        hero.x = hero.posX / tileSize;
        hero.y = hero.posY / tileSize;
    }

    /**
     * Returns the first platform in Level.platforms whose rectangle overlaps the hero body at (x,
     * y) with the given side insets. Returns null when none does or the level has no platforms.
     */
    private MovingPlatform findSolidAt(int x, int y, int leftInset, int rightInset) {
        if (Level.platforms != null) {
            for (int i = 0; i < Level.platforms.length; i++) {
                MovingPlatform solid = Level.platforms[i];
                if (x + leftInset < solid.posX + tileSize * solid.tilesWide && x + hero.width - rightInset > solid.posX 
                    && y < solid.posY + tileSize * solid.tilesTall && y + hero.height > solid.posY) {
                    return solid;
                }
            }
        }
        return null;
    }

    /**
     * A wall covers length tiles in a single row. The hero touches it when his sprite, shrunk by 3
     * px on every side, overlaps that strip.
     */
    private boolean hitsHazard(Wall wall) {
        if (hero.posX + hero.width - 3 > wall.column * tileSize && hero.posX + 3 < (wall.column + wall.length) * tileSize 
            && hero.posY + hero.height - 3 > wall.row * tileSize && hero.posY + 3 < (wall.row + 1) * tileSize) {
            return true;
        }
        return false;
    }

    /**
     * Draws the playfield for states 1, 2 and 5, the intro for 6, the game-over text for 4 and the
     * closing scene for 7. The HUD is then drawn on top in every state except 4 and 7.
     */
    public void paint(Graphics g) {
        Graphics gfx = gamesurface == null ? g : gamesurface.getGraphics();
	gfx.setFont(font);
        gfx.setColor(0x000000);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        int startCol;
        int startRow;
        if (state == 1 || state == 2 || state == 5) {  // playing, died, level finished

            int endRow;
            int endCol;
            // offX puts the hero near the screen centre and is clamped to 0 .. screenWidth - map
            // width. Example: a 176 px screen and 400 px map with posX 50 gives 28, clamped to 0;
            // posX 300 gives -222, inside the -224 limit. offY works the same way vertically.
            int offX = screenWidth / 2 - hero.posX - tileSize;
            int mapWidthPx = Level.levelWidth * tileSize;
            int offY;
            if (offX > 0) {
                offX = 0;
            }
            if (offX < screenWidth - mapWidthPx) {
                offX = screenWidth - mapWidthPx;
            }
            offY = screenHeight / 2 - hero.posY - tileSize;
            int mapHeightPx = Level.levelHeight * tileSize;
            if (offY > 0) {
                offY = 0;
            }
            if (offY < screenHeight - mapHeightPx) {
                offY = screenHeight - mapHeightPx;
            }
            startRow = -offY / tileSize;
            endRow = startRow + visibleRows + 1;
            startCol = -offX / tileSize;
            endCol = startCol + visibleColumns + 1;
            // A map narrower or shorter than the screen leaves the offset positive after clamping,
            // so startCol or startRow is negative. The offset is then pulled back by half that
            // many tiles, and drawing starts from 0.
            if (startCol < 0) {
                offX += startCol * tileSize / 2;
                startCol = 0;
            }
            if (startRow < 0) {
                offY += startRow * tileSize / 2;
                startRow = 0;
            }
            // Columns and rows are clamped to the map so that Level.tiles is never read out of
            // range.
            if (endCol >= Level.levelWidth) {
                endCol = Level.levelWidth - 1;
            }
            if (endRow >= Level.levelHeight) {
                endRow = Level.levelHeight - 1;
            }
            int r;
            int c;
            byte tile;
            int worldY = startRow * tileSize;
            for (r = startRow; r <= endRow; r++) {
                int worldX = startCol * tileSize;
                for (c = startCol; c <= endCol; c++) {
                    tile = Level.tiles[r][c];
                    // Tile codes 1..49 are drawn through Level.tileFrameMap. Tile 70 is drawn
                    // bottom-aligned in its cell with the current springFrame.
                    if (tile > 0 && tile < 50) {
                        gfx.drawImage(tileImages[Level.tileFrameMap[tile]], worldX + offX, worldY + offY, Graphics.LEFT | Graphics.TOP);
                    } else if (tile == 70) {
                        gfx.drawImage(springImages[springFrame], worldX + offX, worldY + tileSize + offY, Graphics.LEFT | Graphics.BOTTOM);
                    }
                    worldX += tileSize;
                }
                worldY += tileSize;
            }
            if (Level.platforms != null) {
                for (c = 0; c < Level.platforms.length; c++) {
                    Level.platforms[c].draw(gfx, tileImages, offX, offY);
                }
            }
            // While level index 5 is finishing, the guard's frame follows cageOpened and the cage
            // is drawn at cageY. Otherwise the hostage is drawn on every other level, and the
            // guard shows his second frame while throwTimer runs.
            if (Level.levelIndex == 5 && state == 5) {
                gfx.drawImage(guardImages[cageOpened ? 1 : 0], Level.exitCol * tileSize + offX, Level.exitRow * tileSize - 10 + offY, Graphics.LEFT | Graphics.TOP);
                gfx.drawImage(cageImage, Level.exitCol * tileSize - 3 + offX, cageY + offY, Graphics.LEFT | Graphics.TOP);
            } else {
                if (Level.levelIndex != 5) {
                    gfx.drawImage(hostageImage, Level.hostageCol * tileSize + offX, Level.hostageRow * tileSize - 20 + offY, Graphics.LEFT | Graphics.TOP);
                }
                gfx.drawImage(guardImages[throwTimer > 0 ? 1 : 0], Level.exitCol * tileSize + offX, Level.exitRow * tileSize - 10 + offY, Graphics.LEFT | Graphics.TOP);
            }
            if (Level.locks != null) {
                for (r = 0; r < Level.locks.length; r++) {
                    if (Level.locks[r][2] == 1) {
                        gfx.drawImage(lockImage, Level.locks[r][0] * tileSize + offX, Level.locks[r][1] * tileSize + offY, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            if (Level.keys != null) {
                for (r = 0; r < Level.keys.length; r++) {
                    if (Level.keys[r][2] == 1) {
                        gfx.drawImage(keyImage, Level.keys[r][0] * tileSize + offX, Level.keys[r][1] * tileSize + offY, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            if (Level.bridge != null) {
                Level.bridge.draw(gfx, offX, offY);
            }
            if (Level.walls != null) {
                for (r = 0; r < Level.walls.length; r++) {
                    Level.walls[r].draw(gfx, tileImages, offX, offY);
                }
            }
            for (r = 0; r < Level.objects.size; r++) {
                Level.objects.items[r].draw(gfx, offX, offY);
            }
            if (Level.birds != null) {
                for (r = 0; r < Level.birds.length; r++) {
                    Level.birds[r].draw(gfx, offX, offY);
                }
            }
            // Coins with status -1 are gone and are not drawn. Resting and falling coins are drawn
            // at their pixel position.
            if (Level.coins != null) {
                for (r = 0;	r < Level.coins.length; r++) {
                    int[] coin = Level.coins[r];
                    if (coin[1] != -1) {
                        gfx.drawImage(coinImages[coin[0]], coin[2] + offX, coin[3] + offY, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            int heroX = hero.posX + offX;
            int heroY = hero.posY + offY;
            int frame = 0;
            // Ladder and bridge alternate frames 4 and 5 every 4 ticks of vertical movement and
            // show 5 when still. A turn shows 6 while stepCount is above 2, which it always is,
            // since a turn starts only after stepCount passed 4. In the air the frame is 3; on the
            // ground or a spring it is 0 standing, and 1 and 2 walking. Facing 1 adds 9.
            if (state == 1 || state == 5) {
                if (hero.stage == 6) {
                    frame = 5;
                    if (climbFrame > 0 && Math.abs(climbFrame / 4 % 2) == 0) {
                        frame = 4;
                    }
                    if (hero.facing == 1) {
                        frame += 9;
                    }
                } else if (hero.stage == 3) {
                    frame = 5;
                    if (climbFrame > 0 && Math.abs(climbFrame / 4 % 2) == 0) {
                        frame = 4;
                    }
                    if (hero.facing == 1) {
                        frame += 9;
                    }
                } else if (hero.stage == 4) {
                    if (stepCount > 2) {
                        frame = 6;
                    } else {
                        frame = 5;
                    }
                    if (hero.facing == 1) {
                        frame += 9;
                    }
                } else if (hero.stage == 2) {
                    frame = 3;
                    if (hero.facing == 1) {
                        frame += 9;
                    }
                } else if (hero.stage == 1 || hero.stage == 5) {
                    frame = 0;
                    if (walkFrame > 0) {
                        if (Math.abs(walkFrame / 4 % 2) == 0) {
                            frame = 1;
                        } else {
                            frame = 2;
                        }
                    }
                    if (hero.facing == 1) {
                        frame += 9;
                    }
                }
            } else if (state == 2) {
                // Dying alternates frames 7 and 8 every 4 ticks of deathTimer, with no facing
                // offset.
                frame = 7;
                if (Math.abs(deathTimer / 4 % 2) == 0) {
                    frame = 8;
                }
            }
            gfx.drawImage(heroImages[frame], heroX, heroY, Graphics.LEFT | Graphics.TOP);
            // A map shorter than the screen can start below the HUD. The band between them is
            // filled black.
            if (startRow * tileSize + offY - hudHeight > 0) {
                gfx.setColor(0);
                gfx.fillRect(0, hudHeight, screenWidth, startRow * tileSize + offY - hudHeight);
            }
        } else if (state == 6) {   // level text screen
            // Centres the level text followed by one digit. The digit is levelIndex + 1, so that
            // value must stay within 0..9.
            int startY = screenHeight / 2 - (levelText.getHeight() + tileSize * 4 + 5) / 2;
            int startX = screenWidth / 2 - (levelText.getWidth() + 5 + 10) / 2;
            gfx.drawImage(levelText, startX, startY, Graphics.LEFT | Graphics.TOP);
            int digitX = startX + (levelText.getWidth() + 5);
            gfx.drawImage(digitImages[Level.levelIndex + 1], digitX, startY + 2, Graphics.LEFT | Graphics.TOP);
            int heroY = startY + (levelText.getHeight() + tileSize * 3);
            int heroFrame = 1;
            // The hero's frame flips every 4 px of scroll. The snakes follow 20 and 37 px behind
            // him, and their frames 0 and 1 are taken in opposite phase to each other.
            if (scrollX / 4 % 2 == 0) {
                heroFrame = 2;
            }
            gfx.drawImage(heroImages[heroFrame], scrollX, heroY, Graphics.LEFT | Graphics.BOTTOM);
            gfx.drawImage(orangeSnakeImages[2 - heroFrame], scrollX - 20, heroY, Graphics.LEFT | Graphics.BOTTOM);
            gfx.drawImage(greenSnakeImages[heroFrame - 1], scrollX - 37, heroY, Graphics.LEFT | Graphics.BOTTOM);
            for (int x = 0; x < screenWidth; x += tileSize) {
                gfx.drawImage(tileImages[1], x, heroY, Graphics.LEFT | Graphics.TOP);
            }
            int promptY = heroY + (tileSize + 5);
            gfx.setColor(243, 208, 13);
            String prompt = "press jump button";
            gfx.drawString(prompt, screenWidth / 2 - font.stringWidth(prompt) /2, promptY, Graphics.LEFT | Graphics.TOP);
        } else if (state == 4) {   // game over
            gfx.drawImage(gameOverText, screenWidth / 2 - gameOverText.getWidth() / 2, screenHeight / 2 - gameOverText.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        } else if (state == 7) {   // ending
            // The closing scenery is made of tile-sheet cells placed in rows counted up from the
            // screen bottom, independent of any level map.
            int bottomY = screenHeight - tileSize;
            int groundX = 0;
            for (int x = 0; x < screenWidth; x += tileSize) {
                gfx.drawImage(tileImages[5], x, bottomY, Graphics.LEFT | Graphics.TOP);
            }
            int row2Y = bottomY - tileSize;
            for (int x = 0; x < tileSize * 4; x += tileSize) {
                gfx.drawImage(tileImages[3], x, row2Y, Graphics.LEFT | Graphics.TOP);
            }
            int row3Y = row2Y - tileSize;
            int edgeX = tileSize * 4;
            gfx.drawImage(tileImages[2], edgeX, row3Y, Graphics.LEFT | Graphics.TOP);
            for (groundX = 0; groundX < tileSize * 4; groundX += tileSize) {
                gfx.drawImage(tileImages[1], groundX, row3Y, Graphics.LEFT | Graphics.TOP);
            }
            int row4Y = row3Y + tileSize;
            int endX = groundX + tileSize;
            gfx.drawImage(tileImages[0], endX, row4Y, Graphics.LEFT | Graphics.TOP);
            for (int x = endX + tileSize; x < screenWidth; x += tileSize) {
                gfx.drawImage(tileImages[1], x, row4Y, Graphics.LEFT | Graphics.TOP);
            }
            int guardY = screenHeight - 5 * tileSize;
            int guardX = 2 * tileSize;
            gfx.drawImage(guardImages[endingFrame / 4 % 2 == 0 ? 1 : 0], guardX - 5, guardY, Graphics.LEFT | Graphics.TOP);
            int cageRowY = guardY - tileSize;
            int cageX = guardX - tileSize;
            gfx.drawImage(cageImage, cageX, cageRowY, Graphics.LEFT | Graphics.TOP);
            // The title and score-label images are centred in the space above the bottom 5 tile
            // rows. The score digits go 3 px below them, 10 px per digit, centred on the screen.
            int titleY = (screenHeight - 5 * tileSize) / 2 - (congratsText.getHeight() + 5 
                + finalScoreText.getHeight() + 3 + 10) / 2;
            gfx.drawImage(congratsText, screenWidth / 2 - congratsText.getWidth() / 2, titleY, Graphics.LEFT | Graphics.TOP);
            int scoreY = titleY + (congratsText.getHeight() + 5);
            gfx.setColor(255, 255, 255);
            gfx.drawImage(finalScoreText, screenWidth / 2 - finalScoreText.getWidth() / 2, scoreY, Graphics.LEFT | Graphics.TOP);
            int digitsY = scoreY + (finalScoreText.getHeight() + 3);
            String scoreText = String.valueOf(score);
            int digitsX = screenWidth / 2 - 10 * scoreText.length() / 2;
            for (int di = 0; di < scoreText.length(); di++) {
                gfx.drawImage(digitImages[Integer.parseInt(String.valueOf(scoreText.charAt(di)))], digitsX, digitsY, Graphics.LEFT | Graphics.TOP);
                digitsX += 10;
            }
            // Moves the actors, which buildEnding placed on whole-tile rows from the top, by a
            // remainder of the screen height. Example: height 208 gives 208 % 10 = 8 and a shift
            // of -2, so the hero at posY 170 is drawn at 168.
            int shift = -(tileSize - screenHeight % tileSize);
            for (int idx = 0; idx < enemies.length; idx++) {
                enemies[idx].draw(gfx, 0, shift);
            }
            for (int idx = 0; idx < birds.length; idx++) {
                birds[idx].draw(gfx, 0, shift);
            }
            // Closing-scene hero frames: 3 in the air, walking frames from endingFrame on the
            // ground, plus 9 when facing 1.
            int heroFrameIndex = 0;
            if (hero.stage == 2) {
                heroFrameIndex = 3;
                if (hero.facing == 1) {
                    heroFrameIndex += 9;
                }
            } else if (hero.stage == 1) {
                if (endingFrame > 0) {
                    if (Math.abs(endingFrame / 4 % 2) == 0) {
                        heroFrameIndex = 1;
                    } else {
                        heroFrameIndex = 2;
                    }
                }
                if (hero.facing == 1) {
                    heroFrameIndex += 9;
                }
            }
            gfx.drawImage(heroImages[heroFrameIndex], hero.posX, hero.posY + shift, Graphics.LEFT | Graphics.TOP);
        }
        if (state == 5) {
            gfx.setColor(255, 255, 255);
            int finishedY = screenHeight / 2 - finishedText.getHeight() / 2;
            gfx.drawImage(finishedText, screenWidth / 2 - finishedText.getWidth() / 2, finishedY, Graphics.LEFT | Graphics.TOP);
        }
        if (state != 4 && state != 7) {    // dont draw scoreboard on game over/ending
            // The score is left-padded with zeros to 4 digits, so 50 shows as 0050; longer scores
            // are drawn in full.
            String scoreText = String.valueOf(score);
            int length = scoreText.length();
            for (startCol = 0; startCol < 4 - length; startCol++) {
                scoreText = "0" + scoreText;
            }
            gfx.setColor(0);
            gfx.fillRect(0, 0, screenWidth, hudHeight);
            gfx.setColor(255, 255, 255);
            gfx.drawLine(0, hudHeight, screenWidth, hudHeight);
            // The timer icon is placed so that 4 digits of 10 px fit between it (plus 3 px) and
            // the screen's last column.
            int timerX = screenWidth - 1 - 40 - timerIcon.getWidth() - 3;
            gfx.drawImage(timerIcon, timerX, 3, Graphics.LEFT | Graphics.TOP);
            int scoreX = timerX + (timerIcon.getWidth() + 3);
            for (int di = 0; di < scoreText.length(); di++) {
                gfx.drawImage(digitImages[Integer.parseInt(String.valueOf(scoreText.charAt(di)))], scoreX, 3, Graphics.LEFT | Graphics.TOP);
                scoreX += 10;
            }
            int livesX = 2;
            gfx.drawImage(livesIcon, livesX, 3, Graphics.LEFT | Graphics.TOP);
            int livesDigitX = livesX + livesIcon.getWidth();
            String livesText = String.valueOf(lives);
            for (int di = 0; di < livesText.length(); di++) {
                gfx.drawImage(digitImages[Integer.parseInt(String.valueOf(livesText.charAt(di)))], livesDigitX, 3, Graphics.LEFT | Graphics.TOP);
                livesDigitX += 10;
            }
            livesDigitX += 6;
            // With one key carried, its icon blinks every 4 paint calls for the first 16 calls,
            // then stays on. keyBlink is advanced here in paint, so the blink follows paint calls
            // rather than ticks.
            if (keysCollected == 1) {
                if (keyBlink > 15 || Math.abs(keyBlink / 4 % 2) == 0) {
                    gfx.drawImage(keyImage, livesDigitX, 3, Graphics.LEFT | Graphics.TOP);
                }
                if (keyBlink <= 15) {
                    keyBlink += 1;
                }
            }
        }
        // Copies the off-screen image to the screen when one is in use.
        if (gamesurface != null) {
            g.drawImage(gamesurface, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Releasing either horizontal direction clears moveDir even if the other one is still held; UP
     * and DOWN work the same way. Releases are handled in every state.
     */
    public void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (gameAction == 2) {
            moveDir = 0;
        } else if (gameAction == 5) {
            moveDir = 0;
        }
        if (gameAction == 1) {
            verticalDir = 0;
        } else if (gameAction == 6) {
            verticalDir = 0;
        }
    }
    
    /**
     * Direction keys act only in play. FIRE queues a jump only while the hero is in stage 1, and
     * outside play it queues the screen's action. Raw key codes -6 and -5 do the latter through
     * queueAction, and -7 calls game.showMenu in any state.
     */
    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (state == 1) {
            if (gameAction == 2) {
                moveDir = 1;
            } else if (gameAction == 5) {
                moveDir = 2;
            }
            if (gameAction == 1) {
                verticalDir = 3;
            } else if (gameAction == 6) {
                verticalDir = 4;
            }
            if (gameAction == 8 && hero.stage == 1) {
                actionPending = true;
            }
        } else if (state == 5 || state == 6 || state == 4 || state == 7) {
            if (gameAction == 8) {
                actionPending = true;
            }
        }
        if (keyCode == -6 || keyCode == -5) {
            queueAction();
        } else if (keyCode == -7) {
            game.showMenu();
        }
    }

    /**
     * Stores the state and plays its sound. States 1 and 6 play nothing.
     */
    private void setState(int newState) {
        this.state = newState;
        if (newState == 5) {
            SoundManager.playSound(4);
        } else if (newState == 4) {
            SoundManager.playSound(2);
        } else if (newState == 2) {
            // lives has not yet been reduced at this point, so the death that costs the last life
            // plays no death sound. The game-over sound follows when state 4 is set.
            if (lives > 1) {
                SoundManager.playSound(3);
            }
        } else if (newState == 7) {
            SoundManager.playSound(1);
        }
    }
    
    /**
     * Prepares a fresh attempt at the current level. It clears per-attempt counters and held
     * input, restores the level through Level.reset, and puts the hero at the level's start cell.
     * score, lives and keysCollected are left unchanged.
     */
    private void resetLevel() {
        hero.reset();
        deathTimer = 0;
        walkFrame = 0;
        climbFrame = 0;
        turnTimer = 0;
        turnDir = 0;
        stepCount = 0;
        unusedCounter = 0;
        spawnTimer1 = 0;
        spawnTimer2 = 0;
        tickCounter = 0;
        springPhase = 0;
        keyBlink = 0;
        finishDelay = 0;
        scrollX = 30;
        throwTimer = 0;
        cageOpened = false;
        cageY = -33;
        springFrame = 0;
        actionPending = false;
        moveDir = 0;
        verticalDir = 0;
        Level.reset();
        // Read after Level.reset has run.
        hero.x = Level.startCol;
        hero.y = Level.startRow;
        hero.posX = hero.x * tileSize;
        hero.posY = hero.y * tileSize;
    }
    
    /**
     * Starts a new game at the intro screen with 3 lives and a score of 0. The first level is
     * loaded only when the jump press on the intro reaches advanceLevel.
     */
    public void startGame(int index) {
        score = 0;
        Level.levelIndex = 0;
        lives = 3;
        hero.stage = 1;
        setState(6);
    }
    
    /**
     * Sets up the closing scene in screen tiles rather than level cells. Two enemies walk on row
     * screenHeight / tileSize - 2 between column 5 and the last column, one bird is added, and the
     * hero stands at column 10 one row higher, the floor row that update clamps him to. Example:
     * height 208 gives row 18 for the enemies and posY 170 for the hero.
     */
    private void buildEnding() {
        enemies = new Enemy[2];
        enemies[0] = new Enemy(2, 5, screenHeight / tileSize - 2, 0, 1, 
            new int[]{5, screenHeight / tileSize - 2, screenWidth / tileSize - 1, screenHeight / tileSize - 2});
        enemies[1] = new Enemy(1, screenWidth / tileSize - 1, screenHeight / tileSize - 2, 0, 1, 
            new int[]{5, screenHeight / tileSize - 2, screenWidth / tileSize - 1, screenHeight / tileSize - 2});
        birds = new BirdEnemy[1];
        birds[0] = new BirdEnemy(2, 2, screenWidth / tileSize - 4, 5, 1, 0);
        hero.x = 10;
        hero.y = screenHeight / tileSize - 3;
        hero.posX = hero.x * tileSize;
        hero.posY = hero.y * tileSize;
        hero.stage = 1;
        hero.facing = 1;
        endingFrame = 0;
    }
    
    /**
     * Loads the level after Level.levelIndex, resets the hero and counters for it, and drops
     * carried keys. It then starts the clock for the time bonus before play resumes.
     */
    private void advanceLevel() {
        Level.clear();
        Level.load(Level.levelIndex + 1);
        resetLevel();
        keysCollected = 0;
        hero.stage = 1;
        startTime = System.currentTimeMillis();
        setState(1);
    }

    public void onShow() {
    }
    
    /**
     * Has an effect only outside play, in states 4, 5, 6 and 7.
     */
    public void queueAction() {
        if (state == 5 || state == 6 || state == 4 || state == 7) {
            actionPending = true;
        }
    }

    /**
     * Probes a point 2 px into the hero on the ladder side: his left edge when facing 1, or 2
     * tiles plus 2 px when facing 2. The row is the one 2 px below his top. Returns true only when
     * that cell is a ladder code 40..49 and the point lies within 1 px of the cell's centre; for
     * column 7 that means x = 74 to 76, or posX 72 to 74 when facing 1.
     */
    public boolean isOnLadder() {
        int x;
        if (hero.facing == 2) {
            x = hero.posX + 2 * tileSize + 2;
        } else {
            x = hero.posX + 2;
        }
        int row = (hero.posY + 2) / tileSize;
        int col = x / tileSize;
        // Only the column is range-checked, so the row from posY must already lie inside the
        // map.
        if (col >= 0 && col < Level.levelWidth && Level.tiles[row][col] >= 40 && Level.tiles[row][col] <= 49) {
            int center = col * tileSize + tileSize / 2;
            if (x > center - 2 && x < center + 2) {
                return true;
            }
        }
        return false;
    }

    // returns {col, row} of the first solid tile overlapped by the body, or null
    public int[] findBlockedTile(Player body, int x, int y, int leftInset, int rightInset) {
        int left = x + leftInset;
        int right = x - rightInset;
        int colStart = left / tileSize;
        // Integer division truncates toward zero, so a left edge of -5 would give column 0.
        // Forcing -1 makes the off-map column report a hit.
        if (left < 0 && colStart == 0) {
            colStart = -1;
        }
        int rowStart = y / tileSize;
        int colEnd = (right + body.width - 1) / tileSize;
        int rowEnd = (y + body.height - 1) / tileSize;
        for (int col = colStart; col <= colEnd; col++) {
            for (int row = rowStart; row <= rowEnd; row++) {
                if (col < 0 || col >= Level.levelWidth || Level.tiles[row][col] < 30 && Level.tiles[row][col] > 0 || Level.tiles[row][col] == 70) {
                    return new int[]{col, row};
                }
            }
        }
        return null;
    }
}
