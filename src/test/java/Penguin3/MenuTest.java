/*
 * Checks ChoiceMenu: selection wrapping in the main menu, the right soft key closing the game menu
 * without choosing, and handleKey's answers, 0 for a key left to the game, -1 for a key the menu
 * took, and a positive value when it makes a choice.
 */
package Penguin3;

import static Penguin3.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    MainCanvas main;

    @Before
    public void startPhone() {
        main = start();
    }

    @Test
    public void selectionWrapsAndTheRightSoftKeyClosesWithoutChoosing() {
        // UP from the first item wraps to the last, exit, which takes the selection colour bf0000;
        // DOWN wraps back.
        press(main, UP);
        assertTrue(drawn(main).contains("bf0000:退出"));
        press(main, DOWN);
        assertTrue(drawn(main).contains("bf0000:新游戏"));
        press(main, LEFT_SOFT);
        waitFor("game screen", () -> screen(main) == GAME_SCREEN);
        // Opens the game menu, moves, then cancels with the right soft key: the game must stay on
        // screen and running.
        press(main, LEFT_SOFT, DOWN, RIGHT_SOFT);
        assertFalse(main.menu.isOpen());
        assertEquals(GAME_SCREEN, screen(main));
        assertEquals(GameLoopCanvas.STATE_RUNNING, main.getState());
    }

    @Test
    public void menuKeysAnswerWithTheChoiceOrWhetherTheyWereTaken() {
        press(main, LEFT_SOFT);
        waitFor("game screen", () -> screen(main) == GAME_SCREEN);
        ChoiceMenu menu = main.menu;
        // Closed, the menu leaves every key but the left soft key to the game.
        for (int key : new int[] { UP, DOWN, RIGHT_SOFT, -10, LEFT }) {
            assertEquals(0, menu.handleKey(key));
        }
        // Once open, the menu takes LEFT as well, a key it leaves to the game while closed.
        assertEquals(-1, menu.handleKey(LEFT_SOFT));
        assertEquals(-1, menu.handleKey(LEFT));
        assertEquals(-1, menu.handleKey(DOWN));
        // With the menu open, key -10 answers 2 and closes it.
        assertEquals(2, menu.handleKey(-10));
        assertFalse(menu.isOpen());
    }
}
