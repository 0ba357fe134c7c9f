/*
 * Checks that sound setting, player name and ranking reach a MainCanvas built later, after a score
 * is submitted or the program exits. JUnit makes a new instance per test, so the field initializer
 * starts a fresh program each time.
 */
package Penguin3;

import static Penguin3.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RecordsTest {
    MainCanvas main = start();

    /** Sound off in settings, then back to the menu, where nothing has been saved yet. */
    void turnSoundOff() {
        press(main, DOWN, LEFT_SOFT, RIGHT_SOFT, LEFT_SOFT);
        waitFor("menu", () -> main.menu.isOpen());
    }

    /** A MainCanvas built the way the program builds it, in a phone whose statics start anew. */
    MainCanvas next() {
        // Resetting the statics first means the values the new canvas reports come from what it
        // loaded, not from memory.
        MainCanvas.soundOn = true;
        GameScene.playerName = "";
        MainCanvas next = new MainCanvas(CatMID.instance, null);
        // Stopped at once so this second canvas does not run alongside the one on screen.
        next.stopLoop();
        return next;
    }

    @Test
    public void theNextCanvasLoadsSoundNameAndRanking() {
        turnSoundOff();
        ScoreForm form = new ScoreForm(main, 42);
        ((TextField) form.get(1)).setString("ann");
        form.commandAction((Command) get(form, "okCommand"), form);
        MainCanvas next = next();
        assertFalse(MainCanvas.soundOn);
        assertEquals("ann", GameScene.playerName);
        assertEquals("ann", ((String[]) get(next, "playerNames"))[0]);
        assertEquals(42, ((int[]) get(next, "scores"))[0]);
    }

    @Test
    public void exitSavesTheRecordsAndDestroysTheMidlet() {
        turnSoundOff();
        // The menu still selects settings, so the first UP reaches the first item and the second
        // wraps to exit.
        press(main, UP, UP, LEFT_SOFT);
        assertNull(CatMID.instance);
        assertEquals(GameLoopCanvas.STATE_STOPPED, main.getState());
        next();
        // next set sound on, so only the saved records can have turned it off again.
        assertFalse(MainCanvas.soundOn);
    }
}
