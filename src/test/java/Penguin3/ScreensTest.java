/*
 * Checks the ranking, settings and help screens reached from the main menu: ranking contents and
 * scrolling, the sound toggle and its label, and the way back from the help form. Each test gets a
 * freshly started program from the field initializer.
 */
package Penguin3;

import static Penguin3.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ScreensTest {
    MainCanvas main = start();

    short scrollTop() {
        return (Short) get(main, "scrollTop");
    }

    @Test
    public void rankingShowsSavedEntriesAndScrollsOnlyWhenTheyDoNotFit() {
        for (int i = 1; i <= 10; i++) {
            main.addScore("p" + i, i);
            // LEFT after each addScore brings back the menu, which the wait below confirms.
            press(main, LEFT);
        }
        waitFor("menu", () -> main.menu.isOpen());
        // The fourth item of the main menu is the ranking.
        press(main, DOWN, DOWN, DOWN, LEFT_SOFT);
        assertEquals(RANKING_SCREEN, screen(main));
        assertTrue(drawn(main).contains("0:p10"));
        press(main, DOWN);
        // At the normal height all ten rows fit, so DOWN does not scroll.
        assertEquals(0, scrollTop());
        // On a screen that fits three rows below the header, seven rows are left to scroll to.
        int rowHeight = ((Font) get(main, "font")).getHeight() + 1;
        int height = GameLoopCanvas.screenHeight;
        GameLoopCanvas.screenHeight = 4 * rowHeight + 3;
        // The finally restores the shared static height so later tests see the real screen even
        // when an assertion fails.
        try {
            for (int i = 0; i < 9; i++) {
                press(main, DOWN);
            }
            // Nine DOWNs would reach 9, but scrolling stops at 7.
            assertEquals(7, scrollTop());
            press(main, UP);
            assertEquals(6, scrollTop());
            for (int i = 0; i < 8; i++) {
                press(main, UP);
            }
            // Eight UPs from 6 would reach -2, but scrolling stops at 0.
            assertEquals(0, scrollTop());
        } finally {
            GameLoopCanvas.screenHeight = height;
        }
        press(main, LEFT_SOFT);
        assertEquals(MENU_SCREEN, screen(main));
    }

    @Test
    public void settingsRightSoftKeyTogglesSoundAndLeftSoftKeyReturns() {
        press(main, DOWN, LEFT_SOFT);
        assertEquals(SETTINGS_SCREEN, screen(main));
        // The sound label is drawn in ffbfbf and shows the state, 开 while on, 关 once toggled off.
        assertTrue(drawn(main).contains("ffbfbf:音效[开]"));
        press(main, RIGHT_SOFT);
        assertFalse(MainCanvas.soundOn);
        assertTrue(drawn(main).contains("ffbfbf:音效[关]"));
        press(main, RIGHT_SOFT);
        assertTrue(MainCanvas.soundOn);
        press(main, LEFT_SOFT);
        assertEquals(MENU_SCREEN, screen(main));
    }

    @Test
    public void helpFormReturnsToTheCanvas() {
        press(main, DOWN, DOWN, LEFT_SOFT);
        waitFor("help", () -> current() instanceof HelpForm);
        HelpForm help = (HelpForm) current();
        // commandAction is called directly with a CANCEL command made here.
        help.commandAction(new Command("了解", Command.CANCEL, 1), help);
        waitFor("canvas", () -> current() == main);
    }
}
