/*
 * Runs one round of a penguin-launching game on a row of terrain tiles that scrolls sideways.
 * While idle, an aim arc and then a power bar oscillate; key presses freeze each in turn and start
 * a throw. The penguin then flies, falls, lands and slides, and contact with hanger, spring, hole
 * or spike tiles changes its stage, speeds or direction. Per frame, update runs the stage machine
 * and the throw, spring and hole animations, then render draws background, power meter, tiles,
 * penguin and HUD in that order. All state lives in shared fields, with scrollX placing every
 * tile. reset must run before the first render because it loads the sheets drawing needs.
 */
package Penguin3;

import com.nokia.mid.sound.Sound;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 企鹅游戏主要代码.
 */
public class GameScene {

    /* ==================================系统===================================== */

    private Image dialogImage; //对话框图片
    public static String playerName = ""; //上次输入的昵称

    /**
     * Starts at GameLoopCanvas.screenWidth together with scrollX and moves in step with it, so the distance
     * travelled is score - width.
     */
    private int score = 0; //分数
    private boolean started = false;

    /* 声音效果 */
    private Sound jumpSound, landSound, fallSound;
    public static boolean soundEnabled = true;

    /**
     * Tone sequences passed to Sound with FORMAT_TONE in the constructor. playFall, playLand and
     * playJump each play one of them.
     */
    byte[] fallSoundData = { 2, 74, 58, 64, 4, 0, 21, 28, 78, -124, 32, 66, -120, 49, 66, 16, 33, 68, -106, -96, 0 };
    byte[] landSoundData = { 2, 74, 58, 64, 4, 0, 17, 38, 70, 36, 98, 70, -124, 32, 66, -120, 35, 0, 0 };
    byte[] jumpSoundData = { 2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2, -112, 45, 3, 16, 55, 0, 0 };

    private Font font;

    private Random random = new Random();
    private static final int SOUND_JUMP = 0;
    private static final int SOUND_LAND = 1;
    private static final int SOUND_FALL = 2;

    /**
     * MODE_RUN advances the stage machine each frame. MODE_OVER only shows the game-over message
     * and counts timer down before update returns true.
     */
    private int gameState = MODE_RUN;
    private static final int MODE_OVER = 0;
    private static final int MODE_RUN = 1;

    private Image backImage;
    /**
     * Shared sprite sheet. Every rect table below gives {x, y, w, h} source rectangles in it,
     * drawn by clipping to a w×h window and offsetting the whole image by (x, y).
     */
    public static Image objectsImage;
    private Image numberImage;


    /**
     * Row of panelRects drawn at (26, 90) by drawBackground. Nothing here changes it from 0.
     */
    private int panelIndex = 0;

    private int level = 1;

    /* ===================================场景===================================== */

    private int pose = 0;
    /**
     * Screen x of tile 0. Tile i sits at scrollX - i * tileSpacing, so raising scrollX slides the
     * terrain right while the penguin appears to travel left.
     */
    private int scrollX = GameLoopCanvas.screenWidth; //视图基准位置

    private int timer0 = 0;
    /**
     * The end screen counts down timerMax * 3 = 72 frames. STATE_END then leaves timer at
     * timerMax, so game over waits a further 24 frames.
     */
    private int timerMax = 24;
    private int timer = timerMax;

    /**
     * Rows are {x, y, w, h} in objectsImage. drawBackground uses row panelIndex, drawHud draws row
     * 2 as the icon before the lives count, and row 3 is the end-of-throw panel that shows the
     * score.
     */
    private int[][] panelRects = {
        {0, 97, 73, 13},
        {73, 101, 58, 9},
        {0, 0, 11, 10},

        {118, 90, 39, 17},

    };

    /**
     * Centres the end panel horizontally using the width of panelRects[3], which is 39. For a
     * screen 128 pixels wide this gives (128 - 39) / 2 = 44.
     */
    private int panelX = (GameLoopCanvas.screenWidth - panelRects[3][2]) / 2;
    /**
     * Top of the end panel. drawPenguin slides it down 3 pixels per elapsed frame from here,
     * capped at half the screen height.
     */
    private int panelY = 0;
    /**
     * Standing and throwing frames {x, y, w, h}, indexed by stance. drawPowerMeter draws them at
     * homeX with the bottom edge on groundY.
     */
    private int[][] penguinRects = {
        {72, 0, 27, 30},
        {99, 0, 26, 30},
        {99, 30, 19, 32},
        {72, 30, 22, 30},
    };

    private static final int THROW_IDLE = 0; //空闲
    private static final int THROW_ACTIVE = 1;
    private int throwState = THROW_IDLE;

    /**
     * Throw animation with two frames per pose. updateThrow advances one entry per frame, launches
     * the penguin at index 7 and then holds at the last entry instead of wrapping.
     */
    private int[] animFrames = {2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 3, 3};
    private int stance = 2; //站位姿势
    private int animIndex = 0; //动画帧索引

    /**
     * Puts the standing penguin flush against the right edge, using the width of frame 0, which is
     * 27 pixels.
     */
    private int homeX = GameLoopCanvas.screenWidth - penguinRects[0][2];
    /**
     * Baseline for the terrain: spring, hole and spike sprites stand on it, and a landed penguin
     * rests at groundY - 4.
     */
    private int groundY = GameLoopCanvas.screenHeight - 6; //地面基准
    /* 移动偏移 */
    private int[] shakeOffsets = {0, -2, 2};


