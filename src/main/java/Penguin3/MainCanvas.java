/*
 * Runs the game's main canvas: a screen field picks between the menu, a one-update new-game step,
 * the game scene, a key and sound settings list and a ranking table, and both paint and keyPressed
 * branch on it. The inherited loop calls updateGame, which starts a new game and drives GameScene
 * until it reports the end. It then shows a ScoreForm and goes back to the menu. Key presses first
 * go to the inherited menu handler, whose action codes open screens or exit; other keys either
 * change the run state or are matched against the configurable key codes and passed to the scene
 * as an index. Key codes, sound flags, the player name and a ten-entry score table are written as
 * one record to a record store and read back in the same field order at start-up.
 */
package Penguin3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends GameLoopCanvas {
    private String[] menuLabels = { "新游戏", "设置", "帮助", "排行榜", "退出" };
    /**
     * Four configurable key codes; keyPressed passes the scene the index of the matching code, not
     * the code itself. They are saved and loaded as the first four ints of the record.
     */
    private int[] keyCodes = { -3, -4, -1, -2 };
    /**
     * Labels for the rebindable rows in the settings list; the row after the last label is the
     * sound toggle, so with this empty array the list shows only that row, at index 0.
     */
    private String[] keyNames = new String[0];
    
    private int lastScore=0;
    private String recordStoreName = "stb40penguin1";

    public static final int ACTION_NEW_GAME=1;
    public static final int ACTION_SETTINGS=2;
    public static final int ACTION_HELP=3;
    public static final int ACTION_RANKING=4;
    public static final int ACTION_EXIT=5;


    private GameScene gameScene;
    /**
     * Parallel with playerNames: ten slots kept in descending score order, where an empty name
     * marks an unused slot and filled slots stay at the front.
     */
    private int[] scores = new int[10];
    private String[] playerNames = { "", "", "", "", "", "", "", "", "", "" };
    private Image tileImage;
    private Image selectorImage;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final int STATE_MENU_SCREEN = 21;
    private final int STATE_GAME_SCREEN = 22;
    // other screens: 1 = starting a new game, 2 = key configuration, 4 = ranking
    private int screen = STATE_MENU_SCREEN;
    /**
     * Screen to return to when settings or ranking is left; openSettings and addScore set it.
     */
    private int previousScreen;
    private Image background;
    private short selectedIndex = 0;
    /**
     * First visible row; the settings list and the ranking table share it, and it is reset to 0
     * when either opens.
     */
    private short scrollTop = 0;
    /**
     * When true, the next non-command key in settings is stored as the selected row's key code.
     */
    private boolean editing = false;
    public static boolean soundOn = true;
    /**
     * Number of filled ranking entries, counted in addScore before the table is shown.
     */
    private int count = 0;
    private String[] columnTitles = new String[] { "昵称", "积分", "排名" };
    private String[] buttonLabels = new String[] { "好啦", "修改", "完成" };
    private String title = "键盘配置";

    public MainCanvas(CatMID mid, Image bgImage) {
        super(mid);
        // Records load before resources, so saved key codes and scores are in place; an exception
        // here is swallowed, and if it comes before tryStartRunning the loop is not started.
        try {
            loadRecords();
            background = bgImage;
            frameDelay=60;
            loadResources();
            tryStartRunning();
        } catch (Exception e) {}
    }

    private void loadResources() throws Exception {
        tileImage = Image.createImage("/mbk.png");
        selectorImage = Image.createImage("/msl.png");

        menu = new ChoiceMenu(menuLabels, true, ChoiceMenu.ALIGN_CENTER, tileImage, selectorImage, font);

        gameScene = new GameScene(font);
        screen = STATE_MENU_SCREEN;
    }

    /**
     * serviceRepaints makes the queued full-screen repaint finish before this method returns.
     */
    void repaintNow() {
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
    }

    protected void updateGame() {
        try {
            switch (screen) {
                // Screen 1 lasts one update: it clears the menu background, resets the scene,
                // paints it once and moves to the game screen.
                case 1:
                    background = null;
                    gameScene.reset();
                    repaintNow();
                    screen = STATE_GAME_SCREEN;
                    break;
                case STATE_MENU_SCREEN:
                    // With the menu closed, -6 is passed to the inherited key handler on every
                    // update; the second check then returns if that left the menu open.
                    if(!menu.isOpen()) handleKey(-6);
                    if(menu.isOpen()) return;
                    break;
                case STATE_GAME_SCREEN:
                    // update returns true when the game ends; the score is read before the
                    // ScoreForm is shown, and the screen is set back to the menu.
                    if (gameScene.update(this)) {
                        try {
                            // The menu background, dropped when the game started, is reloaded; if
                            // loading fails it stays null.
                            background = Image.createImage("/st.png");
                        } catch (Exception e) {
                        }
                        pauseRendering();
                        lastScore=gameScene.getScore();
                        show(new ScoreForm(this, lastScore));
                        screen = STATE_MENU_SCREEN;
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void handleSettingsKey(int key) {       
        switch (key) {
            case -7:
                // Index keyNames.length is the sound row, so -7 toggles sound there and toggles
                // key editing on any other row.
                if (selectedIndex == keyNames.length) {
                    soundOn = !soundOn;
                    repaint();
                } else {
                    editing = !editing;
                    repaint();
                }
                break;
            // Returns to whatever screen openSettings recorded.
            case -6:
                screen = previousScreen;
                repaint();
                break;
            default:
                if (editing) {
                    // While editing, any other key becomes the selected row's binding; it is
                    // stored only when saveRecords next runs.
                    keyCodes[selectedIndex] = key;
                }
                // Keeps the selected row visible: scroll up to it, or, if it lies below the last
                // visible row, scroll so it is last. With font height 15 and height 208, rowH is
                // 16 and rowCount is (208 - 32) / 16 - 1 = 10, so selectedIndex 14 gives scrollTop
                // 4.
                if (scrollTop > selectedIndex) scrollTop = selectedIndex;
                else {
                    int rowH = font.getHeight() + 1;
                    int rowCount = (getHeight() - 2 * rowH) / rowH;
                    rowCount--;
                    if (scrollTop + rowCount < selectedIndex) scrollTop = (short) (selectedIndex - rowCount);
                }
                repaint();
                break;
        }
    }

    /**
     * Returns the text before the first space, or the whole text when it has none; used to shorten
     * names from getKeyName.
     */
    private String firstWord(String text) {

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                return text.substring(0, i);
            }
        }
        return text;

    }

    private void drawSettings(Graphics g) {
        int w = screenWidth;
        int h = screenHeight;
        int itemHeight = font.getHeight() + 2;
        g.setColor(0x0);
        g.fillRect(0, 0, w, h);
        int margin = 4;
        int buttonY = h - itemHeight - margin;
        int buttonH = itemHeight + 2;
        int buttonW = font.stringWidth(buttonLabels[0]) + 6;
        drawButton(margin, buttonY, buttonW, buttonH, g, buttonLabels[0], true, true, true);
        String buttonText = editing ? buttonLabels[2] : buttonLabels[1];
        int textWidth = font.stringWidth(buttonText);
        buttonW = textWidth + 6;
        // The right button's x puts its right edge at screenWidth - 4, matching the left button's
        // margin.
        int buttonX = screenWidth - textWidth - 10;
        drawButton(buttonX, buttonY, buttonW, buttonH, g, buttonText, true, true, true);
        int titleY = 2;
        g.setColor(0xFFFFAF);
        g.drawString(title, 4, titleY, Graphics.TOP | Graphics.LEFT);
        titleY += itemHeight;
        g.drawLine(0, titleY, w, titleY);
        titleY += 1;
        // The loop runs to keyNames.length inclusive so the extra last row is the sound toggle.
        for (int i = scrollTop; i <= keyNames.length; i++) {
            if (i == selectedIndex) {
                g.setColor(0x4F4F5F);
                g.fillRect(0, titleY, w, itemHeight);
                g.drawImage(selectorImage, 2, titleY + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                g.setColor(0xFFBFBF);
            } else {
                g.setColor(0xFFFFFF);
            }
            if (i < keyNames.length) {
                g.drawString(keyNames[i] + "[" + firstWord(getKeyName(keyCodes[i])) + "]", 3 + selectorImage.getWidth(), titleY + 1, Graphics.TOP | Graphics.LEFT);

            } else {
                g.drawString("音效[" + (soundOn ? "开" : "关") + "]", 3 + selectorImage.getWidth(), titleY + 1, Graphics.TOP | Graphics.LEFT);
            }
            titleY += itemHeight;
        }
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        switch (screen) {
            case STATE_MENU_SCREEN:
                g.setColor(179, 168, 202);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Centres the background image; updateGame sets it to null for a new game and
                // reloads it when the game ends.
                g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                menu.paintMenu(g,STATE_IDLE);
                break;
            case STATE_GAME_SCREEN:
                gameScene.render(g);
                // The inherited paused state is the one that -7 resumes, so the pause message is
                // overlaid.
                if(this.state==STATE_PAUSED) gameScene.drawMessage("暂停中", g);
                // The menu is drawn with the live loop state here, but with STATE_IDLE on the menu
                // screen.
                menu.paintMenu(g,state);
                break;
            case 2:
                drawSettings(g);
                break;
            case 4:
                drawRanking(g);
                break;
        }
    }

    private void showHelp(){
        pauseRendering();
        show(new HelpForm(this,"","帮助"));
    }

    protected void keyPressed(int keyCode) {
        switch (screen) {
            case 2:
                handleSettingsKey(keyCode);
                return;
            case 4:
                handleRankingKey(keyCode);
                return;
            case STATE_MENU_SCREEN:
                // -7 is ignored on the menu screen; any other key there falls through to the
                // default branch.
                if(keyCode == -7) return;
            default:
                // Any nonzero result ends handling here; only 0 lets the key reach the run-state
                // and movement handling below.
                int result=super.handleKey(keyCode);
                switch(result){
                    case ACTION_NEW_GAME:
                        // Screen 1 makes the next updateGame reset the scene once the loop is
                        // resumed.
                        screen = 1;
                        tryResume();
                    break;
                    case ACTION_SETTINGS:
                        openSettings();
                        break;    
                    case ACTION_HELP:
                        showHelp();
                        break;
                    case ACTION_RANKING:
                        // A null name shows the ranking without inserting a score.
                        addScore(null, 0);
                        break;
                    case ACTION_EXIT:
                        // Records are written before the loop stops and the application exits.
                        saveRecords();
                        stopLoop();
                        CatMID.exitApp();
                        break;    
                }
                if(result!=0) return;
                int i;
                switch (keyCode) {
                    case -7:
                        // -7 cycles the inherited loop state: idle starts, running pauses and
                        // paused resumes.
                        switch (state) {
                            case STATE_IDLE:
                                tryStartRunning();
                                break;
                            case STATE_RUNNING:
                                tryPause();
                                break;
                            case STATE_PAUSED:
                                tryResume();
                                break;
                        }
                        repaint();
                        break;
                    default:
                        // The index of the first matching binding goes to the scene; unbound keys
                        // are ignored.
                        for (i=0; i<keyCodes.length; i++) {
                            if (keyCodes[i] == keyCode) {
                                gameScene.onPress(i);
                                break;
                            }
                        }
                        break;
                }
                break;
        }                
    }

    protected void keyReleased(int keyCode) {
        // Any release on the game screen ends the press, whichever key it was.
        if (screen == STATE_GAME_SCREEN) {
            gameScene.onRelease();
        }
    }

    /**
     * previousScreen lets -6 (settings) or any non-scroll key (ranking) return to the screen that
     * was left.
     */
    private void openSettings() {
        previousScreen = screen;
        screen = 2;
        editing = false;
        selectedIndex = 0;
        scrollTop = 0;
        if(menu.isOpen()) menu.handleFire();
        repaint();
    }

    /**
     * Draws the text in white one pixel down and right, then in black at the given spot, so a
     * light edge shows around the dark text.
     */
    static void drawShadowText(String text, int x, int y, Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x0);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawButton(int x, int y, int w, int h, Graphics g, String label, boolean filled,boolean horizontalCenter,boolean verticalCenter) {
        // Tiles tileImage over the fill with a one-pixel gap between tiles; the clip keeps edge
        // tiles inside the button and is then reset to the full screen, not to any earlier clip.
        if (filled) {
            g.setColor(218, 172, 154);
            g.fillRect(x, y, w, h);
            g.setClip(x, y, w, h);
            int cellW = tileImage.getWidth() + 1;
            int cellH = tileImage.getHeight() + 1;
            int endX = x + w;
            int endY = y + h;
            for (int py = y; py < endY; py += cellH) {
                for (int px = x; px < endX; px += cellW) {
                    g.drawImage(tileImage, px, py, Graphics.TOP | Graphics.LEFT);
                }
            } 
            
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        g.setColor(0);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        if (label != null && label.length() > 0) {
            // Estimated line count from the label width: a label 50 wide on a 30-wide button gives
            // 50 / 26 + 1 = 2 lines. The loop below draws at most this many lines, so text left
            // after them is not drawn.
            int linesNum = (font.stringWidth(label) / (w - 4)) + 1;
            int textX;
            // Centres the estimated block of lines vertically, but never starts above y + 2.
            int textY = verticalCenter ? y + ((h - (linesNum) * (font.getHeight() + 1)) >> 1) : y + 2;
            if (textY < y + 2) {
                textY = y + 2;
            }
            while (linesNum > 0 && label.length() > 0) {
                int lineLen = font.stringWidth(label);
                String curLine;
                // 4 pixels are kept for padding, so a line is full once the next character would
                // push it past w - 4.
                if ((lineLen + 4) > w) {
                    lineLen = 0;
                    curLine = "";
                    int charCount = 0;
                    // take as many characters as fit into the button width
                    while (lineLen < w && charCount < label.length()) {
                        char ch = label.charAt(charCount);
                        int chw = font.charWidth(ch);
                        if ((lineLen + chw + 4) > w) {
                            break;
                        }
                        lineLen += chw;
                        curLine += ch;
                        charCount++;
                    }
                    label = label.substring(charCount);
                } else {
                    curLine = label;
                    // Setting linesNum to 0 makes the decrement below end the loop after this last
                    // line.
                    linesNum = 0;

                }
                textX = horizontalCenter ? x + ((w - lineLen) >> 1) : x + 2;
                drawShadowText(curLine, textX, textY, g);
                textY += font.getHeight() + 1;
                linesNum--;
            }
        }
        // Bevel: light top and left edges, dark bottom and right edges.
        g.setColor(255, 230, 230);
        g.drawLine(x, y + 1, x, y + h - 2);
        g.drawLine(x + 1, y, x + w - 2, y);
        g.setColor(120, 90, 90);
        g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
    }

    protected void drawRanking(Graphics g) {
        int w = screenWidth;
        int h = screenHeight;
        // The score column starts at two fifths of the width, and the rank column halfway across
        // the rest plus 10; for width 176 that gives 70 and 70 + 53 + 10 = 133.
        int column1Width = w * 2 / 5;
        int column2Width = column1Width + (w - column1Width) / 2 + 10;
        int y = 0;
        int itemHeight = font.getHeight() + 1;
        int[] bgColors = new int[]{0xefefff, 0xffffef};
        // The header row is a button with the first title, and the other two titles are drawn over
        // it at their column positions.
        drawButton(0, 0, w, itemHeight + 3, g, columnTitles[0], true,false,true);
        drawShadowText(columnTitles[1], column1Width, y + 1, g);
        drawShadowText(columnTitles[2], column2Width, y + 1, g);
        y += itemHeight + 3;
        int i = scrollTop;
        while (i < count) {
            
            g.setColor(bgColors[i % 2]);
            g.fillRect(0, y, w, itemHeight);
            g.setColor(0);
            g.drawString(playerNames[i], 4, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(bgColors[i % 2]);
            // Refilling from column1Width - 2 hides any part of a long name that runs into the
            // score column.
            g.fillRect(column1Width-2, y, w - column1Width+2, itemHeight);
            g.setColor(0);
            g.drawString(scores[i] + "", column1Width, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString((i + 1) + "", column2Width, y + 1, Graphics.TOP | Graphics.LEFT);
            y += itemHeight;
            if (y >= h) {
                break;
            }
            i++;
        }
        if (y < h) {
            g.setColor(0xffffff);
            g.fillRect(0, y, w, h);
        }
    }

    protected void handleRankingKey(int keyCode) {
        switch (keyCode) {
            case -2:
                final int rowHeight = font.getHeight() + 1;
                // maxScroll is the count minus the rows that fit under the header; with height 208
                // and row height 16, (208 - 16 - 3) / 16 = 11 rows fit, so ten entries never
                // scroll.
                int maxScroll = count - ((screenHeight - rowHeight - 3) / rowHeight);
                if (scrollTop < maxScroll) {
                    scrollTop++;
                    repaint();
                }
                break;
            case -1:
                if (scrollTop > 0) scrollTop--;
                repaint();
                break;
            // Any key other than the two scroll keys leaves the ranking.
            default:
                screen = previousScreen;
                repaint();
                break;
        }
    }

    public void addScore(String name, int score) {
        // An empty name is replaced by a default; a null name skips insertion but still saves and
        // shows the table.
        if (name != null) {
            if (name.length() == 0) {
                name = "玩家";
            }
            insertScore(score, name);
        }
        saveRecords();
        // Counts filled slots from the front, stopping at the first empty name.
        for (count = 0; count < playerNames.length && playerNames[count].length() > 0; count++);
        previousScreen = screen;
        screen = 4;
        scrollTop = 0;
        if(menu.isOpen()) menu.handleFire();
        show(this);
    }

    /**
     * Walks the table top-down, passing filled slots whose score is strictly higher, so a tie goes
     * above the existing equal score. At the first empty slot or lower score it shifts later slots
     * down, dropping the tenth, and writes the entry; inserting 300 into 500, 300, 200 puts it at
     * slot 1. Returns the slot, or -1 when all ten filled slots score higher.
     */
    private byte insertScore(int score, String name) {
        byte slot = 0;
        while (slot < 10) {
            if (playerNames[slot].length() != 0) {
                if (score < scores[slot]) {
                    slot++;
                    continue;
                }
                for (int j = 9; j > slot; j--) {
                    scores[j] = scores[j - 1];
                    playerNames[j] = playerNames[j - 1];
                }
            }
            scores[slot] = score;
            playerNames[slot] = name;
            return slot;
        }
        return -1;
    }

    /**
     * Reads only the first non-empty record, in the field order saveRecords writes: four key ints,
     * soundOn, GameScene.playerName, GameScene.soundEnabled, then ten name and score pairs. A
     * short record stops reading at the failing field, keeping fields already read and defaults
     * for the rest; if the store cannot be opened, every default stays.
     */
    void loadRecords() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            for (int i = 1; i < rs.getNextRecordID(); i++) {
                if (rs.getRecordSize(i) > 0) {
                    byte[] data = rs.getRecord(i);
                    if (data == null) {
                        continue;
                    }
                    ByteArrayInputStream bss = new ByteArrayInputStream(data, 0, data.length);
                    DataInputStream tmpStream = new DataInputStream(bss);
                    try {
                        for (int j = 0; j < keyCodes.length; j++) {
                            keyCodes[j] = tmpStream.readInt();
                        }
                        soundOn = tmpStream.readBoolean();
                        GameScene.playerName= tmpStream.readUTF();
                        GameScene.soundEnabled= tmpStream.readBoolean();

                        for (int k = 0; k < 10; k++) {
                            playerNames[k] = tmpStream.readUTF();
                            scores[k] = tmpStream.readInt();
                        }
                    } catch (Exception e) {
                    }
                    tmpStream.close();
                    break;
                }
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            
        }

    }

    /**
     * Serialises everything first, then deletes the whole store and recreates it with a single
     * record. A missing store makes the delete throw only after all writes are done, and the
     * record is still added.
     */
    void saveRecords() {

        RecordStore rs = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            for (int i = 0; i < keyCodes.length; i++) {
                dos.writeInt(keyCodes[i]);
            }
            dos.writeBoolean(soundOn);
            dos.writeUTF(GameScene.playerName);
            dos.writeBoolean(GameScene.soundEnabled);
            for (int j = 0; j < 10; j++) {
                dos.writeUTF(playerNames[j]);
                dos.writeInt(scores[j]);
            }
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (Exception e) {
        }
        try {
            dos.close();
            byte[] data = bos.toByteArray();
            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
        }
    }
}
