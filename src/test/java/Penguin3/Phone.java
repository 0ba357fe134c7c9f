/*
 * Helpers shared by every test class through static import: starting the program, polling for a
 * condition, pressing keys, reading and writing private fields by reflection, and capturing the
 * text a canvas paints. start returns the MainCanvas that the other helpers then act on, and each
 * call gives a fresh main menu. Keys go straight to keyPressed on the test thread, so their effect
 * is in place when press returns; changes made by the running game must be awaited with waitFor.
 */
package Penguin3;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts Penguin3.CatMID in MicroEmulator's Headless emulator inside the test JVM, the way the
 * program starts, and drives it through its canvases' own key handlers.
 */
class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3;
    /** The values of MainCanvas.screen for its screens. */
    static final int MENU_SCREEN = 21, GAME_SCREEN = 22, SETTINGS_SCREEN = 2, RANKING_SCREEN = 4;

    /**
     * Starts the MIDlet, cuts the splash short with a key and waits for the main menu. A MIDlet left
     * by an earlier test exits first, and the statics start as in a new process.
     */
    static MainCanvas start() {
        // Exiting the earlier MIDlet stops its canvas and clears CatMID.instance, so two programs
        // never run side by side in one JVM.
        if (CatMID.instance != null) {
            CatMID.exitApp();
        }
        // These statics live on in the JVM between tests; without the reset, sound turned off or a
        // name entered in one test would leak into the next.
        CatMID.currentScreen = null;
        MainCanvas.soundOn = true;
        GameScene.playerName = "";
        // With the system class loader the emulator runs the same Penguin3 classes the tests reach
        // into, so their statics and fields are the ones the program uses.
        Headless.main(new String[] { "--appclassloader", "system", "Penguin3.CatMID" });
        waitFor("splash screen", () -> current() instanceof SplashCanvas);
        ((SplashCanvas) current()).keyPressed(LEFT_SOFT);
        // A MainCanvas being current is not enough; keys only act on the menu once it is open.
        waitFor("main menu", () -> current() instanceof MainCanvas && ((MainCanvas) current()).menu.isOpen());
        return (MainCanvas) current();
    }

    static Displayable current() {
        return CatMID.getDisplay().getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 2 ms for up to 60 seconds and fails with the description when time runs out;
        // a condition already true returns at once.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(2);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception, which fails the test without every
            // caller declaring it.
            throw new RuntimeException(e);
        }
    }

    static void press(MainCanvas canvas, int... keys) {
        // Keys are handled one after another, each fully before the next, so DOWN, LEFT_SOFT first
        // moves and then chooses.
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    /** MainCanvas.screen, the screen the canvas is on. */
    static int screen(MainCanvas canvas) {
        return (Integer) get(canvas, "screen");
    }

    /**
     * Only fields declared on the owner's own runtime class are found, not inherited ones;
     * primitives come back boxed, hence the Integer and Short casts in the tests.
     */
    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A primitive field takes its boxed value, which Field.set unboxes, as scrollX takes an
     * Integer.
     */
    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Paints the canvas into an image the size of the screen and returns the strings drawn, each
     * behind the colour it is drawn in.
     */
    static List<String> drawn(GameLoopCanvas canvas) {
        final List<String> strings = new ArrayList<String>();
        // A real image graphics does the drawing, so colour and clip behave as on the phone; the
        // subclass below only records strings, and Graphics methods it does not override are not
        // forwarded to g.
        final Graphics g = Image.createImage(GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight).getGraphics();
        canvas.paint(new Graphics() {
            public void setColor(int rgb) {
                g.setColor(rgb);
            }

            public void setColor(int r, int gr, int b) {
                g.setColor(r, gr, b);
            }

            public void drawString(String s, int x, int y, int anchor) {
                // The colour is read back from g, so the prefix is the colour in force at the
                // draw, in lowercase hex without leading zeros: black gives 0, the selection
                // colour bf0000.
                strings.add(Integer.toHexString(g.getColor()) + ":" + s);
                g.drawString(s, x, y, anchor);
            }

            public void setFont(Font font) {
                g.setFont(font);
            }

            public void setClip(int x, int y, int w, int h) {
                g.setClip(x, y, w, h);
            }

            public int getClipX() {
                return g.getClipX();
            }

            public int getClipY() {
                return g.getClipY();
            }

            public void fillRect(int x, int y, int w, int h) {
                g.fillRect(x, y, w, h);
            }

            public void drawRect(int x, int y, int w, int h) {
                g.drawRect(x, y, w, h);
            }

            public void drawLine(int x1, int y1, int x2, int y2) {
                g.drawLine(x1, y1, x2, y2);
            }

            public void drawArc(int x, int y, int w, int h, int start, int arc) {
                g.drawArc(x, y, w, h, start, arc);
            }

            public void drawImage(Image img, int x, int y, int anchor) {
                g.drawImage(img, x, y, anchor);
            }

            public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
                g.drawRegion(img, sx, sy, w, h, t, x, y, anchor);
            }
        });
        return strings;
    }
}