    /**
     * 24 steps of hanger frame and shake index used during STATE_HIT. One full pass ends the hit
     * and hands over to STATE_FALL.
     */
    private int[] hitFrames = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 1, 1, 1, 2, 2, 2};
    private int hitIndex = 0;
    private int hitPose = 0;

    /**
     * Spring frames. A spring contact sets flashing, updateFlash plays the nine steps once, and
     * then flashPose returns to 0.
     */
    private int[] flashFrames = {0, 0, 0, 1, 1, 1, 0, 0, 0};
    private int flashIndex = 0;
    private int flashPose = 0;
    private boolean flashing = false;

    /**
     * +1 for normal travel, -1 after bouncing off a hole or spike. It multiplies speedX whenever
     * the world scrolls and selects flightRects or backFlightRects in drawPenguin.
     */
    private int direction = 1;/* 移动状态 */
    /**
     * Hole frames. While turning is true, updateTurn plays these once and then clears the flag.
     * turnPose selects both the hole sprite and its height.
     */
    private int[] turnFrames = {0, 0, 1, 1, 0, 0};
    private int turnIndex = 0;
    private int turnPose = 0;
    private boolean turning = false;


    /**
     * Splash sprite frames. updateBlink loops this sequence endlessly, once during the splash and
     * once during the end screen.
     */
    private int[] blinkFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1};
    private int blinkIndex = 0;
    private int blinkPose = 0;



    /**
     * Screen position of the splash effect. In STATE_SPLASH the penguin is drawn relative to this
     * point instead of penguinX and penguinY.
     */
    private int splashX = 0;
    private int splashY = 0;


    /**
     * Horizontal scroll per frame during a splash. During the last phase it becomes the upward
     * speed of the splash sprite.
     */
    private int fallSpeed = 0;
    /**
     * Number of frames, counted by fallTimer across both scrolling phases, before the splash hands
     * the penguin back to STATE_FALL.
     */
    private int fallFrames = 0;
    private int fallTimer = 0;

    private static final int PHASE_RISE = 0;
    private static final int PHASE_HOLD = 1;
    private static final int PHASE_DROP = 2;
    private static final int PHASE_DONE = 3; //完成
    /**
     * A splash starts in PHASE_HOLD, which moves splashY down to 20. PHASE_RISE then keeps it
     * still while the world scrolls. PHASE_DROP lifts it off the top, and PHASE_DONE means no
     * splash is active.
     */
    private int splashPhase = PHASE_DONE;

    /* 企鹅图块 */
    private int[][] flightRects = {
        {72, 60, 21, 7, 83, 63},
        {97, 62, 21, 10, 107, 67},
        {99, 73, 19, 12, 108, 81},
        {44, 48, 21, 8, 55, 52},
        {99, 86, 19, 14, 109, 93},
    };

    /**
     * Same layout as flightRects, used when direction is -1: {x, y, w, h, ax, ay}, where (ax, ay)
     * is the sheet point placed at the penguin's position. For flightRects row 0 {72, 60, 21, 7,
     * 83, 63}, the sprite's top-left corner lands at (penguinX - 11, penguinY - 3).
     */
    private int[][] backFlightRects = {
        {21, 110, 21, 7, 30, 113},
        {42, 110, 21, 10, 51, 114},
        {63, 110, 19, 13, 73, 116},

        {0, 110, 21, 9, 9, 114},
        {82, 110, 19, 14, 89, 118},
    };

    /**
     * Row of the flight rect table. The throw sets 0 to 2 by angle band, a spring bounce sets 2,
     * and the top of an arc or a rare near-miss at the screen top sets 3 or 4 depending on speedX.
     */
    private int penguinPose = 0; //企鹅状态
    /**
     * Screen x of the penguin's anchor point. reset puts it at homeX - 8.
     */
    private int penguinX = homeX - 8 + scrollX; //x位置
    private int penguinY = groundY - 4; //y位置

    private static final int STATE_IDLE = 0; //空闲
    private static final int STATE_JUMP = 1; //跳跃
    private static final int STATE_FALL = 2; //下降
    private static final int STATE_LAND = 3; //着陆
    private static final int STATE_HIT = 4; //碰壁
    private static final int STATE_SPLASH = 5; //飞溅

    private static final int STATE_SLIDE = 6; //滑行
    private static final int STATE_END = 7; //结束
    /**
     * Normal flow: IDLE, then JUMP at throw frame 7, then FALL once speedY is spent, then LAND at
     * groundY - 4, then END when speedX reaches 0, then back to IDLE or game over. HIT from a
     * hanger and SPLASH from flying above the screen both return to FALL. A spring contact
     * re-enters JUMP.
     */
    private int stage = 0;//当前的状态

    /* 力度槽 */
    private boolean waiting = true;
    private int barWidth = 5; //力度槽宽度
    private int barHeight = 26; //力度槽高度
    private int flickIndex = 0; //力度值索引
    /**
     * Triangle wave from 1 up to 27 and back to 3, 26 entries. After the first key press,
     * flickSpeed follows it one step per frame, wrapping, until the second press freezes it.
     */
    private int[] flickValues = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 25, 23, 21, 19, 17, 15, 13, 11, 9, 7, 5, 3};
    /**
     * Launch power. It is drawn as the red part of the bar, and spring bounces replace it with a
     * random value from 16 to 27.
     */
    private int flickSpeed = 1; //力度值
    private int barX = homeX + 20; //力度条x位置
    /**
     * Bar top chosen so that the bar's bottom edge sits 2 pixels above groundY.
     */
    private int barY = groundY - barHeight - 2; //力度条Y基准位置

    /**
     * Frame count used only in JUMP, FALL and LAND to decay speeds every 2, 3 or 6 frames. It
     * wraps above 4000 so the modulo schedule keeps working, and onPress zeroes it at launch.
     */
    private int tick = 0;

    /* 瞄准 */
    private boolean charging = false;
    /**
     * Origin of the aim line and of its quarter-circle guide.
     */
    private int aimX = homeX; //准星X轴
    private int aimY = groundY; //准星Y轴
    private int aimRadius = 24; //准星半径
    private int arcIndex = 0;
    /**
     * Sweeps 0 up to 18 and back to 1, one entry per idle frame until the first key press sets
     * charging. Each value is an angle index into sinTable and cosTable.
     */
    private int[] arcAngles = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
    //参数x100
    private int[] sinTable = {0, 9, 17, 26, 34, 42, 50, 57, 64, 71, 77, 82, 87, 91, 94, 96, 98, 99, 100};
    /**
     * Sine and cosine ×100 for 0 to 90 degrees in 5-degree steps. Index 9 is 45 degrees, giving 71
     * in both tables.
     */
    private int[] cosTable = {100, 99, 98, 96, 94, 91, 87, 82, 77, 71, 64, 57, 50, 42, 34, 26, 17, 9, 0};

    private int angleIndex = 0;
    private int energy = 4;
    private int bounces = 2;
    private int comboStep = 1;
    /**
     * Subtracted from speedX every 6 ticks in the air and every 3 ticks on the ground, with speedX
     * clamped at 0.
     */
    private int gravity = 1;//重力系数
    /**
     * Changes speedY by 2 every other tick: it is subtracted while rising in JUMP and added while
     * dropping in FALL.
     */
    private int accel = 2;//加速度
    private int speedX = 0;
    /**
     * In JUMP a positive value lifts the penguin, since it is subtracted from penguinY. In FALL it
     * is added, moving the penguin down.
     */
    private int speedY = 0;
    /**
     * Lives restored by reset. Each second key press spends one, so five launches are possible
     * before game over.
     */
    private int startLives = 5;
    private int lives = 0;

    /* 场景物体图块 */
    private int[][][] spriteRects = {
        {{43, 0, 29, 28}, {16, 0, 28, 29}, {16, 29, 28, 27}, },
        {{44, 29, 26, 18}, {73, 68, 26, 28}, },
        {{0, 57, 36, 40}, {36, 58, 36, 39}, },
        {{125, 0, 31, 15, 140, 8}, {125, 15, 32, 10, 140, 18}, {125, 25, 30, 10, 140, 28}},
        {{119, 35, 38, 55}, },
    };

    /* 地形 */
    private static final int TILE_HANGER = 0;//吊在树枝上
    private static final int TILE_SPRING = 1;//跳板
    private static final int TILE_HOLE = 2;//地洞
    private static final int TILE_FLOAT = 3;//浮冰
    private static final int TILE_SPIKE = 4;//障碍
    private static final int TILE_FLAT = 5;//中性平地

    /**
     * Horizontal gap between tiles. A tile is processed only while its x lies between -width/2 and
     * 1.5 × width. For a screen 128 pixels wide with scrollX = 128, that is tiles 0 to 4.
     */
    private int tileSpacing = 64;//地形间隔
    private int frameLoops = 0;
    /**
     * 150 tiles, index 0 nearest the start. Each hazard type uses the spriteRects group of the
     * same number: 0 hanger, 1 spring, 2 hole, 4 spike, while group 3 is the splash. Flat and
     * float tiles draw nothing and never collide. hidePassedTiles overwrites entries, so
     * initialTiles keeps the starting layout.
     */
    private int[] tileTypes = {TILE_FLAT,TILE_FLAT, TILE_HANGER, TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_SPRING, //
                               TILE_FLAT, TILE_HOLE, TILE_HANGER, TILE_SPRING, TILE_HANGER, TILE_SPIKE, TILE_HANGER, TILE_SPRING, TILE_FLAT, TILE_HOLE, //
                               TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPRING, TILE_SPIKE, TILE_FLAT, TILE_FLAT, TILE_HANGER, TILE_FLAT, TILE_SPRING, //
                               TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_SPRING, TILE_FLAT, TILE_HOLE, TILE_HANGER, TILE_SPRING, TILE_HANGER, //
                               TILE_SPIKE, TILE_HANGER, TILE_SPRING, TILE_FLAT, TILE_HOLE, TILE_FLAT, TILE_SPRING, TILE_SPRING, TILE_FLAT, TILE_SPIKE, //
                               TILE_FLAT, TILE_FLAT, TILE_HANGER, TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_SPRING, //
                               TILE_FLAT, TILE_HOLE, TILE_HANGER, TILE_SPRING, TILE_HANGER, TILE_SPIKE, TILE_HANGER, TILE_SPRING, TILE_FLAT, TILE_HOLE, //
                               TILE_FLAT, TILE_SPRING, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_FLAT, TILE_FLAT, TILE_HANGER, TILE_FLAT, TILE_SPRING, //
                               TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_SPRING, TILE_FLAT, TILE_HOLE, TILE_HANGER, TILE_SPRING, TILE_HANGER, //
                               TILE_SPIKE, TILE_HANGER, TILE_SPRING, TILE_FLAT, TILE_HOLE, TILE_FLAT, TILE_SPRING, TILE_SPRING, TILE_FLAT, TILE_SPIKE, //
                               TILE_FLAT, TILE_FLAT, TILE_HANGER, TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_SPRING, //
                               TILE_FLAT, TILE_HOLE, TILE_HANGER, TILE_SPRING, TILE_HANGER, TILE_SPIKE, TILE_HANGER, TILE_SPRING, TILE_FLAT, TILE_HOLE, //
                               TILE_FLAT, TILE_SPRING, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_FLAT, TILE_FLAT, TILE_HANGER, TILE_FLAT, TILE_SPRING, //
                               TILE_FLAT, TILE_SPRING, TILE_FLAT, TILE_SPIKE, TILE_SPRING, TILE_FLAT, TILE_HOLE, TILE_HANGER, TILE_SPRING, TILE_HANGER, //
                               TILE_SPIKE, TILE_HANGER, TILE_SPRING, TILE_FLAT, TILE_HOLE, TILE_FLAT, TILE_SPRING, TILE_SPRING, TILE_FLAT, TILE_SPIKE,};
    /**
     * Copy taken at construction, before any round can flatten tiles. reset copies it back element
     * by element.
     */
    private int[] initialTiles = tileTypes.clone();

    /**
     * Loads the dialog and digit images and builds the three tone players. The sprite and
     * background sheets are loaded later, by reset through loadImages. A missing resource makes
     * construction throw.
     */
    public GameScene(Font font) throws Exception {
        this.font = font;

        dialogImage = Image.createImage("/tk.png");
        numberImage = Image.createImage("/num.png");

        jumpSound = new Sound(jumpSoundData, Sound.FORMAT_TONE);
        landSound = new Sound(landSoundData, Sound.FORMAT_TONE);
        fallSound = new Sound(fallSoundData, Sound.FORMAT_TONE);

    }



    /**
     * Plays the tone once at gain 240, unless MainCanvas has sound off or any of the three effects
     * is still playing. A request made during playback is dropped, not queued.
     */
    void playJump() {
        if (!MainCanvas.soundOn) {
            return;
        }

        // No new effect starts while any of the three sounds is still playing.
        if (jumpSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        if (landSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        if (fallSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        jumpSound.setGain(240);
        jumpSound.play(1);
    }

    /**
     * Same rules as playJump. updateThrow calls it at the moment of launch.
     */
    void playLand() {
        if (!MainCanvas.soundOn) {
            return;
        }

        if (jumpSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        if (landSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        if (fallSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        landSound.setGain(240);
        landSound.play(1);
    }

    /**
     * Same rules as playJump. It is the sound for every collision reaction and for the start of a
     * splash.
     */
    void playFall() {
        if (!MainCanvas.soundOn) {
            return;
        }

        if (jumpSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        if (landSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }

        if (fallSound.getState() == Sound.SOUND_PLAYING) {
            return;
        }
        fallSound.setGain(240);
        fallSound.play(1);
    }


    /**
     * Centres the dialog image on screen, then writes the text 3 pixels in from its top-left
     * corner. For a 40-pixel-wide image centred at x = 64, the text starts at 64 - (20 - 3) = 47.
     */
    void drawMessage(String message, Graphics g) {
        // 绘制消息内容
        int x = GameLoopCanvas.screenWidth >> 1;
        int y = GameLoopCanvas.screenHeight >> 1;

        g.drawImage(dialogImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
        x = x - ((dialogImage.getWidth() >> 1) - 3);
        y = y - ((dialogImage.getHeight() >> 1) - 3);

        g.setColor(0);
        g.drawString(message, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * score starts at the screen width, so subtracting it gives the distance scrolled since reset.
     * The HUD and the end panel show the same value.
     */
    int getScore() {
        return score - GameLoopCanvas.screenWidth;
    }

    /**
     * Starts a new game: reloads the two sheets, zeroes the distance, puts the penguin back at its
     * home position, restores lives and mode, and ends any splash.
     */
    void reset() {
        penguinPose = 0;
        loadImages();
        score = GameLoopCanvas.screenWidth;
        started = false;
        scrollX = GameLoopCanvas.screenWidth;
        charging = false;
        waiting = true;
        throwState = THROW_IDLE;
        stage = STATE_IDLE;
        penguinX = homeX - 8;
        penguinY = groundY - 4;
        stance = 2;
        animIndex = 0;
        direction = 1;
        lives = startLives;
        gameState = MODE_RUN;

        // Copies in place rather than swapping arrays, so tileTypes keeps its identity while every
        // flattened hazard is restored.
        for (int i = 0; i < tileTypes.length; i++) {
            tileTypes[i] = initialTiles[i];
        }

        splashPhase = PHASE_DONE;
    }
    /**
     * Drops the old sheets and reloads both. If loading fails the exception is discarded and the
     * fields stay null.
     */
    void loadImages() {
        releaseImages();

        try {
            objectsImage = Image.createImage("/obj.png");
            backImage= Image.createImage("/bk.png");

        } catch (Exception e) {}
    }

    /**
     * Drops the references to both sheets. objectsImage is static, so it is cleared for every user
     * of this class.
     */
    void releaseImages() {
        if (backImage != null) {
            backImage = null;
        }

        if (objectsImage != null) {
            objectsImage = null;
        }
    }


    /**
     * One-shot playback. Each frame while flashing, the index steps 1 through 8, then wraps to 0
     * and clears the flag, so the spring ends on its resting frame.
     */
    void updateFlash() {
        if (flashing) {
            if (flashIndex < flashFrames.length - 1) {
                flashIndex++;
            } else {
                flashIndex = 0;
                flashing = false;
            }
            flashPose = flashFrames[flashIndex];
        }
    }

    void updateTurn() {
        if (turning) {
            if (turnIndex < turnFrames.length - 1) {
                turnIndex++;
            } else {
                turnIndex = 0;
                turning = false;
            }
            turnPose = turnFrames[turnIndex];
        }
    }

    /**
     * Advances the current stage by one frame. Each of JUMP, FALL and LAND checks collisions
     * first, then moves the penguin or scrolls the world with whatever speeds and stage the
     * collision left.
     */
    void updateGame() {
        switch (stage) {
        case STATE_IDLE:
            // waiting goes false on the first key press and true again on the second, so the power
            // only oscillates between the two presses.
            if (!waiting) {
                if (flickIndex < flickValues.length - 1) {
                    flickIndex++;
                } else {
                    flickIndex = 0;
                }
                flickSpeed = flickValues[flickIndex];
            }

            // The aim sweeps until the first press sets charging, which locks the angle before the
            // power is chosen.
            if (!charging) {
                if (arcIndex < arcAngles.length - 1) {
                    arcIndex++;
                } else {
                    arcIndex = 0;
                }
                angleIndex = arcAngles[arcIndex];
            }
            break;

        case STATE_JUMP:
            if (tick > 4000) {
                tick = 0;
            }

            tick++;

            checkTileCollisions();

            // The penguin itself moves left until a further step would cross the screen centre;
            // after that the world scrolls and the distance grows instead. From penguinX 70 at
            // speed 10 on a 128-pixel screen, 60 is not past 64, so scrollX grows by 10.
            if (speedX > 0) {
                if (penguinX - speedX > GameLoopCanvas.screenWidth / 2) {
                    penguinX = penguinX - speedX;
                } else {
                    scrollX = scrollX + speedX * direction;
                    score = score + speedX * direction;
                }

                if (tick % 6 == 0) {
                    speedX = speedX - gravity;

                    if (speedX < 0) {
                        speedX = 0;
                    }
                }
            }

            // Rises by speedY, which loses 2 every even tick. At speed 10 from a fresh launch the
            // steps are 10, 10, 8, 8, 6, 6, 4, 4, 2, 2, a 60-pixel climb, and then the stage turns
            // to FALL.
            if (speedY > 0) {
                penguinY = penguinY - speedY;

                if (tick % 2 == 0) {
                    speedY = speedY - accel;
                }
            } else {
                speedY = 0;
                stage = STATE_FALL;

                if (angleIndex > 6) {
                    if (speedX > 6) {
                        penguinPose = 3;
                    } else {
                        penguinPose = 4;
                    }
                }
            }

            // Above y = -12, a random value from 11 to 99 out of 0 to 99, roughly 89 in 100,
            // starts a splash. Otherwise only the flight frame changes.
            if (penguinY <= -12) {
                if (Math.abs(random.nextInt() % 100) > 10) {
                    stage = STATE_SPLASH;
                    playFall();
                    direction = 1;
                    splashPhase = PHASE_HOLD;
                    splashX = penguinX;
                    splashY = penguinY;
                    // Splash scroll speed ranges from 1 to 6 pixels per frame, and its duration
                    // from 4 × 8 = 32 to 11 × 8 = 88 frames.
                    fallSpeed = 1 + Math.abs(random.nextInt() % 6);
                    fallFrames = (4 + Math.abs(random.nextInt() % 8)) * 8;//下落时间
                    fallTimer = 0;
                    penguinPose = 0;
                } else {
                    if (speedX > 6) {
                        penguinPose = 3;
                    } else {
                        penguinPose = 4;
                    }
                }
            }

            break;

        case STATE_FALL:
            // A splash that has handed the penguin back to FALL is still in PHASE_DROP, so it
            // keeps animating here until it is done.
            if (splashPhase != PHASE_DONE) {
                updateSplash();
            }

            if (tick > 4000) {
                tick = 0;
            }

            tick++;
            checkTileCollisions();

            if (speedX > 0) {
                if (penguinX - speedX > GameLoopCanvas.screenWidth / 2) {
                    penguinX = penguinX - speedX;
                } else {
                    scrollX = scrollX + speedX * direction;
                    score = score + speedX * direction;
                }

                if (tick % 6 == 0) {
                    speedX = speedX - gravity;
                    if (speedX < 0) {
                        speedX = 0;
                    }
                }
            }

            // Drops while the next position stays above the rest height. Once it would reach or
            // pass it, the penguin is snapped to exactly groundY - 4 and gets a random extra 0 to
            // 7 of speedX to slide on.
            if (penguinY + speedY < groundY - 4) {
                penguinY = penguinY + speedY;

                if (tick % 2 == 0) {
                    speedY = speedY + accel;
                }
            } else {
                penguinY = penguinY + (groundY - 4 - penguinY);
                stage = STATE_LAND;
                penguinPose = 0;
                speedX = speedX + Math.abs(random.nextInt() % 8);
            }
            break;

        case STATE_LAND:
            if (tick > 4000) {
                tick = 0;
            }

            tick++;

            checkTileCollisions();

            if (speedX > 0) {
                if (penguinX - speedX > GameLoopCanvas.screenWidth / 2) {
                    penguinX = penguinX - speedX;
                } else {
                    scrollX = scrollX + speedX * direction;
                    score = score + speedX * direction;
                }

                // Sliding loses speed twice as often as flying, every 3 ticks. A speed of 9 stops
                // after 27 ticks.
                if (tick % 3 == 0) {
                    speedX = speedX - gravity;

                    if (speedX < 0) {
                        speedX = 0;
                        penguinPose = 0;
                    }
                }
            } else {
                // The slide is over: the end screen starts with the panel at the top and 72 frames
                // on the timer.
                stage = STATE_END;
                panelX = (GameLoopCanvas.screenWidth - panelRects[3][2]) / 2;
                panelY = 0;
                timer = timerMax * 3;
            }
            break;

        // Plays the 24-step hit animation. Afterwards the world jumps 24 pixels and the distance
        // grows with it, speedY is cleared and speedX is set to 8 to 23 before falling.
        case STATE_HIT:
            if (hitIndex < hitFrames.length - 1) {
                hitIndex++;
            } else {
                hitIndex = 0;
                speedY = 0;
                speedX = 8 + Math.abs(random.nextInt() % 16);
                scrollX = scrollX + 24;
                score = score + 24;
                stage = STATE_FALL;
            }
            hitPose = hitFrames[hitIndex];
            break;

        case STATE_SPLASH:
            //飞溅动画
            updateSplash();
            break;

        // Holds the end screen until timer runs out. Then either a new throw is prepared or, with
        // no lives left, the game switches to MODE_OVER with timer already reset to 24.
        case STATE_END:
            updateBlink();

            if (timer > 0) {
                timer--;
            } else {
                timer = timerMax;

                if (lives > 0) {
                    stage = STATE_IDLE;
                    charging = false;
                    flickSpeed = 0;
                    throwState = THROW_IDLE;
                    // Moves the terrain by as far as the penguin walked left of home, so the
                    // penguin returns to homeX - 8 but keeps its place on the terrain. From
                    // penguinX 64 with home 93, scrollX grows by 29.
                    scrollX = scrollX - (penguinX - (homeX - 8));
                    penguinX = homeX - 8;
                    animIndex = 0;
                    direction = 1;
                    // Runs after the shift, so the hazards flattened are those now lying right of
                    // the centre, near the launch point.
                    hidePassedTiles();
                } else {
                    gameState = MODE_OVER;
                }
            }

            break;

        default:
            break;
        }
    }

    /**
     * Advances the splash by one phase step and also steps the blink cycle that picks the splash
     * frame.
     */
    void updateSplash() {
        switch (splashPhase) {
        case PHASE_RISE:
            // The world scrolls by fallSpeed each frame until fallTimer, which already includes
            // the PHASE_HOLD frames, passes fallFrames. The penguin then reappears 12 pixels below
            // the splash and falls with speedX equal to that scroll speed.
            scrollX += fallSpeed;
            score += fallSpeed;
            fallTimer++;

            if (fallTimer > fallFrames) {
                stage = STATE_FALL;
                direction = 1;
                penguinX = splashX;
                penguinY = splashY + 12;
                speedX = fallSpeed;
                splashPhase = PHASE_DROP;
                fallSpeed = 4;
            }
            break;

        case PHASE_HOLD:
            // Moves the splash down 4 pixels per frame while still scrolling. Starting from y -12,
            // it reaches 20 after 8 frames, and those frames count toward fallFrames.
            if (splashY < 20) {
                splashY += 4;
                scrollX += fallSpeed;
                score += fallSpeed;
                fallTimer++;
            } else {
                splashPhase = PHASE_RISE;
            }
            break;

        case PHASE_DROP:
            // The splash rises 4 pixels per frame. From 20 it passes -20 after 11 frames, which
            // ends it.
            splashY -= fallSpeed;

            if (splashY < -20) {
                splashPhase = PHASE_DONE;
            }
            break;

        default:
            break;
        }

        updateBlink();
    }

    void updateBlink() {
        if (blinkIndex < blinkFrames.length - 1) {
            blinkIndex++;
        } else {
            blinkIndex = 0;
        }

        blinkPose = blinkFrames[blinkIndex];
    }

    /**
     * Point-in-box test with both edges included, so a box of width w covers w + 1 pixel columns.
     * Only the penguin's anchor point is tested, not its sprite area.
     */
    boolean hitRect(int x, int y, int w, int h, int px, int py) {
        if (px >= x && px <= x + w && py >= y && py <= y + h) {
            return true;
        }

        return false;
    }

    /**
     * Tests the penguin's anchor point against the hitbox of every tile in the processing window.
     * A second box, shifted by -speedX × direction and -speedY, is also tried, widening the catch
     * area by one frame of motion. A hanger or spring hit ends the scan.
     */
    void checkTileCollisions() {
        for (int i = 0; i < tileTypes.length; i++) {
            if (-i * tileSpacing + scrollX >= -GameLoopCanvas.screenWidth / 2 && -i * tileSpacing + scrollX <= GameLoopCanvas.screenWidth + GameLoopCanvas.screenWidth / 2) {
                int tileX = -i * tileSpacing + scrollX;
                int tileY = 0;
                int hitboxX = 12;
                int hitboxY = 14;
                int hitboxW = 14;
                int hitboxH = 14;

                switch (tileTypes[i]) {
                case TILE_HANGER:
                    tileY = 0;

                    // Hanger hitbox defaults: 14×14 starting 12 pixels right of the tile and 14
                    // pixels below the top of the screen. A hit pins the penguin under the branch
                    // at a fixed height.
                    if (hitRect(tileX + hitboxX, tileY + hitboxY, hitboxW, hitboxH, penguinX, penguinY) || hitRect(tileX + hitboxX - speedX * direction, tileY + hitboxY - speedY, hitboxW, hitboxH, penguinX, penguinY)) {
                        stage = STATE_HIT;
                        penguinPose = 0;
                        penguinX = tileX + hitboxX + 10;
                        penguinY = 36;
                        direction = 1;
                        playFall();
                        // Returning ends the scan, so at most one hanger or spring reaction
                        // happens per frame.
                        return;
                    }
                    break;

                case TILE_SPRING: //跳板
                    tileY = groundY - spriteRects[1][0][3];
                    hitboxX = 12;
                    hitboxW = 26;
                    hitboxH = 18;

                    // Spring hitbox: 26×18 starting 12 pixels right of the tile, with its top at
                    // the spring's top, so it reaches down to exactly groundY.
                    if (hitRect(tileX + hitboxX, tileY, hitboxW, hitboxH, penguinX, penguinY) || hitRect(tileX + hitboxX - speedX * direction, tileY - speedY, hitboxW, hitboxH, penguinX, penguinY)) {
                        // Speeds use the current angle before a new angle from 4 to 17 is rolled.
                        // With power 20 at index 9, both speeds are 4 + 20 × 71 / 200 = 11. The
                        // new angle later decides the frame at the top of the arc.
                        if (penguinY < tileY + spriteRects[1][0][3]) {
                            flickSpeed = 16 + Math.abs(random.nextInt() % 12);
                            speedY = 4 + flickSpeed * sinTable[angleIndex] / 200;
                            speedX = 4 + flickSpeed * cosTable[angleIndex] / 200;
                            angleIndex = 4 + Math.abs(random.nextInt() % 14);
                            stage = STATE_JUMP;

                            playFall();

                            penguinPose = 2;
                        } else if (speedX > 8 && angleIndex <= 6) {
                            angleIndex = 6 + Math.abs(random.nextInt() % 4);
                            flickSpeed = 16 + Math.abs(random.nextInt() % 12);
                            speedX = 4 + flickSpeed * cosTable[angleIndex] / 200;
                            speedY = 4 + flickSpeed * sinTable[angleIndex] / 200;
                            stage = STATE_JUMP;

                            playFall();

                        } else if (angleIndex >= 6 && energy > 8) {
                            stage = STATE_JUMP;
                            playFall();
                        }

                        // Any contact inside the spring box starts the spring animation and stops
                        // the scan, whether or not a bounce happened.
                        flashing = true;
                        return;
                    }
                    break;

                case TILE_HOLE: //地洞
                    // Hole hitbox: 36×40 from the tile's left edge, with its top at the current
                    // hole sprite top.
                    tileY = groundY - spriteRects[2][turnPose][3];
                    hitboxX = 0;
                    hitboxW = 36;
                    hitboxH = 40;

                    if (hitRect(tileX + hitboxX, tileY, hitboxW, hitboxH, penguinX, penguinY) || hitRect(tileX + hitboxX - speedX * direction, tileY - speedY, hitboxW, hitboxH, penguinX, penguinY)) {
                        // Plays on every frame the anchor point is inside the box.
                        playFall();
                        // Only a contact below the top third of the hole sprite and right of its
                        // left edge turns the penguin back. Direction -1 also makes drawPenguin
                        // use backFlightRects.
                        if (penguinY > tileY + spriteRects[2][0][3] / 3) {
                            if (penguinX > tileX) {
                                direction = -1;
                                scrollX = scrollX + speedX * direction;
                                score = score + speedX * direction;
                            }
                        }
                    }
                    break;

                // Spike hitbox: 16×53 starting 8 pixels in. Only contacts below the top third (55
                // / 3 = 18 pixels) reverse the direction and scroll one step the new way.
                case TILE_SPIKE: //障碍
                    tileY = groundY - spriteRects[4][pose][3];
                    hitboxX = 8;
                    hitboxW = 16;
                    hitboxH = 53;

                    if (hitRect(tileX + hitboxX, tileY, hitboxW, hitboxH, penguinX, penguinY) || hitRect(tileX + hitboxX - speedX * direction, tileY - speedY, hitboxW, hitboxH, penguinX, penguinY)) {
                        if (penguinY > tileY + spriteRects[4][0][3] / 3) {
                            if (direction == 1) {
                                direction = -1;
                            } else {
                                direction = 1;
                            }

                            scrollX = scrollX + speedX * direction;
                            score = score + speedX * direction;
                            playFall();
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * While a throw is active, the stance follows animFrames one step per frame. At step 7 the
     * penguin is launched, using the locked angle and power. Power 27 at index 18 gives speedX = 6
     * + 0 = 6 and speedY = 6 + 27 × 100 / 200 = 19.
     */
    void updateThrow() {
        switch (throwState) {
        case THROW_ACTIVE:
            if (animIndex < animFrames.length - 1) {
                animIndex++;

                if (animIndex == 7) {
                    stage = STATE_JUMP;
                    angleIndex = arcAngles[arcIndex];
                    speedX = 6 + flickSpeed * cosTable[angleIndex] / 200;
                    speedY = 6 + flickSpeed * sinTable[angleIndex] / 200;
                    playLand();

                    // Flight frame by angle band: 0 to 30 degrees gives frame 0, 30 to 55 degrees
                    // gives frame 1, and steeper angles give frame 2.
                    if (angleIndex >= 0 && angleIndex <= 5) {
                        penguinPose = 0;
                    } else if (angleIndex >= 6 && angleIndex <= 11) {
                        penguinPose = 1;
                    } else {
                        penguinPose = 2;
                    }
                }
            }

            stance = animFrames[animIndex];
            break;

        default:
            break;
        }
    }

    /**
     * Turns every spring, hole and spike right of the screen centre, within the window, into flat
     * ground. The change lasts until reset copies initialTiles back.
     */
    void hidePassedTiles() {
        for (int i = 0; i < tileTypes.length; i++) {
            if (-i * tileSpacing + scrollX >= -GameLoopCanvas.screenWidth / 2 && -i * tileSpacing + scrollX <= GameLoopCanvas.screenWidth + GameLoopCanvas.screenWidth / 2 && -i * tileSpacing + scrollX > GameLoopCanvas.screenWidth / 2) {
                switch (tileTypes[i]) {
                case TILE_SPRING:
                case TILE_HOLE:
                case TILE_SPIKE:
                    tileTypes[i] = TILE_FLAT;
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Draws the tiles in the window. All visible tiles of one type share one animation frame, so
     * every hanger shakes during a hit. Hazards stand on groundY and hangers hang from the top,
     * and the clip is restored after each tile.
     */
    void drawTiles(Graphics g) {
        for (int i = 0; i < tileTypes.length; i++) {
            if (-i * tileSpacing + scrollX >= -GameLoopCanvas.screenWidth / 2 && -i * tileSpacing + scrollX <= GameLoopCanvas.screenWidth + GameLoopCanvas.screenWidth / 2) {
                int tileX = -i * tileSpacing + scrollX;
                int tileY = 0;

                switch (tileTypes[i]) {
                case TILE_HANGER: //吊在树枝上
                    tileY = 0;
                    g.setClip(tileX, tileY, spriteRects[0][hitPose][2], spriteRects[0][hitPose][3]);
                    g.drawImage(objectsImage, tileX - spriteRects[0][hitPose][0], tileY - spriteRects[0][hitPose][1], Graphics.LEFT | Graphics.TOP);
                    break;

                case TILE_SPRING: //跳板
                    tileY = groundY - spriteRects[1][flashPose][3];
                    g.setClip(tileX, tileY, spriteRects[1][flashPose][2], spriteRects[1][flashPose][3]);
                    g.drawImage(objectsImage, tileX - spriteRects[1][flashPose][0], tileY - spriteRects[1][flashPose][1], Graphics.LEFT | Graphics.TOP);
                    break;

                case TILE_HOLE: //地洞
                    tileY = groundY - spriteRects[2][turnPose][3];
                    g.setClip(tileX, tileY, spriteRects[2][turnPose][2], spriteRects[2][turnPose][3]);
                    g.drawImage(objectsImage, tileX - spriteRects[2][turnPose][0], tileY - spriteRects[2][turnPose][1], Graphics.LEFT | Graphics.TOP);
                    break;

                case TILE_SPIKE: //障碍
                    tileY = groundY - spriteRects[4][pose][3];
                    g.setClip(tileX, tileY, spriteRects[4][pose][2], spriteRects[4][pose][3]);
                    g.drawImage(objectsImage, tileX - spriteRects[4][pose][0], tileY - spriteRects[4][pose][1], Graphics.LEFT | Graphics.TOP);
                    break;

                case TILE_FLOAT:
                    break;
                }
                g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);
            }
        }
    }

    /**
     * Repeats the background 1 + width / imageWidth times from x = 0, enough to cover the width.
     * For width 128 and a 50-pixel image that is 3 copies. The background does not follow scrollX.
     */
    void drawBackground(Graphics g) {
        int x = 0;
        int y = 0;

        for (int i = 0; i < 1 + GameLoopCanvas.screenWidth / backImage.getWidth(); i++) {
            g.drawImage(backImage, x, y, Graphics.LEFT | Graphics.TOP);

            x = x + backImage.getWidth();
        }

        x = 26;
        y = 90;
        g.setClip(x, y, panelRects[panelIndex][2], panelRects[panelIndex][3]);
        g.drawImage(objectsImage, x - panelRects[panelIndex][0], y - panelRects[panelIndex][1], Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);
    }

    /**
     * Draws digits from a strip of 6×10 cells and returns the width used. HCENTER starts 3 pixels
     * per character left of x, RIGHT 6 pixels, and any other anchor starts at x. For "12" centred
     * at 64, drawing starts at 58.
     */
    int drawNumber(int x, int y, Graphics g, String value, int anchor) {
        switch (anchor) {
        case Graphics.HCENTER:
            x = x - 3 * value.length();
            break;

        case Graphics.RIGHT:
            x = x - 6 * value.length();
            break;
        }

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            if (c != ' ') {
                int ci = (c - '0');

                // Characters outside 0 to 9 use cell 10. A space is skipped but still advances x
                // by 6.
                if (ci < 0 || ci > 10) {
                    ci = 10;
                }

                g.setClip(x, y, 6, 10);
                g.drawImage(numberImage, x - (ci * 6), y, Graphics.TOP | Graphics.LEFT);
            }

            x += 6;
        }

        g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);

        return value.length() * 6;
    }

    /**
     * Shows the distance as text at the top left, and the lives count as digits after an icon
     * placed 12 pixels plus the icon's width in from the right edge.
     */
    void drawHud(Graphics g) {
        int x = 2;
        int y = 2;

        g.drawString(Integer.toString(score - GameLoopCanvas.screenWidth), x, y, Graphics.TOP | Graphics.LEFT);
        x = GameLoopCanvas.screenWidth - panelRects[2][2] - 12;

        g.setClip(x, y, panelRects[2][2], panelRects[2][3]);
        g.drawImage(objectsImage, x - panelRects[2][0], y - panelRects[2][1], Graphics.LEFT | Graphics.TOP);

        x += 2 + panelRects[2][2]; /* 显示生命值 */

        drawNumber(x, y, g, Integer.toString(lives), Graphics.LEFT);

        g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);
    }

    /**
     * Drawn only while idle: the standing penguin, a yellow bar with red filling flickSpeed pixels
     * up from the bottom, and a line of length aimRadius toward the upper left at angleIndex × 5
     * degrees. At index 9 the line ends 17 pixels left of and 17 pixels above the origin.
     */
    void drawPowerMeter(Graphics g) {
        if (stage == STATE_IDLE) {
            g.setClip(homeX, groundY - penguinRects[stance][3], penguinRects[stance][2], penguinRects[stance][3]);
            g.drawImage(objectsImage, homeX - penguinRects[stance][0], groundY - penguinRects[stance][1] - penguinRects[stance][3], Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);

            /* 滑动力度 */
            g.setColor(255, 255, 0);
            g.fillRect(barX, barY, barWidth, barHeight);
            g.setColor(255, 0, 0);
            g.fillRect(barX, barY + (barHeight - flickSpeed), barWidth, flickSpeed);


            /* 画瞄准线 */
            g.setColor(255, 0, 0);
            g.drawLine(aimX, aimY, aimX - aimRadius * cosTable[angleIndex] / 100, aimY - aimRadius * sinTable[angleIndex] / 100);
            /* 画瞄准区域边缘 */
            g.setColor(0, 0, 255);
            // Quarter circle from 90 to 180 degrees, which marks the full upper-left range the aim
            // line sweeps.
            g.drawArc(aimX - aimRadius, aimY - aimRadius, aimRadius * 2, aimRadius * 2, 90, 90);
        }
    }

    /**
     * Draws the penguin for the current stage, using the reversed frames when direction is -1. In
     * the default branch it also draws any splash that is finishing, and the end panel with its
     * score.
     */
    void drawPenguin(Graphics g) {
        int px = 0;
        int py = 0;
        int[][] rects = null;

        if (direction == 1) { //方向
            rects = flightRects;
        } else {
            rects = backFlightRects;
        }

        switch (stage) {
        case STATE_HIT: //碰壁
            // Drawing also sets penguinY to 33 while the penguin hangs from a branch.
            penguinY = 33;
            px = penguinX - (rects[0][4] - rects[0][0]);
            py = 26;

            // shakeOffsets moves the hanging penguin 0, -2 or +2 pixels, following hitPose.
            px = px + shakeOffsets[hitPose];

            g.setClip(px, py, rects[0][2], rects[0][3]);
            g.drawImage(objectsImage, px - rects[0][0], py - rects[0][1], Graphics.LEFT | Graphics.TOP);

            break;

        case STATE_SPLASH:
            px = penguinX - (rects[penguinPose][4] - rects[penguinPose][0]);
            py = penguinY - (rects[penguinPose][5] - rects[penguinPose][1]);
            /* 画飞溅 */
            px = splashX - (spriteRects[3][blinkPose][4] - spriteRects[3][blinkPose][0]);
            py = splashY - (spriteRects[3][blinkPose][5] - spriteRects[3][blinkPose][1]);

            g.setClip(px, py, spriteRects[3][blinkPose][2], spriteRects[3][blinkPose][3]);
            g.drawImage(objectsImage, px - spriteRects[3][blinkPose][0], py - spriteRects[3][blinkPose][1], Graphics.LEFT | Graphics.TOP);

            /* 画倒装企鹅 */
            px = splashX - (rects[penguinPose][4] - rects[penguinPose][0]);
            // The penguin rides 6 pixels below the splash anchor, using the same flight frame it
            // had when the splash began.
            py = splashY + 6 - (rects[penguinPose][5] - rects[penguinPose][1]);
            g.setClip(px, py, rects[penguinPose][2], rects[penguinPose][3]);
            g.drawImage(objectsImage, px - rects[penguinPose][0], py - rects[penguinPose][1], Graphics.LEFT | Graphics.TOP);

            break;

        default:
            px = penguinX - (rects[penguinPose][4] - rects[penguinPose][0]);
            py = penguinY - (rects[penguinPose][5] - rects[penguinPose][1]);

            g.setClip(px, py, rects[penguinPose][2], rects[penguinPose][3]);
            g.drawImage(objectsImage, px - rects[penguinPose][0], py - rects[penguinPose][1], Graphics.LEFT | Graphics.TOP);

            /* 画飞溅效果 */
            if (splashPhase != PHASE_DONE) {
                px = splashX - (spriteRects[3][blinkPose][4] - spriteRects[3][blinkPose][0]);
                py = splashY - (spriteRects[3][blinkPose][5] - spriteRects[3][blinkPose][1]);

                g.setClip(px, py, spriteRects[3][blinkPose][2], spriteRects[3][blinkPose][3]);
                g.drawImage(objectsImage, px - spriteRects[3][blinkPose][0], py - spriteRects[3][blinkPose][1], Graphics.LEFT | Graphics.TOP);
            }

            /* 画结束画面 */
            if (stage == STATE_END) {
                px = panelX;
                // The panel descends 3 pixels per elapsed end-screen frame and stops at half the
                // screen height. After 12 of the 72 frames it is at y = 36.
                py = panelY + (timerMax * 3 - timer) * 3 < GameLoopCanvas.screenHeight / 2 ? panelY + (timerMax * 3 - timer) * 3 : GameLoopCanvas.screenHeight / 2;

                // The current splash frame is drawn directly above the panel, with its bottom on
                // the panel's top edge.
                g.setClip(px, py - spriteRects[3][blinkPose][3], spriteRects[3][blinkPose][2], spriteRects[3][blinkPose][3]);
                g.drawImage(objectsImage, px - spriteRects[3][blinkPose][0], py - spriteRects[3][blinkPose][1] - spriteRects[3][blinkPose][3], Graphics.LEFT | Graphics.TOP);

                g.setClip(px, py, panelRects[3][2], panelRects[3][3]);
                g.drawImage(objectsImage, px - panelRects[3][0], py - panelRects[3][1], Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);

                g.drawString(Integer.toString(score - GameLoopCanvas.screenWidth), px + 2, py + 3, Graphics.TOP | Graphics.LEFT);
            }

            break;
        }

        g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);
    }

    /**
     * Clears to black, then layers the scene so later calls cover earlier ones. The game-over
     * dialog is drawn last, on top of everything.
     */
    void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);
        drawBackground(g);//绘制背景
        drawPowerMeter(g);//绘制力度计
        drawTiles(g);//绘制地形
        drawPenguin(g);//绘制企鹅
        drawHud(g); //绘制hud

        switch (gameState) {
        case MODE_OVER:
            drawMessage("游戏结束", g);
            break;
        }
    }

    /**
     * Any key counts. The first press locks the aim and starts the power bar; the second locks the
     * power, starts the throw and spends a life. While a throw is active, from launch until the
     * end screen finishes, presses do nothing.
     */
    void onPress(int key) {
        if (gameState == MODE_OVER) {
            return;
        }

        if (throwState == THROW_IDLE) {
            if (!charging) {
                charging = true;
                waiting = false;
            } else if (!waiting) {
                tick = 0;
                waiting = true;
                charging = true;
                throwState = THROW_ACTIVE;
                lives--;
            }
        }
    }

    void onRelease() {
    }

    /**
     * Runs one frame and requests a repaint. updateGame runs before updateThrow, so a launch set
     * up this frame starts moving on the next one.
     */
    boolean update(MainCanvas mc) {
        if (frameLoops > 1000) {
            frameLoops = 0;
        }

        switch (gameState) {
        case MODE_RUN: //运行模式
            updateGame();//更新游戏
            updateThrow();//更新挥杆动画
            updateFlash();//跳板跳动动画
            updateTurn();//更新地洞动画
            break;

        case MODE_OVER: //结束模式

            // 更新计时器
            if (timer > 0) {
                timer--;
            } else {
                // 重置计时器
                timer = timerMax;
                // The sheets are released here, so render cannot draw again until reset reloads
                // them. Returning true is the only signal that the game-over countdown has ended.
                releaseImages();
                // 返回结束
                return true;
            }

            break;
        }

        mc.repaintNow();

        return false;
    }
}
