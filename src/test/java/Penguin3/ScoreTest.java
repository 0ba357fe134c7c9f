/*
 * Drives ScoreForm directly: a form is shown for a score, a name typed and OK submitted, after
 * which the canvas shows the ranking and LEFT leaves it. The test checks that OK ranks once, that
 * the form offers the last name, how ties and an empty name rank, that a full ten-entry table
 * drops its lowest, and that cancel adds nothing.
 */
package Penguin3;

import static Penguin3.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ScoreTest {
    MainCanvas main = start();

    ScoreForm form(int score) {
        ScoreForm form = new ScoreForm(main, score);
        main.show(form);
        waitFor("score form", () -> current() == form);
        return form;
    }

    TextField name(ScoreForm form) {
        return (TextField) form.get(1);
    }

    void ok(ScoreForm form, String name) {
        name(form).setString(name);
        form.commandAction((Command) get(form, "okCommand"), form);
        waitFor("ranking", () -> current() == main);
        assertEquals(RANKING_SCREEN, screen(main));
        press(main, LEFT);
    }

    String[] names() {
        return (String[]) get(main, "playerNames");
    }

    @Test
    public void okRanksTheScoreOnceAndCancelAddsNothing() {
        ScoreForm first = form(50);
        ok(first, "ann");
        // A second OK on a form already submitted must add no entry.
        first.commandAction((Command) get(first, "okCommand"), first);
        ScoreForm second = form(50);
        assertEquals("ann", name(second).getString());
        ok(second, "");
        // The empty name is listed as 玩家 and its 50 ranks above ann's equal 50; the third slot is
        // still empty.
        assertEquals(Arrays.asList("玩家", "ann", ""), Arrays.asList(names()).subList(0, 3));
        // Adds 90 down to 10 without 50, eight more entries that fill the table to ten.
        for (int score = 90; score >= 10; score -= 10) {
            if (score != 50) {
                ok(form(score), "p" + score);
            }
        }
        // 15 ranks between p20 and p10, pushing p10 off the full table.
        ok(form(15), "new");
        assertEquals(Arrays.asList("p90", "p80", "p70", "p60", "玩家", "ann", "p40", "p30", "p20", "new"),
                Arrays.asList(names()));
        assertArrayEquals(new int[] { 90, 80, 70, 60, 50, 50, 40, 30, 20, 15 }, (int[]) get(main, "scores"));
        // 5 is below every entry of the full table, so nothing changes.
        ok(form(5), "low");
        assertEquals("new", names()[9]);
        ScoreForm cancelled = form(99);
        // The cancel is a new Command, not one from the form; it must return to the menu and leave
        // the table as it was.
        cancelled.commandAction(new Command("取消", Command.CANCEL, 1), cancelled);
        waitFor("menu", () -> current() == main);
        assertEquals(MENU_SCREEN, screen(main));
        assertEquals("p90", names()[0]);
    }
}
