/*
 * Pop-up menu drawn over a canvas. It sizes itself from its item strings and font, places itself
 * at one of five screen positions, and turns key codes into a menu choice. A fire key opens it.
 * While it is open, handleKey returns -1 so the caller ignores the key, and a second fire returns
 * the 1-based selected item. The loop calls advanceBounce and repaintRegion each tick to animate
 * the selector arrows. paintMenu draws either the closed soft-key hints or the full item list.
 */
package Penguin3;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceMenu {
    private String[] items = null;
    private Font font;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuHeight;
    private int arrowSize;  //箭头的大小
    private Image barImage;  //分隔线
    private Image arrowImage;

    private Image selectorImage; //选择标记
    private static final int ALIGN_CENTER_ALT = 0;
    private static final int ALIGN_BOTTOM_LEFT_ALT = 1;
    private static final int ALIGN_BOTTOM_RIGHT_ALT = 2;
    private static final int ALIGN_TOP_LEFT_ALT = 3;
    private int lineHeight;
    private int selectedIndex = 0;
    /**
     * Pixel offsets cycled by advanceBounce. Applied in opposite directions to the two selector
     * arrows, they move the arrows outward by up to 4 pixels and back.
     */
    private int[] bounceOffsets = {0, -1, -2, -3, -4, -3, -2, -1, 0};
    private int bounceFrame = 0;
    private boolean open = false;
    private boolean wideMode;
    /**
     * handleFire sets this so the next repaintRegion repaints the whole screen once, which also
     * redraws what a just-closed menu covered.
     */
    private boolean needsRedraw = true;
    

    /**
     * Repaints the full screen once after an open or close, then only the menu rectangle on later
     * ticks, so the bounce animation repaints a small area.
     */
    void repaintRegion(Canvas canvas) {
        if (needsRedraw) {
            canvas.repaint(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight); //需要时画整个屏幕
            needsRedraw = false;
        } else {
            canvas.repaint(menuX, menuY, menuWidth, menuHeight);
        }

    }

    boolean isRedrawPending() {
        return needsRedraw;
    }
    public static final int ALIGN_CENTER = 0;  //居中
    public static final int ALIGN_BOTTOM_LEFT = 1; //选项框位置
    public static final int ALIGN_BOTTOM_RIGHT = 2;
    public static final int ALIGN_TOP_LEFT = 3;
    public static final int ALIGN_TOP_RIGHT = 4;

    /**
     * The arrow strip is loaded from a resource, and a missing resource throws. part and selector
     * must be non-null because their widths are read here and in drawItem.
     */
    public ChoiceMenu(String[] items, boolean wide, int align, Image part, Image selector, Font font) throws Exception {
        this.items = items;
        wideMode = wide;
        arrowImage = Image.createImage("/mmm.png");
        barImage = part;
        this.font = font;
        arrowSize = arrowImage.getHeight();
        selectorImage = selector;
        int maxwidth = 0;
        int tmpsize;
        for (int i = 0; i < this.items.length; i++) {
            // Empty strings count as width 0 without calling stringWidth.
            tmpsize = items[i].length() > 0 ? this.font.stringWidth(items[i]) : 0;
            if (maxwidth < tmpsize) {
                maxwidth = tmpsize;
            }
        }
        // The width adds the selector width plus 8 on each side (the shift doubles it) and 2 for
        // the frame. For example, widest text 60 with a 10-pixel selector gives 60 + 36 + 2 = 98.
        menuWidth = maxwidth + ((selectorImage.getWidth() + 8) << 1) + 2;  //2是框用
        lineHeight = this.font.getHeight() + 6;
        // Each row is the font height plus 6. Three items with a 12-pixel font give 18 * 3 + 4 =
        // 58.
        menuHeight = lineHeight * this.items.length + 4;
        // An align value outside the five constants leaves menuX and menuY at 0, the same as
        // top-left.
        switch (align) {
            case ALIGN_CENTER:
                // For example, a 176-pixel screen and a 98-pixel menu give (176 - 98) >> 1 = 39.
                menuX = (GameLoopCanvas.screenWidth - menuWidth) >> 1; //居中
                menuY = (GameLoopCanvas.screenHeight - menuHeight) >> 1;
                break;
            case ALIGN_BOTTOM_LEFT:
                menuX = 0;
                menuY = GameLoopCanvas.screenHeight - menuHeight;
                break;
            case ALIGN_BOTTOM_RIGHT:
                menuX = GameLoopCanvas.screenWidth - menuWidth;
                menuY = GameLoopCanvas.screenHeight - menuHeight;
                break;
            case ALIGN_TOP_LEFT:
                menuX = 0;
                menuY = 0;
                break;
            case ALIGN_TOP_RIGHT:
                menuX = GameLoopCanvas.screenWidth - menuWidth;
                menuY = 0;
                break;
        }

    }

    Image getBarImage() {
        return barImage;
    }

    boolean isOpen() {
        return open;
    }

    int handleFire() {
        needsRedraw = true;
        if (open) { //菜单已打开：关闭并返回选中项（从1开始）
            open = false;
            return selectedIndex + 1;
        } else { //菜单未打开：打开菜单
            open = true;
            return -1;
        }
    }

    /**
     * Wraps from the first item to the last. selectedIndex is never reset on close, so the menu
     * reopens on the last chosen item.
     */
    void moveUp() {
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = items.length - 1;
        }
    }

    void moveDown() {
        selectedIndex++;
        if (selectedIndex >= items.length) {
            selectedIndex = 0;
        }
    }

    /**
     * Steps through the 9 offsets and then wraps to frame 0, giving a 9-tick cycle that runs only
     * while the menu is open.
     */
    void advanceBounce() {
        if (!open) return;  //菜单关闭时立即返回
        if (bounceFrame + 1 < bounceOffsets.length) bounceFrame++;
        else bounceFrame = 0;
    }    

    /**
     * Only -6 acts on a closed menu, where it opens it. While open, -10 and -6 return the choice,
     * -7 closes with no choice, and -1 and -2 move the selection.
     */
    int handleKey(int keyCode) {        
        switch (keyCode) {
            case -10:
                if (isOpen()) {
                    return handleFire();
                }
                break;
            case -7:
                if (isOpen()) {
                    handleFire();
                    return -1; //不做事
                }
                break;            
            case -1:
                if (isOpen()) {
                    moveUp();
                    return -1;
                }
                break;
            case -2:
                if (isOpen()) {
                    moveDown();
                    return -1;
                }
                break;
            case -6:
                return handleFire();           
        }
        return isOpen() ? -1 : 0; //菜单打开时返回-1
    }

    /**
     * arrowImage is a horizontal strip of frames, each arrowSize wide. Each draw shifts the strip
     * left by k * arrowSize under a one-frame clip to show frame k.
     */
    void paintMenu(Graphics g, int state) {        
        int rx = GameLoopCanvas.screenWidth - arrowSize;
        int ry = GameLoopCanvas.screenHeight - arrowSize;
        if (!open) {
            g.setClip(1, ry, arrowSize, arrowSize);        //定义矩形剪裁区域
            // When closed, the bottom-left corner shows frame 2. The bottom-right shows frame 0
            // when idle or paused, frame 3 only in wide mode while running, and nothing in other
            // states.
            g.drawImage(arrowImage, 1 - 2 * arrowSize, ry, Graphics.LEFT | Graphics.TOP);  //按帧偏移绘制箭头图片
            g.setClip(rx, ry, arrowSize, arrowSize);
            //根据状态画右下角的键
            switch (state) {
                case GameLoopCanvas.STATE_IDLE:
                case GameLoopCanvas.STATE_PAUSED:
                    g.drawImage(arrowImage, rx - 0 * arrowSize, ry, Graphics.LEFT | Graphics.TOP);
                    break;
                case GameLoopCanvas.STATE_RUNNING:
                    if (wideMode) {
                        g.drawImage(arrowImage, rx - 3 * arrowSize, ry, Graphics.LEFT | Graphics.TOP);
                    }
                    break;
            }
            // The clip is reset to the full screen so the canvas's later drawing is not confined
            // to the corner.
            g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);
            return;
        }
        // 菜单打开时
        g.setClip(1, ry, arrowSize, arrowSize);        //定义矩形剪裁区域
        g.drawImage(arrowImage, 1 - 0 * arrowSize, ry, Graphics.LEFT | Graphics.TOP);  //按帧偏移绘制箭头图片
        // When open, the bottom-left shows frame 0 and the bottom-right shows frame 1 unless idle.
        if (state != GameLoopCanvas.STATE_IDLE) {
            g.setClip(rx, ry, arrowSize, arrowSize);
            g.drawImage(arrowImage, rx - 1 * arrowSize, ry, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, GameLoopCanvas.screenWidth, GameLoopCanvas.screenHeight);
        //画背景、边框
        g.setColor(0x3F3F3F);
        // The dark fill is shifted 2 pixels right and down from the black frame, so it shows past
        // the frame's right and bottom edges.
        g.fillRect(menuX + 2, menuY + 2, menuWidth - 2, menuHeight - 2);
        g.setColor(0x000000);
        g.drawRect(menuX, menuY, menuWidth - 3, menuHeight - 3);
        // draw items
        int x = menuX + 1;
        int y = menuY + 1;
        g.setFont(font);  //菜单字体
        for (int i = 0; i < items.length; i++) {
            // Rows are 4 pixels narrower than the menu and are stacked by lineHeight, starting 1
            // pixel inside the frame.
            drawItem(x, y, menuWidth - 4, lineHeight, g, i == selectedIndex, items[i]);
            y += lineHeight;
        }
    }

    private void drawItem(int x, int y, int width, int height, Graphics g, boolean isSelected, String str) {
        //画背景
        g.setColor(218, 172, 154);  //选项背景色        
        g.fillRect(x, y, width, height);
        int w = barImage.getWidth();
        // Tiles as many whole bar images as fit and centres the run. For example, width 94 with a
        // 10-pixel bar draws 9 copies starting 2 pixels in.
        int num = width / w;
        int tx = x + ((width - num * w) >> 1);
        int ty = y + (height >> 1);
        //画分割线
        for (int i = 0; i < num; i++) {           
            g.drawImage(barImage, tx, ty, Graphics.VCENTER | Graphics.LEFT);
            tx += w;   
        }
        //文本
        int strWidth = str.length() > 0 ? font.stringWidth(str) : 0;
        int startX = x + ((width - strWidth) >> 1);
        int startY = y + ((height - font.getHeight()) >> 1);
        //未选中的选项画边框
        if (!isSelected) { //如果这是未选中的选项
           //画边框 
            g.setColor(255, 230, 230);
            // Gives unselected rows a raised bevel, with light top and left edges and dark bottom
            // and right edges.
            g.drawLine(x, y + 1, x, y + height - 2);
            g.drawLine(x + 1, y, x + width - 2, y);
            g.setColor(120, 90, 90);
            g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
            g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
        } else {//这是被选中的选项，画上选择标记
           //左右两边各画一个标记
            g.drawImage(selectorImage, startX - 3 + bounceOffsets[bounceFrame], y + (height >> 1), Graphics.RIGHT | Graphics.VCENTER);
           //最后一个参数是Transform，镜像处理
            DirectUtils.getDirectGraphics(g).drawImage(selectorImage, startX + strWidth + 3 - bounceOffsets[bounceFrame], y + (height >> 1), Graphics.LEFT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
        }
        //写文本
        g.setColor(0xFFFFFF);
        // The first pass draws a white copy 1 pixel down and right as a shadow. The second draws
        // the text in dark red for the selected row, otherwise black.
        g.drawString(str, startX + 1, startY + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(isSelected ? 0xBF0000 : 0x000000);        
        g.drawString(str, startX, startY, Graphics.LEFT | Graphics.TOP);        
    }

    /**
     * Returns true only when the clip origin equals the menu's top-left, the shape of the
     * menu-only repaint requested by repaintRegion.
     */
    boolean isClipAtMenu(Graphics g) {
        int x = g.getClipX();
        int y = g.getClipY();
        if (x == menuX && y == menuY) {
            return true;
        }
        return false;
    }    
    
}
