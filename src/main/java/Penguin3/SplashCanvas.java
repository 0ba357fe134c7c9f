/*
 * First screen. A splash canvas counts down from 10, one tick per 400 ms pass, redrawing a key
 * prompt. At zero it loads a second logo, and on the next pass it stops its loop, plays a short
 * tone and hands that logo to CatMID to build the main canvas. A key press cuts the countdown to
 * its last tick.
 */
package Penguin3;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends GameLoopCanvas {

    private Image logoImage = null;
    /**
     * Ten ticks at 400 ms each keep the splash up for about 4 seconds unless a key is pressed.
     */
    private int countdown = 10;
    public void updateGame() {      
        if (countdown > 0) {
            try {
                countdown--;
                if (countdown == 0) {
                    logoImage = Image.createImage("/st.png");
                }
                repaint();
            }catch (Exception e){}
            return;
        }
        // Reached on the pass after countdown hits 0. run exits after the paced sleep that follows
        // this call.
        stopLoop();        
byte[] sound = {
        2,74,58,64,4,0,49,38,70,36,98,69,-92,32,-125,13,33,4,-107,-119,88,-107,105,8,17,
        105,8,17,-119,88,-104,105,8,24,105,8,22,-119,88,-109,72,0};
// The byte array is passed as tone-format data, and play(1) plays it one time.
Sound sd=new Sound(sound,Sound.FORMAT_TONE); 
sd.setGain(240); // 设定播放音量到一个范围 
sd.play(1);      // 播放 

        CatMID.showNextScreen(logoImage);
    }

    public SplashCanvas(CatMID midlet) {
        super(midlet);
        try {
            // Sets the shared screen size from this full-screen canvas before ChoiceMenu or any
            // later screen reads it.
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            logoImage = Image.createImage("/mt.png");
            super.frameDelay = 400; // 延迟
            // Moves from IDLE to RUNNING so the background loop starts calling updateGame.
            tryStartRunning();
        } catch (Exception e) {
        }

    }

    protected void keyPressed(int keyCode) {
        // This only lowers the count, so the next tick reaches 0 and further key presses change
        // nothing.
        if (countdown > 1) {
            countdown = 1;
        }
    }

    protected void paint(Graphics g) { //paint是callback
        int w = screenWidth;
        int h = screenHeight;
        if (logoImage != null) {
            // At 0 the background colour changes and the prompt is replaced by a loading message.
            if (countdown <= 0) {
                g.setColor(179, 168, 202);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.fillRect(0, 0, w, h);
            g.drawImage(logoImage, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);            
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (countdown <= 0) {
                MainCanvas.drawShadowText("载入中，请等待....", 4, h - 20, g);
            } else {
                MainCanvas.drawShadowText("按键继续(" + countdown + ")", 4, h - 20, g);
            }
        }
    }
}
