/*
 * Plays real rounds through MainCanvas's key handler and checks the outcome by reading GameScene's
 * private fields with Phone's reflection helpers. Each test starts from the main menu, chooses the
 * first item, waits for the game screen and takes the scene from the canvas, which lives and stage
 * then read. Values moved by the game loop are awaited with waitFor, while effects of a key press
 * are asserted straight after press returns.
 */
package Penguin3;

import static Penguin3.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

public class GameTest {
    /**
     * GameScene.stage values the tests compare with; a throw is seen to pass JUMP before it
     * reaches END.
     */
    static final int IDLE = 0, JUMP = 1, END = 7;

    MainCanvas main;
    GameScene scene;

    @Before
    public void startGame() {
        main = start();
        // The main menu opens with its first item selected, so the left soft key chooses it and
        // starts a game.
        press(main, LEFT_SOFT);
        waitFor("game screen", () -> screen(main) == GAME_SCREEN);
        scene = (GameScene) get(main, "gameScene");
    }

    int lives() {
        return (Integer) get(scene, "lives");
    }

    int stage() {
        return (Integer) get(scene, "stage");
    }

    @Test
    public void fiveThrowsEndTheGameWithTheScoreForm() {
        assertEquals(0, scene.getScore());
        assertEquals(5, lives());
        // Each throw costs one life when it starts, so life is the count left after this throw, 4
        // down to 0 over five throws.
        for (int life = 4; life >= 0; life--) {
            waitFor("aim", () -> stage() == IDLE);
            press(main, LEFT, LEFT);
            // A press while the throw is under way is ignored and costs no life.
            press(main, LEFT);
            assertEquals(life, lives());
            // A one-element array lets the lambda remember JUMP across polls, since a captured
            // local must be effectively final; the wait ends only once END follows a seen JUMP, so
            // an END read before the penguin flew does not end it.
            boolean[] flew = { false };
            waitFor("the penguin to fly and land", () -> (flew[0] |= stage() == JUMP) && stage() == END);
        }
        waitFor("score form", () -> current() instanceof ScoreForm);
        // The expected text takes the score from the scene, so the check holds wherever the throws
        // landed.
        StringItem scoreItem = (StringItem) ((ScoreForm) current()).get(0);
        assertEquals("您的得分:" + scene.getScore() + "分", scoreItem.getText());
        assertEquals(0, lives());
    }

    @Test
    public void pauseStopsTheSceneUntilResumed() {
        press(main, RIGHT_SOFT);
        assertEquals(GameLoopCanvas.STATE_PAUSED, main.getState());
        assertTrue(drawn(main).contains("0:暂停中"));
        // The first sleep lets the pause take hold before the aim is sampled; 300 ms more with no
        // change in arcIndex shows the scene is frozen.
        sleep(100);
        Object aim = get(scene, "arcIndex");
        sleep(300);
        assertEquals(aim, get(scene, "arcIndex"));
        press(main, RIGHT_SOFT);
        assertEquals(GameLoopCanvas.STATE_RUNNING, main.getState());
        waitFor("the aim to move again", () -> !aim.equals(get(scene, "arcIndex")));
    }

    @Test
    public void theMenuOpenedWhilePausedWithNoFrameDelayKeepsBouncing() {
        main.setFrameDelay(0);
        // Pauses first, then opens the game menu while paused.
        press(main, RIGHT_SOFT, LEFT_SOFT);
        for (int i = 0; i < 2; i++) {
            Object frame = get(main.menu, "bounceFrame");
            // Two successive changes of bounceFrame show the menu keeps animating, not that it
            // changed once by chance.
            waitFor("the menu to bounce", () -> !frame.equals(get(main.menu, "bounceFrame")));
        }
        assertEquals(GameLoopCanvas.STATE_PAUSED, main.getState());
    }

    @Test
    public void settingsAndRankingFromTheGameMenuReturnToTheGame() {
        press(main, LEFT_SOFT);
        assertTrue(main.menu.isOpen());
        assertEquals(GAME_SCREEN, screen(main));
        assertTrue(drawn(main).contains("bf0000:新游戏"));
        press(main, DOWN, LEFT_SOFT);
        assertEquals(SETTINGS_SCREEN, screen(main));
        press(main, LEFT_SOFT);
        assertEquals(GAME_SCREEN, screen(main));
        // Two DOWNs reach ranking in this menu, and LEFT leaves the ranking.
        press(main, LEFT_SOFT, DOWN, DOWN, LEFT_SOFT);
        assertEquals(RANKING_SCREEN, screen(main));
        press(main, LEFT);
        assertEquals(GAME_SCREEN, screen(main));
        Object aim = get(scene, "arcIndex");
        waitFor("the game to go on", () -> !aim.equals(get(scene, "arcIndex")));
    }

    @Test
    public void newGameStartsOnTheFirstLayoutAfterTilesWereFlattened() {
        // The clone keeps a snapshot in case hidePassedTiles changes the array in place, which
        // would make the comparison below see the flattened layout.
        int[] firstLayout = ((int[]) get(scene, "tileTypes")).clone();
        // The penguin has gone so far that tile 12 lies behind it, and passed tiles are flattened.
        set(scene, "scrollX", GameLoopCanvas.screenWidth + 12 * 64);
        scene.hidePassedTiles();
        assertFalse(Arrays.equals(firstLayout, (int[]) get(scene, "tileTypes")));
        press(main, LEFT_SOFT, LEFT_SOFT);
        waitFor("new game", () -> screen(main) == GAME_SCREEN);
        assertArrayEquals(firstLayout, (int[]) get(scene, "tileTypes"));
    }
}
