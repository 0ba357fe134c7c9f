/*
 * Checks that after the splash the main menu paints its first item in the selection colour and the
 * other four labels in black.
 */
package Penguin3;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashGivesWayToTheMainMenu() {
        MainCanvas main = Phone.start();
        List<String> drawn = Phone.drawn(main);
        assertTrue(drawn.toString(), drawn.contains("bf0000:新游戏"));
        for (String label : new String[] { "设置", "帮助", "排行榜", "退出" }) {
            assertTrue(drawn.toString(), drawn.contains("0:" + label));
        }
    }
}
